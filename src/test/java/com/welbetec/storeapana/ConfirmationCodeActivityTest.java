/*
 * Exercises the one screen that handles login, sign-up, OTP confirmation and forgotten passwords
 * against the shop server, reading each OTP from the SMS the server last sent to that mobile.
 * txtSignLogin and txtForgotPassword switch the visible form, and btn_Sign_Login_Forgot submits
 * whichever form is shown. The helpers therefore assume the matching form is open when they are
 * called. Tests that need a logged-out start clear the StoreApanaSession preferences after signing
 * up, then reach the screen again from home.
 */
package com.welbetec.storeapana;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfirmationCodeActivityTest extends ShopTestBase {

    static ConfirmationCodeActivity loginFromHome() throws Exception {
        HomePageActivity home = launchApp();
        click(home, R.id.btnLogin);
        return next(home, ConfirmationCodeActivity.class);
    }

    static void type(ConfirmationCodeActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Returns null when the field has no error set, instead of calling toString on null.
     */
    static String error(ConfirmationCodeActivity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The first click switches from the login form to sign-up. The same password goes in twice so
     * the match check passes, and the later logins reuse secret1.
     */
    static void signUp(ConfirmationCodeActivity screen, String mobile, String email) throws Exception {
        click(screen, R.id.txtSignLogin);
        type(screen, R.id.etFullNameS, "Meera Shah");
        type(screen, R.id.etMobileNoS, mobile);
        type(screen, R.id.etEmailIdS, email);
        type(screen, R.id.etPasswordS, "secret1");
        type(screen, R.id.etConfirmPasswordS, "secret1");
        click(screen, R.id.btn_Sign_Login_Forgot);
    }

    static void login(ConfirmationCodeActivity screen, String emailMobile, String password) throws Exception {
        type(screen, R.id.etEmailMobileL, emailMobile);
        type(screen, R.id.etPasswordL, password);
        click(screen, R.id.btn_Sign_Login_Forgot);
    }

    /** Signs up and confirms the OTP from the SMS: the user is logged in and taken home. */
    static HomePageActivity signUpAndConfirm(String mobile, String email) throws Exception {
        ConfirmationCodeActivity screen = loginFromHome();
        signUp(screen, mobile, email);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cvCheckOTP).getVisibility());
        // Stripping every non-digit from the SMS text leaves only the code, provided no other
        // digits appear in the message.
        type(screen, R.id.etOTP, ShopServer.lastSms(mobile).replaceAll("[^0-9]+", ""));
        click(screen, R.id.btnDone);
        return next(screen, HomePageActivity.class);
    }

    @Test
    public void signUpConfirmsOtpAndLogsIn() throws Exception {
        HomePageActivity home = signUpAndConfirm("9000000001", "meera@example.com");
        SessionManager session = new SessionManager(home);
        assertTrue(session.isLoggedIn());
        assertEquals("Meera Shah", session.getUserDetails().get("first_name"));
        assertEquals("9000000001", session.getUserDetails().get("mobile"));
        // Once logged in, home shows My Orders and hides the login button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMyOrders).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void loginFromTheCartGoesOnToCheckout() throws Exception {
        ConfirmationCodeActivity signup = loginFromHome();
        signUp(signup, "9000000002", "");
        type(signup, R.id.etOTP, ShopServer.lastSms("9000000002").replaceAll("[^0-9]+", ""));
        click(signup, R.id.btnDone);
        // Clearing the session preferences logs the new user out, so checkout from the cart must
        // log in again.
        RuntimeEnvironment.getApplication().getSharedPreferences("StoreApanaSession", Context.MODE_PRIVATE).edit().clear().commit();

        CartActivityTest.cart().addProduct("108", "Green Tea", "25 bags", "images/green-tea.png", "150", "150", "1", "12");
        CartActivity cart = CartActivityTest.openCartFromHome();
        // Choosing the login option on the cart sends checkout through SocialLoginActivity. After
        // the password login, the screen goes straight on to CheckoutActivity as a registered user
        // carrying the session's profile id.
        click(cart, R.id.rbLoginUser);
        click(cart, R.id.rlCheckout);
        SocialLoginActivity social = next(cart, SocialLoginActivity.class);
        click(social, R.id.btnEmailMobileLogin);
        ConfirmationCodeActivity screen = next(social, ConfirmationCodeActivity.class);
        login(screen, "9000000002", "secret1");
        CheckoutActivity checkout = next(screen, CheckoutActivity.class);
        assertEquals("register", checkout.getIntent().getStringExtra("usertype"));
        assertEquals(new SessionManager(checkout).getUserDetails().get("profile_id"), checkout.getIntent().getStringExtra("profile_id"));
    }

    @Test
    public void takenMobileAndWrongPasswordAreRefused() throws Exception {
        signUpAndConfirm("9000000003", "asha@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("StoreApanaSession", Context.MODE_PRIVATE).edit().clear().commit();

        ConfirmationCodeActivity screen = loginFromHome();
        // The mobile is already registered, so sign-up is refused even with a different, empty
        // email.
        signUp(screen, "9000000003", "");
        assertEquals("User Already Registered!", toast());

        screen = loginFromHome();
        // Login accepts the email in place of the mobile. A wrong password gets a toast and keeps
        // the screen open for another try.
        login(screen, "asha@example.com", "wrong");
        assertEquals("Wrong Email ID/Mobile No. or Password!", toast());
        login(screen, "asha@example.com", "secret1");
        next(screen, HomePageActivity.class);
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        signUpAndConfirm("9000000004", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("StoreApanaSession", Context.MODE_PRIVATE).edit().clear().commit();
        ConfirmationCodeActivity screen = loginFromHome();
        click(screen, R.id.txtForgotPassword);
        // An unregistered mobile is refused. A known one opens the panel for the OTP and the new
        // password.
        type(screen, R.id.etMobileF, "9000000005");
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals("You are not register with this Mobile No.", toast());

        type(screen, R.id.etMobileF, "9000000004");
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llForgot).getVisibility());
        type(screen, R.id.etOTPF, ShopServer.lastSms("9000000004").replaceAll("[^0-9]+", ""));
        type(screen, R.id.etPasswordF, "newpass");
        type(screen, R.id.etConfirmPasswordF, "newpass");
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals("Your password changed successfully!", toast());

        // After the change the old password fails and only the new one logs in.
        login(screen, "9000000004", "secret1");
        assertEquals("Wrong Email ID/Mobile No. or Password!", toast());
        login(screen, "9000000004", "newpass");
        next(screen, HomePageActivity.class);
    }

    @Test
    public void formChecksStopBeforeTheServer() throws Exception {
        ConfirmationCodeActivity screen = loginFromHome();
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals("Enter Email Id or Mobile No.", error(screen, R.id.etEmailMobileL));

        click(screen, R.id.txtSignLogin);
        type(screen, R.id.etFullNameS, "Meera Shah");
        // The space makes this fail the ten-digit check even though it holds ten digits.
        type(screen, R.id.etMobileNoS, "98765 43210");
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals("Enter Valid 10 digits mobile no.", error(screen, R.id.etMobileNoS));
        type(screen, R.id.etMobileNoS, "9876543210");
        type(screen, R.id.etEmailIdS, "meera@");
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals("Enter Valid Email Id", error(screen, R.id.etEmailIdS));
        // A blank email passes, so the next failure is the mismatched passwords. lastSms still
        // giving null shows no OTP was sent for this mobile.
        type(screen, R.id.etEmailIdS, "");
        type(screen, R.id.etPasswordS, "a");
        type(screen, R.id.etConfirmPasswordS, "b");
        click(screen, R.id.btn_Sign_Login_Forgot);
        assertEquals("Confirmed password does not match to password", error(screen, R.id.etConfirmPasswordS));
        assertEquals(null, ShopServer.lastSms("9876543210"));

        // Pressing Done with an empty OTP field is refused with a toast.
        click(screen, R.id.btnDone);
        assertEquals("Please Enter Valid OTP", toast());
        click(screen, R.id.txtSignLogin);
        click(screen, R.id.txtForgotPassword);
        type(screen, R.id.etMobileF, "12345");
        click(screen, R.id.btn_Sign_Login_Forgot);
        // Five digits fail the forgot-password check, and the OTP panel stays hidden.
        assertEquals("Enter 10 digit Mobile No.", error(screen, R.id.etMobileF));
        assertFalse(screen.findViewById(R.id.llForgot).isShown());
    }
}
