/*
 * A local model of the server's "res.currency" records, keeping each currency's name and symbol as
 * text columns in the local table res_currency.
 */
package be.branovex.base.addons.res;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class ResCurrency extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn symbol = new OColumn("Symbol", OVarchar.class);

    public ResCurrency(Context context, OUser user) {
        super(context, "res.currency", user);
    }
}
