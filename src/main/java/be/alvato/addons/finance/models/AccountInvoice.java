/*
 * Maps server invoices onto one local model across server versions. The constructor switches the
 * remote model from account.invoice to account.move when the user's server reports version 13 or
 * later. Version annotations limit each renamed field to the versions that carry it. Each renamed
 * pair feeds a stored local column through a store method that copies whichever name the record
 * holds. Screens can therefore read _reference, _invoice_date, _invoice_due_date and
 * _amount_residual without checking the version. partner_name is filled the same way from the
 * partner link, for use in searches.
 */
package be.alvato.addons.finance.models;

import android.content.Context;
import android.net.Uri;

import be.alvato.addons.sales.models.CrmTeam;
import be.branovex.base.addons.res.ResPartner;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.OValues;
import be.branovex.core.orm.annotation.Odoo;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.ODate;
import be.branovex.core.orm.fields.types.OFloat;
import be.branovex.core.orm.fields.types.OSelection;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

import org.json.JSONArray;

public class AccountInvoice extends OModel {
    public static final String AUTHORITY = "be.alvato.core.provider.content.sync.account_invoice";

    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn partner_id = new OColumn("Vendor", ResPartner.class,
            OColumn.RelationType.ManyToOne);

    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn reference = new OColumn("Reference", OVarchar.class);
    @Odoo.api.v13
    @Odoo.api.v14
    @Odoo.api.v15
    OColumn ref = new OColumn("Reference", OVarchar.class);

    /**
     * Stored locally only. storeReference fills it from reference on version 9 to 12 records and
     * from ref on versions 13 to 15, so one column serves both.
     */
    @Odoo.Functional(depends = {"reference", "ref"}, method = "storeReference", store = true)
    OColumn _reference = new OColumn("Reference", OVarchar.class).setLocalColumn();

    OColumn state = new OColumn("State", OSelection.class)
            .addSelection("draft", "Draft")
            .addSelection("proforma", "Pro-forma")
            .addSelection("open", "Open")
            .addSelection("paid", "Paid")
            .addSelection("cancel", "Cancelled");

    /**
     * The invoice kind lives in type up to version 13 and in move_type from version 14, which is
     * why the same selection is declared twice.
     */
    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    @Odoo.api.v13
    OColumn type = new OColumn("State", OSelection.class)
            .addSelection("out_invoice", "Customer Invoice")
            .addSelection("in_invoice", "Vendor Bill")
            .addSelection("out_refund", "Customer Refund")
            .addSelection("in_refund", "Vendor Refund");

    @Odoo.api.v14
    @Odoo.api.v15
    OColumn move_type = new OColumn("State", OSelection.class)
            .addSelection("out_invoice", "Customer Invoice")
            .addSelection("in_invoice", "Vendor Bill")
            .addSelection("out_refund", "Customer Refund")
            .addSelection("in_refund", "Vendor Refund");

    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn date_invoice = new OColumn("Bill Date", ODate.class);
    @Odoo.api.v13
    @Odoo.api.v14
    @Odoo.api.v15
    OColumn invoice_date = new OColumn("Invoice Date", ODate.class);

    /**
     * Filled by storeInvoiceDate from date_invoice or invoice_date, whichever the synced record
     * carries.
     */
    @Odoo.Functional(depends = {"date_invoice", "invoice_date"}, method = "storeInvoiceDate", store = true)
    OColumn _invoice_date = new OColumn("Invoice Date", ODate.class).setLocalColumn();


    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn date_due = new OColumn("Due Date", ODate.class);
    @Odoo.api.v13
    @Odoo.api.v14
    @Odoo.api.v15
    OColumn invoice_date_due = new OColumn("Due Date", ODate.class);

    @Odoo.Functional(depends = {"date_due", "invoice_date_due"}, method = "storeInvoiceDueDate", store = true)
    OColumn _invoice_due_date = new OColumn("Due Date", ODate.class).setLocalColumn();

    OColumn journal_id = new OColumn("Journal", AccountJournal.class,
            OColumn.RelationType.ManyToOne);

    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn payment_term_id = new OColumn("Payment Term", AccountPaymentTerm.class,
            OColumn.RelationType.ManyToOne);

