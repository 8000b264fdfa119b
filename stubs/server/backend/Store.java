// Stand-in for the app's backend (not available here): the in-memory data of stubs/server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Store {
    /** Driver access to taxi orders: FEE naira from the balance buys PERIOD_HOURS hours (api/access). */
    public static final int FEE = 500, PERIOD_HOURS = 12;
    /** Lists page size (api/v2/order/list, api/v2/auto/list); a counter-offer is open TRADE_SECONDS. */
    public static final int PAGE = 20, TRADE_SECONDS = 40;

    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, Integer> ids = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(File reference) throws IOException {
        JsonObject ref = new JsonParser().parse(new String(Files.readAllBytes(reference.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String t : new String[]{"cities", "colors", "car_marks", "car_models"})
            for (JsonElement e : ref.getAsJsonArray(t)) rows("ref:" + t).add(e.getAsJsonObject());
    }

    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> list = tables.get(table);
        if (list == null) tables.put(table, list = new ArrayList<>());
        return list;
    }

    public synchronized int nextId(String table) {
        int id = ids.containsKey(table) ? ids.get(table) + 1 : 1;
        ids.put(table, id);
        return id;
    }

    public synchronized JsonObject add(String table, JsonObject row) {
        row.addProperty("id", nextId(table));
        row.addProperty("created_at", date("dd.MM.yyyy HH:mm:ss", System.currentTimeMillis()));
        rows(table).add(row);
        return row;
    }

    public synchronized JsonObject find(String table, String key, Object value) {
        if (value == null) return null;
        for (JsonObject r : rows(table)) if (value.toString().equals(s(r, key))) return r;
        return null;
    }

    public synchronized JsonObject userByToken(String token) { return find("users", "token", token); }
    public synchronized JsonObject userByPhone(String phone) { return find("users", "phone", phone); }
    public synchronized JsonObject userById(Object id) { return find("users", "id", id); }

    public synchronized JsonObject addUser(String phone, String name, String surname, String middleName, String cityId) {
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone);
        u.addProperty("name", name);
        u.addProperty("surname", surname);
        u.addProperty("middle_name", middleName);
        u.addProperty("city_id", cityId);
        u.addProperty("avatar", "no image");
        String token;
        do token = code("0123456789abcdef", 40); while (userByToken(token) != null);
        u.addProperty("token", token);
        String promo;
        do promo = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 7); while (find("users", "promo_code", promo) != null);
        u.addProperty("promo_code", promo);
        u.addProperty("promo_code_access", 1);
        u.add("used_promo_code", JsonNull.INSTANCE);
        u.addProperty("balanse", 0);
        u.addProperty("bonus", 0);
        u.addProperty("driver_was", 0);
        u.addProperty("role", 1);
        u.addProperty("has_cargo", 0);
        for (String k : new String[]{"home_address", "home_lat", "home_lng", "work_address", "work_lat", "work_lng",
                "car", "access_date", "position_at"}) u.add(k, JsonNull.INSTANCE);
        u.addProperty("lat", 0);
        u.addProperty("lon", 0);
        return add("users", u);
    }

    /** Test code only: adds money to a user's balance; returns the new balance. */
    public synchronized int credit(String phone, int amount) {
        JsonObject u = userByPhone(phone);
        u.addProperty("balanse", u.get("balanse").getAsInt() + amount);
        return u.get("balanse").getAsInt();
    }

    /** Test code only: a news item as api/notifications lists it (image: a served path or null). */
    public synchronized JsonObject addNotification(String title, String text, String image) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("text", text);
        n.addProperty("image", image);
        return add("notifications", n);
    }


    public synchronized JsonObject user(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("car");
        v.addProperty("city", name("ref:cities", s(u, "city_id")));
        v.add("taxi_cars", car(u));
        v.addProperty("rating", rating(u));
        return v;
    }

    public synchronized JsonObject publicUser(JsonObject u) {
        JsonObject v = user(u);
        for (String k : new String[]{"token", "balanse", "bonus", "promo_code", "promo_code_access", "used_promo_code",
                "access_date", "access_until", "home_address", "home_lat", "home_lng", "work_address", "work_lat", "work_lng"}) v.remove(k);
        return v;
    }

    JsonElement car(JsonObject u) {
        if (!u.get("car").isJsonObject()) return JsonNull.INSTANCE;
        JsonObject c = u.getAsJsonObject("car").deepCopy();
        c.addProperty("car_mark", name("ref:car_marks", s(c, "car_mark_id")));
        c.addProperty("car_model", name("ref:car_models", s(c, "car_model_id")));
        JsonObject color = find("ref:colors", "id", s(c, "color_id"));
        c.add("color", color == null ? JsonNull.INSTANCE : color);
        return c;
    }

    public synchronized String name(String table, String id) {
        JsonObject r = find(table, "id", id);
        return r == null ? null : s(r, r.has("name") ? "name" : "name_en");
    }

    double rating(JsonObject u) {
        double sum = 0;
        int n = 0;
        for (JsonObject f : rows("feedback")) if (s(f, "driver_id").equals(s(u, "id"))) { sum += f.get("rating").getAsDouble(); n++; }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    public synchronized JsonObject taxi(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject p = userById(s(o, "passenger_id")), d = userById(s(o, "driver_id"));
        JsonObject passenger = new JsonObject();
        for (String k : new String[]{"id", "name", "surname", "middle_name", "phone", "avatar"}) passenger.add(k, p.get(k));
        v.add("passenger", passenger);
        v.add("driver", d == null ? JsonNull.INSTANCE : publicUser(d));
        return v;
    }

    public synchronized JsonObject newOrder(JsonObject o) {
        JsonObject v = o.deepCopy(), owner = userById(s(o, "user_id")), user = new JsonObject();
        for (String k : new String[]{"id", "name", "surname", "phone"}) user.add(k, owner.get(k));
        v.add("user", user);
        v.add("phone", owner.get("phone"));
        return v;
    }

    public synchronized JsonObject withOwner(JsonObject o, String key) {
        JsonObject v = o.deepCopy(), owner = userById(s(o, "user_id")), user = new JsonObject();
        for (String k : new String[]{"id", "name", "surname", "phone", "avatar"}) user.add(k, owner.get(k));
        v.add(key, user);
        return v;
    }


    public static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String date(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Africa/Lagos"));
        return f.format(new Date(millis));
    }

    String code(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }
}
