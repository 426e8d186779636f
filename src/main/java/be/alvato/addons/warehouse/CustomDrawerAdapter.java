/*
 * Shows the entries of the warehouse's right-hand drawer, each with its icon and name.
 */
package be.alvato.addons.warehouse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import be.alvato.R;

/**
 * Binds each DrawerItem into the row layout given at construction, which must contain views with
 * the ids drawer_icon and drawer_itemName.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
    private Activity activity;
    private int layoutResID;

    public CustomDrawerAdapter(Activity activity, int layoutResID, List<DrawerItem> items) {
        super(activity, layoutResID, items);
        this.activity = activity;
        this.layoutResID = layoutResID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and a new one is inflated only when none is passed;
        // attachToRoot is false because the list attaches the row itself.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutResID, parent, false);
        }
        // Both the icon and the name are set on every call, so a recycled row never keeps the
        // previous item's values.
        DrawerItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.drawer_icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
        return view;
    }
}
