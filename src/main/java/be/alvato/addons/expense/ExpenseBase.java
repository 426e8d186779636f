/*
 * Shows hr expense records in a searchable, swipe-to-refresh list backed by a CursorLoader on the
 * HrExpense model URI, and opens ExpenseDetailsActivity for a tapped row or a blank form from the
 * floating button. onViewCreated wires the adapter, reads the company currency symbol, starts
 * loader 0 and launches a background check of the user's expense manager group. Loader 0 is
 * restarted whenever the search text or the sync status changes, so onCreateLoader rebuilds its
 * selection from mFilter every time. A first load that finds an empty table triggers one sync
 * through onRefresh, guarded by syncRequested.
 */
package be.alvato.addons.expense;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.expense.models.HrExpense;
import be.branovex.ODomain;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OValues;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.addons.fragment.IOnSearchViewChangeListener;
import be.branovex.core.support.addons.fragment.ISyncStatusObserverListener;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.support.list.OCursorListAdapter;
import be.branovex.core.utils.IntentUtils;
import be.branovex.core.utils.OControls;
import be.branovex.core.utils.OCursorUtils;
import be.branovex.core.utils.ODateUtils;
import be.branovex.core.utils.OResource;
import be.branovex.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpenseBase extends BaseFragment implements
        ISyncStatusObserverListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        OCursorListAdapter.OnViewBindListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        IOnSearchViewChangeListener {
    /**
     * Used both as the tag for the sync status observer and as the key of the drawer item.
     */
    public static final String KEY = ExpenseBase.class.getSimpleName();

    private ListView listView = null;
    /**
     * Set once the automatic first sync has been requested, so a table that stays empty does not
     * request a new sync on every later load.
     */
    private boolean syncRequested = false;
    private OCursorListAdapter mAdapter = null;
    /**
     * Appended to every amount in the list; stays empty when no company currency row is found.
     */
    String currencySymbol;
    private HrExpense hrExpense = null;
    /**
     * Current search text; null means the loader applies no selection.
     */
    private String mFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Registers for sync status changes on db(); onStatusChange then reloads the list.
        setHasSyncStatusObserver(KEY, this, db());
        return inflater.inflate(R.layout.common_listview, container, false);
    }

    @Override
    public void onViewCreated(final View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);
        this.setHasSwipeRefreshView(mView, R.id.swipe_container, this);
        this.mView = mView;
        listView = (ListView) mView.findViewById(R.id.listview);
        // The adapter starts without a cursor; onLoadFinished hands it one.
        mAdapter = new OCursorListAdapter(getActivity(), null,
                R.layout.item_hr_expense);
        mAdapter.setOnViewBindListener(this);
        listView.setFastScrollAlwaysVisible(false);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        setHasFloatingButton(mView, R.id.fabButton, listView, this);
        // Must exist before the loader and CheckExpenseUserGroup start, since onViewBind and the
        // task's doInBackground both use it.
        hrExpense = new HrExpense(getActivity(), user());
        initEmptyView();
        // Runs before initLoader so currencySymbol is already set when the first rows bind.
        initData();
        getLoaderManager().initLoader(0, null, this);
        // The result is stored on the local user row as is_expense_manager, which
        // ExpenseDetailsActivity reads to decide whether approve and refuse are shown.
        new CheckExpenseUserGroup(getContext()).execute();
    }

    private void initData() {
        ODataRow row;
        currencySymbol = "";
        row = ResCompany.getCurrency(getActivity());
        if (row != null) currencySymbol = row.getString("symbol");
    }

    public void initEmptyView() {
        listView.setEmptyView(mView.findViewById(android.R.id.empty));
        OControls.setImage(mView, R.id.icon, R.drawable.expense);
        OControls.setText(mView, R.id.title, R.string.label_no_records_found);
        mView.findViewById(R.id.checkForNewData).setOnClickListener(this);
    }


    @Override
    public void onViewBind(View view, Cursor cursor, ODataRow row) {
        OControls.setText(view, R.id.text_expense_name, row.getString("name"));
        OControls.setText(view, R.id.text_expense_employee, row.getString("employee_name"));
        // The stored date is parsed as yyyy-MM-dd and shown as day, short month and 12-hour time.
        OControls.setText(view, R.id.text_expense_date, ODateUtils.parseDate(row.getString("date"), "yyyy-MM-dd", "dd MMM, hh:mm a"));
        // The symbol is appended with no space, so total_amount "12.5" with symbol "$" is shown as
        // "12.5$".
        OControls.setText(view, R.id.text_expense_amount, row.getString("total_amount") + currencySymbol);
        String expense_state = row.getString("state");
        // The state label's background is cast to GradientDrawable, so the item layout must give
        // it a shape drawable or this cast throws.
        GradientDrawable drawable = (GradientDrawable) view
                .findViewById(R.id.text_expense_state).getBackground();

        // The fill colour comes from HrExpense.setStateView for the state string.
        drawable.setColor(hrExpense.setStateView(expense_state));
        OControls.setText(view, R.id.text_expense_state, StringUtils.capitalizeFirstLetter(expense_state));
    }


    /**
     * With mFilter "taxi" this yields selection "name like ?  OR employee_name like ? " and
     * arguments "%taxi%" twice; with no filter the selection is empty and every row is returned,
     * newest write_date first.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        List<Object> objects = new ArrayList<>();
        String selection = "";
        String[] args_name = {};
        String filter = mFilter;
        if (filter != null) {
            // args_name is still empty here, so objects is empty and the AND prefix is not added.
            objects.addAll(Arrays.asList(args_name));
            selection = (objects.isEmpty() ? "" : selection + " AND ");
            selection += "name like ? ";
            selection += " OR employee_name like ? ";
            objects.add("%" + mFilter + "%");
            objects.add("%" + mFilter + "%");
            args_name = objects.toArray(new String[objects.size()]);
        }
        // The projection holds the row id and the columns onViewBind reads; a new display column
        // must be added here as well.
        return new CursorLoader(getActivity(), db().uri(),
                new String[]{"_id", "name", "employee_name", "date", "total_amount", "state"}, selection, args_name, "write_date DESC");
    }


    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
        // Only the first load that finds an empty local table starts a sync; syncRequested blocks
        // repeats for this fragment instance.
        if (db().isEmptyTable() && !syncRequested) {
            syncRequested = true;
            onRefresh();
        }
    }


    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter no longer reads from a reset loader.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the cursor moved to the tapped position; it is turned into a row to
        // build the extras.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        loadActivity(OCursorUtils.toDatarow(cursor));
    }


    @Override
    public Class<HrExpense> database() {
        return HrExpense.class;
    }


    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        List<ODrawerItem> items = new ArrayList<>();
        items.add(new ODrawerItem(KEY)
                .setTitle(OResource.string(context, R.string.drawer_title_expenses))
                .setIcon(R.drawable.expense)
                .setInstance(new ExpenseBase()));
        return items;
    }


    public void onStatusChange(Boolean refreshing) {
        // Fires for both the start and end of a sync, so rows written by the sync appear without a
        // manual reload.
        getLoaderManager().restartLoader(0, null, this);
    }


    /**
     * Reached from a swipe, the checkForNewData button and the empty-table check; offline, it
     * stops the spinner and shows a toast instead of syncing.
     */
    public void onRefresh() {
        if (inNetwork()) {
            parent().sync().requestSync("be.alvato.core.provider.content.sync.hr_expense");
            setSwipeRefreshing(true);
        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items from an earlier inflation from piling up next to this
        // fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_expense, menu);
        // Text typed in this search item reaches onSearchViewTextChange.
        setHasSearchView(this, menu, R.id.item_account_invoice_search);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabButton:
                // No row means no extras, so the details screen opens a new expense form.
                loadActivity(null);
                break;
            case R.id.checkForNewData:
                onRefresh();
                break;
        }
    }

    /**
     * The details activity opens an existing record only when the extras hold an "_id" key; a null
     * row gives null extras and a new form.
     */
    private void loadActivity(ODataRow office) {
        Bundle extra = null;
        if (office != null) {
            extra = office.getPrimaryBundleData();
        }
        IntentUtils.startActivity(getActivity(),
                ExpenseDetailsActivity.class, extra);
    }


    @Override
    public boolean onSearchViewTextChange(String newFilter) {
        // Every text change restarts loader 0 so onCreateLoader reads the new filter.
        mFilter = newFilter;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }


    /**
     * Nothing is reset here; mFilter keeps its last value until onSearchViewTextChange is called
     * again.
     */
    @Override
    public void onSearchViewClose() {

    }

    private class CheckExpenseUserGroup extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private ResUsers resUsers;

        public CheckExpenseUserGroup(Context context) {
            mContext = context;
            resUsers = new ResUsers(mContext, null);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // If no local user row exists yet, the current user's record is synced from the server
            // by id first, so hasGroup has data to check.
            if (ResUsers.myUser(mContext) == null) {
                ODomain domain = new ODomain();
                domain.add("id", "=", resUsers.getUser().getUserId());
                resUsers.quickSyncRecords(domain);
            }
            // Runs off the UI thread and reads hrExpense from the fragment, which onViewCreated
            // set before starting this task.
            return resUsers.hasGroup(hrExpense.managerGroup());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            OValues values = new OValues();
            // Written on the UI thread to the local row of the current user id.
            values.put("is_expense_manager", aBoolean);
            resUsers.update(ResUsers.myId(mContext), values);
        }
    }
}
