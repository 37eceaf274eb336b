/*
 * Connects PaymentRequest's views and handlers to an inflated layout and undoes that on unbind.
 * The constructor finds each required view by ID, casts it and stores it in the target's fields.
 * It attaches a click listener that calls OnbtnClick and, on both spinners, item-selected
 * listeners that call onItemSelected. It keeps its own references to the three views that carry
 * listeners, so unbind can detach them after clearing the target's fields. Calling unbind a second
 * time throws.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class PaymentRequest_ViewBinding<T extends PaymentRequest> implements Unbinder {
  /**
   * Set until unbind; null means the bindings are already cleared.
   */
  protected T target;

  /**
   * Held apart from the target's field because unbind nulls the target's fields before detaching
   * listeners.
   */
  private View btnPaymentRequestView;

  private View spinnerPaymentModeView;

  private View spinnerPaymentTypeView;

  @UiThread
  public PaymentRequest_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the layout lacks the ID or the view
    // has a different type.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    target.txtRequestAmount = Utils.findRequiredViewAsType(source, R.id.txtRequestAmount, "field 'txtRequestAmount'", EditText.class);
    target.txtRequestNumber = Utils.findRequiredViewAsType(source, R.id.txtRequestNumber, "field 'txtRequestNumber'", EditText.class);
    target.txtRemarks = Utils.findRequiredViewAsType(source, R.id.txtRemarks, "field 'txtRemarks'", EditText.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txtNotes, "field 'txtNotes'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnPaymentRequest, "field 'btnPaymentRequest' and method 'OnbtnClick'");
    target.btnPaymentRequest = Utils.castView(view, R.id.btnPaymentRequest, "field 'btnPaymentRequest'", AppCompatButton.class);
    btnPaymentRequestView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so one tap
    // yields one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnbtnClick();
      }
    });
    // The mode spinner is cast to Spinner for the field, and its listener forwards only the
    // position to the shared onItemSelected handler.
    view = Utils.findRequiredView(source, R.id.spinnerPaymentMode, "field 'spinnerPaymentMode' and method 'onItemSelected'");
    target.spinnerPaymentMode = Utils.castView(view, R.id.spinnerPaymentMode, "field 'spinnerPaymentMode'", Spinner.class);
    spinnerPaymentModeView = view;
    ((android.widget.AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // The AdapterView argument is cast to AppCompatSpinner for the handler, which compares it
        // by reference against its spinner fields.
        target.onItemSelected(Utils.<AppCompatSpinner>castParam(p0, "onItemSelected", 0, "onItemSelected", 0), p2);
      }

      // Empty, so the target keeps its last selected mode and type.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.spinnerPaymentType, "field 'spinnerPaymentType' and method 'onItemSelected'");
    target.spinnerPaymentType = Utils.castView(view, R.id.spinnerPaymentType, "field 'spinnerPaymentType'", Spinner.class);
    spinnerPaymentTypeView = view;
    ((android.widget.AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onItemSelected(Utils.<AppCompatSpinner>castParam(p0, "onItemSelected", 0, "onItemSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lnrRoot = null;
    target.txtRequestAmount = null;
    target.txtRequestNumber = null;
    target.txtRemarks = null;
    target.txtNotes = null;
    target.btnPaymentRequest = null;
    target.spinnerPaymentMode = null;
    target.spinnerPaymentType = null;

    // Listeners are removed so the views no longer call into the fragment once it is unbound.
    btnPaymentRequestView.setOnClickListener(null);
    btnPaymentRequestView = null;
    ((android.widget.AdapterView<?>) spinnerPaymentModeView).setOnItemSelectedListener(null);
    spinnerPaymentModeView = null;
    ((android.widget.AdapterView<?>) spinnerPaymentTypeView).setOnItemSelectedListener(null);
    spinnerPaymentTypeView = null;

    this.target = null;
  }
}
