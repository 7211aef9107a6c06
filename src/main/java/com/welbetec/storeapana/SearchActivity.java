/*
 * Reads a trimmed product name and opens ProductsActivity in search mode with it as "query"; an
 * empty entry shows an error on the field instead.
 */
package com.welbetec.storeapana;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Takes a product name and lists the matches in ProductsActivity.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final EditText etSearch = (EditText) findViewById(R.id.etSearch);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input of only spaces counts as empty.
                String query = etSearch.getText().toString().trim();
                if (query.isEmpty()) {
                    etSearch.setError("Enter Product Name");
                    etSearch.requestFocus();
                } else {
                    // This is ProductsActivity, a different class from the category screen
                    // ProductActivity, told by "type" to act on a search.
                    Intent intent = new Intent(SearchActivity.this, ProductsActivity.class);
                    intent.putExtra("type", "search");
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to the screen that opened search.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
