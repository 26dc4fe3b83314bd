/*
 * The stand-in server's WebSocket (rest/websocket?id=<helperId>): answers Ping with Pong, keeps the
 * positions a helper sends, pushes each waiting order near a working helper once (businessCode 3),
 * order changes made by another party (9), a login elsewhere (7), a helper taken offline (8), and
 * keeps the acks of pushes that carry a pushId. Part of the stand-in server (see StandInServer).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Sockets {
    private final StandInServer server;
    private final Map<String, WebSocket> open = new HashMap<>();
    private final Map<String, Set<String>> pushed = new HashMap<>();
    final Set<String> acks = new HashSet<>();
    final List<String> received = new ArrayList<>();

    Sockets(StandInServer server) {
        this.server = server;
    }

    MockResponse upgrade(String helperId) {
        if (helperId == null || !server.accounts.sessions.containsKey(helperId)) return new MockResponse().setResponseCode(401);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (server) {
                    open.put(helperId, webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (server) {
                    received.add(text);
                    if ("Ping".equalsIgnoreCase(text)) {
                        webSocket.send("Pong");
                    } else if (text.startsWith("{")) {
                        message(helperId, server.gson.fromJson(text, JsonObject.class));
                    }
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (server) {
                    open.remove(helperId, webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (server) {
                    open.remove(helperId, webSocket);
                }
            }
        });
    }

    private void message(String helperId, JsonObject message) {
        int code = message.has("businessCode") ? message.get("businessCode").getAsInt() : 0;
        if (code == -200) {
            acks.add(message.get("pushId").getAsString());
        } else if (code == 1) {
            JsonObject helper = server.accounts.byId(helperId);
            helper.addProperty("latitude", message.get("latitude").getAsDouble());
            helper.addProperty("longitude", message.get("longitude").getAsDouble());
            if (helper.get("isWorking").getAsInt() == 0) pushNearby(helperId, helper);
        }
    }

    /** Each waiting order near the helper, once. */
    private void pushNearby(String helperId, JsonObject helper) {
        Set<String> sent = pushed.computeIfAbsent(helperId, id -> new HashSet<>());
        for (JsonObject order : server.orders.near(helperId, helper.get("latitude").getAsDouble(), helper.get("longitude").getAsDouble())) {
            if (!sent.add(order.get("id").getAsString())) continue;
            JsonObject push = new JsonObject();
            push.addProperty("businessCode", 3);
            push.add("data", order);
            send(helperId, push);
        }
    }

    /** An order the helper holds changed through someone else. */
    void orderChanged(String helperId, String orderId) {
        JsonObject push = new JsonObject();
        push.addProperty("businessCode", 9);
        JsonObject data = new JsonObject();
        data.addProperty("id", orderId);
        push.add("data", data);
        send(helperId, push);
    }

    /** The account logged in again: the connection it had is told, then closed. */
    void loggedInElsewhere(String helperId) {
        WebSocket old = open.remove(helperId);
        if (old == null) return;
        JsonObject push = new JsonObject();
        push.addProperty("businessCode", 7);
        old.send(push.toString());
        old.close(1000, "logged in elsewhere");
    }

    void send(String helperId, JsonObject push) {
        WebSocket socket = open.get(helperId);
        if (socket != null) socket.send(push.toString());
    }

    boolean isOpen(String helperId) {
        return open.containsKey(helperId);
    }
}
