/*
 * Shows a single bank statement in a form, or an empty form titled as new when no record id is
 * given. The record id comes from the "_id" intent extra and is read through
 * AccountBankStatement.browse. The company currency symbol is written next to the start, end and
 * real balance fields.
 */
package be.alvato.addons.finance;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.addons.finance.models.AccountBankStatement;
import be.melmenix.OForm;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.utils.OAppBarUtils;

public class BankDetailsActivity extends AppCompatActivity{

    public static final String TAG = "BankDetailsActivity";
    private ODataRow record = null;
    private OForm mForm;
    private ActionBar actionBar;
    private AccountBankStatement accountBankStatement;
    private Bundle extra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_details);
        OAppBarUtils.setAppBar(this, true);
        actionBar = getSupportActionBar();
        accountBankStatement = new AccountBankStatement(this, null);
        extra = getIntent().getExtras();
        init();
    }

    /**
     * The presence of "_id" in the extras decides between viewing a stored statement and starting
     * a new one.
     */
    private boolean hasRecordInExtra(){
        return (extra != null && extra.containsKey("_id"));
    }

    private void init(){

        mForm = (OForm) findViewById(R.id.bankForm);

        TextView currency_symbol = (TextView) findViewById(R.id.currency_symbol_start);
        TextView currency_symbol_end = (TextView) findViewById(R.id.currency_symbol_end);
        TextView currency_symbol_real = (TextView) findViewById(R.id.currency_symbol_real);

        if(!hasRecordInExtra()){
            mForm.initForm(null);
            actionBar.setTitle(R.string.label_new);
        }else{
            // browse returns null when no statement has that id, and the activity is then
            // finished.
            record = accountBankStatement.browse(extra.getInt("_id"));
            if(record == null)
                finish();
            mForm.initForm(record);
        }

        // Stays empty when no company currency row exists, so the three labels show nothing.
        String symbol = "";

        ODataRow ob = ResCompany.getCurrency(this);
        if ( ob != null)
            symbol = ob.getString("symbol");

        currency_symbol.setText(symbol);
        currency_symbol_end.setText(symbol);
        currency_symbol_real.setText(symbol);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The app-bar home button closes the screen and returns to the list.
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bank_details, menu);
        return true;
    }

}
