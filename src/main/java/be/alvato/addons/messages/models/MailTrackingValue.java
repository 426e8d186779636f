/*
 * Keeps a local copy of mail tracking records, the typed before and after values of a field
 * change, each tied to a MailMessage. The two extra columns old_value and new_value hold one
 * string per side, computed by storeOldValue and storeNewValue. Those methods choose which typed
 * column to read from field_type.
 */
package be.alvato.addons.messages.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.OValues;
import be.branovex.core.orm.annotation.Odoo;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class MailTrackingValue extends OModel {

    /**
     * Many-to-one link to the message that carries this change.
     */
    OColumn mail_message_id = new OColumn("Message", MailMessage.class, OColumn
            .RelationType.ManyToOne);
    OColumn field = new OColumn("Changed Field", OVarchar.class);
    OColumn field_desc = new OColumn("Field Description", OVarchar.class);
    OColumn field_type = new OColumn("Field Type", OVarchar.class);

    /**
     * Every typed column is declared as varchar, so each computed value reads back as a string
     * whatever the field type.
     */
    OColumn old_value_integer = new OColumn("Old Value Integer", OVarchar.class);
    OColumn old_value_float = new OColumn("Old Value Float", OVarchar.class);
    OColumn old_value_monetary = new OColumn("Old Value Monetary", OVarchar.class);
    OColumn old_value_char = new OColumn("Old Value Char", OVarchar.class);
    OColumn old_value_text = new OColumn("Old Value Text", OVarchar.class);
    OColumn old_value_datetime = new OColumn("Old Value DateTime", OVarchar.class);

    OColumn new_value_integer = new OColumn("New Value Integer", OVarchar.class);
    OColumn new_value_float = new OColumn("New Value Float", OVarchar.class);
    OColumn new_value_monetary = new OColumn("New Value Monetary", OVarchar.class);
    OColumn new_value_char = new OColumn("New Value Char", OVarchar.class);
    OColumn new_value_text = new OColumn("New Value Text", OVarchar.class);
    OColumn new_value_datetime = new OColumn("New Value DateTime", OVarchar.class);

    /**
     * The depends list covers field_type and each old_value_* column that storeOldValue can read.
     */
    @Odoo.Functional(depends = {
            "field_type", "old_value_integer", "old_value_float", "old_value_monetary",
            "old_value_char", "old_value_text", "old_value_datetime"
    }, method = "storeOldValue", store = true)
    OColumn old_value = new OColumn("Old Value", OVarchar.class).setLocalColumn();

    @Odoo.Functional(depends = {
            "field_type", "new_value_integer", "new_value_float", "new_value_monetary",
            "new_value_char", "new_value_text", "new_value_datetime"
    }, method = "storeNewValue", store = true)
    OColumn new_value = new OColumn("New Value", OVarchar.class).setLocalColumn();

    public MailTrackingValue(Context context, OUser user) {
        // Binds this class to the server model named mail.tracking.value.
        super(context, "mail.tracking.value", user);
    }

    // Many2one and selection values are kept in the char column, booleans in the integer one.
    public String storeOldValue(OValues values) {
        String type = values.getString("field_type");
        if (type.equals("many2one") || type.equals("selection")) {
            type = "char";
        } else if (type.equals("boolean")) {
            type = "integer";
        }
        // The column name is built from the mapped type. For example, field_type "boolean" reads
        // old_value_integer, and "float" reads old_value_float.
        return values.getString("old_value_" + type);
    }

    /**
     * Mirrors storeOldValue on the new_value_* columns, so the two type mappings must be kept
     * identical.
     */
    public String storeNewValue(OValues values) {
        String type = values.getString("field_type");
        if (type.equals("many2one") || type.equals("selection")) {
            type = "char";
        } else if (type.equals("boolean")) {
            type = "integer";
        }
        return values.getString("new_value_" + type);
    }
}
