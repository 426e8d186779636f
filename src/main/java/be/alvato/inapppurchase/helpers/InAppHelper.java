/*
 * Keeps one shared billing helper that records whether the user holds the premium subscription or
 * has bought individual in-app products. init must be called exactly once before getInstance,
 * which throws until then. Construction starts the billing processor; once it reports ready, owned
 * purchases load asynchronously and checkPurchasedProduct fills isPremium or mPurchasedProducts.
 * purchasedInApp then answers feature checks from that state or from the current user's host, so
 * calls made before the asynchronous load finishes see no purchases.
 */
package be.alvato.inapppurchase.helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.core.support.OUser;
import be.branovex.datas.OConstants;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class InAppHelper {

    /**
     * Created only by init; a second init throws instead of replacing it.
     */
    private static InAppHelper sInstance = null;

    private Context mContext;
    private BillingProcessor mBillingProcessor;
    /**
     * Filled only when the premium subscription is absent, so it stays empty for premium users.
     */
    private List<String> mPurchasedProducts;
    /**
     * Written only from the billing callback chain; it starts false and no shown code resets it.
     */
    private boolean isPremium;

    public static synchronized InAppHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return sInstance;
    }

    private InAppHelper(Context context) {
        mContext = context;
        // Runs inside the constructor, so the billing processor exists before init returns, even
        // though purchase data arrives later.
        initBillingProcess();
    }

    /**
     * Initialize the instance of the in-app helper
     *
     * @param context
     * Context of the activity.
     */
    public static synchronized void init(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Already initialized");
        }
        sInstance = new InAppHelper(context);
    }

    /**
     * Purpose:    Function to initialize billing process and listener
     */
    private void initBillingProcess() {
        mPurchasedProducts = new ArrayList<>();
        mBillingProcessor = new BillingProcessor(mContext, OConstants.getInAppPublicKey(),
                new BillingProcessor.IBillingHandler() {

                    @Override
                    public void onBillingInitialized() {
                        // Owned purchases are requested only after the processor reports it is
                        // initialized; querying earlier would have no purchase data to check.
                        mBillingProcessor.loadOwnedPurchasesFromGoogleAsync(
                                new BillingProcessor.IPurchasesResponseListener() {
                                    @Override
                                    public void onPurchasesSuccess() {
                                        checkPurchasedProduct();
                                    }

                                    @Override
                                    public void onPurchasesError() {
                                    }
                                });
                    }

                    @Override
                    public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {
                        // A new purchase changes neither isPremium nor the product list here;
                        // those are filled only after billing initializes, hence the prompt to
                        // restart.
                        Toast.makeText(mContext, R.string.toast_restart_the_application, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        mBillingProcessor.loadOwnedPurchasesFromGoogleAsync(
                                new BillingProcessor.IPurchasesResponseListener() {
                                    @Override
                                    public void onPurchasesSuccess() {
                                    }

                                    @Override
                                    public void onPurchasesError() {
                                    }
                                });
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                    }
                });
    }

    /**
     * Purpose:    Mark the premium subscription, or add the purchased products to list
     */
    private void checkPurchasedProduct() {
        // A subscription short-circuits the per-product loop, because purchasedInApp returns true
        // for premium users without consulting the list.
        if (mBillingProcessor.isSubscribed("be.alvato.odoo.premium")) {
            isPremium = true;
        } else {
            for (String productID : OConstants.getPurchaseIdentifiers()) {
                if (mBillingProcessor.isPurchased(productID)) {
                    // Each identifier is checked against the billing processor; matches are
                    // appended in the order of getPurchaseIdentifiers.
                    mPurchasedProducts.add(productID);
                }
            }
        }
    }

    /**
     * Purpose     Check whether the user is using premium hosted services.
     *
     * @return
     * True if the user is using premium hosted services, false otherwise.
     */
    public boolean isPremiumHost() {
        // With no current user this returns false; otherwise it returns true when the host equals
        // one of two fixed addresses or contains "runbot" anywhere.
        OUser user = OUser.current(mContext);
        return ((user != null) && (user.getHost().equals("https://demo.hosting.example") ||
                user.getHost().equals("https://erp.vendor.example") ||
                user.getHost().contains("runbot")));
    }

    /**
     * Purpose     Check whether the given premium feature is available.
     *
     * @param inAppId
     * Id of the premium featured to be checked.
     * @return
     * True if the user is premium, uses a premium host or has purchased the feature, false otherwise.
     */
    public boolean purchasedInApp(String inAppId) {
        if (isPremium() || isPremiumHost()) {
            return true;
        } else {
            // A null id or an empty list yields false before contains runs; for example, with the
            // list holding "a", the id "a" gives true and "b" gives false.
            return !(inAppId == null || mPurchasedProducts.isEmpty()) &&
                    mPurchasedProducts.contains(inAppId);
        }
    }

    public BillingProcessor getBillingProcessor() {
        return mBillingProcessor;
    }

    public boolean isPremium() {
        return isPremium;
    }
}
