package com.welbetec.storeapana;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class TrackOrderActivityTest extends ShopTestBase {

    @Test
    public void trackAnOrderById() throws Exception {
        String orderId = PaymentOptionActivityTest.placeCodOrder(CheckoutActivityTest.guestToPayment(), PaymentOptionActivityTest.MOBILE);
        HomePageActivity home = launchApp();
        click(home, R.id.btnTrackOrder);
        TrackOrderActivity track = next(home, TrackOrderActivity.class);

        click(track, R.id.btnTrackOrder);
        assertEquals("Please Enter Order Id!", ((EditText) track.findViewById(R.id.etOrderId)).getError().toString());
        ((EditText) track.findViewById(R.id.etOrderId)).setText("99999");
        click(track, R.id.btnTrackOrder);
        assertEquals("You are entered wrong order id!", toast());

        ((EditText) track.findViewById(R.id.etOrderId)).setText(orderId);
        click(track, R.id.btnTrackOrder);
        assertEquals(View.VISIBLE, track.findViewById(R.id.nsvOrderDetail).getVisibility());
        assertEquals(orderId, text(track, R.id.txtOrderId));
        assertEquals("Pending", text(track, R.id.txtOrderStatus));
        assertEquals(2, ((RecyclerView) track.findViewById(R.id.rvOrderProducts)).getAdapter().getItemCount());
        assertEquals("₹ 360.0", text(track, R.id.txtPurchaseAmount));
        assertEquals("₹ 18", text(track, R.id.txtGST));
        assertEquals("₹ 10", text(track, R.id.txtDeliveryCharge));
        assertEquals("₹ 370", text(track, R.id.txtTotalAmount));
        assertEquals("09 AM - 03 PM", text(track, R.id.txtDeliveryTime));
        assertEquals("Cash On Delivery", text(track, R.id.txtPaymentMode));
        assertEquals(View.GONE, track.findViewById(R.id.txtTxnid).getVisibility());
        assertEquals("Asha Rao", text(track, R.id.txtFullName));
        assertEquals("Pincode - 411001", text(track, R.id.txtPincode));
    }
}
