/*
 * Maps stock.move to a local OModel with one display_name column, which the constructor sets as
 * the name column for its records after the base setup.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class StockMove extends OModel {

    OColumn display_name = new OColumn("Name", OVarchar.class)
            .setSize(64);

    public StockMove(Context context, OUser user) {
        super(context, "stock.move", user);
        setDefaultNameColumn("display_name");
    }
}
