package com.welbetec.storeapana;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ShopTestBase {

    private ProductsActivity search(SearchActivity search, String query) throws Exception {
        ((EditText) search.findViewById(R.id.etSearch)).setText(query);
        click(search, R.id.btnSearch);
        return next(search, ProductsActivity.class);
    }

    @Test
    public void searchFromHomeListsMatchingProducts() throws Exception {
        HomePageActivity home = launchApp();
        shadowOf(home).clickMenuItem(R.id.bar_search);
        SearchActivity search = next(home, SearchActivity.class);

        ProductsActivity results = search(search, "rice");
        assertEquals(2, ((RecyclerView) results.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        row(results, R.id.rvProducts, "Basmati Rice");
        row(results, R.id.rvProducts, "Sona Masoori Rice");
    }

    @Test
    public void emptyQueryAndNoMatch() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        click(search, R.id.btnSearch);
        assertEquals("Enter Product Name", ((EditText) search.findViewById(R.id.etSearch)).getError().toString());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        ProductsActivity results = search(search, "caviar");
        assertEquals(View.GONE, results.findViewById(R.id.nsvProducts).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.rlNoProducts).getVisibility());
    }
}
