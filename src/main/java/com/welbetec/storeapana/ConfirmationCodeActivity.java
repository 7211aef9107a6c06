/*
 * Drives a single screen that signs a user up, logs in, verifies a one-time code and resets a
 * forgotten password, and it posts every request to Constant.REGISTER_URL. The main button's label
 * selects what a click does, and the other listeners and the response handler change that label,
 * so the label is the screen's mode. Inputs are checked on the device and copied into shared
 * fields. sendRequest(status) then posts them with Volley, using 0 for an OTP check, 1 for login,
 * 2 for sign-up, 3 to send a reset code and 4 to change the password. On a result of "2" the
 * returned profile is saved through SessionManager and the screen moves on to checkout or the home
 * page.
 */
package com.welbetec.storeapana;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values a request sends as fields, because getParams reads them later when Volley
 * builds the body, not when sendRequest is called.
 */
public class ConfirmationCodeActivity extends AppCompatActivity {
    TextView txtMessage, txtSignLogin, txtForgotPassword;
    EditText etFullNameS, etMobileNoS, etEmailIdS, etPasswordS, etConfirmPasswordS, etEmailMobileL, etPasswordL, etMobileF, etOTPF, etPasswordF, etConfirmPasswordF;
    Button btn_Sign_Login_Forgot;
    /**
     * Set only from a result of "1" for login or sign-up, and sent back with the typed code by
     * status 0, so an OTP check depends on that earlier reply.
     */
    String uid;
    private SessionManager sessionManager;
    /**
     * Kept between steps: a status 4 request reuses the mobileNo typed for status 3, because the
     * forgot-password form hides that field after the first step.
     */
    private String emailId, full_name, mobileNo, emailMobile, password, confirmPassword, otpFromET;
    Context context;
    /**
     * Created once per activity and sent as the "user" parameter for statuses 1 and 2; put
     * replaces a value already stored under the same key.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_code);
        context = this;
        sessionManager = new SessionManager(context);

        // The up arrow is handled in onOptionsItemSelected, where it acts as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etFullNameS = (EditText) findViewById(R.id.etFullNameS);
        etMobileNoS = (EditText) findViewById(R.id.etMobileNoS);
        etEmailIdS = (EditText) findViewById(R.id.etEmailIdS);
        etPasswordS = (EditText) findViewById(R.id.etPasswordS);
        etConfirmPasswordS = (EditText) findViewById(R.id.etConfirmPasswordS);
        etEmailMobileL = (EditText) findViewById(R.id.etEmailMobileL);
        etPasswordL = (EditText) findViewById(R.id.etPasswordL);
        etMobileF = (EditText) findViewById(R.id.etMobileF);
        etOTPF = (EditText) findViewById(R.id.etOTPF);
        etPasswordF = (EditText) findViewById(R.id.etPasswordF);
        etConfirmPasswordF = (EditText) findViewById(R.id.etConfirmPasswordF);

        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtSignLogin = (TextView) findViewById(R.id.txtSignLogin);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        btn_Sign_Login_Forgot = (Button) findViewById(R.id.btn_Sign_Login_Forgot);
        jsonObject = new JSONObject();

        // Branches on the lowercased button label, so "Sign Up" matches "sign up". A label set
        // elsewhere that matches none of the four strings makes the click do nothing.
        btn_Sign_Login_Forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_Sign_Login_Forgot.getText().toString().toLowerCase().equals("login")) {
                    password = etPasswordL.getText().toString().trim();
                    emailMobile = etEmailMobileL.getText().toString().trim();

                    // Checks run from the outer field inward, so only the first empty field gets
                    // an error and the focus.
                    if (!emailMobile.isEmpty()) {
                        if (!password.isEmpty()) {
                            try {
                                jsonObject.put("password", password);
                                jsonObject.put("emailMobile", emailMobile);
                                jsonObject.put("status", "login");
                                // Sends the current Firebase instance token together with the
                                // credentials under the key "tokenid".
                                jsonObject.put("tokenid", FirebaseInstanceId.getInstance().getToken());
                                sendRequest(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            etPasswordL.setError("Enter Password");
                            etPasswordL.requestFocus();
                        }
                    } else {
                        etEmailMobileL.setError("Enter Email Id or Mobile No.");
                        etEmailMobileL.requestFocus();
                    }
                } else if (btn_Sign_Login_Forgot.getText().toString().toLowerCase().equals("sign up")) {
                    full_name = etFullNameS.getText().toString().trim();
                    mobileNo = etMobileNoS.getText().toString().trim();
                    emailId = etEmailIdS.getText().toString().trim();
                    password = etPasswordS.getText().toString().trim();
                    confirmPassword = etConfirmPasswordS.getText().toString().trim();

                    if (!full_name.isEmpty()) {
                        // Accepts a mobile number only when it is exactly 10 characters long after
                        // trimming; only the length is checked.
                        if (!mobileNo.isEmpty() && mobileNo.length() == 10) {
                            if (!emailId.isEmpty() && !isEmailValid(emailId)) {
                                etEmailIdS.setError("Enter Valid Email Id");
                                etEmailIdS.requestFocus();
                            } else {
                                if (!password.isEmpty()) {
                                    // Compares the trimmed password with the trimmed confirmation,
                                    // so a trailing space in either one does not cause a mismatch.
                                    if (password.equals(confirmPassword)) {
                                        try {
                                            jsonObject.put("password", password);
                                            jsonObject.put("email", emailId);
                                            jsonObject.put("first_name", full_name);
                                            // The form has one name box, so the full name goes in
                                            // first_name and last_name is always sent empty.
                                            jsonObject.put("last_name", "");
                                            jsonObject.put("mobile_no", mobileNo);
                                            jsonObject.put("status", "register");
                                            jsonObject.put("tokenid", FirebaseInstanceId.getInstance().getToken());
                                            sendRequest(2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        etConfirmPasswordS.setError("Confirmed password does not match to password");
                                        etConfirmPasswordS.requestFocus();
                                    }
                                } else {
                                    etPasswordS.setError("Enter Password");
                                    etPasswordS.requestFocus();
                                }
                            }


                        } else {
                            etMobileNoS.setError("Enter Valid 10 digits mobile no.");
                            etMobileNoS.requestFocus();
                        }
                    } else {
                        etFullNameS.setError("Enter Full Name");
                        etFullNameS.requestFocus();
                    }
                } else if(btn_Sign_Login_Forgot.getText().toString().toLowerCase().equals("send")){
                    mobileNo = etMobileF.getText().toString().trim();
                    // The first forgot-password step sends only mobileNo. The form moves to the
                    // code step only if the server replies "1".
                    if (!mobileNo.isEmpty() && mobileNo.length() == 10) {
                        sendRequest(3);
                    } else{
                        etMobileF.setError("Enter 10 digit Mobile No.");
                        etMobileF.requestFocus();
                    }
                } else if(btn_Sign_Login_Forgot.getText().toString().toLowerCase().equals("change password")){
                    otpFromET = etOTPF.getText().toString().trim();
                    password = etPasswordF.getText().toString().trim();
                    confirmPassword = etConfirmPasswordF.getText().toString().trim();
                    // A reset code must be exactly 4 characters, the same length the OTP check at
                    // btnDone requires.
                    if(!otpFromET.isEmpty() && otpFromET.length() == 4){
                        if (!password.isEmpty()) {
                            if (password.equals(confirmPassword)) {
                                sendRequest(4);
                            } else {
                                etConfirmPasswordF.setError("Password does not match to confirm password");
                                etConfirmPasswordF.requestFocus();
                            }
                        } else {
                            etPasswordF.setError("Enter Password");
                            etPasswordF.requestFocus();
                        }
                    }
                    else{
                        etOTPF.setError("Enter valid OTP");
                        etOTPF.requestFocus();
                    }
                }
            }
        });

        txtSignLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the login and sign-up forms. Each branch sets the link text
                // that the other branch tests, so both strings must match exactly or the toggle
                // stops working.
                if (txtSignLogin.getText().equals("Click Here For Login >>>")) {
                    findViewById(R.id.llLogin).setVisibility(View.VISIBLE);
                    findViewById(R.id.llSignUp).setVisibility(View.GONE);
                    txtForgotPassword.setVisibility(View.VISIBLE);
                    txtSignLogin.setVisibility(View.VISIBLE);
                    txtSignLogin.setText("Click Here For Sign Up >>>");
                    // These labels are the strings the main button's click handler compares,
                    // lowercased, to choose between login and sign-up.
                    btn_Sign_Login_Forgot.setText("Login");
                    txtMessage.setText(R.string.login_message);
                } else {
                    findViewById(R.id.llLogin).setVisibility(View.GONE);
                    findViewById(R.id.llSignUp).setVisibility(View.VISIBLE);
                    txtForgotPassword.setVisibility(View.GONE);
                    txtSignLogin.setVisibility(View.VISIBLE);
                    txtSignLogin.setText("Click Here For Login >>>");
                    btn_Sign_Login_Forgot.setText("Sign Up");
                    txtMessage.setText(R.string.register_message);
                }
            }
        });

        // Hides both forms and both links and shows only the mobile box. The label "Send" makes
        // the next click run status 3.
        findViewById(R.id.txtForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.llLogin).setVisibility(View.GONE);
                findViewById(R.id.llSignUp).setVisibility(View.GONE);
                txtForgotPassword.setVisibility(View.GONE);
                txtSignLogin.setVisibility(View.GONE);
                etMobileF.setVisibility(View.VISIBLE);
                btn_Sign_Login_Forgot.setText("Send");
                txtMessage.setText(R.string.forgot_password_message);
            }
        });

        // Checks the code typed into the OTP card shown after a result of "1". For example, "123"
        // or "12345" gives a toast and no request is made.
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpFromET = ((EditText) findViewById(R.id.etOTP)).getText().toString().trim();

                if (otpFromET.isEmpty() || otpFromET.length() != 4) {
                    Toast.makeText(context, "Please Enter Valid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    sendRequest(0);
                }
            }
        });
    }

    /**
     * status chooses both the body built in getParams and how onResponse reads the reply. Statuses
     * 3 and 4 expect the plain strings "0" or "1", and all other statuses expect JSON.
     */
    private void sendRequest(final int status) {
        final ProgressDialog progressBar = new ProgressDialog(context);
        // The dialog cannot be cancelled, so the screen stays blocked until a response or error
        // listener dismisses it.
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        //this is the web address we'll be sending the request to
        String url = Constant.REGISTER_URL;

//this is a string request - quite a complex one
//you get to specify the method type, url, response handler and error handler
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.dismiss();
                        JSONObject jsonresult;
                        try {
                            // The forgot-password steps reply with bare text. Any reply other than
                            // "0" or "1" just removes the spinner and changes nothing.
                            if(status == 3){
                                if(response.equals("0")){
                                    Toast.makeText(context, "You are not register with this Mobile No.", Toast.LENGTH_LONG).show();
                                } else if(response.equals("1")){
                                    etMobileF.setVisibility(View.GONE);
                                    findViewById(R.id.llForgot).setVisibility(View.VISIBLE);
                                    // Sets the label that the next click compares as "change
                                    // password", which runs status 4.
                                    btn_Sign_Login_Forgot.setText("Change Password");
                                    txtMessage.setText("Verify your mobile no. and change password");
                                }
                            } else if(status ==4){
                                if(response.equals("0")){
                                    Toast.makeText(context, "Wrong OTP Entered", Toast.LENGTH_LONG).show();
                                } else if(response.equals("1")) {
                                    Toast.makeText(context, "Your password changed successfully!", Toast.LENGTH_LONG).show();
                                    // After a successful reset the screen returns to the login
                                    // form in the same state as the toggle's login branch.
                                    findViewById(R.id.llLogin).setVisibility(View.VISIBLE);
                                    findViewById(R.id.llSignUp).setVisibility(View.GONE);
                                    findViewById(R.id.llForgot).setVisibility(View.GONE);
                                    txtForgotPassword.setVisibility(View.VISIBLE);
                                    txtSignLogin.setVisibility(View.VISIBLE);
                                    txtSignLogin.setText("Click Here For Sign Up >>>");
                                    btn_Sign_Login_Forgot.setText("Login");
                                    txtMessage.setText(R.string.login_message);
                                }
                            }else {
                                // Statuses 0, 1 and 2 expect a JSON object with a string "result".
                                // A reply that is not JSON shows the parse error toast.
                                jsonresult = new JSONObject(response);
                                // A result of "1" means the server wants a code check: uid is
                                // saved for status 0 and only the OTP card stays visible.
                                if (jsonresult.getString("result").equals("1")) {
                                    uid = jsonresult.getString("uid");
                                    findViewById(R.id.cvCheckOTP).setVisibility(View.VISIBLE);
                                    findViewById(R.id.llLogin).setVisibility(View.GONE);
                                    findViewById(R.id.llSignUp).setVisibility(View.GONE);
                                    txtForgotPassword.setVisibility(View.GONE);
                                    txtSignLogin.setVisibility(View.GONE);
                                } else if (jsonresult.getString("result").equals("2")) {
                                    JSONObject jsondata = jsonresult.getJSONObject("data");
                                    String userId = jsondata.getString("uid");
                                    String profileId = jsondata.getString("profileid");
                                    String firstName = jsondata.getString("first_name");
                                    String lastName = jsondata.getString("last_name");
                                    String mobile = jsondata.getString("mobile_no");
                                    String email = jsondata.getString("email");
                                    sessionManager.createLoginSession(userId, profileId, firstName, lastName, mobile, email);
                                    // Putting the literal first makes an intent with no "from"
                                    // extra fall through to the home page instead of throwing.
                                    if ("cart".equals(getIntent().getStringExtra("from"))) {
                                        Intent intent = new Intent(ConfirmationCodeActivity.this, CheckoutActivity.class);
                                        intent.putExtra("profile_id", profileId);
                                        intent.putExtra("from", "cart");
                                        //if called from cart with login session then user type will not be guest
                                        intent.putExtra("usertype", "register");
                                        // finish removes this screen from the back stack, so back
                                        // from the next screen does not come back here. The intent
                                        // is still started after it.
                                        finish();
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ConfirmationCodeActivity.this, HomePageActivity.class);
                                        finish();
                                        startActivity(intent);
                                    }

                                } else if (jsonresult.getString("result").equals("0")) {
                                    // Status 1 gets a credentials message. Status 0 or 2 gets a
                                    // generic one.
                                    if (status == 1) {
                                        Toast.makeText(context, "Wrong Email ID/Mobile No. or Password!", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, "Some Error Occured!", Toast.LENGTH_LONG).show();
                                    }
                                } else if (jsonresult.getString("result").equals("-1")) {
                                    Toast.makeText(context, "User Already Registered!", Toast.LENGTH_LONG).show();
                                } else if(jsonresult.getString("result").equals("-2")) {
                                    Toast.makeText(context, "Wrong OTP Entered!", Toast.LENGTH_LONG).show();
                                }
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
                // Volley's NoConnectionError is a subclass of NetworkError, so it must be tested
                // first or it would get the general network message. An error matching none of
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
            // Returns form fields, not JSON: statuses 3 and 4 send the reset fields, 0 sends uid
            // and the code, and 1 and 2 send the whole jsonObject as text under "user".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if(status == 3){
                    params.put("mobile_no", mobileNo);
                } else if(status == 4){
                    params.put("mobile_no", mobileNo);
                    params.put("OTP", otpFromET);
                    params.put("password", password);
                } else if (status == 0) {
                    params.put("uid", uid);
                    params.put("OTP", otpFromET);
                } else {
                    params.put("user", jsonObject.toString());
                }

                return params;
            }

        };

//Adding the string request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        HomePageActivity.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Returns true without adding items, so the menu is allowed but contains nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The action bar's home item runs the normal back action, and the item is then still passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the platform's email pattern. A full match is required, so text around an address
     * makes it fail.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Adds nothing to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
