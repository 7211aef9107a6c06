/*
 * Looks up an order by the id the user types. The button handler posts that id to the track-order
 * endpoint with Volley. A JSON reply fills parallel per-product string arrays and sums the
 * products' value, then fills the order detail, payment and address views and swaps the entry form
 * for the detail panel. The inner adapter reads those same arrays by position, so they must be
 * filled before it is attached. A reply of exactly "0" means the id matched nothing. Back and the
 * up arrow both open the home page activity and finish this one.
 */
package com.welbetec.storeapana;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen that holds both the order-id form and the detail panel, toggling their visibility
 * instead of moving to another activity.
 */
public class TrackOrderActivity extends AppCompatActivity {

    Context context;
    AppCompatEditText etOrderId;
    RecyclerView rvOrderProducts;
    RecyclerView.LayoutManager layoutManagerProducts;
    /**
     * Parallel arrays: index i of each describes the same ordered product. They are replaced
     * wholesale on every successful reply, and ProductAdapter reads them by row position.
     */
    String[] product_name, salePrice, unit, quantity, image;
    /**
     * Running sum of sale price times quantity over all products. It is reset before each parse so
     * a second lookup does not add to the first.
     */
    Double products_amount = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        context = this;
        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etOrderId = (AppCompatEditText) findViewById(R.id.etOrderId);
        findViewById(R.id.btnTrackOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so an id of only spaces counts as empty and takes the error branch
                // below.
                final String order_id = etOrderId.getText().toString().trim();
                if (!order_id.isEmpty()) {
                    final ProgressDialog progressBar = new ProgressDialog(context);
                    // Not cancelable, so the user cannot dismiss it while the request is in
                    // flight; both the success and error listeners dismiss it.
                    progressBar.setCancelable(false);
                    progressBar.setMessage("Please Wait ...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressBar.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.TRACK_ORDER_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    progressBar.dismiss();
                                    // The literal body "0" marks an unknown order id; any other
                                    // body is parsed as a JSON object.
                                    if (response.equals("0")) {
                                        Toast.makeText(context, "You are entered wrong order id!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            JSONObject jsonObjectOrder = new JSONObject(response);
                                            JSONArray jsonArrayProduct = jsonObjectOrder.getJSONArray("orderProducts");
                                            // Each array is sized to the product count; an empty
                                            // orderProducts array yields zero rows and a product
                                            // amount of 0.0.
                                            product_name = new String[jsonArrayProduct.length()];
                                            salePrice = new String[jsonArrayProduct.length()];
                                            unit = new String[jsonArrayProduct.length()];
                                            quantity = new String[jsonArrayProduct.length()];
                                            image = new String[jsonArrayProduct.length()];
                                            products_amount = 0.0;
                                            for (int i = 0; i < jsonArrayProduct.length(); i++) {
                                                JSONObject json = jsonArrayProduct.getJSONObject(i);
                                                product_name[i] = json.getString("name");
                                                salePrice[i] = json.getString("product_sale_price");
                                                unit[i] = json.getString("product_unit");
                                                quantity[i] = json.getString("qty");
                                                image[i] = json.getString("product_photos");
                                                // Prices and quantities arrive as strings and are
                                                // parsed here. For example, 40.5 x 2 plus 10 x 3
                                                // gives 111.0. The purchase amount view later rounds
                                                // this total to two decimals with Math.round(x *
                                                // 100) / 100, so 111.456 becomes 11145.6, rounds to
                                                // 11146, and shows as 111.46.
                                                products_amount = products_amount + Double.parseDouble(salePrice[i]) * Double.parseDouble(quantity[i]);
                                            }

                                            // The adapter is built only after the arrays are
                                            // filled, because getItemCount reads
                                            // product_name.length; each successful reply attaches
                                            // a fresh adapter.
                                            rvOrderProducts = (RecyclerView) findViewById(R.id.rvOrderProducts);
                                            rvOrderProducts.setNestedScrollingEnabled(false);
                                            layoutManagerProducts = new LinearLayoutManager(context);
                                            rvOrderProducts.setLayoutManager(layoutManagerProducts);
                                            ProductAdapter pa = new ProductAdapter(context);
                                            rvOrderProducts.setAdapter(pa);


                                            // Only the first element of orderDetail is read. A
                                            // missing key, array or element throws JSONException,
                                            // which ends in the parse-error toast below with the
                                            // form still showing.
                                            JSONObject jsonObjectOrderDetail = jsonObjectOrder.getJSONArray("orderDetail").getJSONObject(0);
                                            ((TextView) findViewById(R.id.txtOrderId)).setText(jsonObjectOrderDetail.getString("orderid"));
                                            ((TextView) findViewById(R.id.txtOrderStatus)).setText(jsonObjectOrderDetail.getString("order_status_name"));

                                            // Date parsing has its own try, so a malformed
                                            // order_time only leaves the date and time views unset
                                            // while the remaining fields are still filled.
                                            try {
                                                // The input is a 24-hour "yyyy-MM-dd HH:mm:ss"
                                                // string. It is split into a day-first date and a
                                                // 12-hour time with an AM/PM marker, so 14:05:09
                                                // shows as 02:05:09 PM. Locale.ENGLISH fixes digit
                                                // and marker text regardless of the device locale.
                                                SimpleDateFormat outputFormatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                                SimpleDateFormat outputFormatTime = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
                                                String order_time = jsonObjectOrderDetail.getString("order_time");
                                                Date inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(order_time);
                                                ((TextView) findViewById(R.id.txtOrderDate)).setText(outputFormatDate.format(inputDate));
                                                ((TextView) findViewById(R.id.txtOrderTime)).setText(outputFormatTime.format(inputDate));
                                            } catch (ParseException e) {
                                                // Parse failure is only logged; no message is shown
                                                // to the user.
                                                e.printStackTrace();
                                            }


                                            ((TextView) findViewById(R.id.txtPurchaseAmount)).setText("\u20B9 " + String.valueOf((double) Math.round(products_amount * 100) / 100));

                                            ((TextView) findViewById(R.id.txtGST)).setText(getResources().getString(R.string.gst_price, jsonObjectOrderDetail.getString("gst_amount")));
                                            ((TextView) findViewById(R.id.txtDeliveryCharge)).setText("\u20B9 " + jsonObjectOrderDetail.getString("delivery_charge_amount"));

                                            ((TextView) findViewById(R.id.txtTotalAmount)).setText("\u20B9 " + jsonObjectOrderDetail.getString("total"));
                                            ((TextView) findViewById(R.id.txtDeliveryDate)).setText(jsonObjectOrderDetail.getString("delivery_date"));
                                            ((TextView) findViewById(R.id.txtDeliveryTime)).setText(jsonObjectOrderDetail.getString("delivery_time"));


                                            ((TextView) findViewById(R.id.txtPaymentMode)).setText(jsonObjectOrderDetail.getString("payment_method_name"));
                                            // The transaction id row is revealed only when the
                                            // reply carries a non-empty txn_id; otherwise it keeps
                                            // whatever visibility the layout gives it.
                                            if (!jsonObjectOrderDetail.getString("txn_id").equals("") && jsonObjectOrderDetail.getString("txn_id") != null) {
                                                findViewById(R.id.txtTxnid).setVisibility(View.VISIBLE);
                                                ((TextView) findViewById(R.id.txtTxnid)).setText("Transaction Id - " + jsonObjectOrderDetail.getString("txn_id"));
                                            }


                                            ((TextView) findViewById(R.id.txtTotalPayAmount)).setText("\u20B9 " + jsonObjectOrderDetail.getString("total"));

                                            // Unlike orderDetail, orderAddress is a single object
                                            // rather than an array. Its keys carry a b prefix, and
                                            // the name is built from the first and last name
                                            // joined by a space.
                                            JSONObject jsonObjectAddress = jsonObjectOrder.getJSONObject("orderAddress");
                                            ((TextView) findViewById(R.id.txtFullName)).setText(jsonObjectAddress.getString("bfirst_name") + " " + jsonObjectAddress.getString("blast_name"));
                                            ((TextView) findViewById(R.id.txtAddress)).setText(jsonObjectAddress.getString("baddress").trim());
                                            ((TextView) findViewById(R.id.txtCity)).setText(jsonObjectAddress.getString("bcity"));
                                            ((TextView) findViewById(R.id.txtState)).setText(jsonObjectAddress.getString("bstate"));
                                            ((TextView) findViewById(R.id.txtPincode)).setText("Pincode - " + jsonObjectAddress.getString("bpostalcode"));
                                            ((TextView) findViewById(R.id.txtMobile)).setText(jsonObjectAddress.getString("bmobile_no"));

                                            // The panels swap only after every field above was
                                            // filled without a JSONException, so a partial reply
                                            // never hides the entry form.
                                            findViewById(R.id.llTrackOrder).setVisibility(View.GONE);
                                            findViewById(R.id.nsvOrderDetail).setVisibility(View.VISIBLE);
                                        } catch (JSONException e) {
                                            // Any missing or mistyped JSON key lands here; views
                                            // set before the failure keep their new text but stay
                                            // hidden.
                                            e.printStackTrace();
                                            Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The dialog is dismissed before the error type is checked.
                                    // NoConnectionError is tested before NetworkError because
                                    // Volley's NoConnectionError extends NetworkError and would
                                    // otherwise get the generic network message. Error types not
                                    // listed show no toast.
                                    progressBar.dismiss();
                                    if (error instanceof NoConnectionError) {
                                        Toast.makeText(context, context.getString(R.string.no_connection_error), Toast.LENGTH_LONG).show();
                                    } else if (error instanceof NetworkError) {
                                        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                                    } else if (error instanceof TimeoutError) {
                                        Toast.makeText(context, context.getString(R.string.time_out_error), Toast.LENGTH_LONG).show();
                                    } else if (error instanceof ServerError) {
                                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                    } else if (error instanceof AuthFailureError) {
                                        Toast.makeText(context, context.getString(R.string.auth_failure_error), Toast.LENGTH_LONG).show();
                                    } else if (error instanceof ParseError) {
                                        Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }) {
                        // Sends a form-encoded POST body with the single field orderid.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("orderid", order_id);
                            return params;
                        }
                    };
                    // A new request queue is created for each click and handed to
                    // HomePageActivity.stopWhenDone before the request is queued.
                    RequestQueue requestQueue = Volley.newRequestQueue(context);
                    HomePageActivity.stopWhenDone(requestQueue);
                    requestQueue.add(stringRequest);
                } else {
                    etOrderId.setError("Please Enter Order Id!");
                    etOrderId.requestFocus();
                }
            }
        });
    }

    /**
     * Returns true without inflating any items, so the action bar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens the home page activity and finishes this one rather than relying on parent
        // navigation; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back always goes to the home page activity instead of
        // popping the stack.
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Inner, non-static adapter that reads the enclosing activity's product arrays and resources
     * directly, so it shows whatever the latest reply stored.
     */
    public class ProductAdapter extends RecyclerView.Adapter {
        private LayoutInflater mInflaters;
        private Context context;

        public ProductAdapter(Context context) {
            this.context = context;
            mInflaters = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflaters.inflate(R.layout.custom_order_items, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The adapter is raw-typed, so the holder is cast back; onCreateViewHolder only ever
            // creates this ViewHolder type.
            final ProductAdapter.ViewHolder viewHolder = (ProductAdapter.ViewHolder) holder;
            viewHolder.txtName.setText(product_name[position]);
            // Unit, price and quantity go through formatted string resources that take the raw
            // value as their argument.
            viewHolder.txtUnit.setText(getResources().getString(R.string.unit, unit[position]));
            viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, salePrice[position]));
            viewHolder.txtQuantity.setText(getResources().getString(R.string.cart_items, quantity[position]));
            // The placeholder image shows until Glide finishes loading the product_photos URL, and
            // stays if loading fails.
            Glide.with(context).load(image[position]).apply(new RequestOptions().placeholder(R.drawable.order_image)).into(viewHolder.imgProduct);
        }

        @Override
        public int getItemCount() {
            // Row count follows product_name; the other arrays have the same length because they
            // are allocated together from one product count.
            return product_name.length;
        }

        /**
         * Caches the row's child views once per inflated row so binding does not search the view
         * tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtUnit, txtSalePrice, txtQuantity;
            ImageView imgProduct;

            public ViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtUnit = (TextView) view.findViewById(R.id.txtUnit);
                txtSalePrice = (TextView) view.findViewById(R.id.txtSalePrice);
                txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
                imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
            }
        }
    }
}
