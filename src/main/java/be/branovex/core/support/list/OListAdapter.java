package be.branovex.core.support.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter over plain objects; the caller's getView binds the rows of the given layout.
 */
public class OListAdapter extends ArrayAdapter<Object> {
    private final int mResource;
    private final List<Object> mObjects;

    public OListAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        mResource = resource;
        mObjects = objects;
    }

    public int getResource() {
        return mResource;
    }

    /**
     * Shows the given rows in place of the adapter's (the same list is kept when it is passed back).
     */
    public void notifiyDataChange(List<Object> objects) {
        if (objects != mObjects) {
            mObjects.clear();
            mObjects.addAll(objects);
        }
        notifyDataSetChanged();
    }
}
