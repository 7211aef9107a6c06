/*
 * Lists products fetched from the server and lets the user manage cart lines for them, keyed by
 * product id and unit and stored through DatabaseHandler. onCreate posts the intent's "type" (plus
 * "query" for searches) and parses the reply into parallel per-product arrays held on the
 * activity. ProductAdapter reads those arrays to draw each row. Its unit dialog builds a
 * ProductUnitsAdapter, which refills a second set of shared per-unit arrays that the dialog's
 * click handler then reads by index. Every cart change refreshes the action-bar badge. Back and
 * home both reopen HomePageActivity and finish this screen.
 */
package com.welbetec.storeapana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.RelativeLayout;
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

public class ProductsActivity extends AppCompatActivity {
    RecyclerView rvProducts;
    Context context;// activity context
    /**
     * product_id, product_name, product_units, product_image and product_gst are parallel arrays
     * with one slot per product, filled in onResponse. product_unit, product_sale_price,
     * product_show_price and product_stock hold one product's units at a time and are rewritten by
     * each ProductUnitsAdapter constructor. product_units keeps each product's raw "variation"
     * JSON text, which is parsed again on every bind.
     */
    String[] product_id,product_name,product_units,product_image,product_unit,product_sale_price,product_show_price,product_stock,product_gst;

    /**
     * Holds the unit dialog that was shown last, so that a click in its list can cancel it.
     */
    AlertDialog altDialog;

    RecyclerView.LayoutManager layoutManagerProducts;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why setupBadge checks for null before
     * using it.
     */
    TextView textCartItemCount;

    /**
     * Cart storage used by the menu badge, the row binding and every add, plus and minus handler.
     */
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        // Kept so the anonymous listeners and the inner adapters can build toasts, intents and
        // views.
        context = ProductsActivity.this;

        // The up arrow reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Opening connection to the Database
        db = new DatabaseHandler(context);

