/*
 * Shows one order's details and lets the user cancel it during a thirty-minute window. onCreate
 * calls order("full"), which POSTs to the orders URL. The response fills parallel product arrays
 * that the inner adapter reads by position, and it also fills the address and cancel-reason views;
 * most summary text comes from Intent extras. For a pending, processing or on-hold order placed
 * under thirty minutes ago, a CountDownTimer shows the cancel panel until the window closes. The
 * cancel dialog then calls order("cancel_order") with the typed reason. The back button and the
 * home arrow both open the orders list and finish this screen.
 */
package com.welbetec.storeapana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDescriptionActivity extends AppCompatActivity {
    RecyclerView rvOrderProducts;
    RecyclerView.LayoutManager layoutManagerProducts;
    /**
     * Running total of sale price times quantity over the parsed products, shown as the purchase
     * amount. It starts at zero and is only ever added to, never reset.
     */
    Double products_amount=0.00;
    /**
     * Parallel arrays: index i of each holds the same product. They are allocated together at the
     * length of the orderProducts array, so all five always have equal length.
     */
    String[] product_name, salePrice, unit, quantity, image;
    Context context;
    /**
     * Trimmed text from the cancel dialog. getParams sends it with the cancel request, and the
     * success branch shows it in the cancel-reason card.
     */
    String reason;
    /**
     * Kept as a field so the cancel-order success branch can close the dialog after the server
     * confirms.
     */
    private AlertDialog dialog;
    /**
     * Kept as a field so onDestroy can stop the countdown.
     */
    private CountDownTimer cdTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_description);
        context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The request is asynchronous, so the views below are filled later, in the response
        // listener, not before onCreate returns.
        order("full");

        // The listener is attached every time. Whether rlCancelOrder can be seen is decided later,
        // by the time-window check in the full response.
        findViewById(R.id.rlCancelOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final View view = getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);
                // Non-cancelable, so the dialog closes only through Not Now or a confirmed
                // cancellation.
                builder.setCancelable(false);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();

                view.findViewById(R.id.btnCancelOrder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty reason sends no request and only shows a toast. With a reason,
                        // the dialog stays open until the server replies "1".
                        reason=((EditText)view.findViewById(R.id.etReason)).getText().toString().trim();
                        if(!reason.isEmpty()){
                            order("cancel_order");
                        }
                        else{
                            Toast.makeText(context, "Please Enter Reason For Cancel Order", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                view.findViewById(R.id.btnNotNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });

    }


    /**
     * The status argument picks both the POST parameters and the response branch: "full" loads and
     * renders the order, and "cancel_order" submits a cancellation. For any other value the
     * request is still sent, but only the progress dialog is dismissed.
     */
    private void order(final String status){

        // Non-cancelable so the user waits for the reply; both the success and error listeners
        // dismiss it.
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.MY_ORDERS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so a JSON failure below still leaves the screen
                        // usable.
                        progressBar.dismiss();

                        if(status.equals("full")){

                            try {
                                // The reply must be an object holding an orderProducts array, an
                                // orderAddress object and a cancelReason field. Any JSONException
                                // skips straight to the toast, so llOrderDescription is never made
                                // visible.
                                JSONObject jsonObjectOrder = new JSONObject(response);
                                JSONArray jsonArray=jsonObjectOrder.getJSONArray("orderProducts");

                                product_name=new String[jsonArray.length()];
                                salePrice=new String[jsonArray.length()];
                                unit=new String[jsonArray.length()];
                                quantity=new String[jsonArray.length()];
                                image=new String[jsonArray.length()];

                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject json=jsonArray.getJSONObject(i);
                                    product_name[i]=json.getString("name");
                                    salePrice[i]=json.getString("product_sale_price");
                                    unit[i]=json.getString("product_unit");
                                    quantity[i]=json.getString("qty");
                                    image[i]=json.getString("product_photos");
                                    // Example: product_sale_price "50.5" and qty "2" add 101.0 to
                                    // the total.
                                    products_amount=products_amount+(Double.parseDouble(salePrice[i])*(Double.parseDouble(quantity[i])));
                                }

                                // The adapter is set only after the arrays are filled, since
                                // getItemCount reads product_name.length.
                                rvOrderProducts= (RecyclerView) findViewById(R.id.rvOrderProducts);
                                rvOrderProducts.setNestedScrollingEnabled(false);

                                layoutManagerProducts=new LinearLayoutManager(context);
                                rvOrderProducts.setLayoutManager(layoutManagerProducts);

                                ProductAdapter pa = new ProductAdapter(context);
                                rvOrderProducts.setAdapter(pa);


                                // Billing address fields all carry a "b" prefix.
                                JSONObject jsonObjectAddress=jsonObjectOrder.getJSONObject("orderAddress");


                                ((TextView)findViewById(R.id.txtPaymentMode)).setText(getIntent().getStringExtra("payment_mode"));

                                // The transaction row is shown only for a non-null, non-empty
                                // txn_id extra; otherwise it keeps its layout visibility.
                                if(getIntent().getStringExtra("txn_id") != null && !getIntent().getStringExtra("txn_id").equals("")){
                                    findViewById(R.id.txtTxnid).setVisibility(View.VISIBLE);
                                    ((TextView)findViewById(R.id.txtTxnid)).setText("Transaction Id - "+getIntent().getStringExtra("txn_id"));
                                }

                                ((TextView)findViewById(R.id.txtTotalPayAmount)).setText("\u20b9 "+getIntent().getStringExtra("order_amount"));
                                ((TextView)findViewById(R.id.txtFullName)).setText(jsonObjectAddress.getString("bfirst_name")+" "+jsonObjectAddress.getString("blast_name"));

                                ((TextView)findViewById(R.id.txtAddress)).setText(jsonObjectAddress.getString("baddress").trim());
                                ((TextView)findViewById(R.id.txtCity)).setText(jsonObjectAddress.getString("bcity"));
                                ((TextView)findViewById(R.id.txtState)).setText(jsonObjectAddress.getString("bstate"));
                                ((TextView)findViewById(R.id.txtPincode)).setText("Pincode - "+jsonObjectAddress.getString("bpostalcode"));
                                ((TextView)findViewById(R.id.txtMobile)).setText(jsonObjectAddress.getString("bmobile_no"));

                                ((TextView)findViewById(R.id.txtOrderId)).setText(getIntent().getStringExtra("order_id"));
                                ((TextView)findViewById(R.id.txtOrderStatus)).setText(getIntent().getStringExtra("order_status"));
                                ((TextView)findViewById(R.id.txtOrderDate)).setText(getIntent().getStringExtra("order_date"));
                                ((TextView)findViewById(R.id.txtOrderTime)).setText(getIntent().getStringExtra("order_time"));
                                ((TextView)findViewById(R.id.txtPurchaseAmount)).setText("\u20b9 "+String.valueOf(Math.round(products_amount*100.0)/100.0));
                                ((TextView)findViewById(R.id.txtGST)).setText(getResources().getString(R.string.gst_price,getIntent().getStringExtra("gst")));
                                ((TextView)findViewById(R.id.txtDeliveryCharge)).setText("\u20b9 "+getIntent().getStringExtra("delivery_charge"));
                                ((TextView)findViewById(R.id.txtTotalAmount)).setText("\u20b9 "+getIntent().getStringExtra("order_amount"));

                                ((TextView)findViewById(R.id.txtDeliveryDate)).setText(getIntent().getStringExtra("delivery_date"));
                                ((TextView)findViewById(R.id.txtDeliveryTime)).setText(getIntent().getStringExtra("delivery_time"));


                                // This local shadows the method's status parameter. It holds the
                                // order_status extra, lowercased so that the comparisons below
                                // ignore case.
                                String status=getIntent().getStringExtra("order_status").toLowerCase();

                                if(status.equals("pending")||status.equals("processing")|| status.equals("on hold")){

                                    try {
                                        long diffDays, diffHours, diffMinutes, diffSeconds;
                                        // The server's order_date_time is in 24-hour form with
                                        // seconds.
                                        SimpleDateFormat orderInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

                                        //order date formate convert using given order_date_time
                                        Date inputOrderDateTime=orderInputFormat.parse(getIntent().getStringExtra("order_date_time"));
                                        // Formatting through dateTimeformat and parsing back drops
                                        // milliseconds, because the pattern stops at seconds.
                                        String outputOrderDateTime=dateTimeformat.format(inputOrderDateTime);
                                        Date order_date_time=dateTimeformat.parse(outputOrderDateTime);


                                        //current date formate convert using system current date time
                                        String currentDateTime=dateTimeformat.format(new Date());
                                        // The current time makes the same round trip, so both
                                        // times are whole seconds and diff is an exact multiple of
                                        // 1000.
                                        Date sysc_date_time=dateTimeformat.parse(currentDateTime);

                                        //calculation remaining time using current Date time and order Date time
                                        long diff = sysc_date_time.getTime() - order_date_time.getTime();
                                        // Example: a diff of 754,000 ms gives 0 days, 0 hours, 12
                                        // minutes and 34 seconds. The modulo steps keep each unit
                                        // within its own range.
                                        diffDays = diff / (24 * 60 * 60 * 1000);
                                        diffHours = diff / (60 * 60 * 1000) % 24;
                                        diffMinutes = diff / (60 * 1000) % 60;
                                        diffSeconds = diff / 1000 % 60;

                                        // Cancelling is offered only while the order is less than
                                        // 30 minutes old. Any full hour or day of age fails the
                                        // check.
                                        if(diffDays==0 && diffHours==0 && diffMinutes<30){

                                            findViewById(R.id.rlCancelOrder).setVisibility(View.VISIBLE);
                                            // Time left in the window. For an age of 12 min 34 s,
                                            // (30-12)*60000 - 34*1000 = 1,046,000 ms.
                                            long future_timer=(30-diffMinutes)*60*1000-diffSeconds*1000;

                                            // Ticks once a second; the interval is 1000 ms.
                                            cdTimer=new CountDownTimer(future_timer, 1000) {
                                                // Minutes are whole 60,000 ms blocks, and seconds
                                                // are the rest divided by 1000, without zero
                                                // padding. So 1,046,000 shows "17:26" and 65,000
                                                // shows "1:5".
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    ((TextView)findViewById(R.id.txtRemainingTime)).setText("Remaining Time: " + millisUntilFinished / 60000 + ":" + millisUntilFinished % 60000 / 1000);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // When the window expires, the panel hides, so a
                                                    // cancel can no longer be started from it.
                                                    findViewById(R.id.rlCancelOrder).setVisibility(View.GONE);
                                                }
                                            };
                                            cdTimer.start();
                                        }
                                        else {
                                            // Outside the window the panel is hidden. For any
                                            // status other than the three above it keeps its
                                            // layout visibility.
                                            findViewById(R.id.rlCancelOrder).setVisibility(View.GONE);
                                        }
                                    } catch (ParseException e) {
                                        // If a date fails to parse, the cancel panel is left
                                        // untouched and rendering goes on with the cancel reason
                                        // below.
                                        e.printStackTrace();
                                    }

                                }

                                // The server sends an empty string when there is no cancel reason;
                                // otherwise it sends an object holding order_cancle_reson.
                                if(jsonObjectOrder.getString("cancelReason").equals("")){
                                    findViewById(R.id.cvCancelReason).setVisibility(View.GONE);
                                }
                                else {
                                    findViewById(R.id.cvCancelReason).setVisibility(View.VISIBLE);
                                    JSONObject jsonObjectCancelReason = jsonObjectOrder.getJSONObject("cancelReason");
                                    ((TextView)findViewById(R.id.txtCancelReason)).setText(jsonObjectCancelReason.getString("order_cancle_reson"));
                                }

                                // The whole description is revealed only after every step above
                                // succeeded.
                                findViewById(R.id.llOrderDescription).setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                            }
                        }
                        else if(status.equals("cancel_order")){
                            // Only the exact reply "1" counts as success. The views are then
                            // updated locally to show Cancelled and the reason, without fetching
                            // the order again.
                            if(response.equals("1")){
                                Toast.makeText(context, "Your Order is Cancelled!", Toast.LENGTH_SHORT).show();
                                // The dialog field is set by the cancel button's dialog, which is
                                // the only caller of this branch.
                                dialog.cancel();
                                findViewById(R.id.rlCancelOrder).setVisibility(View.GONE);
                                ((TextView)findViewById(R.id.txtOrderStatus)).setText("Cancelled");
                                ((TextView)findViewById(R.id.txtCancelReason)).setText(reason);
                                findViewById(R.id.cvCancelReason).setVisibility(View.VISIBLE);
                            }
                            else{
                                Toast.makeText(context, "Some Error Occured!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error types not listed below are only logged by Volley's default
                        // behavior here; they dismiss the progress dialog without a toast.
                        progressBar.dismiss();
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested first to get its own message.
                        if (error instanceof NoConnectionError){
                            Toast.makeText(context, context.getString(R.string.no_connection_error), Toast.LENGTH_LONG).show();
                        }
                        else if(error instanceof NetworkError){
                            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                        else if (error instanceof TimeoutError) {
                            Toast.makeText(context, context.getString(R.string.time_out_error), Toast.LENGTH_LONG).show();
                        }
                        else if (error instanceof ServerError) {
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                        else if (error instanceof AuthFailureError) {
                            Toast.makeText(context, context.getString(R.string.auth_failure_error), Toast.LENGTH_LONG).show();
                        }
                        else if (error instanceof ParseError) {
                            Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Both requests send the status and the order id from the Intent.
                params.put("status",status);
                params.put("orderid",getIntent().getStringExtra("order_id"));

                if(status.equals("cancel_order")){
                    // A cancellation also identifies the user, through the profile id stored in
                    // the session.
                    SessionManager sessionManager=new SessionManager(context);
                    HashMap<String,String> hashMap=sessionManager.getUserDetails();

                    params.put("profileid",hashMap.get("profile_id"));
                    params.put("order_cancle_reson",reason);
                    params.put("cancle_by","User");
                    // The raw server-format order_date_time extra is sent back unchanged.
                    params.put("order_time",getIntent().getStringExtra("order_date_time"));
                }

                return params;
            }
        };

        // Each call builds its own queue, handing it to HomePageActivity.stopWhenDone before the
        // request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the options menu show, with only the home
        // arrow acting.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow opens the orders list and finishes this screen. Every item still falls
        // through to the superclass handler.
        if(item.getItemId()==android.R.id.home) {
            Intent intent=new Intent(this,MyOrdersActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not touch views after the activity is destroyed.
        if (cdTimer != null) {
            cdTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by an explicit start of MyOrdersActivity followed by finish, matching
        // the home arrow.
        Intent intent=new Intent(this,MyOrdersActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * An inner, non-static class, so it reads the enclosing activity's product arrays directly by
     * adapter position.
     */
    public class ProductAdapter extends RecyclerView.Adapter{
        private LayoutInflater mInflaters;
        private Context context;

        public ProductAdapter(Context context) {
            this.context=context;
            mInflaters = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View convertView = mInflaters.inflate(R.layout.custom_order_items, parent, false);
            return new ViewHolder(convertView);

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtName,txtUnit,txtSalePrice,txtQuantity;
            ImageView imgProduct;
            public ViewHolder(View view) {
                super(view);
                this.txtName=(TextView)view.findViewById(R.id.txtName);
                this.txtUnit=(TextView)view.findViewById(R.id.txtUnit);
                this.txtSalePrice=(TextView)view.findViewById(R.id.txtSalePrice);
                this.txtQuantity=(TextView)view.findViewById(R.id.txtQuantity);

                this.imgProduct=(ImageView) view.findViewById(R.id.imgProduct);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {
            ViewHolder holder = (ViewHolder) hold;

            holder.txtName.setText(product_name[position]);
            // Unit, price and quantity each go through a formatted string resource that takes the
            // raw text as its argument.
            holder.txtUnit.setText(getResources().getString(R.string.unit,unit[position]));
            holder.txtSalePrice.setText(getResources().getString(R.string.price,salePrice[position]));
            holder.txtQuantity.setText(getResources().getString(R.string.cart_items,quantity[position]));

            // The product_photos string is loaded as the image source, and the order_image
            // drawable shows while it loads.
            Glide.with(context)
                    .load(image[position])
                    .apply(new RequestOptions().placeholder(R.drawable.order_image))
                    .into(holder.imgProduct);
        }

        @Override
        public int getItemCount() {
            // The count comes from product_name, whose length the other four arrays share.
            return product_name.length;
        }
    }
}
