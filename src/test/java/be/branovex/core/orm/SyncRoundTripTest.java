/*
 * Checks a model's round trip using HrExpense: server records are pulled into the local database,
 * read back through the content provider, changed and added to locally, and pushed back on the
 * next sync. Each sync runs HrExpenseSyncService through TestServer.runSync for the inherited
 * account. A second test checks that AccountInvoice leaves out columns that its server version
 * does not have.
 */
package be.branovex.core.orm;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.alvato.SignedInTest;
import be.alvato.TestServer;
import be.alvato.addons.expense.models.HrExpense;
import be.alvato.addons.expense.services.HrExpenseSyncService;
import be.alvato.addons.finance.models.AccountInvoice;
import be.branovex.core.support.sync.SyncUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A model's round trip: server records into SQLite, read through the provider, local changes back. */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest extends SignedInTest {

    private void sync() {
        TestServer.runSync(HrExpenseSyncService.class, account, HrExpense.AUTHORITY);
    }

    @Test
    public void expensesGoBothWays() {
        new SyncUtils(context, null).requestSync(HrExpense.AUTHORITY);
        // The cast only picks the ContentResolver form of shadowOf; the count shows that
        // requestSync reached the resolver for this account and authority, while the sync itself
        // is run directly on the next line.
        assertTrue(shadowOf(ContentResolver.class.cast(context.getContentResolver()))
                .getStatus(account, HrExpense.AUTHORITY).syncRequests > 0);
        sync();

        HrExpense expenses = new HrExpense(context, null);
        Cursor cursor = context.getContentResolver().query(expenses.uri(),
                new String[]{"name", "employee_name", "total_amount"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The cursor is converted to an ODataRow before it is closed, so later reads use the row
        // and not the cursor.
        ODataRow row = be.branovex.core.utils.OCursorUtils.toDatarow(cursor);
        cursor.close();
        assertEquals("Train ticket", row.getString("name"));
        assertEquals("Demo Employee", row.getString("employee_name"));
        assertEquals(50f, row.getFloat("total_amount"), 0.001);

        OValues change = new OValues();
        change.put("name", "Train ticket Brussels");
        // Both the update and the insert use local row ids; only the sync that follows sends them
        // to the server.
        expenses.update(row.getInt("_id"), change);
        OValues added = new OValues();
        added.put("name", "Taxi");
        added.put("employee_id", expenses.browse(row.getInt("_id")).getInt("employee_id"));
        added.put("unit_amount", 12.5f);
        added.put("quantity", 1f);
        int newRow = expenses.insert(added);
        sync();

        // The pulled train ticket is expected to be server record 1, which must now carry the
        // local rename.
        assertEquals("Train ticket Brussels", server.table("hr.expense").get(1).get("name").getAsString());
        // After the sync the local row holds the server id of its new record, which is used to
        // find that record on the server.
        int serverId = expenses.browse(newRow).getInt("id");
        JsonObject taxi = server.table("hr.expense").get(serverId);
        assertEquals("Taxi", taxi.get("name").getAsString());
        assertEquals(1, taxi.get("employee_id").getAsInt());
        assertEquals("draft", taxi.get("state").getAsString());
        // Counting with no filter gives both local rows: the train ticket and the taxi.
        assertEquals(2, expenses.count(null, null));
    }

    @Test
    public void columnsOfOtherVersionsAreLeftOut() {
        AccountInvoice invoices = new AccountInvoice(context, null);
        // The column named reference exists, while ref and payment_state are absent, and the model
        // is still named account.invoice.
        assertNotNull(invoices.getColumn("reference"));
        assertNull(invoices.getColumn("ref"));
        assertNull(invoices.getColumn("payment_state"));
        assertEquals("account.invoice", invoices.getModelName());
    }
}
