/*
 * Validates the sign-in form, then does the server work on a background task. The task lists the
 * server's databases when none is given, logs in, stores the account, and pulls the user's own
 * record and company. It reports back a string resource id, with 0 meaning success, and
 * onPostExecute turns that into either the main screen or an error line. When the server has
 * several databases, the form switches to a spinner of them so that the next tap sends the chosen
 * one.
 */
package be.alvato.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.branovex.ODomain;
import be.branovex.Odoo;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.auth.OdooAccountManager;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OUser;
import be.branovex.core.support.OdooCompatActivity;
import be.branovex.core.support.OdooLoginHelper;

import butterknife.ButterKnife;

import org.json.JSONArray;

/**
 * Signs in to the user's own server: its address, the database (typed, or chosen among the server's),
 * the login and the password.
 */
public class OdooLogin extends OdooCompatActivity implements View.OnClickListener {
    EditText edtSelfHostedURL;
    EditText edtUserName;
    EditText edtPassword;
    EditText edtDatabase;
    ViewSwitcher switcherLoginDatabase;
    private Spinner spinnerDatabaseList;
    private TextView txvLoginError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.odoo_login);
        ButterKnife.bind(this);
        spinnerDatabaseList = (Spinner) findViewById(R.id.spinnerDatabaseList);
        txvLoginError = (TextView) findViewById(R.id.txvLoginError);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        txvLoginError.setVisibility(View.GONE);
        // Fields are checked in this order; the first empty one gets the error and the focus, and
        // nothing is sent. The database may be left empty.
        EditText[] required = {edtSelfHostedURL, edtUserName, edtPassword};
        for (EditText field : required) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.error_provide_value));
                field.requestFocus();
                return;
            }
        }
        // Child 1 of the switcher is the database spinner, filled only after a server listed more
        // than one database.
        String database = switcherLoginDatabase.getDisplayedChild() == 1
                ? (String) spinnerDatabaseList.getSelectedItem() : edtDatabase.getText().toString().trim();
        // The order url, database, login, password is the one doInBackground reads from params;
        // the password is not trimmed, so its spaces are kept.
        new LoginProcess().execute(edtSelfHostedURL.getText().toString().trim(), database,
                edtUserName.getText().toString().trim(), edtPassword.getText().toString());
    }

    private void showError(int message) {
        txvLoginError.setText(message);
        txvLoginError.setVisibility(View.VISIBLE);
    }

    private class LoginProcess extends AsyncTask<String, Void, Integer> {
        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has finished.
         */
        private final List<String> databases = new ArrayList<>();

        @Override
        protected Integer doInBackground(String... params) {
            String url = params[0], database = params[1];
            try {
                if (database == null || database.isEmpty()) {
                    JSONArray list = new Odoo(url).getDatabases();
                    for (int i = 0; i < list.length(); i++) databases.add(list.getString(i));
                    // For example, three databases return the select prompt with the list filled,
                    // and none returns it with the list empty. Only a single database is used
                    // without asking.
                    if (databases.size() != 1) return R.string.label_select_database;
                    database = databases.get(0);
                }
                OUser user = new OdooLoginHelper(OdooLogin.this).login(params[2], params[3], database, url, false);
                if (user == null) return R.string.error_invalid_login;
                OdooAccountManager.createAccount(OdooLogin.this, user);
                // The stored account is read back by its Android name and used for the model calls
                // below.
                user = OdooAccountManager.getDetails(OdooLogin.this, user.getAndroidName());
                ResUsers resUsers = new ResUsers(OdooLogin.this, user);
                ODomain domain = new ODomain();
                domain.add("id", "=", user.getUserId());
                resUsers.quickSyncRecords(domain);
                ODataRow company = new ODataRow();
                company.put("id", user.getCompanyId());
                new ResCompany(OdooLogin.this, user).quickCreateRecord(company);
                return 0;
            } catch (Exception e) {
                return R.string.error_server_unreachable;
            }
        }

        @Override
        protected void onPostExecute(Integer error) {
            if (error == 0) {
                startActivity(new Intent(OdooLogin.this, OdooActivity.class));
                finish();
                return;
            }
            if (error == R.string.label_select_database && !databases.isEmpty()) {
                spinnerDatabaseList.setAdapter(new ArrayAdapter<>(OdooLogin.this,
                        android.R.layout.simple_spinner_dropdown_item, databases));
                switcherLoginDatabase.setDisplayedChild(1);
            }
            // The select prompt with an empty list becomes the no-database error. A server with
            // zero databases shows error_no_database, and one with three shows the prompt above
            // the new spinner.
            showError(databases.isEmpty() && error == R.string.label_select_database
                    ? R.string.error_no_database : error);
        }
    }
}
