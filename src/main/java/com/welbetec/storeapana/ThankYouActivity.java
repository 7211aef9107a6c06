/*
 * Shows the placed order's id and its total, which is read from the "total" field of the JSON
 * string passed as "jsonDetails". Continue Shopping and Back both restart HomePageActivity and
 * finish this screen.
 */
package com.welbetec.storeapana;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms a placed order with its id and total.
 */
public class ThankYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        ((TextView) findViewById(R.id.txtOrderId)).setText("Order Id - " + getIntent().getStringExtra("order_id"));
        try {
            // If the string does not parse or lacks "total", the error is only printed and the
            // amount text keeps its layout default.
            JSONObject jsonDetails = new JSONObject(getIntent().getStringExtra("jsonDetails"));
            ((TextView) findViewById(R.id.txtTotalAmount)).setText(getResources().getString(R.string.price, jsonDetails.getString("total")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btnContinueShopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomePageActivity.class));
        // finish takes this screen off the back stack, so Back on the home screen does not return
        // to it.
        finish();
    }
}
