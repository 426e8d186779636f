/*
 * Binds the two ODelayAutoCompleteLayout fields by id on construction, failing if either view is
 * missing or has the wrong type, and clears them again on unbind. ButterKnife.bind in the layout
 * creates an instance of this class.
 */
package be.alvato.addons.warehouse.controls;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ODelayAutoCompleteLayout_ViewBinding<T extends ODelayAutoCompleteLayout> implements Unbinder {
  protected T target;

  @UiThread
  public ODelayAutoCompleteLayout_ViewBinding(T target, View source) {
    this.target = target;

    target.autoCompleteEditText = Utils.findRequiredViewAsType(source, R.id.auto_complete_edit_text, "field 'autoCompleteEditText'", ODelayAutoCompleteTextView.class);
    target.pbLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.pb_loading_indicator, "field 'pbLoadingIndicator'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already set to null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.autoCompleteEditText = null;
    target.pbLoadingIndicator = null;

    this.target = null;
  }
}
