/*
 * Shows the shopping cart kept in the local DatabaseHandler, checks every item against the
 * server's current stock and prices, and lets the user change quantities before checkout. onCreate
 * either shows the empty-cart view or calls getCart, which loads the cart rows into parallel
 * arrays indexed by position and sums their stored line totals. getCart always ends by calling
 * checkAvailability, which posts the product ids and units and compares the response row by row
 * with those arrays. updateCart then either renders the totals and the list, or asks the user to
 * accept the server's changes, rewrites the database and calls getCart again, so the cycle repeats
 * until the check finds no difference. The plus and minus buttons write to the database and adjust
 * the shared totals in place rather than reloading.
 */
package com.welbetec.storeapana;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {
    Context context;
    RecyclerView rvCartProducts;
    /**
     * Stock per cart row from the latest stock check, at the same index as the product arrays. An
     * empty server value is stored as "0". The list is null until the first check response
     * arrives, and the plus button reads it.
     */
    ArrayList<String> product_stock;
    /**
     * Server prices per cart row. The sale price falls back to product_price when the server's
     * sale price is empty, and the show price is always product_price. They are written to the
     * database only when the user accepts the update dialog.
     */
    ArrayList<String> count_sale_price, count_show_price;
    /**
     * Server stock minus cart quantity for each row. A negative value is the shortfall, e.g. stock
     * 3 and quantity 5 give -2.
     */
    ArrayList<Integer> count_update_quantity;
    /**
     * Parallel arrays rebuilt by getCart, one slot per cart row. The adapter, the stock-check
     * response loop and the update dialog all use the same index for a row.
     */
    String[] product_id, product_image, product_name, product_unit, product_quantity, product_sale_price, product_total_sale_price, product_show_price, product_total_show_price, product_gst, product_total_gst;
    TextView txtSubTotal, txtDeliveryCharge, txtGST, txtTotalSaving, txtTotalAmount;
    RecyclerView.LayoutManager layoutManagerProducts;
    /**
     * Running totals shared by getCart, updateCart and the plus/minus handlers. getCart resets and
     * re-sums them, while the buttons shift them by one unit's price.
     */
    double totalSaleAmount;
    double totalShowAmount;
    double totalSavingAmount;
    double totalSavingPercentage;
    double totalDeliveryCharge;
    double totalAmount;
    double totalGSTAmount;

    private DatabaseHandler databaseHandler;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        context = this;
        databaseHandler = new DatabaseHandler(context);
        sessionManager = new SessionManager(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvCartProducts = (RecyclerView) findViewById(R.id.rvCartProducts);
        rvCartProducts.setNestedScrollingEnabled(false);
        layoutManagerProducts = new LinearLayoutManager(context);
        rvCartProducts.setLayoutManager(layoutManagerProducts);

        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(rvCartProducts.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(context, R.drawable.horizontal_divider);
        horizontalDecoration.setDrawable(horizontalDivider);
        rvCartProducts.addItemDecoration(horizontalDecoration);

        txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
        txtDeliveryCharge = (TextView) findViewById(R.id.txtDeliveryCharge);
        txtGST = (TextView) findViewById(R.id.txtGST);
        txtTotalSaving = (TextView) findViewById(R.id.txtTotalSaving);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);

        // Check if user is logged in or not
        if (sessionManager.isLoggedIn() || getIntent().getIntExtra("Sessionlogin", 0) == 1) {
            // The guest/registered choice card is hidden when a session exists or when the caller
            // passed Sessionlogin=1.
            findViewById(R.id.cvUserType).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cvUserType).setVisibility(View.VISIBLE);
        }

        // An empty cart skips getCart entirely, so no stock check is sent and the totals stay at
        // zero.
        if (databaseHandler.getTotalCartItems() == 0) {
            findViewById(R.id.rlCart).setVisibility(View.GONE);
            findViewById(R.id.rlEmptyCart).setVisibility(View.VISIBLE);
        } else {
            getCart();
        }

        // Checkout routing. A logged-in session goes straight to CheckoutActivity with its
        // profile_id and usertype register. Otherwise the checked radio button chooses between
        // guest checkout (profile_id "0") and SocialLoginActivity. Every path passes from=cart.
        findViewById(R.id.rlCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sessionManager.isLoggedIn()) {
                    RadioGroup rgUserType = (RadioGroup) findViewById(R.id.rgUserType);
                    int radioButtonID = rgUserType.getCheckedRadioButtonId();
                    AppCompatRadioButton rbUserType = (AppCompatRadioButton) rgUserType.findViewById(radioButtonID);
                    if (rbUserType.getId() == R.id.rbGuestUser) {
                        Intent intent = new Intent(CartActivity.this, CheckoutActivity.class);
                        intent.putExtra("profile_id", "0");
                        intent.putExtra("from", "cart");
                        intent.putExtra("usertype", "guest");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CartActivity.this, SocialLoginActivity.class);
                        intent.putExtra("from", "cart");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CartActivity.this, CheckoutActivity.class);
                    intent.putExtra("profile_id", sessionManager.getUserDetails().get("profile_id"));
                    intent.putExtra("from", "cart");
                    intent.putExtra("usertype", "register");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds the parallel arrays from the database and re-sums the subtotal, show total and GST
     * from each row's stored line amounts (product_amount, product_show_amount,
     * product_total_gst), not from unit price times quantity. Delivery charge and grand total are
     * left to updateCart. It always finishes by starting the stock check, so every reload also
     * makes a network round trip before anything is rendered.
     */
    public void getCart() {
        totalSaleAmount = 0;
        totalShowAmount = 0;
        totalSavingAmount = 0;
        totalSavingPercentage = 0;
        totalGSTAmount = 0;

        JSONArray jsonArrayCart = databaseHandler.getCart();

        // Every array is sized from the same JSON array, so each index names one cart row across
        // all of them.
        product_id = new String[jsonArrayCart.length()];
        product_image = new String[jsonArrayCart.length()];
        product_name = new String[jsonArrayCart.length()];
        product_unit = new String[jsonArrayCart.length()];
        product_quantity = new String[jsonArrayCart.length()];
        product_sale_price = new String[jsonArrayCart.length()];
        product_total_sale_price = new String[jsonArrayCart.length()];
        product_show_price = new String[jsonArrayCart.length()];
        product_total_show_price = new String[jsonArrayCart.length()];
        product_gst = new String[jsonArrayCart.length()];
        product_total_gst = new String[jsonArrayCart.length()];

        for (int i = 0; i < jsonArrayCart.length(); i++) {
            // A row missing a key throws JSONException and is only logged. Its slots from the
            // missing key onward stay null, and none of its amounts are added to the totals.
            try {
                JSONObject json = jsonArrayCart.getJSONObject(i);
                product_id[i] = json.getString("product_id");
                product_image[i] = json.getString("product_image");
                product_name[i] = json.getString("product_name");
                product_unit[i] = json.getString("product_unit");
                product_quantity[i] = json.getString("product_quantity");
                product_sale_price[i] = json.getString("product_sale_price");
                product_total_sale_price[i] = json.getString("product_amount");
                product_show_price[i] = json.getString("product_show_price");
                product_total_show_price[i] = json.getString("product_show_amount");
                product_gst[i] = json.getString("product_gst");
                product_total_gst[i] = json.getString("product_total_gst");

                // Totals accumulate per row, e.g. stored amounts 120.5 and 80 give a subtotal of
                // 200.5.
                totalSaleAmount = totalSaleAmount + Double.parseDouble(product_total_sale_price[i]);
                totalShowAmount = totalShowAmount + Double.parseDouble(product_total_show_price[i]);
                totalGSTAmount = totalGSTAmount + Double.parseDouble(product_total_gst[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        checkAvailability();
    }

    /**
     * Posts every cart product id and unit, as JSON array strings, to the stock-check endpoint
     * behind a non-cancelable spinner. It then compares each returned row with the cart row at the
     * same index. The response's update_data is expected in cart order and at the same length,
     * because its index is used directly into product_quantity and the price arrays.
     */
    private void checkAvailability() {
        final JSONArray jsonArrayProductid = new JSONArray(Arrays.asList(product_id));
        final JSONArray jsonArrayUnit = new JSONArray(Arrays.asList(product_unit));
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.STOCK_CHECK_URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                boolean updation_possible;
                try {
                    // Becomes true once any row is short on stock or has a different sale or show
                    // price. A single such row sends the whole cart to the update dialog.
                    updation_possible = false;
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray("update_data");

                    // The per-row lists are rebuilt on every response, so their indices line up
                    // with the arrays from the latest getCart.
                    product_stock = new ArrayList<>();
                    count_update_quantity = new ArrayList<>();
                    count_sale_price = new ArrayList<>();
                    count_show_price = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        int count;
                        JSONObject jsonObjectStock = jsonArray.getJSONObject(i);

                        // An empty stock string counts as zero stock, so the whole quantity
                        // becomes shortfall. For example, quantity 2 gives count -2, and the
                        // dialog later removes the row.
                        if (jsonObjectStock.getString("product_stock").equals("")) {
                            product_stock.add("0");
                            count = 0 - Integer.parseInt(product_quantity[i]);
                        } else {
                            product_stock.add(jsonObjectStock.getString("product_stock"));
                            count = Integer.parseInt(jsonObjectStock.getString("product_stock")) - Integer.parseInt(product_quantity[i]);
                        }

                        // Without a server sale price, product_price serves as both the sale and
                        // the show price.
                        if (jsonObjectStock.getString("product_sale_price").equals("")) {
                            count_sale_price.add(jsonObjectStock.getString("product_price"));
                            count_show_price.add(jsonObjectStock.getString("product_price"));
                        }
                        else{
                            count_sale_price.add(jsonObjectStock.getString("product_sale_price"));
                            count_show_price.add(jsonObjectStock.getString("product_price"));
                        }

                        count_update_quantity.add(count);

                        if (jsonObjectStock.getString("product_sale_price").equals("")) {
                            // Prices are compared as exact strings, so any textual difference from
                            // the stored value counts as a change, just as a negative count does.
                            if (count < 0 || !jsonObjectStock.getString("product_price").equals(product_sale_price[i]) || !jsonObjectStock.getString("product_price").equals(product_show_price[i])){
                                updation_possible = true;
                            }
                        } else {
                            if (count < 0 || !jsonObjectStock.getString("product_sale_price").equals(product_sale_price[i]) || !jsonObjectStock.getString("product_price").equals(product_show_price[i])){
                                updation_possible = true;
                            }
                        }
                    }
                    // The spinner is closed before updateCart, which may open its own dialog.
                    progressBar.dismiss();

                    // update according to stock and price
                    updateCart(updation_possible ? 1 : 0);

                } catch (JSONException e) {
                    // On a malformed response updateCart is never reached, so the totals and the
                    // list are not rendered and only the parse error is shown.
                    e.printStackTrace();
                    progressBar.dismiss();
                    Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            // Every failure dismisses the spinner. NoConnectionError is tested before NetworkError
            // because in Volley it is a subclass of NetworkError. An error of any other type shows
            // no message and, like a parse failure, leaves the totals and list unrendered.
            public void onErrorResponse(VolleyError error) {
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("productids", jsonArrayProductid.toString());
                params.put("units", jsonArrayUnit.toString());
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Status 0 means the cart matches the server. It shows the cart layout, derives saving,
     * delivery charge and grand total from the sums getCart built, and attaches a new adapter. Any
     * other status opens a non-cancelable dialog whose only button applies the server's stock and
     * prices to the database and then reloads.
     */
    private void updateCart(int update_status) {
        if (update_status == 0) {
            findViewById(R.id.rlCart).setVisibility(View.VISIBLE);
            findViewById(R.id.rlEmptyCart).setVisibility(View.GONE);

            // The saving percentage keeps two decimals by truncation. Show 300 and sale 257 give
            // 100 - 85.666… = 14.333…; times 100 that floors to 1433, so the result is 14.33.
            totalSavingAmount = totalShowAmount - totalSaleAmount;
            totalSavingPercentage = Math.floor((100 - ((totalSaleAmount * 100) / totalShowAmount)) * 100) / 100;
            // Delivery tiers by subtotal: below 500 costs 10, from 500 up to below 1000 costs 5,
            // and 1000 or more is free. For example, 499.99 gives 10, 750 gives 5 and 1000 gives
            // 0. The same tiers are repeated in both button handlers.
            if (totalSaleAmount < 500) {
                totalDeliveryCharge = 10;
            } else if ((totalSaleAmount > 499) && (totalSaleAmount < 1000)) {
                totalDeliveryCharge = 5;
            } else {
                totalDeliveryCharge = 0;
            }

            // GST is displayed but not added to the grand total, which is only subtotal plus
            // delivery.
            totalAmount = totalSaleAmount + totalDeliveryCharge;

            // Amounts round half up to two decimals by multiplying by 100, rounding and dividing
            // by 100, e.g. 123.456 → 12345.6 → 12346 → 123.46. The delivery charge is printed
            // unrounded.
            txtSubTotal.setText(getResources().getString(R.string.price, String.valueOf(Math.round(totalSaleAmount * 100.0) / 100.0)));
            txtGST.setText(getResources().getString(R.string.gst_price, String.valueOf(Math.round(totalGSTAmount * 100.0) / 100.0)));
            txtDeliveryCharge.setText(getResources().getString(R.string.price, String.valueOf(totalDeliveryCharge)));
            txtTotalSaving.setText(getResources().getString(R.string.saving, String.valueOf(Math.round(totalSavingAmount * 100.0) / 100.0), totalSavingPercentage));
            txtTotalAmount.setText(getResources().getString(R.string.price, String.valueOf(Math.round(totalAmount * 100.0) / 100.0)));

            // A new adapter is made on every render and reads the activity's arrays directly, so
            // it must be created after getCart has filled them.
            ProductAdapter pa = new ProductAdapter(context);
            rvCartProducts.setAdapter(pa);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Update Cart");
            builder.setMessage("* Product will be updated in your cart.\n" + "* Out of stock product will be removed from your cart.");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // For each row, a shortfall clamps the quantity to the server stock
                            // (count + quantity, e.g. -2 + 5 = 3); otherwise the quantity is kept.
                            // A result of exactly "0" deletes the row. Any other result is written
                            // back with the server's sale and show prices and the stored
                            // product_gst.
                            for (int i = 0; i < count_update_quantity.size(); i++) {
                                int presentQuantity = Integer.parseInt(product_quantity[i]);

                                String updateQuantity;
                                if (count_update_quantity.get(i) < 0) {
                                    updateQuantity = String.valueOf(count_update_quantity.get(i) + presentQuantity);
                                } else {
                                    updateQuantity = String.valueOf(presentQuantity);
                                }

                                if (!updateQuantity.equals("0")) {
                                    databaseHandler.updateQuantity(product_unit[i], product_id[i], updateQuantity, count_sale_price.get(i), count_show_price.get(i), product_gst[i]);
                                    Toast.makeText(context, "Update", Toast.LENGTH_LONG).show();
                                } else {
                                    databaseHandler.deleteOneProduct(product_unit[i], product_id[i]);
                                    Toast.makeText(context, "Remove item from cart.", Toast.LENGTH_LONG).show();
                                }
                            }

                            // After the rewrite, either the empty view is shown or getCart
                            // reloads, which runs the stock check again. The dialog returns only
                            // if that check still finds a difference.
                            if (databaseHandler.getTotalCartItems() == 0) {
                                findViewById(R.id.rlCart).setVisibility(View.GONE);
                                findViewById(R.id.rlEmptyCart).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.rlCart).setVisibility(View.VISIBLE);
                                findViewById(R.id.rlEmptyCart).setVisibility(View.GONE);
                                getCart();
                            }
                        }
                    });

            builder.create();
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here; the up arrow is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts a new HomePageActivity and finishes the cart instead of returning
        // through the back stack.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(context, HomePageActivity.class);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up arrow. super is not called, so the default back handling does
        // not run.
        Intent i = new Intent(context, HomePageActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Binds each cart row from the activity's parallel arrays by position. The item count is
     * product_id.length, so the list mirrors the most recent getCart.
     */
    public class ProductAdapter extends RecyclerView.Adapter {
        private LayoutInflater mInflaters;
        private Context context;

        public ProductAdapter(Context context) {
            this.context = context;
            mInflaters = LayoutInflater.from(this.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflaters.inflate(R.layout.custom_product_list, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.txtName.setText(product_name[position]);
            viewHolder.txtUnitCart.setText(product_unit[position]);
            viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, product_sale_price[position]));
            // The show price appears, struck through, only when it differs from the sale price,
            // e.g. sale 80 with show 100. Equal prices hide it.
            if (product_show_price[position].equals(product_sale_price[position])) {
                viewHolder.txtShowPrice.setVisibility(View.GONE);
                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, product_show_price[position]));
            } else {
                viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, product_show_price[position]));
                viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // This text is the value the plus and minus handlers read back and change, since
            // product_quantity itself is not updated by them.
            viewHolder.txt_quantity.setText(product_quantity[position]);

            // The stored image path is appended to Constant.BASE_URL, and the placeholder drawable
            // shows until Glide finishes loading.
            Glide.with(context).load(Constant.BASE_URL + product_image[position])
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(viewHolder.imgProduct);
        }

        @Override
        public int getItemCount() {
            return product_id.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtUnit, txtUnitCart, txtSalePrice, txtShowPrice;
            ImageView imgProduct;
            TextView txt_quantity;
            LinearLayout llMQP, llAP;
            AppCompatButton btn_plus, btn_minus;

            /**
             * Finds the row's views and wires the quantity buttons once per holder. Each click
             * resolves its row through getAdapterPosition at click time, not through the bound
             * position.
             */
            public ViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtUnit = (TextView) view.findViewById(R.id.txtUnit);
                txtUnitCart = (TextView) view.findViewById(R.id.txtUnitCart);
                txtSalePrice = (TextView) view.findViewById(R.id.txtSalePrice);
                txtShowPrice = (TextView) view.findViewById(R.id.txtShowPrice);
                imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                txt_quantity = (TextView) view.findViewById(R.id.txt_quantity);
                llMQP = (LinearLayout) view.findViewById(R.id.llMQP);
                llAP = (LinearLayout) view.findViewById(R.id.llAP);

                // The row layout holds two variants. The cart shows txtUnitCart and llMQP and
                // hides txtUnit and llAP.
                txtUnit.setVisibility(View.GONE);
                txtUnitCart.setVisibility(View.VISIBLE);
                llAP.setVisibility(View.GONE);
                llMQP.setVisibility(View.VISIBLE);

                btn_plus = (AppCompatButton) view.findViewById(R.id.btn_plus);
                btn_minus = (AppCompatButton) view.findViewById(R.id.btn_minus);

                btn_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Increments only while the stock from the last check covers one more
                        // unit; for example, stock 4 with quantity 4 is refused. The displayed
                        // quantity changes before the database existence check, but the database
                        // and totals change only if the row still exists.
                        int position = getAdapterPosition();
                        int presentQuantity = Integer.parseInt(txt_quantity.getText().toString());

                        if (Integer.parseInt(product_stock.get(position)) >= presentQuantity + 1) {

                            String updateQuantity = String.valueOf(presentQuantity + 1);
                            txt_quantity.setText(updateQuantity);

                            if (databaseHandler.exists(product_id[position], product_unit[position])) {
                                databaseHandler.updateQuantity(product_unit[position], product_id[position], updateQuantity, product_sale_price[position], product_show_price[position], product_gst[position]);
                                Toast.makeText(ProductAdapter.this.context, "Update Quantity", Toast.LENGTH_LONG).show();

                                // Totals shift by one unit instead of reloading. With sale 200 and
                                // product_gst 5, the subtotal gains 200 and GST gains 200*5/100 =
                                // 10. Saving, delivery tier and grand total are then recomputed
                                // with the same rules as updateCart.
                                totalSaleAmount = totalSaleAmount + Double.parseDouble(product_sale_price[position]);
                                totalShowAmount = totalShowAmount + Double.parseDouble(product_show_price[position]);
                                totalGSTAmount = totalGSTAmount + (1 * Double.parseDouble(product_sale_price[position]) * Double.parseDouble(product_gst[position]) / 100);
                                totalSavingAmount = totalShowAmount - totalSaleAmount;
                                totalSavingPercentage = Math.floor((100 - ((totalSaleAmount * 100) / totalShowAmount)) * 100) / 100;

                                if (totalSaleAmount < 500) {
                                    totalDeliveryCharge = 10;
                                } else if ((totalSaleAmount > 499) && (totalSaleAmount < 1000)) {
                                    totalDeliveryCharge = 5;
                                } else {
                                    totalDeliveryCharge = 0;
                                }

                                totalAmount = totalSaleAmount + totalDeliveryCharge;

                                txtSubTotal.setText(getResources().getString(R.string.price, String.valueOf(Math.round(totalSaleAmount * 100.0) / 100.0)));
                                txtGST.setText(getResources().getString(R.string.gst_price, String.valueOf(Math.round(totalGSTAmount * 100.0) / 100.0)));
                                txtDeliveryCharge.setText(getResources().getString(R.string.price, String.valueOf(totalDeliveryCharge)));
                                txtTotalSaving.setText(getResources().getString(R.string.saving, String.valueOf(Math.round(totalSavingAmount * 100.0) / 100.0), totalSavingPercentage));
                                txtTotalAmount.setText(getResources().getString(R.string.price, String.valueOf(Math.round(totalAmount * 100.0) / 100.0)));
                            }
                        } else {
                            Toast.makeText(ProductAdapter.this.context, "Limited Quantity Available !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decrement. Any result other than 0 updates the row and subtracts one
                        // unit's prices, mirroring the plus handler. Reaching 0 deletes the row
                        // instead.
                        int position = getAdapterPosition();
                        int presentQuantity = Integer.parseInt(txt_quantity.getText().toString());
                        String updateQuantity = String.valueOf(presentQuantity - 1);

                        if (!(updateQuantity.equals("0"))) {
                            txt_quantity.setText(updateQuantity);

                            databaseHandler.updateQuantity(product_unit[position], product_id[position], updateQuantity, product_sale_price[position], product_show_price[position], product_gst[position]);
                            Toast.makeText(ProductAdapter.this.context, "Update Quantity", Toast.LENGTH_LONG).show();

                            totalSaleAmount = totalSaleAmount - Double.parseDouble(product_sale_price[position]);
                            totalShowAmount = totalShowAmount - Double.parseDouble(product_show_price[position]);
                            totalGSTAmount = totalGSTAmount - (1 * Double.parseDouble(product_sale_price[position]) * Double.parseDouble(product_gst[position]) / 100);
                            totalSavingAmount = totalShowAmount - totalSaleAmount;
                            totalSavingPercentage = Math.floor((100 - ((totalSaleAmount * 100) / totalShowAmount)) * 100) / 100;

                            if (totalSaleAmount < 500) {
                                totalDeliveryCharge = 10;
                            } else if ((totalSaleAmount > 499) && (totalSaleAmount < 1000)) {
                                totalDeliveryCharge = 5;
                            } else {
                                totalDeliveryCharge = 0;
                            }

                            totalAmount = totalSaleAmount + totalDeliveryCharge;

                            txtSubTotal.setText(getResources().getString(R.string.price, String.valueOf(Math.round(totalSaleAmount * 100.0) / 100.0)));
                            txtGST.setText(getResources().getString(R.string.gst_price, String.valueOf(Math.round(totalGSTAmount * 100.0) / 100.0)));
                            txtDeliveryCharge.setText(getResources().getString(R.string.price, String.valueOf(totalDeliveryCharge)));
                            txtTotalSaving.setText(getResources().getString(R.string.saving, String.valueOf(Math.round(totalSavingAmount * 100.0) / 100.0), totalSavingPercentage));
                            txtTotalAmount.setText(getResources().getString(R.string.price, String.valueOf(Math.round(totalAmount * 100.0) / 100.0)));

                        } else {
                            // A deletion is not applied to the list in place. getCart rebuilds the
                            // arrays and the stock check re-renders with a new adapter, or the
                            // empty view is shown when nothing is left.
                            databaseHandler.deleteOneProduct(product_unit[position], product_id[position]);
                            Toast.makeText(ProductAdapter.this.context, "Remove item from cart.", Toast.LENGTH_LONG).show();

                            if (databaseHandler.getTotalCartItems() == 0) {
                                findViewById(R.id.rlCart).setVisibility(View.GONE);
                                findViewById(R.id.rlEmptyCart).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.rlCart).setVisibility(View.VISIBLE);
                                findViewById(R.id.rlEmptyCart).setVisibility(View.GONE);
                                getCart();
                            }
                        }
                    }
                });
            }
        }
    }
}
