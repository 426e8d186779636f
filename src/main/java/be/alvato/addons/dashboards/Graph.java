/*
 * Holds the settings of one chart: its model, name, group-by, chart type and measure field. The
 * label and value getters fall back to the fields list when nothing was set explicitly.
 */
package be.alvato.addons.dashboards;

import java.util.ArrayList;

/**
 * Modal to store all values of ir.graph according to model.
 */
public class Graph {

    String name;
    ArrayList<Field> fields;
    String group_by;
    /**
     * Defaults to BAR, so a freshly loaded board draws a bar chart until another type is picked.
     */
    ChartTypes type = ChartTypes.BAR;
    String res_model;
    Field valuesField;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Field> getFields() {
        // Never returns null; when fields is unset a new empty list is returned, so adding to it
        // does not change the graph.
        return fields != null ? fields : new ArrayList<Field>();
    }

    public ArrayList<String> getFieldsKeys() {
        ArrayList<String> keys = new ArrayList<>();
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                keys.add(fields.get(i).getKey());
            }
        }
        return keys;
    }

    public ArrayList<String> getFieldsString() {
        ArrayList<String> keys = new ArrayList<>();
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                keys.add(fields.get(i).getString());
            }
        }
        return keys;
    }

    public void setFields(ArrayList<Field> fields) {
        this.fields = fields;
    }

    public String getGroup_by() {
        return group_by;
    }

    public void setGroup_by(String group_by) {
        this.group_by = group_by;
    }

    /**
     * An explicit group_by takes precedence; otherwise the key of the first many2one field is
     * used, or null if there is none.
     */
    public String getLabelsField() {
        if (group_by != null)
            return group_by;
        for (Field key : getFields()) {
            if (key.getType().equals("many2one")) {
                return key.getKey();
            }
        }
        return null;
    }

    /**
     * An explicitly set field takes precedence; otherwise the first monetary, integer or float
     * field in list order is used, or null if there is none.
     */
    public Field getValuesField() {
        if (valuesField != null) {
            return valuesField;
        }
        for (Field key : getFields()) {
            if (key.getType().equals("monetary") || key.getType().equals("integer") || key.getType().equals("float")) {
                return key;
            }
        }
        return null;
    }

    public void setValuesField(Field valuesField) {
        this.valuesField = valuesField;
    }

    public ChartTypes getType() {
        return type;
    }

    public void setType(ChartTypes chartType) {
        type = chartType;
    }

    public String getRes_model() {
        return res_model;
    }

    public void setRes_model(String res_model) {
        this.res_model = res_model;
    }

    public enum ChartTypes {
        BAR,
        LINE,
        PIE
    }

    @Override
    public String toString() {
        return "Graph{" +
                "name='" + name + '\'' +
                ", fields=" + fields +
                ", group_by='" + group_by + '\'' +
                ", type=" + type +
                ", res_model='" + res_model + '\'' +
                ", valuesField=" + valuesField +
                '}';
    }
}
