/*
 * Maps the server model purchase.order to a local OModel that declares no columns of its own.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class PurchaseOrder extends OModel {
    public PurchaseOrder(Context context, OUser user) {
        super(context, "purchase.order", user);
    }
}
