/*
 * Robolectric tests that go through the application's ContentResolver, using URIs from
 * ProviderContract. The first test writes one row to each of tags, metrics and registrations, then
 * checks that an update and a delete touch only their own table. The second checks the MIME types
 * for collection and item URIs. The third checks that an unknown path, and an item URI used for
 * query or insert, raise UnsupportedOperationException.
 */
package com.ralnevan.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ProviderContract;

/** The push SDK's provider as the manifest declares it: each uri reaches its own table. */
@RunWith(RobolectricTestRunner.class)
public class StartProviderTest {
    private ContentResolver resolver;
    private ProviderContract contract;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        contract = new ProviderContract(RuntimeEnvironment.getApplication());
    }

    private static ContentValues values(String key, String value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    /**
     * Counts the rows where column equals value. The value is passed as a selection argument, not
     * placed in the SQL text. The cursor is closed in finally even if getCount throws.
     */
    private int count(Uri uri, String column, String value) {
        Cursor c = resolver.query(uri, null, column + " = ?", new String[]{value}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void eachUriReachesItsTable() {
        Uri tag = resolver.insert(contract.tagsUri(), values("tag", "vip"));
        resolver.insert(contract.metricsUri(), values("name", "opened"));
        resolver.insert(contract.registrationsUri(), values(ProviderContract.REGISTRATION_ID, "reg-1"));

        // The first insert into a fresh table gets row id 1, so the returned URI is the tags URI
        // with "/1" appended.
        assertEquals(Uri.withAppendedPath(contract.tagsUri(), "1"), tag);
        assertEquals(1, count(contract.tagsUri(), "tag", "vip"));
        assertEquals(1, count(contract.metricsUri(), "name", "opened"));
        assertEquals(1, count(contract.registrationsUri(), ProviderContract.REGISTRATION_ID, "reg-1"));

        // The update matches exactly the one registration inserted above, so one row changes.
        assertEquals(1, resolver.update(contract.registrationsUri(), values(ProviderContract.SENDER_ID, "s"),
                ProviderContract.REGISTRATION_ID + " = ?", new String[]{"reg-1"}));
        assertEquals(1, count(contract.registrationsUri(), ProviderContract.SENDER_ID, "s"));
        // A null selection deletes every tag row, here just one. The metrics check after it shows
        // the delete did not reach the other table.
        assertEquals(1, resolver.delete(contract.tagsUri(), null, null));
        assertEquals(0, count(contract.tagsUri(), "tag", "vip"));
        assertEquals(1, count(contract.metricsUri(), "name", "opened"));
    }

    @Test
    public void typesFollowTheUri() {
        assertEquals("vnd.ralnevan.cursor.dir/stats", resolver.getType(contract.metricsUri()));
        assertEquals("vnd.ralnevan.cursor.dir/tags", resolver.getType(contract.tagsUri()));
        assertEquals("vnd.ralnevan.cursor.dir/registrations", resolver.getType(contract.registrationsUri()));
        // An appended id gives the item type, even though the next test shows query and insert on
        // that same URI are refused.
        assertEquals("vnd.ralnevan.cursor.item/stats", resolver.getType(Uri.withAppendedPath(contract.metricsUri(), "7")));
    }

    @Test
    public void unknownUrisAreRefused() {
        // One unknown path and one item URI. Both must be refused for query and for insert.
        Uri[] refused = {Uri.parse("content://" + contract.authority + "/other"), Uri.withAppendedPath(contract.metricsUri(), "7")};
        for (Uri uri : refused) {
            try {
                resolver.query(uri, null, null, null, null);
                fail("query " + uri);
            } catch (UnsupportedOperationException expected) {
            }
            try {
                resolver.insert(uri, values("name", "x"));
                fail("insert " + uri);
            } catch (UnsupportedOperationException expected) {
            }
        }
        try {
            // getType is only expected to fail for the unknown path, because the item URI has a
            // type.
            resolver.getType(Uri.parse("content://" + contract.authority + "/other"));
            fail("getType");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
