/*
 * Connects ProductInventoryActivity's view fields to views in its inflated layout, and routes taps
 * on the minus and plus buttons to the activity's onClick. The constructor looks up each required
 * view by id, casts it, and keeps the two button views so unbind can detach their listeners.
 * unbind clears every field and may run only once per binding.
 */
package be.alvato.addons.warehouse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.addons.warehouse.controls.ODelayAutoCompleteLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductInventoryActivity_ViewBinding<T extends ProductInventoryActivity> implements Unbinder {
  protected T target;

  /**
   * Minus button view, kept so unbind can remove its click listener.
   */
  private View view2131296419;

  /**
   * Plus button view, kept for the same reason.
   */
  private View view2131296420;

  @UiThread
  public ProductInventoryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id or a view of the wrong type fails here with the
    // quoted field name in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textInventoryProductName = Utils.findRequiredViewAsType(source, R.id.text_inventory_product_name, "field 'textInventoryProductName'", TextView.class);
    target.autoCompleteLocation = Utils.findRequiredViewAsType(source, R.id.auto_complete_edit_layout_destination, "field 'autoCompleteLocation'", ODelayAutoCompleteLayout.class);
    view = Utils.findRequiredView(source, R.id.button_minus, "field 'buttonMinus' and method 'onClick'");
    target.buttonMinus = Utils.castView(view, R.id.button_minus, "field 'buttonMinus'", FloatingActionButton.class);
    view2131296419 = view;
    // DebouncingOnClickListener drops rapid repeated taps before forwarding to the activity's
    // single onClick, which tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.editInventoryQuantity = Utils.findRequiredViewAsType(source, R.id.edit_inventory_quantity, "field 'editInventoryQuantity'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_plus, "field 'buttonPlus' and method 'onClick'");
    target.buttonPlus = Utils.castView(view, R.id.button_plus, "field 'buttonPlus'", FloatingActionButton.class);
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.textInventoryProductName = null;
    target.autoCompleteLocation = null;
    target.buttonMinus = null;
    target.editInventoryQuantity = null;
    target.buttonPlus = null;

    view2131296419.setOnClickListener(null);
    view2131296419 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;

    this.target = null;
  }
}
