/*
 * Serves a SQLite database of alerts and their image, video and location rows through content
 * URIs, each table reachable by a list path and by a numeric item path. The static UriMatcher
 * turns an incoming URI into a code from 1 to 8, and getType, query, insert, delete and update
 * each switch on that code to choose a MIME type, table or row filter. Database access goes
 * through dbHelper, which onCreate builds, so onCreate must run before query, insert, delete or
 * update. Writes notify the content resolver, and query cursors watch their request URI.
 */
package net.bridario.core.v1.commons.components.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.AlertsSortOrder;
import unnamed.AlertImagesSortOrder;
import unnamed.AlertLocationsSortOrder;
import unnamed.AlertVideosSortOrder;
import unnamed.AlertsDbHelper;

public class AlertProvider extends ContentProvider {

  // Nombre de la base de datos
  private static String databaseName = "bridario_alerts.db";

  /**
   * Reads "bridario_alerts.db" until onCreate runs in a package whose name contains "bluumi"; the
   * field is static, so the rename is shared by every instance.
   */
  public static String getDatabaseName() {
    return databaseName;
  }

  private AlertsDbHelper dbHelper;

  // URI Matching
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  // Definicion de Uris: impares = listas, pares = elementos
  static {
    // Odd codes address a whole table and even codes one row. The "#" wildcard matches only a
    // segment of digits, so item handlers can read path segment 1 as a numeric _id; an unmatched
    // URI yields NO_MATCH (-1) and hits each switch's default branch.
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alerts", 1);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alerts/#", 2);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alertsimages", 3);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alertsimages/#", 4);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alertsvideos", 5);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alertsvideos/#", 6);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alertslocations", 7);
    uriMatcher.addURI("net.bridario.provider.uctl8479id4300.alerts", "alertslocations/#", 8);
  }


  // Mapeado de Columnas
  private static HashMap<String, String> alertsProjectionMap;
  private static HashMap<String, String> imagesProjectionMap;
  private static HashMap<String, String> videosProjectionMap;
  private static HashMap<String, String> locationsProjectionMap;

  // Mapeado de tablas
  static {

    // Mapeado de columnas alerts
    alertsProjectionMap = new HashMap<String, String>();
    // Keys map to themselves, so names reach SQL unchanged; with a null projection,
    // SQLiteQueryBuilder selects exactly the mapped columns.
    alertsProjectionMap.put("_id", "_id");
    alertsProjectionMap.put("version", "version");
    alertsProjectionMap.put("title", "title");
    alertsProjectionMap.put("description", "description");
    alertsProjectionMap.put("is_new", "is_new");
    alertsProjectionMap.put("range", "range");
    alertsProjectionMap.put("insert_date_db", "insert_date_db");

    // Mapeado de columnas alert images
    imagesProjectionMap = new HashMap<String, String>();
    imagesProjectionMap.put("_id", "_id");
    imagesProjectionMap.put("id_alert", "id_alert");
    imagesProjectionMap.put("image_url", "image_url");

    // Mapeado de columnas alert videos
    videosProjectionMap = new HashMap<String, String>();
    videosProjectionMap.put("_id", "_id");
    videosProjectionMap.put("id_alert", "id_alert");
    videosProjectionMap.put("url_video", "url_video");

    // Mapeado de columnas alert locations
    locationsProjectionMap = new HashMap<String, String>();
    locationsProjectionMap.put("_id", "_id");
    locationsProjectionMap.put("id_alert", "id_alert");
    locationsProjectionMap.put("latitude", "latitude");
    locationsProjectionMap.put("longitude", "longitude");
  }


  /**
   * The name is rewritten before dbHelper is built, so a helper reading getDatabaseName during
   * construction gets the package-specific name: "bridario_alerts.db" becomes "bluumi_alerts.db".
   * A second call changes nothing, because the new name no longer contains "bridario".
   */
  @Override
  public boolean onCreate() {

    // Nombre de la base de datos segun el paquete
    if (getContext().getPackageName().contains("bluumi")) databaseName =
        databaseName.replace("bridario", "bluumi");

    dbHelper = new AlertsDbHelper(AlertProvider.this, getContext());

    return true;

  }

  /**
   * List codes give a "vnd.android.cursor.dir" type and item codes a "vnd.android.cursor.item"
   * type, so alerts/5 maps to the item alerts type; unknown URIs throw instead of returning null.
   */
  @Override
  public String getType(Uri uri) {

    String result;

    switch (uriMatcher.match(uri)) {
      case 1:
        result = "vnd.android.cursor.dir/vnd.publiapp.alerts";
        break;
      case 2:
        result = "vnd.android.cursor.item/vnd.publiapp.alerts";
        break;
      case 3:
        result = "vnd.android.cursor.dir/vnd.publiapp.alertsimages";
        break;
      case 4:
        result = "vnd.android.cursor.item/vnd.publiapp.alertsimages";
        break;
      case 5:
        result = "vnd.android.cursor.dir/vnd.publiapp.alertsvideos";
        break;
      case 6:
        result = "vnd.android.cursor.item/vnd.publiapp.alertsvideos";
        break;
      case 7:
        result = "vnd.android.cursor.dir/vnd.publiapp.alertslocations";
        break;
      case 8:
        result = "vnd.android.cursor.item/vnd.publiapp.alertslocations";
        break;
      default:
        throw new IllegalArgumentException("URI desconocida: " + uri);
    }

    return result;
  }

  /**
   * Picks the table from the URI and returns the number of rows removed. On an item URI the id is
   * forced into the WHERE clause and the caller's selection is only ANDed after it, so it can
   * narrow but not widen the delete; on a list URI the selection is passed as is, and a null
   * selection removes every row.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {

    // Cogemos base de datos
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Comparamos Uri y preparamos delete (las listas continuan en el caso del elemento)
    int uriType = uriMatcher.match(uri);
    boolean allRows = false;
    String table = "";
    String idColumn = "";
    switch (uriType) {
      // A list match sets allRows and then falls through into its item case. idColumn is filled in
      // there but goes unused, because allRows stays true, so list deletes never get an _id filter.
      case 1:
        allRows = true;
        table = "tbl_alerts";
      case 2:
        table = "tbl_alerts";
        idColumn = "_id";
        break;
      case 3:
        allRows = true;
        table = "tbl_alert_images";
      case 4:
        table = "tbl_alert_images";
        idColumn = "_id";
        break;
      case 5:
        allRows = true;
        table = "tbl_alert_videos";
      case 6:
        table = "tbl_alert_videos";
        idColumn = "_id";
        break;
      case 7:
        allRows = true;
        table = "tbl_alert_locations";
      case 8:
        table = "tbl_alert_locations";
        idColumn = "_id";
        break;
      default:
        throw new IllegalArgumentException("URI desconocida: " + uri);
    }

    // Eliminamos
    int rowsDeleted;
    if (allRows) {
      rowsDeleted = db.delete(table, selection, selectionArgs);
    } else {

      // For alerts/42 with selection "is_new=?" the clause becomes "_id=42 AND (is_new=?)";
      // selectionArgs are passed unchanged and still bind to the caller's placeholders.
      String selectionmod = idColumn + "=" + uri.getPathSegments().get(1);
      if (!TextUtils.isEmpty(selection)) {
        selectionmod += " AND (" + selection + ")";
      }
      rowsDeleted = db.delete(table, selectionmod, selectionArgs);

    }

    // Notificamos
    getContext().getContentResolver().notifyChange(uri, null);

    return rowsDeleted;
  }

  /**
   * Only list codes are accepted because the row id comes from the database; an item path such as
   * alerts/3 throws IllegalArgumentException.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {

    // Cogemos base de datos
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Comparamos Uri y preparamos insert
    int uriType = uriMatcher.match(uri);
    String table = "";
    switch (uriType) {
      case 1:
        table = "tbl_alerts";
        break;
      case 3:
        table = "tbl_alert_images";
        break;
      case 5:
        table = "tbl_alert_videos";
        break;
      case 7:
        table = "tbl_alert_locations";
        break;
      default:
        throw new IllegalArgumentException("URI desconocida: " + uri);
    }

    // Insertamos registro y obtenemos identificador
    long id = db.insert(table, null, values);

    // Si no se pede insertar throw exception
    if (id <= 0) {
      // SQLiteDatabase.insert returns -1 when the row cannot be written, so failure surfaces as an
      // SQLException rather than a URI with a negative id.
      throw new SQLException("Error al insertar fila en " + uri);

    }

    // Creamos Uri con el identificador
    Uri result = ContentUris.withAppendedId(uri, id);

    // Notificamos
    getContext().getContentResolver().notifyChange(result, null);

    // Inserting row 7 through alerts returns alerts/7, and the notification above goes to that
    // item URI, not the list URI.
    return result;
  }

  /**
   * The matcher is consulted twice, once for column validation and once for table setup, so a new
   * code must be added to both switches; each table's allowed columns also match the keys of its
   * projection map.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {

    String[] availableColumns;

    //Configuramos las columnas disponibles para cada URI
    switch (uriMatcher.match(uri)) {
      case 1:
      case 2:
        availableColumns = new String[] {
            "_id",
            "version",
            "title",
            "description",
            "range",
            "insert_date_db",
            "is_new"
        };
        break;
      case 3:
      case 4:
        availableColumns = new String[] {
            "_id",
            "id_alert",
            "image_url"
        };
        break;
      case 5:
      case 6:
        availableColumns = new String[] {
            "_id",
            "id_alert",
            "url_video"
        };
        break;
      case 7:
      case 8:
        availableColumns = new String[] {
            "_id",
            "id_alert",
            "latitude",
            "longitude"
        };
        break;
      default:
        throw new IllegalArgumentException("URI desconocida: " + uri);
    }

    // Se valida la columna si esta en las disponibles
    if (projection != null) {
      // Sets make the check ignore order and duplicates: {"title","title"} passes for alerts,
      // while {"title","image_url"} throws because image_url exists only for images. A null
      // projection skips the check.
      HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
      HashSet<String> availableColumnsSet = new HashSet<String>(Arrays.asList(availableColumns));
      if (!availableColumnsSet.containsAll(requestedColumns)) {
        throw new IllegalArgumentException("Columnas desconocidas en la proyeccion de " + uri);
      }
    }

    // Inicalizamos Query Builder
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String defaultOrder = "";
    Cursor result;

    // Configuramos query
    int uriType = uriMatcher.match(uri);
    switch (uriType) {
      case 1:
      case 2:
        qb.setTables("tbl_alerts");
        defaultOrder = AlertsSortOrder.DEFAULT_SORT_ORDER;
        qb.setProjectionMap(alertsProjectionMap);
        // SQLiteQueryBuilder ANDs this fixed id term with the caller's selection.
        if (uriType == 2) {
          qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        }
        break;
      case 3:
      case 4:
        qb.setTables("tbl_alert_images");
        defaultOrder = AlertImagesSortOrder.DEFAULT_SORT_ORDER;
        qb.setProjectionMap(imagesProjectionMap);
        if (uriType == 4) {
          qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        }
        break;
      case 5:
      case 6:
        qb.setTables("tbl_alert_videos");
        defaultOrder = AlertVideosSortOrder.DEFAULT_SORT_ORDER;
        qb.setProjectionMap(videosProjectionMap);
        if (uriType == 6) {
          qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        }
        break;
      case 7:
      case 8:
        qb.setTables("tbl_alert_locations");
        defaultOrder = AlertLocationsSortOrder.DEFAULT_SORT_ORDER;
        qb.setProjectionMap(locationsProjectionMap);
        if (uriType == 8) {
          qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        }
        break;
      default:
        throw new IllegalArgumentException("URI desconocida " + uri);
    }

    // Si el orden no ha sido especificado se aplica el por defecto, de lo contrario se usa el especificado
    String orderBy;
    // A null or empty sortOrder falls back to the table's DEFAULT_SORT_ORDER; any other value is
    // used verbatim.
    if (TextUtils.isEmpty(sortOrder)) {
      orderBy = defaultOrder;
    } else {
      orderBy = sortOrder;
    }

    // Se ejecuta query y se devuelve cursor
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // The cursor is then tied to the request URI, so notifyChange calls from the write methods on
    // matching URIs can make it reload.
    result = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

    // Se notifica a observadores
    result.setNotificationUri(getContext().getContentResolver(), uri);

    return result;
  }

  /**
   * Only the alerts table can be updated: URIs for images, videos or locations throw
   * IllegalArgumentException. The item case builds its filter like delete, so alerts/9 with
   * "version<?" becomes "_id=9 AND (version<?)".
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    // Cogemos base de datos
    SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
    int rowsUpdated = 0;

    // Cogemos registro y ejecutamos update
    switch (uriMatcher.match(uri)) {
      case 1:
        rowsUpdated =
            sqlDB.update("tbl_alerts", values, selection, selectionArgs);
        break;
      case 2:
        String id = uri.getPathSegments().get(1);
        rowsUpdated = sqlDB.update("tbl_alerts", values,
            "_id=" + id
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
            selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("URI desconocida: " + uri);
    }

    // Notificamos
    getContext().getContentResolver().notifyChange(uri, null);

    // The notification is sent on the request URI whatever the count, zero included.
    return rowsUpdated;
  }

}
