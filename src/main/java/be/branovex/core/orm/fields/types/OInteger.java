/*
 * Marks a column as a whole number, stored in SQLite as INTEGER.
 */
package be.branovex.core.orm.fields.types;

public class OInteger extends OFieldType {
    public OInteger() {
        super("INTEGER");
    }
}
