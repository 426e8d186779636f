/*
 * Wires HelpActivity's six help entries to its onViewClicked handler. The constructor looks up
 * each entry by id in the root view, keeps the view in its own field and sets a debouncing click
 * listener that forwards the tapped view to the handler. unbind detaches every listener and drops
 * the views and the target, so the views can no longer call into the activity.
 */
package be.alvato.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import be.alvato.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  /**
   * One field per wired view; unbind needs these references to remove each listener, because the
   * target activity keeps no fields for them.
   */
  private View view2131296638;

  private View view2131296640;

  private View view2131296639;

  private View view2131296643;

  private View view2131296642;

  private View view2131296641;

  @UiThread
  public HelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so an id missing from the layout makes construction fail instead of
    // leaving a tap unhandled.
    view = Utils.findRequiredView(source, R.id.help_form_bug_report, "method 'onViewClicked'");
    view2131296638 = view;
    // DebouncingOnClickListener ignores taps that arrive right after one has been handled, so a
    // quick double tap opens only one screen or fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_form_support, "method 'onViewClicked'");
    view2131296640 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_form_customization, "method 'onViewClicked'");
    view2131296639 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_topic_offline_modules, "method 'onViewClicked'");
    view2131296643 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_topic_how_does_offline_works, "method 'onViewClicked'");
    view2131296642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_topic_how_configure_offline, "method 'onViewClicked'");
    view2131296641 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each listener is removed before its reference is dropped, so the view stops forwarding
    // clicks to the activity.
    view2131296638.setOnClickListener(null);
    view2131296638 = null;
    view2131296640.setOnClickListener(null);
    view2131296640 = null;
    view2131296639.setOnClickListener(null);
    view2131296639 = null;
    view2131296643.setOnClickListener(null);
    view2131296643 = null;
    view2131296642.setOnClickListener(null);
    view2131296642 = null;
    view2131296641.setOnClickListener(null);
    view2131296641 = null;

    this.target = null;
  }
}
