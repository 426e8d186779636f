/*
 * Binds ExpenseDetailsActivity's annotated fields to views in a source view and routes clicks on
 * the submit, approve and refuse buttons to onViewClicked; unbind undoes all of it. The
 * constructor looks up each required view, failing when one is missing or has the wrong type, and
 * keeps the three clickable views so their listeners can be removed later. unbind may run only
 * once; a second call throws.
 */
package be.alvato.addons.expense;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import be.alvato.R;
import be.melmenix.OField;
import be.melmenix.OForm;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExpenseDetailsActivity_ViewBinding<T extends ExpenseDetailsActivity> implements Unbinder {
  protected T target;

  /**
   * These click targets are kept only so unbind can remove their listeners.
   */
  private View view2131296418;

  private View view2131296416;

  private View view2131296417;

  @UiThread
  public ExpenseDetailsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // name is used in that error message.
    target.fieldExpenseUnitAmount = Utils.findRequiredViewAsType(source, R.id.field_expense_unit_amount, "field 'fieldExpenseUnitAmount'", OField.class);
    target.fieldExpenseQuantity = Utils.findRequiredViewAsType(source, R.id.field_expense_quantity, "field 'fieldExpenseQuantity'", OField.class);
    target.formExpense = Utils.findRequiredViewAsType(source, R.id.form_expense, "field 'formExpense'", OForm.class);
    target.fieldExpenseTotalAmount = Utils.findRequiredViewAsType(source, R.id.field_expense_total_amount, "field 'fieldExpenseTotalAmount'", OField.class);
    target.fieldExpenseProduct = Utils.findRequiredViewAsType(source, R.id.field_expense_product, "field 'fieldExpenseProduct'", OField.class);
    // The submit button is both a field and a click target, so it is found as a plain View, cast
    // for the field, and given a listener.
    view = Utils.findRequiredView(source, R.id.button_expense_submit, "field 'buttonExpenseSubmit' and method 'onViewClicked'");
    target.buttonExpenseSubmit = Utils.castView(view, R.id.button_expense_submit, "field 'buttonExpenseSubmit'", Button.class);
    view2131296418 = view;
    // A DebouncingOnClickListener drops a repeated click that arrives right after the last one, so
    // a double tap does not start a task twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.switcherExpenseActions = Utils.findRequiredViewAsType(source, R.id.switcher_expense_actions, "field 'switcherExpenseActions'", ViewSwitcher.class);
    // Approve and refuse have no fields on the activity; only their click listeners are set.
    view = Utils.findRequiredView(source, R.id.button_expense_approve, "method 'onViewClicked'");
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_expense_refuse, "method 'onViewClicked'");
    view2131296417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fieldExpenseUnitAmount = null;
    target.fieldExpenseQuantity = null;
    target.formExpense = null;
    target.fieldExpenseTotalAmount = null;
    target.fieldExpenseProduct = null;
    target.buttonExpenseSubmit = null;
    target.switcherExpenseActions = null;

    // Removing the listeners keeps the views from holding on to the activity after unbinding.
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296417.setOnClickListener(null);
    view2131296417 = null;

    this.target = null;
  }
}
