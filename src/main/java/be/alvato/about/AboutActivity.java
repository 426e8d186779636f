/*
 * Builds the about screen: onCreate inflates the layout, marks the result as cancelled, wires the
 * views in initView and sets up the app bar. initView fills in the installed version name and
 * gives each link view a click listener. Most listeners open a URL string resource through
 * launchWebsite, which sends an ACTION_VIEW intent and plays a fade transition. The address view
 * opens a geo URI for a map app, the rate button hands a preferences editor to AppRater, and the
 * license text shows a dialog. onOptionsItemSelected closes the screen when the app bar home
 * button is pressed.
 */
package be.alvato.about;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import be.alvato.R;
import be.melmenix.AppRater;
import be.branovex.core.utils.OAppBarUtils;

public class AboutActivity extends AppCompatActivity {
    /**
     * A geo URI with coordinates 0,0 and a q= query; appending the encoded address asks a map app
     * to search for that place.
     */
    private static final String URI_GEO_CODE = "geo:0,0?q=";
    /**
     * Name of the private SharedPreferences file whose editor is passed to AppRater.
     */
    private static final String PREF_APP_RATER = "apprater";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // A caller that started this screen for a result gets RESULT_CANCELED, because nothing
        // here sets any other result.
        setResult(Activity.RESULT_CANCELED);

        initView();

        OAppBarUtils.setAppBar(this, true);
    }


    public void initView() {
        // Starts empty, so if the package lookup throws, the version TextView shows empty text
        // instead of the screen failing.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView)findViewById(R.id.tvVersion)).setText(version);

        findViewById(R.id.about_bhc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String websiteLink = getString(R.string.url_about_bhc_website);
                Intent platform_website = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteLink));
                startActivity(platform_website);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        findViewById(R.id.fabRate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(PREF_APP_RATER, MODE_PRIVATE);
                // The editor is passed on without being committed here; any commit is left to
                // AppRater.
                SharedPreferences.Editor editor = prefs.edit();
                AppRater.showRateDialog(AboutActivity.this, editor);
            }
        });

        findViewById(R.id.about_bhc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebsite(getString(R.string.url_about_bhc_website));
            }
        });

        findViewById(R.id.bhc_address).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uri.encode escapes spaces and commas so the whole address stays one q value,
                // e.g. "Main St 1" becomes "Main%20St%201".
                String map_url = URI_GEO_CODE + Uri.encode(getString(R.string.about_bhc_address));
                // Caught so that a device with no app for geo URIs only logs the error instead of
                // crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map_url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.join_facebook).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebsite(getString(R.string.url_about_bhc_facebook));
            }
        });

        findViewById(R.id.join_twitter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebsite(getString(R.string.url_about_bhc_twitter));
            }
        });

        findViewById(R.id.join_google).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebsite(getString(R.string.url_about_bhc_google));
            }
        });

        findViewById(R.id.join_linkedin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebsite(getString(R.string.url_about_bhc_linkedin));
            }
        });

        findViewById(R.id.join_youtube).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebsite(getString(R.string.url_about_bhc_youtube));
            }
        });

        findViewById(R.id.tvLicense).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The yes button's listener is empty; pressing an AlertDialog button closes it by
                // default, so the button just dismisses the license text.
                new AlertDialog.Builder(AboutActivity.this)
                        .setTitle(R.string.title_license_agreement)
                        .setMessage(R.string.license_agreement)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    
    /**
     * Opens a URL in whatever app handles ACTION_VIEW; if no app can, the exception is logged and
     * the fade transition is still applied.
     */
    public void launchWebsite(String websiteLink){
        try {
            Intent platform_website = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteLink));
            startActivity(platform_website);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The app bar home button finishes this screen; the call still falls through to super,
            // whose return value is passed back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
