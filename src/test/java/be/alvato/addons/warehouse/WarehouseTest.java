/*
 * Walks the warehouse screens end to end under Robolectric against the test server inherited from
 * SignedInTest. The drawer's warehouse entry finishes the main activity and opens the product
 * list. From that list's right drawer the tests reach inventories, pickings, transfers and
 * internal moves. Every new screen is built by hand from the intent the previous one started, and
 * lists and autocomplete fields fill from the server asynchronously, so each step waits on adapter
 * counts or toast text before going on. Results are checked on the server tables, mainly
 * product.product quantities and the states of stock.inventory, stock.move and stock.picking. Some
 * screens keep their lines in static lists between activities, so tests that leave lines there
 * clear them at the end.
 */
package be.alvato.addons.warehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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

/** The warehouse from the drawer: products, stock, inventories, pickings and transfers. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest extends SignedInTest {

    /** The screen the activity started last, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the oldest start the shadow recorded, so calls on the same
        // activity return its starts in order; the class name check fails early if a different
        // screen was opened.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private ProductList products() throws Exception {
        OdooActivity main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        TestServer.openDrawer(main, context.getString(R.string.drawer_title_warehouse));
        // The warehouse entry starts the product list and finishes the main activity, so finishing
        // marks that the start has been recorded.
        TestServer.await(() -> main.isFinishing());
        ProductList list = next(main, ProductList.class);
        ListView rows = (ListView) list.findViewById(R.id.listview_stock_products);
        // The list fills from the server; the seeded data holds three products, and every test
        // starts once all three are shown.
        TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        return list;
    }

    /** J43: the warehouse opens the product list, whose right drawer leads to the other screens. */
    @Test
    public void openWarehouse() throws Exception {
        ProductList list = products();
        ListView drawer = (ListView) list.findViewById(R.id.right_drawer);
        // The right drawer has five entries; the tests use position 1 for inventories, 2 for
        // pickings, 3 for transfers and 4 for an internal move.
        assertEquals(5, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 3, 0);
        next(list, MoveList.class);
    }

    private static String name(ListView rows, int row) {
        // A fresh row view is built from the adapter for the given position, so a row can be read
        // whether or not the list has laid it out.
        return ((android.widget.TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tvName)).getText().toString();
    }

    /** J44: the products to sell; a search by name needs four letters; closing it shows all again. */
    @Test
    public void browseProducts() throws Exception {
        ProductList list = products();
        ListView rows = (ListView) list.findViewById(R.id.listview_stock_products);
        // The checkToSale item narrows the list to products for sale: two of the three seeded,
        // with Desk first.
        shadowOf(list).clickMenuItem(R.id.checkToSale);
        TestServer.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Desk", name(rows, 0));
        android.widget.SearchView search = (android.widget.SearchView) shadowOf(list).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        shadowOf(list).setCurrentFocus(rows); // where the typed search would hold the focus
        // Three letters, one short of the minimum of four, are refused with a toast.
        search.setQuery("des", true);
        assertEquals(context.getString(R.string.Stock_Enter_minChar), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        search.setQuery("chair", true);
        TestServer.await(() -> rows.getAdapter().getCount() == 1 && name(rows, 0).equals("Office chair"));
    }

    /** A search that matches more products than one page lists the first page. */
    @Test
    public void searchOfManyProducts() throws Exception {
        ProductList list = products();
        // The loop adds 41 products, Bolt 10 to Bolt 50; the search is expected to list only a
        // first page of 40, starting with Bolt 10.
        for (int i = 10; i < 51; i++) server.create("product.product", json("{\"name\": \"Bolt " + i + "\", \"display_name\": \"Bolt "
                + i + "\", \"default_code\": false, \"sale_ok\": true, \"purchase_ok\": true, \"product_tmpl_id\": 1}"));
        ListView rows = (ListView) list.findViewById(R.id.listview_stock_products);
        android.widget.SearchView search = (android.widget.SearchView) shadowOf(list).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        shadowOf(list).setCurrentFocus(rows);
        search.setQuery("bolt", true);
        TestServer.await(() -> rows.getAdapter().getCount() == 40 && name(rows, 0).equals("Bolt 10"));
        TestServer.awaitBackgroundTasks();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the remaining background work ends, the list must still be visible, so a search
        // that matches more than one page does not leave it hidden.
        assertEquals(android.view.View.VISIBLE, rows.getVisibility());
    }

    /** J45: a barcode from the camera, then one from the hardware scanner, shows its product alone; an unknown one is told. */
    @Test
    public void scanProduct() throws Exception {
        ProductList list = products();
        ListView rows = (ListView) list.findViewById(R.id.listview_stock_products);
        shadowOf(list).clickMenuItem(R.id.menuBarCode);
        // The barcode menu starts ScannerActivity for a result; the test returns the scanned code
        // in EXTRA_SCAN_RESULT by hand, as the camera screen would.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(list).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScannerActivity.EXTRA_SCAN_RESULT, "5400000000024"));
        // That code must match the desk alone.
        TestServer.await(() -> rows.getAdapter().getCount() == 1 && name(rows, 0).equals("Desk"));

        // The hardware scanner's code arrives as a broadcast with this action and extra, and the
        // list answers it as it answers a camera result.
        context.sendBroadcast(new Intent("org.bhc.stock.codeScanBHC.RECVR")
                .putExtra("com.motorolasolutions.emdk.datawedge.data_string", "5400000000017"));
        TestServer.await(() -> rows.getAdapter().getCount() == 1 && name(rows, 0).equals("Office chair"));
        context.sendBroadcast(new Intent("org.bhc.stock.codeScanBHC.RECVR")
                .putExtra("com.motorolasolutions.emdk.datawedge.data_string", "999"));
        // A code that matches no product is told with the eanUnknow toast.
        TestServer.await(() -> context.getString(R.string.eanUnknow).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    private ProductDetails details(ProductList list, int row) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.listview_stock_products);
        // The row's own view is passed to the click; the details screen then loads the product
        // asynchronously, and its name becoming non-empty marks that load as done.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        ProductDetails details = next(list, ProductDetails.class);
        TestServer.await(() -> ((android.widget.TextView) details.findViewById(R.id.tvProduct)).getText().length() > 0);
        return details;
    }

    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** J46 and J47: a product's details, then its stock location by location. */
    @Test
    public void productDetailsAndStock() throws Exception {
        // A second internal location named WH/Stock 2 is created, and three chairs (product 2) are
        // moved there from location 5 in state done, so the chair's stock spreads over two
        // locations whose names share a prefix.
        int second = server.create("stock.location", json("{\"name\": \"Stock 2\", \"complete_name\": \"WH/Stock 2\", \"usage\": \"internal\"}"));
        server.create("stock.move", json("{\"product_id\": 2, \"product_qty\": 3.0, \"location_id\": 5, \"location_dest_id\": "
                + second + ", \"state\": \"done\"}"));
        ProductDetails details = details(products(), 1);
        assertEquals("Office chair", text(details, R.id.tvProduct));
        assertEquals("5400000000017", text(details, R.id.text_product_barcode));
        assertEquals("10.0 Unit(s)", text(details, R.id.text_product_quantity));
        details.findViewById(R.id.btStockByLocation).performClick();
        StockByLocation stock = next(details, StockByLocation.class);
        ListView locations = (ListView) stock.findViewById(R.id.lvStockLocation);
        TestServer.await(() -> locations.getAdapter() != null && locations.getAdapter().getCount() > 0);
        java.util.List<Object> shown = new java.util.ArrayList<>();
        // Each list item is read from the adapter as an object; the expected items are strings
        // joining the location's full name and quantity with three spaces.
        for (int i = 0; i < locations.getAdapter().getCount(); i++) shown.add(locations.getAdapter().getItem(i));
        // done moves only, at the company's own locations; a location whose name starts like another's is apart
        assertEquals(java.util.Arrays.asList("WH/Stock   10.0", "WH/Stock 2   3.0"), shown);
    }

    private static com.google.gson.JsonObject json(String text) {
        return new com.google.gson.Gson().fromJson(text, com.google.gson.JsonObject.class);
    }

    /** The stand-in answers an error to a validation of an inventory. */
    private void inventoriesRefused() {
        // Registers a handler for action_done on stock.inventory that throws, so validating an
        // inventory from the app gets an error back.
        server.register("stock.inventory", "action_done", (s, uid, args, kwargs) -> {
            throw new IllegalStateException("The inventory cannot be validated");
        });
    }

    /** The count screen of the office chair, from its details. */
    private ProductInventoryActivity countChairs() throws Exception {
        ProductDetails details = details(products(), 1);
        details.findViewById(R.id.btInventory).performClick();
        ProductInventoryActivity count = next(details, ProductInventoryActivity.class);
        // Row 1 is the office chair; the count screen fills the product name asynchronously, and
        // the wait ends once it reads Office chair.
        TestServer.await(() -> text(count, R.id.text_inventory_product_name).equals("Office chair"));
        return count;
    }

    /** A count the server refuses is told. */
    @Test
    public void countRefused() throws Exception {
        ProductInventoryActivity count = countChairs();
        suggest(field(count, R.id.auto_complete_edit_layout_destination).getAutoCompleteEditText(), "Shelf");
        ((android.widget.EditText) count.findViewById(R.id.edit_inventory_quantity)).setText("3");
        inventoriesRefused();
        confirm(count, R.id.menu_item_stock_move_validate);
        TestServer.await(() -> context.getString(R.string.error_base).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The refused count must leave the chair's stock at the seeded 10.0.
        assertEquals(10.0, server.table("product.product").get(2).get("qty_available").getAsDouble(), 0);
    }

    /** Types in a delayed autocomplete and picks its first suggestion, as a tap in its drop-down does. */
    /** Types in an autocomplete whose suggestions come from the server, and taps the first. */
    static void suggest(android.widget.AutoCompleteTextView field, String typed) throws Exception {
        // The field is focused before typing, as a tap on it would do.
        field.requestFocus();
        field.setText(typed);
        TestServer.await(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        // No real drop-down appears under Robolectric, so a ListView over the field's adapter
        // serves as the parent, and the field's item-click listener is called for position 0
        // directly.
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    /** J48: one product counted at a location; a count with no location is refused; the stock then holds the count. */
    @Test
    public void countOneProduct() throws Exception {
        ProductInventoryActivity count = countChairs();
        ((android.widget.EditText) count.findViewById(R.id.edit_inventory_quantity)).setText("3");
        // Validation asks for confirmation first; with no location chosen, accepting it leads to
        // the incomplete-form toast.
        shadowOf(count).clickMenuItem(R.id.menu_item_stock_move_validate);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> context.getString(R.string.toast_complete_all_fields).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // Shelf is picked as the location, and the 3 counted chairs are then validated.
        suggest(field(count, R.id.auto_complete_edit_layout_destination).getAutoCompleteEditText(), "Shelf");
        shadowOf(count).clickMenuItem(R.id.menu_item_stock_move_validate);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> context.getString(R.string.inventoryCreated).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("done", server.table("stock.inventory").firstEntry().getValue().get("state").getAsString());
        // The chair's total on the server rises from the seeded 10.0 to 13.0.
        assertEquals(13.0, server.table("product.product").get(2).get("qty_available").getAsDouble(), 0);
    }

    private static be.alvato.addons.warehouse.controls.ODelayAutoCompleteLayout field(Activity screen, int id) {
        return (be.alvato.addons.warehouse.controls.ODelayAutoCompleteLayout) screen.findViewById(id);
    }

    private static void confirm(Activity screen, int menuItem) {
        // The dialog is taken right after the click so that the latest dialog is the one this menu
        // item opened.
        shadowOf(screen).clickMenuItem(menuItem);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** J53: two desks moved from a shelf to the stock; a move with nothing picked is refused. */
    @Test
    public void internalMove() throws Exception {
        ProductList list = products();
        ((ListView) list.findViewById(R.id.right_drawer)).performItemClick(null, 4, 0);
        StockMoveActivity move = next(list, StockMoveActivity.class);
        // With no product or location picked, the validation is refused after the confirmation.
        confirm(move, R.id.menu_item_stock_move_validate);
        TestServer.await(() -> context.getString(R.string.toast_complete_all_fields).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Desk moves from Shelf to Stock; the booked move below shows Shelf as location 3 and
        // Stock as location 2.
        suggest(field(move, R.id.auto_complete_edit_layout_product).getAutoCompleteEditText(), "Desk");
        suggest(field(move, R.id.auto_complete_edit_layout_source).getAutoCompleteEditText(), "Shelf");
        suggest(field(move, R.id.auto_complete_edit_layout_destination).getAutoCompleteEditText(), "Stock");
        // a lone decimal point is no quantity: refused, and a plus counts from zero
        ((android.widget.EditText) move.findViewById(R.id.edit_inventory_quantity)).setText(".");
        confirm(move, R.id.menu_item_stock_move_validate);
        shadowOf(Looper.getMainLooper()).idle();
        // The rejected quantity is shown as a required-field error on the quantity field itself.
        assertEquals(context.getString(R.string.label_required),
                ((android.widget.EditText) move.findViewById(R.id.edit_inventory_quantity)).getError().toString());
        move.findViewById(R.id.button_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // taps a moment apart
        // The second tap brings the quantity to 2, which the booked move must carry.
        move.findViewById(R.id.button_plus).performClick();
        confirm(move, R.id.menu_item_stock_move_validate);
        TestServer.await(() -> context.getString(R.string.successful_move).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // lastEntry is the move just booked, and state done shows it was validated and not only
        // created.
        com.google.gson.JsonObject done = server.table("stock.move").lastEntry().getValue();
        assertEquals("done", done.get("state").getAsString());
        assertEquals(3, done.get("location_id").getAsInt());
        assertEquals(2, done.get("location_dest_id").getAsInt());
        assertEquals(2.0, done.get("product_uom_qty").getAsDouble(), 0);
    }

    private static String reference(ListView rows, int row) {
        return ((android.widget.TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tvMoveRef)).getText().toString();
    }

    private MoveList transfers() throws Exception {
        ProductList list = products();
        ((ListView) list.findViewById(R.id.right_drawer)).performItemClick(null, 3, 0);
        MoveList transfers = next(list, MoveList.class);
        ListView rows = (ListView) transfers.findViewById(R.id.lvMoveList);
        // The seeded data holds three transfers, and all are listed before any filter is set.
        TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        return transfers;
    }

    /** J51: the transfers, then the receipts only, then the receipts ready to process. */
    @Test
    public void transferFilters() throws Exception {
        MoveList transfers = transfers();
        ListView rows = (ListView) transfers.findViewById(R.id.lvMoveList);
        shadowOf(transfers).clickMenuItem(R.id.action_filter_move_list);
        // The filter dialog stays open while its controls are changed, so the same dialog is
        // reused for each step.
        android.app.AlertDialog filter = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        filter.findViewById(R.id.radioButtonIN).performClick();
        // Choosing IN keeps only the two receipts.
        TestServer.await(() -> rows.getAdapter().getCount() == 2);
        TestServer.awaitBackgroundTasks(); // the receipts' load has ended before the next filter
        ((android.widget.CheckBox) filter.findViewById(R.id.checkBox1)).setChecked(true);
        // Checking the first state box narrows the receipts to WH/IN/00001 alone.
        TestServer.await(() -> rows.getAdapter().getCount() == 1 && reference(rows, 0).equals("WH/IN/00001"));
        // The action bar subtitle names the picking type the filter chose.
        assertEquals("Picking : IN", transfers.getActionBar().getSubtitle().toString());
        // a second state adds its receipts to those of the first
        TestServer.awaitBackgroundTasks();
        ((android.widget.CheckBox) filter.findViewById(R.id.checkBox2)).setChecked(true);
        // Both the new load and the main looper are drained before the count is awaited, so the
        // load the earlier filter started cannot be what ends the wait.
        TestServer.awaitBackgroundTasks();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestServer.await(() -> rows.getAdapter().getCount() == 2);
    }

    /** J52: a delivery validated by scanning its two chairs; an unknown barcode is told. */
    @Test
    public void scanTransfer() throws Exception {
        MoveList transfers = transfers();
        ListView rows = (ListView) transfers.findViewById(R.id.lvMoveList);
        // All rows are searched, so the click does not depend on the order the list shows the
        // transfers in; only the row WH/OUT/00001 is clicked.
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            if (reference(rows, row).equals("WH/OUT/00001")) rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        }
        MoveLineDetails lines = next(transfers, MoveLineDetails.class);
        ListView moves = (ListView) lines.findViewById(R.id.MoveLineDetailSwipe);
        // The delivery has one move line.
        TestServer.await(() -> moves.getAdapter() != null && moves.getAdapter().getCount() == 1);
        Intent scan = new Intent("org.bhc.stock.codeScanBHC.RECVR");
        context.sendBroadcast(new Intent(scan).putExtra("com.motorolasolutions.emdk.datawedge.data_string", "999"));
        // showedToast checks every toast shown since the test began, not only the latest one.
        TestServer.await(() -> org.robolectric.shadows.ShadowToast.showedToast(context.getString(R.string.product_not_found)));
        context.sendBroadcast(new Intent(scan).putExtra("com.motorolasolutions.emdk.datawedge.data_string", "5400000000017"));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog quantity = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(quantity).getView()).setText("2");
        quantity.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lines).clickMenuItem(R.id.confirm_move);
        TestServer.await(() -> org.robolectric.shadows.ShadowToast.showedToast(context.getString(R.string.successful_move)));
        assertEquals("done", server.table("stock.picking").get(1).get("state").getAsString());
        // Confirming validates the picking: its state becomes done and the chair's stock falls
        // from the seeded 10 to 8 by the two delivered.
        assertEquals(8.0, server.table("product.product").get(2).get("qty_available").getAsDouble(), 0);
    }

    private static void suggest(Activity screen, int id, String typed) throws Exception {
        suggest((android.widget.AutoCompleteTextView) screen.findViewById(id), typed);
    }

    /** The inventory screen from the product list's drawer. */
    private InventoryCreated newInventory() throws Exception {
        ProductList list = products();
        ((ListView) list.findViewById(R.id.right_drawer)).performItemClick(null, 1, 0);
        // Position 1 of the right drawer opens the inventory screen.
        return next(list, InventoryCreated.class);
    }

    /** The shelf's stock imported into the inventory, then the screen of a new line for the office chair. */
    private Inventory shelfAndChairLine(InventoryCreated created, int imported) throws Exception {
        // Choosing Shelf imports that location's stock as lines; imported is the expected line
        // count, 1 with the seeded data and 2 once inventoryRefused adds half a chair at location
        // 3.
        suggest(created, R.id.actInventory, "Shelf");
        ListView lines = (ListView) created.findViewById(R.id.lvInventory);
        TestServer.await(() -> lines.getAdapter() instanceof InventoryAdapter && lines.getAdapter().getCount() == imported);
        created.findViewById(R.id.btnHeaderInventoryProduct).performClick();
        Inventory line = next(created, Inventory.class);
        // The header button opens a new line, where Office is typed so that the office chair can
        // be picked.
        suggest(line, R.id.actProduct, "Office");
        return line;
    }

    /** J49: a shelf's stock imported, a counted line added, and the inventory validated; with no lines it is refused. */
    @Test
    public void multiLineInventory() throws Exception {
        InventoryCreated created = newInventory();
        shadowOf(created).clickMenuItem(R.id.menu_item_stock_move_validate);
        // Validating an inventory with no lines is refused at once with a toast.
        assertEquals(context.getString(R.string.noLineEnter), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Inventory line = shelfAndChairLine(created, 1);
        suggest(line, R.id.actStock, "Shelf");
        ((android.widget.EditText) line.findViewById(R.id.edit_inventory_quantity)).setText("5");
        shadowOf(line).clickMenuItem(R.id.menu_item_stock_move_validate);
        assertEquals(context.getString(R.string.lineAdded), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The back key on the line screen starts the inventory screen again, which next then picks
        // up.
        line.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        InventoryCreated again = next(line, InventoryCreated.class);
        ListView both = (ListView) again.findViewById(R.id.lvInventory);
        // The list now holds the imported line and the added one.
        assertEquals(2, both.getAdapter().getCount());
        shadowOf(again).clickMenuItem(R.id.menu_item_stock_move_validate);
        // Validation runs on the server, so the wait ends only once exactly one inventory exists
        // and it is done.
        TestServer.await(() -> server.table("stock.inventory").size() == 1
                && "done".equals(server.table("stock.inventory").firstEntry().getValue().get("state").getAsString()));
        // The chair goes from 10.0 to 15.0 with 5 counted at Shelf, and product 3 holds 4.0 after
        // the validation.
        assertEquals(15.0, server.table("product.product").get(2).get("qty_available").getAsDouble(), 0);
        assertEquals(4.0, server.table("product.product").get(3).get("qty_available").getAsDouble(), 0);
    }

    /** A half unit at the shelf is imported; a line's location typed without a pick is found; a validation the
     *  server refuses is told and keeps the lines. */
    @Test
    public void inventoryRefused() throws Exception {
        // Half a chair is moved to location 3, so the import must bring two lines, one of them
        // with a fractional quantity.
        server.create("stock.move", json("{\"product_id\": 2, \"product_qty\": 0.5, \"location_id\": 5, \"location_dest_id\": 3, "
                + "\"state\": \"done\"}"));
        Inventory line = shelfAndChairLine(newInventory(), 2);
        ((android.widget.EditText) line.findViewById(R.id.actStock)).setText("Stock");
        ((android.widget.EditText) line.findViewById(R.id.edit_inventory_quantity)).setText("5");
        shadowOf(line).clickMenuItem(R.id.menu_item_stock_move_validate);
        TestServer.await(() -> context.getString(R.string.lineAdded).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("WH/Stock", text(line, R.id.actStock));
        line.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        InventoryCreated again = next(line, InventoryCreated.class);
        ListView all = (ListView) again.findViewById(R.id.lvInventory);
        // The list now holds the two imported lines and the added one.
        assertEquals(3, all.getAdapter().getCount());
        inventoriesRefused();
        shadowOf(again).clickMenuItem(R.id.menu_item_stock_move_validate);
        TestServer.await(() -> context.getString(R.string.error_base).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // All three lines are still listed after the refusal.
        assertEquals(3, all.getAdapter().getCount());
        InventoryCreatedFragment.getInventory().clear(); // the lines this process keeps for its next inventory
    }

    /** The deliveries' page of the pickings' screen, from the product list's drawer. */
    private PickingHome deliveries() throws Exception {
        ProductList list = products();
        ((ListView) list.findViewById(R.id.right_drawer)).performItemClick(null, 2, 0);
        PickingHome home = next(list, PickingHome.class);
        // Navigation item 1 of the action bar selects the deliveries' page.
        home.getActionBar().setSelectedNavigationItem(1);
        return home;
    }

    /** A line removed while the server cannot be reached comes back, and the failure is told. */
    @Test
    public void removeLineOffline() throws Exception {
        ListView lines = (ListView) delivery(deliveries()).findViewById(R.id.lvPicking);
        // The server is stopped only after the delivery's lines have loaded, so the removal is the
        // call that fails.
        server.stop();
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.ivRemove).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> context.getString(R.string.error_base).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the failure the static list still holds the delivery's one line.
        assertEquals(1, PickingListCreatedFragment.getPicking().size());
        PickingListCreatedFragment.getPicking().clear(); // the lines this process keeps for its next picking
    }

    /** J50: a delivery found by its name, one of its lines changed, and the delivery processed. */
    @Test
    public void processPicking() throws Exception {
        PickingHome home = deliveries();
        shadowOf(home).clickMenuItem(R.id.menu_item_stock_move_validate);
        // Validating with no name typed is refused with a toast whose text is a literal in the
        // app, not a resource.
        assertEquals("Please enter delivery order ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        suggest(home, R.id.actPickinghome, "OUT");
        // a name typed over the pick is no pick
        ((android.widget.EditText) home.findViewById(R.id.actPickinghome)).setText("OUT/99999");
        shadowOf(home).clickMenuItem(R.id.menu_item_stock_move_validate);
        // The typed name matches no delivery.
        assertEquals("Delivery order not found !", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        PickingListCreated picking = delivery(home);
        ((ListView) picking.findViewById(R.id.lvPicking)).performItemClick(null, 0, 0);
        PickingList line = next(picking, PickingList.class);
        // The product label may start with a bracketed code, which is removed before the name is
        // compared.
        assertEquals("Office chair", text(line, R.id.actProduct).replace("[ CH-01 ] ", ""));
        ((android.widget.EditText) line.findViewById(R.id.edit_inventory_quantity)).setText("1.5");
        shadowOf(line).clickMenuItem(R.id.action_ApplyPicking_ActionBarMenu);
        picking = next(line, PickingListCreated.class);
        // Applying the line returns to the delivery's lines, and the static list now holds the
        // quantity 1.5.
        assertEquals(1.5, PickingListCreatedFragment.getPicking().get(0).getQuantity(), 0);
        // the changed quantity is delivered, and the assigned picking that the server did reports success
        assertEquals(context.getString(R.string.pickingConfirmed), process(picking));
        assertEquals("done", server.table("stock.picking").get(1).get("state").getAsString());
        // 10 minus the 1.5 delivered leaves 8.5.
        assertEquals(8.5, server.table("product.product").get(2).get("qty_available").getAsDouble(), 0);
    }

    /** The delivery's lines, from its name picked on the pickings' screen. */
    private static PickingListCreated delivery(PickingHome home) throws Exception {
        suggest(home, R.id.actPickinghome, "OUT");
        shadowOf(home).clickMenuItem(R.id.menu_item_stock_move_validate);
        PickingListCreated picking = next(home, PickingListCreated.class);
        ListView lines = (ListView) picking.findViewById(R.id.lvPicking);
        TestServer.await(() -> lines.getAdapter() instanceof PickingAdapter && lines.getAdapter().getCount() == 1);
        return picking;
    }

    /** The message that the processing of the picking's lines ends with. */
    private static String process(PickingListCreated picking) throws Exception {
        // The latest dialog before the click is kept so that the wait ends only when a new dialog
        // appears; that new dialog's message is the result.
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picking).clickMenuItem(R.id.action_save_pikinkList_ActionBarMenu);
        TestServer.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A line or a step of the processing that the server refuses is told, and the delivery stays to do. */
    @Test
    public void processRefused() throws Exception {
        PickingListCreated picking = delivery(deliveries());
        picking.findViewById(R.id.btnHeaderProductPicking).performClick();
        PickingList line = next(picking, PickingList.class);
        suggest(line, R.id.actProduct, "Desk");
        suggest(line, R.id.actStock, "Stock");
        // A new line moving one desk from Stock to Customers is added to the delivery, and
        // processing it is expected to fail.
        suggest(line, R.id.actStockDest, "Customers");
        ((android.widget.EditText) line.findViewById(R.id.edit_inventory_quantity)).setText("1");
        shadowOf(line).clickMenuItem(R.id.action_ApplyPicking_ActionBarMenu);
        assertEquals("The moving can't be performed", process(next(line, PickingListCreated.class)));
        PickingListCreatedFragment.getPicking().clear(); // the lines this process keeps after a refused transfer
        // do_partial on stock.picking is made to throw, and the delivery is loaded afresh and
        // processed again with only its own line.
        server.register("stock.picking", "do_partial", (s, uid, args, kw) -> { throw new IllegalStateException("refused"); });
        assertEquals("The moving can't be performed", process(delivery(deliveries())));
        // After both failures the picking is still assigned on the server.
        assertEquals("assigned", server.table("stock.picking").get(1).get("state").getAsString());
    }
}
