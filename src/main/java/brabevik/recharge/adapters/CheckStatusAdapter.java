package brabevik.recharge.adapters;

import android.content.Context;
import android.view.View;

import java.util.List;

import brabevik.recharge.model.TransactionsRecharge;

/**
 * The recharges to one number, in the rows of the last transactions
 */
public class CheckStatusAdapter extends TransactionsAdapter {

    public CheckStatusAdapter(List<TransactionsRecharge> transactionsRecharges, Context mCtx, View.OnClickListener onClickListener) {
        super(transactionsRecharges, mCtx, onClickListener);
    }
}
