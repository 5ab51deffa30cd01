package com.kd.One.Main.voice.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.kd.One.Main.voice.db.dao.VoiceDao;
import com.kd.One.Main.voice.db.dao.VoiceDao_Impl;

import j0.f_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import l0.g_2;
import l0.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VoiceDB_Impl extends VoiceDB {
  private volatile VoiceDao _voiceDao;

  @Override
  protected h_2 createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(g_2 db) {
        // cmd is the primary key, so the table holds at most one row per command string.
        db.q("CREATE TABLE IF NOT EXISTS `VoiceCmd` (`cmd` TEXT NOT NULL, `device` TEXT, `groupId` INTEGER NOT NULL, `subId` INTEGER NOT NULL, `control` INTEGER NOT NULL, PRIMARY KEY(`cmd`))");
        db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash must equal the first hash passed to RoomOpenHelper below. Any schema
        // change needs both hashes and the version updated together.
        db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6037da8304a9a82d97d37794fadbd5cb')");
      }

      @Override
      public void dropAllTables(g_2 db) {
        db.q("DROP TABLE IF EXISTS `VoiceCmd`");
        if (mCallbacks != null && mCallbacks.size() > 0) {
          androidx.appcompat.app.m_2.a(mCallbacks.get(0));
          throw null;
        }
      }

      @Override
      protected void onCreate(g_2 db) {
        if (mCallbacks != null && mCallbacks.size() > 0) {
          androidx.appcompat.app.m_2.a(mCallbacks.get(0));
          throw null;
        }
      }

      @Override
      public void onOpen(g_2 db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null && mCallbacks.size() > 0) {
          androidx.appcompat.app.m_2.a(mCallbacks.get(0));
          throw null;
        }
      }

      @Override
      public void onPreMigrate(g_2 db) {
        j0.c_2.a(db);
      }

      @Override
      public void onPostMigrate(g_2 db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(g_2 db) {
        final HashMap<String, f_2.a_2> _columnsVoiceCmd = new HashMap<String, f_2.a_2>(5);
        // These entries must mirror the CREATE TABLE statement column for column, including
        // nullability and primary-key position. Any difference fails validation.
        _columnsVoiceCmd.put("cmd", new f_2.a_2("cmd", "TEXT", true, 1, null, 1));
        _columnsVoiceCmd.put("device", new f_2.a_2("device", "TEXT", false, 0, null, 1));
        _columnsVoiceCmd.put("groupId", new f_2.a_2("groupId", "INTEGER", true, 0, null, 1));
        _columnsVoiceCmd.put("subId", new f_2.a_2("subId", "INTEGER", true, 0, null, 1));
        _columnsVoiceCmd.put("control", new f_2.a_2("control", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysVoiceCmd = new HashSet(0);
        final HashSet _indicesVoiceCmd = new HashSet(0);
        final f_2 _infoVoiceCmd = new f_2("VoiceCmd", _columnsVoiceCmd, _foreignKeysVoiceCmd, _indicesVoiceCmd);
        final f_2 _existingVoiceCmd = f_2.a(db, "VoiceCmd");
        // On a mismatch the result carries the expected and found schemas for diagnosis.
        if (!_infoVoiceCmd.equals(_existingVoiceCmd)) {
          return new RoomOpenHelper.ValidationResult(false, "VoiceCmd(com.kd.One.Main.voice.db.entities.VoiceCmd).\n"
                  + " Expected:\n" + _infoVoiceCmd + "\n"
                  + " Found:\n" + _existingVoiceCmd);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6037da8304a9a82d97d37794fadbd5cb", "d0c914e181ef6cd0d4f74a76828983eb");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only VoiceCmd is tracked. There are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VoiceCmd");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().b0();
    try {
      super.beginTransaction();
      _db.q("DELETE FROM `VoiceCmd`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction and checkpointing happen in finally, so they run even if the delete
      // throws.
      super.endTransaction();
      _db.d0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.I()) {
        _db.q("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VoiceDao.class, VoiceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<i0.a_2> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecsMap) {
    // No automatic migrations are declared.
    return Arrays.asList();
  }

  @Override
  public VoiceDao useVoiceDao() {
    // Double-checked lazy creation on the volatile field builds at most one DAO and publishes it
    // fully to other threads.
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
