/*
 * Screen that shows one invoice, read-only. It takes the local `_id` of the invoice from the
 * launching intent and loads the row through the AccountInvoice model. It fills a bound form plus
 * four total fields. With no `_id` the form starts empty and the screen is titled as new.
 */
package be.alvato.addons.finance;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.addons.finance.models.AccountInvoice;
import be.melmenix.OForm;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OUser;
import be.branovex.core.utils.OAppBarUtils;

public class AccountInvoiceDetailsActivity extends AppCompatActivity {
    public static final String TAG = "AccountInvoiceDetailsActivity";

    private OForm mForm;
    private Bundle extra;
    private ODataRow record = null;
    private AccountInvoice resCustomerInvoices;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);
        OAppBarUtils.setAppBar(this, true);
        actionBar = getSupportActionBar();
        // A null user is passed to the model constructor.
        resCustomerInvoices = new AccountInvoice(this, null);
        extra = getIntent().getExtras();
        init();
    }

    /**
     * Only the presence of the `_id` key decides between a new form and showing an existing
     * record.
     */
    private boolean hasRecordInExtra() {
        return extra != null && extra.containsKey("_id");
    }

    private void init() {
        mForm = (OForm) findViewById(R.id.invoiceForm);
        // For servers from version 13 the form is pointed at `account.move` instead of the model
        // it was declared with.
        if(OUser.current(this).getVersionNumber() >= 13) {
            mForm.setModel("account.move");
        }
        TextView total_untaxed = (TextView) findViewById(R.id.text_untaxed);
        TextView tax = (TextView) findViewById(R.id.text_tax);
        TextView total = (TextView) findViewById(R.id.text_amount_total);
        TextView amount_total_due = (TextView) findViewById(R.id.text_amount_due);


        if (!hasRecordInExtra()) {
            mForm.initForm(null);
            actionBar.setTitle(R.string.label_new);

        } else {
            record = resCustomerInvoices.browse(extra.getInt("_id"));
            // A missing local row closes the screen at once, so the totals below are never read
            // from a null record.
            if (record == null) {
                finish();
                return;
            }

            // When the company has no currency, the amounts are shown with no symbol.
            String symbol = "";

            ODataRow currency = ResCompany.getCurrency(this);
            if (currency != null) {
                symbol = currency.getString("symbol");
            }
            // Each amount is rounded to two decimals and the symbol is appended with no space,
            // e.g. 1234.5 with "€" gives "1234.50€". `String.format` uses the default locale, so
            // the decimal separator can differ.
            total_untaxed.setText(String.format("%.2f", record.getFloat("amount_untaxed")) + symbol);
            tax.setText(String.format("%.2f", record.getFloat("amount_tax")) + symbol);
            total.setText(String.format("%.2f", record.getFloat("amount_total")) + symbol);
            amount_total_due.setText(String.format("%.2f", record.getFloat("_amount_residual")) + symbol);

            mForm.initForm(record);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes the screen. The event still goes on to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoice_details, menu);
        return true;
    }
}
