/*
 * Shows whether the user is premium and offers two purchases through the billing processor of the
 * shared InAppHelper singleton. One is the premium subscription and the other is the one-off item
 * named by the first purchase identifier in OConstants. The one-off button is disabled once that
 * item is owned. A click on any view other than the premium button starts the one-off purchase.
 */
package be.alvato.inapppurchase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.inapppurchase.helpers.InAppHelper;
import be.branovex.datas.OConstants;
import be.branovex.core.utils.OAppBarUtils;

/**
 * The upgrade screen: the premium subscription and the purchasable modules, bought through the store.
 */
public class InAppUpgrade extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        OAppBarUtils.setAppBar(this, true);
        setTitle(R.string.title_settings_upgrade);
        InAppHelper helper = InAppHelper.getInstance();
        ((TextView) findViewById(R.id.text_upgrade_status)).setText(helper.isPremium()
                ? R.string.label_upgrade_premium : R.string.label_upgrade_free);
        findViewById(R.id.button_upgrade_premium).setOnClickListener(this);
        findViewById(R.id.button_upgrade_finance).setOnClickListener(this);
        // Ownership is read only here in onCreate, so a purchase finished while the screen stays
        // open leaves the button enabled until the activity is recreated.
        findViewById(R.id.button_upgrade_finance).setEnabled(!helper.purchasedInApp(OConstants.getPurchaseIdentifiers()[0]));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_upgrade_premium) {
            InAppHelper.getInstance().getBillingProcessor().subscribe(this, OConstants.PREMIUM_SUBSCRIPTION);
        } else {
            InAppHelper.getInstance().getBillingProcessor().purchase(this, OConstants.getPurchaseIdentifiers()[0]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
