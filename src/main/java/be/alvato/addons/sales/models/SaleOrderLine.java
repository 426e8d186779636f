/*
 * Binds the Odoo model "sale.order.line" to a context and user through OModel.
 */
package be.alvato.addons.sales.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class SaleOrderLine extends OModel{

    public SaleOrderLine(Context context, OUser account) {
        super(context, "sale.order.line", account);
    }
}
