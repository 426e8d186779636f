/*
 * Drives the sales part of OdooActivity: a ViewPager of four list pages, and the lead, opportunity
 * and quotation screens that replace it in the fragment container. Each test opens the sales
 * drawer entry in openSales. pager() then waits for SalesBase.SalesPagerFragment and for the first
 * page's list to load, and openFirst opens a page's first record. On detail screens a first
 * btValEdit click starts editing and the next one saves; on create screens one click saves.
 * Results are checked against the server's tables, at times after a handler has been replaced with
 * register or the server stopped. Screens started for a result, such as product lines, are built
 * from the started Intent, and their answer is handed back through answer.
 */
package be.alvato.addons.sales;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.SignedInTest;
import be.alvato.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sales screen from the drawer and its four lists. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest extends SignedInTest {
    /**
     * Main screen, built anew for each test; the pager, toolbar menu and every later screen are
     * reached through it.
     */
    private OdooActivity main;

    @Before
    public void openSales() throws Exception {
        main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        // Only opens the entry; each test waits for the pager itself, through pager() or its own
        // await.
        TestServer.openDrawer(main, context.getString(R.string.drawer_title_sales));
    }

    /**
     * The fragment now in the container, fetched anew each time since list and detail screens
     * replace one another there.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The ListView with id lv inside the fragment the pager's adapter gives for that page: 0
     * leads, 1 opportunities, 2 quotations, 3 sales orders, as fourLists shows.
     */
    private ListView list(ViewPager pager, int page) {
        return (ListView) ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(page)).getView().findViewById(R.id.lv);
    }

    /**
     * Builds the row view from the adapter and reads its tvTopLeft text, which holds the record's
     * name.
     */
    private static String topLeft(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvTopLeft)).getText().toString();
    }

    /** J29 and J30: the user's leads, opportunities, quotations and sales orders, each in its page. */
    @Test
    public void fourLists() throws Exception {
        // Each of the four pages must hold exactly one row of the user's own records before the
        // texts are read.
        TestServer.await(() -> shown() instanceof SalesBase.SalesPagerFragment);
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        TestServer.await(() -> list(pager, 0).getAdapter().getCount() == 1 && list(pager, 1).getAdapter().getCount() == 1
                && list(pager, 2).getAdapter().getCount() == 1 && list(pager, 3).getAdapter().getCount() == 1);
        assertEquals("Office chairs", topLeft(list(pager, 0), 0));
        assertEquals("Website for Agrolait", topLeft(list(pager, 1), 0));
        // Orders show as name, " : ", then customer, as in "SO001 : ..." on the quotations page
        // and "SO002 : ..." on the orders page.
        assertEquals("SO001 : Agrolait", topLeft(list(pager, 2), 0));
        assertEquals("SO002 : Azure Interior", topLeft(list(pager, 3), 0));
        // The action bar subtitle names the page shown first, the leads list.
        assertEquals(context.getString(R.string.listLead), main.getSupportActionBar().getSubtitle().toString());
    }

    /**
     * Returns the pager once page 0 has its row, so callers start from a loaded lead list.
     */
    private ViewPager pager() throws Exception {
        TestServer.await(() -> shown() instanceof SalesBase.SalesPagerFragment);
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.pager);
        TestServer.await(() -> list(pager, 0).getAdapter().getCount() == 1);
        return pager;
    }

    /** A delete that the server refuses or never receives says so. */
    @Test
    public void failedDelete() throws Exception {
        ListView leads = list(pager(), 0);
        // The unlink handler throws, so the long click's delete of row 0 comes back as a server
        // error and the noDel toast must show.
        server.register("crm.lead", "unlink", (s, uid, args, kw) -> { throw new IllegalStateException("Access denied"); });
        leads.getOnItemLongClickListener().onItemLongClick(leads, null, 0, 0);
        TestServer.await(() -> context.getString(R.string.noDel).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts stops the second wait from being met by the first toast.
        org.robolectric.shadows.ShadowToast.reset();
        // With the server stopped the request never arrives, and the same noDel message must show.
        server.stop();
        leads.getOnItemLongClickListener().onItemLongClick(leads, null, 0, 0);
        TestServer.await(() -> context.getString(R.string.noDel).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** With no category on the server yet, the list still offers a new one, whose name may hold a space and a comma. */
    @Test
    public void firstCategory() throws Exception {
        // The tag table is emptied before the lists load, so the category picker starts with
        // nothing to choose.
        server.table("crm.lead.tag").clear();
        ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(0)).getView()
                .findViewById(R.id.btAdd).performClick();
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.crm.LeadCreate && shown().getView() != null);
        shown().getView().findViewById(R.id.edtCategorie).performClick();
        TestServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ListView categories = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.filterList);
        // With no tags, item 0 is the entry that asks for a new category name in an AlertDialog
        // holding an EditText.
        categories.performItemClick(null, 0, 0);
        android.app.AlertDialog name = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(name).getView()).setText("Office furniture, 2027");
        name.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> server.table("crm.lead.tag").size() == 1);
        // The name is stored whole, comma and space included, not split into two tags.
        assertEquals("Office furniture, 2027", server.table("crm.lead.tag").firstEntry().getValue().get("name").getAsString());
    }

    /** The first record of a page's list, opened in its screen once its subject shows the given text. */
    private View openFirst(int page, Class<?> screen, String subject) throws Exception {
        // Fetched through pager(), so the page's list is loaded; page 2 quotations and page 1
        // opportunities each hold one row.
        ListView records = list(pager(), page);
        TestServer.await(() -> records.getAdapter().getCount() == 1);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        TestServer.await(() -> screen.isInstance(shown()) && shown().getView() != null);
        View detail = shown().getView();
        // The subject field fills only after the record loads, so callers get a view whose fields
        // already hold the record.
        TestServer.await(() -> ((TextView) detail.findViewById(R.id.edObjet)).getText().toString().contains(subject));
        return detail;
    }

    /** A confirmation the server never receives keeps the quotation and says so. */
    @Test
    public void confirmFailure() throws Exception {
        openFirst(2, be.alvato.addons.sales.quotations.QuotationDetailPager.class, "SO001");
        // Background tasks and the main looper are both drained so the record is loaded and the
        // toolbar menu built before the server is stopped.
        TestServer.awaitBackgroundTasks();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        server.stop();
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuToOpp, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation never reaches the server: the NoOrderLine toast shows and the quotation
        // screen stays in place.
        TestServer.await(() -> context.getString(R.string.NoOrderLine).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof be.alvato.addons.sales.quotations.QuotationDetailPager);
    }

    /** J31: a lead opens with its details; edited, an empty subject is refused, a new one is written. */
    @Test
    public void editLead() throws Exception {
        ListView leads = list(pager(), 0);
        leads.performItemClick(leads.getAdapter().getView(0, null, leads), 0, 0);
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.crm.LeadDetailPager);
        View detail = shown().getView();
        android.widget.EditText subject = (android.widget.EditText) detail.findViewById(R.id.edObjet);
        // The first click enters editing once the subject has loaded; the second, with the subject
        // empty, must set an error on the field.
        TestServer.await(() -> "Office chairs".equals(subject.getText().toString()));
        detail.findViewById(R.id.btValEdit).performClick();
        subject.setText("");
        detail.findViewById(R.id.btValEdit).performClick();
        org.junit.Assert.assertNotNull(subject.getError());
        subject.setText("Office chairs, 12");
        detail.findViewById(R.id.btValEdit).performClick();
        // The third click saves, and server lead 1 gets the new subject, comma included.
        TestServer.await(() -> "Office chairs, 12".equals(server.table("crm.lead").get(1).get("name").getAsString()));
    }

    /** J32: the camera's picture becomes the lead's card, attached to it on the next save; a new card replaces it. */
    @Test
    public void businessCard() throws Exception {
        // an order's picture that shares the lead's id is no card of the lead
        int foreign = server.create("ir.attachment", new com.google.gson.Gson().fromJson("{\"res_model\": \"sale.order\", "
                + "\"res_id\": 1, \"index_content\": \"image\", \"datas\": \"AAAA\"}", com.google.gson.JsonObject.class));
        // The sales.order attachment from above shares res_id 1 with the lead, so each round
        // checks it is left alone.
        ListView leads = list(pager(), 0);
        leads.performItemClick(leads.getAdapter().getView(0, null, leads), 0, 0);
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.crm.LeadDetailPager && shown().getView() != null);
        View detail = shown().getView();
        TestServer.await(() -> "Office chairs".equals(((TextView) detail.findViewById(R.id.edObjet)).getText().toString()));
        // pictures[i] is the camera's data for round i and sent[i] the datas text the server must
        // then hold for it.
        byte[][] pictures = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        String[] sent = {"AQID", "BAUG", "BwgJ"};
        // Three rounds: the first adds the card, the next two each replace it, so the attachment
        // table stays at 2 rows, the order's picture and one card.
        for (int i = 0; i < pictures.length; i++) {
            detail.findViewById(R.id.btValEdit).performClick();
            detail.findViewById(R.id.ivCard).performClick();
            // Tapping the card starts the camera for a result with ACTION_IMAGE_CAPTURE; its
            // EXTRA_OUTPUT Uri is where the screen later reads the picture.
            org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // the camera writes the picture to the address it was given and answers with no data
            android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // The picture's bytes are registered as the stream behind that Uri, so the screen
            // reads this round's bytes when the result comes back.
            shadowOf(context.getContentResolver()).registerInputStream(output, new java.io.ByteArrayInputStream(pictures[i]));
            shadowOf(main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
            // This click saves the lead, which uploads the card as an attachment of lead 1.
            detail.findViewById(R.id.btValEdit).performClick();
            final String card = sent[i];
            // A size of 2 with the last row holding this round's datas shows the card was
            // replaced, not added next to the previous one.
            TestServer.await(() -> server.table("ir.attachment").size() == 2
                    && card.equals(server.table("ir.attachment").lastEntry().getValue().get("datas").getAsString()));
            assertEquals(1, server.table("ir.attachment").lastEntry().getValue().get("res_id").getAsInt());
            // The lead's attachment_ids must hold the newest attachment key, so the card is linked
            // to the lead and not only stored.
            TestServer.await(() -> server.table("crm.lead").get(1).has("attachment_ids") && server.table("crm.lead").get(1)
                    .getAsJsonArray("attachment_ids").contains(new com.google.gson.JsonPrimitive(server.table("ir.attachment").lastKey())));
            assertTrue(server.table("ir.attachment").containsKey(foreign));
            // Without this wait, the next round's edit could start while the save's tasks still
            // run.
            TestServer.awaitBackgroundTasks(); // the save's tasks end before the next edit
        }
    }

    /** J34: a lead is turned into an opportunity, which then opens. */
    @Test
    public void leadToOpportunity() throws Exception {
        ListView leads = list(pager(), 0);
        leads.performItemClick(leads.getAdapter().getView(0, null, leads), 0, 0);
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.crm.LeadDetailPager);
        // Draining the main looper builds the lead screen's toolbar menu before its action is
        // triggered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuToOpp, 0);
        // The action asks first; the dialog's positive button converts the lead, which then opens
        // as an opportunity with type "opportunity" on the server.
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.crm.OppDetailPager);
        assertEquals("opportunity", server.table("crm.lead").get(1).get("type").getAsString());
    }

    private View openOpportunity() throws Exception {
        // Opportunities are page 1; the looper is drained so the screen's menu is ready for
        // callers that use it.
        View detail = openFirst(1, be.alvato.addons.sales.crm.OppDetailPager.class, "Website for Agrolait");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return detail;
    }

    /** J35: an opportunity's revenue and probability are edited; a probability over 100 is refused and not written. */
    @Test
    public void editOpportunity() throws Exception {
        View detail = openOpportunity();
        detail.findViewById(R.id.btValEdit).performClick();
        android.widget.EditText revenue = (android.widget.EditText) detail.findViewById(R.id.edtRevenue);
        android.widget.EditText probability = (android.widget.EditText) detail.findViewById(R.id.edProbability);
        // The revenue uses a decimal comma, "5000,50", which must reach the server as 5000.5; 150
        // is over the probability limit.
        revenue.setText("5000,50");
        probability.setText("150");
        detail.findViewById(R.id.btValEdit).performClick();
        // The limit check marks only the probability: the revenue is still written, while the
        // stored probability is not 150.
        assertEquals(context.getString(R.string.ProbaMax), probability.getError().toString());
        TestServer.await(() -> server.table("crm.lead").get(2).get("planned_revenue").getAsDouble() == 5000.5);
        org.junit.Assert.assertNotEquals(150, server.table("crm.lead").get(2).get("probability").getAsInt());
    }

    /** J37: an opportunity becomes a new quotation for its customer. */
    @Test
    public void opportunityToQuotation() throws Exception {
        openOpportunity();
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuToOpp, 0);
        // The conversion dialog is filled with the opportunity's customer before it is confirmed.
        android.app.AlertDialog convert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Agrolait", ((TextView) convert.findViewById(R.id.edCustomer)).getText().toString());
        convert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.quotations.QuotationCreate && shown().getView() != null);
        View form = shown().getView();
        TestServer.await(() -> form.findViewById(R.id.edCustomer) != null
                && "Agrolait".equals(((TextView) form.findViewById(R.id.edCustomer)).getText().toString()));
        // Saving the quotation form creates one order, taking sale.order from 2 rows to 3, with
        // the customer's partner_id.
        form.findViewById(R.id.btValEdit).performClick();
        TestServer.await(() -> server.table("sale.order").size() == 3);
        assertEquals(4, server.table("sale.order").lastEntry().getValue().get("partner_id").getAsInt());
    }

    /** J33 and J36: from the lists' add button, a lead and an opportunity are created; an empty subject is refused. */
    @Test
    public void createLeadAndOpportunity() throws Exception {
        // Round 0 uses the leads page and round 1 the opportunities page; subjects and types are
        // matched by the same index.
        ViewPager lists = pager();
        String[] subjects = {"Desk lamps", "Shop revamp"};
        String[] types = {"lead", "opportunity"};
        for (int page = 0; page < 2; page++) {
            // From round 1 on, the previous create screen's tasks must end and back must return to
            // the pager before the next add button is used.
            if (page > 0) {
                TestServer.awaitBackgroundTasks(); // the lead's screen has taken its new id
                main.onBackPressed();
                TestServer.await(() -> shown() instanceof SalesBase.SalesPagerFragment);
            }
            ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) lists.getAdapter()).getItem(page)).getView()
                    .findViewById(R.id.btAdd).performClick();
            // The add button of page 0 opens LeadCreate and that of page 1 OppCreate, so the wait
            // checks the screen of the page in use.
            final Class<?> create = page == 0 ? be.alvato.addons.sales.crm.LeadCreate.class : be.alvato.addons.sales.crm.OppCreate.class;
            TestServer.await(() -> create.isInstance(shown()) && shown().getView() != null);
            View form = shown().getView();
            // A save with the subject still empty must set an error on the subject field and
            // create nothing.
            form.findViewById(R.id.btValEdit).performClick();
            org.junit.Assert.assertNotNull(((android.widget.EditText) form.findViewById(R.id.edObjet)).getError());
            ((android.widget.EditText) form.findViewById(R.id.edObjet)).setText(subjects[page]);
            form.findViewById(R.id.btValEdit).performClick();
            final String subject = subjects[page];
            // The last crm.lead row must carry this round's subject and the type that matches the
            // page.
            TestServer.await(() -> server.table("crm.lead").lastEntry().getValue().get("name").getAsString().equals(subject));
            assertEquals(types[page], server.table("crm.lead").lastEntry().getValue().get("type").getAsString());
        }
        // the new lead is the user's: the lists' reload shows it with the others
        TestServer.awaitBackgroundTasks();
        // Back on the lists after both rounds, the leads page reloads and must show 2 rows: the
        // seeded lead and "Desk lamps"; "Shop revamp" is an opportunity and stays off it.
        main.onBackPressed();
        TestServer.await(() -> shown() instanceof SalesBase.SalesPagerFragment);
        TestServer.awaitBackgroundTasks();
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.pager);
        TestServer.await(() -> list(pager, 0).getAdapter().getCount() == 2);
        // Row order is not checked, so both names are compared as a set.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Office chairs", "Desk lamps")),
                new java.util.HashSet<>(java.util.Arrays.asList(topLeft(list(pager, 0), 0), topLeft(list(pager, 0), 1))));
    }

    /** J39, J41 and J42: a quotation opens, its note is edited, it is confirmed, and shows as a sales order. */
    @Test
    public void confirmQuotation() throws Exception {
        // Quotations are page 2; draining the looper builds the toolbar menu before the action
        // used below.
        View detail = openFirst(2, be.alvato.addons.sales.quotations.QuotationDetailPager.class, "SO001");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Edit, set the note, save: server order 1 must then hold the new note.
        detail.findViewById(R.id.btValEdit).performClick();
        ((TextView) detail.findViewById(R.id.edNote)).setText("Deliver on Monday");
        detail.findViewById(R.id.btValEdit).performClick();
        TestServer.await(() -> server.table("sale.order").get(1).get("note").getAsString().equals("Deliver on Monday"));
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuToOpp, 0);
        // Confirming the quotation turns it into a sales order: the screen becomes
        // SalesOrdersDetailFragment and the server state "sale".
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.quotations.SalesOrdersDetailFragment);
        assertEquals("sale", server.table("sale.order").get(1).get("state").getAsString());
    }

    /**
     * Opens the create form from the quotations page's add button. The form is fetched only after
     * the tasks and the looper are drained, so its fields are the rebuilt ones.
     */
    private View quotationForm() throws Exception {
        ViewPager lists = pager();
        ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) lists.getAdapter()).getItem(2)).getView()
                .findViewById(R.id.btAdd).performClick();
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.quotations.QuotationCreate && shown().getView() != null);
        TestServer.awaitBackgroundTasks(); // the form's pages are made again once its loading ends
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shown().getView();
    }

    /**
     * The customer field starts SearchableItemActivity, built here from that Intent. It must list
     * three partners, and item 1 is chosen; draining the looper lets the choice reach the form.
     */
    private void pickCustomer(View form) throws Exception {
        TestServer.await(() -> form.findViewById(R.id.edCustomer) != null);
        form.findViewById(R.id.edCustomer).performClick();
        android.content.Intent pick = shadowOf(main).getNextStartedActivity();
        be.melmenix.SearchableItemActivity partners = Robolectric.buildActivity(be.melmenix.SearchableItemActivity.class, pick).setup().get();
        ListView found = (ListView) partners.findViewById(R.id.list_searchable_items);
        TestServer.await(() -> found.getAdapter().getCount() == 3);
        found.performItemClick(null, 1, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** J38: opening the create screen creates nothing; with no customer it is refused; with one, one order is created. */
    @Test
    public void createQuotation() throws Exception {
        View form = quotationForm();
        // Without a customer the save shows noPartner and the server still holds its 2 orders, so
        // opening the form created nothing.
        form.findViewById(R.id.btValEdit).performClick();
        assertEquals(context.getString(R.string.noPartner), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.table("sale.order").size());
        pickCustomer(form);
        form.findViewById(R.id.btValEdit).performClick();
        TestServer.await(() -> server.table("sale.order").size() == 3);
        assertEquals(4, server.table("sale.order").lastEntry().getValue().get("partner_id").getAsInt());
    }

    /** A quotation whose defaults the server refuses is not created, and the failure is told. */
    @Test
    public void quotationDefaultsRefused() throws Exception {
        View form = quotationForm();
        pickCustomer(form);
        // The customer is picked first so the save gets as far as default_get, whose handler now
        // throws.
        server.register("sale.order", "default_get", (s, uid, args, kwargs) -> {
            throw new IllegalStateException("No defaults for you");
        });
        form.findViewById(R.id.btValEdit).performClick();
        TestServer.await(() -> context.getString(R.string.error_base).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The tasks are drained so a late create would show in the count: there must still be 2
        // orders.
        TestServer.awaitBackgroundTasks();
        assertEquals(2, server.table("sale.order").size());
    }

    /** The answer of a screen the quotation started for a result, handed back to it. */
    private void answer(android.app.Activity screen, org.robolectric.shadows.ShadowActivity.IntentForResult request) {
        // The result code and Intent that the finished screen set are delivered to the main
        // activity for the request's Intent; draining the looper runs the form's handling of them.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** J40: products are added as lines, one is removed, one is changed, and the order is created with the rest. */
    @Test
    public void quotationLines() throws Exception {
        View form = quotationForm();
        pickCustomer(form);
        form.findViewById(R.id.manageOrderLines).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        be.alvato.addons.sales.quotations.AddProductLineActivity products = Robolectric.buildActivity(
                be.alvato.addons.sales.quotations.AddProductLineActivity.class, request.intent).setup().get();
        ListView found = (ListView) products.findViewById(R.id.lv);
        // The product screen loads its list later, so both the adapter and its 2 products are
        // waited for.
        TestServer.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        // the search's close icon clears the search and leaves the screen open
        android.widget.EditText search = (android.widget.EditText) products.findViewById(R.id.edit_searchable_input);
        // After the close icon the search text is empty and the screen is still open.
        search.setText("Desk");
        products.findViewById(R.id.search_icon).performClick();
        assertEquals("", search.getText().toString());
        org.junit.Assert.assertFalse(products.isFinishing());
        // Items 0 and 1 are picked and done answers with both, so the form gets 2 order lines.
        found.performItemClick(null, 0, 0);
        found.performItemClick(null, 1, 0);
        products.findViewById(R.id.done).performClick();
        answer(products, request);
        android.view.ViewGroup lines = (android.view.ViewGroup) form.findViewById(R.id.llContaintOrderLine);
        assertEquals(2, lines.getChildCount());

        // Long-clicking the second line opens a dialog whose option 0 removes it, leaving 1 line.
        lines.getChildAt(1).performLongClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(1, lines.getChildCount());

        // Clicking the remaining line opens UpdateProductLineActivity for a result; the quantity
        // is set to 3 and the toolbar action with id item_account_invoice_filter sends the answer.
        lines.getChildAt(0).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        be.alvato.addons.sales.quotations.UpdateProductLineActivity line = Robolectric.buildActivity(
                be.alvato.addons.sales.quotations.UpdateProductLineActivity.class, request.intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TextView) line.findViewById(R.id.edtQuantity)).setText("3");
        ((android.support.v7.widget.Toolbar) line.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_account_invoice_filter, 0);
        answer(line, request);

        // The save must create one order whose single line is product 2 with quantity 3: the
        // removed line is not sent.
        form.findViewById(R.id.btValEdit).performClick();
        TestServer.await(() -> server.table("sale.order").size() == 3);
        com.google.gson.JsonArray created = server.table("sale.order").lastEntry().getValue().getAsJsonArray("order_line");
        assertEquals(1, created.size());
        com.google.gson.JsonObject ordered = server.table("sale.order.line").get(created.get(0).getAsInt());
        assertEquals(2, ordered.get("product_id").getAsInt());
        assertEquals(3, ordered.get("product_uom_qty").getAsInt());
        // the form loads the created order: the server's name, its line and its totals
        TestServer.await(() -> ((TextView) shown().getView().findViewById(R.id.edObjet)).getText().toString().endsWith("SO003"));
        View amounts = shown().getView().findViewById(R.id.llMainAmount);
        assertEquals("360.00", ((TextView) amounts.findViewById(R.id.tvDataUntaxedAmount)).getText().toString());
        assertEquals("75.60", ((TextView) amounts.findViewById(R.id.tvDataTaxes)).getText().toString());
        assertEquals("435.60", ((TextView) amounts.findViewById(R.id.tvDataTotalAmount)).getText().toString());
        TestServer.await(() -> ((android.view.ViewGroup) shown().getView().findViewById(R.id.llContaintOrderLine)).getChildCount() == 1);
        // back on the lists, a pull on the Quotations tab lists the new draft, which opens with its name and totals
        TestServer.awaitBackgroundTasks();
        // Back on the lists, the quotations page is refreshed by calling the SwipeRefreshLayout's
        // private mListener directly, as a pull would.
        main.onBackPressed();
        TestServer.await(() -> shown() instanceof SalesBase.SalesPagerFragment);
        TestServer.awaitBackgroundTasks();
        ListView quotations = list((ViewPager) shown().getView().findViewById(R.id.pager), 2);
        android.support.v4.widget.SwipeRefreshLayout pull = (android.support.v4.widget.SwipeRefreshLayout)
                ((View) quotations.getParent()).findViewById(R.id.swipe_container);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
                .getField(pull, "mListener")).onRefresh();
        TestServer.await(() -> quotations.getAdapter().getCount() == 2);
        // The two quotations come in no fixed order, so the new one's row is found by its SO003
        // prefix.
        int row = topLeft(quotations, 0).startsWith("SO003") ? 0 : 1;
        assertEquals("SO003 : Agrolait", topLeft(quotations, row));
        quotations.performItemClick(quotations.getAdapter().getView(row, null, quotations), row, 0);
        TestServer.await(() -> shown() instanceof be.alvato.addons.sales.quotations.QuotationDetailPager && shown().getView() != null
                && ((TextView) shown().getView().findViewById(R.id.edObjet)).getText().toString().endsWith("SO003"));
        // Opened from the list, the new quotation shows the same totals as the form that created
        // it, 435.60 and 360.00.
        TestServer.await(() -> "435.60".equals(((TextView) shown().getView().findViewById(R.id.tvDataTotalAmount)).getText().toString()));
        assertEquals("360.00", ((TextView) shown().getView().findViewById(R.id.tvDataUntaxedAmount)).getText().toString());
    }
}
