/*
 * Suggestions for an AutoCompleteTextView that the server has already matched to the typed text:
 * its filter keeps every row.
 */
package be.alvato.addons.warehouse;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

import be.alvato.R;

/**
 * Holds the rows the server returned for the current text and shows them as given.
 */
public class AutoCompleteAdapter<T> extends ArrayAdapter<T> {

    /**
     * The same list handed to super, so the filter reports exactly what the adapter shows.
     */
    private final ArrayList<T> items;

    public AutoCompleteAdapter(Context context, ArrayList<T> items) {
        // Falls back to the stock_listitem row layout.
        this(context, R.layout.stock_listitem, items);
    }

    public AutoCompleteAdapter(Context context, int layout, ArrayList<T> items) {
        super(context, layout, items);
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The full list is returned whatever the constraint, null or empty included, so
                // the dropdown never hides a row.
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a redraw is needed, since results.values is the list the adapter already
                // holds.
                notifyDataSetChanged();
            }
        };
    }
}
