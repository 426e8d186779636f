/*
 * Lists every drawer item except the base settings entry and lets the user switch each one on or
 * off through ModulesAdapter. Tapping a row sends an implicit intent whose action is the item's
 * key followed by ".LAUNCH_IT_SETTINGS". If no activity handles that action, the failure is caught
 * and a "no settings" toast appears. Returning through the home button or back closes the activity
 * with RESULT_OK.
 */
package be.alvato.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OAppBarUtils;
import be.branovex.core.utils.drawer.DrawerUtils;

import java.util.ArrayList;
import java.util.List;

public class ModulesList extends AppCompatActivity {

    public static final String ACTION_LAUNCH_IT_SETTINGS = ".LAUNCH_IT_SETTINGS";
    /**
     * Holds the displayed items in list order, so click positions index directly into it.
     */
    private List<ODrawerItem> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setupDrawerBox();

        // Setting up the activity bar.
        OAppBarUtils.setAppBar(this, true);
    }

    /**
     * Setting up drawer items
     */
    private void setupDrawerBox() {
        dataList = new ArrayList<>();
        ListView drawerList = (ListView) findViewById(R.id.settingsList);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Fetching drawer items.
        List<ODrawerItem> drawerItems = DrawerUtils.getDrawerItems(this);
        for (ODrawerItem dItem : drawerItems) {
            // The settings entry is left out, so it cannot be switched off from this screen.
            if (!dItem.getKey_().equals("base.settings")) {
                dataList.add(dItem);
            }
        }

        ModulesAdapter adapter = new ModulesAdapter(
                this, R.layout.settings_custom_drawer_item, dataList
        );
        drawerList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed so that both ways out behave the same.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    /*
     * On drawer item/menu item click event to navigate user to the
     * corresponding module screen.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                Intent i = new Intent();
                // For an item key k, the action becomes "k.LAUNCH_IT_SETTINGS"; startActivity
                // throws when no activity declares that action, which lands in the catch below.
                i.setAction(dataList.get(position).getKey() + ACTION_LAUNCH_IT_SETTINGS);
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(ModulesList.this, R.string.noSettings,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
