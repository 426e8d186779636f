/*
 * Marks a column as long text, stored in SQLite as TEXT.
 */
package be.branovex.core.orm.fields.types;

public class OText extends OFieldType {
    public OText() {
        super("TEXT");
    }
}
