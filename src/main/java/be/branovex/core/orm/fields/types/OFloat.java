/*
 * Marks a column as a floating number, stored in SQLite as REAL.
 */
package be.branovex.core.orm.fields.types;

public class OFloat extends OFieldType {
    public OFloat() {
        super("REAL");
    }
}
