/*
 * Maps stock.transfer_details_items to a local OModel with a single name column, which the
 * constructor sets as the default name column after the base setup.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class StockTransferDetailsItems extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class)
            .setSize(64);

    public StockTransferDetailsItems(Context context, OUser user) {
        super(context, "stock.transfer_details_items", user);
        setDefaultNameColumn("name");
    }
}
