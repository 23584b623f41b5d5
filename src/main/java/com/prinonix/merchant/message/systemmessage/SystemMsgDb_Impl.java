/*
 * Builds the database that holds system_msg. createOpenHelper supplies a delegate that creates or
 * drops the table, runs registered create and open callbacks, and checks after a migration that
 * the table's real layout matches the expected one. The invalidation tracker watches system_msg,
 * clearAllTables empties it, and systemMsgDao lazily creates a single DAO bound to this database.
 */
package com.prinonix.merchant.message.systemmessage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SystemMsgDb_Impl extends SystemMsgDb {
    private volatile SystemMsgDao _systemMsgDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1; the two strings passed after the delegate are the
        // identity hashes RoomOpenHelper checks against what room_master_table holds.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This column layout has to stay identical to the one validateMigration expects,
                // or opening after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `system_msg` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userAccount` TEXT, `readCount` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps one master row even when the tables are created again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e5701f05a1cd22d6f12f866da1ead846\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `system_msg`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and callbacks run, so both
                // can use the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column gives name, type, not-null flag and primary-key position: uid is not
                // null and first key column, readCount is not null, userAccount is nullable and
                // outside the key.
                final HashMap<String, TableInfo.Column> _columnsSystemMsg = new HashMap<String, TableInfo.Column>(3);
                _columnsSystemMsg.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
                _columnsSystemMsg.put("userAccount", new TableInfo.Column("userAccount", "TEXT", false, 0));
                _columnsSystemMsg.put("readCount", new TableInfo.Column("readCount", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSystemMsg = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSystemMsg = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSystemMsg = new TableInfo("system_msg", _columnsSystemMsg, _foreignKeysSystemMsg, _indicesSystemMsg);
                final TableInfo _existingSystemMsg = TableInfo.read(_db, "system_msg");
                // Any difference between expected and actual layout aborts opening, and the
                // message prints both descriptions for comparison.
                if (!_infoSystemMsg.equals(_existingSystemMsg)) {
                    throw new IllegalStateException("Migration didn't properly handle system_msg(com.prinonix.merchant.message.systemmessage.SystemMsg).\n"
                            + " Expected:\n" + _infoSystemMsg + "\n"
                            + " Found:\n" + _existingSystemMsg);
                }
            }
        }, "e5701f05a1cd22d6f12f866da1ead846", "d6f827ab35c3485f65d1d8f54e2596d0");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The platform factory from the configuration builds the real helper, with the database
        // file named by configuration.name.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "system_msg");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `system_msg`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs even when the delete failed; VACUUM is skipped while an outer
            // transaction is still open, since SQLite does not allow VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SystemMsgDao systemMsgDao() {
        // Double-checked locking: the volatile read skips the lock once set, and the second check
        // inside the lock stops two threads from each creating a DAO.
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
