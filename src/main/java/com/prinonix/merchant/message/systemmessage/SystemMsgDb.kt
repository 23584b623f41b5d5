/*
 * Room database with system_msg as its only table, at schema version 1, giving access to its DAO.
 */
package com.prinonix.merchant.message.systemmessage

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = arrayOf(SystemMsg::class), version = 1, exportSchema = false)
abstract class SystemMsgDb : RoomDatabase() {
    abstract fun systemMsgDao():SystemMsgDao
}
