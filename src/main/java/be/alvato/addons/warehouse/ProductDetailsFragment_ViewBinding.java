/*
 * Implements the ButterKnife binding for ProductDetailsFragment: the constructor finds six
 * required TextViews in the inflated view and assigns them to the fragment's annotated fields, and
 * unbind sets those fields back to null.
 */
package be.alvato.addons.warehouse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProductDetailsFragment_ViewBinding<T extends ProductDetailsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ProductDetailsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or is not a TextView; the
    // quoted text names the field in that error.
    target.textProductType = Utils.findRequiredViewAsType(source, R.id.text_product_type, "field 'textProductType'", TextView.class);
    target.textProductReference = Utils.findRequiredViewAsType(source, R.id.text_product_reference, "field 'textProductReference'", TextView.class);
    target.textProductBarcode = Utils.findRequiredViewAsType(source, R.id.text_product_barcode, "field 'textProductBarcode'", TextView.class);
    target.textProductSalePrice = Utils.findRequiredViewAsType(source, R.id.text_product_sale_price, "field 'textProductSalePrice'", TextView.class);
    target.textProductCost = Utils.findRequiredViewAsType(source, R.id.text_product_cost, "field 'textProductCost'", TextView.class);
    target.textProductQuantity = Utils.findRequiredViewAsType(source, R.id.text_product_quantity, "field 'textProductQuantity'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textProductType = null;
    target.textProductReference = null;
    target.textProductBarcode = null;
    target.textProductSalePrice = null;
    target.textProductCost = null;
    target.textProductQuantity = null;

    this.target = null;
  }
}
