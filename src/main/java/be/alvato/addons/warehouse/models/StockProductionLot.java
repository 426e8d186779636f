/*
 * Maps the server model "stock.production.lot" to a local model with a single varchar Name column,
 * passing the context and user unchanged to the OModel base constructor.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class StockProductionLot extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public StockProductionLot(Context context, OUser user) {
        super(context, "stock.production.lot", user);
    }
}
