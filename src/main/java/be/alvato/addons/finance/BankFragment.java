/*
 * Lists locally stored bank statements with their balances and date, filtered by an optional date
 * period and newest first. Choosing a period stores the dates and restarts loader 0, whose
 * onCreateLoader rebuilds the selection and argument array from them on each load. The first load
 * on an empty table requests one sync of the bank statement data. Tapping a row opens
 * BankDetailsActivity for that statement.
 */
package be.alvato.addons.finance;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.finance.models.AccountBankStatement;
import be.melmenix.ODateDialogPickerRange;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.addons.fragment.ISyncStatusObserverListener;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.support.list.OCursorListAdapter;
import be.branovex.core.utils.IntentUtils;
import be.branovex.core.utils.OControls;
import be.branovex.core.utils.OCursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankFragment extends BaseFragment implements ISyncStatusObserverListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        OCursorListAdapter.OnViewBindListener, View.OnClickListener,
        AdapterView.OnItemClickListener, ODateDialogPickerRange.OnDialogClickListener{

    public static final String KEY = "BankFragment";

    private ListView mBankList = null;
    private boolean syncRequested = false;
    private OCursorListAdapter mAdapter = null;
    /**
     * "KEY_FROM" and "KEY_TO" date strings from the period dialog; null until a period is chosen,
     * meaning no date filter.
     */
    private HashMap periodDate;
    /**
     * Values for the ? placeholders in selection, in matching order; both are rewritten on every
     * load.
     */
    private String[] args;
    private String selection = null;
    private String currencySymbol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setHasSyncStatusObserver(KEY, this, db());
        return inflater.inflate(R.layout.common_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasSwipeRefreshView(view, R.id.swipe_container, this);
        mView = view;
        mBankList = (ListView) mView.findViewById(R.id.listview);
        mAdapter = new OCursorListAdapter(getActivity(), null, R.layout.cash_row_item);
        mAdapter.setOnViewBindListener(this);
        mBankList.setFastScrollAlwaysVisible(false);
        mBankList.setOnItemClickListener(this);
        mBankList.setAdapter(mAdapter);

        setHasFloatingButton(view, R.id.fabButton, mBankList, this);
        // The floating button is hidden because onClick has no case for it.
        hideFab();

        // Empty by default so balances still show without a suffix when no company currency row
        // exists.
        this.currencySymbol = "";
        ODataRow ob = ResCompany.getCurrency(getActivity());
        if ( ob != null)
            this.currencySymbol = ob.getString("symbol");


        initEmptyView();

        getLoaderManager().initLoader(0, null, this);
    }

    public void initEmptyView(){
        mBankList.setEmptyView(mView.findViewById(android.R.id.empty));
        OControls.setImage(mView, R.id.icon, R.drawable.ic_account_balance_black_24dp);
        OControls.setText(mView, R.id.title, R.string.label_no_records_found);
        mView.findViewById(R.id.checkForNewData).setOnClickListener(this);
    }

    @Override
    public void onViewBind(View view, Cursor cursor, ODataRow row) {
        OControls.setText(view, R.id.reference_cash, row.getString("name"));
        // Balances are shown as stored, with the company currency symbol appended.
        OControls.setText(view, R.id.starting_balance, row.getString("balance_start") + currencySymbol);
        OControls.setText(view, R.id.cash_date, row.getString("date"));
        OControls.setText(view, R.id.ending_balance, row.getString("balance_end") + currencySymbol);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Rebuilding here means every restartLoader call picks up the latest period.
        createSelection();

        CursorLoader loader = new CursorLoader(getActivity(), db().uri(),
                new String[]{"name", "balance_start", "balance_end", "date"},
                this.selection,
                this.args,
                "date DESC");

        return loader;
    }

    // create the selection string according to users choice for specific period
    private void createSelection(){
        selection = "";
        List<String> arg = new ArrayList<>();

        // Without a period both selection and args stay empty, so every statement is returned.
        if (periodDate != null){
            String startDate = null, endDate = null;

            if (periodDate.containsKey("KEY_FROM"))
                startDate = (String) periodDate.get("KEY_FROM");

            if (periodDate.containsKey("KEY_TO"))
                endDate = (String) periodDate.get("KEY_TO");

            // Empty strings count as unset. Example: KEY_FROM set and KEY_TO set give "date >= ?
            // AND date <= ?" with both dates as args; only KEY_TO gives "date <= ?" with no AND,
            // since the argument list is still empty.
            if (startDate != null && !startDate.isEmpty()){
                selection += "date >= ?";
                arg.add(startDate);
            }

            if (endDate != null && !endDate.isEmpty()){
                if (!arg.isEmpty()){
                    selection += " AND ";
                }
                selection += "date <= ?";
                arg.add(endDate);
            }
        }

        this.args = arg.toArray(new String[arg.size()]);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
        // syncRequested limits the automatic sync to the first empty load, so an empty result does
        // not trigger a sync on every reload.
        if (db().isEmptyTable() && !syncRequested) {
            syncRequested = true;
            onRefresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ODataRow row = OCursorUtils.toDatarow((Cursor) mAdapter.getItem(i));
        loadActivity(row);
    }

    @Override
    public Class<AccountBankStatement> database() {
        return AccountBankStatement.class;
    }

    @Override
    public void onStatusChange(Boolean status) {
        // Reloading after a sync status change shows newly synced statements.
        getLoaderManager().restartLoader(0, null, this);

    }

    @Override
    public void onRefresh() {
        // Syncs only when online; offline it stops the refresh spinner and shows a
        // network-required toast.
        if (inNetwork()) {
            parent().sync().requestSync("be.alvato.core.provider.content.sync.account_bank_statement");
            setSwipeRefreshing(true);
        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_accounting_bank, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_accounting_period:
                buildPeriodDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void buildPeriodDialog() {
        ODateDialogPickerRange dateDialog = new ODateDialogPickerRange(getActivity(), this);
        dateDialog.show();
    }

    @Override
    public void onDialogClick(Map dates) {
        // The stored period is applied by the loader restart that follows.
        periodDate = (HashMap) dates;
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkForNewData:
                onRefresh();
                break;
        }
    }

    private void loadActivity(ODataRow row) {
        // A null row gives no bundle, which makes the details screen open as a new statement.
        Bundle data = (row != null) ? row.getPrimaryBundleData() : null;
        IntentUtils.startActivity(getActivity(), BankDetailsActivity.class, data);
    }

}
