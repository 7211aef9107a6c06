/*
 * Drives the cart screen on top of ShopTestBase. Each test seeds the local cart through
 * DatabaseHandler, opens CartActivity from the home menu, and checks one of these: the totals, the
 * plus and minus buttons, the stock-check dialog, an unreadable server reply or the empty view.
 * Quantities are also read back from the database, so each check covers both what is shown and
 * what is stored.
 */
package com.welbetec.storeapana;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartActivityTest extends ShopTestBase {

    /**
     * Builds a new handler on the application context on every call. The tests write with one
     * handler and read with another, so they rely on all handlers seeing the same stored cart.
     */
    static DatabaseHandler cart() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes through the home screen's cart menu item rather than starting CartActivity directly, so
     * the screen opens the way a user reaches it.
     */
    static CartActivity openCartFromHome() throws Exception {
        HomePageActivity home = launchApp();
        shadowOf(home).clickMenuItem(R.id.bar_cart);
        return next(home, CartActivity.class);
    }

    @Test
    public void cartShowsSubtotalDeliveryGstSavingAndTotal() throws Exception {
        // The arguments are id, name, size, image, price, shown price, quantity and GST percent.
        // Subtotal is 110 × 2 + 140 = 360 and GST at 5% is 18. The shown total is 120 × 2 + 150 =
        // 390, so the saving is 30, or 30/390 = 7.69%. The total is 360 + 10 delivery = 370, with
        // GST not added on top.
        cart().addProduct("105", "Basmati Rice", "1 kg", "images/basmati-rice.png", "110", "120", "2", "5");
        cart().addProduct("107", "Sunflower Oil", "1 L", "images/sunflower-oil.png", "140", "150", "1", "5");
        CartActivity cartScreen = openCartFromHome();

        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.rlCart).getVisibility());
        assertEquals("₹ 360.0", text(cartScreen, R.id.txtSubTotal));
        assertEquals("₹ 10.0", text(cartScreen, R.id.txtDeliveryCharge));
        assertEquals("₹ 18.0", text(cartScreen, R.id.txtGST));
        assertEquals("₹ 30.0 (7.69%)", text(cartScreen, R.id.txtTotalSaving));
        assertEquals("₹ 370.0", text(cartScreen, R.id.txtTotalAmount));
    }

    @Test
    public void deliveryChargeTiersFollowPlusAndMinus() throws Exception {
        cart().addProduct("105", "Basmati Rice", "5 kg", "images/basmati-rice.png", "520", "560", "1", "5");
        CartActivity cartScreen = openCartFromHome();
        // A 520 subtotal takes a delivery charge of 5 and a total of 525, where 360 took 10. One
        // more bag doubles the subtotal to 1040, where delivery drops to 0 and GST is 5% of 1040 =
        // 52.
        assertEquals("₹ 5.0", text(cartScreen, R.id.txtDeliveryCharge));
        assertEquals("₹ 525.0", text(cartScreen, R.id.txtTotalAmount));

        View line = row(cartScreen, R.id.rvCartProducts, "Basmati Rice");
        line.findViewById(R.id.btn_plus).performClick();
        assertEquals("₹ 1040.0", text(cartScreen, R.id.txtSubTotal));
        assertEquals("₹ 0.0", text(cartScreen, R.id.txtDeliveryCharge));
        assertEquals("₹ 52.0", text(cartScreen, R.id.txtGST));
        assertEquals("2", cart().getQuantity("105", "5 kg"));

        // Back at one bag the charge of 5 returns. The second minus, pressed at quantity one,
        // empties the cart and brings up the empty view.
        line.findViewById(R.id.btn_minus).performClick();
        assertEquals("₹ 5.0", text(cartScreen, R.id.txtDeliveryCharge));
        line.findViewById(R.id.btn_minus).performClick();
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.rlEmptyCart).getVisibility());
    }

    @Test
    public void plusStopsAtTheServersStock() throws Exception {
        cart().addProduct("103", "Tomato", "500 g", "images/tomato.png", "30", "30", "3", "0");
        CartActivity cartScreen = openCartFromHome();
        // At quantity 3 the plus press is refused with a toast, and the stored quantity stays 3.
        row(cartScreen, R.id.rvCartProducts, "Tomato").findViewById(R.id.btn_plus).performClick();
        assertEquals("Limited Quantity Available !", toast());
        assertEquals("3", cart().getQuantity("103", "500 g"));
    }

    @Test
    public void updateCartDialogWhenStockFallsOrRunsOut() throws Exception {
        cart().addProduct("103", "Tomato", "500 g", "images/tomato.png", "30", "30", "3", "0");
        cart().addProduct("102", "Apple", "1 kg", "images/apple.png", "160", "180", "1", "0");
        // The tomato's stock falls to 1 and the apple's stock is blank. Accepting the dialog cuts
        // the tomato to 1 and removes the apple, giving a subtotal of 1 × 30.
        server.setStock("103", "500 g", "1");
        server.setStock("102", "1 kg", "");
        CartActivity cartScreen = openCartFromHome();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1", cart().getQuantity("103", "500 g"));
        assertEquals(false, cart().exists("102", "1 kg"));
        assertEquals("₹ 30.0", text(cartScreen, R.id.txtSubTotal));
    }

    @Test
    public void unreadableStockReplyClosesTheSpinnerWithAMessage() throws Exception {
        cart().addProduct("103", "Tomato", "500 g", "images/tomato.png", "30", "30", "3", "0");
        HomePageActivity home = launchApp();
        // The shop server is stopped and a bare HTTP server takes the port from Constant.BASE_URL.
        // It answers every path with HTML and status 200, so the stock check gets a reply it
        // cannot parse. The finally block frees the port whatever the outcome.
        server.stop();
        HttpServer maintenance = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constant.BASE_URL).getPort()), 0);
        maintenance.createContext("/", exchange -> {
            byte[] page = "<html>Down for maintenance</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        maintenance.start();
        try {
            shadowOf(home).clickMenuItem(R.id.bar_cart);
            next(home, CartActivity.class);
            assertEquals("Could not read the server reply!", toast());
        } finally {
            maintenance.stop(0);
        }
    }

    @Test
    public void emptyCartShowsTheEmptyView() throws Exception {
        CartActivity cartScreen = openCartFromHome();
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.rlEmptyCart).getVisibility());
        assertEquals(View.GONE, cartScreen.findViewById(R.id.rlCart).getVisibility());
    }
}
