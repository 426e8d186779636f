/*
 * A local model of the server's "res.partner" records that keeps just a text "name" column, in the
 * local table res_partner.
 */
package be.branovex.base.addons.res;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class ResPartner extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public ResPartner(Context context, OUser user) {
        super(context, "res.partner", user);
    }
}
