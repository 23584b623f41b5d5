package com.prinonix.merchant.message.systemmessage

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * 系统消息数据库表
 */
@Entity(tableName = "system_msg")
class SystemMsg {

    /**
     * Left at 0 so Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo
    var id: Int = 0

    // 归属哪个账号
    @ColumnInfo
    var userAccount: String? = null

    // 类型
    @ColumnInfo
    var type:Int = 0
}
