package be.branovex.core.orm;

/**
 * Values to write to a model, column to value.
 */
public class OValues extends ODataRow {

    public ODataRow toDataRow() {
        return new ODataRow(this);
    }
}
