// Stand-in for the app's backend (not available here): the socket.io side, city taxi orders from creation to rating.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static backend.Api.map;
import static backend.Api.num;
import static backend.Api.ok;
import static backend.Api.reply;
import static backend.Store.s;

class Sockets {
    static final String[] EVENTS = {"online", "geopositions", "order_list", "geo", "user_position", "order_create", "order_accept",
            "order_trade", "order_trade_accept", "order_cancel", "order_arrived", "order_out", "order_end"};

    private final Store st;
    private SocketIOServer io;
    private final Map<UUID, String> users = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    Sockets(Server server) {
        st = server.store;
    }

    void start(String host) {
        Configuration c = new Configuration();
        c.setHostname(host);
        c.setPort(3000);
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        for (final String ev : EVENTS)
            io.addEventListener(ev, Object.class, (client, data, ack) -> {
                synchronized (st) {
                    on(ev, client, data instanceof String ? (String) data : Api.GSON.toJson(data));
                }
            });
        io.addConnectListener(client -> flushPolling(((NamespaceClient) client).getBaseClient()));
        io.addDisconnectListener(client -> {
            synchronized (st) {
                JsonObject u = st.userById(users.remove(client.getSessionId()));
                if (u != null) u.addProperty("online", users.containsValue(s(u, "id")) ? 1 : 0);
                if (u != null && u.get("role").getAsInt() == 2) pushGeo();
            }
        });
        io.start();
    }

    private void on(String ev, SocketIOClient client, String text) {
        JsonObject p = text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        JsonObject me = st.userByToken(s(p, "token"));
        if (me != null) {
            users.put(client.getSessionId(), s(me, "id"));
            client.joinRoom("user_" + s(me, "id"));
        }
        me = st.userById(users.get(client.getSessionId()));
        if (ev.equals("order_list")) {
            for (String room : new ArrayList<>(client.getAllRooms())) if (room.startsWith("city_")) client.leaveRoom(room);
            client.joinRoom("city_" + text);
            client.sendEvent("order_list_" + text, orderList(text).toString());
        }
        if (ev.equals("geopositions")) {
            client.joinRoom("geo");
            client.sendEvent("geopositions", geo().toString());
        }
        if (me == null) return;
        String myId = s(me, "id");
        JsonObject o = st.find("taxi_orders", "id", s(p, "order_id"));
        switch (ev) {
            case "online":
                me.addProperty("online", 1);
                if (me.get("role").getAsInt() == 2) pushGeo();
                return;
            case "geo":
            case "user_position": {
                me.addProperty("lat", num(s(p, "lat")));
                me.addProperty("lon", num(s(p, "lon")));
                me.addProperty("position_at", System.currentTimeMillis());
                JsonObject live = live("driver_id", myId);
                if (live != null) send(s(live, "passenger_id"), "driver_position", map("lat", me.get("lat"), "lon", me.get("lon")));
                if (me.get("role").getAsInt() == 2) pushGeo();
                return;
            }
            case "order_create": {
                JsonObject mine = live("passenger_id", myId);
                if (mine != null) {
                    client.sendEvent("order_create", ok(st.taxi(mine)).toString());
                    return;
                }
                if ("1".equals(s(p, "bonus")) && me.get("bonus").getAsInt() < num(s(p, "price"))) {
                    client.sendEvent("order_create", reply(202, null).toString());
                    return;
                }
                o = map("step", 1, "city_id", s(me, "city_id"), "passenger_id", myId, "driver_id", null, "from", s(p, "from"),
                        "from_lat", num(s(p, "from_lat")), "from_lon", num(s(p, "from_lon")), "to", s(p, "to"), "to_lat", num(s(p, "to_lat")),
                        "to_lon", num(s(p, "to_lon")), "price", s(p, "price"), "description", s(p, "description"));
                for (String k : new String[]{"count_passenger", "get_passenger", "bonus", "woman_driver", "invalid"})
                    o.addProperty(k, p.has(k) ? s(p, k) : k.equals("count_passenger") ? "1" : "0");
                st.add("taxi_orders", o);
                client.sendEvent("order_create", ok(st.taxi(o)).toString());
                pushList(s(o, "city_id"));
                return;
            }
            case "order_accept":
                if (o == null || o.get("step").getAsInt() != 1 || !driverFree(me)) {
                    client.sendEvent("order", reply(404, map("id", s(p, "order_id"), "step", 0)).toString());
                    return;
                }
                assign(o, me, null);
                return;
            case "order_trade":
                if (o == null || o.get("step").getAsInt() != 1 || !driverFree(me)) return;
                st.add("taxi_trades", map("order_id", s(o, "id"), "driver_id", myId, "price", s(p, "price"), "status", "pending",
                        "until", System.currentTimeMillis() + Store.TRADE_SECONDS * 1000L));
                send(s(o, "passenger_id"), "order_trade", map("order_id", s(o, "id"), "id", s(o, "id"), "driver_id", myId, "price", s(p, "price"),
                        "driver", ok(st.publicUser(me))));
                return;
            case "order_trade_accept": {
                if (o == null) o = live("passenger_id", myId);
                if (o == null || !myId.equals(s(o, "passenger_id")) || o.get("step").getAsInt() != 1) return;
                JsonObject trade = null;
                for (JsonObject t : st.rows("taxi_trades"))
                    if (s(o, "id").equals(s(t, "order_id")) && "pending".equals(s(t, "status")) && t.get("until").getAsLong() > System.currentTimeMillis()
                            && (p.has("driver_id") ? s(p, "driver_id").equals(s(t, "driver_id")) : String.valueOf(s(p, "price")).equals(s(t, "price"))))
                        trade = t;
                if (trade == null) return;
                JsonObject driver = st.userById(s(trade, "driver_id"));
                if (!driverFree(driver)) {
                    trade.addProperty("status", "rejected");
                    return;
                }
                trade.addProperty("status", "accepted");
                send(s(driver, "id"), "order_trade_accept", map("order_id", s(o, "id"), "driver_id", s(driver, "id"), "price", s(trade, "price")));
                assign(o, driver, s(trade, "price"));
                return;
            }
        }
        if (o == null || !myId.equals(s(o, "passenger_id")) && !myId.equals(s(o, "driver_id"))) return;
        int step = o.get("step").getAsInt();
        int from = ev.equals("order_cancel") ? step : ev.equals("order_arrived") ? 2 : ev.equals("order_out") ? 3 : ev.equals("order_end") ? 4 : -1;
        if (step != from || step < 1 || step > 4) return;
        o.addProperty("step", ev.equals("order_cancel") ? 0 : step + 1);
        if (step == 4 && "1".equals(s(o, "bonus"))) {
            JsonObject passenger = st.userById(s(o, "passenger_id"));
            passenger.addProperty("bonus", Math.max(0, passenger.get("bonus").getAsInt() - (int) num(s(o, "price"))));
        }
        rejectTrades(o);
        sendOrder(o);
        if (step == 1) pushList(s(o, "city_id"));
    }

