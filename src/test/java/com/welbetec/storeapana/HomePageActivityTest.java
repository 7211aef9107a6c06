/*
 * Launches the app at the home screen, checks its category list and opens one category.
 */
package com.welbetec.storeapana;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomePageActivityTest extends ShopTestBase {

    @Test
    public void launcherListsCategoriesAndOpensOne() throws Exception {
        HomePageActivity home = launchApp();
        ListView lvCategories = (ListView) home.findViewById(R.id.lvCategories);
        assertEquals(3, lvCategories.getAdapter().getCount());
        assertEquals("Beverages", lvCategories.getAdapter().getItem(2));

        // With this data, the category at position 2 opens ProductActivity with cat_id 3.
        shadowOf(lvCategories).performItemClick(2);
        ProductActivity products = next(home, ProductActivity.class);
        assertEquals("3", products.getIntent().getStringExtra("cat_id"));
    }
}
