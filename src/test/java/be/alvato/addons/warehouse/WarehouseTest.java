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
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private ProductList products() throws Exception {
        OdooActivity main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        TestServer.openDrawer(main, context.getString(R.string.drawer_title_warehouse));
        TestServer.await(() -> main.isFinishing());
        ProductList list = next(main, ProductList.class);
        ListView rows = (ListView) list.findViewById(R.id.listview_stock_products);
        TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        return list;
    }

    /** J43: the warehouse opens the product list, whose right drawer leads to the other screens. */
    @Test
    public void openWarehouse() throws Exception {
        ProductList list = products();
        ListView drawer = (ListView) list.findViewById(R.id.right_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 3, 0);
        next(list, MoveList.class);
    }
}
