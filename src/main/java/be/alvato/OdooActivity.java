/*
 * Runs only for a signed-in user; without one it starts the onboarding wizard and closes. It fills
 * a drawer from the modules enabled in preferences and opens a first entry. Each chosen entry's
 * fragment is swapped into one container by loadFragment, which fragments also call to push detail
 * screens. Entries without a fragment open their settings for a result, and a successful return
 * rebuilds the drawer. Purchasable entries not yet bought lead to the upgrade screen instead.
 */
package be.alvato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import be.alvato.addons.timesheets.TimesheetsFragment;
import be.alvato.addons.timesheets.TimesheetsWidget;
import be.alvato.inapppurchase.InAppUpgrade;
import be.alvato.inapppurchase.helpers.InAppHelper;
import be.alvato.settings.SettingsFragment;
import be.alvato.wizard.WizardActivity;
import be.branovex.Odoo;
import be.branovex.core.support.OUser;
import be.branovex.core.support.OdooCompatActivity;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.support.sync.SyncUtils;
import be.branovex.core.utils.OAppBarUtils;
import be.branovex.core.utils.OPreferenceManager;
import be.branovex.core.utils.drawer.DrawerUtils;

/**
 * The main screen: the addons' drawer entries, each opening its fragment. With no account it hands over to
 * the onboarding wizard.
 */
public class OdooActivity extends OdooCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra naming the entry a home-screen widget asked for; startItem compares it with the
     * timesheets widget's launch key.
     */
    public static final String EXTRA_WIDGET_ITEM_KEY = "com.odoo.widgets.EXTRA_WIDGET_ITEM_KEY";
    /**
     * Fits in the lower 16 bits, so the upper-bits check in onActivityResult never takes it for a
     * fragment-started request.
     */
    private static final int REQUEST_SETTINGS = 9001;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * One list object for the activity's lifetime: the drawer adapter holds it, so loadDrawerItems
     * refills it in place instead of replacing it.
     */
    private final List<ODrawerItem> mDrawerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves all the drawer fields null; finish closes this
        // activity once the wizard is started.
        if (OUser.current(this) == null) {
            startActivity(new Intent(this, WizardActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.odoo_main);
        OAppBarUtils.setAppBar(this, true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDrawerItems));
        mDrawerList.setOnItemClickListener(this);
        loadDrawerItems();
        // Only a fresh start opens an entry, because after recreation the fragment manager
        // restores the shown fragment itself. An empty drawer is skipped because startItem falls
        // back to get(0).
        if (savedInstanceState == null && !mDrawerItems.isEmpty()) openItem(startItem());
    }

    /**
     * The drawer lists the entries of the modules that are switched on.
     */
    private void loadDrawerItems() {
        mDrawerItems.clear();
        OPreferenceManager preferences = new OPreferenceManager(this);
        for (ODrawerItem item : DrawerUtils.getDrawerItems(this)) {
            // The preference key is the entry's title and defaults to true, so a module never
            // switched off is shown.
            if (preferences.getBoolean(item.getTitle(), true)) mDrawerItems.add(item);
        }
        ((ArrayAdapter<?>) mDrawerList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The entry to open first: the timesheets when the widget opened the app, else the first one.
     */
    private ODrawerItem startItem() {
        // If the widget asked for timesheets but that entry is switched off, the loop finds
        // nothing and the first entry is used.
        if (TimesheetsWidget.KEY_TIMESHEETS_LAUNCH.equals(getIntent().getStringExtra(EXTRA_WIDGET_ITEM_KEY))) {
            for (ODrawerItem item : mDrawerItems) if (item.getKey().equals(TimesheetsFragment.KEY)) return item;
        }
        return mDrawerItems.get(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openItem(mDrawerItems.get(position));
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void openItem(ODrawerItem item) {
        // With no fragment, the entry opens its settings screen through an implicit action built
        // from its key. REQUEST_SETTINGS brings the result back so the drawer can be reloaded.
        if (item.getInstance() == null) {
            startActivityForResult(new Intent(item.getKey() + SettingsFragment.ACTION_LAUNCH_IT_SETTINGS), REQUEST_SETTINGS);
            return;
        }
        // The current fragment is left in place while the upgrade screen shows.
        if (item.isPurchasable() && !InAppHelper.getInstance().purchasedInApp(item.getKey())) {
            startActivity(new Intent(this, InAppUpgrade.class));
            return;
        }
        setTitle(item.getTitle());
        // Drawer entries replace each other without going on the back stack, so Back leaves the
        // activity rather than stepping through entries.
        loadFragment(item.getInstance(), false, null);
    }

    public void loadFragment(Fragment fragment, boolean addToBackStack, Bundle args) {
        if (args != null) fragment.setArguments(args);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        // Allowing state loss lets a commit made after the state was saved, such as from a result
        // callback, go through instead of throwing; such a change may be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A request that a shown fragment started through this activity (the camera's, for one) is answered to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a support fragment carry its index in the upper 16 bits and are
        // already routed to it by super, so they are not delivered a second time.
        if ((requestCode & 0xffff0000) != 0) return;
        if (requestCode == REQUEST_SETTINGS) {
            // the settings end with RESULT_OK, and modules may have been switched on or off there
            if (resultCode == RESULT_OK) loadDrawerItems();
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown != null) shown.onActivityResult(requestCode, resultCode, data);
    }

    public Odoo getOdoo() {
        return Odoo.getOdoo(this);
    }

    public SyncUtils sync() {
        return new SyncUtils(this, null);
    }

    public void setHasActionBarSpinner(boolean hasSpinner) {
        findViewById(R.id.spinner_nav).setVisibility(hasSpinner ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; other items get the
        // default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
