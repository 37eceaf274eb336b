/*
 * Connects the CreateUser fragment's annotated fields and its two click handlers to views in the
 * inflated layout, and undoes that on unbind. The constructor looks up the root layout, the six
 * input layouts and the six edit texts by id, casting each to the field's type. It sends the
 * cancel button's clicks to OnCancel and the create button's clicks to createUser. unbind nulls
 * every field, detaches both listeners and clears the target, after which a second unbind throws.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class CreateUser_ViewBinding<T extends CreateUser> implements Unbinder {
  protected T target;

  /**
   * These two fields hold the cancel and create buttons, in that order, so unbind can remove their
   * listeners.
   */
  private View view2131558547;
  private View view2131558609;

  @UiThread
  public CreateUser_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The root layout is bound like the inputs because the fragment uses it as the parent for its
    // Snackbars.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    target.inLayUserName = Utils.findRequiredViewAsType(source, R.id.inLayUserName, "field 'inLayUserName'", TextInputLayout.class);
    target.inLayPassword = Utils.findRequiredViewAsType(source, R.id.inLayPassword, "field 'inLayPassword'", TextInputLayout.class);
    target.inLayMobileNo = Utils.findRequiredViewAsType(source, R.id.inLayMobileNo, "field 'inLayMobileNo'", TextInputLayout.class);
    target.inLayShopName = Utils.findRequiredViewAsType(source, R.id.inLayShopName, "field 'inLayShopName'", TextInputLayout.class);
    target.inLayEmailID = Utils.findRequiredViewAsType(source, R.id.inLayEmailID, "field 'inLayEmailID'", TextInputLayout.class);
    target.inLayCommission = Utils.findRequiredViewAsType(source, R.id.inLayCommission, "field 'inLayCommission'", TextInputLayout.class);
    // A required lookup throws if the id is missing or the view is of another type; the quoted
    // text names the field in that message.
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", TextInputEditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", TextInputEditText.class);
    target.txtMobileNo = Utils.findRequiredViewAsType(source, R.id.txtMobileNo, "field 'txtMobileNo'", TextInputEditText.class);
    target.txtShopName = Utils.findRequiredViewAsType(source, R.id.txtShopName, "field 'txtShopName'", TextInputEditText.class);
    target.txtEmailID = Utils.findRequiredViewAsType(source, R.id.txtEmailID, "field 'txtEmailID'", TextInputEditText.class);
    target.txtCommision = Utils.findRequiredViewAsType(source, R.id.txtCommision, "field 'txtCommision'", TextInputEditText.class);
    // The local view is reused for each button; its reference is kept in a field before the next
    // lookup replaces it.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'OnCancel'");
    view2131558547 = view;
    // Debouncing drops a click that arrives while an earlier one is still being handled, so a
    // double tap pops the back stack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreateUser, "method 'createUser'");
    view2131558609 = view;
    // The same debouncing keeps a double tap from opening the MPin screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createUser();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lnrRoot = null;
    target.inLayUserName = null;
    target.inLayPassword = null;
    target.inLayMobileNo = null;
    target.inLayShopName = null;
    target.inLayEmailID = null;
    target.inLayCommission = null;
    target.txtUserName = null;
    target.txtPassword = null;
    target.txtMobileNo = null;
    target.txtShopName = null;
    target.txtEmailID = null;
    target.txtCommision = null;

    // Each listener is removed before its view reference is dropped, so the button no longer calls
    // back into the fragment.
    view2131558547.setOnClickListener(null);
    view2131558547 = null;
    view2131558609.setOnClickListener(null);
    view2131558609 = null;

    // Cleared last so a repeat unbind is caught by the null check above.
    this.target = null;
  }
}
