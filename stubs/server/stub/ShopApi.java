/*
 * Backend replacement, shop area (http://www.app-backend.example/api/shop/...): the advertiser's products, its top
 * products and its wish list (GET products?idAdvertiser=), the products' pictures as plain placeholders, and the orders
 * the app sends (POST orders: idAdvertiser, udid, lines = JSON [{id, quantity}]). An order is checked against the
 * products and their stock, priced at each product's sale price when it has one, stored, and takes its quantities out
 * of the stock. Calls need an API key the backend issued to that advertiser (see ConfigApi).
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApi {

    static final String ADVERTISER = "4300";
    static final String IMAGES = "http://www.app-backend.example/api/shop/images/";

    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static final List<String> top = new ArrayList<>();
    private static final List<String> wish = new ArrayList<>();
    private static final List<JSONObject> orders = new ArrayList<>();

    static {
        reset();
    }

    public static void register(Backend b) {
        b.route("GET", "/api/shop/products", ShopApi::products);
        b.route("POST", "/api/shop/orders", ShopApi::order);
        b.route("GET", "/api/shop/images/", r -> Backend.Response.bytes("image/png", Backend.png(120, 120, 0x8E24AA)));
    }

    /** Three products of advertiser 4300 (one on sale), two of them top products, one wished; no order. */
    public static synchronized void reset() {
        try {
            products.clear();
            top.clear();
            wish.clear();
            orders.clear();
            product("1", "CAM-01", "Camiseta", "Camiseta de algodón", 19.90, 0, 5, "1");
            product("2", "TAZ-01", "Taza", "Taza de cerámica", 8.50, 6.00, 2, "2");
            product("3", "GOR-01", "Gorra", "Gorra bordada", 12.00, 0, 3, "1");
            top.add("2");
            top.add("1");
            wish.add("3");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void product(String id, String sku, String title, String description, double price,
                                double salePrice, int stock, String category) throws JSONException {
        products.put(id, new JSONObject().put("id", id).put("sku", sku).put("title", title)
                .put("description", description).put("price", price).put("saleprice", salePrice).put("stock", stock)
                .put("link", IMAGES + id + ".png").put("id_category", category));
    }

    /** The orders stored, oldest first (for tests and the start command). */
    public static synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    private static boolean allowed(Backend.Request r) {
        return ADVERTISER.equals(r.param("idAdvertiser")) && ADVERTISER.equals(ConfigApi.advertiserOf(r.header("X-API-KEY")));
    }

    private static JSONArray list(List<String> ids) {
        JSONArray list = new JSONArray();
        for (String id : ids) list.put(products.get(id));
        return list;
    }

    static synchronized Backend.Response products(Backend.Request r) throws Exception {
        if (!allowed(r)) return Backend.Response.text(401, "invalid api key");
        return Backend.Response.json(new JSONObject().put("products", list(new ArrayList<>(products.keySet())))
                .put("top", list(top)).put("wish", list(wish)));
    }

    static synchronized Backend.Response order(Backend.Request r) throws Exception {
        if (!allowed(r)) return Backend.Response.text(401, "invalid api key");
        JSONArray lines;
        try {
            lines = new JSONArray(r.param("lines"));
        } catch (Exception e) {
            return Backend.Response.text(400, "no lines");
        }
        if (lines.length() == 0) return Backend.Response.text(400, "no lines");
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = products.get(line.optString("id"));
            int quantity = line.optInt("quantity");
            if (product == null || quantity < 1) return Backend.Response.text(400, "unknown product or quantity");
            if (quantity > product.getInt("stock")) return Backend.Response.text(409, "not enough stock");
            double sale = product.getDouble("saleprice");
            total += quantity * (sale > 0 ? sale : product.getDouble("price"));
        }
        for (int i = 0; i < lines.length(); i++) {
            JSONObject product = products.get(lines.getJSONObject(i).getString("id"));
            product.put("stock", product.getInt("stock") - lines.getJSONObject(i).getInt("quantity"));
        }
        JSONObject order = new JSONObject().put("id", orders.size() + 1).put("udid", r.param("udid"))
                .put("lines", lines).put("total", Math.round(total * 100) / 100.0);
        orders.add(order);
        return Backend.Response.json(new JSONObject().put("id", order.getInt("id")).put("total", order.getDouble("total")));
    }
}
