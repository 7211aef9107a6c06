/*
 * Runs the checkout step: it shows the cart items read from the local database, a shipping
 * address, and a delivery date and time slot, then hands the collected data to the payment screen.
 * The intent extra "from" chooses where the address comes from. With "cart", the last saved
 * address is fetched from the server. Otherwise the address arrives as intent extras. Before the
 * user leaves for the address screens, the chosen date and time labels are saved in the
 * "del_date_time" preferences and read back, then cleared, when the activity is opened again with
 * "from" equal to "address". The payment button only proceeds once a date, a time slot and an
 * address are all present.
 */
package com.welbetec.storeapana;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the intent extras "from", "usertype", "profile_id" and, when not coming from the cart, the
 * individual address fields, so any screen that starts it must supply them.
 */
public class CheckoutActivity extends AppCompatActivity {

    Context context;
    RecyclerView rvCheckoutProducts;
    RecyclerView.LayoutManager layoutManagerProducts;
    DatabaseHandler databaseHandler;
    SessionManager sessionManager;
    /**
     * Current shipping address and contact details, filled either from intent extras in onCreate
     * or from the server in getlastAddress, and read back when editing the address or building the
     * payment request.
     */
    String address_id, profile_id, address1, address2, landmark, city, state, pincode, user_first_name, user_last_name, user_email, user_mobile;
    /**
     * Parallel arrays indexed by cart position, all sized to the cart length, so index i in each
     * one describes the same cart row for ProductAdapter.
     */
    String[] productImage, name, unit, productQuantity, salePrice, showPrice;
    /**
     * Raw list of slot labels, cleared and refilled each time the time-slot dialog is built so
     * removals from an earlier opening do not carry over.
     */
    private List list;
    /**
     * Holds the chosen delivery date; the date picker opens on it and its listener writes the pick
     * back here, so reopening the picker starts from the last choice.
     */
    private Calendar cal;
    private CharSequence[] time_slots;
    /**
     * Slot that OK writes into the time label; it is preset to the first offered slot because the
     * choice list preselects index 0, so pressing OK without touching the list still applies a
     * slot.
     */
    String selected_time_slot="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        context = CheckoutActivity.this;
        databaseHandler = new DatabaseHandler(context);
        sessionManager = new SessionManager(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sent to the server when fetching the last address and forwarded to the payment screen.
        profile_id = getIntent().getStringExtra("profile_id");
        list = new ArrayList<>();

        /* Delivery date defaults to today */
        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 0);



