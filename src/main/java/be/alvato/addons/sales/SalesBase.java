/*
 * Shows the sales screen: it checks whether the lead and sale order models can be accessed,
 * fetches their statuses, then opens a pager with one list page per available document type.
 * Control flows from onCreateView through initControl to SalesLoader, whose result starts
 * CallStates; its first callback sorts the statuses, chooses pages with fillPager and calls
 * adaptConfig, so the handler loads SalesPagerFragment. State sits in static fields, which the
 * pager fragment and other classes read through the static getters. When mOdoo is null or neither
 * model is accessible, an empty view with a retry control appears instead.
 */
package be.alvato.addons.sales;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.addons.sales.models.CrmLead;
import be.alvato.addons.sales.models.SaleOrder;
import be.melmenix.pagerList.MyIndicator;
import be.melmenix.pagerList.PagerAdapter;
import be.branovex.Odoo;
import be.branovex.core.orm.OModel;
import be.branovex.core.rpc.exceptions.OModuleNotExistException;
import be.branovex.core.support.OUser;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OAlert;
import be.branovex.core.utils.OControls;
import be.branovex.core.utils.OResource;
import be.beldelix.commons.AsyncResponse;

import java.util.ArrayList;
import java.util.List;

public class SalesBase extends BaseFragment implements View.OnClickListener
{
    public static final String KEY = "SalesBase";
    /**
     * Pager view shared with SalesPagerFragment: null means the pager must be built again, and any
     * other value is reused with only the current page reloaded.
     */
    protected static View view = null;
    /**
     * Statuses split by document type in the first CallStates callback; null until that callback
     * has run.
     */
    protected static ArrayList<StatusFiltre> listStatLead,listStatOpp,listStatQuot,listStatSO;

    protected static MyIndicator mIndicator;
    protected static ViewPager mViewPager ;
    protected static PagerAdapter mPagerAdapter ;
    /**
     * Index of the page shown in the pager, used to pick the fList entry for menus, the subtitle
     * and reloads.
     */
    protected static int lastPosition;
    protected static int[]lIcons;
    /**
     * Page fragments built by fillPager; the same list backs the pager adapter, so fList and
     * lIcons must be filled before SalesPagerFragment is created.
     */
    protected static List<SalesListFragment> fList;
    /**
     * Filled from SalesLoader's access checks, with index 0 for leads and index 1 for sale orders.
     */
    private static boolean crmInstalled,saleInstalled;
    private static Odoo mOdoo ;
    private static OUser mUser;
    /**
     * Set by the second CallStates callback, so getListNameFields returns null until that callback
     * has run.
     */
    protected static FieldsNameSale listNameFields;

    /**
     * Name of the last status with state "cancel" in the matching list; left unchanged when that
     * list holds none.
     */
    private static String cancelStatLead,cancelStatOpp,cancelStatSale;

