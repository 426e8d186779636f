/*
 * Binds FinanceBase's chart, count and amount labels and both arc views from the inflated layout
 * by view id, and clears those fields again on unbind. ButterKnife.bind in onCreateView uses it to
 * fill the @BindView fields.
 */
package be.alvato.addons.finance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.hookedonplay.decoviewlib.DecoView;

/**
 * Keeps a reference to the bound fragment until unbind, which is what allows the second unbind to
 * be detected.
 */
public class FinanceBase_ViewBinding<T extends FinanceBase> implements Unbinder {
  protected T target;

  @UiThread
  public FinanceBase_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing from
    // the layout or has another view type, so a layout change surfaces right at bind time.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
    target.numberCustomerInvoices = Utils.findRequiredViewAsType(source, R.id.numberCustomerInvoices, "field 'numberCustomerInvoices'", TextView.class);
    target.amountCustomerInvoices = Utils.findRequiredViewAsType(source, R.id.amountCustomer, "field 'amountCustomerInvoices'", TextView.class);
    target.decoViewCustomer = Utils.findRequiredViewAsType(source, R.id.dynamicArcViewCustomer, "field 'decoViewCustomer'", DecoView.class);
    target.numberVendorBills = Utils.findRequiredViewAsType(source, R.id.numberVendorBills, "field 'numberVendorBills'", TextView.class);
    target.amountVendorBills = Utils.findRequiredViewAsType(source, R.id.amountVendor, "field 'amountVendorBills'", TextView.class);
    target.decoViewVendor = Utils.findRequiredViewAsType(source, R.id.dynamicArcViewVendor, "field 'decoViewVendor'", DecoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
    target.mChart = null;
    target.numberCustomerInvoices = null;
    target.amountCustomerInvoices = null;
    target.decoViewCustomer = null;
    target.numberVendorBills = null;
    target.amountVendorBills = null;
    target.decoViewVendor = null;

    this.target = null;
  }
}
