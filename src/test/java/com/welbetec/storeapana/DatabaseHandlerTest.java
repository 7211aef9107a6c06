/*
 * Checks DatabaseHandler's cart sums directly, with no screen involved: line totals, GST, the
 * subtotal and GST pair from getAmounts, and the item count as quantities change.
 */
package com.welbetec.storeapana;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void totalsAndGstFollowQuantity() throws Exception {
        // Rice is 40 × 3 = 120 against a shown 150, with 5% GST of 6. Tea adds 100 and 12% GST of
        // 12, so getAmounts gives 220 and 18, and the item count sums quantities to 4.
        db.addProduct("1", "Rice", "1 kg", "", "40", "50", "3", "5");
        db.addProduct("2", "Tea", "250 g", "", "100", "100", "1", "12");
        JSONObject line = db.getCart().getJSONObject(0);
        assertEquals("120.0", line.getString("product_amount"));
        assertEquals("150.0", line.getString("product_show_amount"));
        assertEquals("6.0", line.getString("product_total_gst"));
        assertEquals(220.0, db.getAmounts()[0], 0.001);
        assertEquals(18.0, db.getAmounts()[1], 0.001);
        assertEquals(4, db.getTotalCartItems());

        db.updateQuantity("1 kg", "1", "1", "40", "50", "5");
        // At one bag of rice the sums drop to 40 + 100 = 140 and 2 + 12 = 14.
        assertEquals(140.0, db.getAmounts()[0], 0.001);
        assertEquals(14.0, db.getAmounts()[1], 0.001);
        // deleteOneProduct takes the size before the id, unlike getQuantity, which gives an empty
        // string once the line is gone.
        db.deleteOneProduct("250 g", "2");
        assertEquals("", db.getQuantity("2", "250 g"));
        assertEquals(1, db.getTotalCartItems());
    }
}