    @Override
    public <T> Class<T> database() {
        return null;
    }



    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        List<ODrawerItem> menu = new ArrayList<ODrawerItem>();
        // One drawer entry under KEY, which opens a new SalesBase instance.
        menu.add(new ODrawerItem(KEY)
                .setTitle(OResource.string(context, R.string.drawer_title_sales))
                .setIcon(R.drawable.ic_app_sales)
                .setInstance(new SalesBase()));
        return menu;
    }


    @SuppressLint("NewApi")
    public void setActionBarTitle(String title) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.odoo_activity, container, false);
        // Clearing the shared view makes the next SalesPagerFragment build a fresh pager instead
        // of reusing one from an earlier visit.
        view = null;
        setHasOptionsMenu(true);
        mUser = user();
        initControl();
        return mView;
    }

    /**
     * The Handler is created with the constructing thread's Looper, so loadFragment runs on that
     * thread even though adaptConfig sends the message from a background thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            SalesPagerFragment f = new SalesPagerFragment();
            // getActivity() is null once the fragment is detached; the NullPointerException is
            // then logged and no fragment is loaded.
            try {
                ((OdooActivity) getActivity()).loadFragment(f, false, null);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    public void initControl() {
        mOdoo = parent().getOdoo();
        // A null mOdoo shows the no-connection view and nothing more happens; otherwise the module
        // check starts.
        toggleEmptyView(mOdoo == null, ErrorType.NO_CONNECTION);
        if (mOdoo != null) {
            OdooModulsExist();
        }
    }


    @Override
    public void showEmptyMessage(ErrorType type) {
        // Types other than the two handled cases leave no image and an empty message.
        int img = 0;
        String message = "";
        switch (type) {
            case MODULE_NOT_INSTALLED: {
                img = R.drawable.ic_no_package;
                message = "CRM/Sales " + getResources().getString(R.string.error_app_missing);
                break;
            }
            case NO_CONNECTION: {
                img = R.drawable.ic_signal_wifi_off;
                message = getResources().getString(R.string.account_server_unreachable);
                break;
            }
        }
        OControls.setImage(mView, R.id.icon, img);
        OControls.setText(mView, R.id.title, message);
        // The retry control calls onClick, which reruns initControl through onRefresh.
        mView.findViewById(R.id.checkForNewData).setOnClickListener(this);
    }


    public void OdooModulsExist() {
        new SalesLoader().execute();
    }

    private class SalesLoader extends AsyncTask<Object, Object, Boolean> {

        /**
         * Results follow the order of moduleNames, so index 0 is the lead model and index 1 the
         * sale order model.
         */
        ArrayList<Boolean> installedList = new ArrayList<>();
        ArrayList<OModel> moduleNames = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The models are built in onPreExecute, on the UI thread, and are only queried in
            // doInBackground.
            moduleNames = new ArrayList<>();
            CrmLead crmlead = new CrmLead(getActivity(), null);
            SaleOrder saleOrder = new SaleOrder(getActivity(), null);
            moduleNames.add(crmlead);
            moduleNames.add(saleOrder);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            for (OModel model : moduleNames) {
                try {
                    // A model whose module does not exist counts as not installed, so
                    // installedList still gets one entry per model.
                    installedList.add(model.hasAccessRight());
                } catch (OModuleNotExistException e) {
                    e.printStackTrace();
                    installedList.add(false);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                OAlert.showWarning(getActivity(), _s(R.string.error_app_missing)); // always true
            } else {
                crmInstalled = installedList.get(0);
                saleInstalled = installedList.get(1);
                // With neither model accessible, only the module-missing view is shown and no
                // statuses are fetched.
                if (!crmInstalled && !saleInstalled) {
                    toggleEmptyView(true, ErrorType.MODULE_NOT_INSTALLED);
                } else {

                    // CallStates gets both flags and two callbacks: the first receives the status
                    // list, the second the FieldsNameSale descriptions.
                    new CallStates(getActivity(), crmInstalled, saleInstalled, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            ArrayList<StatusFiltre> list = (ArrayList<StatusFiltre>) output;

                            /*
                            On sépare la lsit de tous les statuts selon les types
                             */
                            listStatLead = new ArrayList<StatusFiltre>();
                            listStatOpp = new ArrayList<StatusFiltre>();
                            listStatQuot = new ArrayList<StatusFiltre>();
                            listStatSO = new ArrayList<StatusFiltre>();
                            // Statuses with a null type are skipped, and "both" goes into the lead
                            // and opportunity lists; comparisons are case-sensitive.
                            for (StatusFiltre status : list){
                                if (status.getTypeObj() == null) {
                                    continue;
                                }
                                if (status.getTypeObj().equals("lead") ||
                                        status.getTypeObj().equals("both")){
                                    listStatLead.add(status);
                                }
                                if (status.getTypeObj().equals("opportunity") ||
                                        status.getTypeObj().equals("both")){
                                    listStatOpp.add(status);
                                }
                                if (status.getTypeObj().equals("quotation"))
                                    listStatQuot.add(status);
                                if (status.getTypeObj().equals("SO"))
                                    listStatSO.add(status);
                            }
                            /*
                            ATTENTION >>> clé en dûr !!
                             */
                            for (StatusFiltre s : listStatLead){
                                // When several statuses are cancel states, the last one in list
                                // order wins.
                                if (s.getTypeState()!=null && s.getTypeState().equals("cancel")){
                                    cancelStatLead = s.getName();
                                }
                            }
                            for (StatusFiltre s : listStatOpp){
                                if (s.getTypeState()!=null && s.getTypeState().equals("cancel")){
                                    cancelStatOpp = s.getName();
                                }
                            }
                            // Only the quotation list sets cancelStatSale; listStatSO is not
                            // scanned.
                            for (StatusFiltre s : listStatQuot){
                                if (s.getTypeState()!=null && s.getTypeState().equals("cancel")){
                                    cancelStatSale = s.getName();
                                }
                            }

                            // The lists are stored even when the fragment is no longer attached,
                            // but the action bar and pager are only touched while it is.
                            if (!isAdded()) return;
                            ((OdooActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.listLead));

                            // Pages follow the installed modules; for example, with CRM alone
                            // fillPager(0,2) gives the lead and opportunity pages.
                            if (isCrmInstalled() && isSaleInstalled()){
                                fillPager(0,4);
                            } else if (isCrmInstalled()){
                                fillPager(0,2);
                            } else if (isSaleInstalled()){
                                // Without CRM the first page is quotations, so the subtitle
                                // replaces the lead subtitle set just above.
                                fillPager(2,4);
                                ((OdooActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.listQuot));
                            }
                            if (fList.isEmpty()){
                                fillPager(0,1);
                            }
                            // By this point fillPager has filled fList and lIcons, which
                            // SalesPagerFragment needs.
                            adaptConfig();
                        }
                    }, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            listNameFields = (FieldsNameSale) output;

                        }
                    }).execute();
                }
            }
        }
    }

    public static boolean isSaleInstalled(){
        return saleInstalled;
    }
    public static boolean isCrmInstalled(){
        return crmInstalled;
    }
    /**
     * These static accessors let other sales classes reach the connection, user and flags stored
     * by the last load.
     */
    public static Odoo getmOdoo(){
        return mOdoo;
    }
    public static OUser getmUser(){
        return mUser;
    }
    public static FieldsNameSale getListNameFields(){
        return listNameFields;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkForNewData: {
                onRefresh();
                break;
            }
        }
    }

    public void onRefresh(){
        initControl();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before the empty menu is inflated, so items left by another screen
        // do not remain.
        menu.clear();
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager host loaded by the handler; it reads fList, lIcons, lastPosition and view from
     * SalesBase and routes menus to the current page.
     */
    public static class SalesPagerFragment extends Fragment implements  ViewPager.OnPageChangeListener
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // A reused view keeps its pager, so the else branch only reloads the current page's
            // data and subtitle.
            if (view == null) {
                lastPosition = 0; // the new pager shows its first page
                view = inflater.inflate(R.layout.sales_main, container, false);
                setHasOptionsMenu(true);


                    mPagerAdapter = new PagerAdapter(getFragmentManager(), fList, lIcons);
                    mPagerAdapter.notifyDataSetChanged();
                    mViewPager = (ViewPager) view.findViewById(R.id.pager);
                    mViewPager.setAdapter(mPagerAdapter);
                    // A limit equal to the page count keeps every page alive while swiping.
                    mViewPager.setOffscreenPageLimit(lIcons.length);
                    mIndicator = (MyIndicator) view.findViewById(R.id.indicatorSales);
                    // This fragment is registered as the page-change listener on the indicator,
                    // which is then bound to the pager.
                    mIndicator.setOnPageChangeListener(this);
                    mIndicator.setViewPager(mViewPager);

            } else {
                /*
                On recharge la vue de la page courante
                 */
                fList.get(lastPosition).collectData();

                ((OdooActivity)getActivity()).getSupportActionBar().setSubtitle(fList.get(lastPosition).getTitleBar());
            }

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            // fList is null until fillPager has run; menu creation and item clicks go to the page
            // at lastPosition.
            if (fList != null){
                fList.get(lastPosition).onCreateOptionsMenu(menu, inflater);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (fList != null){
                fList.get(lastPosition).onOptionsItemSelected(item);
            }
            // Every item counts as handled, whatever the page does with it.
            return true;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            lastPosition = i; // On sauve la position dans le pager
            ((OdooActivity)getActivity()).getSupportActionBar().setSubtitle(fList.get(i).getTitleBar());

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * The worker thread only posts message 0; the fragment switch happens later through handler,
     * outside the CallStates callback.
     */
    public void adaptConfig(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /*
    Getters
    */
    public static ArrayList<StatusFiltre> getListStatLead(){
        return listStatLead;
    }
    public static ArrayList<StatusFiltre> getListStatOpp(){
        return listStatOpp;
    }
    public static ArrayList<StatusFiltre> getListStatQuot(){
        return listStatQuot;
    }
    public static ArrayList<StatusFiltre> getListStatSO(){
        return listStatSO;
    }
    public static String getCancelStatLead(){
        return cancelStatLead;
    }
    public static String getCancelStatOpp(){
        return cancelStatOpp;
    }
    public static String getCancelStatSale(){
        return cancelStatSale;
    }

    /**
     * Takes page indices from from (inclusive) to to (exclusive); icon positions follow 0 lead, 1
     * opportunities, 2 quotation, 3 sale order. For fillPager(2,4), lIcons gets the quotation and
     * sale order icons and fList holds newInstance(2) and newInstance(3).
     */
    public void fillPager(int from, int to){
        lIcons = new int[to-from];
        if (from==0){
            if(to!=1)lIcons[0] = R.drawable.ic_action_lead;
            lIcons[1] = R.drawable.ic_action_opportunities;
            if (to==4){
                lIcons[2] = R.drawable.ic_action_quotation;
                lIcons[3] = R.drawable.ic_action_sale_order;
            }
        }else{
            lIcons[0] = R.drawable.ic_action_quotation;
            lIcons[1] = R.drawable.ic_action_sale_order;
        }

        // A new list replaces the old one, so the pager built afterwards sees only these pages.
        fList = new ArrayList<>();
        for (int cnt=from; cnt<to; cnt++)
            fList.add(SalesListFragment.newInstance(cnt));
    }
}
