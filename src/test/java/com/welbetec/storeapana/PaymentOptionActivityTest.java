/*
 * Covers the payment screen for a guest order. It tests the OTP dialog that follows confirming,
 * cash on delivery with the OTP first typed wrong and then filled from an incoming SMS, and Paytm
 * payments that fail or succeed. The helpers otpDialog, enterOtp and placeCodOrder chain these
 * steps, and OrderDescriptionActivityTest reuses them. PaytmPGService.setPaid is a static setting
 * for whether the Paytm step reports payment; every test starts from unpaid.
 */
package com.welbetec.storeapana;

import android.content.Intent;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;

import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PaymentOptionActivityTest extends ShopTestBase {
    static final String MOBILE = "9876543210";

    /**
     * The paid flag is static and outlives a test, so it is reset after each one to keep a paid
     * run from leaking into the next.
     */
    @After
    public void answerUnpaidAgain() {
        PaytmPGService.setPaid(false);
    }

    static String sentOtp(String mobile) {
        return ShopServer.lastSms(mobile).replaceAll("[^0-9]+", "");
    }

    /** Places the order cash on delivery, with the OTP sent to the mobile; gives its id. */
    static String placeCodOrder(PaymentOptionActivity payment, String mobile) throws Exception {
        enterOtp(otpDialog(payment, R.id.rbCOD), sentOtp(mobile));
        return next(payment, ThankYouActivity.class).getIntent().getStringExtra("order_id");
    }

    /** The guest's order as far as the OTP dialog, with the payment mode chosen. */
    static View otpDialog(PaymentOptionActivity payment, int mode) throws Exception {
        click(payment, mode);
        click(payment, R.id.btnConfirmPayment);
        // The OTP dialog's views are looked up through its window's decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void enterOtp(View dialog, String otp) throws Exception {
        ((EditText) dialog.findViewById(R.id.etOTP)).setText(otp);
        dialog.findViewById(R.id.btnDone).performClick();
        settle();
    }

    @Test
    public void cashOnDeliveryOrderWithOtpFromSms() throws Exception {
        PaymentOptionActivity payment = CheckoutActivityTest.guestToPayment();
        View dialog = otpDialog(payment, R.id.rbCOD);
        String otp = sentOtp(MOBILE);
        // Adding one modulo 10000 and padding to four digits gives a code that differs from a
        // four-digit OTP; for example, 9999 becomes 0000.
        enterOtp(dialog, String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        assertEquals("Wrong OTP Entered!", toast());

        // The server's SMS text is packed into a PDU with a zero byte in front. A received PDU
        // starts with the service-centre address length, which the message part from getSubmitPdu
        // lacks. The new array starts zeroed, so only the copy is needed. The broadcast carries it
        // under the SMS_RECEIVED action in the pdus extra, and the dialog's OTP field is expected
        // to fill with the code.
        byte[] pdu = SmsMessage.getSubmitPdu(null, MOBILE, ShopServer.lastSms(MOBILE), false).encodedMessage;
        byte[] withSmsc = new byte[pdu.length + 1];
        System.arraycopy(pdu, 0, withSmsc, 1, pdu.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{withSmsc});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        settle();
        assertEquals(otp, text(dialog, R.id.etOTP));

        dialog.findViewById(R.id.btnDone).performClick();
        settle();
        ThankYouActivity thanks = next(payment, ThankYouActivity.class);
        String orderId = thanks.getIntent().getStringExtra("order_id");
        assertEquals("Order Id - " + orderId, text(thanks, R.id.txtOrderId));
        assertEquals("₹ 370", text(thanks, R.id.txtTotalAmount));
        // A completed order empties the local cart.
        assertEquals(0, CartActivityTest.cart().getTotalCartItems());
    }

    @Test
    public void unpaidPaytmShowsTheFailurePanel() throws Exception {
        PaymentOptionActivity payment = CheckoutActivityTest.guestToPayment();
        View dialog = otpDialog(payment, R.id.rbPaytm);
        // With Paytm chosen, the confirm button reads Proceed To Payment.
        assertEquals("Proceed To Payment", text(payment, R.id.btnConfirmPayment));
        enterOtp(dialog, sentOtp(MOBILE));
        PaytmActivity paytm = next(payment, PaytmActivity.class);
        assertEquals(View.VISIBLE, paytm.findViewById(R.id.llFailure).getVisibility());
        assertTrue(text(paytm, R.id.txtTxnId).matches("For TXN ID: \\w{20}"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(paytm).getNextStartedActivity());
        // An unpaid Paytm run shows the failure panel with a 20-character transaction id and
        // starts no further screen. It keeps all 3 items, 2 rice and 1 oil, in the cart.
        assertEquals(3, CartActivityTest.cart().getTotalCartItems());
    }

    @Test
    public void paidPaytmOrderIsSavedWithItsTxnId() throws Exception {
        PaytmPGService.setPaid(true);
        PaymentOptionActivity payment = CheckoutActivityTest.guestToPayment();
        enterOtp(otpDialog(payment, R.id.rbPaytm), sentOtp(MOBILE));
        PaytmActivity paytm = next(payment, PaytmActivity.class);
        ThankYouActivity thanks = next(paytm, ThankYouActivity.class);
        String orderId = thanks.getIntent().getStringExtra("order_id");
        assertEquals(0, CartActivityTest.cart().getTotalCartItems());

        // Tracking by order id shows Paytm as the mode, along with the transaction id returned in
        // the thank-you screen's jsonDetails.
        TrackOrderActivity track = start(TrackOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrackOrderActivity.class));
        ((EditText) track.findViewById(R.id.etOrderId)).setText(orderId);
        click(track, R.id.btnTrackOrder);
        assertEquals("Paytm", text(track, R.id.txtPaymentMode));
        String txnId = new org.json.JSONObject(thanks.getIntent().getStringExtra("jsonDetails")).getString("txn_id");
        assertEquals("Transaction Id - " + txnId, text(track, R.id.txtTxnid));
    }
}
