/*
 * Maps stock.location to a local OModel with one display_name column, which the constructor sets
 * as the name column for its records once the base model is built.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class StockLocation extends OModel {

    OColumn display_name = new OColumn("Name", OVarchar.class)
            .setSize(64);

    public StockLocation(Context context, OUser user) {
        super(context, "stock.location", user);
        setDefaultNameColumn("display_name");
    }

}
