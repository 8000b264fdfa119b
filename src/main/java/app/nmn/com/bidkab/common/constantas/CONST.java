/*
 * Shared string keys and fixed values used across the app. These include the SharedPreferences
 * file name and its keys, Bundle argument keys, category strings for orders and autos, payment
 * identifiers, and timing and distance numbers.
 */
package app.nmn.com.bidkab.common.constantas;

public class CONST {
    /**
     * Name of the preferences file; NotificationBroadcastReceiver opens it with MODE_PRIVATE to
     * read SHARED_TOKEN.
     */
    public static final String SHARED_MAIN = "ARZANTAKSI";
    public static final String SHARED_SPLASH = "splash";
    public static final String SHARED_CONNECT = "connect";
    public static final String SHARED_TOKEN = "token";
    /**
     * Default passed to getString when a key is absent, so callers can compare a result against it
     * to detect a missing value; the receiver sends it as the token when none is stored.
     */
    public static final String SHARED_NO_VAL = "noval";
    public static final String SHARED_USER_ID = "user_id";
    public static final String SHARED_ROLE = "role";
        public static final String SHARED_PHONE = "phone";

    public static final String SHARED_DRIVER_CITY_ID = "driver_city_id";
    public static final String SHARED_CLIENT_CITY_ID = "client_city_id";
    /**
     * Its key string differs from SHARED_DRIVER_CITY_ID, so the two values are stored separately.
     */
    public static final String SHARED_CLIENT_OLD_CITY_ID = "driver_city_id_old";

    public static final String SHARED_LANG = "lang";

    public static final String BUNDLE_URL = "url";
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_AMOUNT = "amount";
    public static final String BUNDLE_REQUEST_CODE = "request_code";
    public static final String BUNDLE_SMS = "sms";
    /**
     * Same string as SHARED_TRADE, but one keys a Bundle and the other a preferences entry, so
     * they do not collide.
     */
    public static final String BUNDLE_TRADE = "trade";
    public static final String BUNDLE_ORDER = "order";
    public static final String BUNDLE_DRIVER = "driver";

    /**
     * Order categories end in "_orders" and the matching auto categories end in "_autos".
     */
    public static final String TOY_TAXI = "toy_orders";
    public static final String CARGO = "cargo_orders";
    public static final String BETWEENCITY = "intercity_orders";
    public static final String SPECTECH = "special_orders";
    public static final String TOY_AUTO = "toy_autos";
    public static final String CARGO_AUTO = "cargo_autos";
    public static final String BETWEENCITY_AUTO = "intercity_autos";
    public static final String SPECTECH_AUTO = "special_autos";
    public static final String MOTO_AUTO = "moto_autos";
    public static final String MOTO = "moto_orders";

    public static final String KASSA = "kassa";
    public static final String QIWI = "qiwi";

    public static final String SHARED_ORDER_ID = "order_id";
    public static final String SHARED_TRADE = "trade";
    public static final String SHARED_TRADE_ORDER_ID = "trade_order_id";
    public static final String SHARED_TRADE_DRIVER_ID = "trade_driver_id";
    public static final String SHARED_TRADE_PRICE = "trade_price";
    public static final int OFFER_DELAY = 40000;
    public static final int USER_OFFER_DELAY = 15000;
    /**
     * Evaluates to 60000.
     */
    public static final int LOCATION_DELAY = 1000 * 60;

    public static final int LOCATION_DISTANCE = 100;
}
