/*
 * Stores SystemMsg records in the system_msg table. Two adapters each bind a SystemMsg's fields to
 * a fixed insert or update statement, insert and update run them inside a transaction, and
 * findByUserAccount maps the first matching row back into a SystemMsg. The object's type property
 * is written to and read from the readCount column.
 */
package com.prinonix.merchant.message.systemmessage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class SystemMsgDao_Impl implements SystemMsgDao {
    private final RoomDatabase __db;

    private final EntityDeletionOrUpdateAdapter<SystemMsg> __updateAdapterOfSystemMsg;

    private final EntityInsertionAdapter<SystemMsg> __insertionAdapterOfSystemMsg;

    public SystemMsgDao_Impl(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfSystemMsg = new EntityInsertionAdapter<SystemMsg>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, letting SQLite assign the next
                // AUTOINCREMENT uid; an id of 5 is inserted as 5, and OR ABORT fails the insert if
                // uid 5 already exists.
                return "INSERT OR ABORT INTO `system_msg`(`uid`,`userAccount`,`readCount`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SystemMsg value) {
                stmt.bindLong(1, value.getId());
                // A null account is bound as SQL NULL, which the nullable userAccount column
                // accepts.
                if (value.getUserAccount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserAccount());
                }
                stmt.bindLong(3, value.getType());
            }
        };

        this.__updateAdapterOfSystemMsg = new EntityDeletionOrUpdateAdapter<SystemMsg>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by uid, so parameter 4 repeats the id; an object whose uid has
                // no row changes nothing.
                return "UPDATE OR ABORT `system_msg` SET `uid` = ?,`userAccount` = ?,`readCount` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SystemMsg value) {
                stmt.bindLong(1, value.getId());
                if (value.getUserAccount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserAccount());
                }
                stmt.bindLong(3, value.getType());
                stmt.bindLong(4, value.getId());
            }
        };

    }

    @Override
    public void insert(SystemMsg systemMsg) {
        // setTransactionSuccessful is reached only when the insert did not throw; endTransaction
        // in finally commits in that case and rolls back otherwise.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSystemMsg.insert(systemMsg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(SystemMsg systemMsg) {
        __db.beginTransaction();
        try {
            __updateAdapterOfSystemMsg.handle(systemMsg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public SystemMsg findByUserAccount(String account) {
        // The query object is pooled and sized for one argument; release in the finally block
        // returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from system_msg where userAccount = ? limit 1", 1);
        int _argIndex = 1;
        if (account == null) {
            // In SQL, userAccount = NULL is never true, so a null account finds no row and the
            // method returns null.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, account);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws if the table lacks a column, rather than reading a
            // wrong index.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfUserAccount = _cursor.getColumnIndexOrThrow("userAccount");
            final int _cursorIndexOfReadCount = _cursor.getColumnIndexOrThrow("readCount");
            final SystemMsg _result;
            // Only the first row is mapped, matching the limit 1 in the query; an empty result
            // gives null.
            if (_cursor.moveToFirst()) {
                _result = new SystemMsg();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setUserAccount(_cursor.getString(_cursorIndexOfUserAccount));
                _result.setType(_cursor.getInt(_cursorIndexOfReadCount));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
