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
import w1.h_2;
import w1.q_2;
import w1.z_2;
import x1.a_2;

public final class PermaDatabase_Impl extends PermaDatabase {
  /**
   * volatile so the unlocked read in getCountryCodeDao sees a fully built instance.
   */
  private volatile CountryCodeDao _countryCodeDao;

  @Override
  protected SupportSQLiteOpenHelper i(final h_2 config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new z_2(config, new z_2.b_2(4) {
      // Creates the schema and records its identity hash.
      @Override
      public void a(final SupportSQLiteDatabase db) {
        // The composite key allows the same code once per source; inserting an existing (code,
        // source) pair conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CountryCode` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `dial_code` TEXT NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`code`, `source`))");
        // CREATE ... IF NOT EXISTS lets this run again on a database where the tables already
        // exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this id, so rerunning overwrites rather than
        // failing.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ccb6a8272e9aebb2fc35f0f341a9515a')");
      }

      // Drops all tables and notifies the registered callbacks.
      @Override
      public void b(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `CountryCode`");
        // h may be null, in which case no callbacks run.
        if (PermaDatabase_Impl.this.h != null) {
          // The size is read once, so callbacks added during the loop are not visited.
          for (int _i = 0, _size = PermaDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PermaDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      // Notifies the registered callbacks that the database was created.
      @Override
      public void c(final SupportSQLiteDatabase db) {
        if (PermaDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PermaDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PermaDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      // Keeps the opened database and notifies the registered callbacks.
      @Override
      public void d(final SupportSQLiteDatabase db) {
        // a is set before y and the callbacks run, so they see the opened database.
        PermaDatabase_Impl.this.a = db;
        PermaDatabase_Impl.this.y(db);
        if (PermaDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PermaDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PermaDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(final SupportSQLiteDatabase db) {
      }

      @Override
      public void f(final SupportSQLiteDatabase db) {
        z1.b_2.b(db);
      }

      // Compares the expected CountryCode table with the one found in the database.
      @Override
      public z_2.c_2 g(final SupportSQLiteDatabase db) {
        final HashMap<String, z1.e_2.a_2> _columnsCountryCode = new HashMap<String, z1.e_2.a_2>(4);
        // These entries must mirror the CREATE TABLE in a: TEXT, NOT NULL, and key order code then
        // source; any drift makes g report a mismatch.
        _columnsCountryCode.put("code", new z1.e_2.a_2("code", "TEXT", true, 1, null, 1));
        _columnsCountryCode.put("name", new z1.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsCountryCode.put("dial_code", new z1.e_2.a_2("dial_code", "TEXT", true, 0, null, 1));
        _columnsCountryCode.put("source", new z1.e_2.a_2("source", "TEXT", true, 2, null, 1));
        // The table declares no foreign keys or indices, so both sets stay empty; adding either to
        // the schema needs a matching entry here.
        final HashSet<z1.e_2.c_2> _foreignKeysCountryCode = new HashSet<z1.e_2.c_2>(0);
        final HashSet<z1.e_2.e_3> _indicesCountryCode = new HashSet<z1.e_2.e_3>(0);
        final z1.e_2 _infoCountryCode = new z1.e_2("CountryCode", _columnsCountryCode, _foreignKeysCountryCode, _indicesCountryCode);
        final z1.e_2 _existingCountryCode = z1.e_2.a(db, "CountryCode");
        // On mismatch the message carries both the expected and found descriptions so the
        // difference can be read off directly.
        if (!_infoCountryCode.equals(_existingCountryCode)) {
          return new z_2.c_2(false, "CountryCode(com.eldarel.wallet.datasource.db.cache.entity.CountryCode).\n"
                  + " Expected:\n" + _infoCountryCode + "\n"
                  + " Found:\n" + _existingCountryCode);
        }
        return new z_2.c_2(true, null);
      }
    }, "ccb6a8272e9aebb2fc35f0f341a9515a", "64e23ac444f4a89157a795dc3efcbfc8");
    // The helper is built from the config values and this callback, and its creation is delegated
    // to config.c.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.a)
        .name(config.b)
        .callback(_openCallback)
        .build();
    return config.c.create(_sqliteConfig);
  }

  @Override
  protected q_2 h() {
    // No shadow tables or views; CountryCode is the only table passed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new q_2(this, _shadowTablesMap, _viewTables, "CountryCode");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> r() {
    // One entry per DAO, mapping it to the converters it requires.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CountryCodeDao.class, CountryCodeDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> q() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<a_2> k(final Map<Class<Object>, Object> autoMigrationSpecs) {
    // Arrays.asList gives a fixed-size list; adding to it throws UnsupportedOperationException.
    final List<a_2> _autoMigrations = Arrays.asList(new a_2[0]);
    return _autoMigrations;
  }

  @Override
  public CountryCodeDao getCountryCodeDao() {
    // Unlocked fast path; the lock on this is taken only while the DAO is still null, and it is
    // created at most once.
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
