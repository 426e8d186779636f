/*
 * Describes one model column as either a typed value or a many-to-one relation. It is built
 * through chained setters, each returning the same column, so a whole definition reads as one
 * expression. The name is not given at construction: setName supplies it afterwards, and
 * setFunctional records the computing method and what it depends on. getSqlType derives the SQLite
 * storage type from these settings. A relation is stored as an INTEGER key; otherwise the field
 * type class is instantiated and asked for its type.
 */
package be.branovex.core.orm.fields;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.types.OFieldType;

import java.util.LinkedHashMap;

/**
 * One column of a model: a typed value, or a relation to another model. The model's field name is the column's.
 */
public class OColumn {
    public enum RelationType {
        ManyToOne
    }

    private String name;
    private final String label;
    private Class<? extends OFieldType> type;
    private Class<? extends OModel> relatedModel;
    private RelationType relationType;
    private boolean required, local;
    private int size;
    private Object defaultValue;
    /**
     * Insertion-ordered, so choices come back in the order addSelection added them; adding an
     * existing key again replaces its label but keeps its first position.
     */
    private final LinkedHashMap<String, String> selections = new LinkedHashMap<>();
    private String functionalMethod;
    /**
     * Starts as an empty array rather than null, so a column that was never made functional can
     * still be iterated for its dependencies.
     */
    private String[] functionalDepends = {};

    public OColumn(String label, Class<? extends OFieldType> type) {
        this.label = label;
        this.type = type;
    }

    /**
     * A relation column leaves type null; getSqlType checks relatedModel first, so it never tries
     * to instantiate that null type.
     */
    public OColumn(String label, Class<? extends OModel> relatedModel, RelationType relationType) {
        this.label = label;
        this.relatedModel = relatedModel;
        this.relationType = relationType;
    }

    public OColumn setRequired() {
        required = true;
        return this;
    }

    public OColumn setSize(int size) {
        this.size = size;
        return this;
    }

    public OColumn setDefaultValue(Object value) {
        defaultValue = value;
        return this;
    }

    public OColumn setLocalColumn() {
        local = true;
        return this;
    }

    public OColumn addSelection(String key, String label) {
        selections.put(key, label);
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFunctional(String method, String[] depends) {
        functionalMethod = method;
        functionalDepends = depends;
    }


    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public Class<? extends OFieldType> getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * A typed column has no relation type set, so this is false for it.
     */
    public boolean isManyToOne() {
        return relationType == RelationType.ManyToOne;
    }

    public Class<? extends OModel> getRelatedModel() {
        return relatedModel;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public LinkedHashMap<String, String> getSelections() {
        return selections;
    }

    public String getFunctionalMethod() {
        return functionalMethod;
    }

    public String[] getFunctionalDepends() {
        return functionalDepends;
    }


    public String getSqlType() {
        // Relations come first: the column stores the related record's id, whatever the type field
        // holds.
        if (relatedModel != null) return "INTEGER";
        try {
            // The field type needs a public no-argument constructor; OFloat, for example, gives
            // REAL, and a class that can't be instantiated falls back to TEXT below.
            return type.newInstance().getSqlType();
        } catch (ReflectiveOperationException e) {
            return "TEXT";
        }
    }
}
