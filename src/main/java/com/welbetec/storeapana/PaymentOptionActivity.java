/*
 * Shows the cart total with a delivery charge and lets the user choose cash on delivery (mode "1")
 * or Paytm (mode "3"). It then places the order in two server steps. Pressing confirm builds the
 * address and details JSON from the intent extras plus the computed totals, and calls saveOrder
 * with "generateOTP". A reply of "1" opens an OTP dialog whose Done button calls saveOrder again
 * with "verify_save". An SMS receiver registered in onResume writes into that dialog through the
 * shared view field, and the final JSON reply routes to ThankYouActivity or PaytmActivity.
 */
package com.welbetec.storeapana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionActivity extends AppCompatActivity {

    Context context;
    DatabaseHandler databaseHandler;
    /**
     * Totals come from the local cart via getAmounts. total_amount is sale plus delivery only, and
     * the GST figure is sent separately in the details JSON.
     */
    Double total_sale_amount, total_delivery_charge, total_amount,total_gst_amount;
    int total_quantity;
    JSONArray jsonProducts;
    JSONObject jsonAddress,jsonDetails;
    /**
     * otp holds the code typed into the dialog and is read by getParams on the verify_save
     * request.
     */
    String profile_id, otp;
    /**
     * view is the inflated OTP dialog layout. It stays null until the first "1" reply, and the SMS
     * receiver checks it before writing into it.
     */
    private View view;
    private BroadcastReceiver receiver;

    /**
     * Defaults to "1" (cash on delivery), so confirming without touching the radio group takes
     * that path; "3" selects Paytm.
     */
    String selected_payment_mode = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_option);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        databaseHandler = new DatabaseHandler(context);
        // getAmounts returns the sale total at index 0 and the GST amount at index 1.
        Double[] listAmount = databaseHandler.getAmounts();
        total_sale_amount = listAmount[0];
        // rounded to two decimals
        total_gst_amount  = Math.round(listAmount[1] * 100.0) / 100.0;

        // Delivery tiers: below 500 costs 10, from 500 up to below 1000 costs 5, and 1000 or more
        // is free. Values under 500 are caught by the first test before the middle one runs. For
        // example, 650 gives a charge of 5 and a total of 655.0.
        if (total_sale_amount < 500) {
            total_delivery_charge = 10.0;
        } else if (total_sale_amount > 499 && total_sale_amount < 1000) {
            total_delivery_charge = 5.0;
        }else {
            total_delivery_charge = 0.0;
        }

        total_quantity = databaseHandler.getTotalCartItems();
        // Rounds to two decimals: 120.456 + 10 = 130.456, times 100 is 13045.6, which rounds to
        // 13046, divided by 100 gives 130.46.
        total_amount = Math.round((total_sale_amount + total_delivery_charge) * 100.0) / 100.0;

        profile_id = getIntent().getStringExtra("profile_id");

        TextView txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        txtTotalAmount.setText(getResources().getString(R.string.price, String.valueOf(total_amount)));

        RadioGroup rgPayment = (RadioGroup) findViewById(R.id.rgPayment);
        rgPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is compared with each radio button's id to set the payment mode
                // and relabel the confirm button.
                if (i == findViewById(R.id.rbCOD).getId()) {
                    selected_payment_mode = "1";
                    AppCompatButton btnConfirmPayment = (AppCompatButton) findViewById(R.id.btnConfirmPayment);
                    btnConfirmPayment.setText("Place Your Order");
                } else if (i == findViewById(R.id.rbPaytm).getId()) {
                    selected_payment_mode = "3";
                    AppCompatButton btnConfirmPayment = (AppCompatButton) findViewById(R.id.btnConfirmPayment);
                    btnConfirmPayment.setText("Proceed To Payment");
                }
            }
        });

        findViewById(R.id.btnConfirmPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The cart and the JSON extras are re-read on every press, so each attempt
                    // starts from fresh objects. A malformed extra raises JSONException, which is
                    // only printed, and no request is sent.
                    jsonProducts = databaseHandler.getCart();
                    jsonAddress = new JSONObject(getIntent().getStringExtra("jsonAddress"));
                    jsonAddress.put("payment_method", selected_payment_mode);

                    jsonDetails=new JSONObject(getIntent().getStringExtra("jsonDetails"));
                    jsonDetails.put("total",total_amount);
                    jsonDetails.put("gst_amount",total_gst_amount);
                    jsonDetails.put("delivery_charge_amount",total_delivery_charge);
                    jsonDetails.put("quantity",total_quantity);
                    jsonDetails.put("payment_method",selected_payment_mode);

                    // This first step only asks the server to send an OTP; the order data goes
                    // with the later verify_save call.
                    saveOrder("generateOTP");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btnCoupanApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * status selects the request step. "generateOTP" sends only the mobile number and status,
     * while any other value also sends the order fields for the chosen payment mode. The
     * non-cancelable spinner blocks input until either listener dismisses it.
     */
    private void saveOrder(final String status) {
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.SAVE_ORDER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.dismiss();
                        // Reply "1" means an OTP was issued. The dialog layout is inflated into
                        // the shared view field so the SMS receiver can fill in its OTP box.
                        if (response.equals("1")) {
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = getLayoutInflater();
                            view = inflater.inflate(R.layout.dialog_order_otp, null);
                            mBuilder.setCancelable(false);
                            mBuilder.setView(view);
                            final AlertDialog dialog = mBuilder.create();
                            dialog.show();

                            view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    otp = ((EditText) view.findViewById(R.id.etOTP)).getText().toString().trim();
                                    // Accepts exactly four characters after trimming; anything
                                    // else shows a toast and keeps the dialog open.
                                    if (otp.isEmpty() || otp.length() != 4) {
                                        Toast.makeText(context, "Please Enter Valid OTP", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        saveOrder("verify_save");
                                    }
                                }
                            });

                            view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                        }

                        // Reply "-1" means the server rejected the OTP; the dialog stays open for
                        // another try.
                        if (response.equals("-1")) {
                            Toast.makeText(context, "Wrong OTP Entered!", Toast.LENGTH_LONG).show();
                        }

                        // Any reply other than "0" reaches the JSON branch, including "1" and
                        // "-1". Those are not JSON objects, so parsing throws, and the catch
                        // leaves the screen as the earlier branches set it.
                        if (response.equals("0")) {
                            Toast.makeText(context, "Some Error Occured!", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonresult = new JSONObject(response);
                                // For cash on delivery the order is complete. The local cart is
                                // cleared and the thank-you screen starts as a new task with the
                                // back stack cleared, so Back cannot reach checkout.
                                if (selected_payment_mode.equals("1")) {
                                    databaseHandler.deleteCart();
                                    Intent intent = new Intent(PaymentOptionActivity.this, ThankYouActivity.class);
                                    intent.putExtra("order_id",jsonresult.getString("order_id"));
                                    intent.putExtra("jsonDetails", jsonDetails.toString());
                                    intent.putExtra("jsonProducts", jsonProducts.toString());
                                    intent.putExtra("jsonAddress", jsonAddress.toString());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else if (selected_payment_mode.equals("3")) {
                                    Intent intent = new Intent(PaymentOptionActivity.this, PaytmActivity.class);
                                    intent.putExtra("paytm_data", jsonresult.toString());
                                    intent.putExtra("user_mobile", getIntent().getStringExtra("user_mobile"));
                                    intent.putExtra("profile_id", profile_id);
                                    intent.putExtra("jsonDetails", jsonDetails.toString());
                                    intent.putExtra("jsonProducts", jsonProducts.toString());
                                    intent.putExtra("jsonAddress", jsonAddress.toString());
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                if (error instanceof NoConnectionError)
                    Toast.makeText(context, context.getString(R.string.no_connection_error), Toast.LENGTH_LONG).show();
                else if (error instanceof NetworkError)
                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                else if (error instanceof TimeoutError)
                    Toast.makeText(context, context.getString(R.string.time_out_error), Toast.LENGTH_LONG).show();
                else if (error instanceof ServerError)
                    Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
                else if (error instanceof AuthFailureError)
                    Toast.makeText(context, context.getString(R.string.auth_failure_error), Toast.LENGTH_LONG).show();
                else if (error instanceof ParseError)
                    Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The OTP request needs no order data; that data is added only on the verification
                // step.
                if (!status.equals("generateOTP")){
                    if (selected_payment_mode.equals("1")) {
                        params.put("address", jsonAddress.toString());
                        params.put("details", jsonDetails.toString());
                        params.put("products", jsonProducts.toString());
                        params.put("profile_id", profile_id);
                        params.put("otp", otp);
                        params.put("pay_mode", "1");
                    } else if (selected_payment_mode.equals("3")) {
                        params.put("otp", otp);
                        params.put("profile_id", profile_id);
                        params.put("total", String.valueOf(total_amount));
                        params.put("pay_mode", "3");
                    }
                }
                params.put("mobile_no", getIntent().getStringExtra("user_mobile"));
                params.put("status", status);
                return params;
            }
        };

        // A new queue is created for each request and handed to HomePageActivity.stopWhenDone
        // before the request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        // The cart and search actions are hidden on the checkout screen.
        menu.findItem(R.id.bar_cart).setVisible(false);
        menu.findItem(R.id.bar_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up behaves like Back. The case has no break, but that id cannot also match bar_home.
            case android.R.id.home:
                super.onBackPressed();
        }
        if (id == R.id.bar_home) {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any receiver from an earlier resume is unregistered before a new one is made, so only
        // one listens at a time.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // pdus holds the raw message parts. Each part is decoded and its body checked for
                // the marker text.
                Object[] pdusObj = (Object[]) intent.getExtras().get("pdus");
                String otp = "", message = "";
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    message = currentMessage.getDisplayMessageBody();
                    if (!message.equals("") && message.contains("STORE APANA")) {
                        // Removes every run of non-digits and keeps the digits in order, so "code
                        // 4821 for STORE APANA" gives "4821". A later matching part overwrites an
                        // earlier one.
                        otp = message.replaceAll("[^0-9]+", "");
                    }
                }
                // the OTP dialog may not be shown yet, or the SMS holds no OTP
                if (view == null || otp.equals("")) {
                    return;
                }
                EditText etOTP=(EditText) view.findViewById(R.id.etOTP);
                etOTP.setText(otp);
            }
        };

        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in the most recent onResume.
        unregisterReceiver(receiver);
    }
    
}
