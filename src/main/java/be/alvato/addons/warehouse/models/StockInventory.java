/*
 * Maps the server model stock.inventory to a local OModel that declares no columns of its own.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class StockInventory extends OModel {

    public StockInventory(Context context, OUser user) {
        super(context, "stock.inventory", user);
    }
}
