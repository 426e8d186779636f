/*
 * Help and support screen that lists topic entries and form entries. Each tap is routed either to
 * a TopicFragment, given a title and description from string resources, or to SupportActivity,
 * BugReportActivity or CustomizationActivity. ButterKnife wires the tap handler to all six
 * entries. A separate method, browseAllArticles, opens a help web page in whichever app handles
 * view intents.
 */
package be.alvato.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import be.alvato.R;
import be.branovex.core.utils.OAppBarUtils;
import be.branovex.core.utils.OFragmentUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Help and support page
 *
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        OAppBarUtils.setAppBar(this, true);
        // The up button shows a remove icon instead of the default arrow, and pressing it closes
        // the screen.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_content_remove);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity, and every item, including home, is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public void browseAllArticles(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/page/support-help")));
    }


    @OnClick({R.id.help_topic_offline_modules, R.id.help_topic_how_does_offline_works, R.id.help_topic_how_configure_offline,
            R.id.help_form_support, R.id.help_form_bug_report, R.id.help_form_customization})
    public void onViewClicked(View view) {
        // Stays null for the three form entries, which start an activity instead, so only topic
        // taps reach the fragment step below.
        TopicFragment fragment = null;
        switch (view.getId()) {
            case R.id.help_topic_offline_modules:
                fragment = TopicFragment.newInstance(getString(R.string.title_help_offline_modules),
                        getString(R.string.description_help_offline_modules));
                break;
            case R.id.help_topic_how_does_offline_works:
                fragment = TopicFragment.newInstance(getString(R.string.title_help_offline_works),
                        getString(R.string.description_help_offline_works));
                break;
            case R.id.help_topic_how_configure_offline:
                fragment = TopicFragment.newInstance(getString(R.string.title_help_offline_configuration),
                        getString(R.string.description_help_offline_configuration));
                break;
            case R.id.help_form_support:
                startActivity(new Intent(this, SupportActivity.class));
                break;
            case R.id.help_form_bug_report:
                startActivity(new Intent(this, BugReportActivity.class));
                break;
            case R.id.help_form_customization:
                startActivity(new Intent(this, CustomizationActivity.class));
                break;
        }
        if (fragment != null) {
            // Starts the chosen topic fragment through OFragmentUtils, with this activity as its
            // host.
            OFragmentUtils.get(this, null).startFragment(fragment, true, null);
        }
    }
}
