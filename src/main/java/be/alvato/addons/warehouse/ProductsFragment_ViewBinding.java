/*
 * Butter Knife binding for ProductsFragment: the constructor finds the ListView with id listview
 * under the source view and stores it in the target's mListview, failing if it is absent, and
 * unbind clears that field and the target.
 */
package be.alvato.addons.warehouse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProductsFragment_ViewBinding<T extends ProductsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ProductsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListview = null;

    this.target = null;
  }
}
