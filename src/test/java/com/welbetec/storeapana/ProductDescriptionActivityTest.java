package com.welbetec.storeapana;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ProductDescriptionActivityTest extends ShopTestBase {

    private ProductDescriptionActivity openFromList(String catId, String name) throws Exception {
        ProductActivity products = ProductFragmentTest.openCategory(catId);
        row(products, R.id.rvProducts, name).performClick();
        return next(products, ProductDescriptionActivity.class);
    }

    @Test
    public void detailsLoadSwitchUnitAndAdd() throws Exception {
        ProductDescriptionActivity details = openFromList("2", "Basmati Rice");
        assertEquals("Basmati Rice", text(details, R.id.txtName));
        assertEquals("Long grain aged basmati rice.", text(details, R.id.txtDescription).trim());
        assertEquals(View.VISIBLE, details.findViewById(R.id.llDisclaimer).getVisibility());
        assertEquals("₹ 110", text(details, R.id.txtSalePrice));

        chooseUnit(details.findViewById(R.id.txtUnits), 1);
        assertEquals("₹ 520", text(details, R.id.txtSalePrice));
        assertEquals("₹ 560", text(details, R.id.txtShowPrice));
        details.findViewById(R.id.btnAdd).performClick();
        details.findViewById(R.id.btn_plus).performClick();

        DatabaseHandler db = new DatabaseHandler(details);
        assertEquals("2", db.getQuantity("105", "5 kg"));
        assertEquals(1040.0, db.getAmounts()[0], 0.001);
        assertEquals(52.0, db.getAmounts()[1], 0.001);
    }

    @Test
    public void backFromASearchedProductListsTheSearchAgain() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((android.widget.EditText) search.findViewById(R.id.etSearch)).setText("tea");
        click(search, R.id.btnSearch);
        ProductsActivity results = next(search, ProductsActivity.class);
        row(results, R.id.rvProducts, "Masala Tea").performClick();
        ProductDescriptionActivity details = next(results, ProductDescriptionActivity.class);
        details.onBackPressed();
        results = next(details, ProductsActivity.class);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) results.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
    }

    @Test
    public void backFromASubcategorysProductListsItsCategory() throws Exception {
        ProductActivity products = ProductFragmentTest.openCategory("3");
        ((android.widget.Spinner) products.findViewById(R.id.spSubCategories)).setSelection(2);
        settle();
        row(products, R.id.rvProducts, "Instant Coffee").performClick();
        ProductDescriptionActivity details = next(products, ProductDescriptionActivity.class);
        details.onBackPressed();
        products = next(details, ProductActivity.class);
        assertEquals("3", products.getIntent().getStringExtra("cat_id"));
        assertEquals(3, ((android.support.v7.widget.RecyclerView) products.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
    }

    @Test
    public void outOfStockDetailsRefuseAdding() throws Exception {
        ProductDescriptionActivity details = openFromList("1", "Onion");
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgOFS).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.llKeyFeatures).getVisibility());
        details.findViewById(R.id.btnAdd).performClick();
        assertEquals("Product Out Of Stock !", toast());
        assertEquals(0, new DatabaseHandler(details).getTotalCartItems());
    }
}
