/*
 * Checks the finance screens behind the "Finance" drawer entry of OdooActivity, which is locked
 * behind an in-app purchase. Tests that need those screens first call buyFinance, which adds the
 * finance product id to InAppHelper's purchased list by reflection. They then open the entry, wait
 * for FinanceBase and run both finance sync adapters through syncFinance. From the dashboard,
 * clicks lead to AccountInvoiceFragment and BankFragment, whose rows open detail activities built
 * from the started Intent. Views are always read through shown(), fetched again after each move,
 * since navigation replaces the fragment in the container.
 */
package be.alvato.addons.finance;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.SignedInTest;
import be.alvato.TestServer;
import be.alvato.addons.finance.models.AccountBankStatement;
import be.alvato.addons.finance.models.AccountInvoice;
import be.alvato.addons.finance.services.AccountBankStatementSyncService;
import be.alvato.addons.finance.services.AccountInvoiceSyncService;
import be.alvato.inapppurchase.InAppUpgrade;
import be.alvato.inapppurchase.helpers.InAppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finance, behind its purchase: the dashboard, invoices and bank statements from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest extends SignedInTest {
    /**
     * Main screen, built anew for each test; every fragment and menu under test hangs off it.
     */
    private OdooActivity main;

    @Before
    public void signIn() throws Exception {
        // Only builds the activity: whether Finance is bought and which entry is opened are left
        // to each test.
        main = Robolectric.buildActivity(OdooActivity.class).setup().get();
    }

    private void openFinance() {
        TestServer.openDrawer(main, "Finance");
    }

    /**
     * The fragment now in the container. It is called again after every navigation step rather
     * than kept, since each step replaces it.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Billing is set to paid here, among the tests, as a bought Finance module. */
    @SuppressWarnings("unchecked")
    private static void buyFinance() throws Exception {
        // The private list is reached by reflection and the id is added to the list held by the
        // instance from getInstance(). With it, the Finance entry opens FinanceBase instead of
        // InAppUpgrade, as dashboard shows against lockedWhileUnpaid.
        Field products = InAppHelper.class.getDeclaredField("mPurchasedProducts");
        products.setAccessible(true);
        ((List<String>) products.get(InAppHelper.getInstance())).add("be.alvato.odoo.finance");
    }

    private void syncFinance() {
        // Both adapters run, statements before invoices: the dashboard needs the statements for
        // its balance chart and the invoices for its sums and counts.
        TestServer.runSync(AccountBankStatementSyncService.class, account, AccountBankStatement.AUTHORITY);
        TestServer.runSync(AccountInvoiceSyncService.class, account, AccountInvoice.AUTHORITY);
    }

    /**
     * Reads a TextView's text by id under any parent, used for list rows, fragment views and
     * activity decor views alike.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Unpaid, the Finance entry leads to the upgrade screen. */
    @Test
    public void lockedWhileUnpaid() {
        // Clears any activity already started during setup, so the next read returns the one the
        // drawer click starts.
        shadowOf(main).getNextStartedActivity();
        openFinance();
        assertEquals(InAppUpgrade.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Without the purchase the container must not hold FinanceBase, so the upgrade screen is
        // all the user gets.
        assertTrue(!(shown() instanceof FinanceBase));
    }

    /** J18: the dashboard counts and sums the open invoices, charts the bank balances, and takes a period. */
    @Test
    public void dashboard() throws Exception {
        buyFinance();
        openFinance();
        TestServer.await(() -> shown() instanceof FinanceBase);
        syncFinance();
        View view = shown().getView();
        // The customer total shows in whole euros as "121 €", and the count label keeps a trailing
        // space, "1 ".
        TestServer.await(() -> "121 €".equals(text(view, R.id.amountCustomer)));
        assertEquals("1 ", text(view, R.id.numberCustomerInvoices));
        assertEquals("60 €", text(view, R.id.amountVendor));
        com.github.mikephil.charting.charts.LineChart chart = (com.github.mikephil.charting.charts.LineChart) view.findViewById(R.id.chart);
        // The chart must hold two entries, one per synced bank statement.
        TestServer.await(() -> chart.getData() != null && chart.getData().getEntryCount() == 2);

        HashMap<String, String> period = new HashMap<>();
        // A period with only a start date drops the open customer total to "0 €" and the chart to
        // one entry.
        period.put("KEY_FROM", "2026-12-01");
        ((FinanceBase) shown()).onDialogClick(period);
        TestServer.await(() -> "0 €".equals(text(view, R.id.amountCustomer)));
        // the new figures replace the gauge's arcs: the labels' series and the paid one, no open one
        java.util.List<?> arcs = org.robolectric.util.ReflectionHelpers.getField(view.findViewById(R.id.dynamicArcViewCustomer), "mSeries");
        assertEquals(2, arcs.size());
        TestServer.await(() -> chart.getData().getEntryCount() == 1);

        // a period with only an end date
        period = new HashMap<>();
        // A fresh map with only the end date: the figures return to "121 €" and one invoice, and
        // the chart keeps one entry whose largest value is 1500.
        period.put("KEY_TO", "2026-11-30");
        ((FinanceBase) shown()).onDialogClick(period);
        TestServer.await(() -> "121 €".equals(text(view, R.id.amountCustomer)));
        assertEquals("1 ", text(view, R.id.numberCustomerInvoices));
        TestServer.await(() -> chart.getData().getEntryCount() == 1 && chart.getData().getYMax() == 1500f);
    }

    /** J19 and J20: a gauge opens the open customer invoices; the paid filter; an invoice's details. */
    @Test
    public void invoices() throws Exception {
        buyFinance();
        openFinance();
        TestServer.await(() -> shown() instanceof FinanceBase);
        syncFinance();
        // The customer gauge opens the invoice list filtered to open invoices, so it holds 1 row
        // where the unfiltered list holds 2.
        shown().getView().findViewById(R.id.dynamicArcViewCustomer).performClick();
        TestServer.await(() -> shown() instanceof AccountInvoiceFragment);
        ListView list = (ListView) shown().getView().findViewById(R.id.listview);
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("INV/2026/0001", text(row, R.id.number));
        assertEquals("Agrolait", text(row, R.id.name_customer));

        // Back returns to FinanceBase; the customerInvoices view then opens the same fragment with
        // no filter, 2 rows.
        main.onBackPressed();
        TestServer.await(() -> shown() instanceof FinanceBase);
        shown().getView().findViewById(R.id.customerInvoices).performClick();
        TestServer.await(() -> shown() instanceof AccountInvoiceFragment);
        ListView all = (ListView) shown().getView().findViewById(R.id.listview);
        TestServer.await(() -> all.getAdapter().getCount() == 2);
        // syncRequests gives 0 while no status exists, so the "+1" check also holds when nothing
        // was requested before the click.
        int requests = syncRequests(AccountInvoice.AUTHORITY);
        shown().getView().findViewById(R.id.checkForNewData).performClick();
        assertEquals(requests + 1, syncRequests(AccountInvoice.AUTHORITY));
        // The paid filter leaves 1 row, which is then opened.
        shadowOf(main).clickMenuItem(R.id.item_account_invoice_paid);
        TestServer.await(() -> all.getAdapter().getCount() == 1);
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        AccountInvoiceDetailsActivity invoice = Robolectric.buildActivity(AccountInvoiceDetailsActivity.class, details).setup().get();
        // String.format with %.2f follows the default locale, so the expected texts match how the
        // screen formats 242.0 as the total and 0.0 as the amount due of the paid invoice.
        assertEquals(String.format("%.2f", 242.0) + "€", text(invoice.getWindow().getDecorView(), R.id.text_amount_total));
        assertEquals(String.format("%.2f", 0.0) + "€", text(invoice.getWindow().getDecorView(), R.id.text_amount_due));
        // the reference that the server answers as false shows empty
        java.util.ArrayList<View> labels = new java.util.ArrayList<>();
        // The label found by its text "Reference" sits directly inside its OField, so the parent
        // cast reaches the field whose value must be null.
        invoice.getWindow().getDecorView().findViewsWithText(labels, "Reference", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(null, ((be.melmenix.OField) labels.get(0).getParent()).getValue());

        // paid and open together list both; a rebuilt menu keeps its checks, so a tap unchecks paid
        shadowOf(main).clickMenuItem(R.id.item_account_invoice_open);
        TestServer.await(() -> all.getAdapter().getCount() == 2);
        // The menu is rebuilt and the main looper drained so the recreation has finished before
        // the next click.
        main.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.item_account_invoice_paid);
        // Unchecking paid while open stays checked leaves 1 row, the same open invoice number the
        // gauge listed.
        TestServer.await(() -> all.getAdapter().getCount() == 1
                && "INV/2026/0001".equals(text(all.getAdapter().getView(0, null, all), R.id.number)));
    }

    /** J19: a customer whose invoices are not on the device is searched on the server; a tap stores the invoice. */
    @Test
    public void liveSearch() throws Exception {
        // No syncFinance here, so the device holds no invoices and the search has to be answered
        // by the server.
        buyFinance();
        openFinance();
        TestServer.await(() -> shown() instanceof FinanceBase);
        shown().getView().findViewById(R.id.customerInvoices).performClick();
        TestServer.await(() -> shown() instanceof AccountInvoiceFragment);
        ((AccountInvoiceFragment) shown()).onSearchViewTextChange("agro");
        ListView list = (ListView) shown().getView().findViewById(R.id.listview);
        // The server's answer for "agro" shows as one row in the same list view.
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap first stores the invoice on the device and only then starts the details screen,
        // so the test waits for the Intent before reading it.
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountInvoiceDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The _id extra points to the stored local row, whose name is the invoice number the
        // server sent.
        assertEquals("INV/2026/0001", new AccountInvoice(context, null).browse(details.getIntExtra("_id", 0)).getString("name"));
    }

    /** The sync requests made so far for the authority. */
    private int syncRequests(String authority) {
        // The shadow resolver has no status for an authority that has had no request yet.
        org.robolectric.shadows.ShadowContentResolver.Status status = shadowOf(context.getContentResolver()).getStatus(account, authority);
        return status == null ? 0 : status.syncRequests;
    }

    /** J21 and J22: the bank statements, newest first, and one statement's details. */
    @Test
    public void bankStatements() throws Exception {
        buyFinance();
        openFinance();
        TestServer.await(() -> shown() instanceof FinanceBase);
        syncFinance();
        // The bank tile opens BankFragment with both statements; newest first puts the later
        // reference in row 0.
        shown().getView().findViewById(R.id.bank).performClick();
        TestServer.await(() -> shown() instanceof BankFragment);
        ListView list = (ListView) shown().getView().findViewById(R.id.listview);
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("BNK/2026/0002", text(row, R.id.reference_cash));
        // The ending balance shows as the float's text followed by the currency symbol, 1200
        // becoming "1200.0€".
        assertEquals("1200.0€", text(row, R.id.ending_balance));
        // the empty list's button pulls, as a swipe does, here and in the invoices
        int requests = syncRequests(AccountBankStatement.AUTHORITY);
        shown().getView().findViewById(R.id.checkForNewData).performClick();
        assertEquals(requests + 1, syncRequests(AccountBankStatement.AUTHORITY));
        // The same row view is reused for the click; the started Intent then builds
        // BankDetailsActivity.
        list.performItemClick(row, 0, 0);
        BankDetailsActivity details = Robolectric.buildActivity(BankDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The details screen writes the statement's currency symbol after the end balance.
        assertEquals("€", text(details.getWindow().getDecorView(), R.id.currency_symbol_end));
    }
}
