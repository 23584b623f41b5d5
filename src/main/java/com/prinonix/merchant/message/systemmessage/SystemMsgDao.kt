/*
 * Room DAO for system_msg that inserts and updates whole SystemMsg rows and finds a row by owning
 * account.
 */
package com.prinonix.merchant.message.systemmessage

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface SystemMsgDao {

    @Insert
    fun insert(systemMsg: SystemMsg)

    @Update
    fun update(systemMsg: SystemMsg)


    /**
     * Returns null when no row matches. If one account has several rows, only one is returned, and
     * no order decides which.
     */
    @Query("select * from system_msg where userAccount = :userAccount limit 1")
    fun findByUserAccount(userAccount:String?):SystemMsg?
}
