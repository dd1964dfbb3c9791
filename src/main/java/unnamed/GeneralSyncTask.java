/*
 * Runs one sync pass off the main thread. doInBackground builds the URL from pref id, path() and
 * either the personal item id or the version stored under versionKey(). On HTTP 200 it hands the
 * notifications array to store, which updates or inserts each row and rewrites its child rows. The
 * service receives the inserted list through setNotifications and one onSyncEvent per item. The
 * result broadcast carries true only when the response was 200 and store finished without
 * throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.model.Notification;

/**
 * Downloads the advertiser's notifications newer than pref last_version_code (or, in personal
 * mode, the one personal item personalContentId) and stores them with their images, videos and
 * locations through NotificationsProvider. A new notification is reported to
 * ContentSyncService.onSyncEvent and announced with remote_add_notification, a changed one with
 * remote_update_notification; every run ends with the ACTION_SYNC_RESULT broadcast.
 */
public class GeneralSyncTask extends AsyncTask<Boolean, Void, Void> {

    /** The backend's notification service: <SYNC_URL><advertiser id>/... */
    static final String SYNC_URL = "http://www.backend.example/api/notifications/adv/";

    /**
     * The service supplies the context and preferences through ContentSyncService's static
     * accessors and receives the sync events.
     */
    final ContentSyncService service;
    public boolean personalContent;
    /**
     * The item id placed after /personal/ in the URL; it is read only when execute is given true.
     */
    public String personalContentId;

    public GeneralSyncTask(ContentSyncService service) {
        this.service = service;
    }

    /** Path under the advertiser: "" for its own content. */
    String path() {
        // Appended right after the advertiser id, before /personal/ or /version/.
        return "";
    }

