/*
 * Marks a column as boolean, stored in SQLite as INTEGER.
 */
package be.branovex.core.orm.fields.types;

public class OBoolean extends OFieldType {
    public OBoolean() {
        super("INTEGER");
    }
}
