/*
 * Connects the ChangePassword fragment's annotated fields and its click handler to views in the
 * inflated layout, and undoes that on unbind. The constructor looks up each view by id and casts
 * it to the field's type, then routes clicks on the change button to onClickChangePassword. unbind
 * nulls those fields, removes the click listener and clears the target, so a second unbind throws.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class ChangePassword_ViewBinding<T extends ChangePassword> implements Unbinder {
  protected T target;

  /**
   * Holds the button so unbind can remove the listener set in the constructor.
   */
  private View view2131558599;

  @UiThread
  public ChangePassword_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view has another type, and the quoted
    // text names the field in that error.
    target.inLayCurrentPassword = Utils.findRequiredViewAsType(source, R.id.inLayCurrentPassword, "field 'inLayCurrentPassword'", TextInputLayout.class);
    target.inLayNewPassword = Utils.findRequiredViewAsType(source, R.id.inLayNewPassword, "field 'inLayNewPassword'", TextInputLayout.class);
    target.inLayConfirmPassword = Utils.findRequiredViewAsType(source, R.id.inLayConfirmPassword, "field 'inLayConfirmPassword'", TextInputLayout.class);
    target.txtCurrentPassword = Utils.findRequiredViewAsType(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", TextInputEditText.class);
    target.txtNewPassword = Utils.findRequiredViewAsType(source, R.id.txtNewPassword, "field 'txtNewPassword'", TextInputEditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btnChangePassword, "method 'onClickChangePassword'");
    view2131558599 = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap runs onClickChangePassword once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so calling it twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inLayCurrentPassword = null;
    target.inLayNewPassword = null;
    target.inLayConfirmPassword = null;
    target.txtCurrentPassword = null;
    target.txtNewPassword = null;
    target.txtConfirmPassword = null;

    view2131558599.setOnClickListener(null);
    view2131558599 = null;

    // Cleared last, after the fields and listener, so that a repeat call is caught by the check
    // above.
    this.target = null;
  }
}
