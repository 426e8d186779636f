package be.alvato.addons.sales.quotations;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Looks up the two required views of AddProductLineActivity in a source view and assigns them to
 * its fields; unbind sets them back to null.
 */
public class AddProductLineActivity_ViewBinding<T extends AddProductLineActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddProductLineActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.editSearchableInput = Utils.findRequiredViewAsType(source, R.id.edit_searchable_input, "field 'editSearchableInput'", EditText.class);
    target.imageViewConfirm = Utils.findRequiredViewAsType(source, R.id.done, "field 'imageViewConfirm'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editSearchableInput = null;
    target.imageViewConfirm = null;

    this.target = null;
  }
}
