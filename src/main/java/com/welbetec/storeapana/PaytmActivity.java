/*
 * Runs a Paytm payment for an order the server has already prepared, then records the paid order.
 * onCreate reads the gateway fields from the nested "paytm_data" object inside the extra of the
 * same name and starts the transaction straight away. On TXN_SUCCESS the callback adds the
 * transaction id to the details JSON, and saveOrder posts the order with status "paytm_order". A
 * reply other than "0" clears the cart and opens ThankYouActivity. Failures, cancels and SDK
 * errors only reveal failure or error panels in the layout, and Back and Up both go to
 * HomePageActivity.
 */
package com.welbetec.storeapana;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmActivity extends AppCompatActivity {

    Context context;
    /**
     * Gateway parameters are copied from the server reply; TXN_ID is set later from the gateway
     * response.
     */
    String MID, ORDER_ID, CUST_ID, INDUSTRY_TYPE_ID, CHANNEL_ID, TXN_AMOUNT, WEBSITE, CALLBACK_URL, CHECKSUMHASH,TXN_ID;
    /**
     * jsonDetails is built only on a successful transaction and is read by saveOrder and its
     * getParams.
     */
    JSONObject jsonDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        try {
            // The extra holds the whole server reply, so the gateway fields sit one level down
            // under "paytm_data". A missing key throws JSONException before onStartTransaction
            // runs, so no transaction starts.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("paytm_data")).getJSONObject("paytm_data");
            MID = jsonObject.getString("MID");
            ORDER_ID = jsonObject.getString("ORDER_ID");
            CUST_ID = jsonObject.getString("CUST_ID");
            INDUSTRY_TYPE_ID = jsonObject.getString("INDUSTRY_TYPE_ID");
            CHANNEL_ID = jsonObject.getString("CHANNEL_ID");
            TXN_AMOUNT = jsonObject.getString("TXN_AMOUNT");
            WEBSITE = jsonObject.getString("WEBSITE");
            CALLBACK_URL = jsonObject.getString("CALLBACK_URL");
            CHECKSUMHASH = jsonObject.getString("CHECKSUM");

            onStartTransaction();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onStartTransaction() {
        // Uses the production service. Every field, including the checksum, is passed through
        // exactly as the server sent it.
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", MID);
        paramMap.put("ORDER_ID", ORDER_ID);
        paramMap.put("CUST_ID", CUST_ID);
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        paramMap.put("TXN_AMOUNT", TXN_AMOUNT);
        paramMap.put("WEBSITE", WEBSITE);
        paramMap.put("CALLBACK_URL", CALLBACK_URL);
        paramMap.put("CHECKSUMHASH", CHECKSUMHASH);
        PaytmOrder Order = new PaytmOrder(paramMap);
        // The order is initialized before startPaymentTransaction is called on the same service.
        Service.initialize(Order, null);
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Log.d("PAYTMDATA", "Payment Transaction Response : " + inResponse.toString());
                // TXNID is read before the status check so the failure panel can show it as well.
                TXN_ID=inResponse.getString("TXNID");
                if (inResponse.getString("STATUS").equals("TXN_SUCCESS")) {
                    try {
                        // The details are rebuilt from the original extra and gain txn_id before
                        // being sent.
                        jsonDetails=new JSONObject(getIntent().getStringExtra("jsonDetails"));
                        jsonDetails.put("txn_id",TXN_ID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    saveOrder();
                } else if (inResponse.getString("STATUS").equals("TXN_FAILURE")) {
                    // On failure the panel shows the transaction id, and no order is saved.
                    findViewById(R.id.llFailure).setVisibility(View.VISIBLE);
                    TextView txtTxnId=(TextView) findViewById(R.id.txtTxnId);
                    txtTxnId.setText("For TXN ID: "+TXN_ID);
                }
            }

            @Override
            public void networkNotAvailable() {
                findViewById(R.id.llError).setVisibility(View.VISIBLE);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.d("PAYTMDATA", "Auth Error : " + inErrorMessage);
                findViewById(R.id.llError).setVisibility(View.VISIBLE);
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.d("PAYTMDATA", "UI Error : " + inErrorMessage);
                findViewById(R.id.llError).setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorLoadingWebPage(int inErrorCode, String inErrorMessage, String inFailingUrl) {
                Log.d("PAYTMDATA", "Load Error : " + inErrorMessage);
                Log.d("PAYTMDATA", "Load Error Code : " + String.valueOf(inErrorCode));
                Log.d("PAYTMDATA", "Load Error Url : " + inFailingUrl);
                findViewById(R.id.llError).setVisibility(View.VISIBLE);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                // Backing out of the gateway shows the failure panel with the transaction id line
                // hidden.
                findViewById(R.id.txtTxnId).setVisibility(View.GONE);
                findViewById(R.id.llFailure).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Log.d("PAYTMDATA", "Payment Transaction Failed : " + inErrorMessage);
                Log.d("PAYTMDATA", "Transaction Error : " + inResponse.toString());
                findViewById(R.id.llError).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the paid order using the original address, products, profile and mobile extras, the
     * updated details and the gateway ORDER_ID. Any reply except "0" is treated as success.
     */
    private void saveOrder() {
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
                        if (response.equals("0")) {
                            Toast.makeText(context, "Some Error Occured!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The cart is cleared only after the server accepts the paid order.
                            // The thank-you screen then starts as a fresh task with the back stack
                            // cleared.
                            new DatabaseHandler(context).deleteCart();
                            Intent intent = new Intent(PaytmActivity.this, ThankYouActivity.class);
                            intent.putExtra("order_id", ORDER_ID);
                            intent.putExtra("jsonDetails", jsonDetails.toString());
                            intent.putExtra("jsonProducts", getIntent().getStringExtra("jsonProducts"));
                            intent.putExtra("jsonAddress", getIntent().getStringExtra("jsonAddress"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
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
                params.put("address",  getIntent().getStringExtra("jsonAddress"));
                params.put("details", jsonDetails.toString());
                params.put("products",  getIntent().getStringExtra("jsonProducts"));
                params.put("profile_id",  getIntent().getStringExtra("profile_id"));
                params.put("mobile_no", getIntent().getStringExtra("user_mobile"));
                params.put("order_id", ORDER_ID);
                // Status "paytm_order" marks this as the post-payment save, separate from the OTP
                // steps in PaymentOptionActivity.
                params.put("status","paytm_order");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the bar shows no action items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up leaves the payment flow entirely: it opens the home screen and finishes, the same
            // as onBackPressed.
            case android.R.id.home: {
                Intent intent = new Intent(this, HomePageActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the gateway or to checkout; it opens the home screen and
        // finishes this activity.
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
        finish();
    }
    
}
