/*
 * Support request form that collects a name, company, phone and message and, for premium users,
 * sends them as a helpdesk request. The send menu item checks InAppHelper's premium flag first,
 * and non-premium users are sent to InAppUpgrade. Premium users pass through checkRequirements.
 * Only a valid form is turned into labelled text, with device information appended, and passed to
 * IntentUtils.requestHelpDesk.
 */
package be.alvato.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import be.alvato.R;
import be.alvato.inapppurchase.InAppUpgrade;
import be.alvato.inapppurchase.helpers.InAppHelper;
import be.branovex.core.utils.IntentUtils;
import be.branovex.core.utils.OAppBarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Support Activity
 *
 */
public class SupportActivity extends AppCompatActivity {

    @BindView(R.id.edit_support_name)
    EditText editSupportName;
    @BindView(R.id.edit_support_company)
    EditText editSupportCompany;
    @BindView(R.id.edit_support_phone)
    EditText editSupportPhone;
    @BindView(R.id.edit_support_message)
    EditText editSupportMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        ButterKnife.bind(this);

        setTitle(R.string.title_support);
        OAppBarUtils.setAppBar(this, true);

    }

    /**
     * Name and message are required and are checked in that order. The first empty one gets an
     * error and focus, and the method returns false, so with both empty only the name is flagged.
     * Company and phone may be left blank.
     */
    public boolean checkRequirements() {
        if (TextUtils.isEmpty(editSupportName.getText())) {
            editSupportName.setError(getString(R.string.support_provide_name));
            editSupportName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(editSupportMessage.getText())) {
            editSupportMessage.setError(getString(R.string.support_provide_comment));
            editSupportMessage.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.support_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the form, and each case then goes on to the superclass.
                finish();
                break;
            case R.id.label_action_support_send:
                if (InAppHelper.getInstance().isPremium()) {
                    if (checkRequirements()) {
                        startHelpDeskIntent();
                    }
                } else {
                    startActivity(new Intent(this, InAppUpgrade.class));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startHelpDeskIntent() {
        IntentUtils.requestHelpDesk(this, buildSupportContent() + IntentUtils.deviceInformations(this));
        // Only the message is cleared after sending, so name, company and phone stay filled for
        // another request.
        editSupportMessage.setText("");
    }

    private String buildSupportContent() {
        // A blank company or phone still produces its label, followed by an empty value.
        return "Name : " + editSupportName.getText().toString() + "\n"
                + "Company : " + editSupportCompany.getText().toString() + "\n"
                + "Phone : " + editSupportPhone.getText().toString() + "\n"
                + "Message : " + editSupportMessage.getText().toString();
    }
}
