/*
 * Maps stock.quant to a local OModel. Each record holds an integer quantity plus many-to-one links
 * to one StockProductionLot record and one StockLocation record.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OInteger;
import be.branovex.core.support.OUser;

public class StockQuant extends OModel {

    OColumn qty = new OColumn("Quantity", OInteger.class);
    OColumn lot_id = new OColumn("Lot", StockProductionLot.class, OColumn.RelationType.ManyToOne);
    OColumn location_id = new OColumn("Emplacement", StockLocation.class, OColumn.RelationType.ManyToOne);

    public StockQuant(Context context, OUser user) {
        super(context, "stock.quant", user);
    }
}
