/*
 * Serves two SQLite tables, settings and mappings, through content URIs that URIMATCHER maps to
 * four match codes; onCreate registers the authority and opens fSettingsDB, so it must run before
 * any other call. For URIs ending in a numeric id, the second path segment becomes the first bound
 * argument of an "_id=?" filter via prependToArray. Insert and delete run only when
 * Permissions.checkSignedAndSelfCall accepts the caller for the package's READ_WRITE_PROVIDERS
 * permission. Update runs for any caller, but callers that fail the check cannot change "name" and
 * always set dirty. Changes are announced with notifyChange.
 */
package com.torsavio.android.sync.provider.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.security.Permissions;

public class CHSettingsProvider extends ContentProvider {

  public final static String FULL_PERMISSION = "com.minonia.android.sync.provider.FULL_PERMISSION";

  private final static String PROVIDER_NAME_SUFFIX = ".sync.provider.chsettings";

  private final static int SETTINGS = 1;

  private final static int SETTINGS_ID = 2;

  private final static int MAPPINGS = 3;

  private final static int MAPPINGS_ID = 4;

  /**
   * Static, so it is shared by every provider instance; the NO_MATCH root means an unregistered
   * URI falls into the default branches, which throw IllegalArgumentException.
   */
  private static final UriMatcher URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * Kept after onCreate because delete uses it again to restore the default settings rows.
   */
  private SettingsDatabaseHelper fDbHelper;

  private SQLiteDatabase fSettingsDB;

  /**
   * The "#" wildcard matches only a numeric segment, so a URI like settings/abc matches nothing
   * and is rejected by each operation.
   */
  private void initUriMatcher(String authorities) {

    URIMATCHER.addURI(authorities, "settings", SETTINGS);

    URIMATCHER.addURI(authorities, "settings/#", SETTINGS_ID);

    URIMATCHER.addURI(authorities, "mappings", MAPPINGS);

    URIMATCHER.addURI(authorities, "mappings/#", MAPPINGS_ID);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {

    int rowsAffected = 0;

    // When the check fails, nothing is deleted and rowsAffected stays 0.
    if (Permissions.checkSignedAndSelfCall(getContext(),
        getContext().getPackageName() + ".permission.READ_WRITE_PROVIDERS")) {

      String table;
      switch (URIMATCHER.match(uri)) {

        case SETTINGS:
          table = "settings";
          rowsAffected = fSettingsDB.delete(table, selection, selectionArgs);
          break;

        case SETTINGS_ID:
          table = "settings";
          String settingId = uri.getPathSegments().get(1);
          // Example: deleting settings/7 with selection "name=?" and args ["sync"] gives "_id=?
          // AND(name=?)" with args ["7","sync"], since the id is placed first to match the first
          // placeholder.
          selection =
              "_id"
                  + "=?"
                  + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : "");
          rowsAffected = fSettingsDB.delete(table, selection, prependToArray(selectionArgs, settingId));
          break;

        case MAPPINGS:
          table = "mappings";
          rowsAffected = fSettingsDB.delete(table, selection, selectionArgs);
          break;

        case MAPPINGS_ID:
          table = "mappings";
          String mappingId = uri.getPathSegments().get(1);
          selection =
              "_id"
                  + "=?"
                  + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : "");
          rowsAffected = fSettingsDB.delete(table, selection, prependToArray(selectionArgs, mappingId));
          break;

        default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }
      // The test reads the caller's original selectionArgs, which the id branches do not reassign,
      // so deleting settings/7 or any mappings URI without extra arguments also restores the
      // defaults.
      if (selectionArgs == null || selectionArgs.length == 0) {
        // Restore the default settings after a delete without selection arguments
        fDbHelper.setDefaultSettings(fSettingsDB);
      }
      getContext().getContentResolver().notifyChange(uri, null);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsAffected;
  }

