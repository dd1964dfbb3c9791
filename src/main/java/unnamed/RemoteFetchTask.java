/*
 * Runs on AsyncTask's worker thread and branches on the code given to setCode. The alerts code
 * hands the work to a GeoUpdateTask and reports success when it returns more than zero; the shop
 * code downloads one JSON object and rewrites three provider lists from its "products", "top" and
 * "wish" arrays; any other code returns false. Call setCode and setContext before execute, because
 * doInBackground reads both fields.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the remote content of the section a menu opens, by the section's code: "12000" the
 * shop's products, top products and wish list into ProductosProvider; "11000" the geopromos
 * (as GeoUpdateTask does). The menus start it just before they open the section's screen, which
 * shows what the provider holds.
 */
public final class RemoteFetchTask extends AsyncTask<String, Void, Boolean> {
    static final String SHOP_CODE = "12000";
    static final String ALERTS_CODE = "11000";
    static final String PRODUCTS_URL = "http://www.app-backend.example/api/shop/products";

    private String code;
    private Context context;

    public RemoteFetchTask() {}

    public void setCode(String code) {
        this.code = code;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (ALERTS_CODE.equals(code)) {
            GeoUpdateTask geoUpdate = new GeoUpdateTask();
            geoUpdate.setContext(context);
            // Calls the other task's doInBackground directly on this thread, so no second
            // AsyncTask is started.
            return geoUpdate.doInBackground() > 0;
        }
        // A null code also ends here, because equals is called on the constant rather than on
        // code.
        if (!SHOP_CODE.equals(code)) {
            return false;
        }
        try {
            // The advertiser id is URL-encoded so that characters such as "&" or spaces stay
            // inside the query parameter.
            HttpURLConnection connection = (HttpURLConnection) new URL(PRODUCTS_URL + "?idAdvertiser="
                    + URLEncoder.encode(AppConfig.getInstance(context).advertiserId, "UTF-8")).openConnection();
            connection.setRequestProperty("X-API-KEY",
                    PreferenceManager.getDefaultSharedPreferences(context).getString("X-API-KEY", ""));
            InputStream in = connection.getInputStream();
            // The "\A" delimiter makes the Scanner return the whole stream as one token. An empty
            // body makes next() throw, which the catch below turns into false.
            JSONObject shop = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // Each list is rewritten in turn, so an exception on a later array leaves the earlier
            // lists already replaced.
            store(ProductsContract.CONTENT_URI, shop.getJSONArray("products"), true);
            store(ProductsTopContract.CONTENT_URI, shop.getJSONArray("top"), true);
            // Wish-list rows are stored without id_category.
            store(ProductsWishContract.CONTENT_URI, shop.getJSONArray("wish"), false);
            return true;
        } catch (Exception e) {
            AppLogger.log(e);
            return false;
        }
    }

    /** Replaces the products of a list with the backend's. */
    private void store(Uri uri, JSONArray products, boolean withCategory) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // The null selection deletes every row of the list first, so an empty array leaves the
        // list empty.
        resolver.delete(uri, null, null);
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            ContentValues values = new ContentValues();
            // A missing key throws a JSONException and stops the loop, keeping the rows inserted
            // before it.
            values.put("_id", product.getString("id"));
            values.put("sku", product.getString("sku"));
            values.put("title", product.getString("title"));
            values.put("description", product.getString("description"));
            values.put("price", product.getDouble("price"));
            values.put("saleprice", product.getDouble("saleprice"));
            values.put("stock", product.getInt("stock"));
            values.put("link", product.getString("link"));
            if (withCategory) {
                values.put("id_category", product.getString("id_category"));
            }
            resolver.insert(uri, values);
        }
    }
}
