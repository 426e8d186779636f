/*
 * Binds five required views from a layout into an OdooLogin's fields, then clears them again. The
 * constructor, run on the UI thread, looks each view up by id in the source view and stores it on
 * the target. unbind() nulls those fields and drops the target, so it can succeed only once per
 * binding.
 */
package be.alvato.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OdooLogin_ViewBinding<T extends OdooLogin> implements Unbinder {
    /**
     * Non-null from construction until unbind() runs, and null means the bindings are cleared.
     */
    protected T target;

    @UiThread
    public OdooLogin_ViewBinding(T target, View source) {
        this.target = target;

        // Butter Knife's required lookup fails if the id is absent or the view is not an EditText,
        // and the quoted field name labels that error.
        target.edtSelfHostedURL = Utils.findRequiredViewAsType(source, R.id.edtSelfHostedURL, "field 'edtSelfHostedURL'", EditText.class);
        target.edtUserName = Utils.findRequiredViewAsType(source, R.id.edtUserName, "field 'edtUserName'", EditText.class);
        target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
        target.edtDatabase = Utils.findRequiredViewAsType(source, R.id.edtDatabase, "field 'edtDatabase'", EditText.class);
        target.switcherLoginDatabase = Utils.findRequiredViewAsType(source, R.id.switcher_login_database, "field 'switcherLoginDatabase'", ViewSwitcher.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds the target already cleared and throws instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.edtSelfHostedURL = null;
        target.edtUserName = null;
        target.edtPassword = null;
        target.edtDatabase = null;
        target.switcherLoginDatabase = null;

        // Cleared last so the guard above trips on any later call.
        this.target = null;
    }
}
