/*
 * Collects a shipping address in a ten-field form, checks it, and builds a JSON object keyed by
 * the server's field names. The four arrays are index-aligned: position i ties together a view,
 * the extra that prefills it in "edit" mode, the JSON key, and whether the field must be
 * non-empty. A guest's object gets an empty id and opens checkout at once. Otherwise saveAddress
 * posts it with the session's profile_id and, once the reply arrives, adds the returned id before
 * building the checkout intent through MyAddressesActivity.checkoutIntent. The caller's "from" and
 * "option" extras pick the branches.
 */
package com.welbetec.storeapana;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The shipping address form. A guest's address goes straight back to CheckoutActivity; a
 * registered user's is saved on the server first.
 */
public class AddEditAddressActivity extends AppCompatActivity {
    Context context;
    // form fields, the extras that fill them on "edit", and the server's names for them
    static final int[] FIELD_IDS = {R.id.etFirstName, R.id.etLastName, R.id.etAddress1, R.id.etAddress2, R.id.etLandmark,
            R.id.etCity, R.id.etState, R.id.etPincode, R.id.etEmail, R.id.etMobile};
    static final String[] EXTRAS = {"first_name", "last_name", "address1", "address2", "landmark", "city", "state", "pincode", "email", "mobile"};
    static final String[] KEYS = {"bfirst_name", "blast_name", "baddress1", "baddress2", "blandmark", "bcity", "bstate", "bpostalcode", "bemail", "bmobile_no"};
    /**
     * Must keep the length and order of FIELD_IDS: true at first name, address1, city, state,
     * pincode and mobile, so last name, address2, landmark and email may be left blank.
     */
    static final boolean[] REQUIRED = {true, false, true, false, false, true, true, true, false, true};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_address);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any other option, such as the "add" that MyAddressesActivity sends, leaves the form
        // empty for a new address.
        if ("edit".equals(getIntent().getStringExtra("option"))) {
            for (int i = 0; i < FIELD_IDS.length; i++) {
                ((EditText) findViewById(FIELD_IDS[i])).setText(getIntent().getStringExtra(EXTRAS[i]));
            }
        }

        findViewById(R.id.btnSaveAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JSONObject jsonAddress = new JSONObject();
                try {
                    // Fields are checked in form order and the loop returns at the first failure,
                    // so one error shows at a time and nothing is sent; with a blank first name
                    // and a 9-character mobile, only first name is flagged.
                    for (int i = 0; i < FIELD_IDS.length; i++) {
                        EditText field = (EditText) findViewById(FIELD_IDS[i]);
                        String value = field.getText().toString().trim();
                        if (REQUIRED[i] && value.isEmpty()) {
                            field.setError("Enter " + field.getHint().toString());
                            field.requestFocus();
                            return;
                        }
                        // This runs after the required check, so an empty mobile gets the "Enter
                        // ..." message instead; any ten characters left after trimming pass this
                        // length test.
                        if (FIELD_IDS[i] == R.id.etMobile && value.length() != 10) {
                            field.setError("Enter Valid 10 digits mobile no.");
                            field.requestFocus();
                            return;
                        }
                        // The trimmed value is stored, so a blank optional field is sent as an
                        // empty string.
                        jsonAddress.put(KEYS[i], value);
                    }
                    // Only from=checkoutGuest skips the server; "checkoutRegister" or a missing
                    // extra goes through saveAddress.
                    if ("checkoutGuest".equals(getIntent().getStringExtra("from"))) {
                        // checkoutIntent reads "id" with getString, which throws when the key is
                        // absent, so the guest object needs this empty entry; it is then passed
                        // with profile_id "0" and usertype "guest".
                        jsonAddress.put("id", "");
                        startActivity(MyAddressesActivity.checkoutIntent(context, jsonAddress, "0", "guest"));
                    } else {
                        saveAddress(jsonAddress);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveAddress(final JSONObject jsonAddress) {
        // getUserDetails defaults unset keys to "", so without a stored session this sends an
        // empty profile_id.
        final String profile_id = new SessionManager(context).getUserDetails().get("profile_id");
        Map<String, String> params = new HashMap<>();
        params.put("status", "add");
        params.put("profile_id", profile_id);
        // The whole address travels as one JSON string inside the form parameters, next to status
        // "add".
        params.put("address", jsonAddress.toString());
        HomePageActivity.post(context, Constant.ADDRESS_LIST_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object holding "id"; otherwise the exception is
                    // only printed and the form stays open.
                    jsonAddress.put("id", new JSONObject(response).getString("id"));
                    startActivity(MyAddressesActivity.checkoutIntent(context, jsonAddress, profile_id, "register"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to whichever screen opened the form.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
