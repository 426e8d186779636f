/*
 * Shows a one-field bug report form with a send action in the app bar. Send refuses an empty
 * description by flagging the field and giving it focus. Otherwise it hands the text to the
 * helpdesk request helper, with "Bug report : " before it and the device information after it,
 * then clears the field. The home arrow closes the screen.
 */
package be.alvato.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import be.alvato.R;
import be.branovex.core.utils.IntentUtils;
import be.branovex.core.utils.OAppBarUtils;

/**
 * Bug report form: what happened, sent with the device information as a helpdesk request.
 */
public class BugReportActivity extends AppCompatActivity {
    private EditText editBugDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report);
        editBugDescription = (EditText) findViewById(R.id.edit_bug_description);
        setTitle(R.string.title_bug_report);
        OAppBarUtils.setAppBar(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.support_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.label_action_support_send) {
            // TextUtils.isEmpty treats only zero-length text as empty, so a description made only
            // of spaces is still sent.
            if (TextUtils.isEmpty(editBugDescription.getText())) {
                editBugDescription.setError(getString(R.string.support_provide_comment));
                editBugDescription.requestFocus();
            } else {
                IntentUtils.requestHelpDesk(this, "Bug report : " + editBugDescription.getText().toString()
                        + IntentUtils.deviceInformations(this));
                // Clearing the field after the hand-off means a second tap on send shows the error
                // instead of sending the same report again.
                editBugDescription.setText("");
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
