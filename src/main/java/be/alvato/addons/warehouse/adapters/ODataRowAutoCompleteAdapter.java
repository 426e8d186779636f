/*
 * Supplies ODataRow suggestions to an auto-complete field by handing each query to an
 * OnSearchListener. The field's filter calls performFiltering with the typed text, and the
 * listener returns rows. publishResults then swaps those rows into resultList, which getCount,
 * getItem and getView read. Each row is shown as the single string stored under mDisplayField, so
 * setDisplayField must be called before rows are displayed.
 */
package be.alvato.addons.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import be.branovex.core.orm.ODataRow;

import java.util.ArrayList;
import java.util.List;

public class ODataRowAutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Starts empty, so getCount returns 0 before the first search; each search result replaces the
     * whole list.
     */
    private List<ODataRow> resultList = new ArrayList<>();
    private Context mContext;
    private OnSearchListener mOnSearchListener;
    private String mDisplayField;

    public ODataRowAutoCompleteAdapter(Context context, OnSearchListener onSearchListener) {
        mContext = context;
        mOnSearchListener = onSearchListener;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public ODataRow getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever a new result list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; the platform one-line dropdown layout is inflated only
        // when none is passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ODataRow row = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(row.getString(mDisplayField));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0 and values null, which publishResults treats
                // as no match.
                if (constraint != null) {
                    List<ODataRow> rows = null;
                    // Android's Filter runs performFiltering on a worker thread, so onSearchRows
                    // may query data here but must not touch views.
                    if (mOnSearchListener != null)
                        rows = mOnSearchListener.onSearchRows(ODataRowAutoCompleteAdapter.this, constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = rows;
                    filterResults.count = rows != null ? rows.size() : 0;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A search with count 0 keeps the previous resultList and only invalidates the
                // data set, rather than installing an empty list.
                if (results != null && results.count > 0) {
                    resultList = (List<ODataRow>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
    }

    public void setDisplayField(String displayField) {
        mDisplayField = displayField;
    }

    public interface OnSearchListener {
        List<ODataRow> onSearchRows(ODataRowAutoCompleteAdapter adapter, String query);
    }
}