    /** Preference holding the highest version code stored so far (a String, see NotificationsDbHelper). */
    String versionKey() {
        // Both the URL and store read this key, and store writes the new maximum back to it.
        return "last_version_code";
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // execute must be given one Boolean. True fetches the personal item and false fetches the
        // notifications above the stored version. No argument throws, and a null one fails to
        // unbox.
        boolean personalMode = params[0];
        Context context = ContentSyncService.getContext(service);
        SharedPreferences prefs = ContentSyncService.getPrefs(service);
        // For example, with pref id 42 and stored version 17 the URL ends in 42/version/17, and in
        // personal mode with item 9 it ends in 42/personal/9. A missing version pref asks from 0.
        String url = SYNC_URL + prefs.getString("id", "") + path() + (personalMode
                ? "/personal/" + personalContentId
                : "/version/" + prefs.getString(versionKey(), "0"));
        boolean synced = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            // A 404 outside personal mode, like any status other than 200, stores nothing and
            // reports false.
            if (status == HttpURLConnection.HTTP_NOT_FOUND && personalMode) {
                // The personal item is not published yet: ContentSyncService retries later
                service.onSyncEvent(SyncEvent.INFO_NOT_AVAILABLE, true, null);
            } else if (status == HttpURLConnection.HTTP_OK) {
                // synced is set only after reading, parsing and storing all succeed. An exception
                // here leaves it false even if some rows were already written.
                store(context, new JSONObject(read(conn.getInputStream())).getJSONArray("notifications"), personalMode);
                synced = true;
            }
            conn.disconnect();
        } catch (Exception e) {
            AppLogger.log(e);
        }
        // This broadcast is sent after every attempt, failures and exceptions included.
        Intent result = new Intent("com.bridario.puublix2.action.ACTION_SYNC_RESULT");
        result.putExtra("com.bridario.puublix2.extra.sync_result", synced);
        context.sendBroadcast(result);
        return null;
    }

    private void store(Context context, JSONArray items, boolean personalMode) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        List<Notification> added = new ArrayList<Notification>();
        // Starting from the stored version keeps the pref from moving backwards. For example,
        // stored 17 with items at 18 and 20 ends at 20, while items only at 15 leave 17.
        int lastVersion = Integer.parseInt(ContentSyncService.getPrefs(service).getString(versionKey(), "0"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Notification notification = new Notification();
            notification.set_id(item.getString("id"));
            // Only id and category are required. A missing one throws and aborts the remaining
            // items and the version update.
            notification.setVersionCode(item.optInt("version"));
            notification.setCategory(item.getInt("category"));
            notification.setCreationDate(item.optLong("created_at"));
            notification.setStartDate(item.optLong("start_date"));
            notification.setEndDate(item.optLong("end_date"));
            notification.setCoverImage(item.optString("cover_image", null));
            notification.setTitle(item.optString("title"));
            notification.setDescription(item.optString("description"));
            notification.setDateCalendar(item.optString("date_calendar", null));
            notification.setSilentScheduled(item.optString("silent", "0"));
            notification.setNew(true);
            lastVersion = Math.max(lastVersion, notification.getVersionCode());

            ContentValues values = new ContentValues();
            values.put("version", notification.getVersionCode());
            values.put("id_category", notification.getCategory());
            values.put("created_at", notification.getCreationDate());
            values.put("start_date", notification.getStartDate());
            values.put("end_date", notification.getEndDate());
            values.put("title", notification.getTitle());
            values.put("description", notification.getDescription());
            values.put("dateCalendar", notification.getDateCalendar());
            values.put("cover_image", notification.getCoverImage());
            Uri row = Uri.withAppendedPath(NotificationsContract.CONTENT_URI, notification.get_id());
            String[] id = new String[]{notification.get_id()};
            // update returns the number of matched rows, so a positive count means the
            // notification was already stored. Its is_new flag is then left as it was.
            boolean changed = resolver.update(row, values, null, null) > 0;
            if (changed) {
                // Its images, videos and locations are replaced by the ones sent now
                resolver.delete(ImagesContract.CONTENT_URI, "id_notification = ?", id);
                resolver.delete(VideosContract.CONTENT_URI, "id_notification = ?", id);
                resolver.delete(LocationsContract.CONTENT_URI, "id_notification = ?", id);
            } else {
                // Only a first insert sets the key and marks the row new, and only such
                // notifications count as added.
                values.put("_id", notification.get_id());
                values.put("is_new", 1);
                resolver.insert(NotificationsContract.CONTENT_URI, values);
                added.add(notification);
            }
            // Children are inserted on both paths, after the deletions above. A changed
            // notification therefore ends with exactly the images, videos and locations of this
            // response.
            JSONArray images = item.optJSONArray("images");
            for (int j = 0; images != null && j < images.length(); j++) {
                ContentValues image = new ContentValues();
                image.put("id_notification", notification.get_id());
                image.put("image_url", images.getString(j));
                resolver.insert(ImagesContract.CONTENT_URI, image);
            }
            JSONArray videos = item.optJSONArray("videos");
            for (int j = 0; videos != null && j < videos.length(); j++) {
                ContentValues video = new ContentValues();
                video.put("id_notification", notification.get_id());
                video.put("url_video", videos.getString(j));
                resolver.insert(VideosContract.CONTENT_URI, video);
            }
            JSONArray locations = item.optJSONArray("locations");
            for (int j = 0; locations != null && j < locations.length(); j++) {
                JSONObject place = locations.getJSONObject(j);
                ContentValues location = new ContentValues();
                location.put("id_notification", notification.get_id());
                // optString lets a place that lacks a column be stored instead of failing the
                // sync.
                for (String column : new String[]{"country", "city", "address", "alias", "latitude", "longitude"})
                    location.put(column, place.optString(column));
                resolver.insert(LocationsContract.CONTENT_URI, location);
            }
            // The update broadcast goes out for each changed item after its children are written.
            if (changed) {
                Intent update = new Intent("com.bridario.puublix2.action.remote_update_notification");
                update.putExtra("com.bridario.puublix2.extra.notification", notification);
                context.sendBroadcast(update);
            }
        }
        // Personal items leave the version counter alone; their URL uses the item id, not the
        // version.
        if (!personalMode) {
            SharedPreferences.Editor editor = ContentSyncService.getPrefs(service).edit();
            editor.putString(versionKey(), String.valueOf(lastVersion));
            PreferencesUtils.apply(editor);
        }
        // The service gets the whole added list, even an empty one, before the per-item events
        // fire.
        ContentSyncService.setNotifications(service, added);
        for (Notification notification : added)
            service.onSyncEvent(SyncEvent.NEW_NOTIFICATIONS, personalMode, notification);
        // One add broadcast covers all new items, and none is sent when nothing was inserted.
        if (!added.isEmpty())
            context.sendBroadcast(new Intent("com.bridario.puublix2.action.remote_add_notification"));
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
