/*
 * Shows drawer items as rows with only an icon and a title. It uses the same row layout as
 * ModulesAdapter, but hides that layout's switch, and recycles rows through a view holder.
 */
package be.alvato.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.alvato.R;
import be.branovex.core.support.drawer.ODrawerItem;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<ODrawerItem> {
    Context context;
    int layoutResID;
    List<ODrawerItem> drawerItemList;

    public SettingsAdapter(Context context, int layoutResID, List<ODrawerItem> objects) {
        super(context, layoutResID, objects);
        this.context = context;
        drawerItemList = objects;
        this.layoutResID = layoutResID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            drawerHolder = new DrawerItemHolder();

            // The switch is hidden only when a row is inflated; because this adapter always hides
            // it, recycled rows keep it hidden.
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = (TextView) view
                    .findViewById(R.id.drawer_itemName);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
            (view.findViewById(R.id.switchActive)).setVisibility(View.GONE);

            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        // The item is looked up after the holder is resolved, so new and recycled rows get their
        // icon and title set the same way.
        ODrawerItem dItem = this.drawerItemList.get(position);

        drawerHolder.icon.setImageResource(dItem.getIcon());
        drawerHolder.ItemName.setText(dItem.getTitle());

        return view;
    }

    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
    }
}
