/*
 * Local company model whose currency column is a many-to-one link to ResCurrency. Storing a
 * company from server data also stores its currency, fetched with browse. getCurrency resolves the
 * signed-in user's company to its currency row.
 */
package be.branovex.base.addons.res;

import android.content.Context;

import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

import java.util.List;

public class ResCompany extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn currency_id = new OColumn("Currency", ResCurrency.class, OColumn.RelationType.ManyToOne);

    public ResCompany(Context context, OUser user) {
        super(context, "res.company", user);
    }

    /**
     * Stores the company and its currency.
     */
    @Override
    public ODataRow quickCreateRecord(ODataRow serverRow) {
        ODataRow company = super.quickCreateRecord(serverRow);
        if (company != null) {
            ResCurrency currencies = new ResCurrency(getContext(), getUser());
            // When browse finds no currency for that id, only the company is stored and the
            // company row is still returned.
            ODataRow currency = currencies.browse(company.getInt("currency_id"));
            if (currency != null) currencies.quickCreateRecord(currency);
        }
        return company;
    }

    /**
     * The currency of the current user's company, or null before the company is synced.
     */
    public static ODataRow getCurrency(Context context) {
        // The model is built with a null user and getUser is checked afterwards; when it is null,
        // the method returns null before any query.
        ResCompany companies = new ResCompany(context, null);
        if (companies.getUser() == null) return null;
        List<ODataRow> rows = companies.select(null, "id = ?",
                new String[]{String.valueOf(companies.getUser().getCompanyId())});
        // Only the first row matching the user's company id is used, and with no stored company
        // row the result is null.
        return rows.isEmpty() ? null : new ResCurrency(context, null).browse(rows.get(0).getInt("currency_id"));
    }
}
