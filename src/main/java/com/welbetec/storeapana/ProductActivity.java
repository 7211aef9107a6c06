/*
 * Shows one category's products through ProductFragment, with a spinner of subcategories loaded
 * from the server. Index 0 of the parallel subcategory lists is a local "All" entry that carries
 * the category's own id; later indices hold the server's subcategories in reply order.
 * showProducts replaces the fragment only when the status and id pair changes, and it keeps that
 * pair in shown. Up and Back both restart HomePageActivity and finish this screen.
 */
package com.welbetec.storeapana;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A category's products (ProductFragment), narrowed to one subcategory when one is chosen.
 */
public class ProductActivity extends AppCompatActivity {
    Context context;
    /**
     * shown holds status plus id of the fragment on screen; it starts as "" so the first
     * showProducts call always loads.
     */
    String cat_id, shown = "";
    ArrayList<String> subcategory_id = new ArrayList<>();
    ArrayList<String> subcategory_name = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cat_id = getIntent().getStringExtra("cat_id");

        // Seeds position 0 before the spinner or the request exist, so showProducts(0) can run at
        // once and "All" stays first.
        subcategory_id.add(cat_id);
        subcategory_name.add("All");
        showProducts(0);

        final Spinner spSubCategories = (Spinner) findViewById(R.id.spSubCategories);
        spSubCategories.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, subcategory_name));
        // A Spinner reports its initial selection 0 after layout; because shown already matches,
        // that call does not rebuild the fragment.
        spSubCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProducts(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("category_id", cat_id);
        HomePageActivity.post(context, Constant.SUBCATEGORY_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArraySubCategories = new JSONObject(response).getJSONArray("subcategories");
                    for (int i = 0; i < jsonArraySubCategories.length(); i++) {
                        subcategory_id.add(jsonArraySubCategories.getJSONObject(i).getString("id"));
                        subcategory_name.add(jsonArraySubCategories.getJSONObject(i).getString("name"));
                    }
                    ((ArrayAdapter) spSubCategories.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // "All" (position 0) is the whole category, any other position one subcategory.
    private void showProducts(int position) {
        // "0" asks for the whole category and "1" for one subcategory; with cat_id 7, position 0
        // gives the key "07".
        String status = position == 0 ? "0" : "1";
        if (!shown.equals(status + subcategory_id.get(position))) {
            shown = status + subcategory_id.get(position);
            // replace drops the previous ProductFragment in flProducts, so only one list is shown
            // at a time.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flProducts, ProductFragment.getInstance(status, subcategory_id.get(position)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up opens a fresh home screen and finishes this one, the same as Back.
            startActivity(new Intent(context, HomePageActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, HomePageActivity.class));
        finish();
    }
}
