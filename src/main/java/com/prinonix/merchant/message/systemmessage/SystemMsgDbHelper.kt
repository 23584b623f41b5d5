package com.prinonix.merchant.message.systemmessage

import android.arch.persistence.room.Room
import com.raldaro.toolslib.BaseApplication

object SystemMsgDbHelper {

    /**
     * The database is built once, on first access, even if several threads read dao together.
     */
    val dao by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DaoProvider)

    // 首次使用时创建数据库并取得 Dao
    private object DaoProvider : Function0<SystemMsgDao> {
        // Needs BaseApplication to hold a context before first use of dao.
        override fun invoke(): SystemMsgDao =
            Room.databaseBuilder(BaseApplication.getContext(),
                    SystemMsgDb::class.java, "db_sys_msg").allowMainThreadQueries().build().systemMsgDao()
    }
}
