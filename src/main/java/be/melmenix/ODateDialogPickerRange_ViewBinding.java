/*
 * Fills the two EditText fields of an ODateDialogPickerRange from an inflated view, as done for
 * ButterKnife.bind, and clears them again on unbind. Both view ids must be present for the lookups
 * to succeed.
 */
package be.melmenix;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ODateDialogPickerRange_ViewBinding<T extends ODateDialogPickerRange> implements Unbinder
{
  protected T target;

  @UiThread
  public ODateDialogPickerRange_ViewBinding(T target, View view)
  {
    this.target = target;

    target.editDialogPeriodFrom = Utils.findRequiredViewAsType(view, R.id.edit_dialog_period_from, "field 'editDialogPeriodFrom'", EditText.class);
    target.editDialogPeriodTo = Utils.findRequiredViewAsType(view, R.id.edit_dialog_period_to, "field 'editDialogPeriodTo'", EditText.class);
  }

  @Override
  @CallSuper public void unbind()
  {
    T target = this.target;
    // A second unbind call throws, because the first call already cleared the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editDialogPeriodFrom = null;
    target.editDialogPeriodTo = null;

    this.target = null;
  }
}
