/* Rules under the sync jobs: keyset paging with conditions, id write-back, checksum re-download, error codes. */
package ptc.sfa.new1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.BaseRepository;
import ptc.sfa.new1.Classes.ErrorMessageMapper;
import stubserver.DataStore;
import testsupport.AppSession;

/**
 * setUp logs in before every test, so each repository call runs with a live session; request
 * counts come from the server's log.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        session = AppSession.start();
        session.login("ali", "ali123");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** 1500 new rows sharing one TimeStamp: pages of 999 by (TimeStamp, id), none lost or repeated. */
    @Test
    public void keysetPagingWithConditions() {
        BaseRepository prices = AppHelper.getPriceTable();
        // The first fetch brings the table up to date, so the later count includes only the new
        // rows.
        assertTrue(prices.fetchData(false, "pricelistproducts"));
        DataStore store = session.server.getStore();
        DataStore.Table t = store.table("tblPriceListProducts");
        JsonObject model = session.server.rows("tblPriceListProducts").get(0);
        // All 1500 rows, ids 10000 to 11499, share one TimeStamp, so paging must order by
        // TimeStamp and then id to avoid losing or repeating rows.
        String stamp = store.nextTimeStamp();
        for (int i = 0; i < 1500; i++) {
            JsonObject row = model.deepCopy();
            row.addProperty("idPriceListProduct", 10000 + i);
            store.save(t, row).addProperty("TimeStamp", stamp);
        }
        int before = gets("pricelistproducts");
        assertTrue(prices.fetchData(false, "pricelistproducts"));
        // 1500 rows in pages of 999 take exactly two GET requests: 999, then 501.
        assertEquals(2, gets("pricelistproducts") - before);
        assertEquals(session.server.rows("tblPriceListProducts").size(), count("tblPriceListProducts", "1=1"));
    }

    /** A new customer's server id reaches its activity, which then goes out with it. */
    @Test
    public void serverIdsWrittenBack() {
        // A customer with local id -5 that has not been sent yet.
        AppHelper.getOrderFieldStore().getWritableDatabase().execSQL("insert into tblCustomers (idCustomer, localid, CustomerName,"
                + " FirstName, LastName, PhoneNumber, Address, isSent, isDeleted) values (-5, -5, 'New shop', 'Reza', 'Karimi', '0912', 'Tehran', 0, 0)");
        AppHelper.getWorkOrderStore().log(ActivityType.log_InternetConnected.getCode(), "at new shop");
        // Links the activity to the customer's local id, which must be replaced before the
        // activity is sent.
        AppHelper.getWorkOrderStore().getWritableDatabase().execSQL("update tblActivity set idCustomer=-5 where Content='at new shop'");

        assertTrue(AppHelper.getOrderFieldStore().sendPendingData("customers"));
        JsonObject customer = last(session.server.rows("tblCustomers"));
        int id = customer.get("idCustomer").getAsInt();
        assertEquals("New shop", customer.get("CustomerName").getAsString());
        // After sending, the local customer row holds the server's id and is marked sent, and the
        // activity now points to that same id.
        assertEquals(1, count("tblCustomers", "localid=-5 and isSent=1 and idCustomer=" + id));
        assertEquals(1, count("tblActivity", "Content='at new shop' and idCustomer=" + id));

        assertTrue(AppHelper.getWorkOrderStore().sendPendingData("activity"));
        JsonObject activity = last(session.server.rows("tblActivity"));
        // The activity reaches the server carrying the customer's server id, not -5.
        assertEquals(id, activity.get("idCustomer").getAsInt());
        assertEquals(1, count("tblActivity", "Content='at new shop' and IsSent=1 and idActivity=" + activity.get("idActivity").getAsInt()));
    }

    /** A local row that no longer matches the server's CRC makes the next download a full one. */
    @Test
    public void checksumMismatchRedownloadsFully() {
        BaseRepository products = AppHelper.getProductTable();
        assertTrue(products.fetchData(true, "products"));
        // A local change the server's checksum no longer matches.
        products.getWritableDatabase().execSQL("update tblProducts set Name='spoiled' where idProduct=1");
        int before = gets("products");
        assertTrue(products.fetchData(false, "products"));
        // The second fetch makes two GET requests, the spoiled name is gone and the local row
        // count equals the server's.
        assertEquals(2, gets("products") - before);
        assertEquals(0, count("tblProducts", "Name='spoiled'"));
        assertEquals(session.server.rows("tblProducts").size(), count("tblProducts", "1=1"));
    }

    /** Codes the server answers come back as ErrorMessageMapper's texts; the download stops. */
    @Test
    public void errorCodesGiveMappersText() {
        // Keeps the current session string, which the local variable holds while shadowing the
        // field, so it can be put back for the second check.
        String session = AppHelper.getSessionStore().getCurrentUser().server;
        AppHelper.getSessionStore().getCurrentUser().server = "SFASESSION=stale";
        // A stale session makes the download fail with 401, and the stored message starts with the
        // mapper's text for that code.
        assertFalse(AppHelper.getProductTable().fetchData(false, "products"));
        assertEquals(401, AppConfig.getLastResponseCode());
        assertTrue(AppConfig.lastMessage, AppConfig.lastMessage.startsWith(new ErrorMessageMapper().buildErrorMessage(401, "", false, "")));

        // The valid session is restored, so the next failure comes from the unknown action,
        // answered with 404.
        AppHelper.getSessionStore().getCurrentUser().server = session;
        BaseRepository unknown = new ptc.sfa.new1.Classes.ReportGeneratorTable(AppHelper.getContext());
        assertFalse(unknown.fetchData(false, "nosuchtable"));
        assertEquals(404, AppConfig.getLastResponseCode());
        assertTrue(AppConfig.lastMessage, AppConfig.lastMessage.startsWith(new ErrorMessageMapper().buildErrorMessage(404, "", false, "")));
    }

    private int gets(String action) {
        // Counts log entries for one action by the logged-in user, so a difference before and
        // after a fetch gives its GET requests.
        return Collections.frequency(session.server.getRequests(), "GET api/" + action + " ali");
    }

    private int count(String table, String where) {
        try (Cursor c = AppHelper.getProductTable().getReadableDatabase().rawQuery("select count(*) from " + table + " where " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static JsonObject last(List<JsonObject> rows) {
        assertFalse(rows.isEmpty());
        return rows.get(rows.size() - 1);
    }
}
