/*
 * A vertical layout that shows one model column as a label plus an editor and reports edits to a
 * single listener. OForm binds it to a column, and bind rebuilds its children and picks the
 * editor. Many2one and selection columns get a spinner, booleans a check box, and other columns an
 * edit text that takes decimal input unless the SQL type is TEXT. Spinner entries are kept in
 * mChoices, parallel to the labels, so a position maps back to a row or key. setValue and getValue
 * translate between stored values and the editor, and setError marks a field that is missing a
 * value.
 */
package be.melmenix;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import be.alvato.R;
import be.branovex.App;
import be.branovex.ODomain;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OBoolean;

/**
 * One column of a record form: a label and an editor for the column's kind (text, number, check box, a choice
 * among the selections or among the related model's local records). Its column is named by app:fieldName.
 */
public class OField extends LinearLayout {
    public interface IOnFieldValueChangeListener {
        void onFieldValueChange(OField field, Object value);
    }

    /**
     * Read once from XML in the constructor; OForm looks the column up by this name.
     */
    private final String mFieldName;
    private OColumn mColumn;
    private View mEditor;
    /**
     * Parallel to the spinner's labels; after bind, position 0 holds null, the empty choice.
     */
    private final List<Object> mChoices = new ArrayList<>();
    /**
     * The last value reported to the listener or set on the spinner, used to skip spinner
     * callbacks that repeat it.
     */
    private Object mValue;
    private IOnFieldValueChangeListener mListener;

    public OField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A TypedArray must be recycled, so the name is copied out before recycle runs.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OField);
        mFieldName = a.getString(R.styleable.OField_fieldName);
        a.recycle();
    }

    public String getFieldName() {
        return mFieldName;
    }

    public OColumn getColumn() {
        return mColumn;
    }

    public void setOnValueChangeListener(IOnFieldValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Builds the editor for the model's column; a many2one offers the related model's records, fetched from
     * the server first when the field can be changed and the device is online.
     */
    void bind(OModel model, OColumn column) {
        mColumn = column;
        // bind may run again on the same field, so old children are cleared before the new label
        // and editor are added.
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText(column.getLabel());
        addView(label);
        if (column.isManyToOne() || !column.getSelections().isEmpty()) {
            List<String> labels = new ArrayList<>();
            mChoices.clear();
            // A leading null with an empty label lets the user pick no value, and getValue then
            // returns null.
            mChoices.add(null);
            labels.add("");
            if (column.isManyToOne()) {
                OModel related = OModel.get(getContext(), column.getRelatedModel(), model.getUser());
                if (isEnabled() && ((App) getContext().getApplicationContext()).inNetwork()) {
                    related.quickSyncRecords(new ODomain());
                }
                // Each row that select returns becomes a choice, labelled by the related model's
                // default name column.
                for (ODataRow row : related.select(null, null, null)) {
                    mChoices.add(row);
                    labels.add(row.getString(related.getDefaultNameColumn()));
                }
            } else {
                // Selection keys become the choices and their values the labels, in the map's
                // iteration order.
                for (Map.Entry<String, String> selection : column.getSelections().entrySet()) {
                    mChoices.add(selection.getKey());
                    labels.add(selection.getValue());
                }
            }
            Spinner spinner = new Spinner(getContext());
            spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object choice = mChoices.get(position);
                    // Compared with mValue so that re-selecting the current choice is not reported
                    // as a change.
                    if (!same(choice, mValue)) changed(choice);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mEditor = spinner;
        } else if (column.getType() == OBoolean.class) {
            CheckBox box = new CheckBox(getContext());
            // Every change to the check box is reported, including one made by setValue.
            box.setOnCheckedChangeListener((button, checked) -> changed(checked));
            mEditor = box;
        } else {
            EditText text = new EditText(getContext());
            // Any column whose SQL type is not TEXT gets numeric input, which matches the float
            // parsing in textValue.
            if (!column.getSqlType().equals("TEXT")) {
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is reported with its parsed value, including the setText made by
                    // setValue.
                    changed(textValue());
                }
            });
            mEditor = text;
        }
        // The editor copies the field's enabled state at bind time. A later setEnabled on the
        // field changes only the LinearLayout, not the editor.
        mEditor.setEnabled(isEnabled());
        addView(mEditor);
    }

    private static boolean same(Object choice, Object value) {
        // Rows are matched by their local "_id" because the same record can be held in different
        // row objects.
        if (choice instanceof ODataRow) return value instanceof ODataRow
                && ((ODataRow) choice).getInt("_id").equals(((ODataRow) value).getInt("_id"));
        return choice == null ? value == null : choice.equals(value);
    }

    private void changed(Object value) {
        mValue = value;
        if (mListener != null) mListener.onFieldValueChange(this, value);
    }

    private Object textValue() {
        String text = ((EditText) mEditor).getText().toString().trim();
        // Text that is blank after trimming counts as no value, so required checks catch it.
        if (text.isEmpty()) return null;
        if (mColumn.getSqlType().equals("TEXT")) return text;
        try {
            // Non-TEXT values become a Float: "12.50" gives 12.5, and "abc" gives null.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Shows a value: a many2one's local "_id" (or its row), a selection key, a number or text.
     */
    public void setValue(Object value) {
        // A Boolean on a non-checkbox field is read as empty. For example, the false that
        // OCursorUtils stores for NULL shows the empty choice or an empty text.
        if (value instanceof Boolean && !(mEditor instanceof CheckBox)) value = null;
        if (mEditor instanceof Spinner) {
            int position = 0;
            // The loop starts at 1 to skip the empty choice. Keys are compared as strings, so an
            // Integer 5 matches the text "5". If nothing matches, position stays 0, and a later
            // match overrides an earlier one.
            for (int i = 1; i < mChoices.size(); i++) {
                Object choice = mChoices.get(i);
                Object key = choice instanceof ODataRow ? ((ODataRow) choice).getInt("_id") : choice;
                Object wanted = value instanceof ODataRow ? ((ODataRow) value).getInt("_id") : value;
                if (wanted != null && String.valueOf(key).equals(String.valueOf(wanted))) position = i;
            }
            // mValue is set before setSelection, so the selection callback sees no change and the
            // listener is not called.
            mValue = mChoices.get(position);
            ((Spinner) mEditor).setSelection(position);
        } else if (mEditor instanceof CheckBox) {
            ((CheckBox) mEditor).setChecked(Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)));
        } else {
            ((EditText) mEditor).setText(value == null ? "" : String.valueOf(value));
        }
    }

    /**
     * The value to store: a many2one's local "_id", a selection key, a Float, a Boolean or text; null when empty.
     */
    public Object getValue() {
        if (mEditor instanceof Spinner) {
            // Position 0 gives null, the empty choice.
            Object choice = mChoices.get(((Spinner) mEditor).getSelectedItemPosition());
            return choice instanceof ODataRow ? ((ODataRow) choice).getInt("_id") : choice;
        }
        // A check box always yields a Boolean, never null, so a required boolean column always
        // passes.
        if (mEditor instanceof CheckBox) return ((CheckBox) mEditor).isChecked();
        return textValue();
    }

    void setError(String error) {
        // Editors other than text show the error on the label, which is the first child bind adds.
        if (mEditor instanceof EditText) ((EditText) mEditor).setError(error);
        else ((TextView) getChildAt(0)).setError(error);
    }
}
