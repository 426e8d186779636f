/*
 * Binds the server model mail.message for a given user through OModel, declaring a single text
 * column labelled Name.
 */
package be.alvato.addons.messages.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class MailMessage extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public MailMessage(Context context, OUser user) {
        super(context, "mail.message", user);
    }
}
