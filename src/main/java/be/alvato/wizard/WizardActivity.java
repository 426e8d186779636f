/*
 * Runs an intro wizard of swipeable pages, each showing a title, description and screenshot taken
 * from parallel arrays by page position. Reaching the last page reveals two buttons. Connect opens
 * the login screen to add an account. Skip opens the main activity when a user already exists;
 * otherwise it logs in to a fixed account on a background task. That task creates the account,
 * syncs the user and company records, and only then opens the main activity. Each successful path
 * finishes the wizard so it is not left on the back stack.
 */
package be.alvato.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.account.OdooLogin;
import be.branovex.App;
import be.branovex.ODomain;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.auth.OdooAccountManager;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OUser;
import be.branovex.core.support.OdooLoginHelper;
import be.branovex.core.utils.OResource;

import com.viewpagerindicator.CirclePageIndicator;

public class WizardActivity extends Activity implements View.OnClickListener {
    private static final String ACCESS_INFO = "OpenERP_Access";



    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    Button mButtonSkip;
    Button mButtonConnect;
    /**
     * Titles, descriptions and screenshot ids are parallel arrays read by the same zero-based page
     * index.
     */
    String[] fragmentTitles;
    String[] fragmentDescriptions;
    int[] fragmentView;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    CirclePageIndicator mIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_wizard);

        mButtonSkip = (Button) findViewById(R.id.btSkip);
        mButtonSkip.setOnClickListener(this);
        // With an existing user the skip button is relabelled, and onClick then routes it to
        // NEW_FEATURE instead of the default login.
        if (hasUser()){
            mButtonSkip.setText(getString(R.string.whatsup));
        }
        mButtonConnect = (Button) findViewById(R.id.btConnect);
        mButtonConnect.setOnClickListener(this);

        // Titles, descriptions and screenshots for each section of the wizard.
        fragmentTitles = getResources().getStringArray(R.array.wizard_title_array);
        fragmentDescriptions = getResources().getStringArray(R.array.wizard_description_array);
        // The five fixed assignments below need at least five titles, and the description array
        // must be at least as long as the titles, since getItem indexes all three by position.
        fragmentView = new int[fragmentTitles.length];

        fragmentView[0] = R.drawable.screen_modules;
        fragmentView[1] = R.drawable.screen_crm_sales;
        fragmentView[2] = R.drawable.screen_pie_chart_v3;
        fragmentView[3] = R.drawable.in_app_activities_list;
        fragmentView[4] = R.drawable.screen_contacts_offline;


        // Uses the platform FragmentManager because the adapter is the v13 FragmentPagerAdapter,
        // which works with android.app.Fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        // The listener goes on the indicator, which setViewPager has attached to the pager and
        // which passes page callbacks on.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Runs on every scroll callback; with five pages the buttons appear once the
                // current item is index 4, and nothing here hides them again.
                if(mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount()-1){
                    mButtonConnect.setVisibility(View.VISIBLE);
                    mButtonSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * A user exists when OUser.current finds one for this context.
     */
    public Boolean hasUser(){
        return OUser.current(this) != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btConnect:{
                nextAction(TypeActivity.ACCOUNT);
                break;
            }
            // Skip means "continue to the app" when signed in, or try the default login when not.
            case R.id.btSkip:{
                if(hasUser())
                    nextAction(TypeActivity.NEW_FEATURE);
                else
                    nextAction(TypeActivity.MAIN);
                break;
            }
        }
    }

    public enum TypeActivity {
        MAIN,
        ACCOUNT,
        NEW_FEATURE
    }

    /**
     * ACCOUNT and NEW_FEATURE set both next and intent, so they are started here and the wizard
     * finishes. MAIN leaves next null: it either starts DefaultLoginProcess, which opens the
     * activity itself, or shows a toast when there is no network.
     */
    public void nextAction( TypeActivity flagActivity){
        Intent intent = new Intent();
        // Doubles as the flag that decides whether an activity is started below.
        Class next = null;
        App app = (App)getApplicationContext();
        switch (flagActivity){
            case MAIN: {
                if(app.inNetwork())
                    new DefaultLoginProcess().execute();
                else
                    Toast.makeText(this,R.string.toast_network_required,Toast.LENGTH_LONG).show();
                break;
            }
            case ACCOUNT:{
                next = OdooLogin.class;
                intent = new Intent(this,OdooLogin.class);
                // Passes a "create_new_account" flag under that key to OdooLogin.
                intent.putExtra("create_new_account",true);
                break;
            }
            case NEW_FEATURE:{
                next = OdooActivity.class;
                intent = new Intent(this,OdooActivity.class);
                break;
            }
        }
        Log.d("be.alvato.wizard.WizardActivity","nextAction: " + next);
        if (next!=null){
            startActivity(intent);
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so no menu entries appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_SECTION_TITLE = "section_title";
        private static final String ARG_SECTION_DESCRIPTION = "section_description";
        private static final String ARG_SECTION_SCREEN = "section_screen";


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, String sectionTitle, String sectionDescription, int screen) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString(ARG_SECTION_TITLE, sectionTitle);
            args.putString(ARG_SECTION_DESCRIPTION, sectionDescription);
            args.putInt(ARG_SECTION_SCREEN, screen);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to re-instantiate the fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.wizard_fragment_wizard, container, false);

            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView description = (TextView) rootView.findViewById(R.id.description);
            ImageView image = (ImageView) rootView.findViewById(R.id.image);

            // All content comes from the arguments set in newInstance, so a recreated fragment
            // shows the same page.
            image.setImageResource(getArguments().getInt(ARG_SECTION_SCREEN));
            title.setText(getArguments().getString(ARG_SECTION_TITLE));
            description.setText(getArguments().getString(ARG_SECTION_DESCRIPTION));

            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position+1,fragmentTitles[position],fragmentDescriptions[position],fragmentView[position]);
        }

        @Override
        public int getCount() {
            // One page per wizard title.
            return fragmentTitles.length;
        }


    }

    /**
     * Logs in with fixed credentials while a modal dialog is shown. It returns true only when
     * login gives a user and account creation, the user sync and the company insert all finish
     * without throwing; a null user or any exception gives false.
     */
    private class DefaultLoginProcess extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(WizardActivity.this);
            progressDialog.setTitle(R.string.status_working);
            progressDialog.setMessage(OResource.string(WizardActivity.this, R.string.status_creating_account));
            // Not cancelable, so the dialog cannot be dismissed while the login and sync are still
            // running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Attempting to authenticate
                OdooLoginHelper loginHelper = new OdooLoginHelper(WizardActivity.this);
                // A null result means the login failed; the method then falls through to return
                // false.
                OUser user = loginHelper.login("demo", "demo", "Demo", "https://demo.myodoo.com", false);
                if (user != null) {
                    // authenticated: create the account, then sync the user and its company
                    OdooAccountManager.createAccount(WizardActivity.this, user);

                    // The user is reloaded from the account manager by its Android account name
                    // after the account is created.
                    user = OdooAccountManager.getDetails(WizardActivity.this, user.getAndroidName());

                    // Syncs only the record whose id equals the current user's id, through a
                    // domain filter of the form id = userId.
                    ResUsers resUsers = new ResUsers(WizardActivity.this, null);
                    ODomain domain = new ODomain();
                    domain.add("id", "=", resUsers.getUser().getUserId());
                    resUsers.quickSyncRecords(domain);

                    // The company row carries only its id and is inserted through
                    // quickCreateRecord for the reloaded user.
                    ODataRow company = new ODataRow();
                    company.put("id", user.getCompanyId());
                    ResCompany resCompany = new ResCompany(WizardActivity.this, user);
                    resCompany.quickCreateRecord(company);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean success){
            super.onPostExecute(success);

            // The dialog is dismissed in both cases. On failure nothing else happens, so the
            // wizard stays open for another try.
            progressDialog.dismiss();
            if(success){
                Intent intent = new Intent();
                intent = new Intent(WizardActivity.this, OdooActivity.class);

                startActivity(intent);
                finish();
            }
        }
    }

}