    /** As engine.io does until a client upgrades: a noop each 100 ms frees a poll sent after netty-socketio's one probe noop. */
    private void flushPolling(ClientHead c) {
        timer.schedule(() -> {
            if (!c.isConnected() || c.getCurrentTransport() != Transport.POLLING) return;
            c.send(new Packet(PacketType.NOOP), Transport.POLLING);
            flushPolling(c);
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** A driver may take an order while an access period runs (api/access), with a car and no live order. */
    private boolean driverFree(JsonObject d) {
        return d.get("car").isJsonObject() && d.get("access_until") != null && d.get("access_until").getAsLong() > System.currentTimeMillis()
                && live("driver_id", s(d, "id")) == null;
    }

    private void assign(JsonObject o, JsonObject driver, String price) {
        o.addProperty("driver_id", s(driver, "id"));
        if (price != null) o.addProperty("price", price);
        o.addProperty("step", 2);
        rejectTrades(o);
        sendOrder(o);
        pushList(s(o, "city_id"));
    }

    private void rejectTrades(JsonObject o) {
        for (JsonObject t : st.rows("taxi_trades")) if (s(o, "id").equals(s(t, "order_id")) && "pending".equals(s(t, "status"))) t.addProperty("status", "rejected");
    }

    private JsonObject live(String key, String userId) {
        for (JsonObject o : st.rows("taxi_orders"))
            if (userId.equals(s(o, key)) && o.get("step").getAsInt() >= 1 && o.get("step").getAsInt() <= 4) return o;
        return null;
    }

    private void sendOrder(JsonObject o) {
        JsonObject msg = ok(st.taxi(o));
        send(s(o, "passenger_id"), "order", msg);
        if (s(o, "driver_id") != null && !s(o, "driver_id").equals(s(o, "passenger_id"))) send(s(o, "driver_id"), "order", msg);
    }

    private void send(String userId, String event, JsonElement payload) {
        io.getRoomOperations("user_" + userId).sendEvent(event, payload.toString());
    }

    private JsonObject orderList(String city) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (JsonObject o : st.rows("taxi_orders")) if (city.equals(s(o, "city_id")) && o.get("step").getAsInt() == 1) a.add(st.taxi(o));
        return reply(a.size() == 0 ? 404 : 200, a);
    }

    private void pushList(String city) {
        io.getRoomOperations("city_" + city).sendEvent("order_list_" + city, orderList(city).toString());
    }

    private JsonObject geo() {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (JsonObject u : st.rows("users"))
            if (u.get("role").getAsInt() == 2 && users.containsValue(s(u, "id")) && u.get("car").isJsonObject()
                    && !u.get("position_at").isJsonNull() && live("driver_id", s(u, "id")) == null) a.add(st.publicUser(u));
        return ok(a);
    }

    private void pushGeo() {
        io.getRoomOperations("geo").sendEvent("geopositions", geo().toString());
    }
}
