/*
 * Binds the four annotated view fields of StockMoveActivity to views in the source layout and
 * sends clicks on the minus and plus buttons to its onClick. Both button listeners are
 * DebouncingOnClickListener instances, which drop a click arriving right after one that was just
 * handled. unbind undoes all of it and may run only once.
 */
package be.alvato.addons.warehouse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import be.alvato.R;
import be.alvato.addons.warehouse.controls.ODelayAutoCompleteLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StockMoveActivity_ViewBinding<T extends StockMoveActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener set on this button.
   */
  private View view2131296419;

  private View view2131296420;

  @UiThread
  public StockMoveActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of another type, fails at bind time, and the quoted text names the
    // field in that error.
    target.edQuantity = Utils.findRequiredViewAsType(source, R.id.edit_inventory_quantity, "field 'edQuantity'", EditText.class);
    target.autoCompleteProduct = Utils.findRequiredViewAsType(source, R.id.auto_complete_edit_layout_product, "field 'autoCompleteProduct'", ODelayAutoCompleteLayout.class);
    target.autoCompleteSource = Utils.findRequiredViewAsType(source, R.id.auto_complete_edit_layout_source, "field 'autoCompleteSource'", ODelayAutoCompleteLayout.class);
    target.autoCompleteDestination = Utils.findRequiredViewAsType(source, R.id.auto_complete_edit_layout_destination, "field 'autoCompleteDestination'", ODelayAutoCompleteLayout.class);
    view = Utils.findRequiredView(source, R.id.button_minus, "method 'onClick'");
    view2131296419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_plus, "method 'onClick'");
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edQuantity = null;
    target.autoCompleteProduct = null;
    target.autoCompleteSource = null;
    target.autoCompleteDestination = null;

    // Detaching the listeners stops clicks from reaching the activity after unbinding.
    view2131296419.setOnClickListener(null);
    view2131296419 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;

    this.target = null;
  }
}
