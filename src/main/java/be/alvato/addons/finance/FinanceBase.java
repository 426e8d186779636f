/*
 * Builds a finance dashboard fragment with a line chart of bank statement end balances by date and
 * two arc gauges that compare paid and open amounts for customer invoices and vendor bills. Two
 * cursor loaders drive it. The bank loader's cursor goes to loadBankDashboard, which builds the
 * chart data off the UI thread. The invoice loader is only a trigger: when it finishes,
 * loadDecoViewCharts runs its own count and sum queries. An optional date range, chosen in a
 * dialog and kept in periodDates, filters both queries. Every reload, whether from the dialog or a
 * sync status change, restarts both loaders.
 */
package be.alvato.addons.finance;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.finance.models.AccountBankStatement;
import be.alvato.addons.finance.models.AccountInvoice;
import be.melmenix.ODateDialogPickerRange;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OUser;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.addons.fragment.ISyncStatusObserverListener;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OCursorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the sync observer, loader, swipe-refresh and date-range dialog callbacks, so all
 * refresh paths end in restarting the same two loaders.
 */
public class FinanceBase extends BaseFragment implements ISyncStatusObserverListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        ODateDialogPickerRange.OnDialogClickListener {

    public static final String KEY = FinanceBase.class.getSimpleName();
    private static final int LOADER_BANK_STATEMENT = 0;
    private static final int LOADER_ACCOUNT_INVOICE = 1;
    /**
     * Ensures the automatic sync for an empty table runs at most once per fragment instance, even
     * though onLoadFinished fires on every reload.
     */
    private boolean syncRequested = false;
    /**
     * Holds the "KEY_FROM"/"KEY_TO" strings from the range dialog; while it is null, neither the
     * bank nor the invoice queries are date-filtered.
     */
    private HashMap periodDates;
    /**
     * selection and args are built together by createSelection and passed as a pair to the bank
     * loader; both stay null until a range is chosen.
     */
    private String selection = null;
    private String[] args;
    /**
     * Model whose uri(), count() and sum() back the invoice loader and the gauge figures; it is
     * created in onViewCreated before any loader starts.
     */
    private AccountInvoice accountInvoice;

