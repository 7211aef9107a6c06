package com.welbetec.storeapana;

/**
 * Server endpoints, all built on BASE_URL, so changing it moves every request to another host.
 * Each path is appended directly, so BASE_URL must keep its trailing slash. It is read from the
 * system property storeapana.base_url when that is set.
 */
public class Constant {
    protected static final String BASE_URL = System.getProperty("storeapana.base_url", "https://grocery-shop.example/");
    protected static final String PRODUCT_URL = BASE_URL + "grocery_1/grocery/getProducts";
    protected static final String PRODUCT_DESC_URL = BASE_URL + "grocery_1/grocery/getProductDescription";
    protected static final String CATEGORY_URL = BASE_URL + "grocery_1/grocery/getCategories";
    protected static final String SUBCATEGORY_URL = BASE_URL + "grocery_1/grocery/getSubCategories";
    protected static final String SUBSUBCATEGORY_URL = BASE_URL + "grocery_1/grocery/getSubSubCategories";
    protected static final String HOME_URL = BASE_URL + "grocery_1/grocery/getHomeData";
    protected static final String SUGGESTION_URL = BASE_URL + "grocery_1/grocery/searchSuggestion";
    /**
     * ConfirmationCodeActivity uses this for login, sign up, OTP check and password reset, told
     * apart by the posted parameters.
     */
    protected static final String REGISTER_URL = BASE_URL + "grocery_1/grocery/userRegister";
    protected static final String ADDRESS_LIST_URL = BASE_URL + "grocery_1/grocery/userAddress";
    protected static final String CHANGE_PASSWORD_URL = BASE_URL + "grocery_1/grocery/changePassword";
    protected static final String SOCIAL_LOGIN_URL = BASE_URL + "grocery_1/grocery/socialLogin";
    protected static final String MY_ORDERS_URL = BASE_URL + "grocery_1/grocery/myOrders";
    protected static final String CONTACT_URL = BASE_URL + "grocery_1/grocery/contactUs";
    protected static final String TRACK_ORDER_URL = BASE_URL + "grocery_1/grocery/trackOrder";
    protected static final String SAVE_ORDER_URL = BASE_URL + "grocery_1/grocery/saveOrder";
    protected static final String STOCK_CHECK_URL = BASE_URL + "grocery_1/grocery/stockChecking";
    protected static final String CHECK_VERSION_URL = BASE_URL + "grocery_1/grocery/checkingVersion";
}
