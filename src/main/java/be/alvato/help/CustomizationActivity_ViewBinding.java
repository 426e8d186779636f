/*
 * Connects a CustomizationActivity to its four spinners. The constructor looks each spinner up by
 * id in the given root view and stores it in the matching field, and unbind clears those fields
 * and the target. Every lookup is required, so a missing or wrongly typed view makes construction
 * fail.
 */
package be.alvato.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CustomizationActivity_ViewBinding<T extends CustomizationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CustomizationActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.spinnerCustomizationPlateform = Utils.findRequiredViewAsType(source, R.id.spinner_customization_plateform, "field 'spinnerCustomizationPlateform'", Spinner.class);
    target.spinnerBusinessPlateform = Utils.findRequiredViewAsType(source, R.id.spinner_business_plateform, "field 'spinnerBusinessPlateform'", Spinner.class);
    target.spinnerCustomizationStage = Utils.findRequiredViewAsType(source, R.id.spinner_customization_stage, "field 'spinnerCustomizationStage'", Spinner.class);
    target.spinnerCustomizationTimeframe = Utils.findRequiredViewAsType(source, R.id.spinner_customization_timeframe, "field 'spinnerCustomizationTimeframe'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind finds target null and throws, so the bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spinnerCustomizationPlateform = null;
    target.spinnerBusinessPlateform = null;
    target.spinnerCustomizationStage = null;
    target.spinnerCustomizationTimeframe = null;

    this.target = null;
  }
}
