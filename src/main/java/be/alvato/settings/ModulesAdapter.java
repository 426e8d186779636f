/*
 * Shows one row per drawer item with an icon, a title and a switch that enables or disables the
 * item. Each switch's state is stored in preferences under the item's title. Items never stored
 * read as enabled. Rows are recycled through a view holder kept in the view's tag. Settings
 * entries and the Messages item show no switch.
 */
package be.alvato.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import be.alvato.R;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class ModulesAdapter extends ArrayAdapter<ODrawerItem> {
    Context context;
    int layoutResID;
    List<ODrawerItem> drawerItemList;
    /**
     * Holds the switch states, keyed by item title rather than item key.
     */
    OPreferenceManager preferenceManager;

    public ModulesAdapter(Context context, int layoutResID, List<ODrawerItem> objects) {
        super(context, layoutResID, objects);
        this.context = context;
        drawerItemList = objects;
        this.layoutResID = layoutResID;
        preferenceManager = new OPreferenceManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is captured as final so the listener created below toggles the preference for
        // this row's item.
        final ODrawerItem dItem = this.drawerItemList.get(position);

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            // The context must be an Activity, otherwise this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = (TextView) view
                    .findViewById(R.id.drawer_itemName);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
            drawerHolder.switchActive = (Switch) view.findViewById(
                    R.id.switchActive
            );

            // The holder is stored on the view so that recycled rows skip the findViewById
            // lookups.
            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }
        // The old listener is removed first: a recycled row's listener belongs to a different
        // item, and setChecked below would otherwise fire it and flip that item's stored value.
        drawerHolder.switchActive.setOnCheckedChangeListener(null);
        drawerHolder.switchActive.setChecked(
                preferenceManager.getBoolean(
                        dItem.getTitle(),
                        true
                )
        );

        drawerHolder.icon.setImageResource(dItem.getIcon());
        drawerHolder.ItemName.setText(dItem.getTitle());
        // Visibility is restored because a recycled view may come from a row whose switch was
        // hidden below.
        drawerHolder.switchActive.setVisibility(View.VISIBLE);

        // Setup on check listener.
        CompoundButton.OnCheckedChangeListener checkedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The stored value is flipped rather than taking isChecked; an absent key
                        // reads as checked (default true), so the first change is always to
                        // unchecked and stores false.
                        if (preferenceManager.contains(dItem.getTitle())) {
                            preferenceManager.putBoolean(
                                    dItem.getTitle(),
                                    !preferenceManager.getBoolean(
                                            dItem.getTitle(),
                                            false
                                    )
                            );
                        } else {
                            preferenceManager.putBoolean(dItem.getTitle(), false);
                        }
                    }
                };

        // Setting the listener to the active switches.
        drawerHolder.switchActive.setOnCheckedChangeListener(checkedChangeListener);

        // Removing switches for whitelisted modules.
        if (dItem.getKey_().equals("application.preferences")) {
            drawerHolder.switchActive.setVisibility(View.GONE);
        } else if (dItem.getKey_().equals("application.upgrade")) {
            drawerHolder.switchActive.setVisibility(View.GONE);
        } else if (dItem.getKey_().equals("application.modules")) {
            drawerHolder.switchActive.setVisibility(View.GONE);
        } else if (dItem.getKey_().equals("application.about")) {
            drawerHolder.switchActive.setVisibility(View.GONE);
        } else if (dItem.getTitle().equals("Messages")) {
            // Messages is matched by its displayed title, not by its key, unlike the entries
            // above.
            drawerHolder.switchActive.setVisibility(View.GONE);
        }

        return view;
    }

    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
        Switch switchActive;
    }
}
