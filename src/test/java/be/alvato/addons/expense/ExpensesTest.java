/*
 * Drives the expense screens of OdooActivity and ExpenseDetailsActivity under Robolectric and
 * checks both what they show and what the server's hr.expense and hr.expense.sheet tables hold.
 * Every test starts from openExpenses. It opens the drawer's expenses entry, waits for the list,
 * runs the expense sync adapter by hand and waits until the list holds its one synced row. Detail
 * screens are built from the Intent that the list or the add button started. The helpers type and
 * choose reach into form fields whose child at index 1 is the editor. The context, account and
 * server used throughout are inherited from SignedInTest.
 */
package be.alvato.addons.expense;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.SignedInTest;
import be.alvato.TestServer;
import be.alvato.addons.expense.models.HrExpense;
import be.alvato.addons.expense.services.HrExpenseSyncService;
import be.branovex.core.orm.ODataRow;
import be.melmenix.OField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses from the drawer of the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest extends SignedInTest {
    /**
     * Main screen, built anew for each test; the list, the fab button and the fragment container
     * are all looked up through it.
     */
    private OdooActivity main;
    /**
     * Expense list of the shown fragment; most waits poll its adapter's count, which starts at 1
     * after setup.
     */
    private ListView list;

    @Before
    public void openExpenses() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and the
        // fragment container exist before the drawer is opened.
        main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        TestServer.openDrawer(main, context.getString(R.string.drawer_title_expenses));
        // The list view exists only once the expense fragment's view has been created, so it is
        // fetched after this wait and not straight after opening the drawer.
        TestServer.await(() -> main.findViewById(R.id.listview) != null);
        list = (ListView) main.findViewById(R.id.listview);
        // J17: the empty table asks for a sync; Android's sync manager would run the adapter.
        TestServer.await(() -> shadowOf(context.getContentResolver()).getStatus(account, HrExpense.AUTHORITY) != null);
        // Once the request has been seen, the adapter runs here, and the list must then show
        // exactly the one expense the server holds.
        sync();
        TestServer.await(() -> list.getAdapter().getCount() == 1);
    }

    /**
     * Runs HrExpenseSyncService for the test account and the expense authority. It pulls server
     * rows into the local table and pushes local ones, so tests call it again after a local save
     * before reading the server's table.
     */
    private void sync() {
        TestServer.runSync(HrExpenseSyncService.class, account, HrExpense.AUTHORITY);
    }

    /**
     * Clicks the row at the given position, takes the Intent that click started on the main
     * activity and builds the details screen from it. That Intent carries the row's local id as
     * the _id extra, which later tests read back.
     */
    private ExpenseDetailsActivity openFromList(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ExpenseDetailsActivity.class, details).setup().get();
    }

    /**
     * Form fields are view groups whose child at index 1 is the text editor; setText on it is what
     * the form reacts to.
     */
    private static void type(View field, String text) {
        ((EditText) ((ViewGroup) field).getChildAt(1)).setText(text);
    }

    /**
     * Same layout as type, with a Spinner at index 1; the position counts from the spinner's first
     * entry.
     */
    private static void choose(View field, int position) {
        ((Spinner) ((ViewGroup) field).getChildAt(1)).setSelection(position);
    }

    /** J13: the list shows the synced expense with its employee and the company's currency; search filters it. */
    @Test
    public void listAndSearch() throws Exception {
        // The row is built straight from the adapter, so its texts can be read without a layout
        // pass of the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Train ticket", ((android.widget.TextView) row.findViewById(R.id.text_expense_name)).getText());
        assertEquals("Demo Employee", ((android.widget.TextView) row.findViewById(R.id.text_expense_employee)).getText());
        // The amount shows the number's float text followed by the currency symbol, so 50 becomes
        // "50.0€".
        assertEquals("50.0€", ((android.widget.TextView) row.findViewById(R.id.text_expense_amount)).getText().toString());
        // The search goes through the fragment in the container. "taxi" matches nothing in the one
        // row, while "demo" brings it back through the employee name "Demo Employee", so the
        // filter covers the employee as well as the expense name "Train ticket".
        ExpenseBase fragment = (ExpenseBase) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.onSearchViewTextChange("taxi");
        TestServer.await(() -> list.getAdapter().getCount() == 0);
        fragment.onSearchViewTextChange("demo");
        TestServer.await(() -> list.getAdapter().getCount() == 1);
    }

    /** J14: a new expense takes the product's price and computes its total; saved, it reaches the server. */
    @Test
    public void createExpense() throws Exception {
        // The add button starts the details screen with no extras, which the assertNull below
        // checks: a new record rather than an open one.
        main.findViewById(R.id.fabButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNull(intent.getExtras());
        ActivityController<ExpenseDetailsActivity> controller = Robolectric.buildActivity(ExpenseDetailsActivity.class, intent).setup();
        ExpenseDetailsActivity details = controller.get();
        ViewGroup form = (ViewGroup) details.findViewById(R.id.form_expense);
        // a required field left empty is refused
        shadowOf(details).clickMenuItem(R.id.menu_detail_save);
        assertFalse(details.isFinishing());

        // Children 0 and 1 of the form are its first two fields, filled by position rather than by
        // id.
        type(form.getChildAt(0), "Taxi");
        choose(form.getChildAt(1), 1);
        choose(details.findViewById(R.id.field_expense_product), 1);
        // Choosing product 1 fills the unit amount from the product outside this call, so the test
        // waits for "25.0" before typing the quantity; typed earlier, the price could land after
        // the quantity.
        TestServer.await(() -> "25.0".equals(((EditText) ((ViewGroup) details.findViewById(R.id.field_expense_unit_amount)).getChildAt(1)).getText().toString()));
        type(details.findViewById(R.id.field_expense_quantity), "3");
        // The total is unit amount times quantity, read from the OField's value: 25.0 × 3 = 75.0,
        // within 0.001.
        assertEquals(75f, (Float) ((OField) details.findViewById(R.id.field_expense_total_amount)).getValue(), 0.001);
        shadowOf(details).clickMenuItem(R.id.menu_detail_save);
        assertTrue(details.isFinishing());
        // The save adds the row to the local table at once, so the list goes from 1 to 2 rows
        // before any sync.
        TestServer.await(() -> list.getAdapter().getCount() == 2);

        // Sync pushes the new row; lastEntry is the highest key of the server table, which is the
        // record this push created.
        sync();
        JsonObject taxi = server.table("hr.expense").lastEntry().getValue();
        assertEquals("Taxi", taxi.get("name").getAsString());
        assertEquals(75.0, taxi.get("total_amount").getAsDouble(), 0.001);
        assertEquals(1, taxi.get("product_id").getAsInt());
    }

    /** J15 and J16: submitted, the expense goes into a sheet; the manager approves it. */
    @Test
    public void submitThenApprove() throws Exception {
        // Row 0 is the one synced expense, which the server keeps under id 1.
        ExpenseDetailsActivity details = openFromList(0);
        ViewSwitcher actions = (ViewSwitcher) details.findViewById(R.id.switcher_expense_actions);
        assertEquals(View.VISIBLE, actions.getVisibility());
        // Child 0 of the switcher holds the submit button; after a submit, child 1 shows the
        // approve and refuse buttons.
        assertEquals(0, actions.getDisplayedChild());
        details.findViewById(R.id.button_expense_submit).performClick();
        TestServer.await(() -> "Expense submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The submit reaches the server without a sync: the expense is now reported and has a
        // sheet_id, which the approval is then checked against.
        JsonObject expense = server.table("hr.expense").get(1);
        assertEquals("reported", expense.get("state").getAsString());
        int sheet = expense.get("sheet_id").getAsInt();
        assertEquals(1, actions.getDisplayedChild());

        details.findViewById(R.id.button_expense_approve).performClick();
        TestServer.await(() -> "Expense approved".equals(ShadowToast.getTextOfLatestToast()));
        // Approval is read on the sheet the submit created, not on the expense row.
        assertEquals("approve", server.table("hr.expense.sheet").get(sheet).get("state").getAsString());
        // The local row is looked up by the _id extra of the Intent that opened the screen;
        // approval marks it done there.
        ODataRow local = new HrExpense(context, null).browse(details.getIntent().getIntExtra("_id", 0));
        assertEquals("done", local.getString("state"));
        // the local "done" is not sent back: the server's expense stays approved, not paid
        sync();
        assertEquals("approved", server.table("hr.expense").get(1).get("state").getAsString());
    }

    /** The empty list's button starts a pull, as a swipe does. */
    @Test
    public void checkForNewData() {
        // The status is non-null here because openExpenses waited for it; the count before the
        // click is compared with the count after, so exactly one new request must follow.
        int requests = shadowOf(context.getContentResolver()).getStatus(account, HrExpense.AUTHORITY).syncRequests;
        main.findViewById(R.id.checkForNewData).performClick();
        assertEquals(requests + 1, shadowOf(context.getContentResolver()).getStatus(account, HrExpense.AUTHORITY).syncRequests);
    }

    /** An empty text field that the server answers as false shows empty, not "0". */
    @Test
    public void emptyDescription() {
        ViewGroup form = (ViewGroup) openFromList(0).findViewById(R.id.form_expense);
        // Child 7 is first checked to be the description field, so the null check below is on that
        // field and not on one that moved.
        assertEquals("description", ((OField) form.getChildAt(7)).getFieldName());
        assertNull(((OField) form.getChildAt(7)).getValue());
    }

    /** A new expense offers every product of the server, not only those that synced expenses brought. */
    @Test
    public void newExpenseOffersTheServersProducts() {
        main.findViewById(R.id.fabButton).performClick();
        ExpenseDetailsActivity details = Robolectric.buildActivity(ExpenseDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner products = (Spinner) ((ViewGroup) details.findViewById(R.id.field_expense_product)).getChildAt(1);
        assertEquals(4, products.getAdapter().getCount());
    }

    /** J16: the manager refuses a submitted expense. */
    @Test
    public void refuse() throws Exception {
        ExpenseDetailsActivity details = openFromList(0);
        details.findViewById(R.id.button_expense_submit).performClick();
        TestServer.await(() -> "Expense submitted".equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.button_expense_refuse).performClick();
        TestServer.await(() -> "Expense refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("refused", server.table("hr.expense").get(1).get("state").getAsString());
        // After a refusal the action switcher is hidden altogether, not switched back to its
        // submit child.
        assertEquals(View.GONE, details.findViewById(R.id.switcher_expense_actions).getVisibility());
    }

    /** A submission and an approval the server refuses report an error and leave the local state. */
    @Test
    public void approvalRefusedByTheServer() throws Exception {
        ExpenseDetailsActivity details = openFromList(0);
        // Removing server row 1 makes the submit fail; the removed object is kept so it can be put
        // back unchanged.
        JsonObject expense = server.table("hr.expense").remove(1);
        details.findViewById(R.id.button_expense_submit).performClick();
        TestServer.await(() -> context.getString(R.string.error_base).equals(ShadowToast.getTextOfLatestToast()));
        // Put back under the same key, the row lets the second submit succeed as in
        // submitThenApprove.
        server.table("hr.expense").put(1, expense);
        details.findViewById(R.id.button_expense_submit).performClick();
        TestServer.await(() -> "Expense submitted".equals(ShadowToast.getTextOfLatestToast()));
        // With the sheet table empty, the sheet that the submit just created is gone, so the
        // approval fails.
        server.table("hr.expense.sheet").clear();
        details.findViewById(R.id.button_expense_approve).performClick();
        TestServer.await(() -> context.getString(R.string.error_base).equals(ShadowToast.getTextOfLatestToast()));
        // The local state is still reported, the state the successful submit left: the failed
        // approval did not write done.
        assertEquals("reported", new HrExpense(context, null).browse(details.getIntent().getIntExtra("_id", 0)).getString("state"));
    }
}
