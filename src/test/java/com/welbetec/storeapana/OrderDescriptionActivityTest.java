/*
 * Follows an order from placement to its detail screen. A logged-in user's cash-on-delivery order
 * is placed through checkout and payment, then found in My Orders and opened in
 * OrderDescriptionActivity. The tests check the order details, cancelling with a reason, the
 * remaining-time display, and that cancelling is no longer offered once the order is more than
 * thirty minutes old.
 */
package com.welbetec.storeapana;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDescriptionActivityTest extends ShopTestBase {

    /** A logged-in user's order, placed cash on delivery through checkout; gives its id. */
    static String placeOrderAsUser() throws Exception {
        // Logging in first sends checkout through MyAddressesActivity, and the session mobile is
        // where the order OTP is read from.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "2001", "Ravi", "Kumar", "9123456780", "");
        CheckoutActivity checkout = CheckoutActivityTest.checkoutFromCart();
        click(checkout, R.id.llAddAddress);
        MyAddressesActivity addresses = next(checkout, MyAddressesActivity.class);
        click(addresses, R.id.btnAddAddress);
        checkout = CheckoutActivityTest.saveAddress(next(addresses, AddEditAddressActivity.class));
        return PaymentOptionActivityTest.placeCodOrder(CheckoutActivityTest.toPayment(checkout), "9123456780");
    }

    static MyOrdersActivity myOrdersFromHome() throws Exception {
        HomePageActivity home = launchApp();
        click(home, R.id.btnMyOrders);
        return next(home, MyOrdersActivity.class);
    }

    @Test
    public void myOrdersOpensAnOrderThatCanBeCancelledWithAReason() throws Exception {
        String orderId = placeOrderAsUser();
        MyOrdersActivity orders = myOrdersFromHome();
        ListView lvOrders = (ListView) orders.findViewById(R.id.lvOrders);
        assertEquals(1, lvOrders.getAdapter().getCount());
        // The list row starts with Order, the id returned from payment and the status Pending.
        assertTrue(lvOrders.getAdapter().getItem(0).toString().startsWith("Order " + orderId + " · Pending"));
        shadowOf(lvOrders).performItemClick(0);
        OrderDescriptionActivity order = next(orders, OrderDescriptionActivity.class);

        assertEquals(orderId, text(order, R.id.txtOrderId));
        assertEquals(2, ((RecyclerView) order.findViewById(R.id.rvOrderProducts)).getAdapter().getItemCount());
        // The order total shows without a decimal, 370, where the cart showed 370.0.
        assertEquals("₹ 370", text(order, R.id.txtTotalAmount));
        assertEquals("Asha Rao", text(order, R.id.txtFullName));
        assertEquals(View.VISIBLE, order.findViewById(R.id.rlCancelOrder).getVisibility());

        click(order, R.id.rlCancelOrder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty reason is refused with a toast, and the same dialog is then used to enter one.
        dialog.findViewById(R.id.btnCancelOrder).performClick();
        assertEquals("Please Enter Reason For Cancel Order", toast());
        ((EditText) dialog.findViewById(R.id.etReason)).setText("Ordered twice");
        dialog.findViewById(R.id.btnCancelOrder).performClick();
        settle();
        assertEquals("Your Order is Cancelled!", toast());
        assertEquals("Cancelled", text(order, R.id.txtOrderStatus));
        assertEquals("Ordered twice", text(order, R.id.txtCancelReason));

        // Reopening from the list checks that the cancellation was stored: the reason card appears
        // and the cancel button is gone.
        orders = myOrdersFromHome();
        shadowOf((ListView) orders.findViewById(R.id.lvOrders)).performItemClick(0);
        order = next(orders, OrderDescriptionActivity.class);
        assertEquals("Cancelled", text(order, R.id.txtOrderStatus));
        assertEquals(View.VISIBLE, order.findViewById(R.id.cvCancelReason).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.rlCancelOrder).getVisibility());
    }

    @Test
    public void remainingTimeRightAfterOrderingIsAtMostThirtyMinutes() throws Exception {
        placeOrderAsUser();
        MyOrdersActivity orders = myOrdersFromHome();
        shadowOf((ListView) orders.findViewById(R.id.lvOrders)).performItemClick(0);
        OrderDescriptionActivity order = next(orders, OrderDescriptionActivity.class);
        // The text after the label is read as minutes:seconds, so 29:45 gives 29 × 60 + 45 = 1785
        // seconds, within the 1800 limit.
        String[] left = text(order, R.id.txtRemainingTime).replace("Remaining Time: ", "").split(":");
        assertTrue(Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]) <= 30 * 60);
    }

    @Test
    public void noCancellingAfterThirtyMinutes() throws Exception {
        placeOrderAsUser();
        MyOrdersActivity orders = myOrdersFromHome();
        shadowOf((ListView) orders.findViewById(R.id.lvOrders)).performItemClick(0);
        // The intent the list would start is taken, and its order_date_time is replaced with a
        // time 31 minutes back (31 × 60 × 1000 = 1,860,000 ms) in yyyy-MM-dd HH:mm:ss form.
        // Locale.ENGLISH keeps the digits ASCII.
        Intent intent = shadowOf(orders).getNextStartedActivity();
        String thirtyOneMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
        intent.putExtra("order_date_time", thirtyOneMinutesAgo);
        // Started directly from that intent, the screen still shows the order details but offers
        // no cancel button.
        OrderDescriptionActivity order = start(OrderDescriptionActivity.class, intent);
        assertEquals(View.VISIBLE, order.findViewById(R.id.llOrderDescription).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.rlCancelOrder).getVisibility());
    }
}
