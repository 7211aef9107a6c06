/*
 * Shows one product's details fetched from the server and lets the user put a chosen unit
 * variation of it into a local cart and change its quantity. onCreate reads the "product_id" extra
 * and calls getProductDescription, which fills the product fields and views and picks the first
 * variation as the default unit. Opening the unit picker builds a ProductUnitsAdapter, which
 * parses the raw variation JSON into four parallel arrays; the picker's click handler reads those
 * arrays to change the shown unit, prices and the shared stock limit. The add, plus and minus
 * handlers read the unit and prices back from the on-screen text views and use product id plus
 * unit as the cart key. Each cart change refreshes the toolbar badge, and up and back both start a
 * parent screen and finish this one.
 */
package com.welbetec.storeapana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescriptionActivity extends AppCompatActivity {

    /**
     * Filled by the server response in getProductDescription and null until it arrives; gst is
     * passed along with every cart write, and category_id is preferred over the intent extra when
     * navigating up or back.
     */
    private String id, category_id, sub_category_id, image, name, description, disclaimer, gst;
    /**
     * product_units keeps the raw JSON text of the "variation" array; it is parsed once for the
     * default unit on load, and again by every ProductUnitsAdapter the picker creates.
     */
    private String product_units, keyFeatures;
    Context context;
    /**
     * Kept as a field so the picker's item listener, which is created before the dialog exists,
     * can close the dialog that was shown.
     */
    AlertDialog altDialog;
    /**
     * Parallel arrays indexed by variation position, written only by the ProductUnitsAdapter
     * constructor, so they are populated only once the unit picker has been opened.
     */
    String[] product_unit, product_sale_price, product_show_price, product_stock;
    AppCompatButton btn_plus, btn_minus, btnAdd;
    /**
     * Holds the cart quantity of the selected unit as text; the plus and minus handlers parse it
     * as an integer.
     */
    TextView txt_quantity;
    private DatabaseHandler databaseHandler;
    /**
     * Stays null until onCreateOptionsMenu runs, and setupBadge does nothing while it is null.
     */
    TextView textCartItemCount;
    /**
     * Stock of the currently selected unit, 0 when it is out of stock; it caps both add and plus,
     * and since it starts at 0, add is refused until the response sets it.
     */
    int stock = 0;
    /**
     * Shown as alternatives: llAP (the add button) when the selected unit is not in the cart,
     * llMQP (minus, quantity, plus) when it is.
     */
    LinearLayout llAP, llMQP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        llAP = (LinearLayout) findViewById(R.id.llAP);
        llMQP = (LinearLayout) findViewById(R.id.llMQP);
        txt_quantity = (TextView) findViewById(R.id.txt_quantity);
        btn_plus = (AppCompatButton) findViewById(R.id.btn_plus);
        btn_minus = (AppCompatButton) findViewById(R.id.btn_minus);
        btnAdd = (AppCompatButton) findViewById(R.id.btnAdd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The product id is both the POST parameter and half of every cart key used below.
        id = getIntent().getStringExtra("product_id");
        context = this;
        databaseHandler = new DatabaseHandler(context);
        // The request is asynchronous, so the listeners set up below can fire before any product
        // data or stock has been filled in.
        getProductDescription();
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unit, sale_price, show_price;
                // The unit shown in txtUnits is the selected variation, and together with id it
                // identifies the cart row.
                unit = ((TextView) findViewById(R.id.txtUnits)).getText().toString();
                // Strips the "₹ " prefix that getProductDescription writes before each price, so
                // only the amount goes into the cart.
                sale_price = ((TextView) findViewById(R.id.txtSalePrice)).getText().toString().replace("₹ ", "");
                show_price = ((TextView) findViewById(R.id.txtShowPrice)).getText().toString().replace("₹ ", "");
                // A new cart row always starts at quantity "1"; for example, with stock 5 the row
                // is added and the panel swaps from llAP to llMQP.
                if (stock > 0) {
                    databaseHandler.addProduct(id, name, unit, image, sale_price, show_price, "1", gst);
                    txt_quantity.setText("1");
                    Toast.makeText(context, "Item added in cart.", Toast.LENGTH_LONG).show();
                    // The badge is recomputed from the database total rather than adjusted by one.
                    int cartItem = databaseHandler.getTotalCartItems();
                    setupBadge(cartItem);
                    llAP.setVisibility(View.GONE);
                    llMQP.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "Product Out Of Stock !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unit, quantity, sale_price, show_price;
                unit = ((TextView) findViewById(R.id.txtUnits)).getText().toString();
                sale_price = ((TextView) findViewById(R.id.txtSalePrice)).getText().toString().replace("₹ ", "");
                show_price = ((TextView) findViewById(R.id.txtShowPrice)).getText().toString().replace("₹ ", "");
                // The current quantity is taken from the displayed text, not from the database.
                int qty = Integer.parseInt(txt_quantity.getText().toString());
                // Example: with stock 3 and a displayed quantity of 3, 3 >= 4 fails and the limit
                // toast shows; with a quantity of 2, 3 >= 3 passes and the quantity becomes "3".
                if (stock >= qty + 1) {
                    quantity = String.valueOf(qty + 1);
                    txt_quantity.setText(quantity);
                    // The displayed quantity is raised even when no row exists, but the database
                    // is written only for an existing row of this id and unit.
                    if (databaseHandler.exists(id, unit)) {
                        // updateQuantity takes unit before id, the opposite order of exists.
                        databaseHandler.updateQuantity(unit, id, quantity, sale_price, show_price, gst);
                        Toast.makeText(context, "Update Quantity", Toast.LENGTH_LONG).show();
                        int cartItem = databaseHandler.getTotalCartItems();
                        setupBadge(cartItem);
                    }
                } else {
                    Toast.makeText(context, "Limited Quantity Available !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unit, quantity, sale_price, show_price;
                unit = ((TextView) findViewById(R.id.txtUnits)).getText().toString();
                sale_price = ((TextView) findViewById(R.id.txtSalePrice)).getText().toString().replace("₹ ", "");
                show_price = ((TextView) findViewById(R.id.txtShowPrice)).getText().toString().replace("₹ ", "");

                // No lower bound is checked here, since the minus panel is visible only while the
                // unit is in the cart.
                int qty = Integer.parseInt(txt_quantity.getText().toString());
                quantity = String.valueOf(qty - 1);
                // Compares the text "0": going from 1 to 0 deletes the row and swaps back to the
                // add panel, while for example 3 becomes "2" and only the quantity is updated.
                if (!quantity.equals("0")) {
                    txt_quantity.setText(quantity);
                    databaseHandler.updateQuantity(unit, id, quantity, sale_price, show_price, gst);
                    Toast.makeText(context, "Update Quantity", Toast.LENGTH_LONG).show();
                } else {
                    databaseHandler.deleteOneProduct(unit, id);
                    Toast.makeText(context, "Remove item from cart.", Toast.LENGTH_LONG).show();
                    llAP.setVisibility(View.VISIBLE);
                    llMQP.setVisibility(View.GONE);
                }
                // The badge is refreshed after both the update and the delete branch.
                int cartItem = databaseHandler.getTotalCartItems();
                setupBadge(cartItem);

            }
        });
        // The picker dialog and its list are built anew on every tap of the unit text.
        findViewById(R.id.txtUnits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because it is used only as the dialog's custom title.
                View llCustomTitle = inflater.inflate(R.layout.dialog_product_units, null);
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                alertDialog.setCancelable(true);
                alertDialog.setCustomTitle(llCustomTitle);
                final ListView list = new ListView(context);
                // Creating the adapter repopulates the shared unit, price and stock arrays from
                // product_units before the list reads them.
                list.setAdapter(new ProductUnitsAdapter(context, product_units));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long item_id) {
                        // altDialog is assigned before the dialog is shown, so it is set by the
                        // time an item can be clicked.
                        if (altDialog.isShowing()) altDialog.cancel();
                        ((TextView) findViewById(R.id.txtUnit)).setText(product_unit[position]);
                        ((TextView) findViewById(R.id.txtUnits)).setText(product_unit[position]);
                        ((TextView) findViewById(R.id.txtSalePrice)).setText(getResources().getString(R.string.price, product_sale_price[position]));
                        // Equal prices mean no discount, so the show price is hidden; otherwise it
                        // is shown struck through, for example a sale price of 90 with a show
                        // price of 100 shows 100 crossed out.
                        if (product_show_price[position].equals(product_sale_price[position])) {
                            ((TextView) findViewById(R.id.txtShowPrice)).setText(getResources().getString(R.string.price, product_show_price[position]));
                            findViewById(R.id.txtShowPrice).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.txtShowPrice).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtShowPrice)).setText(getResources().getString(R.string.price, product_show_price[position]));
                            ((TextView) findViewById(R.id.txtShowPrice)).setPaintFlags(((TextView) findViewById(R.id.txtShowPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        // Empty stock was already turned into "0" by the adapter; any value of
                        // zero or less, such as "-2", marks the unit out of stock and sets stock
                        // to 0.
                        if (Integer.parseInt(product_stock[position]) <= 0) {
                            findViewById(R.id.imgOFS).setVisibility(View.VISIBLE);
                            stock = 0;
                        } else {
                            findViewById(R.id.imgOFS).setVisibility(View.GONE);
                            stock = Integer.parseInt(product_stock[position]);
                        }
                        // The unit is read back from the view just set, so it matches the key used
                        // by the add, plus and minus handlers.
                        String unit = ((TextView) findViewById(R.id.txtUnits)).getText().toString();

                        // Restores this unit's own cart quantity, so switching units shows each
                        // variation's quantity and the matching panel.
                        if (databaseHandler.exists(id, unit)) {
                            txt_quantity.setText(databaseHandler.getQuantity(id, unit));
                            llAP.setVisibility(View.GONE);
                            llMQP.setVisibility(View.VISIBLE);
                        } else {
                            llAP.setVisibility(View.VISIBLE);
                            llMQP.setVisibility(View.GONE);
                        }
                    }
                });
                alertDialog.setView(list);
                altDialog = alertDialog.create();
                altDialog.show();
            }
        });
    }

    /**
     * A non-static inner class: it writes the activity's parallel arrays and formats prices with
     * the activity's resources.
     */
    public class ProductUnitsAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflaters;

        /**
         * Parses each variation into the shared arrays. An empty sale price means no discount, so
         * both prices take product_price, and an empty stock becomes "0". For example, {"unit":"1
         * kg","product_price":"100","product_sale_price":"","product_stock":""} gives sale "100",
         * show "100" and stock "0". On a JSONException the stack trace is printed and the arrays
         * stay as far as they were filled.
         */
        public ProductUnitsAdapter(Context context, String product_units) {
            this.context = context;
            mInflaters = LayoutInflater.from(context);
            try {
                JSONArray jsonArrayUnits = new JSONArray(product_units);
                product_unit = new String[jsonArrayUnits.length()];
                product_sale_price = new String[jsonArrayUnits.length()];
                product_show_price = new String[jsonArrayUnits.length()];
                product_stock = new String[jsonArrayUnits.length()];
                for (int i = 0; i < jsonArrayUnits.length(); i++) {
                    JSONObject jsonObjectUnits = jsonArrayUnits.getJSONObject(i);
                    product_unit[i] = jsonObjectUnits.getString("unit");
                    if (jsonObjectUnits.getString("product_sale_price").equals("")) {
                        product_sale_price[i] = jsonObjectUnits.getString("product_price");
                        product_show_price[i] = jsonObjectUnits.getString("product_price");
                    } else {
                        product_sale_price[i] = jsonObjectUnits.getString("product_sale_price");
                        product_show_price[i] = jsonObjectUnits.getString("product_price");
                    }
                    if (jsonObjectUnits.getString("product_stock").equals("")) {
                        product_stock[i] = "0";
                    } else {
                        product_stock[i] = jsonObjectUnits.getString("product_stock");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // The row count equals the number of parsed variations.
            return product_unit.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click listener indexes the shared arrays directly
            // by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflaters.inflate(R.layout.custom_product_units, null);
                viewHolder.txtUnit = (TextView) convertView.findViewById(R.id.txtUnit);
                viewHolder.txtSalePrice = (TextView) convertView.findViewById(R.id.txtSalePrice);
                viewHolder.txtShowPrice = (TextView) convertView.findViewById(R.id.txtShowPrice);
                viewHolder.rlUnits = (LinearLayout) convertView.findViewById(R.id.rlUnits);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtUnit.setText(product_unit[position]);
            viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, product_sale_price[position]));
            // The same strike-through rule as the main screen; visibility is set in both branches
            // because a recycled row may still show the state of another variation.
            if (!product_sale_price[position].equals(product_show_price[position])) {
                viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, product_show_price[position]));
                viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.txtShowPrice.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView txtUnit;
            TextView txtSalePrice;
            TextView txtShowPrice;
            LinearLayout rlUnits;
        }

    }

    /**
     * Shows a non-cancelable spinner, POSTs the product id and, on success, fills the product
     * fields, the image and the text sections, selects the first variation as the default and sets
     * the add or quantity panel from the cart.
     */
    private void getProductDescription() {
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Both the success and the error listener dismiss this spinner, so it never outlives the
        // request.
        progressBar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constant.PRODUCT_DESC_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectProductDesc = jsonObject.getJSONObject("productDesc");
                            // product_photos is a string holding a JSON array of arrays; only the
                            // first entry of the first inner array is used, and with no photos
                            // image is "" and Glide is given Constant.BASE_URL with nothing
                            // appended, falling back to the placeholder.
                            JSONArray jsonArrayImage = new JSONArray(jsonObjectProductDesc.getString("product_photos"));
                            if (jsonArrayImage.length() == 0) {
                                image = "";
                            } else {
                                JSONArray jsonArrayImages = jsonArrayImage.getJSONArray(0);
                                image = jsonArrayImages.getString(0);
                            }
                            // A missing key throws JSONException into the outer catch: a
                            // parse-error toast shows and the final reveal of llProductDescription
                            // is skipped.
                            name = jsonObjectProductDesc.getString("product_name");
                            product_units = jsonObjectProductDesc.getString("variation");
                            description = jsonObjectProductDesc.getString("product_description");
                            keyFeatures = jsonObjectProductDesc.getString("key_features");
                            disclaimer = jsonObjectProductDesc.getString("disclaimer");
                            category_id = jsonObjectProductDesc.getString("product_category");
                            sub_category_id = jsonObjectProductDesc.getString("product_subcategory");
                            gst = jsonObjectProductDesc.getString("product_gst");

                            Glide.with(context)
                                    .load(Constant.BASE_URL + image)
                                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                                    .into(((ImageView) findViewById(R.id.imgProduct)));
                            ((TextView) findViewById(R.id.txtName)).setText(name);

                            // This inner try confines a bad variation list to the unit, price and
                            // stock block, so the text sections and cart panel are still rendered,
                            // with stock left at its earlier value.
                            try {
                                JSONArray jsonArrayUnits = new JSONArray(product_units);

                                ((TextView) findViewById(R.id.txtUnit)).setText(jsonArrayUnits.getJSONObject(0).getString("unit"));
                                ((TextView) findViewById(R.id.txtUnits)).setText(jsonArrayUnits.getJSONObject(0).getString("unit"));
                                // The first variation is the default selection; the "₹ " prefix
                                // written here is what the cart handlers strip off.
                                if (jsonArrayUnits.getJSONObject(0).getString("product_sale_price").equals("")){
                                    ((TextView) findViewById(R.id.txtSalePrice)).setText("₹ " + jsonArrayUnits.getJSONObject(0).getString("product_price"));
                                    ((TextView) findViewById(R.id.txtShowPrice)).setText("₹ " + jsonArrayUnits.getJSONObject(0).getString("product_price"));
                                    findViewById(R.id.txtShowPrice).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.txtShowPrice).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.txtSalePrice)).setText("₹ " + jsonArrayUnits.getJSONObject(0).getString("product_sale_price"));
                                    ((TextView) findViewById(R.id.txtShowPrice)).setText("₹ " + jsonArrayUnits.getJSONObject(0).getString("product_price"));
                                    ((TextView) findViewById(R.id.txtShowPrice)).setPaintFlags(((TextView) findViewById(R.id.txtShowPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                // The empty check runs first, so the parse is reached only for
                                // non-empty stock; an empty value or one of zero or less shows the
                                // out-of-stock image and sets stock to 0.
                                if (jsonArrayUnits.getJSONObject(0).getString("product_stock").equals("") || Integer.parseInt(jsonArrayUnits.getJSONObject(0).getString("product_stock")) <= 0) {
                                    findViewById(R.id.imgOFS).setVisibility(View.VISIBLE);
                                    stock = 0;
                                } else {
                                    findViewById(R.id.imgOFS).setVisibility(View.GONE);
                                    stock = Integer.parseInt(jsonArrayUnits.getJSONObject(0).getString("product_stock"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Each text section is shown only when non-empty and is rendered as
                            // HTML. From API N the flags overload is used, in the legacy mode.
                            if (!description.equals("")) {
                                findViewById(R.id.llDescription).setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ((TextView) findViewById(R.id.txtDescription)).setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    ((TextView) findViewById(R.id.txtDescription)).setText(Html.fromHtml(description));
                                }
                            } else {
                                findViewById(R.id.llDescription).setVisibility(View.GONE);
                            }

                            if (!keyFeatures.equals("")) {
                                findViewById(R.id.llKeyFeatures).setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ((TextView) findViewById(R.id.txtKeyFeatures)).setText(Html.fromHtml(keyFeatures, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    ((TextView) findViewById(R.id.txtKeyFeatures)).setText(Html.fromHtml(keyFeatures));
                                }
                            } else {
                                findViewById(R.id.llKeyFeatures).setVisibility(View.GONE);
                            }

                            if (!disclaimer.equals("")) {
                                findViewById(R.id.llDisclaimer).setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ((TextView) findViewById(R.id.txtDisclaimer)).setText(Html.fromHtml(disclaimer, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    ((TextView) findViewById(R.id.txtDisclaimer)).setText(Html.fromHtml(disclaimer));
                                }
                            } else {
                                findViewById(R.id.llDisclaimer).setVisibility(View.GONE);
                            }

                            // txtUnit was set to the same first unit as txtUnits, so this looks up
                            // the cart row for the default variation.
                            if (databaseHandler.exists(id, ((TextView) findViewById(R.id.txtUnit)).getText().toString())) {
                                txt_quantity.setText(databaseHandler.getQuantity(id, ((TextView) findViewById(R.id.txtUnit)).getText().toString()));
                                llAP.setVisibility(View.GONE);
                                llMQP.setVisibility(View.VISIBLE);
                            } else {
                                llAP.setVisibility(View.VISIBLE);
                                llMQP.setVisibility(View.GONE);
                            }
                            // Reached only when every outer field parsed, so a partial response
                            // never makes the page visible.
                            findViewById(R.id.llProductDescription).setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.dismiss();
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to
                        // be tested first to get its own message; an error matching none of these
                        // classes shows no toast.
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("productid", id);
                return params;
            }
        };
        // A new request queue is created for each call and stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        menu.findItem(R.id.bar_home).setVisible(false);
        final MenuItem menuItem = menu.findItem(R.id.bar_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // Once this is set, setupBadge can update the count; the current total is shown right
        // away.
        textCartItemCount = (TextView) actionView.findViewById(R.id.txtNumberItems);
        int cartItem = databaseHandler.getTotalCartItems();
        setupBadge(cartItem);
        // The action view takes the clicks itself, so they are forwarded to onOptionsItemSelected
        // to open the cart.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.bar_cart) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        } else if (id == R.id.bar_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            // Up returns to the product's own category list when a "cat_id" was passed in (that extra
            // until the details have loaded). Otherwise it goes to the typed product list with the
            // "type" extra (and the search's "query").
            if (getIntent().hasExtra("cat_id")) {
                Intent intent = new Intent(this, ProductActivity.class);
                intent.putExtra("cat_id", category_id != null ? category_id : getIntent().getStringExtra("cat_id"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ProductsActivity.class);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("query", getIntent().getStringExtra("query"));
                startActivity(intent);
            }
            // Finishes after starting the parent, so this screen does not stay on the back stack.
            finish();
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the cart total on the toolbar badge, capped at 99, for example 150 shows "99" and 7
     * shows "7", and hides the badge at 0; visibility is changed only when it differs.
     */
    private void setupBadge(int cartItemCount) {

        if (textCartItemCount != null) {
            if (cartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(cartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Back starts the same parent screens as the up button and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        // A "cat_id" extra decides between the category screen and the typed product list, the
        // same choice the up button makes.
        if (getIntent().hasExtra("cat_id")) {
            Intent intent = new Intent(this, ProductActivity.class);
            // The category from the loaded details is preferred, falling back to the extra while
            // category_id is still null.
            intent.putExtra("cat_id", category_id != null ? category_id : getIntent().getStringExtra("cat_id"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ProductsActivity.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("query", getIntent().getStringExtra("query"));
            startActivity(intent);
        }
        // super.onBackPressed is not called; finish closes this screen after the parent has been
        // started.
        finish();
    }
}
