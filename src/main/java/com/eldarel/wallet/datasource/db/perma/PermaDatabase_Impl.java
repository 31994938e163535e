/*
 * Implements the Room database PermaDatabase over a single CountryCode table. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops and validates that table and passes create,
 * open and destructive-migration events on to the registered callbacks. onOpen stores the opened
 * database before starting the invalidation tracker, which watches only CountryCode. The
 * CountryCodeDao is built lazily, at most once per database instance, and every caller shares it.
 * No auto-migrations or auto-migration specs are declared.
 */
package com.eldarel.wallet.datasource.db.perma;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.CountryCodeDao;
import dao.CountryCodeDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

public final class PermaDatabase_Impl extends PermaDatabase {
  /**
   * Cached DAO; volatile so the unlocked null check in getCountryCodeDao sees a fully built
   * instance that another thread published.
   */
  private volatile CountryCodeDao _countryCodeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 4 given to the Delegate is the schema version; the first hash string after the delegate
    // is the same text createAllTables writes to room_master_table, and RoomOpenHelper compares
    // the stored and expected hashes on open to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      // Creates the schema and records its identity hash.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // code and source together form the key, so one code may appear once per source; IF NOT
        // EXISTS makes a second run a no-op.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CountryCode` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `dial_code` TEXT NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`code`, `source`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // id is the primary key and is fixed at 42, so INSERT OR REPLACE overwrites one row's hash
        // instead of adding rows.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ccb6a8272e9aebb2fc35f0f341a9515a')");
      }

      // Drops all tables and notifies the registered callbacks.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // room_master_table is not dropped here; only the CountryCode data goes.
        db.execSQL("DROP TABLE IF EXISTS `CountryCode`");
        // mCallbacks may be null, in which case no callbacks run.
        if (PermaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PermaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PermaDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Notifies the registered callbacks that the database was created.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (PermaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PermaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PermaDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Keeps the opened database and notifies the registered callbacks.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set before internalInitInvalidationTracker and the callbacks run, so they see the opened database.
        PermaDatabase_Impl.this.mDatabase = db;
        // Starts change tracking on the tables named in createInvalidationTracker.
        PermaDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (PermaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PermaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PermaDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Left empty, so a migration ends with no extra statements.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Before migrations run, any FTS sync triggers in the database are dropped through DBUtil.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares the expected CountryCode table with the one found in the database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Capacity 4 matches the four columns below.
        final HashMap<String, TableInfo.Column> _columnsCountryCode = new HashMap<String, TableInfo.Column>(4);
        // These entries must mirror the CREATE TABLE in createAllTables: TEXT, NOT NULL, and key order code then
        // source; any drift makes onValidateSchema report a mismatch.
        _columnsCountryCode.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
        // A primary-key position of 0 marks name and dial_code as outside the key.
        _columnsCountryCode.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCountryCode.put("dial_code", new TableInfo.Column("dial_code", "TEXT", true, 0, null, 1));
        _columnsCountryCode.put("source", new TableInfo.Column("source", "TEXT", true, 2, null, 1));
        // Both sets are empty because the expected table has no foreign keys or indices, so any
        // index or foreign key found on disk makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountryCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountryCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountryCode = new TableInfo("CountryCode", _columnsCountryCode, _foreignKeysCountryCode, _indicesCountryCode);
        // Reads the columns, foreign keys and indices of the table as it exists in db.
        final TableInfo _existingCountryCode = TableInfo.read(db, "CountryCode");
        // On a mismatch the result carries both table descriptions, so the message shows expected
        // against found; RoomOpenHelper treats a false result as a failed validation.
        if (!_infoCountryCode.equals(_existingCountryCode)) {
          return new RoomOpenHelper.ValidationResult(false, "CountryCode(com.eldarel.wallet.datasource.db.cache.entity.CountryCode).\n"
                  + " Expected:\n" + _infoCountryCode + "\n"
                  + " Found:\n" + _existingCountryCode);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ccb6a8272e9aebb2fc35f0f341a9515a", "64e23ac444f4a89157a795dc3efcbfc8");
    // The helper is built from the config values and this callback, and its creation is delegated
    // to config.sqliteOpenHelperFactory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are involved, so both maps stay empty and only CountryCode is
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CountryCode");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO class; the converter list comes from CountryCodeDaoImpl.
    _typeConvertersMap.put(CountryCodeDao.class, CountryCodeDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required; each call returns a new empty set.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<Object>, Object> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives a fixed-size empty list, so adding to it throws
    // UnsupportedOperationException.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public CountryCodeDao getCountryCodeDao() {
    // Double-checked creation: once the DAO exists this fast path skips the lock, and the second
    // null check inside the lock stops two threads from each building a DAO, so every caller gets
    // the same instance.
    if (_countryCodeDao != null) {
      return _countryCodeDao;
    } else {
      synchronized(this) {
        if(_countryCodeDao == null) {
          _countryCodeDao = new CountryCodeDaoImpl(this);
        }
        return _countryCodeDao;
      }
    }
  }
}
