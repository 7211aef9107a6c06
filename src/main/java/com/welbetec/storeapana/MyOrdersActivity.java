/*
 * Fetches the logged-in profile's orders, shows one summary row each, and on a tap reformats the
 * chosen order into extras for OrderDescriptionActivity. orders and rows are filled together, so a
 * list position indexes both. Back and Up both open a fresh HomePageActivity and finish this
 * screen instead of returning to the previous one.
 */
package com.welbetec.storeapana;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The logged-in user's orders; a tap opens one in OrderDescriptionActivity.
 */
public class MyOrdersActivity extends AppCompatActivity {
    Context context;
    ArrayList<JSONObject> orders = new ArrayList<>();
    ArrayList<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ListView lvOrders = (ListView) findViewById(R.id.lvOrders);
        lvOrders.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject order = orders.get(position);
                    // order_time must match yyyy-MM-dd HH:mm:ss, or the ParseException is only
                    // printed and the tap does nothing; Locale.ENGLISH keeps the digits and AM/PM
                    // markers in English whatever the device language.
                    Date orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(order.getString("order_time"));
                    Intent intent = new Intent(context, OrderDescriptionActivity.class);
                    intent.putExtra("order_id", order.getString("orderid"));
                    intent.putExtra("order_status", order.getString("order_status_name"));
                    // The date is rewritten day-first, and the time goes to a 12-hour clock, so
                    // 14:05:09 becomes 02:05:09 PM.
                    intent.putExtra("order_date", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(orderTime));
                    intent.putExtra("order_time", new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH).format(orderTime));
                    // The unparsed server string is passed along as well, next to the two
                    // reformatted parts.
                    intent.putExtra("order_date_time", order.getString("order_time"));
                    intent.putExtra("payment_mode", order.getString("payment_method_name"));
                    intent.putExtra("txn_id", order.getString("txn_id"));
                    intent.putExtra("order_amount", order.getString("total"));
                    intent.putExtra("gst", order.getString("gst_amount"));
                    intent.putExtra("delivery_charge", order.getString("delivery_charge_amount"));
                    intent.putExtra("delivery_date", order.getString("delivery_date"));
                    intent.putExtra("delivery_time", order.getString("delivery_time"));
                    startActivity(intent);
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("status", "list");
        // This endpoint takes the profile as "profileid", without the underscore the address
        // requests use.
        params.put("profileid", new SessionManager(context).getUserDetails().get("profile_id"));
        HomePageActivity.post(context, Constant.MY_ORDERS_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an "orders" array; the row text needs orderid, order_status_name,
                    // order_time and total, and a missing field stops the loop at that order.
                    JSONArray jsonArrayOrders = new JSONObject(response).getJSONArray("orders");
                    for (int i = 0; i < jsonArrayOrders.length(); i++) {
                        JSONObject order = jsonArrayOrders.getJSONObject(i);
                        orders.add(order);
                        rows.add(getResources().getString(R.string.order_row, order.getString("orderid"),
                                order.getString("order_status_name"), order.getString("order_time"), order.getString("total")));
                    }
                    ((ArrayAdapter) lvOrders.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls this class's own onBackPressed instead of super's, so Up also goes to the home
            // screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A new HomePageActivity runs onCreate again, so its login and my-orders buttons reflect
        // the current session.
        startActivity(new Intent(context, HomePageActivity.class));
        finish();
    }
}
