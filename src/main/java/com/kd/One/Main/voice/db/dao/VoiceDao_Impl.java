/*
 * Runs the VoiceDao queries against a Room RoomDatabase for the voicecmd table. Writes go through
 * two objects built once in the constructor: an insertion adapter that binds each VoiceCmd's five
 * fields to an INSERT OR REPLACE, and a shared DELETE statement. Reads acquire a pooled
 * RoomSQLiteQuery and bind any argument up front. Each read then wraps a callable that opens a
 * cursor and maps each row to a new VoiceCmd. Nothing touches the database until a returned
 * Completable, Single or Flowable is subscribed, and the three list queries emit again whenever
 * the voicecmd table changes.
 */
package com.kd.One.Main.voice.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.kd.One.Main.voice.db.entities.VoiceCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

public final class VoiceDao_Impl implements VoiceDao {
    /**
     * Database that every callable runs against; it also reports the table changes that make the
     * Flowables emit again.
     */
    private final RoomDatabase __db;

    /**
     * Built once and reused by every insertVoiceCmds call; it holds both the INSERT text and the
     * binding of fields to placeholders.
     */
    private final EntityInsertionAdapter<VoiceCmd> __insertionAdapterOfVoiceCmd;

    /**
     * Pooled DELETE statement; each use must acquire it and release it afterwards so the compiled
     * statement can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VoiceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVoiceCmd = new EntityInsertionAdapter<VoiceCmd>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that collides with a stored row on a key or unique
                // constraint overwrite that row instead of failing the batch.
                return "INSERT OR REPLACE INTO `VoiceCmd` (`cmd`,`device`,`groupId`,`subId`,`control`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VoiceCmd value) {
                if (value.cmd == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.cmd);
                }
                if (value.device == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.device);
                }
                stmt.bindLong(3, value.groupId);
                stmt.bindLong(4, value.subId);
                stmt.bindLong(5, value.control);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM voicecmd";
            }
        };
    }

    /**
     * This DAO maps only strings and ints, so it needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insertVoiceCmds(final List<VoiceCmd> cmds) {
        // fromCallable defers the work to subscription time, on whatever scheduler the subscriber
        // uses, so the list is read then and not when this method is called.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // One transaction covers the whole list: if any row throws,
                // setTransactionSuccessful is skipped, endTransaction rolls every row back, and
                // the Completable signals the error.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfVoiceCmd.insert(cmds);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Integer> deleteAll() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The statement is acquired before the transaction and released in finally after
                // endTransaction, so it goes back to the pool even when the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // Emits the number of rows removed, e.g. 12 for a table of 12 rows and 0 for
                    // an empty table.
                    final Integer _result = _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        });
    }

    @Override
    public Flowable<List<VoiceCmd>> getLike(String cmd) {
        // LIKE treats the bound value as a pattern: the caller supplies any % or _ wildcards, and
        // SQLite compares ASCII letters without regard to case.
        final String _sql = "SELECT * FROM voicecmd WHERE cmd LIKE ?";
        // The query is built and bound once here and reused for every re-run of the Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cmd == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cmd);
        }
        // createFlowable emits the result on subscription and runs the callable again each time
        // Room reports the voicecmd table as changed, such as after insertVoiceCmds or deleteAll
        // commit.
        return RxRoom.createFlowable(__db, false, new String[]{"voicecmd"}, new Callable<List<VoiceCmd>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VoiceCmd> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up once per run rather than per row; a missing
                    // column throws before any row is read.
                    final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
                    final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
                    final int _cursorIndexOfControl = CursorUtil.getColumnIndexOrThrow(_cursor, "control");
                    // Sized to the row count so the list does not grow while it fills.
                    final List<VoiceCmd> _result = new ArrayList<VoiceCmd>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VoiceCmd _item;
                        _item = new VoiceCmd();
                        // Null text columns stay null on the item; the int columns are copied as
                        // read.
                        if (_cursor.isNull(_cursorIndexOfCmd)) {
                            _item.cmd = null;
                        } else {
                            _item.cmd = _cursor.getString(_cursorIndexOfCmd);
                        }
                        if (_cursor.isNull(_cursorIndexOfDevice)) {
                            _item.device = null;
                        } else {
                            _item.device = _cursor.getString(_cursorIndexOfDevice);
                        }
                        _item.groupId = _cursor.getInt(_cursorIndexOfGroupId);
                        _item.subId = _cursor.getInt(_cursorIndexOfSubId);
                        _item.control = _cursor.getInt(_cursorIndexOfControl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so a mapping error does not leak the cursor.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public Flowable<List<VoiceCmd>> getAll() {
        // Same row mapping as getLike but with no filter: emits every stored command and emits
        // again on each table change.
        final String _sql = "SELECT * FROM voicecmd";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createFlowable(__db, false, new String[]{"voicecmd"}, new Callable<List<VoiceCmd>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VoiceCmd> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
                    final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
                    final int _cursorIndexOfControl = CursorUtil.getColumnIndexOrThrow(_cursor, "control");
                    final List<VoiceCmd> _result = new ArrayList<VoiceCmd>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VoiceCmd _item;
                        _item = new VoiceCmd();
                        if (_cursor.isNull(_cursorIndexOfCmd)) {
                            _item.cmd = null;
                        } else {
                            _item.cmd = _cursor.getString(_cursorIndexOfCmd);
                        }
                        if (_cursor.isNull(_cursorIndexOfDevice)) {
                            _item.device = null;
                        } else {
                            _item.device = _cursor.getString(_cursorIndexOfDevice);
                        }
                        _item.groupId = _cursor.getInt(_cursorIndexOfGroupId);
                        _item.subId = _cursor.getInt(_cursorIndexOfSubId);
                        _item.control = _cursor.getInt(_cursorIndexOfControl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public Flowable<List<VoiceCmd>> get(String cmd) {
        // Exact match. Binding null gives cmd = NULL, which SQL never treats as true, so a null
        // argument emits an empty list.
        final String _sql = "SELECT * FROM voicecmd WHERE cmd = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cmd == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cmd);
        }
        return RxRoom.createFlowable(__db, false, new String[]{"voicecmd"}, new Callable<List<VoiceCmd>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VoiceCmd> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
                    final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
                    final int _cursorIndexOfControl = CursorUtil.getColumnIndexOrThrow(_cursor, "control");
                    final List<VoiceCmd> _result = new ArrayList<VoiceCmd>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VoiceCmd _item;
                        _item = new VoiceCmd();
                        if (_cursor.isNull(_cursorIndexOfCmd)) {
                            _item.cmd = null;
                        } else {
                            _item.cmd = _cursor.getString(_cursorIndexOfCmd);
                        }
                        if (_cursor.isNull(_cursorIndexOfDevice)) {
                            _item.device = null;
                        } else {
                            _item.device = _cursor.getString(_cursorIndexOfDevice);
                        }
                        _item.groupId = _cursor.getInt(_cursorIndexOfGroupId);
                        _item.subId = _cursor.getInt(_cursorIndexOfSubId);
                        _item.control = _cursor.getInt(_cursorIndexOfControl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public Single<Integer> getCount() {
        // COUNT(*) yields one non-null row, so an empty table gives 0 rather than an error.
        final String _sql = "SELECT COUNT(*) FROM voicecmd";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Unlike the list queries, this is a one-shot Single: it runs once per subscription and
        // does not follow later table changes.
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    // Catches a missing row or a NULL value and surfaces it as the Single's error.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
