/*
 * Concrete Room database for VoiceDB. It builds the open helper that creates, validates and drops
 * the single VoiceCmd table, sets up change tracking on that table, and creates the VoiceDao
 * implementation lazily. Room calls createOpenHelper and createInvalidationTracker while building
 * the database, and the delegate's callbacks run when SQLite opens the file. Schema version 1 and
 * the identity hash stored in room_master_table let Room detect a schema change.
 */
package com.kd.One.Main.voice.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.kd.One.Main.voice.db.dao.VoiceDao;
import com.kd.One.Main.voice.db.dao.VoiceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VoiceDB_Impl extends VoiceDB {
  // Declared volatile so the unlocked first check in useVoiceDao sees a fully built DAO published
  // by another thread.
  private volatile VoiceDao _voiceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) fixes schema version 1. A file at another version is migrated, which for this
    // database means dropAllTables followed by createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // cmd is the primary key, so no two rows can share the same command text; device is the
        // only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VoiceCmd` (`cmd` TEXT NOT NULL, `device` TEXT, `groupId` INTEGER NOT NULL, `subId` INTEGER NOT NULL, `control` INTEGER NOT NULL, PRIMARY KEY(`cmd`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under row id 42 so that a later open can compare it with the
        // hash this code expects.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6037da8304a9a82d97d37794fadbd5cb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `VoiceCmd`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the open database and starts invalidation tracking before the callbacks run. This
        // lets observing queries be re-run when VoiceCmd changes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares the VoiceCmd table on disk with the expected columns. Each column gives its name,
      // SQL type, not-null flag, primary-key position (1 for cmd, 0 for the others) and default
      // value.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsVoiceCmd = new HashMap<String, TableInfo.Column>(5);
        _columnsVoiceCmd.put("cmd", new TableInfo.Column("cmd", "TEXT", true, 1, null, 1));
        _columnsVoiceCmd.put("device", new TableInfo.Column("device", "TEXT", false, 0, null, 1));
        _columnsVoiceCmd.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
        _columnsVoiceCmd.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0, null, 1));
        _columnsVoiceCmd.put("control", new TableInfo.Column("control", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysVoiceCmd = new HashSet(0);
        final HashSet _indicesVoiceCmd = new HashSet(0);
        final TableInfo _infoVoiceCmd = new TableInfo("VoiceCmd", _columnsVoiceCmd, _foreignKeysVoiceCmd, _indicesVoiceCmd);
        final TableInfo _existingVoiceCmd = TableInfo.read(db, "VoiceCmd");
        // Any difference fails validation, and the message shows both the expected and the found
        // table.
        if (!_infoVoiceCmd.equals(_existingVoiceCmd)) {
          return new RoomOpenHelper.ValidationResult(false, "VoiceCmd(com.kd.One.Main.voice.db.entities.VoiceCmd).\n"
                  + " Expected:\n" + _infoVoiceCmd + "\n"
                  + " Found:\n" + _existingVoiceCmd);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6037da8304a9a82d97d37794fadbd5cb", "d0c914e181ef6cd0d4f74a76828983eb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VoiceCmd");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. Every VoiceCmd row is deleted inside a transaction, so a
    // failure rolls the delete back.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VoiceCmd`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it succeeded. A full WAL checkpoint moves
      // the changes into the main file. VACUUM then runs only when no outer transaction is still
      // open, since SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VoiceDao.class, VoiceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // There are no auto-migrations, so both the spec set and the migration list are empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public VoiceDao useVoiceDao() {
    // The fast path skips the lock once the DAO exists. The second check under the lock stops two
    // threads from building separate DAOs.
    if (_voiceDao != null) {
      return _voiceDao;
    } else {
      synchronized(this) {
        if(_voiceDao == null) {
          _voiceDao = new VoiceDao_Impl(this);
        }
        return _voiceDao;
      }
    }
  }
}
