package com.prinonix.merchant.message.systemmessage;

import android.arch.persistence.room.h0.b_2;
import android.arch.persistence.room.n;
import android.arch.persistence.room.w;

import b.a.b.a.d_2;

import java.util.HashMap;
import java.util.HashSet;

public class SystemMsgDb_Impl extends SystemMsgDb {
    private volatile SystemMsgDao _systemMsgDao;

    @Override
    protected d_2 createOpenHelper(android.arch.persistence.room.d_2 configuration) {
        // Schema version 1 with a single table. Both identity hashes passed below must stay
        // consistent with the schema written by the create callback and with the entity.
        final w _openCallback = new w(configuration, new w.a_2(1) {
            @Override
            public void a(b.a.b.a.c_2 _db) {
                _db.c("CREATE TABLE IF NOT EXISTS `system_msg` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userAccount` TEXT, `readCount` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 holds the schema identity hash, which is checked against the expected
                // hash on later opens.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e5701f05a1cd22d6f12f866da1ead846\")");
            }

            @Override
            public void b(b.a.b.a.c_2 _db) {
                // Drops the table when the schema is recreated destructively.
                _db.c("DROP TABLE IF EXISTS `system_msg`");
            }

            @Override
            protected void c(b.a.b.a.c_2 _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(b.a.b.a.c_2 _db) {
                // The database handle is stored before the invalidation tracker starts and before
                // user callbacks run, since both use it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void e(b.a.b.a.c_2 _db) {
                // The expected column layout: uid is a not-null primary key at position 1,
                // userAccount is nullable, readCount is not null. No foreign keys or indices.
                final HashMap<String, b_2.a_2> _columnsSystemMsg = new HashMap<String, b_2.a_2>(3);
                _columnsSystemMsg.put("uid", new b_2.a_2("uid", "INTEGER", true, 1));
                _columnsSystemMsg.put("userAccount", new b_2.a_2("userAccount", "TEXT", false, 0));
                _columnsSystemMsg.put("readCount", new b_2.a_2("readCount", "INTEGER", true, 0));
                final HashSet<b_2.b_3> _foreignKeysSystemMsg = new HashSet<b_2.b_3>(0);
                final HashSet<b_2.d_2> _indicesSystemMsg = new HashSet<b_2.d_2>(0);
                final b_2 _infoSystemMsg = new b_2("system_msg", _columnsSystemMsg, _foreignKeysSystemMsg, _indicesSystemMsg);
                final b_2 _existingSystemMsg = b_2.a(_db, "system_msg");
                // Opening fails fast when the table on disk does not match the entity layout, for
                // example after a migration that left out a column.
                if (!_infoSystemMsg.equals(_existingSystemMsg)) {
                    throw new IllegalStateException("Migration didn't properly handle system_msg(com.prinonix.merchant.message.systemmessage.SystemMsg).\n"
                            + " Expected:\n" + _infoSystemMsg + "\n"
                            + " Found:\n" + _existingSystemMsg);
                }
            }
        }, "e5701f05a1cd22d6f12f866da1ead846", "d6f827ab35c3485f65d1d8f54e2596d0");
        final d_2.b_2 _sqliteConfig = d_2.b_2.a(configuration.b)
                .a(configuration.c)
                .a(_openCallback)
                .a();
        final d_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected n createInvalidationTracker() {
        return new n(this, "system_msg");
    }

    @Override
    public void clearAllTables() {
        // Blocking database work; the call is rejected on the main thread.
        super.assertNotMainThread();
        final b.a.b.a.c_2 _db = super.getOpenHelper().b();
        try {
            super.beginTransaction();
            _db.c("DELETE FROM `system_msg`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends because checkpoint and VACUUM cannot run inside a
            // transaction. VACUUM is skipped while another transaction is still open.
            _db.e("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.P()) {
                _db.c("VACUUM");
            }
        }
    }

    @Override
    public SystemMsgDao systemMsgDao() {
        // Double-checked lazy creation. The volatile field ensures every caller sees one fully
        // built DAO.
        if (_systemMsgDao != null) {
            return _systemMsgDao;
        } else {
            synchronized(this) {
                if(_systemMsgDao == null) {
                    _systemMsgDao = new SystemMsgDao_Impl(this);
                }
                return _systemMsgDao;
            }
        }
    }
}
