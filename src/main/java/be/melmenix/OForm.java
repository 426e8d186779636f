/*
 * A vertical layout that finds every OField nested anywhere inside it and ties each one to a
 * column of one model. initForm builds the model from the class named in XML, renaming it when
 * setModel was called. It binds fields whose names match a column, hides the rest, then fills
 * values from the record or from column defaults. setModel must come before initForm, which builds
 * the model afresh each time. getValues reads every bound field back into OValues and checks
 * required columns.
 */
package be.melmenix;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import be.alvato.R;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.OValues;
import be.branovex.core.orm.fields.OColumn;

/**
 * A record form: the OFields inside it, bound to the columns of the model class that app:modelClass names.
 */
public class OForm extends LinearLayout {
    private final String mModelClass;
    /**
     * An optional name that replaces the model's own name; null leaves the model's name as it is.
     */
    private String mModelName;

    public OForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OForm);
        mModelClass = a.getString(R.styleable.OForm_modelClass);
        a.recycle();
    }

    public void setModel(String modelName) {
        mModelName = modelName;
    }

    @SuppressWarnings("unchecked")
    private OModel model() {
        try {
            // The class is loaded by name and handed to OModel.get with a null user; a wrong name
            // ends in IllegalStateException.
            OModel model = OModel.get(getContext(), (Class<? extends OModel>) Class.forName(mModelClass), null);
            if (mModelName != null) model.setModelName(mModelName);
            return model;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No model class " + mModelClass, e);
        }
    }

    private List<OField> fields() {
        List<OField> fields = new ArrayList<>();
        collect(this, fields);
        return fields;
    }

    /**
     * Depth-first and in child order, so fields come back in layout order; an OField's own
     * children are not searched.
     */
    private static void collect(ViewGroup group, List<OField> fields) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof OField) fields.add((OField) child);
            else if (child instanceof ViewGroup) collect((ViewGroup) child, fields);
        }
    }

    /**
     * Shows the record, or an empty new record (with the columns' defaults) when it is null.
     */
    public void initForm(ODataRow record) {
        OModel model = model();
        List<OField> fields = fields();
        // Every field is bound in this first pass so that each editor exists before setValue needs
        // it in the second pass.
        for (OField field : fields) {
            OColumn column = model.getColumn(field.getFieldName());
            if (column != null) field.bind(model, column);
            else field.setVisibility(GONE);
        }
        for (OField field : fields) {
            OColumn column = field.getColumn();
            if (column != null) field.setValue(record != null ? record.get(column.getName()) : column.getDefaultValue());
        }
    }

    /**
     * The form's values, or null when a required field is empty (that field then shows an error).
     */
    public OValues getValues() {
        OValues values = new OValues();
        boolean valid = true;
        for (OField field : fields()) {
            // Unbound, hidden fields are skipped and add no key.
            if (field.getColumn() == null) continue;
            Object value = field.getValue();
            // The loop does not stop at the first failure, so every empty required field shows its
            // error at once; values are still gathered, but null is returned.
            if (value == null && field.getColumn().isRequired()) {
                field.setError(getContext().getString(R.string.error_provide_value));
                valid = false;
            }
            // Empty optional fields are put as null, so the key is present with no value.
            values.put(field.getFieldName(), value);
        }
        return valid ? values : null;
    }
}
