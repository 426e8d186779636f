/*
 * Content provider on the shared model provider base whose only override returns the authority for
 * timesheet sync.
 */
package be.alvato.addons.timesheet.providers;

import be.branovex.core.orm.provider.BaseModelProvider;

public class HrTimeSheetProvider extends BaseModelProvider {
    public static final String TAG = "HrTimeSheetProvider";

    @Override
    public String authority() {
        return "be.alvato.core.provider.content.sync.hr_timesheet";
    }
}
