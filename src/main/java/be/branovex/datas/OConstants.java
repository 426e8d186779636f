package be.branovex.datas;

/**
 * The in-app billing settings: the purchasable products. The store's licence key is not held here.
 */
public class OConstants {
    public static final String PREMIUM_SUBSCRIPTION = "be.alvato.odoo.premium";

    public static String getInAppPublicKey() {
        return null;
    }

    public static String[] getPurchaseIdentifiers() {
        return new String[]{"be.alvato.odoo.finance"};
    }
}
