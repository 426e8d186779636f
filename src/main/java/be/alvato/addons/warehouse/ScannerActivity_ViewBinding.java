/*
 * Butter Knife binding for ScannerActivity: the constructor finds the LinearLayout with id
 * layout_container under the source view and stores it in the target's layoutContainer, failing if
 * it is absent, and unbind clears that field and the target.
 */
package be.alvato.addons.warehouse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScannerActivity_ViewBinding<T extends ScannerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ScannerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutContainer = null;

    this.target = null;
  }
}
