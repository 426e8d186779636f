/*
 * Marks a column as a selection key, stored in SQLite as TEXT.
 */
package be.branovex.core.orm.fields.types;

public class OSelection extends OFieldType {
    public OSelection() {
        super("TEXT");
    }
}
