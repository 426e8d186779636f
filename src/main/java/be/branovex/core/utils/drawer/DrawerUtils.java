/*
 * Builds the navigation drawer's full item list. Each addon base is asked for its menus in a fixed
 * order, and the settings and help entries are appended last.
 */
package be.branovex.core.utils.drawer;

import android.content.Context;

import be.alvato.R;
import be.alvato.addons.dashboards.DashboardsBase;
import be.alvato.addons.expense.ExpenseBase;
import be.alvato.addons.finance.FinanceBase;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.warehouse.WarehouseBase;
import be.alvato.addons.timesheets.TimesheetsFragment;
import be.branovex.core.support.drawer.ODrawerItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerUtils {

    /**
     * The drawer entries of every addon, in the drawer's order.
     */
    public static List<ODrawerItem> getDrawerItems(Context context) {
        List<ODrawerItem> items = new ArrayList<>();
        // Each addon is a fresh instance, used here only to read its menu entries for this
        // context.
        items.addAll(new ExpenseBase().drawerMenus(context));
        items.addAll(new FinanceBase().drawerMenus(context));
        items.addAll(new TimesheetsFragment().drawerMenus(context));
        items.addAll(new DashboardsBase().drawerMenus(context));
        items.addAll(new SalesBase().drawerMenus(context));
        items.addAll(new WarehouseBase().drawerMenus(context));
        // The base entries start their screens: the activity that handles "<key>.LAUNCH_IT_SETTINGS".
        items.add(new ODrawerItem("base.settings").setTitle(context.getString(R.string.drawer_title_settings))
                .setIcon(R.drawable.ic_settings));
        // Help is the final item; the keys "base.settings" and "base.help" identify these two
        // entries.
        items.add(new ODrawerItem("base.help").setTitle(context.getString(R.string.drawer_title_help))
                .setIcon(R.drawable.ic_help));
        return items;
    }
}
