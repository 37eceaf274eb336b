/*
 * Lets the user pick an operator from a list and hands the choice back to the caller. The
 * "recharge_option" extra selects the dth, postpaid or mobile resource arrays, and mobile is used
 * for any other or missing value. A tap returns the name under "mobile" and the matching code
 * under "recharge_key", then finishes.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import brabevik.recharge.R;

public class ListOptions extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String[] operators;
    private String[] operatorCodes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_options);
        init();
    }

    private void init() {
        String option = getIntent().getStringExtra("recharge_option");
        // Putting the literal first lets a missing extra fall through to the mobile lists without
        // a null check.
        if ("dth".equals(option)) {
            operators = getResources().getStringArray(R.array.dth_operators);
            operatorCodes = getResources().getStringArray(R.array.dth_operator_codes);
        } else if ("postpaid".equals(option)) {
            operators = getResources().getStringArray(R.array.postpaid_operators);
            operatorCodes = getResources().getStringArray(R.array.postpaid_operator_codes);
        } else {
            operators = getResources().getStringArray(R.array.mobile_operators);
            operatorCodes = getResources().getStringArray(R.array.mobile_operator_codes);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.list_options_title));
        }
        ListView listOptions = findViewById(R.id.listOptions);
        listOptions.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, operators));
        listOptions.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // Names and codes are paired by index, so each pair of resource arrays must have the same
        // length and order; tapping the third name returns the third code.
        intent.putExtra("mobile", operators[position]);
        intent.putExtra("recharge_key", operatorCodes[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
