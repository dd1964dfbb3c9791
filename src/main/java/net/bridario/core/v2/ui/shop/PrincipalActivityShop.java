/*
 * Two modes share one ListView. Product lists are bound through a cursor adapter to a provider
 * URI, and the cart is drawn from ProductoComprado lines read out of the cart table; showingCart
 * tells the item-click handler which mode is active. Each cart change goes to storage through
 * save, update or delete, and then showCart rereads everything, so the lines and total come from
 * storage. Ordering posts the cart with OrderTask off the UI thread, and its result comes back to
 * onOrderSent.
 */
package net.bridario.core.v2.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.tablet.BuyedTabletDialogActivity;
import net.bridario.uctl8479id4300.R;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.NetworkUtils;
import unnamed.ProductsCarritoContract;
import unnamed.ProductsContract;
import unnamed.ProductsTopContract;
import unnamed.ProductsWishContract;

/**
 * The shop: the advertiser's products, top products and wish list as ProductosProvider holds them
 * (RemoteFetchTask fills it as the shop opens); a tap on a product puts it into the cart. The cart
 * lists its lines (less, more, remove) and their total; ordering sends the cart to the backend,
 * shows the "order sent" dialog and empties the cart. A line's quantity stays within the
 * product's stock; a product on sale counts at its sale price.
 */
public class PrincipalActivityShop extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder {
    static final String ORDERS_URL = "http://www.app-backend.example/api/shop/orders";
    /**
     * Projection used for every product list. The CASE column gives each row its effective price
     * and is what the price cell shows: price 10 with saleprice 7.5 gives 7.5, and saleprice 0
     * gives 10.
     */
    static final String[] PRODUCT_COLUMNS = { "_id", "sku", "title", "description", "price", "saleprice", "stock",
            "link", "CASE WHEN saleprice > 0 THEN saleprice ELSE price END AS unit_price" };

