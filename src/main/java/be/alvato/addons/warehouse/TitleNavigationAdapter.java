/*
 * Shows the action bar's list navigation entries, each with its icon and title.
 */
package be.alvato.addons.warehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import be.alvato.R;

/**
 * Draws the list navigation's SpinnerNavItem entries in the custom_drawer_item_stock row layout.
 */
public class TitleNavigationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SpinnerNavItem> items;

    public TitleNavigationAdapter(Context context, ArrayList<SpinnerNavItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // BaseAdapter's getDropDownView falls back to getView, so this one row layout serves
            // both the closed spinner and its dropdown.
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_drawer_item_stock, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(items.get(position).getIcon());
        ((TextView) convertView.findViewById(R.id.drawer_itemName)).setText(items.get(position).getTitle());
        return convertView;
    }
}