  /**
   * @see android.content.ContentProvider#getType(android.net.Uri)
   */
  @Override
  public String getType(Uri uri) {
    // Example: settings/3 returns "vnd.torsavio.cursor.item/settings", and the bare mappings URI
    // returns "vnd.torsavio.cursor.dir/mappings".
    String dirSettings = "/settings";
    String dirMappings = "/mappings";
    String itemSettings = "/settings";
    String itemMappings = "/mappings";

    switch (URIMATCHER.match(uri)) {

      case SETTINGS:
        return "vnd.torsavio.cursor.dir" + dirSettings;

      case SETTINGS_ID:
        return "vnd.torsavio.cursor.item" + itemSettings;

      case MAPPINGS:
        return "vnd.torsavio.cursor.dir" + dirMappings;

      case MAPPINGS_ID:
        return "vnd.torsavio.cursor.item" + itemMappings;

      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    if (Permissions.checkSignedAndSelfCall(getContext(),
        getContext().getPackageName() + ".permission.READ_WRITE_PROVIDERS")) {

      long rowId;
      // Stays null when the caller is refused or SQLite reports a failed insert.
      Uri contentUri = null;

      switch (URIMATCHER.match(uri)) {
        case SETTINGS:
          rowId = fSettingsDB.insert("settings", null, values);
          contentUri = getContentUri(rowId);
          break;

        case MAPPINGS:
          rowId = fSettingsDB.insert("mappings", null, values);
          if (rowId > 0) {
            contentUri = ContentUris.withAppendedId(Settings.MappingsTable.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(contentUri, null);
          }
          break;

        default:
          throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      return contentUri;
    }
    return null;
  }

  /**
   * SQLite returns -1 on a failed insert, so only a positive rowId yields a URI and a change
   * notification.
   */
  private Uri getContentUri(long rowId) {
    Uri contentUri = null;
    if (rowId > 0) {
      contentUri = ContentUris.withAppendedId(Settings.SettingsTable.CONTENT_URI, rowId);
      getContext().getContentResolver().notifyChange(contentUri, null);
    }
    return contentUri;
  }

  @Override
  public boolean onCreate() {
    Context context = getContext();
    // With no context the matcher is left empty, and every URI then fails to match.
    if (context != null) {
      String myPackageName = context.getPackageName();
      String customerName = Utils.getCustomer(context);
      // One customer value from Utils.getCustomer selects a fixed authority; otherwise a package
      // "a.b" gives the authority "a.b.sync.provider.chsettings".
      if ((customerName != null) && (customerName.equals("verizon"))) {
        initUriMatcher("com.torsavio.android" + PROVIDER_NAME_SUFFIX);
      } else {
        initUriMatcher(myPackageName + PROVIDER_NAME_SUFFIX);
      }
    }
    fDbHelper = new SettingsDatabaseHelper(context);
    fSettingsDB = fDbHelper.getWritableDatabase();
    return (fSettingsDB != null);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {

    // The settings projection is the default for every URI, mappings ones included.
    if (projection == null) {
      projection = Settings.SettingsTable.PROJECTION;
    }

    String[] proj = projection;
    String selc = selection;
    String[] selcArgs = selectionArgs;
    String sort = sortOrder;

    SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

    switch (URIMATCHER.match(uri)) {

      case SETTINGS:
        sqlBuilder.setTables("settings");
        // Settings rows default to ordering by name, mappings rows by mdn_number.
        if (sort == null || sort.equals("")) {
          sort = "name";
        }
        break;

      case SETTINGS_ID:
        sqlBuilder.setTables("settings");
        // SQLiteQueryBuilder puts the appended clause ahead of the caller's selection, so the id
        // must be the first argument to bind to this placeholder.
        sqlBuilder.appendWhere("_id" + "=?");
        selcArgs = prependToArray(selcArgs, uri.getPathSegments().get(1));
        if (sort == null || sort.equals("")) {
          sort = "name";
        }
        break;

      case MAPPINGS:
        sqlBuilder.setTables("mappings");
        if (sort == null || sort.equals("")) {
          sort = "mdn_number";
        }
        break;

      case MAPPINGS_ID:
        sqlBuilder.setTables("mappings");
        sqlBuilder.appendWhere("_id" + "=?");
        selcArgs = prependToArray(selcArgs, uri.getPathSegments().get(1));
        if (sort == null || sort.equals("")) {
          sort = "mdn_number";
        }
        break;

      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    Cursor c = sqlBuilder.query(fSettingsDB, proj, selc, selcArgs, null, null, sort);

    if (c != null) {
      // Lets cursors opened on this URI be refreshed by the notifyChange calls in the write
      // methods.
      c.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    // A null URI or null values returns 0 without touching the database.
    if (uri == null || values == null) {
      return 0;
    }

    int rowsAffected = 0;
    String table;

    // A permitted caller gets dirty set to "1" unless it supplies its own value, which allows it
    // to leave dirty as "0"; the bare mappings URI is excluded from this.
    if (!Permissions.checkSignedAndSelfCall(getContext(),
        getContext().getPackageName() + ".permission.READ_WRITE_PROVIDERS")) {
      values.remove("name");
      values.put("dirty", "1");
    } else {
      if (!values.containsKey("dirty")
          && URIMATCHER.match(uri) != MAPPINGS) {
        values.put("dirty", "1");
      }
    }
    // Because dirty is added in every other case, values can only be empty here when a permitted
    // caller sends nothing to the bare mappings URI.
    if (values.size() == 0) {
      return rowsAffected;
    }
    switch (URIMATCHER.match(uri)) {
      case SETTINGS:
        // Repeats the adjustments made above; because name is already removed and dirty is already
        // present, values come out the same as after the first pass.
        if (!Permissions.checkSignedAndSelfCall(getContext(),
            getContext().getPackageName() + ".permission.READ_WRITE_PROVIDERS")) {
          values.remove("name");
          values.put("dirty", "1");
        } else {
          if (!values.containsKey("dirty")) {
            values.put("dirty", "1");
          }
        }
        if (values.size() == 0) {
          return rowsAffected;
        }
        table = "settings";
        rowsAffected = fSettingsDB.update(table, values, selection, selectionArgs);
        break;

      case SETTINGS_ID:
        if (!Permissions.checkSignedAndSelfCall(getContext(),
            getContext().getPackageName() + ".permission.READ_WRITE_PROVIDERS")) {
          values.remove("name");
          values.put("dirty", "1");
        } else {
          if (!values.containsKey("dirty")) {
            values.put("dirty", "1");
          }
        }
        if (values.size() == 0) {
          return rowsAffected;
        }
        table = "settings";

        String settingId = uri.getPathSegments().get(1);
        selection =
            "_id"
                + "=?"
                + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : "");
        selectionArgs = prependToArray(selectionArgs, settingId);

        rowsAffected = fSettingsDB.update(table, values, selection, selectionArgs);
        break;

      // dirty is added here only for callers that fail the permission check; the id form below
      // also gets it for permitted callers.
      case MAPPINGS:
        table = "mappings";
        rowsAffected = fSettingsDB.update(table, values, selection, selectionArgs);
        break;

      case MAPPINGS_ID:
        table = "mappings";

        String mappingId = uri.getPathSegments().get(1);
        selection =
            "_id"
                + "=?"
                + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : "");
        selectionArgs = prependToArray(selectionArgs, mappingId);

        rowsAffected = fSettingsDB.update(table, values, selection, selectionArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Notifies even when no row matched.
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsAffected;
  }

  /**
   * Example: (null, "7") gives ["7"], and (["a","b"], "7") gives ["7","a","b"]; a new array is
   * returned and the input array is left unchanged.
   */
  private String[] prependToArray(String[] selc, String id) {
    if (selc == null) {
      return new String[] {id};
    }
    String[] dest = new String[selc.length + 1];
    dest[0] = id;
    System.arraycopy(selc, 0, dest, 1, selc.length);
    return dest;
  }
}