    @Odoo.api.v13
    @Odoo.api.v14
    @Odoo.api.v15
    OColumn invoice_payment_term_id = new OColumn("Payment Term", AccountPaymentTerm.class,
            OColumn.RelationType.ManyToOne);

    OColumn user_id = new OColumn("Salesperson", ResUsers.class,
            OColumn.RelationType.ManyToOne);

    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn team_id = new OColumn("Sales Team", CrmTeam.class,
            OColumn.RelationType.ManyToOne);

    OColumn amount_tax = new OColumn("Tax", OFloat.class);
    OColumn amount_untaxed = new OColumn("Untaxed Amount", OFloat.class);


    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn residual = new OColumn("Amount Due", OFloat.class);
    @Odoo.api.v13
    @Odoo.api.v14
    @Odoo.api.v15
    OColumn amount_residual = new OColumn("Amount Due", OFloat.class);

    /**
     * Version 13 names the payment state invoice_payment_state, while versions 14 and 15 call it
     * payment_state. No local column merges the two.
     */
    @Odoo.api.v13
    OColumn invoice_payment_state = new OColumn("Invoice Payment State", OSelection.class)
            .addSelection("not_paid", "Not paid")
            .addSelection("in_payment", "In Payment")
            .addSelection("paid", "Paid");

    @Odoo.api.v14
    @Odoo.api.v15
    OColumn payment_state = new OColumn("Invoice Payment State", OSelection.class)
            .addSelection("not_paid", "Not paid")
            .addSelection("in_payment", "In Payment")
            .addSelection("paid", "Paid");

    @Odoo.Functional(depends = {"residual", "amount_residual"}, method = "storeAmountResidual", store = true)
    OColumn _amount_residual = new OColumn("Amount Due", ODate.class).setLocalColumn();

    OColumn amount_total = new OColumn("Amount", OFloat.class);

    /**
     * Local copy of the partner's display name, written by storePartnerName when a record is
     * stored. The live search in AccountInvoiceSyncProvider checks for this column in its
     * selection.
     */
    @Odoo.Functional(depends = {"partner_id"}, method = "storePartnerName", store = true)
    OColumn partner_name = new OColumn("Name", OVarchar.class).setLocalColumn();

    private Context mContext = null;

    public AccountInvoice(Context context, OUser user){
        super(context, "account.invoice", user);
        mContext = context;
        // The null checks let the model be built without a user or with an unknown version; in
        // those cases it keeps the account.invoice name. For example, version 14 gives
        // account.move, while version 12 keeps account.invoice.
        if (getUser() != null && getUser().getVersionNumber() != null &&
                getUser().getVersionNumber() >= 13) {
            setModelName("account.move");
        }
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    /**
     * Adds the live_searchable path segment that AccountInvoiceSyncProvider registers. That
     * provider answers it with a server search when nothing matches locally.
     */
    public Uri liveSearchURI() {
        return uri().buildUpon().appendPath("live_searchable").build();
    }

    /**
     * partner_id arrives as the string false when unset, otherwise as a JSON array of id and name.
     * Element 1 is the name, so [7, "Acme"] stores Acme. An unset link, or any exception such as a
     * value that is not an array, yields an empty string.
     */
    public String storePartnerName(OValues values) {
        try {
            if (!values.getString("partner_id").equals("false")) {
                Object partnerName = values.get("partner_id");
                return "" + ((JSONArray) partnerName).get(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Each store method returns the older field name's value when the values contain it, and
     * otherwise the newer one. For example, a version 14 record has no date_invoice key, so
     * invoice_date is returned.
     */
    public String storeInvoiceDate(OValues values) {
        if (values.contains("date_invoice"))
            return values.getString("date_invoice");
        return values.getString("invoice_date");
    }

    public String storeInvoiceDueDate(OValues values) {
        if (values.contains("date_due"))
            return values.getString("date_due");
        return values.getString("invoice_date_due");
    }

    public String storeReference(OValues values) {
        if (values.contains("reference"))
            return values.getString("reference");
        return values.getString("ref");
    }

    /**
     * Amount due follows the same rule: residual for version 9 to 12 records, amount_residual for
     * later ones.
     */
    public String storeAmountResidual(OValues values) {
        if (values.contains("residual"))
            return values.getString("residual");
        return values.getString("amount_residual");
    }
}
