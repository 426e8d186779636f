/*
 * Declares the local model for bank statements. Its columns mirror the server's
 * account.bank.statement fields, and each statement points at an AccountJournal through a
 * many-to-one link. uri() exposes the rows through the statement's sync content authority.
 */
package be.alvato.addons.finance.models;

import android.content.Context;
import android.net.Uri;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.ODate;
import be.branovex.core.orm.fields.types.OFloat;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class AccountBankStatement extends OModel {
    public static final String AUTHORITY = "be.alvato.core.provider.content.sync.account_bank_statement";

    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn balance_end = new OColumn("Ending Balance", OFloat.class);
    OColumn balance_start = new OColumn("Starting Balance", OFloat.class);
    OColumn balance_end_real = new OColumn("Computed Balance", OFloat.class);
    OColumn date = new OColumn("Date", ODate.class);
    /**
     * setRequired makes the journal link mandatory, so a statement without a journal is not a
     * valid record for this model.
     */
    OColumn journal_id = new OColumn("Journal", AccountJournal.class,
            OColumn.RelationType.ManyToOne).setRequired();

    public AccountBankStatement(Context context, OUser user) {
        super(context, "account.bank.statement", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