    @BindView(R.id.chart) LineChart mChart;
    @BindView(R.id.numberCustomerInvoices) TextView numberCustomerInvoices;
    @BindView(R.id.amountCustomer) TextView amountCustomerInvoices;
    @BindView(R.id.dynamicArcViewCustomer) DecoView decoViewCustomer;
    @BindView(R.id.numberVendorBills) TextView numberVendorBills;
    @BindView(R.id.amountVendor) TextView amountVendorBills;
    @BindView(R.id.dynamicArcViewVendor) DecoView decoViewVendor;

    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        // Contributes a single purchasable "Finance" drawer entry that opens a new instance of
        // this fragment.
        List<ODrawerItem> items = new ArrayList<>();
        ODrawerItem item = new ODrawerItem("be.alvato.odoo.finance");
        item.setTitle("Finance");
        item.setIcon(R.drawable.ic_account_balance_black_24dp);
        item.setInstance(new FinanceBase());
        item.setPurchasable();
        items.add(item);
        return items;
    }

    /**
     * The bank statement model is this fragment's db(), so db().uri() feeds the chart loader and
     * db().isEmptyTable() decides the first sync.
     */
    @Override
    public Class<AccountBankStatement> database() {
        return AccountBankStatement.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.finance_base, container, false);
        ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: mView must be set before initControls looks up the click targets.
        // accountInvoice must exist before initLoader, because onCreateLoader calls
        // accountInvoice.uri().
        setHasSwipeRefreshView(view, R.id.swipe_container, this);
        mView = view;
        accountInvoice = new AccountInvoice(getActivity(), null);
        setHasOptionsMenu(true);
        setHasSyncStatusObserver(KEY, this, db());
        initControls();
        getLoaderManager().initLoader(LOADER_BANK_STATEMENT, null,  this);
        getLoaderManager().initLoader(LOADER_ACCOUNT_INVOICE, null, this);
    }

    /**
     * Starts the chart animation and wires each dashboard area to open a detail fragment on the
     * back stack. Tapping the labels opens the full list for a type, while tapping a gauge opens
     * only its open items.
     */
    private void initControls() {
        mChart.animateXY(2000, 2000);
        mView.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankFragment bankFragment = new BankFragment();
                parent().loadFragment(bankFragment, true, null);
            }
        });

        mView.findViewById(R.id.customerInvoices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = buildBundleForAccountInvoice(AccountInvoiceFragment.InvoiceType.INVOICE_TYPE_OUT,
                        false);
                parent().loadFragment(new AccountInvoiceFragment(), true, bundle);
            }
        });

        mView.findViewById(R.id.vendorBills).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = buildBundleForAccountInvoice(AccountInvoiceFragment.InvoiceType.INVOICE_TYPE_IN,
                        false);
                parent().loadFragment(new AccountInvoiceFragment(), true, bundle);
            }
        });

        mView.findViewById(R.id.dynamicArcViewCustomer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = buildBundleForAccountInvoice(AccountInvoiceFragment.InvoiceType.INVOICE_TYPE_OUT,true);
                parent().loadFragment(new AccountInvoiceFragment(), true, bundle);
            }
        });

        mView.findViewById(R.id.dynamicArcViewVendor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = buildBundleForAccountInvoice(AccountInvoiceFragment.InvoiceType.INVOICE_TYPE_IN, true);
                parent().loadFragment(new AccountInvoiceFragment(), true, bundle);
            }
        });

    }

    /**
     * With paid_open false, the bundle carries only the invoice type under "key_filter_request".
     * With true, it carries a "selection" string and matching "args" that restrict the list to
     * unpaid rows of that type.
     */
    private Bundle buildBundleForAccountInvoice(AccountInvoiceFragment.InvoiceType invoiceType, boolean paid_open) {
        Bundle bundle = new Bundle();
        if (!paid_open){
            bundle.putSerializable("key_filter_request", invoiceType);
        } else {
            List<String> params = new ArrayList<>();
            String filterWhere = null;
            int versionNumber = OUser.current(getActivity()).getVersionNumber();
            // Server version 13 and later filter on two payment-state values, and older versions
            // on one "open" state. The state arguments come first so they line up with the first
            // placeholders.
            if(versionNumber >= 13){
                params.add("not_paid");
                params.add("in_payment");
            } else {
                filterWhere = "state = ? and (type = ? or type = ?)";
                params.add("open");
            }
            // Chooses column names per version: version 13 uses invoice_payment_state/type, and
            // 14–15 use payment_state/move_type. Example for version 14 with INVOICE_TYPE_OUT
            // gives args not_paid, in_payment, out_invoice, out_refund against four placeholders
            // in that order.
            switch (versionNumber){
                case 13: filterWhere = "(invoice_payment_state = ? OR invoice_payment_state = ?) and (type = ? or type = ?)";
                    break;
                case 14:
                case 15:
                    filterWhere = "(payment_state = ? OR payment_state = ?) and (move_type = ? or move_type = ?)";
                    break;
                default:
                    break;
            }
            // The type pair is appended after the states, which matches the "(type = ? or type =
            // ?)" placeholders at the end of the clause.
            switch (invoiceType) {
                case INVOICE_TYPE_OUT:
                    params.add("out_invoice");
                    params.add("out_refund");
                    break;
                case INVOICE_TYPE_IN:
                    params.add("in_invoice");
                    params.add("in_refund");
                    break;
            }
            bundle.putStringArray("args", params.toArray(new String[params.size()]));
            bundle.putString("selection", filterWhere);
        }
        return bundle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items added by other fragments so that only the accounting menu, with its
        // period entry, is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_accounting, menu);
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
        new ODateDialogPickerRange(getActivity(), this).show();
    }

    @Override
    public void onDialogClick(Map dateMap) {
        // Stores the range and restarts both loaders. The bank loader rebuilds its selection in
        // onCreateLoader, and the invoice reload makes loadDecoViewCharts reread periodDates.
        periodDates = (HashMap) dateMap;
        getLoaderManager().restartLoader(LOADER_BANK_STATEMENT, null, this);
        getLoaderManager().restartLoader(LOADER_ACCOUNT_INVOICE, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // selection and args are fields, so once a range is set they are rebuilt on every loader
        // creation. Before that they stay null and the bank query returns every statement.
        if (periodDates != null) {
            createSelection();
        }
        switch (i) {
            case LOADER_BANK_STATEMENT:
                return new CursorLoader(getActivity(), db().uri(),
                        new String[]{"date","balance_end"}, selection, args, "date ASC");
            case LOADER_ACCOUNT_INVOICE:
                // This cursor's contents are never read; finishing it only starts
                // loadDecoViewCharts, which runs its own filtered queries.
                return new CursorLoader(getActivity(),accountInvoice.uri(),
                        new String[]{"id"}, null, null, null);
        }
        return null;
    }

    /**
     * Rebuilds the bank filter from scratch each time. From only gives "date >= ?" with one arg,
     * to only gives "date <= ?" with one arg, and both give "date >= ? AND date <= ?" with args
     * [from, to].
     */
    private void createSelection() {
        List<String> _args = new ArrayList<>();
        String from = null;
        String to = null;
        // Resetting to an empty string, not null, lets the += appends below start cleanly. With
        // both bounds empty, the selection stays "" and args is an empty array.
        selection ="";

        if (periodDates != null) {
            if (periodDates.containsKey("KEY_FROM")) {
                from = (String) periodDates.get("KEY_FROM");
            }
            if (periodDates.containsKey("KEY_TO")) {
                to = (String) periodDates.get("KEY_TO");
            }
        }

        if (from != null && !from.isEmpty()) {
            selection += "date >= ?";
            _args.add(from);
        }

        if (to != null && !to.isEmpty()) {
            // _args is non-empty here only if a from bound was added, so AND is inserted exactly
            // when a preceding clause exists.
            addAnd(_args);
            selection += "date <= ?";
            _args.add(to);
        }

        args = _args.toArray(new String[_args.size()]);
    }

    /**
     * Appends " AND " only when earlier conditions have already put arguments in the list, so a
     * lone "to" bound gets no leading AND.
     */
    public void addAnd(List extraFilter) {
        if (!extraFilter.isEmpty()) {
            selection += " AND ";
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_BANK_STATEMENT:
                // The cursor is handed to the task, which reads it on a background thread; the
                // loader keeps it and closes it.
                new loadBankDashboard(cursor).execute();
                break;
            case LOADER_ACCOUNT_INVOICE:
                new loadDecoViewCharts().execute();
                break;
        }
        // Runs after either loader finishes. On a fresh install with no bank statements, it asks
        // for one sync, and the later status change reloads both loaders.
        if (db().isEmptyTable() && !syncRequested) {
            syncRequested = true;
            onRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public void onStatusChange(Boolean factor) {
        // Called on sync status changes; restarting both loaders redraws the chart and recomputes
        // the gauges from the newly synced rows.
        getLoaderManager().restartLoader(LOADER_BANK_STATEMENT, null, this);
        getLoaderManager().restartLoader(LOADER_ACCOUNT_INVOICE, null, this);
    }

    @Override
    public void onRefresh() {
        // Asks for separate syncs of bank statements and invoices. Without a network connection,
        // it stops the spinner and shows a toast instead.
        if (inNetwork()) {
            parent().sync().requestSync("be.alvato.core.provider.content.sync.account_bank_statement");
            parent().sync().requestSync("be.alvato.core.provider.content.sync.account_invoice");
            setSwipeRefreshing(true);
        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the bank statement cursor into chart data off the UI thread, then applies it to mChart
     * on the UI thread.
     */
    private class loadBankDashboard extends AsyncTask<Void, Void, LineData> {
        Cursor data;

        public loadBankDashboard(Cursor cursor) {
            data = cursor;
        }

        @Override
        protected LineData doInBackground(Void... voids) {
            return createBankLineData(data);
        }

        @Override
        protected void onPostExecute(LineData lineData) {
            super.onPostExecute(lineData);
            mChart.setData(lineData);
            mChart.invalidate();
            mChart.setDescription("");
        }

        private LineData createBankLineData(Cursor cursor) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> values = new ArrayList<Entry>();
            // A null, closed or empty cursor skips the loop, and the chart gets a dataset with no
            // entries. Each row becomes x label "date" and an Entry of balance_end at index i, so
            // three rows give indexes 0, 1 and 2.
            if(cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                int i = 0;
                do {
                    ODataRow record  = OCursorUtils.toDatarow(cursor);
                    xVals.add(record.getString("date"));
                    values.add(new Entry(record.getFloat("balance_end"),i++));
                }while (cursor.moveToNext());
            }

            // create a labelled dataset
            LineDataSet set1 = new LineDataSet(values, "Computed Balance");
            set1.setColor(getResources().getColor(R.color.indigo_T80));
            set1.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            return new LineData(xVals,dataSets);
        }
    }

    /**
     * Computes, off the UI thread, invoice counts and open and paid amount sums for customers and
     * vendors. It then draws two gauge series per arc view and fills the labels.
     */
    private class loadDecoViewCharts extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute and in the series listener.
         * AsyncTask orders these, so no extra synchronization is used.
         */
        int openCustomer, paidCustomer, totalCustomer , openVendor, paidVendor, totalVendor;
        String currencySymbol = "";
        SeriesItem seriesItem;
        private final int COLOR_EDGE = Color.parseColor("#22000000");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A 0–100 accent series built on the UI thread. It serves as the carrier for the
            // listener that writes the label text in updateDecoViewText.
            seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.accent))
                    .setRange(0, 100, 0)
                    .build();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            int versionNumber = OUser.current(getActivity()).getVersionNumber();
            String filterWhere = null;
            List<String> customerArgs = new ArrayList<>();
            List<String> vendorArgs = new ArrayList<>();
            // customerArgs and vendorArgs share the same state arguments but differ in type pair:
            // customerArgs holds the customer types and vendorArgs the vendor types.
            if(versionNumber >= 13){
                customerArgs.add("not_paid"); vendorArgs.add("not_paid");
                customerArgs.add("in_payment"); vendorArgs.add("in_payment");
            } else {
                filterWhere = "state = ? and (type = ? or type = ?) ";
                customerArgs.add("open"); vendorArgs.add("open");
            }
            // Same version-to-column mapping as buildBundleForAccountInvoice, with a trailing
            // space so date conditions can be appended.
            switch (versionNumber){
                case 13: filterWhere = "(invoice_payment_state = ? OR invoice_payment_state = ?) and (type = ? or type = ?) ";
                    break;
                case 14:
                case 15:
                    filterWhere = "(payment_state = ? OR payment_state = ?) and (move_type = ? or move_type = ?) ";
                    break;
                default:
                    break;
            }
            // The type values are added after the states and before any dates, matching the
            // placeholder order of the clause.
            customerArgs.add("out_invoice"); customerArgs.add("out_refund");
            vendorArgs.add("in_invoice"); vendorArgs.add("in_refund");
            String from = null, to = null;
            if (periodDates != null) {
                if (periodDates.containsKey("KEY_FROM")) {
                    from = (String) periodDates.get("KEY_FROM");
                }

                if (periodDates.containsKey("KEY_TO")) {
                    to = (String) periodDates.get("KEY_TO");
                }

                // Date conditions use _invoice_date and are appended after the type group. Their
                // values are pushed last below, keeping placeholders and args aligned.
                if (from != null && !from.isEmpty()) {
                    filterWhere += " AND " + "_invoice_date >= ?";
                }

                if (to != null && !to.isEmpty()) {
                    if (!filterWhere.isEmpty()) filterWhere += " AND ";
                    filterWhere += "_invoice_date <= ?";
                }
            }

            // Only non-empty bounds add a clause above, and only they add an argument.
            if (from != null && !from.isEmpty()) { customerArgs.add(from); vendorArgs.add(from); }
            if (to != null && !to.isEmpty()) {  customerArgs.add(to); vendorArgs.add(to); }

            String[] customerValues = customerArgs.toArray(new String[customerArgs.size()]);
            String[] vendorValues = vendorArgs.toArray(new String[vendorArgs.size()]);
            // The totals are row counts, while the open figures are sums of amount_total under the
            // unpaid state filter.
            totalCustomer = accountInvoice.count(filterWhere, customerValues);
            totalVendor = accountInvoice.count(filterWhere, vendorValues);
            openCustomer = accountInvoice.sum("amount_total", filterWhere, customerValues);
            openVendor = accountInvoice.sum("amount_total", filterWhere ,vendorValues);
            // The state arguments (both of them from version 13) are replaced with "paid". The type
            // and date values in the rest of the array are reused unchanged for the paid sums.
            customerValues[0] = "paid";
            if(versionNumber >= 13){
                customerValues[1] = "paid";
            }
            paidCustomer = accountInvoice.sum("amount_total", filterWhere, customerValues);
            vendorValues[0] = "paid";
            if(versionNumber >= 13){
                vendorValues[1] = "paid";
            }
            paidVendor = accountInvoice.sum("amount_total", filterWhere, vendorValues);
            // With no company currency row, the symbol stays "" and the amounts are shown bare.
            ODataRow currency = ResCompany.getCurrency(getActivity());
            if (currency != null) {
                currencySymbol = currency.getString("symbol");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been detached while the queries ran; touching its views or
            // resources then would fail.
            if (!isAdded()) {
                return;
            }
            decoViewCustomer.deleteAll();
            decoViewVendor.deleteAll();
            updateDecoViewText();
            // Each gauge's total is paid plus open, so the arc fills in proportion to what has
            // been paid of the combined amount.
            updateDecoViewChart(decoViewCustomer, paidCustomer, openCustomer, paidCustomer + openCustomer);
            updateDecoViewChart(decoViewVendor, paidVendor, openVendor, paidVendor + openVendor);
        }

        private void updateDecoViewChart(DecoView decoView, int paid, int open, int total) {
            // A zero total becomes 1 so the series ranges stay non-empty when there are no
            // invoices.
            total = (total == 0) ? 1 : total;
            // The orange series covers the open share, from paid up to total. For example, paid
            // 300 and open 200 give total 500, with orange spanning 300–500 and accent 0–300.
            if (open > 0) {
                SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.orange_400))
                        .setRange(paid, total, open+paid)
                        .build();
                decoView.addSeries(seriesItem);
            }
            // The accent series is drawn from 0 to paid on a 0–total range; exceptions from the
            // series builder are caught and printed rather than crashing the post-execute step.
            if(paid >= 0 && total >=0) {
                try {
                    SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.accent))
                            .setRange(0, total, paid)
                            .build();
                    decoView.addSeries(seriesItem);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        private void updateDecoViewText() {
            // The labels are set from the animation progress callback, so they appear once the arc
            // animation runs rather than right away.
            seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
                @Override
                public void onSeriesItemAnimationProgress(float v, float v1) {
                    numberCustomerInvoices.setText("" + totalCustomer + " ");
                    numberVendorBills.setText("" + totalVendor + " ");
                    amountCustomerInvoices.setText("" + openCustomer + " " + currencySymbol);
                    amountVendorBills.setText("" + openVendor + " " + currencySymbol);
                }

                @Override
                public void onSeriesItemDisplayProgress(float v) {

                }
            });
            // The same series item, with its listener, is added to both arc views, so animation of
            // either one triggers the label update.
            decoViewCustomer.addSeries(seriesItem);
            decoViewVendor.addSeries(seriesItem);
        }
    }
}
