/*
 * Connects a SupportActivity to its four text fields. The constructor finds each required view by
 * id in the root view and assigns it to the matching field, and unbind sets those fields and the
 * target to null.
 */
package be.alvato.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SupportActivity_ViewBinding<T extends SupportActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SupportActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.editSupportName = Utils.findRequiredViewAsType(source, R.id.edit_support_name, "field 'editSupportName'", EditText.class);
    target.editSupportCompany = Utils.findRequiredViewAsType(source, R.id.edit_support_company, "field 'editSupportCompany'", EditText.class);
    target.editSupportPhone = Utils.findRequiredViewAsType(source, R.id.edit_support_phone, "field 'editSupportPhone'", EditText.class);
    target.editSupportMessage = Utils.findRequiredViewAsType(source, R.id.edit_support_message, "field 'editSupportMessage'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these fields are null, the activity's form methods can no longer read them, so unbind
    // must come after their last use.
    target.editSupportName = null;
    target.editSupportCompany = null;
    target.editSupportPhone = null;
    target.editSupportMessage = null;

    this.target = null;
  }
}
