/*
 * Serves a SQLite database of notifications and their image, video and location rows as content
 * URIs under one authority, giving every table a list path and a numeric item path. A static
 * UriMatcher resolves each URI to a code from 1 to 8; getType returns a MIME type for it, query
 * reads through SQLiteQueryBuilder with a whitelisted projection, insert and delete write any of
 * the four tables, and update writes only notifications. onCreate must run first because it builds
 * dbHelper, which query, insert, delete and update use to open the database. Each write notifies
 * the content resolver, and each returned cursor watches its request URI.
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

import unnamed.ImagesContract;
import unnamed.LocationsContract;
import unnamed.NotificationsContract;
import unnamed.VideosContract;
import unnamed.NotificationsDbHelper;

public class NotificationsProvider extends ContentProvider {

    // Nombre de la base de datos
    private static String databaseName = "bridario_notifications.db";

    /**
     * Holds "bridario_notifications.db" until onCreate runs in a package whose name contains
     * "bluumi"; because the field is static, the rename is what every later caller of this getter
     * sees.
     */
    public static String getDatabaseName() {
        return databaseName;
    }

    /**
     * Built in onCreate and used by the data methods to open readable or writable handles to the
     * database.
     */
    private NotificationsDbHelper dbHelper;

    // URI Matching
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Definicion de Uris: impares = listas, pares = elementos
    static {
        // Codes follow the odd list, even item rule; "#" matches only digits, so notifications/12
        // matches code 2 while notifications/abc gives NO_MATCH (-1) and every method throws on
        // it.
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "notifications", 1);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "notifications/#", 2);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "images", 3);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "images/#", 4);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "videos", 5);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "videos/#", 6);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "locations", 7);
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300", "locations/#", 8);
    }


    // Mapeado de Columnas
    private static HashMap<String, String> notificationsProjectionMap;
    private static HashMap<String, String> imagesProjectionMap;
    private static HashMap<String, String> videosProjectionMap;
    private static HashMap<String, String> locationsProjectionMap;

    // Mapeado de tablas
    static {

        // Mapeado de columnas notifications
        notificationsProjectionMap = new HashMap<String, String>();
        // Identity mappings: SQLiteQueryBuilder passes these names through unchanged and uses the
        // eleven values as the column list when the projection is null.
        notificationsProjectionMap.put("_id", "_id");
        notificationsProjectionMap.put("version", "version");
        notificationsProjectionMap.put("id_category", "id_category");
        notificationsProjectionMap.put("created_at", "created_at");
        notificationsProjectionMap.put("start_date", "start_date");
        notificationsProjectionMap.put("end_date", "end_date");
        notificationsProjectionMap.put("title", "title");
        notificationsProjectionMap.put("description", "description");
        notificationsProjectionMap.put("cover_image", "cover_image");
        notificationsProjectionMap.put("is_new", "is_new");
        notificationsProjectionMap.put("dateCalendar", "dateCalendar");

        // Mapeado de columnas notification images
        imagesProjectionMap = new HashMap<String, String>();
        imagesProjectionMap.put("_id", "_id");
        imagesProjectionMap.put("id_notification", "id_notification");
        imagesProjectionMap.put("image_url", "image_url");

        // Mapeado de columnas notification videos
        videosProjectionMap = new HashMap<String, String>();
        videosProjectionMap.put("_id", "_id");
        videosProjectionMap.put("id_notification", "id_notification");
        videosProjectionMap.put("url_video", "url_video");

        // Mapeado de columnas notification locations
        locationsProjectionMap = new HashMap<String, String>();
        locationsProjectionMap.put("_id", "_id");
        locationsProjectionMap.put("id_notification", "id_notification");
        locationsProjectionMap.put("country", "country");
        locationsProjectionMap.put("city", "city");
        locationsProjectionMap.put("address", "address");
        locationsProjectionMap.put("alias", "alias");
        locationsProjectionMap.put("latitude", "latitude");
        locationsProjectionMap.put("longitude", "longitude");
    }


    /**
     * Rewrites the shared name before constructing dbHelper, turning "bridario_notifications.db"
     * into "bluumi_notifications.db" for a package containing "bluumi", so a helper reading
     * getDatabaseName while being built sees the final name. Repeated calls leave the name
     * unchanged once "bridario" is gone. Returns true to report the provider started.
     */
    @Override
    public boolean onCreate() {

        // Nombre de la base de datos segun el paquete
        if (getContext().getPackageName().contains("bluumi"))
            databaseName = databaseName.replace("bridario", "bluumi");

        dbHelper = new NotificationsDbHelper(this, getContext());

        return true;

    }

    /**
     * Returns a cursor.dir type for list codes and a cursor.item type for item codes, for example
     * images/3 gives "vnd.android.cursor.item/vnd.publiapp.images"; an unmatched URI throws
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {

        String result;

        switch (uriMatcher.match(uri)) {
            case 1:
                result = "vnd.android.cursor.dir/vnd.publiapp.notifications";
                break;
            case 2:
                result = "vnd.android.cursor.item/vnd.publiapp.notifications";
                break;
            case 3:
                result = "vnd.android.cursor.dir/vnd.publiapp.images";
                break;
            case 4:
                result = "vnd.android.cursor.item/vnd.publiapp.images";
                break;
            case 5:
                result = "vnd.android.cursor.dir/vnd.publiapp.videos";
                break;
            case 6:
                result = "vnd.android.cursor.item/vnd.publiapp.videos";
                break;
            case 7:
                result = "vnd.android.cursor.dir/vnd.publiapp.locations";
                break;
            case 8:
                result = "vnd.android.cursor.item/vnd.publiapp.locations";
                break;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        return result;
    }

    /**
     * Removes rows from the matched table and returns their count. Each list case sets allRows and
     * falls into its item case, which only repeats the table name and sets the column; the later
     * branch is decided by allRows alone, so a list delete uses the caller's selection directly
     * and removes every row when it is null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Cogemos base de datos
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Comparamos Uri y preparamos delete (las listas continuan en el caso del elemento)
        int uriType = uriMatcher.match(uri);
        // True for codes 1, 3, 5 and 7 only.
        boolean allRows = false;
        String table = "";
        // Holds the id column name, not a row id; the row id comes from the URI path.
        String id = "";
        switch (uriType) {
            case 1:
                allRows = true;
                table = "tbl_notifications";
            case 2:
                table = "tbl_notifications";
                id = "_id";
                break;
            case 3:
                allRows = true;
                table = "tbl_images";
            case 4:
                table = "tbl_images";
                id = "_id";
                break;
            case 5:
                allRows = true;
                table = "tbl_videos";
            case 6:
                table = "tbl_videos";
                id = "_id";
                break;
            case 7:
                allRows = true;
                table = "tbl_locations";
            case 8:
                table = "tbl_locations";
                id = "_id";
                break;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        // Eliminamos
        int rowsDeleted;
        if (allRows) {
            rowsDeleted = db.delete(table, selection, selectionArgs);
        } else {

            // For videos/8 with selection "url_video=?" this gives "_id=8 AND (url_video=?)"; the
            // parentheses keep an OR inside the caller's selection from escaping the id filter,
            // and selectionArgs bind unchanged.
            String selectionmod = id + "=" + uri.getPathSegments().get(1);
            if (!TextUtils.isEmpty(selection)) {
                selectionmod += " AND (" + selection + ")";
            }
            rowsDeleted = db.delete(table, selectionmod, selectionArgs);

        }

        // Notificamos
        getContext().getContentResolver().notifyChange(uri, null);

        // The notification above is sent on the request URI even when no row matched.
        return rowsDeleted;
    }

    /**
     * Accepts only list codes, since the database assigns the id; any item path throws
     * IllegalArgumentException before an insert is attempted.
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
                table = "tbl_notifications";
                break;
            case 3:
                table = "tbl_images";
                break;
            case 5:
                table = "tbl_videos";
                break;
            case 7:
                table = "tbl_locations";
                break;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        // Insertamos registro y obtenemos identificador
        long id = db.insert(table, null, values);

        // Si no se pede insertar throw exception
        if (id <= 0) {
            // SQLiteDatabase.insert returns -1 on failure, which this turns into an SQLException.
            throw new SQLException("Error al insertar fila en " + uri);

        }

        // Creamos Uri con el identificador
        Uri result = ContentUris.withAppendedId(uri, id);

        // Notificamos
        getContext().getContentResolver().notifyChange(result, null);

        // Row 15 inserted through notifications returns notifications/15, and observers are
        // notified on that item URI.
        return result;
    }

    /**
     * Checks the projection against the columns allowed for the matched table, configures
     * SQLiteQueryBuilder with table, projection map, default order and an id filter for item
     * codes, then queries a readable database. The URI is matched twice, so a new code needs a
     * case in both switches.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        String[] availableColumns;

        //Configuramos las columnas disponibles para cada URI
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                // These are the same eleven names as the notificationsProjectionMap keys;
                // validation uses this list while the query builder maps names through the map.
                availableColumns = new String[]{
                        "_id",
                        "version",
                        "id_category",
                        "created_at",
                        "start_date",
                        "end_date",
                        "title",
                        "description",
                        "cover_image",
                        "is_new",
                        "dateCalendar"
                };
                break;
            case 3:
            case 4:
                availableColumns = new String[]{
                        "_id",
                        "id_notification",
                        "image_url"
                };
                break;
            case 5:
            case 6:
                availableColumns = new String[]{
                        "_id",
                        "id_notification",
                        "url_video"
                };
                break;
            case 7:
            case 8:
                availableColumns = new String[]{
                        "_id",
                        "id_notification",
                        "country",
                        "city",
                        "address",
                        "alias",
                        "latitude",
                        "longitude"
                };
                break;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        // Se valida la columna si esta en las disponibles
        if (projection != null) {
            // Sets make the test blind to order and duplicates: {"city","alias"} passes for
            // locations, while {"city","image_url"} throws. A null projection skips validation and
            // yields all mapped columns.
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
                qb.setTables("tbl_notifications");
                defaultOrder = NotificationsContract.SORT_ORDER;
                qb.setProjectionMap(notificationsProjectionMap);
                // Item codes add "_id=<segment 1>" as a fixed WHERE term that the builder ANDs
                // with the caller's selection, so locations/4 restricts any selection to row 4.
                if (uriType == 2) {
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                }
                break;
            case 3:
            case 4:
                qb.setTables("tbl_images");
                defaultOrder = ImagesContract.SORT_ORDER;
                qb.setProjectionMap(imagesProjectionMap);
                if (uriType == 4) {
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                }
                break;
            case 5:
            case 6:
                qb.setTables("tbl_videos");
                defaultOrder = VideosContract.SORT_ORDER;
                qb.setProjectionMap(videosProjectionMap);
                if (uriType == 6) {
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                }
                break;
            case 7:
            case 8:
                qb.setTables("tbl_locations");
                defaultOrder = LocationsContract.SORT_ORDER;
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
        // A null or empty sortOrder uses the table's contract SORT_ORDER; anything else is passed
        // through as given.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = defaultOrder;
        } else {
            orderBy = sortOrder;
        }

        // Se ejecuta query y se devuelve cursor
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No GROUP BY or HAVING is applied. The cursor is then registered on the request URI, so
        // notifyChange calls from the write methods on matching URIs can make it reload.
        result = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Se notifica a observadores
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    /**
     * Only the notifications table can be updated; image, video and location URIs throw
     * IllegalArgumentException. Returns the number of rows SQLiteDatabase.update reports as
     * changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Cogemos base de datos
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;

        // Cogemos registro y ejecutamos update
        switch (uriMatcher.match(uri)) {
            // A list update applies values to every row matching the selection, or to all rows
            // when selection is null.
            case 1:
                rowsUpdated =
                        sqlDB.update("tbl_notifications", values, selection, selectionArgs);
                break;
            case 2:
                // notifications/21 with selection "is_new=?" becomes "_id=21 AND (is_new=?)", the
                // same shape of filter delete builds.
                String id = uri.getPathSegments().get(1);
                rowsUpdated = sqlDB.update("tbl_notifications", values,
                        "_id=" + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        // Notificamos
        getContext().getContentResolver().notifyChange(uri, null);

        // The change is announced on the request URI even when no row was updated.
        return rowsUpdated;
    }

}
