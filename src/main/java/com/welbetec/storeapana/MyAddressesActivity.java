/*
 * Lists the saved addresses of the session's profile, fetched from the server, as one formatted
 * row each. The raw JSON object for each row is kept at the same index so a tap can use it. A tap
 * turns the chosen object into CheckoutActivity extras through checkoutIntent, the same builder
 * AddEditAddressActivity uses after saving or for a guest. The add button opens that form in "add"
 * mode with from=checkoutRegister, so the new address is saved on the server before checkout.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A registered user's saved addresses: a tap takes one back to CheckoutActivity, or a new one is added.
 */
public class MyAddressesActivity extends AppCompatActivity {
    Context context;
    /**
     * Read once from the session; it is "" when no profile_id is stored, and it is sent both with
     * the list request and to checkout.
     */
    String profile_id;
    /**
     * addresses and rows are appended together in the reply loop, so a list position indexes both;
     * rows backs the adapter directly.
     */
    ArrayList<JSONObject> addresses = new ArrayList<>();
    ArrayList<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profile_id = new SessionManager(context).getUserDetails().get("profile_id");

        final ListView lvAddresses = (ListView) findViewById(R.id.lvAddresses);
        lvAddresses.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        lvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The stored object carries server field names, which is what checkoutIntent
                    // reads.
                    startActivity(checkoutIntent(context, addresses.get(position), profile_id, "register"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btnAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddEditAddressActivity.class);
                // Any value other than "checkoutGuest" makes the form save the address on the
                // server before going to checkout.
                intent.putExtra("from", "checkoutRegister");
                intent.putExtra("option", "add");
                startActivity(intent);
            }
        });

        Map<String, String> params = new HashMap<>();
        // The same endpoint that AddEditAddressActivity calls with status "add"; here it returns
        // the saved list.
        params.put("status", "list");
        params.put("profile_id", profile_id);
        HomePageActivity.post(context, Constant.ADDRESS_LIST_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an "address" array; each row needs bfirst_name, blast_name,
                    // baddress1 and bcity, and a missing one throws, so rows stop at that item.
                    JSONArray jsonArrayAddress = new JSONObject(response).getJSONArray("address");
                    for (int i = 0; i < jsonArrayAddress.length(); i++) {
                        JSONObject json = jsonArrayAddress.getJSONObject(i);
                        addresses.add(json);
                        rows.add(getResources().getString(R.string.address_row, json.getString("bfirst_name"),
                                json.getString("blast_name"), json.getString("baddress1"), json.getString("bcity")));
                    }
                    ((ArrayAdapter) lvAddresses.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The intent that shows an address (server field names) as the shipping address in CheckoutActivity.
     */
    static Intent checkoutIntent(Context context, JSONObject json, String profile_id, String usertype) throws JSONException {
        // Each of the eleven fields is read with getString, so a JSONException reaches the caller
        // if any key, "id" included, is absent.
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra("from", "address");
        intent.putExtra("address_id", json.getString("id"));
        // These extra names match AddEditAddressActivity.EXTRAS, so the same set can refill that
        // form in "edit" mode.
        intent.putExtra("address1", json.getString("baddress1"));
        intent.putExtra("address2", json.getString("baddress2"));
        intent.putExtra("landmark", json.getString("blandmark"));
        intent.putExtra("city", json.getString("bcity"));
        intent.putExtra("state", json.getString("bstate"));
        intent.putExtra("pincode", json.getString("bpostalcode"));
        intent.putExtra("first_name", json.getString("bfirst_name"));
        intent.putExtra("last_name", json.getString("blast_name"));
        intent.putExtra("email", json.getString("bemail"));
        intent.putExtra("mobile", json.getString("bmobile_no"));
        intent.putExtra("profile_id", profile_id);
        // Callers pass "register" with a real profile_id, or "guest" with "0".
        intent.putExtra("usertype", usertype);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to the previous screen.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
