/*
 * Builds the home screen: it shows either the login or the my-orders button according to the
 * stored session, fills a category list from the server and sends taps on to the product, order
 * and tracking screens. It also holds the static post helper that the other screens here use for
 * their form POSTs. That helper shows a spinner the user cannot dismiss, creates a single-use
 * Volley queue, and stops that queue once its request finishes. The action bar offers search and a
 * cart badge whose count comes from the local database.
 */
package com.welbetec.storeapana;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The start: lists the shop's categories and leads to search, cart, account, my orders and track order.
 */
public class HomePageActivity extends AppCompatActivity {
    Context context;
    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    TextView textCartItemCount;
    private DatabaseHandler db;
    private SessionManager sessionManager;
    /**
     * category_id and category_name grow together in the reply loop, so index i of each describes
     * the same category.
     */
    ArrayList<String> category_id = new ArrayList<>();
    ArrayList<String> category_name = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        context = this;
        db = new DatabaseHandler(context);
        sessionManager = new SessionManager(context);

        // Read only here in onCreate, so the buttons change only when a new HomePageActivity is
        // created, as the screens that finish back to home do.
        boolean loggedIn = sessionManager.isLoggedIn();
        findViewById(R.id.btnLogin).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnMyOrders).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ConfirmationCodeActivity.class));
            }
        });
        findViewById(R.id.btnMyOrders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MyOrdersActivity.class));
            }
        });
        findViewById(R.id.btnTrackOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, TrackOrderActivity.class));
            }
        });

        final ListView lvCategories = (ListView) findViewById(R.id.lvCategories);
        // The adapter wraps category_name itself, so appending to the list and notifying the
        // adapter is enough to refresh the rows.
        lvCategories.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, category_name));
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProductActivity.class);
                // position is a row of category_name and picks the matching id from the parallel
                // list.
                intent.putExtra("cat_id", category_id.get(position));
                startActivity(intent);
            }
        });

        // Null params make getParams fall back to Volley's default, so the POST carries no form
        // fields.
        post(context, Constant.CATEGORY_URL, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a "categories" array whose items have "id" and "name"; a
                    // JSONException is only printed.
                    JSONArray jsonArrayCategories = new JSONObject(response).getJSONArray("categories");
                    for (int i = 0; i < jsonArrayCategories.length(); i++) {
                        category_id.add(jsonArrayCategories.getJSONObject(i).getString("id"));
                        category_name.add(jsonArrayCategories.getJSONObject(i).getString("name"));
                    }
                    ((ArrayAdapter) lvCategories.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * POSTs the form parameters with the screens' "Please Wait ..." spinner and their error toasts;
     * the listener gets the reply once the spinner is gone.
     */
    static void post(final Context context, String url, final Map<String, String> params, final Response.Listener<String> listener) {
        // The dialog is shown on the given context, which is why callers pass their activity; with
        // setCancelable(false) it can only close through the response or the error path.
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissing before calling the listener means a listener that opens another
                // screen does so with the spinner already gone.
                progressBar.dismiss();
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested first to get its own message; other error types close the spinner without
                // a toast, and in every error case the caller's listener is not called.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the POST body.
                return params != null ? params : super.getParams();
            }
        };
        // newRequestQueue starts its own cache and network threads for every call, and
        // stopWhenDone ends them afterwards.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The finish listener is registered before the request is added, so it cannot miss that
        // request.
        stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /** Stops the queue's threads once its request is done, as every screen makes one queue per request. */
    static void stopWhenDone(final RequestQueue requestQueue) {
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Volley calls finished listeners after success, error or cancel, and each queue
                // here holds one request, so stopping on the first finish releases the threads
                // without cutting off other work.
                requestQueue.stop();
            }
        });
    }

    // <<<<<<<<<<<<<< Action Bar >>>>>>>>>>>>>>>>>
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        // Hidden because this activity is already the home screen.
        menu.findItem(R.id.bar_home).setVisible(false);

        final MenuItem menuItemCart = menu.findItem(R.id.bar_cart);
        View actionView = MenuItemCompat.getActionView(menuItemCart);
        textCartItemCount = (TextView) actionView.findViewById(R.id.txtNumberItems);
        int cartItems = db.getTotalCartItems();
        if (cartItems > 0) {
            // The count is capped for the badge: 150 items show as "99"; with zero items the badge
            // keeps the visibility its layout gives it.
            textCartItemCount.setText(String.valueOf(Math.min(cartItems, 99)));
            textCartItemCount.setVisibility(View.VISIBLE);
        }
        // A custom action view takes the clicks itself, so the tap is forwarded to
        // onOptionsItemSelected to open the cart.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItemCart);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.bar_cart) {
            startActivity(new Intent(context, CartActivity.class));
        } else if (id == R.id.bar_search) {
            startActivity(new Intent(context, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
