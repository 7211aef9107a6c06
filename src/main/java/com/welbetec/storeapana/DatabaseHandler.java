/*
 * Keeps a shopping cart in a local SQLite table, one row per product id and unit pair, with every
 * price and quantity stored as text. Writers (addProduct, updateQuantity) parse the per-unit
 * figures, derive line totals and store both. Readers sum those stored totals, add up quantities,
 * or copy each row into JSON, and deletion works on one pair or on the whole table. Every public
 * method opens its own database handle and closes it before returning. Calls therefore need no
 * order beyond the table existing, which onCreate ensures on first open.
 */
package com.welbetec.storeapana;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to the database name and version below; SQLiteOpenHelper calls onCreate once when the
 * database file is first created and onUpgrade when the version number rises.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Grocery";

    // Cart Table
    private static final String TABLE_CART = "cart";

    //all columns of Cart Table
    private static final String KEY_ID = "id";
    /**
     * Product id and unit together pick out a cart line in every where-clause below, yet the table
     * itself enforces no uniqueness on that pair.
     */
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_PRODUCT_IMAGE = "product_image";
    private static final String KEY_PRODUCT_UNIT = "product_unit";
    /**
     * Held as text; getTotalCartItems parses it with Integer.parseInt while the writers use
     * Double.parseDouble, so only whole-number text works for both.
     */
    private static final String KEY_PRODUCT_QUANTITY = "product_quantity";
    private static final String KEY_PRODUCT_SELL_PRICE = "product_per_sell_price";
    private static final String KEY_PRODUCT_TOTAL_SELL_PRICE = "product_total_sell_price";
    private static final String KEY_PRODUCT_SHOW_PRICE = "product_per_show_price";
    private static final String KEY_PRODUCT_TOTAL_SHOW_PRICE = "product_total_show_price";
    /**
     * A percentage: the line GST is quantity times per-unit sell price times this value divided by
     * 100, never based on the show price.
     */
    private static final String KEY_PRODUCT_GST = "product_per_gst";
    private static final String KEY_PRODUCT_TOTAL_GST = "product_total_gst";



    /**
     * Replaced with a fresh array on every getCart call and returned to the caller; no other
     * method reads it.
     */
    JSONArray jsonArrayCart = null;

    /**
     * All product columns are TEXT, so numeric values come back as the exact strings written and
     * are parsed again wherever they are summed.
     */
    String CREATE_CART_TABLE = "CREATE TABLE " + TABLE_CART + '(' +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_PRODUCT_ID + " TEXT," +
            KEY_PRODUCT_IMAGE + " TEXT," +
            KEY_PRODUCT_NAME + " TEXT," +
            KEY_PRODUCT_UNIT + " TEXT," +
            KEY_PRODUCT_QUANTITY + " TEXT," +
            KEY_PRODUCT_SELL_PRICE + " TEXT," +
            KEY_PRODUCT_TOTAL_SELL_PRICE + " TEXT," +
            KEY_PRODUCT_SHOW_PRICE + " TEXT," +
            KEY_PRODUCT_TOTAL_SHOW_PRICE + " TEXT," +
            KEY_PRODUCT_GST + " TEXT," +
            KEY_PRODUCT_TOTAL_GST + " TEXT)";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CART_TABLE);
    }

    /**
     * Empty, so raising DATABASE_VERSION keeps the existing table as it is and runs no migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a new row without checking whether the id and unit pair already exists; a second
     * call with the same pair leaves two rows, which updateQuantity and deleteOneProduct then both
     * match. A non-numeric quantity, price or GST string throws NumberFormatException before the
     * database is opened. Always returns true.
     */
    public boolean addProduct(String product_id,String product_name,String product_unit,String product_image,
                              String product_per_sell_price,String product_per_show_price,String product_quantity,
                              String product_per_gst) {

        // Example: quantity "2" and sell price "50" give "100.0"; with GST "5", the GST total
        // becomes 2*50*5/100 = "5.0".
        String product_total_sell_price = String.valueOf(Double.parseDouble(product_quantity)*Double.parseDouble(product_per_sell_price));
        String product_total_show_price = String.valueOf(Double.parseDouble(product_quantity)*Double.parseDouble(product_per_show_price));
        String product_total_gst = String.valueOf(Double.parseDouble(product_quantity)*Double.parseDouble(product_per_sell_price)*Double.parseDouble(product_per_gst)/100);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, product_id);
        values.put(KEY_PRODUCT_IMAGE, product_image);
        values.put(KEY_PRODUCT_NAME, product_name);
        values.put(KEY_PRODUCT_UNIT, product_unit);
        values.put(KEY_PRODUCT_QUANTITY, product_quantity);
        values.put(KEY_PRODUCT_SELL_PRICE, product_per_sell_price);
        values.put(KEY_PRODUCT_TOTAL_SELL_PRICE, product_total_sell_price);
        values.put(KEY_PRODUCT_SHOW_PRICE, product_per_show_price);
        values.put(KEY_PRODUCT_TOTAL_SHOW_PRICE, product_total_show_price);
        values.put(KEY_PRODUCT_GST, product_per_gst);
        values.put(KEY_PRODUCT_TOTAL_GST, product_total_gst);
        db.insert(TABLE_CART,null,values);
        db.close();
        return true;
    }

    /**
     * Adds up the quantity column over all rows; an empty cart yields 0, and a quantity stored as
     * decimal text such as "1.5" throws NumberFormatException.
     */
    public int getTotalCartItems() {
        int item_quantity = 0;
        SQLiteDatabase db = DatabaseHandler.this.getReadableDatabase();
        String[] columns = { KEY_PRODUCT_QUANTITY };
        Cursor cursor = db.query(TABLE_CART, columns, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            item_quantity = item_quantity + Integer.parseInt( cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_QUANTITY)));
        }
        cursor.close();
        db.close();
        return item_quantity;
    }

    /**
     * Returns a two-element array: index 0 is the sum of the stored line sell totals, index 1 the
     * sum of the stored line GST totals, and both are 0.0 for an empty cart. It reads the stored
     * totals rather than recomputing them, so they reflect whatever addProduct or updateQuantity
     * last wrote.
     */
    public Double[] getAmounts() {

        Double tamount = 0.0;
        Double tgstamount = 0.0;
        Double[] listamount = new Double[2];

        SQLiteDatabase db = DatabaseHandler.this.getReadableDatabase();
        String[] columns = { KEY_PRODUCT_TOTAL_SELL_PRICE,KEY_PRODUCT_TOTAL_GST };
        Cursor cursor = db.query(TABLE_CART, columns, null, null, null, null, null);
        while (cursor.moveToNext())
        {

            tamount = tamount + Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TOTAL_SELL_PRICE)));
            tgstamount = tgstamount + Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TOTAL_GST)));

        }
        listamount[0] = tamount;
        listamount[1] = tgstamount;

        cursor.close();
        db.close();
        return listamount;
    }

   /**
    * Builds one JSON object per row in query order; some JSON keys differ from the column names,
    * e.g. product_sale_price, product_amount and product_show_amount.
    */
   public JSONArray getCart(){
        jsonArrayCart = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = { KEY_PRODUCT_ID,KEY_PRODUCT_IMAGE,KEY_PRODUCT_NAME,KEY_PRODUCT_UNIT ,
                KEY_PRODUCT_QUANTITY,KEY_PRODUCT_SELL_PRICE,KEY_PRODUCT_TOTAL_SELL_PRICE,
                KEY_PRODUCT_SHOW_PRICE,KEY_PRODUCT_TOTAL_SHOW_PRICE,KEY_PRODUCT_GST,KEY_PRODUCT_TOTAL_GST};

        Cursor cursor = db.query(TABLE_CART, columns, null, null, null, null, null);

        while (cursor.moveToNext()) {

            String product_id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_ID));
            String product_image = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_IMAGE));
            String product_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_NAME));
            String product_unit = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_UNIT));
            String product_quantity = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_QUANTITY));
            String product_sell_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_SELL_PRICE));
            String product_total_sell_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TOTAL_SELL_PRICE));
            String product_show_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_SHOW_PRICE));
            String product_total_show_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TOTAL_SHOW_PRICE));
            String product_gst = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_GST));
            String product_total_gst = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TOTAL_GST));


            JSONObject json = new JSONObject();

            try {
                json.put("product_id",product_id);
                json.put("product_image",product_image);
                json.put("product_name",product_name);
                json.put("product_unit",product_unit);
                json.put("product_quantity",product_quantity);
                json.put("product_sale_price",product_sell_price);
                json.put("product_amount",product_total_sell_price);
                json.put("product_show_price",product_show_price);
                json.put("product_show_amount",product_total_show_price);
                json.put("product_gst",product_gst);
                json.put("product_total_gst",product_total_gst);
            } catch (JSONException e) {
                // Only printed; the object is still appended below with whatever keys were set
                // before the failure.
                e.printStackTrace();
            }
            jsonArrayCart.put(json);

        }
        cursor.close();
        db.close();
        return jsonArrayCart;
    }


    /**
     * Removes every row matching both id and unit; the parameters arrive unit first, id second,
     * while the bound arguments are ordered id then unit to match the selection.
     */
    public void deleteOneProduct(String product_unit,String product_id) {

        SQLiteDatabase db = getWritableDatabase();
        String selection = KEY_PRODUCT_ID + " =? AND " + KEY_PRODUCT_UNIT + " =?";
        String[] selectionArgs = { product_id,product_unit };
        db.delete(TABLE_CART, selection, selectionArgs);
        db.close();
    }

    /**
     * Empties the table but keeps it, so AUTOINCREMENT ids continue from the last value rather
     * than restarting.
     */
    public void deleteCart() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CART, null, null);
        db.close();
    }

    /**
     * Recomputes the three totals as addProduct does and overwrites quantity, prices and totals on
     * every row with the given id and unit; image and name stay unchanged. If no row matches,
     * nothing is written and true is still returned.
     */
    public boolean updateQuantity(String product_unit, String product_id,String product_quantity,String product_per_sell_price,
                               String product_per_show_price,String product_per_gst) {
        String product_total_sell_price = String.valueOf(Double.parseDouble(product_quantity)*Double.parseDouble(product_per_sell_price));
        String product_total_show_price = String.valueOf(Double.parseDouble(product_quantity)*Double.parseDouble(product_per_show_price));
        String product_total_gst = String.valueOf(Double.parseDouble(product_quantity)*Double.parseDouble(product_per_sell_price)*Double.parseDouble(product_per_gst)/100);
        SQLiteDatabase db = this.getWritableDatabase();
        String strFilter = KEY_PRODUCT_ID + " =? AND " + KEY_PRODUCT_UNIT + " =?";
        String[] args = new String[] { product_id, product_unit };

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_QUANTITY, product_quantity);
        values.put(KEY_PRODUCT_SELL_PRICE, product_per_sell_price);
        values.put(KEY_PRODUCT_TOTAL_SELL_PRICE, product_total_sell_price);
        values.put(KEY_PRODUCT_SHOW_PRICE, product_per_show_price);
        values.put(KEY_PRODUCT_TOTAL_SHOW_PRICE, product_total_show_price);
        values.put(KEY_PRODUCT_GST, product_per_gst);
        values.put(KEY_PRODUCT_TOTAL_GST, product_total_gst);
        db.update(TABLE_CART, values, strFilter, args);
        db.close();
        return true;
    }

    /**
     * The limit of 1 stops after the first match, so the count is either 0 or 1.
     */
    public boolean exists(String product_id, String product_unit) {
        SQLiteDatabase db = DatabaseHandler.this.getReadableDatabase();
        String[] columns = { KEY_PRODUCT_ID,KEY_PRODUCT_UNIT };
        String selection = KEY_PRODUCT_ID + " =? AND " + KEY_PRODUCT_UNIT + " =?";
        String[] selectionArgs = { product_id,product_unit };
        String limit = "1";

        Cursor cursor = db.query(TABLE_CART, columns, selection, selectionArgs, null, null, null, limit);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Returns the quantity text of the first matching row, or an empty string when no row matches.
     */
    public String getQuantity(String product_id, String product_unit) {
        SQLiteDatabase db = DatabaseHandler.this.getReadableDatabase();
        String[] columns = { KEY_PRODUCT_QUANTITY };
        String selection = KEY_PRODUCT_ID + " =? AND " + KEY_PRODUCT_UNIT + " =?";
        String[] selectionArgs = { product_id,product_unit };
        String limit = "1";
        String product_quantity = "";

        Cursor cursor = db.query(TABLE_CART, columns, selection, selectionArgs, null, null, null, limit);
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
             product_quantity = cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_QUANTITY));
        }
        cursor.close();
        db.close();
        return product_quantity;
    }

}
