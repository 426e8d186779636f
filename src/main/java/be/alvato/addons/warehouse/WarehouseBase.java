/*
 * Drawer entry fragment for the warehouse feature that checks the Odoo connection and server
 * access before opening the product list. initControl takes the Odoo instance from the parent
 * activity, shows the no-connection empty view when it is null, and otherwise starts
 * TestWareHouseInstall, which asks the server whether product records are accessible. On success
 * the host activity is finished and ProductList is started; otherwise a warning is shown. The
 * retry button in the empty view calls initControl again.
 */
package be.alvato.addons.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alvato.R;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.branovex.Odoo;
import be.branovex.core.rpc.exceptions.OModuleNotExistException;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.drawer.ODrawerItem;
import be.branovex.core.utils.OAlert;
import be.branovex.core.utils.OControls;
import be.branovex.core.utils.OResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Warehouse base fragment with check for various dependencies
 */
public class WarehouseBase extends BaseFragment implements
        View.OnClickListener {

    public static final String KEY = "WarehouseBase";
    /**
     * Static, so it holds the value from the latest initControl call across all instances, and
     * getmOdoo returns null until a connection is found.
     */
    private static Odoo mOdoo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.odoo_activity, container, false);
        setHasOptionsMenu(true);
        initControl();
        return mView;
    }

    public void initControl() {
        mOdoo = parent().getOdoo();
        // The empty view shows or hides before the background check starts, so a missing
        // connection never starts a server call.
        toggleEmptyView(mOdoo == null, ErrorType.NO_CONNECTION);
        if (mOdoo != null) {
            new TestWareHouseInstall().execute();
        }
    }

    public static Odoo getmOdoo() {
        return mOdoo;
    }

    @Override
    public List<ODrawerItem> drawerMenus(Context context) {
        List<ODrawerItem> items = new ArrayList<>();
        // The drawer item carries a fresh fragment instance, whose initControl runs when its view
        // is created.
        items.add(new ODrawerItem(KEY)
                .setTitle(OResource.string(context, R.string.drawer_title_warehouse))
                .setIcon(R.drawable.box)
                .setInstance(new WarehouseBase()));
        return items;
    }

    @Override
    public void showEmptyMessage(ErrorType type) {
        /**
         * Set Error Information for errors{NO_CONNECTION / MODULE_NOT_INSTALLED)
         */
        int icon = 0;
        int title = 0;
        switch (type) {
            case NO_CONNECTION:
                icon = R.drawable.ic_signal_wifi_off;
                title = R.string.account_server_unreachable;
                break;
            case MODULE_NOT_INSTALLED:
                icon = R.drawable.box;
                title = R.string.error_app_missing;
                break;
            default:
                break;
        }
        OControls.setImage(mView, R.id.icon, icon);
        OControls.setText(mView, R.id.title, title);
        // The retry button reruns the whole check through onClick.
        mView.findViewById(R.id.checkForNewData)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Retry the connection check
        initControl();
    }

    @Override
    public <T> Class<T> database() {
        // Returns null, so this fragment has no local model.
        return null;
    }

    /**
     * Test if the stock module is installed
     */
    class TestWareHouseInstall extends AsyncTask<Void, Void, Boolean> {
        ProductProduct productProduct;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            productProduct = new ProductProduct(getActivity(), null);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Passes through the server's answer on whether product records may be accessed.
                return productProduct.hasAccessRight();
            } catch (OModuleNotExistException e) {
                e.printStackTrace();
            }
            // Null is returned only when OModuleNotExistException was caught, which onPostExecute
            // handles apart from a false answer.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Three outcomes: null gives the access warning, false gives the warehouseModule
            // warning, true opens the product list. A screen already left shows none of them.
            if (getActivity() == null) return;
            if (result == null) {
                OAlert.showWarning(getActivity(), getString(R.string.warning_need_access_ir_module));
            } else if (!result) {
                OAlert.showWarning(getActivity(), getString(R.string.warehouseModule));
            } else {
                // Install
                if (getActivity() != null) {
                    // The host activity is finished first, so ProductList replaces it and the back
                    // button does not return to this check.
                    getActivity().finish();
                    Intent warhouse = new Intent(getActivity(), ProductList.class);
                    startActivity(warhouse);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }
}
