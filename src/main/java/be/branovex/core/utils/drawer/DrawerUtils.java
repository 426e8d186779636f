package be.branovex.core.utils.drawer;

import android.content.Context;

import be.alvato.addons.expense.ExpenseBase;
import be.branovex.core.support.drawer.ODrawerItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerUtils {

    /**
     * The drawer entries of every addon, in the drawer's order.
     */
    public static List<ODrawerItem> getDrawerItems(Context context) {
        List<ODrawerItem> items = new ArrayList<>();
        items.addAll(new ExpenseBase().drawerMenus(context));
        return items;
    }
}
