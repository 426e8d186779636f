/*
 * Displays a fixed list of four settings entries: preferences, upgrade, modules and about, shown
 * through SettingsAdapter. A click on a row is dispatched by its position. The preferences row
 * sends an implicit intent built from its key and ".LAUNCH_IT_SETTINGS". The upgrade row opens the
 * purchase screen only when the app reports a network connection. The other two rows open their
 * screens directly. Any exception during dispatch is caught and only printed. A static helper also
 * returns the stored notification ringtone URI.
 */
package be.alvato.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.about.AboutActivity;
import be.alvato.inapppurchase.InAppUpgrade;
import be.branovex.App;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OAppBarUtils;
import be.branovex.core.utils.OPreferenceManager;
import be.branovex.core.utils.OResource;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SettingsFragment extends AppCompatActivity {

    public static final String ACTION_LAUNCH_IT_SETTINGS = ".LAUNCH_IT_SETTINGS";
    /**
     * Preference key for the ringtone URI string read by getNotificationRingTone.
     */
    public static final String KEY_NOTIFICATION_RING_TONE = "notification_ringtone";
    private List<ODrawerItem> dataList;

    /*
     * On activity create.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.settings);
        setupDrawerBox();
        setTitle(R.string.drawer_title_settings);
        OAppBarUtils.setAppBar(this, true);
    }

    /**
     * Setting up drawer items
     */
    private void setupDrawerBox() {
        dataList = new ArrayList<>();
        ListView drawerList = (ListView) findViewById(R.id.settingsList);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Adding items
        ODrawerItem preferences = new ODrawerItem("application.preferences");
        preferences.setIcon(R.drawable.ic_odoo_o);
        preferences.setTitle("Application preferences");

        // Its key must stay "application.upgrade", because ModulesAdapter hides the switch for
        // rows with these keys.
        ODrawerItem inAppUpgrade = new ODrawerItem("application.upgrade");
        inAppUpgrade.setIcon(R.drawable.ic_app_sales);
        inAppUpgrade.setTitle(getString(R.string.title_settings_upgrade));

        ODrawerItem modules = new ODrawerItem("application.modules");
        modules.setIcon(R.drawable.ic_no_package);
        modules.setTitle(getString(R.string.title_settings_modules));

        ODrawerItem aboutItem = new ODrawerItem("application.about");
        aboutItem.setIcon(R.drawable.ic_info);
        aboutItem.setTitle(getString(R.string.drawer_title_about));

        // This add order must match the switch cases in DrawerItemClickListener, which use
        // positions 0 to 3.
        dataList.add(preferences);
        dataList.add(inAppUpgrade);
        dataList.add(modules);
        dataList.add(aboutItem);

        SettingsAdapter adapter = new SettingsAdapter(
                this, R.layout.settings_custom_drawer_item, dataList
        );
        drawerList.setAdapter(adapter);
    }


    /*
     * On action bar item click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On drawer item/menu item click event to navigate user to the
     * corresponding module screen.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                Intent i = null;

                // An unmatched position leaves i null, so nothing is started.
                switch (position) {
                    case 0:
                        i = new Intent();
                        // The result is "application.preferences.LAUNCH_IT_SETTINGS" only if
                        // getKey returns the key passed to the constructor; no activity is started
                        // when i stays null.
                        i.setAction(dataList.get(position).getKey() + ACTION_LAUNCH_IT_SETTINGS);
                        break;
                    case 1:
                        // Without a network connection a toast is shown and i stays null, so the
                        // upgrade screen is skipped.
                        if (((App) getApplicationContext()).inNetwork()) {
                            i = new Intent(SettingsFragment.this, InAppUpgrade.class);
                        } else {
                            Toast.makeText(SettingsFragment.this,
                                    R.string.toast_network_required, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        i = new Intent(SettingsFragment.this, ModulesList.class);
                        break;
                    case 3:
                        i = new Intent(SettingsFragment.this, AboutActivity.class);
                        break;
                }

                // When no activity handles the action, startActivity throws, and the catch below
                // only prints the error.
                if (i != null) startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored ringtone string and falls back to the default ringtone resource string when
     * none is stored; the result is then parsed into a Uri.
     */
    public static Uri getNotificationRingTone(Context context) {
        OPreferenceManager preferenceManager = new OPreferenceManager(context);
        return Uri.parse(preferenceManager.getString(KEY_NOTIFICATION_RING_TONE,
                OResource.string(context, R.string.notification_default_ring_tone)));
    }

}
