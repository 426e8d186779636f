/*
 * Marks a column as a date, stored in SQLite as TEXT.
 */
package be.branovex.core.orm.fields.types;

public class ODate extends OFieldType {
    public ODate() {
        super("TEXT");
    }
}
