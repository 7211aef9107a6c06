/*
 * Shows the products of one category or subcategory, fetched with a POST to Constant.PRODUCT_URL,
 * and lets the user pick a unit and change cart quantities stored through DatabaseHandler.
 * getInstance puts status and id into the arguments, onCreate reads them, and onViewCreated sends
 * the request; the response fills parallel arrays indexed by list position, which ProductAdapter
 * reads to bind rows. Opening a unit dialog builds a ProductUnitsAdapter, which overwrites a
 * second set of shared per-unit arrays that the dialog's click handler then reads by the same
 * index. The cart badge is found in onCreateOptionsMenu, and setupBadge refreshes it after each
 * cart change.
 */
package com.welbetec.storeapana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class ProductFragment extends Fragment {
    /**
     * status "0" filters the request by category and any other value filters by subcategory; id is
     * the value sent for that filter and is also passed on as "cat_id" when a product is opened.
     */
    String status,id;
    Context context;
    RecyclerView.LayoutManager layoutManagerProducts;
    RecyclerView rvProducts;
    /**
     * Parallel arrays with one slot per product in response order, all sized to the same length in
     * onResponse; product_units keeps the raw JSON text of each product's variations, which is
     * parsed again at bind time and by the unit dialog.
     */
    String[] product_id,product_name,product_units,product_image,product_gst;
    /**
     * Per-unit values for the unit dialog most recently opened; each new ProductUnitsAdapter
     * replaces them, so they describe only one product at a time.
     */
    String[] product_unit,product_sale_price,product_show_price,product_stock;
    /**
     * Holds the last unit dialog created so that its own item click can close it.
     */
    AlertDialog altDialog;
    private DatabaseHandler databaseHandler;
    /**
     * Stays null until onCreateOptionsMenu runs; setupBadge checks for null, so cart changes
     * before then leave the badge alone.
     */
    TextView textCartItemCount;

    /**
     * Example: getInstance("0", "12") builds a fragment that requests product_category=12, and
     * getInstance("1", "7") one that requests product_subcategory=7.
     */
    public static Fragment getInstance(String status,String id) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("id", id);
        ProductFragment productFragment = new ProductFragment();
        productFragment.setArguments(bundle);
        return productFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments is only filled when the fragment is built through getInstance; onCreate
        // needs both keys.
        status = getArguments().getString("status");
        id = getArguments().getString("id");
        context = getContext();
        databaseHandler = new DatabaseHandler(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product,container,false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvProducts = (RecyclerView) view.findViewById(R.id.rvProducts);
        layoutManagerProducts = new LinearLayoutManager(context);
        rvProducts.setLayoutManager(layoutManagerProducts);

        // The spinner cannot be cancelled by the user and is dismissed first in both the success
        // and the error listener, so each outcome of the request closes it.
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        // The response must be a JSON object with a "products" array whose elements carry the
        // string fields productid, product_name, variation, product_gst and product_photos; a
        // missing field raises JSONException and ends parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.PRODUCT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayProducts = jsonObject.getJSONArray("products");
                    product_id = new String[jsonArrayProducts.length()];
                    product_name = new String[jsonArrayProducts.length()];
                    product_units = new String[jsonArrayProducts.length()];
                    product_image = new String[jsonArrayProducts.length()];
                    product_gst = new String[jsonArrayProducts.length()];
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProducts = jsonArrayProducts.getJSONObject(i);
                        product_id[i] = jsonObjectProducts.getString("productid");
                        product_name[i] = jsonObjectProducts.getString("product_name");
                        product_units[i] = jsonObjectProducts.getString("variation");
                        product_gst[i] = jsonObjectProducts.getString("product_gst");
                        // product_photos holds JSON text, not an array, so it is parsed a second
                        // time; the first image is taken from element [0][0] of an array of
                        // arrays.
                        JSONArray jsonArrayImages = new JSONArray(jsonObjectProducts.getString("product_photos"));
                        // With no photos the path is empty, so Glide later loads Constant.BASE_URL
                        // alone and the placeholder stays visible.
                        if (jsonArrayImages.length() == 0) {
                            product_image[i] = "";
                        } else {
                            product_image[i] = jsonArrayImages.getJSONArray(0).getString(0);
                        }
                    }

                    // An empty products array hides the list and shows rlNoProducts; no adapter is
                    // attached in that case.
                    if (product_id.length == 0) {
                        rvProducts.setVisibility(View.GONE);
                        view.findViewById(R.id.rlNoProducts).setVisibility(View.VISIBLE);
                    } else {
                        rvProducts.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.rlNoProducts).setVisibility(View.GONE);
                        ProductAdapter pa = new ProductAdapter(context);
                        rvProducts.setAdapter(pa);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                // NoConnectionError extends NetworkError in Volley, so it must be tested before
                // NetworkError or its own message would never show; an error matching none of
                // these types shows no toast.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (status.equals("0")) {
                    params.put("product_category", id);
                } else {
                    params.put("product_subcategory", id);
                }
                return params;
            }
        };
        // A new request queue is created each time the view is created, and the single product
        // request is queued on it.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);

    }

    /**
     * Binds one row per product from the fragment's arrays; it is only attached when at least one
     * product exists, so getItemCount never sees an empty list.
     */
    public class ProductAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater mInflaters;

        public ProductAdapter(Context c) {
            context = c;
            mInflaters = LayoutInflater.from(c);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflaters.inflate(R.layout.custom_product_list, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row first shows the product's first variation (index 0) as its default unit,
            // price and stock.
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.txtName.setText(product_name[position]);
            try {
                JSONArray jsonArrayUnits = new JSONArray(product_units[position]);
                viewHolder.txtUnit.setText(jsonArrayUnits.getJSONObject(0).getString("unit"));
                // An empty sale price means no discount: both price views get product_price and
                // the second one is hidden. For example, sale "80" with price "100" shows 80 with
                // 100 struck through.
                if(jsonArrayUnits.getJSONObject(0).getString("product_sale_price").equals("")){
                    viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, jsonArrayUnits.getJSONObject(0).getString("product_price")));
                    viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, jsonArrayUnits.getJSONObject(0).getString("product_price")));
                    viewHolder.txtShowPrice.setVisibility(View.GONE);
                }else{
                    viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                    viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, jsonArrayUnits.getJSONObject(0).getString("product_sale_price")));
                    viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, jsonArrayUnits.getJSONObject(0).getString("product_price")));
                    // The strike-through flag is ORed into the existing flags, so it is added to
                    // whatever the view already had.
                    viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // An empty stock is treated as 0 and shows the out-of-stock image; the "0" written
                // to txtStock is what the add button later reads to refuse adding.
                if(jsonArrayUnits.getJSONObject(0).getString("product_stock").equals("")){
                    viewHolder.imgOFS.setVisibility(View.VISIBLE);
                    viewHolder.txtStock.setText("0");
                }else{
                    // A stock of zero or below is handled the same way as an empty one; only a
                    // positive stock hides imgOFS and shows the number.
                    int check_stock = Integer.parseInt(jsonArrayUnits.getJSONObject(0).getString("product_stock"));
                    if(check_stock >0){
                        viewHolder.imgOFS.setVisibility(View.GONE);
                        viewHolder.txtStock.setText(jsonArrayUnits.getJSONObject(0).getString("product_stock"));
                    }else{
                        viewHolder.imgOFS.setVisibility(View.VISIBLE);
                        viewHolder.txtStock.setText("0");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The image URL is Constant.BASE_URL joined directly with the stored path, with no
            // separator added.
            Glide.with(context).load(Constant.BASE_URL + product_image[position]).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(viewHolder.imgProduct);

            //check item exist
            if(databaseHandler.exists(product_id[position],viewHolder.txtUnit.getText().toString())){
                // Cart entries are keyed by product id together with the unit text now on screen,
                // so each unit of a product is a separate cart entry; a match shows the quantity
                // controls (llMQP) in place of the add button (llAP).
                viewHolder.txt_quantity.setText(databaseHandler.getQuantity(product_id[position],viewHolder.txtUnit.getText().toString()));
                viewHolder.llAP.setVisibility(View.GONE);
                viewHolder.llMQP.setVisibility(View.VISIBLE);
            }else{
                viewHolder.llAP.setVisibility(View.VISIBLE);
                viewHolder.llMQP.setVisibility(View.GONE);
            }

            // The listener is set again on each bind and reads getAdapterPosition at click time,
            // so it uses the row's current product even after the holder is reused.
            viewHolder.txtUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String produ_id = product_id[viewHolder.getAdapterPosition()];

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customTitleView = inflater.inflate(R.layout.dialog_product_units, null);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialog.setCancelable(true);
                    alertDialog.setCustomTitle(customTitleView);
                    ListView list = new ListView(context);
                    // Building this adapter overwrites product_unit, product_sale_price,
                    // product_show_price and product_stock with this product's units; the item
                    // click below indexes those arrays by the dialog row, so they must match the
                    // dialog being shown.
                    list.setAdapter(new ProductUnitsAdapter(context, product_units[viewHolder.getAdapterPosition()]));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // altDialog is assigned before show(), so it already refers to this
                            // dialog when a unit is tapped.
                            if (altDialog.isShowing()) {
                                altDialog.cancel();
                            }

                            // The chosen unit replaces the row's unit, price and stock texts;
                            // later add, plus and minus clicks read these texts, so they act on
                            // the selected unit.
                            viewHolder.txtUnit.setText(product_unit[position]);
                            viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, product_sale_price[position]));
                            // Equal prices come from ProductUnitsAdapter copying product_price
                            // into both arrays when the sale price was empty, and mean no discount
                            // to show.
                            if (product_show_price[position].equals(product_sale_price[position])) {
                                viewHolder.txtShowPrice.setVisibility(View.GONE);
                                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, product_show_price[position]));
                            } else {
                                viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, product_show_price[position]));
                                viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }

                            // Stock was stored as "0" when empty, so parsing it here yields 0 or
                            // the given count; zero or less shows the out-of-stock image.
                            if(Integer.parseInt(product_stock[position]) <= 0){
                                viewHolder.imgOFS.setVisibility(View.VISIBLE);
                                viewHolder.txtStock.setText("0");
                            }else{
                                viewHolder.imgOFS.setVisibility(View.GONE);
                                viewHolder.txtStock.setText(product_stock[position]);
                            }

                            //check item exist
                            String unit = viewHolder.txtUnit.getText().toString();
                            // The newly chosen unit may or may not already be in the cart, so the
                            // add button and quantity controls are switched again for it.
                            if(databaseHandler.exists(produ_id,unit)){
                                viewHolder.txt_quantity.setText(databaseHandler.getQuantity(produ_id,unit));
                                viewHolder.llAP.setVisibility(View.GONE);
                                viewHolder.llMQP.setVisibility(View.VISIBLE);
                            }else{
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

            viewHolder.rlProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDescriptionActivity.class);
                    // cat_id carries the fragment's id, which is a category or a subcategory id
                    // depending on status.
                    intent.putExtra("cat_id", id);

                    intent.putExtra("product_id", product_id[viewHolder.getAdapterPosition()]);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts rows from product_id, which onResponse sizes to the products array.
            return product_id.length;
        }

        /**
         * Click listeners are set once per holder and read getAdapterPosition and the texts on
         * screen when clicked, so they follow whatever product and unit the holder shows at that
         * moment.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView txtName;
            TextView txtUnit;
            TextView txtSalePrice;
            TextView txtShowPrice;
            ImageView imgProduct;
            RelativeLayout rlProduct;
            LinearLayout llAP,llMQP;
            TextView txt_quantity;
            AppCompatButton btn_plus,btn_minus;
            ImageView imgOFS;
            TextView txtStock;

            public ViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtUnit = (TextView) view.findViewById(R.id.txtUnit);
                txtSalePrice = (TextView) view.findViewById(R.id.txtSalePrice);
                txtShowPrice = (TextView) view.findViewById(R.id.txtShowPrice);
                imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                rlProduct = (RelativeLayout) view.findViewById(R.id.rlProduct);
                llAP = (LinearLayout) view.findViewById(R.id.llAP);
                llMQP = (LinearLayout) view.findViewById(R.id.llMQP);
                txt_quantity = (TextView) view.findViewById(R.id.txt_quantity);
                btn_plus = (AppCompatButton)view.findViewById(R.id.btn_plus);
                btn_minus = (AppCompatButton) view.findViewById(R.id.btn_minus);
                imgOFS = (ImageView) view.findViewById(R.id.imgOFS);
                txtStock = (TextView)view.findViewById(R.id.txtStock) ;

                llAP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position indexes the product arrays for id, name, image and GST,
                        // while unit and prices are read back from the row's views.
                        int position = getAdapterPosition();
                        String unit = txtUnit.getText().toString();
                        // Prices are taken from the displayed text with the "₹ " prefix removed,
                        // so the stored values follow the unit last chosen in the dialog.
                        String sale_price = txtSalePrice.getText().toString().replace("₹ ","");
                        String show_price = txtShowPrice.getText().toString().replace("₹ ","");

                        // Adds only when the shown stock is above 0; a new entry starts at
                        // quantity "1" and the row switches to the quantity controls.
                        if(Integer.parseInt(txtStock.getText().toString().trim()) >0) {
                            databaseHandler.addProduct(product_id[position], product_name[position], unit, product_image[position], sale_price, show_price, "1", product_gst[position]);
                            txt_quantity.setText("1");
                            Toast.makeText(context,"Item added in cart.", Toast.LENGTH_LONG).show();
                            int cartItems = databaseHandler.getTotalCartItems();
                            setupBadge(cartItems);
                            llAP.setVisibility(View.GONE);
                            llMQP.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(context,"Product Out Of Stock !", Toast.LENGTH_SHORT).show();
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

                        int quantity = Integer.parseInt(txt_quantity.getText().toString());
                        // The increase is allowed only while stock covers the new quantity; for
                        // example stock 3 and quantity 2 becomes 3, but quantity 3 is refused
                        // because 3 < 4.
                        if(Integer.parseInt(txtStock.getText().toString().trim()) >= quantity+1) {
                            quantity++;
                            String updateQuantity = String.valueOf(quantity);
                            txt_quantity.setText(updateQuantity);

                            // The shown quantity is raised in any case, but the stored one is only
                            // updated when an entry for this product and unit already exists.
                            if(databaseHandler.exists(product_id[position],unit)){
                                databaseHandler.updateQuantity(unit,product_id[position],updateQuantity,sale_price,show_price,product_gst[position]);
                                Toast.makeText(context,"Update Quantity", Toast.LENGTH_LONG).show();
                                int cartItems = databaseHandler.getTotalCartItems();
                                setupBadge(cartItems);
                            }
                        }else{
                            Toast.makeText(context,"Limited Quantity Available !", Toast.LENGTH_SHORT).show();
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

                        int quantity = Integer.parseInt(txt_quantity.getText().toString());
                        // Decreasing from 1 gives "0", which deletes the entry and shows the add
                        // button again; any other result is written back as the new quantity.
                        String updateQuantity = String.valueOf(--quantity);
                        if(!(updateQuantity.equals("0"))){
                            txt_quantity.setText(updateQuantity);

                            databaseHandler.updateQuantity(unit,product_id[position],updateQuantity,sale_price,show_price,product_gst[position]);
                            Toast.makeText(context,"Update Quantity", Toast.LENGTH_LONG).show();
                        } else {
                            databaseHandler.deleteOneProduct(unit,product_id[position]);
                            Toast.makeText(context,"Remove item from cart.", Toast.LENGTH_LONG).show();
                            llAP.setVisibility(View.VISIBLE);
                            llMQP.setVisibility(View.GONE);
                        }
                        // The badge is refreshed after both an update and a delete.
                        int cartItems = databaseHandler.getTotalCartItems();
                        setupBadge(cartItems);
                    }
                });
            }
        }
    }

    /**
     * Lists the units of one product inside the unit dialog; the constructor parses that product's
     * variation JSON into the fragment's shared per-unit arrays, and getView reads them by
     * position.
     */
    public class ProductUnitsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflaters;

        public ProductUnitsAdapter(Context c, String productUnits) {
            context = c;
            mInflaters = LayoutInflater.from(c);
            try {
                // Each element must carry the fields unit, product_sale_price, product_price and
                // product_stock.
                JSONArray jsonArrayUnits = new JSONArray(productUnits);
                product_unit = new String[jsonArrayUnits.length()];
                product_sale_price = new String[jsonArrayUnits.length()];
                product_show_price = new String[jsonArrayUnits.length()];
                product_stock = new String[jsonArrayUnits.length()];
                for (int i = 0; i < jsonArrayUnits.length(); i++) {
                    JSONObject jsonObjectUnits = jsonArrayUnits.getJSONObject(i);
                    product_unit[i] = jsonObjectUnits.getString("unit");
                    // With an empty sale price, both arrays get product_price, which getView and
                    // the dialog click treat as no discount; otherwise the sale price is paid and
                    // product_price is shown struck through.
                    if(jsonObjectUnits.getString("product_sale_price").equals("")){
                        product_sale_price[i] = jsonObjectUnits.getString("product_price");
                        product_show_price[i] = jsonObjectUnits.getString("product_price");
                    }else{
                        product_sale_price[i] = jsonObjectUnits.getString("product_sale_price");
                        product_show_price[i] = jsonObjectUnits.getString("product_price");
                    }
                    // An empty stock is stored as "0" so that Integer.parseInt in the dialog click
                    // gets a number.
                    if(jsonObjectUnits.getString("product_stock").equals("")){
                        product_stock[i] = "0";
                    }else{
                        product_stock[i] = jsonObjectUnits.getString("product_stock");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return product_unit.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is simply its position, since the data lives in the shared arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is offered for reuse; its views are kept
            // in a ViewHolder in the tag so reused rows skip the lookups.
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
            // When the two prices are equal, the struck-through price is hidden and its text is
            // left unchanged.
            if (product_sale_price[position].equals(product_show_price[position])) {
                viewHolder.txtShowPrice.setVisibility(View.GONE);
            } else {
                viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, product_show_price[position]));
                viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            return convertView;
        }

        class ViewHolder {
            TextView txtUnit;
            TextView txtSalePrice;
            TextView txtShowPrice;
            LinearLayout rlUnits;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared overflow menu and hides the home item on this screen.
        inflater.inflate(R.menu.overflow_menu, menu);
        menu.findItem(R.id.bar_home).setVisible(false);

        final MenuItem menuItem = menu.findItem(R.id.bar_cart);
        // The cart item uses a custom action view holding the count badge; textCartItemCount is
        // kept so that later cart changes can update it.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = (TextView) actionView.findViewById(R.id.txtNumberItems);

        // Show the current cart item count on the badge
        int cartItems = databaseHandler.getTotalCartItems();
        setupBadge(cartItems);

        // A menu item with an action view does not deliver its own click to onOptionsItemSelected,
        // so the view forwards the tap by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the fragment's id field inside this method.
        int id = item.getItemId();
        if (id == R.id.bar_cart) {
            Intent intent = new Intent(context, CartActivity.class);
            startActivity(intent);
        } else if (id == R.id.bar_search) {
            Intent intent = new Intent(context, SearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the badge at 0 and otherwise shows the count capped at 99, so 150 items display as
     * "99"; it does nothing before the menu has been created.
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

}