        // Returning from the address screens restores the date and time the user had picked before
        // leaving, since this activity was started anew and its views are fresh.
        if (getIntent().getStringExtra("from").equals("address")) {
            SharedPreferences pref = context.getSharedPreferences("del_date_time", Context.MODE_PRIVATE);
            String del_date = pref.getString("del_date", "");
            String del_time = pref.getString("del_time", "");
            // Cleared right after reading so a later checkout that is not coming back from the
            // address screens cannot pick up stale values.
            pref.edit().clear().apply();
            ((TextView) findViewById(R.id.txtDeliveryTime)).setText(del_time);
            ((TextView) findViewById(R.id.txtDeliveryDate)).setText(del_date);
        }
        else {
            ((TextView) findViewById(R.id.txtDeliveryTime)).setText("Select Delivery Time");
            ((TextView) findViewById(R.id.txtDeliveryDate)).setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(cal.getTime()));
        }

        // From the cart, no address is known yet, so it is fetched and the address views are
        // filled when the response arrives; on every other route the address is taken from the
        // extras below.
        if (getIntent().getStringExtra("from").equals("cart")) {
            getlastAddress();
        }else{
            // Hiding the add-address prompt here also satisfies the payment check, which treats a
            // hidden prompt as meaning that an address is present.
            findViewById(R.id.llAddAddress).setVisibility(View.GONE);
            findViewById(R.id.rlShippingAddress).setVisibility(View.VISIBLE);

            // Every address extra is read unconditionally, so the caller must put all of them in
            // the intent, using an empty string where a value is absent.
            address_id = getIntent().getStringExtra("address_id");
            address1 = getIntent().getStringExtra("address1");
            address2 = getIntent().getStringExtra("address2");
            landmark = getIntent().getStringExtra("landmark");
            city = getIntent().getStringExtra("city");
            state = getIntent().getStringExtra("state");
            pincode = getIntent().getStringExtra("pincode");
            user_first_name = getIntent().getStringExtra("first_name");
            user_last_name = getIntent().getStringExtra("last_name");
            user_email = getIntent().getStringExtra("email");
            user_mobile = getIntent().getStringExtra("mobile");

            ((TextView) findViewById(R.id.txtFullName)).setText(getResources().getString(R.string.full_name, user_first_name, user_last_name));
            ((TextView) findViewById(R.id.txtAddress1)).setText(address1);
            if (!address2.equals("") && address2 != null) {
                findViewById(R.id.txtAddress2).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtAddress2)).setText(address2);
            } else {
                findViewById(R.id.txtAddress2).setVisibility(View.GONE);
            }
            if (!landmark.equals("") && landmark != null) {
                findViewById(R.id.txtLandmark).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtLandmark)).setText(landmark);
            } else {
                findViewById(R.id.txtLandmark).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.txtCityState)).setText(getResources().getString(R.string.city_state, city, state));
            ((TextView) findViewById(R.id.txtPincode)).setText(getResources().getString(R.string.pincode, pincode));
            if (!user_email.equals("") && user_email != null) {
                findViewById(R.id.txtEmail).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtEmail)).setText(user_email);
            } else {
                findViewById(R.id.txtEmail).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.txtMobile)).setText(user_mobile);
            // The checkout controls stay hidden until an address source is settled; on the cart
            // route getlastAddress reveals them once the server answers.
            findViewById(R.id.rlCheckout).setVisibility(View.VISIBLE);
        }

        rvCheckoutProducts = (RecyclerView) findViewById(R.id.rvCheckoutProducts);
        // Lets the product list scroll together with its parent instead of capturing scroll
        // gestures itself.
        rvCheckoutProducts.setNestedScrollingEnabled(false);
        layoutManagerProducts = new LinearLayoutManager(context);
        rvCheckoutProducts.setLayoutManager(layoutManagerProducts);
        // getItemCount reads name.length, so the arrays below must be allocated before the
        // RecyclerView first asks for the item count.
        ProductAdapter pa = new ProductAdapter(context);
        rvCheckoutProducts.setAdapter(pa);
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(rvCheckoutProducts.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(context, R.drawable.horizontal_divider);
        horizontalDecoration.setDrawable(horizontalDivider);
        rvCheckoutProducts.addItemDecoration(horizontalDecoration);

        // Copies each cart row into the parallel arrays; a row that throws JSONException is logged
        // and the rest are still read.
        JSONArray jsonArrayCart = databaseHandler.getCart();
        productImage = new String[jsonArrayCart.length()];
        name = new String[jsonArrayCart.length()];
        unit = new String[jsonArrayCart.length()];
        productQuantity = new String[jsonArrayCart.length()];
        salePrice = new String[jsonArrayCart.length()];
        showPrice = new String[jsonArrayCart.length()];

        for (int i = 0; i < jsonArrayCart.length(); i++) {
            try {
                JSONObject json = jsonArrayCart.getJSONObject(i);
                productImage[i] = json.getString("product_image");
                name[i] = json.getString("product_name");
                unit[i] = json.getString("product_unit");
                productQuantity[i] = json.getString("product_quantity");
                salePrice[i] = json.getString("product_sale_price");
                showPrice[i] = json.getString("product_show_price");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Saves the picked date and time first, because the address screens start this activity
        // again and the values would otherwise be lost.
        findViewById(R.id.llAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref = context.getSharedPreferences("del_date_time", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("del_date", ((TextView) findViewById(R.id.txtDeliveryDate)).getText().toString());
                editor.putString("del_time", ((TextView) findViewById(R.id.txtDeliveryTime)).getText().toString());
                editor.apply(); // commit changes

                // Registered users choose from their saved addresses with nothing preselected,
                // while guests go straight to an empty add form.
                if (getIntent().getStringExtra("usertype").equals("register")) {
                    Intent intent = new Intent(CheckoutActivity.this, MyAddressesActivity.class);
                    intent.putExtra("from", "checkoutRegister");
                    intent.putExtra("select_address_id", "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CheckoutActivity.this, AddEditAddressActivity.class);
                    intent.putExtra("from", "checkoutGuest");
                    intent.putExtra("select_address_id", "");
                    intent.putExtra("option", "add");
                    startActivity(intent);
                }
            }
        });

        // Same save-then-navigate flow as the add button, but the current address travels along so
        // it can be preselected or edited.
        findViewById(R.id.imgEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = context.getSharedPreferences("del_date_time", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("del_date", ((TextView) findViewById(R.id.txtDeliveryDate)).getText().toString());
                editor.putString("del_time", ((TextView) findViewById(R.id.txtDeliveryTime)).getText().toString());
                editor.apply(); // commit changes


                // A registered user gets the list with the current address_id preselected; a guest
                // gets the edit form prefilled with every current field.
                if (getIntent().getStringExtra("usertype").equals("register")) {
                    Intent intent = new Intent(CheckoutActivity.this, MyAddressesActivity.class);
                    intent.putExtra("from", "checkoutRegister");
                    intent.putExtra("select_address_id", address_id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CheckoutActivity.this, AddEditAddressActivity.class);
                    intent.putExtra("select_address_id", "");
                    intent.putExtra("from", "checkoutGuest");
                    intent.putExtra("option", "edit");
                    intent.putExtra("address1", address1);
                    intent.putExtra("address2", address2);
                    intent.putExtra("city", city);
                    intent.putExtra("state", state);
                    intent.putExtra("landmark", landmark);
                    intent.putExtra("pincode", pincode);
                    intent.putExtra("first_name", user_first_name);
                    intent.putExtra("last_name", user_last_name);
                    intent.putExtra("email", user_email);
                    intent.putExtra("mobile", user_mobile);
                    startActivity(intent);
                }
            }
        });

        // The checks run in order (date, then time, then address), and only the first failing one
        // shows its message.
        findViewById(R.id.btnPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the labels against their placeholder texts to decide whether a choice
                // was made.
                if(!((TextView) findViewById(R.id.txtDeliveryDate)).getText().equals("Select Delivery Date")) {
                    if(!((TextView) findViewById(R.id.txtDeliveryTime)).getText().equals("Select Delivery Time")) {
                        // A hidden add-address prompt is how this screen knows that an address has
                        // been filled in.
                        if (findViewById(R.id.llAddAddress).getVisibility() == View.GONE) {

                            try {
                                JSONObject jsonAddress = new JSONObject();
                                JSONObject jsonDetails = new JSONObject();

                                jsonAddress.put("bfirst_name", user_first_name);
                                jsonAddress.put("blast_name", user_last_name);
                                jsonAddress.put("bmobile_no", user_mobile);
                                jsonAddress.put("bstate", state);
                                jsonAddress.put("bcity", city);
                                // The two address lines are joined with a newline; billing and
                                // shipping receive identical values because only one address is
                                // collected.
                                jsonAddress.put("baddress", address1 + "\n" + address2);
                                jsonAddress.put("bpostalcode", pincode);
                                jsonAddress.put("bemail", user_email);

                                jsonAddress.put("sfirst_name", user_first_name);
                                jsonAddress.put("slast_name", user_last_name);
                                jsonAddress.put("smobile_no", user_mobile);
                                jsonAddress.put("sstate", state);
                                jsonAddress.put("scity", city);
                                jsonAddress.put("saddress", address1 + "\n" + address2);
                                jsonAddress.put("spostalcode", pincode);
                                jsonAddress.put("semail", user_email);

                                // The date is sent exactly as shown in the label, in dd-MM-yyyy
                                // form.
                                jsonDetails.put("delivery_date", ((TextView) findViewById(R.id.txtDeliveryDate)).getText().toString());
                                jsonDetails.put("delivery_time", ((TextView) findViewById(R.id.txtDeliveryTime)).getText().toString());

                                Intent intent = new Intent(CheckoutActivity.this, PaymentOptionActivity.class);
                                intent.putExtra("jsonAddress", jsonAddress.toString());
                                intent.putExtra("jsonDetails", jsonDetails.toString());
                                intent.putExtra("profile_id", profile_id);


                                // A logged-in user's session mobile number takes priority, and it
                                // falls back to the address mobile when the session value is
                                // empty; guests always use the address mobile.
                                if (!sessionManager.isLoggedIn()) {
                                    intent.putExtra("user_mobile", user_mobile);
                                } else {
                                    String mobile = sessionManager.getUserDetails().get("mobile");

                                    if (mobile.equals("")) {
                                        intent.putExtra("user_mobile", user_mobile);
                                    } else {
                                        intent.putExtra("user_mobile", sessionManager.getUserDetails().get("mobile"));
                                    }
                                }

                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            Toast.makeText(context,"Please add a new address",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(context,"Please select delivery time",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(context,"Please select delivery date",Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.txtDeliveryTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


               dialogForTimeSlots();

            }
        });

        findViewById(R.id.txtDeliveryDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogForDate();
            }
        });
    }
    // Offers the delivery slots, dropping those already past when today is selected
    private void dialogForTimeSlots() {

        // Rebuilds the three slots on every call, so the removals below only apply to this opening
        // of the dialog.
        try {
            list.clear();
            list.add("09 AM - 03 PM");
            list.add("03 PM - 06 PM");
            list.add("06 PM - 09 PM");

            SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            // The "hh:mm aa" pattern has no seconds, so formatting now and parsing it back
            // truncates the current time to the minute, which is what lets the compareTo checks
            // match an exact slot boundary.
            SimpleDateFormat date_time_format = new SimpleDateFormat("dd-MM-yyyy hh:mm aa",Locale.ENGLISH);

            String currentT = date_time_format.format(new Date());
            String currentD = dateformat.format(new Date());
            String selected_date = ((TextView) findViewById(R.id.txtDeliveryDate)).getText().toString();

            Date DateTimeCurrent = date_time_format.parse(currentT);

            // The boundaries are built on today's date string, so they are only meaningful when
            // the selected date is today.
            Date DateTimeSlot12A = date_time_format.parse(currentD + " 12:00 AM");
            Date DateTimeSlot9A = date_time_format.parse(currentD + " 09:00 AM");
            Date DateTimeSlot3 = date_time_format.parse(currentD + " 03:00 PM");
            Date DateTimeSlot6 = date_time_format.parse(currentD + " 06:00 PM");
            date_time_format.parse(currentD + " 09:00 PM");

             // Both strings use the dd-MM-yyyy pattern, so today's date is recognised as a plain
             // string match with the label. When today is picked, the evening slot is never
             // offered.
             if (currentD.equals(selected_date)) {
                 list.remove("06 PM - 09 PM");

                 // Before 3 PM the two earlier slots remain; at 10:15 AM, for example, the dialog
                 // offers "09 AM - 03 PM" and "03 PM - 06 PM", with the first one preselected.
                 if ((DateTimeCurrent.after(DateTimeSlot12A) && DateTimeCurrent.before(DateTimeSlot3)) || DateTimeCurrent.compareTo(DateTimeSlot9A) == 0) {
                     time_slots = (CharSequence[]) list.toArray(new CharSequence[list.size()]);
                     selected_time_slot = time_slots[0].toString();
                 }
                 else if ((DateTimeCurrent.after(DateTimeSlot3) && DateTimeCurrent.before(DateTimeSlot6)) || DateTimeCurrent.compareTo(DateTimeSlot3) == 0) {

                     // From 3 PM up to but not including 6 PM, the morning slot has passed, so at
                     // 4:30 PM only "03 PM - 06 PM" is offered.
                     list.remove("09 AM - 03 PM");
                     time_slots = (CharSequence[]) list.toArray(new CharSequence[list.size()]); selected_time_slot = time_slots[0].toString();
                 }
             }
             else {
                 // For any later date all three slots are offered, and the first one is
                 // preselected.
                 time_slots = (CharSequence[]) list.toArray(new CharSequence[list.size()]);
                 selected_time_slot = time_slots[0].toString();
             }

            if (currentD.equals(selected_date)) {
                // From 6 PM onward no slot is left for today, so the user is told to pick another
                // date and no dialog opens; for example, at 7:00 PM with today selected.
                if (DateTimeCurrent.after(DateTimeSlot6) || DateTimeCurrent.compareTo(DateTimeSlot6) == 0) {
                    Toast.makeText(context, "Please Select Another Date", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Select Time Slot");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ((TextView) findViewById(R.id.txtDeliveryTime)).setText(selected_time_slot);

                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // Each click in the list only updates selected_time_slot; the label changes
                    // only when OK is pressed, so CANCEL leaves the previous choice visible.
                    builder.setSingleChoiceItems(time_slots, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selected_slot_id) {
                            selected_time_slot = time_slots[selected_slot_id].toString();
                        }
                    });
                    builder.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Time Slot");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ((TextView) findViewById(R.id.txtDeliveryTime)).setText(selected_time_slot);

                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setSingleChoiceItems(time_slots, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selected_slot_id) {

                        selected_time_slot = time_slots[selected_slot_id].toString();
                    }
                });
                builder.show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void dialogForDate(){

        // Opens the picker on the date held in cal, which starts as today and then follows the
        // user's last pick; MONTH is zero-based in both Calendar and DatePickerDialog, so it
        // passes through unchanged.
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DATE);

        DatePickerDialog mDatePicker = new DatePickerDialog(context,
                new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        // Writes the pick back into cal before formatting, so the label and the
                        // next opening of the picker agree.
                        cal.set(Calendar.YEAR, selectedyear);
                        cal.set(Calendar.MONTH, selectedmonth);
                        cal.set(Calendar.DATE, selectedday);
                        ((TextView) findViewById(R.id.txtDeliveryDate)).setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(cal.getTime()));
                    }
                }, currentYear, currentMonth, currentDay);
        // Restricts the choice to today through five days ahead: 432000000 ms is 5 × 86400000 ms,
        // measured from the moment the dialog is created.
        mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis());
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() + 432000000);
        if (!mDatePicker.isShowing()) {
            mDatePicker.show();
        }
    }

    private void getlastAddress() {
        // A non-cancelable spinner blocks the screen until the address request either succeeds or
        // fails, and each of the two listeners dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please Wait ...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.ADDRESS_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without the "last_address" array throws JSONException and lands
                    // in the parse-error toast, leaving the checkout controls hidden.
                    JSONArray jsonArrayAddress = jsonObject.getJSONArray("last_address");

                    // An empty array means the profile has no saved address, so the add-address
                    // prompt is shown, which also keeps the payment button from proceeding.
                    if (jsonArrayAddress.length() == 0) {

                        findViewById(R.id.llAddAddress).setVisibility(View.VISIBLE);
                        findViewById(R.id.rlShippingAddress).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.llAddAddress).setVisibility(View.GONE);
                        findViewById(R.id.rlShippingAddress).setVisibility(View.VISIBLE);

                        // Only the first element is used; any further entries in the array are
                        // ignored.
                        JSONObject json = jsonArrayAddress.getJSONObject(0);

                        address_id = json.getString("id");
                        state = json.getString("bstate");
                        city = json.getString("bcity");
                        address1 = json.getString("baddress1");
                        address2 = json.getString("baddress2");
                        landmark = json.getString("blandmark");
                        pincode = json.getString("bpostalcode");
                        user_first_name = json.getString("bfirst_name");
                        user_last_name = json.getString("blast_name");
                        user_email = json.getString("bemail");
                        user_mobile = json.getString("bmobile_no");

                        ((TextView) findViewById(R.id.txtFullName)).setText(user_first_name + " " + user_last_name);
                        ((TextView) findViewById(R.id.txtAddress1)).setText(address1);
                        if (!address2.equals("") && address2 != null) {
                            findViewById(R.id.txtAddress2).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtAddress2)).setText(address2);
                        } else {
                            findViewById(R.id.txtAddress2).setVisibility(View.GONE);
                        }
                        if (!landmark.equals("") && landmark != null) {
                            findViewById(R.id.txtLandmark).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtLandmark)).setText(landmark);
                        } else {
                            findViewById(R.id.txtLandmark).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.txtCityState)).setText(getResources().getString(R.string.city_state, city, state));
                        ((TextView) findViewById(R.id.txtPincode)).setText(getResources().getString(R.string.pincode, pincode));
                        if (!user_email.equals("") && user_email != null) {
                            findViewById(R.id.txtEmail).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtEmail)).setText(user_email);
                        } else {
                            findViewById(R.id.txtEmail).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.txtMobile)).setText(user_mobile);
                    }
                    // Shown whether or not an address was found, but only after the response
                    // parsed successfully.
                    findViewById(R.id.rlCheckout).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // NoConnectionError extends NetworkError in Volley, so it must be tested first or
                // it would be reported as a generic network error.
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
                // Posting parameters to address url
                Map<String, String> params = new HashMap<String, String>();
                // The server is asked for the latest address of this profile; status "last"
                // selects that mode in the request.
                params.put("profile_id", profile_id);
                params.put("status", "last");
                return params;
            }

        };
        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The new queue is handed to HomePageActivity.stopWhenDone before the request is added to
        // it.
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(strReq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the cart and search entries because this screen already shows the cart contents.
        getMenuInflater().inflate(R.menu.overflow_menu, menu);

        menu.findItem(R.id.bar_cart).setVisible(false);
        menu.findItem(R.id.bar_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Up navigation goes back to CartActivity instead of the parent, flagging a logged-in
        // session with "Sessionlogin" equal to 1, and finishes this screen.
        if (id == android.R.id.home) {
            Intent intent = new Intent(CheckoutActivity.this, CartActivity.class);
            if (sessionManager.isLoggedIn()) {
                intent.putExtra("Sessionlogin", 1);
            }
            startActivity(intent);
            finish();

        }

        // Home opens HomePageActivity on top without finishing this activity.
        if (id == R.id.bar_home) {
            Intent intent = new Intent(CheckoutActivity.this, HomePageActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back mirrors Up: it always returns to the cart with the session flag rather than to
        // whatever screen started checkout.
        Intent intent = new Intent(CheckoutActivity.this, CartActivity.class);//GoTOCartPage
        if (sessionManager.isLoggedIn()) {
            intent.putExtra("Sessionlogin", 1);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Read-only list of the cart rows, drawn from the parallel arrays in the enclosing activity,
     * so its item count follows the cart size.
     */
    public class ProductAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater mInflaters;

        public ProductAdapter(Context context) {
            this.context = context;
            mInflaters = LayoutInflater.from(context);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflaters.inflate(R.layout.custom_product_list, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.txtName.setText(name[position]);
            viewHolder.txtUnit.setText(unit[position]);

            viewHolder.txtSalePrice.setText(getResources().getString(R.string.price, salePrice[position]));

            // The list price is struck through only when it differs from the sale price; when the
            // two match, it stays hidden, so a strikethrough flag left on a reused view is never
            // visible.
            if (showPrice[position].equals(salePrice[position])) {
                viewHolder.txtShowPrice.setVisibility(View.GONE);
                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, showPrice[position]));
            } else {
                viewHolder.txtShowPrice.setVisibility(View.VISIBLE);
                viewHolder.txtShowPrice.setText(getResources().getString(R.string.price, showPrice[position]));
                viewHolder.txtShowPrice.setPaintFlags(viewHolder.txtShowPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            viewHolder.txtQuantity.setText(getResources().getString(R.string.items, productQuantity[position]));

            // Image paths in the cart are relative and are prefixed with Constant.BASE_URL; the
            // placeholder shows until loading finishes.
            Glide.with(context)
                    .load(Constant.BASE_URL + productImage[position])
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(viewHolder.imgProduct);
        }

        @Override
        public int getItemCount() {
            // Uses name as the length reference, relying on all the parallel arrays having the
            // same size.
            return name.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtUnit, txtSalePrice, txtShowPrice, txtQuantity;
            ImageView imgProduct;
            LinearLayout llMQP, llAP, llQuantity;

            /**
             * Reuses the shared product row layout and turns it into a display-only row.
             */
            public ViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtUnit = (TextView) view.findViewById(R.id.txtUnit);
                txtSalePrice = (TextView) view.findViewById(R.id.txtSalePrice);
                txtShowPrice = (TextView) view.findViewById(R.id.txtShowPrice);
                imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
                llMQP = (LinearLayout) view.findViewById(R.id.llMQP);
                llAP = (LinearLayout) view.findViewById(R.id.llAP);
                llQuantity = (LinearLayout) view.findViewById(R.id.llQuantity);

                // Hides the two LinearLayouts llMQP and llAP, keeps the quantity text visible, and
                // removes any drawable beside the unit.
                llMQP.setVisibility(View.GONE);
                llAP.setVisibility(View.GONE);
                llQuantity.setVisibility(View.VISIBLE);
                txtUnit.setCompoundDrawables(null, null, null, null);

            }
        }
    }
}