    private ListView list;
    private TextView emptyView;
    private TextView totalView;
    private View cartFooter;
    private SimpleCursorAdapter productsAdapter;
    private CartAdapter cartAdapter;
    /**
     * Holds the cart lines as showCart last read them; cartAdapter wraps this same list, so
     * refilling it changes what the adapter shows.
     */
    private final List<ProductoComprado> lines = new ArrayList<ProductoComprado>();
    /**
     * True while the cart is listed, during which item taps do nothing.
     */
    private boolean showingCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        AppConfig config = AppConfig.getInstance(this);
        findViewById(R.id.headBar).setBackgroundColor(Color.parseColor(config.mainColor));
        TextView title = (TextView) findViewById(R.id.titleScreen);
        title.setText(R.string.shop);
        title.setTextColor(Color.parseColor(config.titleColor));
        for (int id : new int[] { R.id.logoEmpresa, R.id.btnProducts, R.id.btnTop, R.id.btnWish, R.id.btnCart,
                R.id.btnOrder }) {
            findViewById(id).setOnClickListener(this);
        }
        emptyView = (TextView) findViewById(R.id.shopEmpty);
        totalView = (TextView) findViewById(R.id.textTotal);
        cartFooter = findViewById(R.id.cartFooter);
        list = (ListView) findViewById(R.id.shopList);
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(this);
        // Starts with no cursor; showProducts supplies one each time a list is chosen.
        productsAdapter = new SimpleCursorAdapter(this, R.layout.shop_product_row, null,
                new String[] { "title", "description", "unit_price" },
                new int[] { R.id.productTitle, R.id.productDescription, R.id.productPrice },
                CursorAdapter.FLAG_AUTO_REQUERY);
        // The binder formats only the price column; every other column falls through to the
        // default text binding.
        productsAdapter.setViewBinder(this);
        cartAdapter = new CartAdapter(this, lines);
        showProducts(ProductsContract.CONTENT_URI);
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the old cursor, so swapping in null releases the last product query.
        productsAdapter.changeCursor(null);
        super.onDestroy();
    }

    /** Lists a product list of ProductosProvider; the list follows the provider's changes. */
    private void showProducts(Uri uri) {
        showingCart = false;
        // Each switch runs a new query ordered by title, and the adapter closes the previous
        // cursor.
        productsAdapter.changeCursor(getContentResolver().query(uri, PRODUCT_COLUMNS, null, null, "title"));
        list.setAdapter(productsAdapter);
        emptyView.setText(R.string.shop_no_products);
        cartFooter.setVisibility(View.GONE);
    }

    /** Lists the cart's lines and their total. */
    private void showCart() {
        showingCart = true;
        // Cleared and rebuilt from the cart table on every call, so the lines match the stored
        // quantities.
        lines.clear();
        Cursor cursor = getContentResolver().query(ProductsCarritoContract.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            // Cart rows carry the product columns that line reads, plus quantity and
            // option_selected.
            ProductoComprado line = line(this, cursor);
            line.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            line.setmOption(cursor.getString(cursor.getColumnIndex("option_selected")));
            lines.add(line);
        }
        cursor.close();
        Collections.sort(lines);
        list.setAdapter(cartAdapter);
        emptyView.setText(R.string.shop_cart_empty);
        cartFooter.setVisibility(View.VISIBLE);
        // Sums quantity times effective price for each line. For example, 2 at saleprice 7.5 plus
        // 1 at price 10 with no sale gives 25, shown as 25.00.
        float total = 0;
        for (ProductoComprado line : lines) {
            total += line.getQuantity() * unitPrice(line);
        }
        totalView.setText(getString(R.string.shop_total, money(total)));
    }

    /** A cart line of the product or cart line under the cursor, bound to the context. */
    static ProductoComprado line(Context context, Cursor cursor) {
        // Columns are read by name, so a product row and a cart row both work if they carry these
        // names; _id is read as text and parsed to an int.
        ProductoComprado line = new ProductoComprado();
        line.setContext(context);
        line.setmId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
        line.setmSku(cursor.getString(cursor.getColumnIndex("sku")));
        line.setmNombre(cursor.getString(cursor.getColumnIndex("title")));
        line.setmDescripcion(cursor.getString(cursor.getColumnIndex("description")));
        line.setmPrecio(cursor.getFloat(cursor.getColumnIndex("price")));
        line.setmPrecioOferta(cursor.getFloat(cursor.getColumnIndex("saleprice")));
        line.setmStock(cursor.getInt(cursor.getColumnIndex("stock")));
        line.setLink_img(cursor.getString(cursor.getColumnIndex("link")));
        return line;
    }

    static float unitPrice(ProductoComprado line) {
        // Follows the same rule as the unit_price column: a positive sale price wins, and zero or
        // less falls back to the list price.
        return line.getmPrecioOferta() > 0 ? line.getmPrecioOferta() : line.getmPrecio();
    }

    static String money(double amount) {
        // Locale.US forces a dot with two decimals whatever the device locale; for example, 25
        // gives 25.00 and 7.456 gives 7.46.
        return String.format(Locale.US, "%.2f", amount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showingCart) {
            return;
        }
        // The adapter's item is its cursor moved to that position, so line reads the tapped
        // product.
        ProductoComprado line = line(this, (Cursor) productsAdapter.getItem(position));
        boolean inCart = line.alreadyExist();
        // The new quantity is one more than the cart holds, or 1 for a new line; with 3 in the
        // cart and stock 3 this gives 4, which is refused.
        line.setQuantity(inCart ? quantityInCart(line) + 1 : 1);
        if (line.getQuantity() > line.getmStock()) {
            Toast.makeText(this, R.string.shop_no_stock, Toast.LENGTH_SHORT).show();
            return;
        }
        // A line already in the cart is updated rather than saved again.
        if (inCart) {
            line.update();
        } else {
            line.save();
        }
        Toast.makeText(this, R.string.shop_added, Toast.LENGTH_SHORT).show();
    }

    private int quantityInCart(ProductoComprado line) {
        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(ProductsCarritoContract.CONTENT_URI, String.valueOf(line.getmId())),
                new String[] { "quantity" }, null, null, null);
        // With no cart row for that id, the result is 0.
        int quantity = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return quantity;
    }

    /** Less (delta -1; below one removes the line) or more (+1, within the stock). */
    private void changeQuantity(ProductoComprado line, int delta) {
        // With stock 5: quantity 1 and delta -1 give 0, which deletes the line; 5 and +1 give 6,
        // refused with a toast; 2 and +1 give 3, which is stored.
        int quantity = line.getQuantity() + delta;
        if (quantity < 1) {
            line.delete();
        } else if (quantity > line.getmStock()) {
            Toast.makeText(this, R.string.shop_no_stock, Toast.LENGTH_SHORT).show();
        } else {
            line.setQuantity(quantity);
            line.update();
        }
        // Every branch rereads the cart, a refused change included, so the rows and total reflect
        // storage.
        showCart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logoEmpresa:
                finish();
                break;
            case R.id.btnProducts:
                showProducts(ProductsContract.CONTENT_URI);
                break;
            case R.id.btnTop:
                showProducts(ProductsTopContract.CONTENT_URI);
                break;
            case R.id.btnWish:
                showProducts(ProductsWishContract.CONTENT_URI);
                break;
            case R.id.btnCart:
                showCart();
                break;
            case R.id.btnOrder:
                // Rereads the cart first, so the empty check and the order both use what storage
                // holds now.
                showCart();
                if (lines.isEmpty()) {
                    Toast.makeText(this, R.string.shop_cart_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // OrderTask serialises lines in its constructor, so later rereads of the list
                    // do not change what is sent.
                    new OrderTask(this, lines).execute();
                }
                break;
            case R.id.btnLess:
                changeQuantity((ProductoComprado) v.getTag(), -1);
                break;
            case R.id.btnMore:
                changeQuantity((ProductoComprado) v.getTag(), 1);
                break;
            case R.id.btnRemove:
                ((ProductoComprado) v.getTag()).delete();
                showCart();
                break;
        }
    }

    /** The backend's answer to the order: sent, the cart empties and the "order sent" dialog shows. */
    void onOrderSent(boolean sent) {
        if (!sent) {
            Toast.makeText(this, R.string.shop_order_error, Toast.LENGTH_LONG).show();
            return;
        }
        // A delete with no selection removes every cart row, and showCart then shows the empty
        // state and a zero total.
        getContentResolver().delete(ProductsCarritoContract.CONTENT_URI, null, null);
        showCart();
        startActivity(new Intent(this, BuyedTabletDialogActivity.class));
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false leaves title and description to the default binding; for the price,
        // columnIndex points at unit_price, which is read as a double and passed through money.
        if (view.getId() != R.id.productPrice) {
            return false;
        }
        ((TextView) view).setText(money(cursor.getDouble(columnIndex)));
        return true;
    }

    /** Rows of the cart's lines; their buttons carry the line. */
    static final class CartAdapter extends ArrayAdapter<ProductoComprado> {
        final PrincipalActivityShop activity;

        CartAdapter(PrincipalActivityShop activity, List<ProductoComprado> lines) {
            super(activity, R.layout.shop_cart_row, lines);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused when given, and every text and button tag is set again
            // below, so it shows only the current line.
            if (row == null) {
                row = LayoutInflater.from(activity).inflate(R.layout.shop_cart_row, parent, false);
            }
            ProductoComprado line = getItem(position);
            ((TextView) row.findViewById(R.id.lineTitle)).setText(line.getmNombre());
            ((TextView) row.findViewById(R.id.lineQuantity)).setText(String.valueOf(line.getQuantity()));
            ((TextView) row.findViewById(R.id.linePrice)).setText(money(line.getQuantity() * unitPrice(line)));
            // Each button carries its line as its tag and routes to the activity's onClick, which
            // tells the three apart by id.
            for (int id : new int[] { R.id.btnLess, R.id.btnMore, R.id.btnRemove }) {
                View button = row.findViewById(id);
                button.setTag(line);
                button.setOnClickListener(activity);
            }
            return row;
        }
    }

    /** Sends the cart's lines (product id and quantity) as the user's order. */
    static final class OrderTask extends AsyncTask<Void, Void, Boolean> {
        final PrincipalActivityShop activity;
        final String form;

        OrderTask(PrincipalActivityShop activity, List<ProductoComprado> lines) {
            this.activity = activity;
            // Built in the constructor, on the calling thread, from lines as they are now; each
            // line becomes one object with id and quantity.
            JSONArray order = new JSONArray();
            try {
                for (ProductoComprado line : lines) {
                    order.put(new JSONObject().put("id", line.getmId()).put("quantity", line.getQuantity()));
                }
                // Each value is URL-encoded as UTF-8, so the JSON's brackets, quotes and commas
                // survive inside the form body.
                form = "idAdvertiser=" + URLEncoder.encode(AppConfig.getInstance(activity).advertiserId, "UTF-8")
                        + "&udid=" + URLEncoder.encode(NetworkUtils.getUdid(activity), "UTF-8")
                        + "&lines=" + URLEncoder.encode(order.toString(), "UTF-8");
            } catch (Exception e) {
                // An encoding or JSON failure surfaces at once in the caller as an unchecked
                // exception, and no send is attempted.
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ORDERS_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The API key comes from the default preferences and is empty when none was
                // stored.
                connection.setRequestProperty("X-API-KEY",
                        PreferenceManager.getDefaultSharedPreferences(activity).getString("X-API-KEY", ""));
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                // Only HTTP 200 counts as sent; any other status, or any exception (logged), gives
                // false.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                AppLogger.log(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // Runs on the UI thread, so onOrderSent can update views directly.
            activity.onOrderSent(sent);
        }
    }
}
