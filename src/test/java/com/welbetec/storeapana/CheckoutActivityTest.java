/*
 * Walks checkout from a seeded cart to the payment screen, once for a guest and once for a
 * logged-in user, and checks the guards on the way. The static helpers chain: checkoutFromCart
 * opens CheckoutActivity, saveAddress fills and submits the address form and returns to checkout,
 * pickDateAndSlot picks tomorrow and the first slot, and toPayment presses payment. guestToPayment
 * joins them, and OrderDescriptionActivityTest and PaymentOptionActivityTest reuse them. Whether a
 * login session exists decides the usertype extra, and whether adding an address goes through
 * MyAddressesActivity.
 */
package com.welbetec.storeapana;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class CheckoutActivityTest extends ShopTestBase {
    /**
     * ADDRESS runs parallel to FIELDS: ADDRESS[i] is typed into FIELDS[i], so both arrays must
     * keep the same length and order. The empty entries leave the second address line, landmark
     * and email blank.
     */
    static final String[] ADDRESS = {"Asha", "Rao", "12 MG Road", "", "", "Pune", "Maharashtra", "411001", "", "9876543210"};
    static final int[] FIELDS = {R.id.etFirstName, R.id.etLastName, R.id.etAddress1, R.id.etAddress2, R.id.etLandmark,
            R.id.etCity, R.id.etState, R.id.etPincode, R.id.etEmail, R.id.etMobile};

    /** A cart with two lines (subtotal 360), checked out from the cart screen as the session allows. */
    static CheckoutActivity checkoutFromCart() throws Exception {
        CartActivityTest.cart().addProduct("105", "Basmati Rice", "1 kg", "images/basmati-rice.png", "110", "120", "2", "5");
        CartActivityTest.cart().addProduct("107", "Sunflower Oil", "1 L", "images/sunflower-oil.png", "140", "150", "1", "5");
        CartActivity cart = CartActivityTest.openCartFromHome();
        // No login option is chosen on the cart screen, so without a session checkout opens with
        // usertype guest.
        click(cart, R.id.rlCheckout);
        return next(cart, CheckoutActivity.class);
    }

    static CheckoutActivity saveAddress(AddEditAddressActivity form) throws Exception {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(ADDRESS[i]);
        }
        click(form, R.id.btnSaveAddress);
        return next(form, CheckoutActivity.class);
    }

    /** Picks tomorrow and its first time slot. */
    static void pickDateAndSlot(CheckoutActivity checkout) throws Exception {
        // Calendar months count from zero, as DatePicker months do, so the month passes to
        // updateDate unchanged.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        click(checkout, R.id.txtDeliveryDate);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        press(DialogInterface.BUTTON_POSITIVE);
        click(checkout, R.id.txtDeliveryTime);
        // Accepts the time dialog as it opens, taking its first slot, which the tests expect to be
        // 09 AM - 03 PM.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static PaymentOptionActivity toPayment(CheckoutActivity checkout) throws Exception {
        pickDateAndSlot(checkout);
        click(checkout, R.id.btnPayment);
        return next(checkout, PaymentOptionActivity.class);
    }

    static PaymentOptionActivity guestToPayment() throws Exception {
        CheckoutActivity checkout = checkoutFromCart();
        click(checkout, R.id.llAddAddress);
        return toPayment(saveAddress(next(checkout, AddEditAddressActivity.class)));
    }

    @Test
    public void guestAddsAnAddressPicksDateAndSlotAndGoesToPayment() throws Exception {
        CheckoutActivity checkout = checkoutFromCart();
        assertEquals("guest", checkout.getIntent().getStringExtra("usertype"));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.llAddAddress).getVisibility());
        click(checkout, R.id.llAddAddress);
        checkout = saveAddress(next(checkout, AddEditAddressActivity.class));
        assertEquals("Asha Rao", text(checkout, R.id.txtFullName));
        assertEquals("Pune, Maharashtra", text(checkout, R.id.txtCityState));
        // The second address line was left blank, so its row is hidden.
        assertEquals(View.GONE, checkout.findViewById(R.id.txtAddress2).getVisibility());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        PaymentOptionActivity payment = toPayment(checkout);
        JSONObject details = new JSONObject(payment.getIntent().getStringExtra("jsonDetails"));
        // The date goes out as dd-MM-yyyy, with one added to the zero-based month: day 7 of
        // Calendar month 2 becomes 07-03-.
        assertEquals(String.format("%02d-%02d-%d", tomorrow.get(Calendar.DATE), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.YEAR)), details.getString("delivery_date"));
        assertEquals("09 AM - 03 PM", details.getString("delivery_time"));
        assertEquals("Asha", new JSONObject(payment.getIntent().getStringExtra("jsonAddress")).getString("bfirst_name"));
        assertEquals("9876543210", payment.getIntent().getStringExtra("user_mobile"));
        // A guest carries profile id 0, while a logged-in user carries the session's profile id
        // (2001 in the next test).
        assertEquals("0", payment.getIntent().getStringExtra("profile_id"));
        assertEquals("₹ 370.0", text(payment, R.id.txtTotalAmount));
    }

    @Test
    public void registeredUserAddsThenGetsTheLastAddressAndCanChooseIt() throws Exception {
        // The second and fifth arguments come back below as the profile id and as the mobile
        // passed to payment.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "2001", "Ravi", "Kumar", "9123456780", "");
        CheckoutActivity checkout = checkoutFromCart();
        assertEquals("register", checkout.getIntent().getStringExtra("usertype"));
        click(checkout, R.id.llAddAddress);
        MyAddressesActivity addresses = next(checkout, MyAddressesActivity.class);
        click(addresses, R.id.btnAddAddress);
        checkout = saveAddress(next(addresses, AddEditAddressActivity.class));
        assertEquals("Asha Rao", text(checkout, R.id.txtFullName));
        assertEquals("2001", checkout.getIntent().getStringExtra("profile_id"));

        // A fresh checkout now shows the last saved address and hides the add-address row. The
        // edit icon leads to the address list, which holds that one entry.
        checkout = checkoutFromCart();
        assertEquals(View.GONE, checkout.findViewById(R.id.llAddAddress).getVisibility());
        assertEquals("Asha Rao", text(checkout, R.id.txtFullName));
        click(checkout, R.id.imgEdit);
        addresses = next(checkout, MyAddressesActivity.class);
        assertEquals(1, ((android.widget.ListView) addresses.findViewById(R.id.lvAddresses)).getAdapter().getCount());
        org.robolectric.Shadows.shadowOf((android.widget.ListView) addresses.findViewById(R.id.lvAddresses)).performItemClick(0);
        checkout = next(addresses, CheckoutActivity.class);
        assertEquals("12 MG Road", text(checkout, R.id.txtAddress1));
        assertEquals("9123456780", toPayment(checkout).getIntent().getStringExtra("user_mobile"));
    }

    @Test
    public void paymentNeedsTimeSlotAndAddress() throws Exception {
        CheckoutActivity checkout = checkoutFromCart();
        click(checkout, R.id.btnPayment);
        // The time slot is checked before the address, so with neither set only the slot message
        // appears.
        assertEquals("Please select delivery time", toast());
        pickDateAndSlot(checkout);
        click(checkout, R.id.btnPayment);
        assertEquals("Please add a new address", toast());
    }

    @Test
    public void addressFormChecksRequiredFieldsAndMobile() throws Exception {
        CheckoutActivity checkout = checkoutFromCart();
        click(checkout, R.id.llAddAddress);
        AddEditAddressActivity form = next(checkout, AddEditAddressActivity.class);
        click(form, R.id.btnSaveAddress);
        assertEquals("Enter First Name", ((EditText) form.findViewById(R.id.etFirstName)).getError().toString());
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(ADDRESS[i]);
        }
        ((EditText) form.findViewById(R.id.etMobile)).setText("98765");
        click(form, R.id.btnSaveAddress);
        // Five digits fail the ten-digit mobile check, and no activity starts while a field is
        // flagged.
        assertEquals("Enter Valid 10 digits mobile no.", ((EditText) form.findViewById(R.id.etMobile)).getError().toString());
        assertEquals(null, org.robolectric.Shadows.shadowOf(form).getNextStartedActivity());
    }
}
