/*
 * Compound view that pairs an ODelayAutoCompleteTextView with a progress bar, both inflated from
 * view_delay_auto_complete_textview and bound by ButterKnife. Construction reads the hint
 * attribute, inflates the layout, then wires the hint, the loading indicator and an item click
 * handler into the text view. Callers supply an ODataRowAutoCompleteAdapter through setAdapter,
 * which copies the layout's display field into it so that the dropdown and the chosen text use the
 * same column. Picking a suggestion writes that column into the field and forwards the row to the
 * OnItemClickCallback.
 */
package be.alvato.addons.warehouse.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import be.alvato.R;
import be.alvato.addons.warehouse.adapters.ODataRowAutoCompleteAdapter;
import be.melmenix.ExpandableListControl;
import be.branovex.core.orm.ODataRow;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ODelayAutoCompleteLayout extends LinearLayout {

    public static final String TAG = ExpandableListControl.class.getSimpleName();

    private Context mContext;
    private String mHint;
    private String mDisplayField;
    private OnItemClickCallback onItemClickCallback;
    @BindView(R.id.auto_complete_edit_text)
    ODelayAutoCompleteTextView autoCompleteEditText;
    @BindView(R.id.pb_loading_indicator)
    ProgressBar pbLoadingIndicator;

    public ODelayAutoCompleteLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ODelayAutoCompleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ODelayAutoCompleteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        // Default values for attributes
        mDisplayField = "name";

        // Apply given attributes
        if (attrs != null) {
            final TypedArray a = mContext.obtainStyledAttributes(
                    attrs, R.styleable.ODelayAutoComplete);
            // index of the hint attribute
            mHint = a.getString(1);
            a.recycle();
        }

        // Runs after mHint is read, because initControl applies the hint straight away.
        initControl();
    }


    private void initControl() {
        // Must come first, because the bound fields stay null until initLayout binds them.
        initLayout();

        autoCompleteEditText.setHint(mHint);
        autoCompleteEditText.setLoadingIndicator(pbLoadingIndicator);

        if (!isInEditMode()) {
            autoCompleteEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    ODataRow row = (ODataRow) adapterView.getItemAtPosition(pos);
                    // Overwrites the typed query with the chosen row's display value, for example
                    // its "name" value under the default field.
                    autoCompleteEditText.setText(row.getString(mDisplayField));
                    if (onItemClickCallback != null) {
                        onItemClickCallback.onItemClickCallback(adapterView, row);
                    }
                }});
        }
    }

    public void setDisplayField(String displayField) {
        mDisplayField = displayField;
        // Calling setAdapter again pushes the new field into an adapter that is already attached;
        // otherwise the dropdown would keep showing the old column.
        if (autoCompleteEditText.getAdapter() != null) {
            ODataRowAutoCompleteAdapter adapter = (ODataRowAutoCompleteAdapter)autoCompleteEditText.getAdapter();
            setAdapter(adapter);
        }
    }

    public void setAdapter(ODataRowAutoCompleteAdapter adapter) {
        // The field is set before the adapter is attached, so the first getView already knows
        // which column to read.
        adapter.setDisplayField(mDisplayField);
        autoCompleteEditText.setAdapter(adapter);
    }

    public void setError(String error) {
        autoCompleteEditText.setError(error);
    }

    public void setText(String text) {
        autoCompleteEditText.setText(text);
    }

    @Override
    public boolean isFocused() {
        return autoCompleteEditText.isFocused();
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public ODelayAutoCompleteTextView getAutoCompleteEditText() {
        return autoCompleteEditText;
    }

    public interface OnItemClickCallback {
        void onItemClickCallback(AdapterView<?> adapterView, ODataRow row);
    }

    private void initLayout() {
        // Earlier children are cleared, so repeated calls leave a single inflated layout;
        // ButterKnife then looks up the ids inside this view.
        removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        addView(layoutInflater.inflate(R.layout.view_delay_auto_complete_textview, this, false));
        ButterKnife.bind(this);
    }
}
