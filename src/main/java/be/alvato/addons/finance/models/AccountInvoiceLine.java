/*
 * Declares the local model for invoice lines synced from account.invoice.line, with name, creation
 * date, unit price and subtotal columns. uri() publishes it under its own sync authority.
 */
package be.alvato.addons.finance.models;

import android.content.Context;
import android.net.Uri;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OFloat;
import be.branovex.core.orm.fields.types.OInteger;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class AccountInvoiceLine extends OModel {
    public static final String AUTHORITY = "be.alvato.core.provider.content.sync.account_invoice_line";

    OColumn name = new OColumn("Invoice name", OVarchar.class);
    OColumn create_date = new OColumn("Create Date", OVarchar.class);
    OColumn price_unit = new OColumn("Unit Price", OFloat.class);
    OColumn price_subtotal = new OColumn("Subtotal Price", OFloat.class);
    OColumn price_subtotal_signed = new OColumn("Subtotal signed Price", OFloat.class);
    /**
     * The product is kept as a plain integer rather than a relation, so no product record is
     * linked or loaded with the line.
     */
    OColumn product_id = new OColumn("Product Id", OInteger.class);

    public AccountInvoiceLine(Context context, OUser user){
        super(context, "account.invoice.line", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
