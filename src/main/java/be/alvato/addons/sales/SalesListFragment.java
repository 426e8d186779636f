/*
 * Hosts one sales list on the shared pager-list base. initType reads the index from the arguments
 * and picks the model manager and status filters, and the same index chooses which detail or
 * create screen to push. Every opened screen goes through the host's loadFragment onto the back
 * stack, so Back returns to the list.
 */
package be.alvato.addons.sales;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.addons.sales.crm.LeadCreate;
import be.alvato.addons.sales.crm.LeadDetailPager;
import be.alvato.addons.sales.crm.LeadModelManager;
import be.alvato.addons.sales.crm.OppCreate;
import be.alvato.addons.sales.crm.OppDetailPager;
import be.alvato.addons.sales.quotations.QuotationCreate;
import be.alvato.addons.sales.quotations.QuotationDetailPager;
import be.alvato.addons.sales.quotations.SaleOrderModelManager;
import be.alvato.addons.sales.quotations.SalesOrdersDetailFragment;
import be.melmenix.pagerList.ListViewOdooFragment;

/**
 * One of the four sales lists: leads, opportunities, quotations or sales orders. A tap opens the record,
 * the add button a new one, a long press deletes it.
 */
public class SalesListFragment extends ListViewOdooFragment {
    private static final String ARG_INDEX = "index";
    private int mIndex;

    /**
     * The index lives in the arguments, so it survives the fragment being recreated and is read
     * again in initType.
     */
    public static SalesListFragment newInstance(int index) {
        SalesListFragment fragment = new SalesListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViewOnCreate(inflater, container, savedInstanceState);
    }

    @Override
    protected void initType() {
        mIndex = getArguments().getInt(ARG_INDEX);
        // 0 is leads, 1 opportunities and 2 quotations; 3 and any other value fall through to
        // sales orders.
        switch (mIndex) {
            case 0:
                modelManager = new LeadModelManager("lead", getString(R.string.listLead));
                listStatus = SalesBase.getListStatLead();
                break;
            case 1:
                modelManager = new LeadModelManager("opportunity", getString(R.string.listOpp));
                listStatus = SalesBase.getListStatOpp();
                break;
            case 2:
                modelManager = new SaleOrderModelManager("quotation", getString(R.string.listQuot));
                listStatus = SalesBase.getListStatQuot();
                break;
            default:
                modelManager = new SaleOrderModelManager("SO", getString(R.string.listSO));
                listStatus = SalesBase.getListStatSO();
                break;
        }
        // modelManager and listStatus are fields of the base class, set here before the list view
        // is prepared.
        modelManager.initListView();
    }

    /**
     * The host must be OdooActivity, or the cast throws.
     */
    private void open(Fragment fragment, Bundle args) {
        ((OdooActivity) getActivity()).loadFragment(fragment, true, args);
    }

    @Override
    public void clickItemLv(int position) {
        Bundle args = new Bundle();
        // The detail screen receives the row's server id as idOERP and its bottom-right text as
        // status.
        args.putInt("idOERP", adapter.getList().get(position).getIdOERP());
        args.putString("status", adapter.getList().get(position).getDataBottomRight());
        // One screen is built per list and mIndex selects the entry, so the index must be 0 to 3
        // here.
        Fragment[] details = {new LeadDetailPager(), new OppDetailPager(), new QuotationDetailPager(),
                new SalesOrdersDetailFragment()};
        open(details[mIndex], args);
    }

    @Override
    public void clickAddLv() {
        // Quotations and sales orders both open the quotation form; no arguments are passed.
        Fragment[] creates = {new LeadCreate(), new OppCreate(), new QuotationCreate(), new QuotationCreate()};
        open(creates[mIndex], null);
    }

    @Override
    public void longClickItemLv(int position) {
        // A long press passes the row's server id straight to DeleteData, with no confirmation in
        // this class.
        new DeleteData().execute(adapter.getList().get(position).getIdOERP());
    }

    @Override
    public void changeInListView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void toggleEmptyView(boolean isEnabled) {
        view.findViewById(R.id.empty_view).setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Filters the adapter with the typed text and consumes the editor action.
        adapter.getFilter().filter(textView.getText());
        return true;
    }
}
