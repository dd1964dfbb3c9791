/*
 * Exercises the shop on a landscape tablet-sized screen: the product list and its filters, cart
 * lines with their quantity buttons, sending an order, and the stock and empty-cart rules. Before
 * each test the backend is reset and MapsTestKit.signIn stores a freshly issued key. openShop then
 * runs the product fetch task to completion before building the activity. The helpers share the
 * shop and list fields that show sets, so show must run before tap, click, line or count. The same
 * list view shows products or cart lines depending on the buttons pressed.
 */
package net.bridario.core.v2.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.bridario.core.v2.tablet.BuyedTabletDialogActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.ShopApi;
import unnamed.MapsTestKit;
import unnamed.ProductsCarritoContract;
import unnamed.RemoteFetchTask;

/** The shop: products fetched and listed, the cart's lines, the order, and the cart's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShopJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by show, then read by every helper below.
     */
    private PrincipalActivityShop shop;
    private ListView list;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        MapsTestKit.signIn(app);
    }

    /** The shop as the menus open it: the products fetched, then the screen. */
    private void openShop() {
        RemoteFetchTask fetch = new RemoteFetchTask();
        // The screen is built only after the task reports FINISHED, so it starts from the products
        // the task stored.
        fetch.setCode("12000");
        fetch.setContext(app);
        fetch.execute();
        MapsTestKit.waitFor("the products", () -> fetch.getStatus() == AsyncTask.Status.FINISHED);
        show(new Intent(app, PrincipalActivityShop.class));
    }

    private void show(Intent intent) {
        shop = Robolectric.buildActivity(PrincipalActivityShop.class, intent).setup().get();
        list = (ListView) shop.findViewById(R.id.shopList);
    }

    private void tap(String product) {
        // Rows are cursors. The first row whose title column equals the name is tapped, and the
        // test fails if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (product.equals(c.getString(c.getColumnIndex("title")))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no product " + product);
    }

    private void click(int id) {
        shop.findViewById(id).performClick();
    }

    /** A button or text of the cart's first row. */
    private View line(int id) {
        // getView(0, null, list) builds a new row view on every call, so each call shows current
        // data. For example, after btnMore the next call reads quantity 3.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int count() {
        return list.getAdapter().getCount();
    }

    @Test
    public void shopRowFetchesTheProductsAndTheShopListsThem() {
        MainActivityTablet main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the shop from the menu starts the activity with no fetch run beforehand, so the
        // screen loads the products itself; hence the wait for three rows.
        MainActivityTablet.getLandscapeMenu(main).shopEntry.clickView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrincipalActivityShop.class.getName(), next.getComponent().getClassName());

        show(next);
        MapsTestKit.waitFor("the products listed", () -> count() == 3);
        assertEquals("Tienda", text(shop.findViewById(R.id.titleScreen)));
        // Prices are shown with two decimals: the third row reads 6.00.
        assertEquals("6.00", text(list.getAdapter().getView(2, null, list).findViewById(R.id.productPrice)));
        // btnTop narrows the list to 2 products and btnWish to 1.
        click(R.id.btnTop);
        assertEquals(2, count());
        click(R.id.btnWish);
        assertEquals(1, count());
    }

    @Test
    public void cartLineIsAddedChangedAndRemoved() {
        openShop();
        tap("Camiseta");
        // Two taps on the same product merge into one line of quantity 2; a total of 39.80 means a
        // unit price of 19.90.
        tap("Camiseta");
        click(R.id.btnCart);
        assertEquals(1, count());
        assertEquals("Camiseta", text(line(R.id.lineTitle)));
        assertEquals("2", text(line(R.id.lineQuantity)));
        assertEquals("Total: 39.80", text(shop.findViewById(R.id.textTotal)));

        line(R.id.btnMore).performClick();
        assertEquals("3", text(line(R.id.lineQuantity)));
        line(R.id.btnLess).performClick();
        assertEquals("2", text(line(R.id.lineQuantity)));
        // Removing the line empties the list, resets the total to 0.00 and deletes the row from
        // the cart's provider table, checked directly below.
        line(R.id.btnRemove).performClick();
        assertEquals(0, count());
        assertEquals("Total: 0.00", text(shop.findViewById(R.id.textTotal)));
        Cursor c = app.getContentResolver().query(ProductsCarritoContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void orderSendsTheCartShowsTheDialogAndEmptiesTheCart() throws Exception {
        openShop();
        // Switching to the cart and back to products before tapping means the list on screen is
        // out of date when btnOrder is pressed.
        click(R.id.btnCart);
        click(R.id.btnProducts);
        tap("Taza");
        tap("Gorra");
        // Pedir orders the cart as it is now, not as it was last shown
        click(R.id.btnOrder);
        MapsTestKit.waitFor("the cart emptied", () -> count() == 0);

        JSONObject order = ShopApi.orders().get(0);
        assertEquals(2, order.getJSONArray("lines").length());
        // Taza costs 6.00 (two of them total 12.00 in the stock test), which leaves 12.00 for
        // Gorra in the 18.00 total.
        assertEquals(18.0, order.getDouble("total"), 0.001);
        Intent dialog = shadowOf(shop).getNextStartedActivity();
        assertEquals(BuyedTabletDialogActivity.class.getName(), dialog.getComponent().getClassName());
        BuyedTabletDialogActivity shown = Robolectric.buildActivity(BuyedTabletDialogActivity.class, dialog).setup().get();
        // The confirmation dialog finishes on its own, without a tap.
        MapsTestKit.waitFor("the dialog closing itself", shown::isFinishing);
    }

    @Test
    public void cartKeepsWithinTheStockCountsSalePricesAndKeepsWhatAnOrderDidNotSend() {
        openShop();
        tap("Taza");
        tap("Taza");
        tap("Taza");
        // Only two are in stock, so the third tap is refused with a toast; btnMore in the cart
        // likewise leaves the quantity at 2.
        assertEquals("No hay más existencias", ShadowToast.getTextOfLatestToast());
        click(R.id.btnCart);
        line(R.id.btnMore).performClick();
        assertEquals("2", text(line(R.id.lineQuantity)));
        assertEquals("Total: 12.00", text(shop.findViewById(R.id.textTotal)));

        // The backend refuses a key it did not issue: the cart stays
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("X-API-KEY", "expired").commit();
        // An order the backend refuses keeps the cart line and starts no confirmation dialog.
        click(R.id.btnOrder);
        MapsTestKit.waitFor("the refusal", () -> "No se pudo enviar el pedido".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count());
        assertNull(shadowOf(shop).getNextStartedActivity());

        // An empty cart sends nothing
        line(R.id.btnRemove).performClick();
        // The empty-cart toast replaces sending, so the backend records no order at all, counting
        // the refused one too.
        click(R.id.btnOrder);
        assertEquals("El carrito está vacío", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopApi.orders().isEmpty());
    }
}
