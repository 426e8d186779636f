/*
 * Shows locally stored invoices in a list that can be filtered by invoice direction, payment
 * state, date period and partner name, and opens a details screen for the chosen one. Each filter
 * change stores its value in a field and restarts loader 0, and onCreateLoader rebuilds the SQL
 * selection and its argument array from those fields, so selection and args are shared state
 * rewritten on every load. The adapter binds each cursor row through onViewBind, and the first
 * load on an empty table starts one network sync. A row with local _id 0 is created through
 * quickCreateRecord on a background task before its details open.
 */
package be.alvato.addons.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.finance.models.AccountInvoice;
import be.melmenix.ODateDialogPickerRange;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.addons.fragment.IOnSearchViewChangeListener;
import be.branovex.core.support.addons.fragment.ISyncStatusObserverListener;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.support.list.OCursorListAdapter;
import be.branovex.core.utils.IntentUtils;
import be.branovex.core.utils.OControls;
import be.branovex.core.utils.OCursorUtils;
import be.branovex.core.utils.OResource;
import be.branovex.core.utils.StringUtils;
import be.beldelix.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountInvoiceFragment extends BaseFragment implements ISyncStatusObserverListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        OCursorListAdapter.OnViewBindListener, IOnSearchViewChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ODateDialogPickerRange.OnDialogClickListener {

    public static final String KEY = "AccountInvoiceFragment";
    public static final String KEY_FILTER_REQUEST = "key_filter_request";
    /**
     * Chosen by the caller through the KEY_FILTER_REQUEST argument; it decides which pair of type
     * values the selection matches.
     */
    public enum InvoiceType {
        INVOICE_TYPE_IN,
        INVOICE_TYPE_OUT
    }
    /**
     * Partner-name text from the search view; null means no name condition is added.
     */
    private  String mCurFilter   = null;
    private String currencySymbol;
    private ListView mInvoicesList = null;
    private boolean syncRequested = false;
    private OCursorListAdapter mAdapter = null;
    /**
     * Holds the "KEY_FROM" and "KEY_TO" date strings from the period dialog; null until a period
     * is chosen.
     */
    private HashMap periodDates;
    private InvoiceType type;
    /**
     * The paid and open menu items, kept so createSelection can read their check state when the
     * loader rebuilds its query.
     */
    private ArrayList<MenuItem> mMenuItems;
    /**
     * Positional values for the ? placeholders in selection, in the same order; both are rebuilt
     * at the start of every load.
     */
    private String[] args;
    private String selection = null;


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
        mInvoicesList = (ListView) mView.findViewById(R.id.listview);
        mAdapter = new OCursorListAdapter(getActivity(), null, R.layout.account_invoice_row_item);
        mAdapter.setOnViewBindListener(this);
        parent().setHasActionBarSpinner(false);
        mInvoicesList.setFastScrollAlwaysVisible(false);
        mInvoicesList.setOnItemClickListener(this);
        mInvoicesList.setAdapter(mAdapter);

        mMenuItems = new ArrayList<>();

        setHasFloatingButton(view, R.id.fabButton, mInvoicesList, this);
        hideFab();

        // The direction filter comes only from the fragment arguments; without it type stays null.
        Bundle extra = getArguments();
        if (extra != null && extra.containsKey(KEY_FILTER_REQUEST)){
            type = (InvoiceType) extra.getSerializable(KEY_FILTER_REQUEST);
        }

        // Defaults to an empty string so amounts still show without a suffix when no company
        // currency row exists.
        this.currencySymbol = "";
        ODataRow ob = ResCompany.getCurrency(getActivity());
        if ( ob != null)
            this.currencySymbol = ob.getString("symbol");

        initEmptyView();

        // Loader id 0 is the one every later filter change restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    public void initEmptyView(){
        mInvoicesList.setEmptyView(mView.findViewById(android.R.id.empty));
        OControls.setImage(mView, R.id.icon, R.drawable.ic_account_balance_black_24dp);
        OControls.setText(mView, R.id.title, R.string.label_no_records_found);
        mView.findViewById(R.id.checkForNewData).setOnClickListener(this);
    }

    @Override
    public void onViewBind(View view, Cursor cursor, ODataRow row) {

        // A "false" string marks an empty value, so the number is only set when a real name is
        // present.
        if (!row.getString("name").equals("false")){
            OControls.setText(view, R.id.number, row.getString("name"));
        }

        OControls.setText(view, R.id.amount, row.getString("amount_total") + this.currencySymbol);

        String partnerName = "";
        // Prefers the flat partner_name column; otherwise partner_id is read as a JSON array whose
        // second element is the name, e.g. [7, "X"] gives "X". A parse failure leaves the name
        // empty.
        if (row.contains("partner_name")){
            partnerName = row.getString("partner_name");
        }else if (row.contains("partner_id")){
            try {
                JSONArray partnerArray = new JSONArray(row.getString("partner_id"));
                partnerName = partnerArray.getString(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OControls.setText(view, R.id.name_customer, partnerName);

        String color;

        // Maps the state to a badge color: paid uses the accent color, open orange, draft blue
        // grey, and any other state black.
        if (row.getString("state").equals("paid")){
            color = OResource.string(getActivity(), R.color.accent);
        }else if (row.getString("state").equals("open")){
            color = OResource.string(getActivity(), R.color.orange_400);
        }else if (row.getString("state").equals("draft")){
            color = OResource.string(getActivity(), R.color.blue_grey_400);
        }else{
            color = "#000000";
        }

        // Recolors the existing shape background of the state label in place, so the row layout
        // must give that label a GradientDrawable background.
        GradientDrawable bgShape = (GradientDrawable)(((TextView) view.findViewById(R.id.state_customer)).getBackground());
        bgShape.setColor(Color.parseColor(color));

        OControls.setText(view, R.id.state_customer, StringUtils.capitalizeFirstLetter(row.getString("state")));

        if (!row.getString("_invoice_date").equals("false")){
            OControls.setText(view, R.id.dateinvoice, row.getString("_invoice_date"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Collects caller arguments plus the search value when a name filter is active.
        List<String> arg = new ArrayList<>();

        // A caller that passes "args" supplies a ready-made selection, which replaces the one
        // built from the menu and period filters.
        if (getArguments() != null && getArguments().containsKey("args")){
            this.args = getArguments().getStringArray("args");
            this.selection = getArguments().getString("selection");
        }else {
            createSelection();
        }

        // Appends the name filter to whichever selection is in use. Example: selection "state = ?"
        // with args {"paid"} and filter "ab" becomes "state = ? and partner_name like ? " with
        // args {"paid", "%ab%"}. No " and " is added when there were no prior args.
        if (mCurFilter != null){
            arg.addAll(Arrays.asList(this.args));

            if (arg.size() > 0)
                this.selection += " and ";

            this.selection += "partner_name like ? ";
            arg.add("%" + mCurFilter + "%");

            this.args = arg.toArray(new String[arg.size()]);
        }

        String[] projection = new String[] { "amount_total", "partner_name", "partner_id", "_invoice_date", "name", "state" };

        // Queries the model's live-search URI and sorts newest invoice date first.
        return new CursorLoader(
            getActivity(), ((AccountInvoice)db()).liveSearchURI(), projection, this.selection, this.args, "_invoice_date DESC");


    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
        // syncRequested limits the automatic sync to the first empty load; without it every reload
        // of an empty table would start another sync.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

        ODataRow row = OCursorUtils.toDatarow((Cursor) mAdapter.getItem(i));

        // An _id of 0 means the row has no local record yet, so one is created first and the
        // details open from the returned row.
        if(row.getInt("_id") == 0){
            new InvoiceQuickCreater(new OnLiveSearchRecordCreateListener() {
                @Override
                public void recordCreated(ODataRow row) {
                    // Activity listener
                    loadActivity(row);
                }
            }).execute(row);

        }else {
            loadActivity(row);
        }

    }

    @Override
    public Class<AccountInvoice> database() {
        return AccountInvoice.class;
    }

    @Override
    public void onStatusChange(Boolean status) {
        // Reloading on a sync status change lets newly synced records appear in the list.
        getLoaderManager().restartLoader(0, null, this);

    }

    @Override
    public void onRefresh() {
        // Syncs only when online; offline it stops the refresh spinner and tells the user a
        // network is needed.
        if (inNetwork()) {
            parent().sync().requestSync("be.alvato.core.provider.content.sync.account_invoice");
            setSwipeRefreshing(true);
        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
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
        inflater.inflate(R.menu.menu_account_invoice, menu);

        // A rebuilt menu takes over the check states of the items it replaces.
        for (MenuItem mi : mMenuItems) menu.findItem(mi.getItemId()).setChecked(mi.isChecked());
        mMenuItems.clear();
        mMenuItems.add(menu.findItem(R.id.item_account_invoice_paid));
        mMenuItems.add(menu.findItem(R.id.item_account_invoice_open));

        setHasSearchView(this, menu, R.id.item_account_invoice_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.item_account_invoice_paid:
            case R.id.item_account_invoice_open:
                // Swaps in the stored item with the same id so the toggled check state is the one
                // createSelection later reads.
                for (MenuItem mi : mMenuItems){
                    if (mi.getItemId() == item.getItemId()) {
                        item = mi;
                    }
                }
                item.setChecked(!item.isChecked());
                // Restarting the loader reruns createSelection with the new check state.
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.item_account_invoice_period:
                buildPeriodDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchViewClose() {

    }

    private void buildPeriodDialog(){
        ODateDialogPickerRange dialog = new ODateDialogPickerRange(getActivity(), this);
        dialog.show();
    }

    @Override
    public void onDialogClick(Map dates) {
        // The new period takes effect on the next load, which the restart triggers at once.
        this.periodDates = (HashMap) dates;
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onSearchViewTextChange(String newFilter) {
        // Called when the action bar search text has changed.  Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
        this.mCurFilter = newFilter;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.checkForNewData:
                onRefresh();
                break;
            // The button opens the details screen with no record, i.e. for a new invoice.
            case R.id.fabButton:
                loadActivity(null);
                break;
        }
    }

    /**
     * Builds selection and args from the period, the checked state items and the invoice type, in
     * that order. Example: only KEY_TO set gives "_invoice_date <= ?" with no joining AND, because
     * the argument list is still empty.
     */
    private void createSelection(){
        List<String> arg = new ArrayList<>();

        selection = "";

        if (periodDates != null){
            String startDate = null, endDate = null;

            if (periodDates.containsKey("KEY_FROM"))
                startDate = (String) periodDates.get("KEY_FROM");

            if (periodDates.containsKey("KEY_TO"))
                endDate = (String) periodDates.get("KEY_TO");

            // Empty date strings are skipped, so a half-filled period still filters on its other
            // bound.
            if (startDate != null && !startDate.isEmpty()){
                selection += "_invoice_date >= ?";
                arg.add(startDate);
            }

            if (endDate != null && !endDate.isEmpty()){
                // Add AND for multiple conditions
                addAnd(arg);
                selection += "_invoice_date <= ?";
                arg.add(endDate);
            }
        }

        // Each checked state item adds one "state = ?" condition joined to what came before; two
        // of them are joined with OR, in brackets.
        for (MenuItem mi : mMenuItems){
            if (mi.isChecked()){
                addAnd(arg);
                switch (mi.getItemId()){
                    case R.id.item_account_invoice_paid:
                        addOr();
                        selection += " state = ?";
                        arg.add("paid");
                        break;
                    case R.id.item_account_invoice_open:
                        addOr();
                        selection += " state = ?";
                        arg.add("open");
                        break;
                }
            }
        }
        selection = selection.replace(" state = ? OR state = ?", " (state = ? OR state = ?)");

        addAnd(arg);
        selection += " (type = ? or type = ?)";

        // Out selects customer invoices and refunds, in selects vendor ones; the two values fill
        // the two placeholders of the type clause.
        if(type != null){

            if (type == InvoiceType.INVOICE_TYPE_OUT) {

                arg.add("out_invoice");
                arg.add("out_refund");

            } else if (type == InvoiceType.INVOICE_TYPE_IN) {

                arg.add("in_invoice");
                arg.add("in_refund");
            }
        }

        // The array order must match the order the ? placeholders were appended to selection.
        this.args = arg.toArray(new String[arg.size()]);
    }

    /**
     * Uses a non-empty argument list as the sign that selection already holds a condition, since
     * every condition added here also adds an argument.
     */
    public void addAnd(List<String> lst){
        if (! lst .isEmpty())
            selection += " AND ";
    }

    public void addOr(){
        if(selection.endsWith("state = ? AND "))
            selection = StringHelper.replaceLast(selection, " AND ", " OR");
    }

    private void loadActivity(ODataRow row) {
        // A null row gives no bundle, so the details screen opens without a record id.
        Bundle data = (row != null) ? row.getPrimaryBundleData() : null;
        IntentUtils.startActivity(getActivity(), AccountInvoiceDetailsActivity.class, data);
    }

    public interface OnLiveSearchRecordCreateListener {
        void recordCreated(ODataRow row);
    }

    /**
     * Creates the record off the main thread behind a progress dialog the user cannot cancel, then
     * reloads the list and hands the new row to the listener.
     */
    private class InvoiceQuickCreater extends AsyncTask<ODataRow, Void, ODataRow> {

        private OnLiveSearchRecordCreateListener mOnLiveSearchRecordCreateListener;
        private ProgressDialog progressDialog;


        InvoiceQuickCreater(OnLiveSearchRecordCreateListener onLiveSearchRecordCreateListener) {
            this.mOnLiveSearchRecordCreateListener = onLiveSearchRecordCreateListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.status_working);
            progressDialog.setMessage(_s(R.string.title_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ODataRow doInBackground(ODataRow... rows) {
            return db().quickCreateRecord(rows[0]);
        }

        @Override
        protected void onPostExecute(ODataRow row) {
            super.onPostExecute(row);
            progressDialog.dismiss();
            // Restart loader for updating list after quick creation
            getLoaderManager().restartLoader(0, null, AccountInvoiceFragment.this);
            // The listener is skipped when creation returned no row, so nothing opens after a
            // failed create.
            if (mOnLiveSearchRecordCreateListener != null && row != null) {
                mOnLiveSearchRecordCreateListener.recordCreated(row);
            }
        }
    }

}
