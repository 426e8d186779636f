/*
 * Maps the server model product.uom to a local OModel that holds only a name per unit;
 * ProductProduct.uom_id points at these records.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class ProductUom extends OModel {
    public static final String TAG = "ProductUom";

    OColumn name = new OColumn("Name", OVarchar.class);

    public ProductUom(Context context, OUser user) {
        super(context, "product.uom", user);
    }
}
