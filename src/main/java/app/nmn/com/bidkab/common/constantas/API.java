/*
 * Holds every server endpoint as a constant built by appending a path to HOST, plus a few external
 * URLs and a retry-policy helper for multipart requests. Plain paths are used as they are. Paths
 * ending in a slash expect an id to be appended. Paths containing %s are String.format templates
 * whose placeholders are filled in order. All members are static, so the class is used mostly
 * without an instance.
 */
package app.nmn.com.bidkab.common.constantas;

import app.nmn.com.bidkab.helper.VolleyMultipartRequest;

import com.android.volley.DefaultRetryPolicy;

import java.util.concurrent.TimeUnit;

public class API {
    /**
     * Resolved once at class load from the JVM system property "api.host", falling back to the
     * default; the value must end with "/" because every path below is appended with no separator,
     * so a host H/ makes AUTH read H/api/auth.
     */
    public static final String HOST = System.getProperty("api.host", "https://203.0.113.10/");

    /**
     * Not based on HOST; callers append the coordinates after "latlng=".
     */
    public static final String GOOGLEADDRESS = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";


    public static final String AUTH = HOST + "api/auth";
    public static final String REGISTRATION = HOST + "api/register";

    public static final String CITIES = HOST + "api/cities";
    public static final String COLORS = HOST + "api/colors";
    public static final String MARKS = HOST + "api/car_marks";
    /**
     * The trailing slash means the caller appends an id directly; the same holds for
     * NOTIFICATION_BY_ID, CARGOGETORDERBYID, GETBETWEENCITYBYID, GETORDERBYID and USER_BY_ID.
     */
    public static final String MODELS = HOST + "api/car_model/";

    public static final String PROMOCODE = HOST + "api/promo";
    public static final String FEEDBACK = HOST + "api/feedback/create";

    /**
     * Fill with String.format(PAYMENT_1, token, amount); format inserts the values as given,
     * without URL-encoding them.
     */
    public static final String PAYMENT_1 = HOST + "api/woppay?token=%s&amount=%s";
    public static final String PAYMENT_2 = HOST + "api/balanse/translate/to/price";
    public static final String PAYMENT_3 = HOST + "api/balanse/translate/to/user";
    public static final String PAYMENT_4_1 = HOST + "api/woppay/sms?token=%s&amount=%s";
    /**
     * Three placeholders, filled in the order token, amount, sms_code.
     */
    public static final String PAYMENT_4_2 = HOST + "api/woppay?token=%s&amount=%s&sms_code=%s";
    public static final String PAYMENT_5 = HOST + "api/paystack/pay";


    public static final String NOTIFICATION = HOST + "api/notifications";
    public static final String NOTIFICATION_BY_ID = HOST + "api/notification/";


    public static final String CHECKACCESSPERIOD = HOST + "api/check";
    public static final String EDIT_USER_ADDRESS = HOST + "api/profile/address_edit";
    public static final String EDITPROFILE = HOST + "api/profile/edit";
    /**
     * Resolves to the same URL as EDITPROFILE.
     */
    public static final String DRIVERPROFILEEDIT = HOST + "api/profile/edit";

    /**
     * Two placeholders, type then token; FREE_LIST below takes three: type, page, city_id.
     */
    public static final String MY_AUTO = HOST + "api/v2/auto/my?type=%s&token=%s";
    public static final String FREE_LIST = HOST + "api/v2/auto/list?type=%s&page=%s&city_id=%s";

    public static final String INVITEFRIEND = HOST + "api/query_friend";
    public static final String MYFRIENDS = HOST + "api/friends";
    public static final String ACCEPTFRIEND = HOST + "api/accept_friend";
    public static final String DELETE_FRIEND = HOST + "api/friends/delete";

    public static final String CARGOLIST = HOST + "api/order/cargo/list";
    public static final String CARGOHISTORY = HOST + "api/order/cargo/history";
    public static final String CARGOACTIVE = HOST + "api/order/cargo/active";
    public static final String CARGOACCEPTED = HOST + "api/offer/create";
    public static final String CARGOGETORDERBYID = HOST + "api/order/cargo/get/";
    public static final String CARGOORDERFINISH = HOST + "api/order/cargo/end";
    public static final String CARGOORDERCANCEL = HOST + "api/order/cargo/cancel";
    public static final String CARGOCREATEORDER = HOST + "api/order/cargo/create";


    public static final String BETWEENCITYORDERLIST = HOST + "api/order/intercity/list";
    /**
     * Same URL as CARGOACCEPTED, so offers for both order kinds go to one endpoint.
     */
    public static final String BETWEENCITYACCEPT = HOST + "api/offer/create";
    public static final String BETWEENCUTYORDERCANCEL = HOST + "api/order/intercity/cancel";
    public static final String BETWEENCITYACCEPTDRIVER = HOST + "api/offer/accept";
    public static final String BETWEENCITYACTIVE = HOST + "api/order/intercity/active";
    public static final String BETWEENCITYHISTORY = HOST + "api/order/intercity/history";
    public static final String CREATEBETWEENCITY = HOST + "api/order/intercity/create";
    public static final String GETBETWEENCITYBYID = HOST + "api/order/intercity/get/";
    public static final String BETWEENCITYFINISHORDER = HOST + "api/order/intercity/end";

    public static final String MY_LIST = HOST + "api/v2/order/my?type=%s&token=%s";
    public static final String ORDER_LIST = HOST + "api/v2/order/list?type=%s&page=%s&city_id=%s";
    public static final String GETORDERBYID = HOST + "api/taxi_order/";
    public static final String DELETE_ORDER = HOST + "api/v2/order/remove";
    public static final String DELETE_AUTO = HOST + "api/v2/auto/remove";
    public static final String ORDERHISTORY = HOST + "api/order_history";
    public static final String ADDRESS_HISTORY = HOST + "api/order_address_history";
    public static final String CREATE_ORDER = HOST + "api/v2/order/create";
    public static final String CREATE_AUTO = HOST + "api/v2/auto/create";
    public static final String ACTIVATE = HOST + "api/v2/auto/activate";
    public static final String DEACTIVATE = HOST + "api/v2/auto/deactivate";
    public static final String SEND_FEEDBACK = HOST + "api/sendme";
    public static final String USER_BY_ID = HOST + "api/user/";
    public static final String TRANSITION = HOST + "api/transition";
    public static final String DRIVERACCESS = HOST + "api/access";
    public static final String DRIVERREG = HOST + "api/transition/driver";
    public static final String ADDSPECTECH = HOST + "api/create_special_car";
    public static final String SPECTECHLIST = HOST + "api/special_cars";
    public static final String TOYTAKSILIST = HOST + "api/toy_cars";
    public static final String ADDTOYCAR = HOST + "api/create_toy_car";
    public static final String CREATECARGO = HOST + "api/create_cargo_car";
    /**
     * An absolute external image URL, independent of HOST.
     */
    public static final String  IMAGE = "https://static.carthrottle.com/workspace/uploads/posts/2016/01/f90277dbf7dfe09d28623ee4e56d4ce1.jpg";
    /**
     * A marker string rather than a URL, for comparing against image fields.
     */
    public static final String  NOIMAGE = "no image";
    /**
     * Public so callers can hold an instance, as NotificationBroadcastReceiver does, even though
     * every member is static.
     */
    public API(){};

    /**
     * Sets an initial timeout of 30 seconds (30000 ms) and zero retries, so a timed-out request
     * goes straight to the error listener; the backoff multiplier has no effect with no retries.
     */
    public static void setDefaultPolicy(VolleyMultipartRequest request) {

        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
