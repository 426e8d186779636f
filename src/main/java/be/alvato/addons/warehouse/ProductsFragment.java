/*
 * Shows products read from the server in a list, one page of rows per load. onViewCreated wires an
 * adapter over the shared `products` list, creates the ProductProduct model and the scanner
 * manager, then starts ProductProductLoader. The loader fetches name, image and default_code
 * sorted by default_code and appends them to `products`. The scanner is registered only between
 * onResume and onPause, and received barcodes are currently ignored.
 */
package be.alvato.addons.warehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import be.alvato.R;
import be.alvato.addons.finance.AccountInvoiceFragment;
import be.alvato.addons.warehouse.managers.ScannerManager;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.branovex.ODomain;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OdooFields;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.support.list.OListAdapter;
import be.beldelix.Base64Helper;
import be.branovex.core.utils.OControls;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class ProductsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ScannerManager.ScannerCallback {
    public static final String TAG = AccountInvoiceFragment.class.getSimpleName();
    /**
     * Page size for the server search; with the current list size as offset, a second load would
     * fetch the next 24 rows rather than repeat the first.
     */
    private static final int LIMIT = 24;
    private ProductProduct mProduct;
    /**
     * Backing list shared by the adapter and the loader; it holds ODataRow values, which bindView
     * casts back.
     */
    private List<Object> products = new ArrayList<>();
    private OListAdapter mAdapter;
    private ScannerManager mScannerManager;

    @BindView(R.id.listview)
    ListView mListview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.common_listview, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasSwipeRefreshView(view, R.id.swipe_container, this);
        mView = view;
        // The adapter reuses convertView and inflates its layout only when no recycled row is
        // given, so bindView must set every field it shows.
        mAdapter = new OListAdapter(getActivity(), R.layout.stock_productinlist, products) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(getResource(), parent, false);
                }
                bindView(convertView, position);
                return convertView;
            }
        };
        parent().setHasActionBarSpinner(false);
        mListview.setOnItemClickListener(this);
        mListview.setAdapter(mAdapter);
        // The floating button is wired to the list and this click listener, then hidden at once.
        setHasFloatingButton(mView, R.id.fabButton, mListview, this);
        hideFab();
        // setupData must run before the loader starts, because the loader reads mProduct's image
        // field; setupControls also creates mScannerManager before onResume registers it.
        setupData();
        setupControls();
        new ProductProductLoader().execute();
    }

    private void setupEmptyView() {
        View emptyDragView = mView.findViewById(android.R.id.empty);
        mListview.setEmptyView(emptyDragView);
    }

    @Override
    public void onBarcodeReceived(String barcode) {

    }

    private void setupData() {
        mProduct = new ProductProduct(getActivity(), null);
    }

    private void setupControls() {
        mScannerManager = new ScannerManager();
        setupEmptyView();
    }

    private void bindView(View view, int position) {
        ODataRow product = (ODataRow) products.get(position);
        // A field holding the string "false" means the record has no image, so decoding is
        // skipped; with no bitmap the row shows no picture, not the one of a recycled row.
        Bitmap bitmap = null;
        if (!"false".equals(product.getString(mProduct.getImageField()))) {
            bitmap = Base64Helper.getBitmapImage(getActivity(), product.getString(mProduct.getImageField()));
        }
        OControls.setImage(view, R.id.imgProduct, bitmap);
        OControls.setText(view, R.id.tvName, product.getString("name"));
        OControls.setText(view, R.id.tvReference, product.getString("default_code"));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product_v, menu);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregisterScanner in onPause, so barcodes reach
        // onBarcodeReceived only while the fragment is resumed.
        mScannerManager.registerScanner(getActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerManager.unregisterScanner(getActivity());
    }

    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public Class<ProductProduct> database() {
        return ProductProduct.class;
    }

    private class ProductProductLoader extends AsyncTask<Object, Object, List<ODataRow>> {
        @Override
        protected List<ODataRow> doInBackground(Object... objects) {
            ODomain domain = new ODomain();
            // Only these three fields are requested, and bindView reads no others.
            OdooFields fields = new OdooFields(new String[]{"name", mProduct.getImageField(), "default_code"});
            // The offset is the number of rows already loaded, so on first run it is 0 and returns
            // the first 24 records; the ODomain carries no conditions.
            return mProduct.getServerDataHelper().searchRecords(fields, domain, products.size(), LIMIT,
                    "default_code", "ASC");
        }

        @Override
        protected void onPostExecute(List<ODataRow> datas) {
            super.onPostExecute(datas);
            // A null or empty result leaves the list unchanged, so the empty view set in
            // setupEmptyView stays visible.
            if (datas != null && !datas.isEmpty()) {
                products.addAll(datas);
                mAdapter.notifiyDataChange(products);
            }
        }
    }
}
