/*
 * Checks AppConfig: saving config JSON into the default preferences, the shared instance built
 * from them with its derived colours and category tree, and that text which is not a config leaves
 * the stored one in place. It also covers placeholder strings for SQL IN lists and tablet
 * detection from screen qualifiers. Configs come either from the bundled asset or from the stub
 * server's config.json, whose folder is read from the stub.dir system property and defaults to
 * stubs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SharedConfigTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String serverConfig() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new String(Files.readAllBytes(new File(System.getProperty("stub.dir", "stubs"), "server/data/config.json")
                .toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void assetConfigIsAppliedToPrefsAndReadAsTheOneConfig() throws Exception {
        String asset = new String(Files.readAllBytes(new File("src/main/assets/json.json").toPath()),
                StandardCharsets.UTF_8);
        AppConfig.saveConfig(context, asset);

        assertTrue(prefs.getBoolean("is_app_configured", false));
        assertEquals("#1565C0", prefs.getString("colorMain", ""));
        assertEquals("4300", prefs.getString("id", ""));
        assertEquals("1", prefs.getString("version", ""));
        // The whole JSON text is stored verbatim alongside the individual values.
        assertEquals(asset, prefs.getString("fullNewJsonConfig", ""));

        AppConfig config = AppConfig.getInstance(context);
        // Repeated getInstance calls return the same object.
        assertSame(config, AppConfig.getInstance(context));
        assertEquals("#1565C0", config.mainColor);
        assertEquals(config.primaryColor, config.headerColor);
        assertEquals(config.primaryColor, config.backgroundColor);
        assertEquals("#FFFFFF", config.titleColor);
        // The unread set is the same object as categoryIds, not a copy, and holds the six category
        // ids listed.
        assertSame(config.unreadCategories, config.categoryIds);
        assertEquals(new HashSet<String>(Arrays.asList("101", "111", "112", "102", "103", "104")),
                config.unreadCategories);
        assertEquals("4300", config.advertiserId);
    }

    @Test
    public void categoryTreeGivesParentsRootsAndFlags() throws Exception {
        AppConfig.saveConfig(context, serverConfig());
        AppConfig config = AppConfig.getInstance(context);

        assertEquals("#2E7D32", config.primaryColor);
        // The server config has 13 top-level categories, and the first has two sub-items.
        assertEquals(13, config.categoryTree.root.children.size());
        DataResource<CategoryInfo> news = config.categoryTree.root.children.get(0);
        assertEquals(2, AppConfig.countSubItems(news));
        CategoryInfo vip = config.categories.get(config.categoryIndexes.get(112));
        assertEquals("101", vip.parentId);
        assertEquals("101", vip.rootId);
        assertTrue(vip.isProtected());
        // params and flags are the same map, so a change through either shows in both.
        assertSame(vip.params, vip.flags);
        assertEquals(Boolean.FALSE, vip.flags.get("loyalty"));
        assertEquals(Boolean.TRUE, config.categories.get(104).params.get("loyalty"));
        assertEquals("0", news.info.parentId);
        // A top-level category has parent "0" and an empty root id.
        assertEquals("", news.info.rootId);
        assertNull(config.categories.get(90001));
    }

    @Test
    public void textThatIsNoConfigKeepsTheStoredOne() throws Exception {
        AppConfig.saveConfig(context, serverConfig());
        // HTML is saved over a valid config and then applied; the stored version and colour from
        // the server config must survive.
        AppConfig.saveConfig(context, "<html>error</html>");
        AppConfig.applyConfig(context);

        assertEquals("2", prefs.getString("version", ""));
        assertEquals("#2E7D32", AppConfig.getInstance(context).primaryColor);
    }

    @Test
    public void placeholdersMatchTheArgumentCount() {
        // n question marks, comma-separated, inside parentheses; 0 gives an empty pair.
        assertEquals("(?,?,?)", AppConfig.makePlaceholders(3));
        assertEquals("(?)", AppConfig.makePlaceholders(1));
        assertEquals("()", AppConfig.makePlaceholders(0));
    }

    @Test
    public void phoneScreenIsNoTablet() {
        // Robolectric's default qualifiers are a phone, on which rotation is not allowed.
        assertFalse(AppConfig.isTablet(context));
        assertFalse(AppConfig.isRotationAllowed(context));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void wideScreenIsATablet() {
        // A smallest width of 600dp counts as a tablet.
        assertTrue(AppConfig.isTablet(context));
    }
}