        // init the rv products
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);

        // Setting Property for NestedScrollView
        rvProducts.setNestedScrollingEnabled(false);

        // initializing the layoutmanager for ProductList
        layoutManagerProducts = new LinearLayoutManager(context);

        // setting  the layout manager to rv
        rvProducts.setLayoutManager(layoutManagerProducts);

        // The spinner cannot be dismissed by the user, so the request listeners close it. Both the
        // success and the error paths dismiss it first.
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        // The request parameters are not in the body of this constructor call; they come from the
        // getParams override below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.PRODUCT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.dismiss();
                        try {
                            // The reply must be an object with a "products" array whose entries
                            // carry productid, product_name, variation, product_gst and
                            // product_photos. A missing key throws JSONException, which leads to
                            // the parse_error toast and leaves no adapter set.
                            JSONObject jsonObjectResponse = new JSONObject(response);

                            JSONArray jsonArrayProducts = jsonObjectResponse.getJSONArray("products");

                            // All five per-product arrays are sized to the same count, so one
                            // index names one product in each of them.
                            product_id = new String[jsonArrayProducts.length()];
                            product_name = new String[jsonArrayProducts.length()];
                            product_units = new String[jsonArrayProducts.length()];
                            product_image = new String[jsonArrayProducts.length()];
                            product_gst = new String[jsonArrayProducts.length()];

                            for (int i=0;i<jsonArrayProducts.length();i++){
                                JSONObject jsonObjectProducts = jsonArrayProducts.getJSONObject(i);

                                product_id[i] = jsonObjectProducts.getString("productid");
                                product_name[i] = jsonObjectProducts.getString("product_name");
                                // The variation text is kept unparsed here. onBindViewHolder and
                                // ProductUnitsAdapter each parse it when they need it.
                                product_units[i] = jsonObjectProducts.getString("variation");
                                product_gst[i] = jsonObjectProducts.getString("product_gst");

                                // product_photos is itself a JSON string holding an array of
                                // arrays. For example, "[["a.jpg","b.jpg"]]" yields the inner
                                // array ["a.jpg","b.jpg"], and index 0 of that gives "a.jpg".
                                JSONArray jsonArrayImages = new JSONArray(jsonObjectProducts.getString("product_photos"));

                                // With no photos the image path is the empty string, so the later
                                // Glide load gets Constant.BASE_URL alone.
                                if(jsonArrayImages.length() == 0)
                                    product_image[i] = "";
                                else
                                    product_image[i] = jsonArrayImages.getJSONArray(0).getString(0);
                            }

                            // An empty product list swaps the scrolling list for the rlNoProducts
                            // layout and never creates an adapter.
                            if(product_id.length == 0){
                                //Hiding Product List
                                findViewById(R.id.nsvProducts).setVisibility(View.GONE);
                                // No products:-

                                findViewById(R.id.rlNoProducts).setVisibility(View.VISIBLE);
                            }
                            else{
                                // Showing Product List
                                findViewById(R.id.nsvProducts).setVisibility(View.VISIBLE);
                                findViewById(R.id.rlNoProducts).setVisibility(View.GONE);

                                // taking the adapter and setting it to recycler view
                                ProductAdapter pa = new ProductAdapter(context);
                                // The adapter reads the activity's array fields directly at bind
                                // time, so replacing those arrays changes what it shows.
                                rvProducts.setAdapter(pa);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures show a toast. The spinner is already gone, so the
                            // screen stays as laid out with no rows.
                            Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // first to get its own message. An error of any type not listed produces no toast.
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
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("status",getIntent().getStringExtra("type"));
                if(getIntent().getStringExtra("type").equals("search"))
                    params.put("search_string",getIntent().getStringExtra("query"));
                return params;
            }
        };

        // Each onCreate builds a new request queue for this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The queue is handed to HomePageActivity.stopWhenDone before the request is added.
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);

        // Opens HomePageActivity on top of this activity, without finishing this one.
        findViewById(R.id.btnBrowseMoreProducts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductsActivity.this, HomePageActivity.class);
                startActivity(intent);
            }
        });
    }

    // <<<<<<<<<<<<<< Action Bar >>>>>>>>>>>>>>>>>
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.overflow_menu, menu);

        // The home item from the shared overflow_menu is hidden on this screen.
        menu.findItem(R.id.bar_home).setVisible(false);

        // setting for cartItems Icon:
        final MenuItem menuItemCart = menu.findItem(R.id.bar_cart);
        // The cart item uses a custom action view. A click on such a view does not reach
        // onOptionsItemSelected by itself, so the listener set below forwards it.
        View actionView = MenuItemCompat.getActionView(menuItemCart);
        // The badge text view is found inside the action view so setupBadge can update it later.
        textCartItemCount = (TextView) actionView.findViewById(R.id.txtNumberItems);

        // The badge starts at the count currently stored in the database.
        int cartItems = db.getTotalCartItems();
        setupBadge(cartItems);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the action-view click so that the cart item takes the same path as a
                // normal menu selection.
                onOptionsItemSelected(menuItemCart);
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cart and search open their activities and keep this one on the back stack. Home opens
        // HomePageActivity and finishes, matching onBackPressed. Every id, handled or not, still
        // passes through super.
        int id = item.getItemId();

        // Opens CartActivity; this screen is not finished.
        if(id == R.id.bar_cart) {
            Intent intent = new Intent(context, CartActivity.class);
            startActivity(intent);
        }
        else if(id == R.id.bar_search) {
            Intent intent = new Intent(context, SearchActivity.class);
            startActivity(intent);
        }
        else if(id ==  android.R.id.home) {
            // Navigates to the home screen and finishes this one, the same as onBackPressed.
            Intent i = new Intent(context,HomePageActivity.class);
            startActivity(i);
            finish();
        }

        // Every item, handled or not, still goes through the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the cart count on the badge, capped at two digits. A count of 0 hides the badge, and
     * 150 displays as "99". Nothing happens before the menu has created textCartItemCount.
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
     * Binds one row per entry in product_id. Each row shows the product's first unit by default
     * and either an add button or quantity controls, depending on whether that product and unit
     * pair is already in the cart.
     */
    public class ProductAdapter extends RecyclerView.Adapter {
        private LayoutInflater mInflaters;
        private Context context;

        public ProductAdapter(Context context) {
            this.context=context;
            mInflaters=LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the parent for layout parameters but not attached, as RecyclerView
            // requires.
            View convertView = mInflaters.inflate(R.layout.custom_product_list, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The adapter is declared with the raw RecyclerView.Adapter type, so the holder
            // arrives as the base class and must be cast.
            final ViewHolder viewHolder = (ViewHolder)holder;

            viewHolder.txtName.setText(product_name[position]);

            try {
                // Unit 0 of the variation array is the default shown in the row. An empty
                // product_sale_price shows product_price in both fields and hides the struck one.
                // Otherwise, for example sale "100" and price "120", "100" is shown as the sale
                // price and "120" is struck through.
                final JSONArray jsonArrayUnits = new JSONArray(product_units[position]);

                viewHolder.txtUnit.setText(jsonArrayUnits.getJSONObject(0).getString("unit"));

                if(jsonArrayUnits.getJSONObject(0).getString("product_sale_price").equals("")){
                    viewHolder.txtSalePrice.setText(getResources().getString(R.string.price,jsonArrayUnits.getJSONObject(0).getString("product_price")));
                    viewHolder.txtShowPrice.setText(getResources().getString(R.string.price,jsonArrayUnits.getJSONObject(0).getString("product_price")));
                    viewHolder.txtShowPrice.setVisibility(View.GONE);
                }
                else{
                    viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                    viewHolder.txtSalePrice.setText(getResources().getString(R.string.price,jsonArrayUnits.getJSONObject(0).getString("product_sale_price")));
                    viewHolder.txtShowPrice.setText(getResources().getString(R.string.price,jsonArrayUnits.getJSONObject(0).getString("product_price")));
                    viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // An empty or non-positive stock shows the out-of-stock image and writes "0".
                // txtStock's text is later read as the stock limit by the add and plus handlers.
                if(jsonArrayUnits.getJSONObject(0).getString("product_stock").equals("") || Integer.parseInt(jsonArrayUnits.getJSONObject(0).getString("product_stock")) <= 0){
                    viewHolder.imgOFS.setVisibility(View.VISIBLE);
                    viewHolder.txtStock.setText("0");
                }
                else {
                    viewHolder.imgOFS.setVisibility(View.GONE);
                    viewHolder.txtStock.setText(jsonArrayUnits.getJSONObject(0).getString("product_stock"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Image paths are relative and prefixed with Constant.BASE_URL. The placeholder
            // drawable is set while the image loads.
            Glide.with(context).load(Constant.BASE_URL+product_image[position]).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(viewHolder.imgProduct);

            // The cart lookup uses the unit text just set above, so it must come after the unit
            // binding. Each product and unit pair is a separate cart line.
            if(db.exists(product_id[position],viewHolder.txtUnit.getText().toString())) {
                viewHolder.txt_quantity.setText(db.getQuantity(product_id[position],viewHolder.txtUnit.getText().toString()));
                viewHolder.llAP.setVisibility(View.GONE);
                viewHolder.llMQP.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.llAP.setVisibility(View.VISIBLE);
                viewHolder.llMQP.setVisibility(View.GONE);
            }

            // Tapping the unit opens a dialog listing every unit of this product.
            viewHolder.txtUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at click time rather than from the bind argument, so it
                    // matches the row's current place in the list.
                    final String produ_id = product_id[holder.getAdapterPosition()];

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customTitleView = inflater.inflate(R.layout.dialog_product_units, null);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

                    alertDialog.setCancelable(true);
                    alertDialog.setCustomTitle(customTitleView);

                    ListView list = new ListView(context);
                    // Building this adapter overwrites the shared per-unit arrays with this
                    // product's units. The item click below indexes those arrays with the clicked
                    // list row i, so both refer to the same unit.
                    list.setAdapter(new ProductUnitsAdapter(context,product_units[holder.getAdapterPosition()]));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // altDialog is assigned further down, before the dialog is shown, so
                            // it is set by the time any list item can be clicked.
                            if(altDialog.isShowing())
                                altDialog.cancel();

                            // Rewrites the row for the chosen unit. Equal show and sale prices
                            // hide the struck price; different ones show it struck through.
                            viewHolder.txtUnit.setText(product_unit[i]);
                            viewHolder.txtSalePrice.setText(getResources().getString(R.string.price,product_sale_price[i]));
                            if(product_show_price[i].equals(product_sale_price[i])){
                                viewHolder.txtShowPrice.setVisibility(View.GONE);
                                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price,product_show_price[i]));
                            }
                            else{
                                viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price,product_show_price[i]));
                                viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }

                            // product_stock never holds an empty string here, because the
                            // ProductUnitsAdapter constructor stores "0" for empty stock.
                            if(Integer.parseInt(product_stock[i]) <= 0){
                                viewHolder.imgOFS.setVisibility(View.VISIBLE);
                                viewHolder.txtStock.setText("0");
                            }
                            else {
                                viewHolder.imgOFS.setVisibility(View.GONE);
                                viewHolder.txtStock.setText(product_stock[i]);
                            }

                            // The new unit text is the cart key, so the add button or the quantity
                            // controls are chosen again for it.
                            String unit = viewHolder.txtUnit.getText().toString();
                            if(db.exists(produ_id,unit)) {
                                viewHolder.txt_quantity.setText(db.getQuantity(produ_id,unit));
                                viewHolder.llAP.setVisibility(View.GONE);
                                viewHolder.llMQP.setVisibility(View.VISIBLE);
                            }
                            else {
                                viewHolder.llAP.setVisibility(View.VISIBLE);
                                viewHolder.llMQP.setVisibility(View.GONE);
                            }
                        }
                    });

                    alertDialog.setView(list);
                    altDialog = alertDialog.create();
                    altDialog.show();
                }
            });

            // Passes the current type and query on to the description screen together with the
            // tapped product's id.
            viewHolder.rlProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProductDescriptionActivity.class);
                    intent.putExtra("type",getIntent().getStringExtra("type"));
                    intent.putExtra("query",getIntent().getStringExtra("query"));
                    intent.putExtra("product_id",product_id[holder.getAdapterPosition()]);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is only created when this array has at least one entry.
            return product_id.length;
        }

        /**
         * Listeners are set once per holder. They read the row's index with getAdapterPosition and
         * the unit, price and stock from the row's current view text, so they follow whatever unit
         * was last picked.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            TextView txtName,txtUnit,txtSalePrice,txtShowPrice;
            ImageView imgProduct;
            RelativeLayout rlProduct;
            LinearLayout llAP,llMQP;
            TextView txt_quantity;
            AppCompatButton btn_plus,btn_minus;
            ImageView imgOFS;
            TextView txtStock;

            public ViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
                txtSalePrice = (TextView) itemView.findViewById(R.id.txtSalePrice);
                txtShowPrice = (TextView) itemView.findViewById(R.id.txtShowPrice);
                imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
                rlProduct = (RelativeLayout) itemView.findViewById(R.id.rlProduct);
                llAP = itemView.findViewById(R.id.llAP);
                llMQP = itemView.findViewById(R.id.llMQP);

                txt_quantity = itemView.findViewById(R.id.txt_quantity);
                btn_plus = itemView.findViewById(R.id.btn_plus);
                btn_minus = itemView.findViewById(R.id.btn_minus);

                imgOFS = itemView.findViewById(R.id.imgOFS);
                txtStock = itemView.findViewById(R.id.txtStock);

                llAP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        String unit = txtUnit.getText().toString();
                        // Any "₹ " prefix is stripped from the displayed prices, so the database
                        // receives the bare amount.
                        String sale_price = txtSalePrice.getText().toString().replace("₹ ","");
                        String show_price = txtShowPrice.getText().toString().replace("₹ ","");

                        // The stock gate reads txtStock. A row showing "0" only shows the
                        // out-of-stock toast and adds nothing.
                        if(Integer.parseInt(txtStock.getText().toString().trim()) > 0) {
                            // A new cart line always starts at quantity "1", keyed by product id
                            // and the unit currently shown.
                            db.addProduct(product_id[position], product_name[position], unit, product_image[position], sale_price, show_price, "1",product_gst[position]);
                            txt_quantity.setText("1");
                            Toast.makeText(context, "Item added in cart.", Toast.LENGTH_LONG).show();

                            int cartItems = db.getTotalCartItems();
                            setupBadge(cartItems);

                            llAP.setVisibility(View.GONE);
                            // After adding, the row switches from the add button to the quantity
                            // controls.
                            llMQP.setVisibility(View.VISIBLE);
                        }
                        else {
                            Toast.makeText(context, "Product Out Of Stock !",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        String unit = txtUnit.getText().toString();
                        String sale_price = txtSalePrice.getText().toString().replace("₹ ","");
                        String show_price = txtShowPrice.getText().toString().replace("₹ ","");

                        // The next quantity is allowed only while the stock covers it. With stock
                        // 3 and quantity 3, the check 3 >= 4 fails and the limit toast shows.
                        int presentQuantity = Integer.parseInt(txt_quantity.getText().toString());
                        if(Integer.parseInt(txtStock.getText().toString().trim()) >= presentQuantity + 1) {
                            String updateQuantity = String.valueOf(presentQuantity + 1);
                            // The displayed quantity changes before the database check, while the
                            // database itself is only updated when the line exists.
                            txt_quantity.setText(updateQuantity);

                            if (db.exists(product_id[position], unit)) {
                                db.updateQuantity(unit, product_id[position], updateQuantity, sale_price, show_price,product_gst[position]);
                                Toast.makeText(context, "Update Quantity", Toast.LENGTH_LONG).show();

                                int cartItems = db.getTotalCartItems();
                                setupBadge(cartItems);
                            }
                        }
                        else {
                            Toast.makeText(context, "Limited Quantity Available !",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        String unit = txtUnit.getText().toString();
                        String sale_price = txtSalePrice.getText().toString().replace("₹ ","");
                        String show_price = txtShowPrice.getText().toString().replace("₹ ","");

                        int presentQuantity = Integer.parseInt(txt_quantity.getText().toString());

                        // Going from quantity 1 gives "0", which deletes the cart line and brings
                        // back the add button. Any other result is written back as the new
                        // quantity.
                        String updateQuantity = String.valueOf(presentQuantity - 1);
                        if (!updateQuantity.equals("0")) {
                            txt_quantity.setText(updateQuantity);

                            db.updateQuantity(unit,product_id[position], updateQuantity, sale_price, show_price,product_gst[position]);
                            Toast.makeText(context, "Update Quantity", Toast.LENGTH_LONG).show();
                        } else {
                            db.deleteOneProduct(unit, product_id[position]);
                            Toast.makeText(context, "Remove item from cart.", Toast.LENGTH_LONG).show();

                            llAP.setVisibility(View.VISIBLE);
                            llMQP.setVisibility(View.GONE);
                        }
                        // The badge is refreshed on both the update and the delete path.
                        int cartItems = db.getTotalCartItems();
                        setupBadge(cartItems);
                    }
                });
            }
        }
    }

    /**
     * Backs the unit-selection list. Its constructor parses one product's variation JSON into the
     * activity's shared per-unit arrays, which both this adapter and the dialog's click handler
     * read.
     */
    public class ProductUnitsAdapter extends BaseAdapter{
        private LayoutInflater mInflaters;
        private Context context;

        /**
         * An empty product_sale_price stores product_price in both price arrays, so equal prices
         * mean there is no discount. An empty product_stock becomes "0". If parsing throws, the
         * arrays keep whatever slots were already filled.
         */
        public ProductUnitsAdapter(final Context context, String product_units) {
                this.context=context;
            mInflaters=LayoutInflater.from(context);
            try {
                JSONArray jsonArrayUnits = new JSONArray(product_units);

                product_unit = new String[jsonArrayUnits.length()];
                product_sale_price = new String[jsonArrayUnits.length()];
                product_show_price = new String[jsonArrayUnits.length()];
                product_stock = new String[jsonArrayUnits.length()];

                for(int j=0;j<jsonArrayUnits.length();j++) {
                    JSONObject jsonObjectUnits = jsonArrayUnits.getJSONObject(j);

                    product_unit[j] = jsonObjectUnits.getString("unit");

                    if(jsonObjectUnits.getString("product_sale_price").equals("")){
                        product_sale_price[j] = jsonObjectUnits.getString("product_price");
                        product_show_price[j] = jsonObjectUnits.getString("product_price");
                    }
                    else {
                        product_sale_price[j] = jsonObjectUnits.getString("product_sale_price");
                        product_show_price[j] = jsonObjectUnits.getString("product_price");
                    }
                    if(jsonObjectUnits.getString("product_stock").equals(""))
                        product_stock[j] = "0";
                    else
                        product_stock[j] = jsonObjectUnits.getString("product_stock");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // Uses the length of the array that the constructor just allocated.
            return product_unit.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is simply its own position; rows are looked up directly in the shared
            // arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when there is none to reuse. Its child views are
            // cached in the tag so recycled rows skip the lookups.
            if(convertView == null) {
                holder = new ViewHolder();

                convertView = mInflaters.inflate(R.layout.custom_product_units,null);

                holder.txtUnit = convertView.findViewById(R.id.txtUnit);
                holder.txtSalePrice = convertView.findViewById(R.id.txtSalePrice);
                holder.txtShowPrice = convertView.findViewById(R.id.txtShowPrice);
                holder.rlUnits = convertView.findViewById(R.id.rlUnits);

                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            holder.txtUnit.setText(product_unit[position]);
            holder.txtSalePrice.setText(getResources().getString(R.string.price,product_sale_price[position]));
            // Visibility is set on both branches because a recycled row may still carry the state
            // of an earlier unit.
            if(!product_sale_price[position].equals(product_show_price[position])){
                holder.txtShowPrice.setVisibility(View.VISIBLE);
                holder.txtShowPrice.setText(getResources().getString(R.string.price,product_show_price[position]));
                holder.txtShowPrice.setPaintFlags(holder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                holder.txtShowPrice.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder{
            TextView txtUnit,txtSalePrice,txtShowPrice;
            LinearLayout rlUnits;
        }
    }

    /**
     * Overrides the default back behaviour: it reopens HomePageActivity and finishes this screen,
     * the same as the up arrow.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(context,HomePageActivity.class);
        startActivity(i);
        finish();
    }
}
