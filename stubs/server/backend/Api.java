// Stand-in for the app's backend (not available here): the HTTP endpoints under api/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Store.s;

class Api {
    static final List<String> TYPES = Arrays.asList("intercity_orders", "cargo_orders", "special_orders", "toy_orders", "moto_orders",
            "intercity_autos", "cargo_autos", "special_autos", "toy_autos", "moto_autos");
    static final String[] DOCUMENTS = {"card_photo", "card_photo_2", "tech_photo", "tech_photo_2", "prava_photo", "prava_photo_2", "car_photo", "car_photo_2"};

    static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().serializeNulls().create();

    private final Server server;
    private final Store st;

    Api(Server server) {
        this.server = server;
        st = server.store;
    }

    static JsonObject reply(int code, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode ", code);
        o.addProperty("statusCode", code);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    static JsonObject ok(JsonElement result) { return reply(200, result); }

    static JsonObject map(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    List<JsonObject> where(String table, String... kv) {
        List<JsonObject> list = new ArrayList<>();
        rows:
        for (JsonObject o : st.rows(table)) {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] == null || !kv[i + 1].equals(s(o, kv[i]))) continue rows;
            list.add(o);
        }
        Collections.reverse(list);
        return list;
    }

    JsonObject call(String path, Server.Request r) {
        String id = path.replaceFirst(".*/", "");
        JsonObject o;
        if (path.startsWith("car_model/")) {
            JsonArray a = new JsonArray();
            for (JsonObject m : st.rows("ref:car_models")) if (id.equals(s(m, "car_mark_id"))) a.add(map("id", m.get("id"), "name", s(m, "name")));
            return ok(a);
        }
        if (path.startsWith("taxi_order/")) {
            o = st.find("taxi_orders", "id", id);
            return o != null && o.get("step").getAsInt() >= 1 && o.get("step").getAsInt() <= 4 ? ok(st.taxi(o)) : reply(404, null);
        }
        if (path.startsWith("user/")) return (o = st.userById(id)) == null ? reply(404, null) : ok(st.publicUser(o));
        if (path.startsWith("notification/")) return (o = st.find("notifications", "id", id)) == null ? reply(404, null) : ok(o);
        if (path.matches("order/(intercity|cargo)/get/.*")) {
            o = legacy(path.split("/")[1], id);
            return o == null ? reply(404, null) : ok(legacyView(o));
        }
        switch (path) {
            case "auth":
                return (o = st.userByPhone(r.get("phone"))) == null ? reply(404, null) : ok(st.user(o));
            case "register": {
                if (blank(r.get("phone")) || blank(r.get("name")) || blank(r.get("surname")) || st.find("ref:cities", "id", r.get("city_id")) == null)
                    return reply(400, null);
                o = st.userByPhone(r.get("phone"));
                if (o == null) {
                    o = st.addUser(r.get("phone"), r.get("name"), r.get("surname"), r.get("middle_name"), r.get("city_id"));
                    if (r.files.containsKey("avatar")) o.addProperty("avatar", server.save("avatars", r.files.get("avatar")));
                }
                return ok(st.user(o));
            }
            case "cities":
            case "colors":
            case "car_marks":
                return ok(Store.array(st.rows("ref:" + path)));
            case "notifications":
                return ok(Store.array(where("notifications")));
            case "v2/order/list":
            case "v2/auto/list":
                return page(path.contains("auto") ? "autos" : "orders", r);
            case "order/intercity/list":
            case "order/cargo/list":
                return legacyList(where("legacy", "kind", path.split("/")[1], "step", "1"));
            case "paystack/pay": {
                o = reply(401, null); // billing is not available here: nothing is ever paid
                o.addProperty("status", false);
                o.add("data", JsonNull.INSTANCE);
                return o;
            }
        }
        JsonObject me = st.userByToken(r.get("token"));
        if (me == null) return reply(404, null);
        String myId = s(me, "id");
        long now = System.currentTimeMillis();
        switch (path) {
            case "transition":
                if ("2".equals(r.get("role")) && !"1".equals(s(me, "driver_was"))) return reply(401, null);
                me.addProperty("role", "2".equals(r.get("role")) ? 2 : 1);
                return ok(st.user(me));
            case "transition/driver":
                profile(me, r);
                if (!me.get("car").isJsonObject()) return reply(400, null);
                me.addProperty("driver_was", 1);
                me.addProperty("role", 2);
                return ok(st.user(me));
            case "profile/edit":
                profile(me, r);
                return ok(st.user(me));
            case "profile/address_edit":
                for (String k : new String[]{"home", "work"})
                    if (r.get(k + "_address") != null) {
                        me.addProperty(k + "_address", r.get(k + "_address"));
                        me.addProperty(k + "_lat", num(r.get(k + "_lat")));
                        me.addProperty(k + "_lng", num(r.get(k + "_lng")));
                    }
                return ok(st.user(me));
            case "check":
                return reply(me.get("access_until") != null && me.get("access_until").getAsLong() > now ? 200 : 401, map("access_date", s(me, "access_date")));
            case "access": {
                if (me.get("access_until") == null || me.get("access_until").getAsLong() <= now) {
                    if (me.get("balanse").getAsInt() < Store.FEE) return reply(401, map("access_date", s(me, "access_date")));
                    long until = now + Store.PERIOD_HOURS * 3600000L;
                    me.addProperty("balanse", me.get("balanse").getAsInt() - Store.FEE);
                    me.addProperty("access_until", until);
                    me.addProperty("access_date", Store.date("yyyy-MM-dd HH:mm:ss", until));
                    st.add("payments", map("user_id", myId, "provider", "access", "amount", Store.FEE));
                }
                return ok(map("access_date", s(me, "access_date")));
            }
            case "order_history": {
                JsonArray a = new JsonArray();
                for (JsonObject t : where("taxi_orders", me.get("role").getAsInt() == 2 ? "driver_id" : "passenger_id", myId, "step", "5")) a.add(st.taxi(t));
                return reply(a.size() == 0 ? 404 : 200, a);
            }
            case "order_address_history": {
                JsonArray a = new JsonArray();
                List<String> seen = new ArrayList<>();
                for (JsonObject t : where("taxi_orders", "passenger_id", myId))
                    if (seen.size() < 10 && !seen.contains(s(t, "from"))) {
                        seen.add(s(t, "from"));
                        a.add(map("from", s(t, "from"), "from_lat", t.get("from_lat"), "from_lon", t.get("from_lon")));
                    }
                return ok(a);
            }
            case "feedback/create": {
                JsonObject driver = st.userById(r.get("driver_id"));
                o = st.find("taxi_orders", "id", r.get("parent_id"));
                if (driver == null || "taxi_orders".equals(r.get("parent_type"))
                        && (o == null || !myId.equals(s(o, "passenger_id")) || !s(driver, "id").equals(s(o, "driver_id")))) return reply(404, null);
                if (where("feedback", "author_id", myId, "parent_type", r.get("parent_type"), "parent_id", r.get("parent_id")).isEmpty())
                    st.add("feedback", map("author_id", myId, "driver_id", s(driver, "id"), "parent_type", r.get("parent_type"),
                            "parent_id", r.get("parent_id"), "rating", num(r.get("rating")), "text", r.get("text")));
                return ok(null);
            }
            case "v2/order/create":
            case "v2/auto/create": {
                boolean auto = path.contains("auto");
                String type = r.get("type");
                if (!TYPES.contains(type) || type.endsWith("_autos") != auto) return reply(400, null);
                if (auto && !"1".equals(s(me, "driver_was"))) return reply(401, null);
                o = map("type", type, "user_id", myId, "city_id", s(me, "city_id"), "from", r.get("from"), "to", r.get("to"), "price", r.get("price"),
                        "description", r.get("description"), "out_date", r.get("out_date"), "status", "1");
                JsonArray images = new JsonArray();
                for (Map.Entry<String, Server.Upload> f : r.files.entrySet())
                    if (f.getKey().startsWith("images")) images.add(map("id", st.nextId("images"), "path", server.save(auto ? "autos" : "orders", f.getValue())));
                o.add("images", images);
                return ok(st.newOrder(st.add(auto ? "autos" : "orders", o)));
            }
            case "v2/order/my":
            case "v2/auto/my": {
                JsonArray a = new JsonArray();
                for (JsonObject x : where(path.contains("auto") ? "autos" : "orders", "user_id", myId, "type", r.get("type"))) a.add(st.newOrder(x));
                return ok(a);
            }
            case "v2/order/remove":
            case "v2/auto/remove":
            case "v2/auto/activate":
            case "v2/auto/deactivate": {
                String table = path.contains("auto") ? "autos" : "orders";
                o = st.find(table, "id", r.get(table.equals("autos") ? "auto_id" : "order_id"));
                if (o == null || !myId.equals(s(o, "user_id"))) return reply(404, null);
                if (path.endsWith("remove")) st.rows(table).remove(o);
                else o.addProperty("status", path.endsWith("/activate") ? "1" : "0");
                return ok(null);
            }
            case "order/intercity/active":
            case "order/cargo/active":
                return legacyList(where("legacy", "kind", path.split("/")[1], "driver_id", myId, "step", "2"));
            case "order/intercity/history":
            case "order/cargo/history":
                return legacyList(where("legacy", "kind", path.split("/")[1], "user_id", myId));
            case "order/intercity/create":
            case "order/cargo/create":
                return ok(legacyView(st.add("legacy", map("kind", path.split("/")[1], "user_id", myId, "driver_id", null, "from", r.get("from"),
                        "to", r.get("to"), "price", r.get("price"), "text", r.get("text"), "date", r.get("date"),
                        "document", r.get("document"), "bargain", r.get("bargain"), "step", 1))));
            case "order/intercity/cancel":
            case "order/cargo/cancel":
            case "order/intercity/end":
            case "order/cargo/end": {
                o = legacy(path.split("/")[1], r.get("order_id"));
                boolean end = path.endsWith("end");
                int step = o == null ? 0 : o.get("step").getAsInt();
                if (o == null || !(myId.equals(s(o, "user_id")) || end && myId.equals(s(o, "driver_id"))) || (end ? step != 2 : step == 0 || step == 3))
                    return reply(404, null);
                o.addProperty("step", end ? 3 : 0);
                return ok(legacyView(o));
            }
            case "offer/create": {
                o = legacy(String.valueOf(r.get("parent_type")).replace("_orders", ""), r.get("parent_id"));
                if (o == null || o.get("step").getAsInt() != 1) return reply(404, null);
                if (!where("offers", "parent_id", s(o, "id"), "driver_id", myId).isEmpty()) return reply(401, null);
                return ok(st.add("offers", map("parent_type", r.get("parent_type"), "parent_id", s(o, "id"), "driver_id", myId, "status", "pending")));
            }
            case "offer/accept": {
                JsonObject offer = r.get("offer_id") != null ? st.find("offers", "id", r.get("offer_id"))
                        : where("offers", "parent_id", r.get("parent_id"), "driver_id", r.get("driver_id")).stream().findFirst().orElse(null);
                o = offer == null ? null : st.find("legacy", "id", s(offer, "parent_id"));
                if (o == null || !myId.equals(s(o, "user_id")) || o.get("step").getAsInt() != 1) return reply(404, null);
                o.addProperty("driver_id", s(offer, "driver_id"));
                o.addProperty("step", 2);
                offer.addProperty("status", "accepted");
                return ok(legacyView(o));
            }
            case "create_special_car":
                return ok(st.add("special_cars", map("user_id", myId, "info", r.get("info"), "text", r.get("text"))));
            case "create_toy_car":
                return ok(st.add("toy_cars", map("user_id", myId, "car_mark_id", r.get("car_mark_id"), "car_model_id", r.get("car_model_id"),
                        "year", r.get("year"), "color_id", r.get("color_id"), "price", r.get("price"))));
            case "create_cargo_car": {
                o = new JsonObject();
                for (Map.Entry<String, String> p : r.params.entrySet()) if (!p.getKey().equals("token")) o.addProperty(p.getKey(), p.getValue());
                o.addProperty("user_id", myId);
                me.addProperty("has_cargo", 1);
                return ok(st.add("cargo_cars", o));
            }
            case "special_cars":
            case "toy_cars": {
                JsonArray a = new JsonArray();
                for (JsonObject c : where(path, "user_id", myId)) {
                    JsonObject v = st.withOwner(c, "user");
                    if (path.equals("toy_cars")) {
                        v.addProperty("car_mark", st.name("ref:car_marks", s(c, "car_mark_id")));
                        v.addProperty("car_model", st.name("ref:car_models", s(c, "car_model_id")));
                        v.addProperty("color", st.name("ref:colors", s(c, "color_id")));
                    }
                    a.add(v);
                }
                return ok(a);
            }
            case "promo": {
                if (s(me, "used_promo_code") != null) return reply(403, null);
                o = st.find("users", "promo_code", r.get("promo_code"));
                if (o == null || o == me) return reply(404, null);
                me.addProperty("used_promo_code", s(o, "promo_code"));
                me.addProperty("promo_code_access", 0);
                st.add("promo_usages", map("user_id", myId, "owner_id", s(o, "id"), "code", s(o, "promo_code")));
                return ok(st.user(me));
            }
            case "woppay":
            case "woppay/sms":
                return reply(401, null); // billing is not available here: nothing is ever paid
            case "balanse/translate/to/price":
            case "balanse/translate/to/user": {
                boolean toUser = path.endsWith("user");
                JsonObject to = toUser ? byPhone(r.get("phone")) : me;
                if (to == null || toUser && to == me) return reply(404, null);
                int amount = (int) num(r.get("balanse")), balance = me.get("balanse").getAsInt();
                if (amount <= 0 || amount != num(r.get("balanse")) || amount > balance) return reply(401, null);
                me.addProperty("balanse", balance - amount);
                String key = toUser ? "balanse" : "bonus";
                to.addProperty(key, to.get(key).getAsInt() + amount);
                st.add("payments", map("user_id", myId, "provider", "transfer", "to_user_id", s(to, "id"), "to", key, "amount", amount));
                return ok(st.user(me));
            }
            case "sendme": {
                if (blank(r.get("text"))) return reply(400, null);
                JsonArray images = new JsonArray();
                for (Map.Entry<String, Server.Upload> f : r.files.entrySet()) images.add(map("path", server.save("support", f.getValue())));
                o = st.add("support", map("user_id", myId, "text", r.get("text")));
                o.add("images", images);
                return ok(null);
            }
            case "query_friend": {
                JsonObject friend = byPhone(r.get("phone"));
                if (friend == null || friend == me) return reply(404, null);
                if (relation(me, friend) != null) return reply(403, null);
                st.add("friends", map("user_id", myId, "friend_id", s(friend, "id"), "status", "pending"));
                return ok(null);
            }
            case "accept_friend":
            case "friends/delete": {
                JsonObject other = st.userById(r.get("user_id"));
                o = other == null ? null : relation(me, other);
                if (o == null || path.equals("accept_friend") && !myId.equals(s(o, "friend_id"))) return reply(404, null);
                if (path.equals("accept_friend")) o.addProperty("status", "accepted");
                else st.rows("friends").remove(o);
                return ok(null);
            }
            case "friends": {
                JsonArray a = new JsonArray();
                for (JsonObject f : where("friends", "status", "accepted"))
                    if (myId.equals(s(f, "user_id")) || myId.equals(s(f, "friend_id")))
                        a.add(st.publicUser(st.userById(myId.equals(s(f, "user_id")) ? s(f, "friend_id") : s(f, "user_id"))));
                return ok(a);
            }
        }
        return reply(404, null);
    }

