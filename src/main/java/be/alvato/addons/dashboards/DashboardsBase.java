/*
 * Shows the server's dashboard graphs as swipeable tabs. Once the view is created, initControl
 * takes the connection from the parent and, when one exists, starts FetchBoards. FetchBoards asks
 * "board.board" for its form view twice: first to learn the view id, then to get the arch XML.
 * createBoards turns that XML into Action objects, keeps only graph actions and appends them to
 * mActionList. On success initViewPager makes one DashboardsFragment and one tab per action; on
 * failure the empty view shows with a retry button that calls initControl again, while the refresh
 * menu item clears the list, checks the network and fetches again.
 */
package be.alvato.addons.dashboards;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.App;
import be.branovex.Odoo;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OControls;
import be.branovex.core.utils.OResource;
import be.beldelix.json.XML;

import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardsBase extends BaseFragment implements View.OnClickListener {
    public static final String KEY = "DashboardsBase";
    /**
     * Shared between the fetch task, which appends to it, and the pager, whose pages and titles
     * follow its order; only onRefreshView clears it.
     */
    ArrayList<Action> mActionList;
    TabPageIndicator mTabPageIndicator;
    /**
     * Static, so the fetch task uses whichever connection an instance took last.
     */
    static Odoo mOdoo;

    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        List<ODrawerItem> menu = new ArrayList<>();
        // A single drawer entry whose instance is a new DashboardsBase.
        menu.add(new ODrawerItem(KEY)
                .setTitle(OResource.string(context, R.string.drawer_title_dashboards))
                .setIcon(R.drawable.dashboards).setInstance(new DashboardsBase()));
        return menu;
    }

    @Override
    public <T> Class<T> database() {
        // No local model backs this screen; all of its data comes from server calls.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_dashboards, container, false);
        setHasOptionsMenu(true);

        // Initialize Variables
        mActionList = new ArrayList<>();
        mTabPageIndicator = (TabPageIndicator) mView.findViewById(R.id.indicator);
        // Tabs stay hidden until boards load and initViewPager shows them.
        mTabPageIndicator.setVisibility(View.GONE);
        // Initialize control
        initControl();

        return mView;
    }

    public void initControl() {

        mOdoo = parent().getOdoo();

        // With no connection the no-connection empty view shows and nothing is fetched.
        toggleEmptyView(mOdoo == null, ErrorType.NO_CONNECTION);

        if(mOdoo != null) {
            FetchBoards fetchBoards = new FetchBoards();
            fetchBoards.execute();
        }
    }

    /**
     * Runs the two server calls off the main thread, then builds the tabs in onPostExecute on the
     * main thread.
     */
    public class FetchBoards extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OControls.setVisible(mView, R.id.loadingProgressChart);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JSONArray args = new JSONArray();
                JSONArray ids = new JSONArray();
                // The first call takes no arguments; its result carries the id of the board view.
                JSONObject result = mOdoo.call_kw("board.board", "fields_view_get", args);
                boolean isSetBoards = false;

                if (result != null && result.has("result")) {
                    int view_id = result.getJSONObject("result").getInt("view_id");

                    ids.put(view_id);
                    // The second call passes that id and returns the view whose arch holds the
                    // board layout.
                    result = mOdoo.call_kw("board.board", "fields_view_get", ids);
                    isSetBoards = true;
                }
                else {
                    // Without a result in the first response the task returns false and the
                    // no-record view shows.
                    isSetBoards = false;
                }

                if (isSetBoards) {
                    String arch = result.getJSONObject("result").getString("arch");
                    return createBoards(arch);
                }
            } catch (JSONException | IOException e) {
                // Parse and I/O failures also end in false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            OControls.setGone(mView, R.id.loadingProgressChart);
            // Shows the no-record view when a call failed or no graph action was found.
            toggleEmptyView(!result, ErrorType.NO_RECORD);
            if (result)
                initViewPager();
        }

        public boolean createBoards(String arc) {
            JSONArray actionTempList = new JSONArray();

            try {
                // XML.toJSONObject turns a repeated element into an array and a single one into an
                // object, so each level below is checked for both shapes.
                JSONObject jsoReader = XML.toJSONObject(arc).getJSONObject("form").getJSONObject("board");


                if (jsoReader.get("column") instanceof JSONArray) {
                    // With several columns, only the first column's actions are read.
                    if (jsoReader.getJSONArray("column").get(0) instanceof JSONObject) {
                        Boolean obCol1 = false;
                        obCol1 = jsoReader.getJSONArray("column").getJSONObject(0).get("action") instanceof JSONObject;
                        if (obCol1) {
                            actionTempList.put(jsoReader.getJSONArray("column").getJSONObject(0).getJSONObject("action"));
                        }
                        else {
                            // Every branch ends with the actions in one JSONArray, so the loop
                            // below treats one action or many the same way.
                            actionTempList = jsoReader.getJSONArray("column").getJSONObject(0).getJSONArray("action");
                        }
                    }
                } else if (jsoReader.get("column") instanceof JSONObject) {
                    Boolean obCol1 = false;
                    obCol1 = jsoReader.getJSONObject("column").get("action") instanceof JSONArray;
                    if (obCol1) {
                        actionTempList = jsoReader.getJSONObject("column").getJSONArray("action");
                    }
                    else {
                        actionTempList.put(jsoReader.getJSONObject("column").getJSONObject("action"));
                    }
                }

                // Gson maps each action onto Action, and actions whose view_mode isn't "graph" are
                // dropped.
                for (int i = 0; i < actionTempList.length(); i++) {
                    Gson gson = new Gson();
                    Action actionParsed = gson.fromJson(actionTempList.getJSONObject(i).toString(), Action.class);
                    if (actionParsed.getView_mode() != null && actionParsed.getView_mode().equals("graph")) {
                        mActionList.add(actionParsed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Verify import result
            return mActionList.size() > 0;
        }
    }

    /**
     * Pages come from getFragments and titles from the same list, so page i and tab i both
     * describe action i.
     */
    public void initViewPager() {

        SectionsPagerAdapter mSectionsPagerAdapter =
                new SectionsPagerAdapter(getFragmentManager(), getFragments(), getActivity());
        mSectionsPagerAdapter.setmActionList(mActionList);

        ViewPager mViewPager = (ViewPager) mView.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setVisibility(View.VISIBLE);
        // The indicator rebuilds its tabs from the adapter's page titles.
        mTabPageIndicator.notifyDataSetChanged();
    }

    private List<Fragment> getFragments() {

        List<Fragment> fList = new ArrayList<>();

        for (int i = 0; i < mActionList.size(); i++) {
            fList.add(DashboardsFragment.newInstance(mActionList.get(i)));
        }

        return fList;
    }

    /**
     * Holds fragments built beforehand; getItem returns them by position instead of creating new
     * ones.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<DashboardsFragment> fragments;
        Context context;
        private ArrayList<Action> mActionList;

        public SectionsPagerAdapter(FragmentManager fm, List fragments, Context context) {
            super(fm);
            this.fragments = fragments;
            this.context = context;
        }

        public void setmActionList(ArrayList<Action> actionList) {
            this.mActionList = actionList;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the action's string with HTML markup removed, in upper case:
            // "<b>Sales</b>" becomes "SALES".
            return Html.fromHtml(mActionList.get(position).getString()).toString().toUpperCase();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page when the data set
            // changes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu so that only the dashboards menu shows.
        menu.clear();

        inflater.inflate(R.menu.menu_dashboards, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.action_refresh)
            onRefreshView();

        // The item still goes to the superclass after a refresh is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The retry button lives on the empty view that showEmptyMessage sets up.
        switch (v.getId()) {
            case R.id.checkForNewData:
                initControl();
                break;
        }
    }

    public void onRefreshView() {

        // Clearing first stops the next fetch from appending actions on top of the old ones.
        mActionList.clear();

        onRefresh();
    }

    public void onRefresh() {
        // Shown when the device is offline, in which case no fetch starts.
        int network_option = R.string.toast_network_required;

        App application = (App) getActivity().getApplicationContext();
        boolean isInNetwork = application.inNetwork();

        if (isInNetwork) {
            initControl();
        }
        else {
            Toast.makeText(getActivity(), network_option, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showEmptyMessage(ErrorType errorType) {

        // Error types other than the two below keep 0 for both icon and message.
        int icon = 0;
        int message = 0;

        switch (errorType) {
            case NO_RECORD:
                icon = R.drawable.dashboards;
                message = R.string.label_no_record_found_dashboards;
                break;
            case NO_CONNECTION:
                icon = R.drawable.ic_signal_wifi_off;
                message = R.string.account_server_unreachable;
                break;
        }

        OControls.setImage(mView, R.id.icon, icon);
        OControls.setText(mView, R.id.title, message);

        // The retry listener is attached again each time the empty message shows.
        mView.findViewById(R.id.checkForNewData).setOnClickListener(this);
    }

}
