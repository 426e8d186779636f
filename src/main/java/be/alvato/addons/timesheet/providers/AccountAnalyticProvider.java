/*
 * Content provider on the shared model provider base whose only override returns the authority for
 * analytic account sync.
 */
package be.alvato.addons.timesheet.providers;

import be.branovex.core.orm.provider.BaseModelProvider;

public class AccountAnalyticProvider extends BaseModelProvider {
    public static final String TAG = "AccountAnalyticProvider";

    @Override
    public String authority() {
        return "be.alvato.core.provider.content.sync.account_analytic_account";
    }
}