    private JsonObject page(String table, Server.Request r) {
        int page = (int) num(r.get("page"));
        String from = r.get("from"), to = r.get("to");
        boolean route = !blank(from) || !blank(to);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : where(table, "type", r.get("type"), "status", "1"))
            if (route ? (blank(from) || from.equalsIgnoreCase(s(o, "from"))) && (blank(to) || to.equalsIgnoreCase(s(o, "to")))
                    : String.valueOf(r.get("city_id")).equals(s(o, "city_id"))) list.add(o);
        JsonArray a = new JsonArray();
        for (int i = page * Store.PAGE; i >= 0 && i < list.size() && i < (page + 1) * Store.PAGE; i++) a.add(st.newOrder(list.get(i)));
        JsonObject reply = reply(a.size() == 0 && page > 0 ? 404 : 200, map("orders", a));
        if (a.size() == 0 && page > 0) reply.addProperty("http", 404);
        return reply;
    }

    private JsonObject legacy(String kind, String id) {
        JsonObject o = st.find("legacy", "id", id);
        return o != null && kind.equals(s(o, "kind")) ? o : null;
    }

    private JsonObject legacyView(JsonObject o) {
        JsonObject v = st.withOwner(o, "passenger");
        JsonArray offers = new JsonArray();
        for (JsonObject f : where("offers", "parent_id", s(o, "id"))) {
            JsonObject d = st.userById(s(f, "driver_id"));
            offers.add(map("id", f.get("id"), "driver_id", s(d, "id"), "status", s(f, "status"), "name", s(d, "name"), "surname", s(d, "surname"), "phone", s(d, "phone")));
        }
        v.add("offers", offers);
        return v;
    }

    private JsonObject legacyList(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(legacyView(o));
        return ok(a);
    }

    private void profile(JsonObject me, Server.Request r) {
        for (String k : new String[]{"surname", "name", "middle_name", "city_id"}) if (!blank(r.get(k))) me.addProperty(k, r.get(k));
        if (r.files.containsKey("avatar")) me.addProperty("avatar", server.save("avatars", r.files.get("avatar")));
        if (blank(r.get("car_mark_id"))) return;
        JsonObject car = me.get("car").isJsonObject() ? me.getAsJsonObject("car") : new JsonObject();
        for (String k : new String[]{"car_mark_id", "car_model_id", "year", "color_id", "number", "vip"}) if (r.get(k) != null) car.addProperty(k, r.get(k));
        for (String k : DOCUMENTS) if (r.files.containsKey(k)) car.addProperty(k, server.save("documents", r.files.get(k)));
        me.add("car", car);
    }

    private JsonObject relation(JsonObject a, JsonObject b) {
        for (JsonObject f : st.rows("friends"))
            if (s(a, "id").equals(s(f, "user_id")) && s(b, "id").equals(s(f, "friend_id")) || s(b, "id").equals(s(f, "user_id")) && s(a, "id").equals(s(f, "friend_id")))
                return f;
        return null;
    }

    private JsonObject byPhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.length() < 10) return null;
        for (JsonObject u : st.rows("users")) if (s(u, "phone").endsWith(digits.substring(digits.length() - 10))) return u;
        return null;
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
