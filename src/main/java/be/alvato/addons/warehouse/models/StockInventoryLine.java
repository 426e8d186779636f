/*
 * Maps the server model stock.inventory.line to a local OModel that declares no columns of its
 * own.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class StockInventoryLine extends OModel {

    public StockInventoryLine(Context context, OUser user) {
        super(context, "stock.inventory.line", user);
    }
}
