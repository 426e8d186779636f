/*
 * Adapts a cursor to list rows. It inflates one fixed layout for each new row view and hands each
 * bound row to a listener, together with the cursor and the current row converted to an ODataRow.
 * Without a listener, rows are inflated but left unbound. Flags 0 means the adapter does not
 * observe the cursor itself, so new data arrives only by swapping in a new cursor.
 */
package be.branovex.core.support.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.branovex.core.orm.ODataRow;
import be.branovex.core.utils.OCursorUtils;

/**
 * A list over a cursor: one layout a row, bound by the listener from the row's values.
 */
public class OCursorListAdapter extends CursorAdapter {
    public interface OnViewBindListener {
        void onViewBind(View view, Cursor cursor, ODataRow row);
    }

    private final int mLayout;
    private OnViewBindListener mListener;

    public OCursorListAdapter(Context context, Cursor cursor, int layoutRes) {
        super(context, cursor, 0);
        mLayout = layoutRes;
    }

    public void setOnViewBindListener(OnViewBindListener listener) {
        mListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot false lets the list add the view itself, while the parent still supplies
        // the layout parameters.
        return LayoutInflater.from(context).inflate(mLayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The row conversion runs only when a listener is set, at the cursor's current position.
        if (mListener != null) mListener.onViewBind(view, cursor, OCursorUtils.toDatarow(cursor));
    }
}
