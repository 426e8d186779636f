/*
 * Binds the Odoo model "sale.order" to a context and user through OModel.
 */
package be.alvato.addons.sales.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class SaleOrder extends OModel {

    public SaleOrder(Context context, OUser account) {
        super(context, "sale.order", account);
    }
}
