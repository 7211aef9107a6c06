package com.welbetec.storeapana;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProductFragmentTest extends ShopTestBase {

    /** Opens the category from the home screen's list (ids "1" to "3" stand in that order). */
    static ProductActivity openCategory(String catId) throws Exception {
        HomePageActivity home = launchApp();
        shadowOf((ListView) home.findViewById(R.id.lvCategories)).performItemClick(Integer.parseInt(catId) - 1);
        ProductActivity products = next(home, ProductActivity.class);
        assertEquals(catId, products.getIntent().getStringExtra("cat_id"));
        return products;
    }

    @Test
    public void subcategoryNarrowsTheCategoryList() throws Exception {
        ProductActivity products = openCategory("2");
        assertEquals(3, ((android.support.v7.widget.RecyclerView) products.findViewById(R.id.rvProducts)).getAdapter().getItemCount());

        Spinner spSubCategories = (Spinner) products.findViewById(R.id.spSubCategories);
        assertEquals("Rice", spSubCategories.getAdapter().getItem(1));
        spSubCategories.setSelection(1);
        settle();
        assertEquals(2, ((android.support.v7.widget.RecyclerView) products.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        row(products, R.id.rvProducts, "Sona Masoori Rice");
    }

    @Test
    public void addCountsUpToStockAndTheBadgeFollows() throws Exception {
        ProductActivity products = openCategory("1");
        View tomato = row(products, R.id.rvProducts, "Tomato");
        tomato.findViewById(R.id.llAP).performClick();
        assertEquals("Item added in cart.", toast());
        tomato.findViewById(R.id.btn_plus).performClick();
        tomato.findViewById(R.id.btn_plus).performClick();
        assertEquals("3", text(tomato, R.id.txt_quantity));
        tomato.findViewById(R.id.btn_plus).performClick();
        assertEquals("Limited Quantity Available !", toast());
        assertEquals("3", text(tomato, R.id.txt_quantity));
        assertEquals(3, new DatabaseHandler(products).getTotalCartItems());
        assertEquals("3", text(products.getWindow().getDecorView(), R.id.txtNumberItems));

        for (int i = 0; i < 3; i++) {
            tomato.findViewById(R.id.btn_minus).performClick();
        }
        assertEquals("Remove item from cart.", toast());
        assertEquals(View.VISIBLE, tomato.findViewById(R.id.llAP).getVisibility());
        assertEquals(View.GONE, products.getWindow().getDecorView().findViewById(R.id.txtNumberItems).getVisibility());
    }

    @Test
    public void outOfStockIsRefused() throws Exception {
        ProductActivity products = openCategory("1");
        View onion = row(products, R.id.rvProducts, "Onion");
        assertEquals(View.VISIBLE, onion.findViewById(R.id.imgOFS).getVisibility());
        onion.findViewById(R.id.llAP).performClick();
        assertEquals("Product Out Of Stock !", toast());
        assertEquals(0, new DatabaseHandler(products).getTotalCartItems());
    }

    @Test
    public void pickedUnitIsTheOneAdded() throws Exception {
        ProductActivity products = openCategory("1");
        View banana = row(products, R.id.rvProducts, "Banana");
        chooseUnit(banana.findViewById(R.id.txtUnit), 1);
        assertEquals("12 pcs", text(banana, R.id.txtUnit));
        assertEquals("₹ 75", text(banana, R.id.txtSalePrice));
        assertEquals(View.VISIBLE, banana.findViewById(R.id.txtShowPrice).getVisibility());
        banana.findViewById(R.id.llAP).performClick();
        DatabaseHandler db = new DatabaseHandler(products);
        assertEquals("1", db.getQuantity("101", "12 pcs"));
        assertEquals(75.0, db.getAmounts()[0], 0.001);
    }
}
