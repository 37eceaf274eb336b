/*
 * Binds FundTransfer's five view fields and connects the spinner's selection and the transfer
 * button's click to the fragment's handler methods. The constructor finds each view by id under
 * source, checks its type and stores it in the fragment. It keeps its own references to the two
 * views that have listeners. unbind reverses each step and then drops the target, so it may be
 * called only once.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class FundTransfer_ViewBinding<T extends FundTransfer> implements Unbinder {
  protected T target;

  private View spinnerUsersView;

  private View btnTransferView;

  @UiThread
  public FundTransfer_ViewBinding(final T target, View source) {
    this.target = target;

    // If the layout lacks lnrRoot or it is not a LinearLayout, this throws and binding stops here.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.spinnerUsers, "field 'spinnerUsers' and method 'onSpinnerItemSelected'");
    target.spinnerUsers = Utils.castView(view, R.id.spinnerUsers, "field 'spinnerUsers'", Spinner.class);
    // This copy lets unbind detach the selection listener even after the fragment's spinnerUsers
    // field has been cleared.
    spinnerUsersView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Each selection, including the one a spinner reports after an adapter is set, updates
        // FundTransfer's selectedUserName.
        target.onSpinnerItemSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTransfer, "field 'btnTransfer' and method 'onClickbtnTranfer'");
    target.btnTransfer = Utils.castView(view, R.id.btnTransfer, "field 'btnTransfer'", AppCompatButton.class);
    btnTransferView = view;
    // A debounced listener ignores repeat clicks that come in quick succession, which keeps quick
    // double taps from sending the transfer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnTranfer();
      }
    });
    // The amount field and its layout carry no listeners, so unbind only clears their fields.
    target.txtTransferAmount = Utils.findRequiredViewAsType(source, R.id.txtTransferAmount, "field 'txtTransferAmount'", TextInputEditText.class);
    target.inLayTransferAmount = Utils.findRequiredViewAsType(source, R.id.inLayTransferAmount, "field 'inLayTransferAmount'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind after an earlier call ends up here, because target is set to null as the last
    // step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.lnrRoot = null;
    target.spinnerUsers = null;
    target.btnTransfer = null;
    target.txtTransferAmount = null;
    target.inLayTransferAmount = null;

    ((AdapterView<?>) spinnerUsersView).setOnItemSelectedListener(null);
    spinnerUsersView = null;
    // Removing the click listener stops a later tap from calling onClickbtnTranfer on a fragment
    // whose view fields are already null.
    btnTransferView.setOnClickListener(null);
    btnTransferView = null;

    this.target = null;
  }
}
