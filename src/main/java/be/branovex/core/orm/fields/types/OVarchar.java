/*
 * Marks a column as short text, stored in SQLite as TEXT.
 */
package be.branovex.core.orm.fields.types;

public class OVarchar extends OFieldType {
    public OVarchar() {
        super("TEXT");
    }
}
