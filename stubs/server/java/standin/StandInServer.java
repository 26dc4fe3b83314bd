/*
 * The stand-in server: a small working replacement for the app's backend, which can't be had here.
 * It answers the endpoints the app calls from state kept in memory, seeded from data/standin.json,
 * over MockWebServer (okhttp's test server) on 127.0.0.1. Replies carry both envelopes the app
 * reads: {code, msg, message, data}; code 0 is success.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServer extends Dispatcher {
    /** Where it listens: the app's own setting, blbs.server (host:port). */
    public static final String ADDRESS = System.getProperty("blbs.server", "127.0.0.1:18480");

    private static StandInServer running;

    final Gson gson = new Gson();
    JsonObject data;
    Accounts accounts;
    Orders orders;
    Sockets sockets;
    Statistics statistics;
    Profiles profiles;
    Wallet wallet;
    Notices notices;

    interface Endpoint {
        Object handle(Map<String, String> form, RecordedRequest request) throws Failure;
    }

    /** A refused request: its code and message go back in the envelope. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }

        /** A request refused by the rules (code 2). */
        Failure(String message) {
            this(2, message);
        }
    }

    /** A form field that must be there. */
    static String required(Map<String, String> form, String name) throws Failure {
        String value = form.get(name);
        if (value == null || value.isEmpty()) throw new Failure("缺少参数 " + name);
        return value;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();

    StandInServer() {
        reset();
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    /** Starts the server once for this process; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running != null) return running;
        StandInServer server = new StandInServer();
        MockWebServer web = new MockWebServer();
        web.setDispatcher(server);
        String[] hostPort = ADDRESS.split(":");
        try {
            web.start(InetAddress.getByName(hostPort[0]), Integer.parseInt(hostPort[1]));
        } catch (BindException e) {
            throw new IOException("the stand-in server's address " + ADDRESS + " is taken", e);
        }
        running = server;
        return server;
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        try (Reader reader = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin.json"), StandardCharsets.UTF_8)) {
            // links to the server's own files name it as {server}
            String text = new java.io.BufferedReader(reader).lines().collect(java.util.stream.Collectors.joining("\n"));
            data = gson.fromJson(text.replace("{server}", "http://" + ADDRESS), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        endpoints.clear();
        on("user/tAppSet/cqapi", (form, request) -> {
            // The image referer the app sends back: this server's own address.
            Map<String, String> atc = new LinkedHashMap<>();
            atc.put("fdl", "http://" + request.getHeader("Host") + "/");
            return atc;
        });
        on("index", (form, request) -> page(form.get("type"), form.get("id")));
        accounts = new Accounts(this);
        orders = new Orders(this);
        sockets = new Sockets(this);
        statistics = new Statistics(this);
        profiles = new Profiles(this);
        wallet = new Wallet(this);
        notices = new Notices(this);
    }

    /** The SMS code last sent to a phone (the server's log prints it too), or null. */
    public synchronized String smsCode(String phone) {
        return accounts.smsCodes.get(phone);
    }

    /** An order's state. */
    public synchronized int orderStatus(String orderId) throws Failure {
        return orders.status(orderId);
    }

    /** The helper an order is offered to, or null. */
    public synchronized String orderOffer(String orderId) throws Failure {
        return orders.offered(orderId);
    }

    /** The helper holding an order ("" for none). */
    public synchronized String orderHolder(String orderId) throws Failure {
        return orders.holder(orderId);
    }

    /** The holder of an order offers it to another helper, as through its own app. */
    public synchronized void offer(String orderId, String toHelperId) throws Failure {
        orders.offer(orderId, toHelperId);
    }

    /** The customer asks to cancel an order, as through the customer's app. */
    public synchronized void askToCancel(String orderId) throws Failure {
        orders.askToCancel(orderId);
    }

    /** Whether a helper's WebSocket is open. */
    public synchronized boolean socketOpen(String helperId) {
        return sockets.isOpen(helperId);
    }

    /** What the server received over the WebSockets, in order. */
    public synchronized List<String> socketMessages() {
        return new ArrayList<>(sockets.received);
    }

    /** Sends a push to a helper's WebSocket, as the platform does. */
    public synchronized void push(String helperId, String json) {
        sockets.send(helperId, gson.fromJson(json, JsonObject.class));
    }

    /** The platform takes a helper offline: off work (isWorking 1, its time at work logged), then told (8). */
    public synchronized void takeOffline(String helperId) {
        orders.work(accounts.byId(helperId), 1);
        push(helperId, "{\"businessCode\":8}");
    }

    /** Whether the app acknowledged a push. */
    public synchronized boolean acknowledged(String pushId) {
        return sockets.acks.contains(pushId);
    }

    /** A helper takes a waiting order, as through its own app. */
    public synchronized void take(String helperId, String orderId) throws Failure {
        update(helperId, orderId, "0");
    }

    /** A helper moves its order on (statusCode as the app sends it), as through its own app. */
    public synchronized void update(String helperId, String orderId, String statusCode) throws Failure {
        orders.update(helperId, orderId, statusCode);
    }

    /** The platform reviews a helper's approval under review. */
    public synchronized void review(String helperId, boolean passed) throws Failure {
        profiles.review(helperId, passed);
    }

    /** A copy of a helper's record as the server keeps it. */
    public synchronized JsonObject helper(String helperId) {
        return accounts.byId(helperId).deepCopy();
    }

    /** Copies of the feedback received. */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject record : profiles.feedback) all.add(record.deepCopy());
        return all;
    }

    /** An H5 page of the data file, as plain HTML. */
    private MockResponse page(String type, String id) throws Failure {
        // type 6: a system notice's detail
        JsonObject page = "6".equals(type) ? notices.system(id) : data.getAsJsonObject("pages").getAsJsonObject(type);
        if (page == null) throw new Failure(404, "no such page");
        String title = page.get("title").getAsString();
        return new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8").setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3><p>" + page.get("6".equals(type) ? "content" : "body").getAsString() + "</p></body></html>");
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.startsWith("/files/")) return file(path);
        if (path.equals("/rest/websocket")) return sockets.upgrade(request.getRequestUrl().queryParameter("id"));

        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) return new MockResponse().setResponseCode(404).setBody("no such endpoint: " + path);
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Map<String, String> form = form(request);
            // helperId names the caller, except where it names the helper an order is offered to
            if (path.startsWith("/helper/") && !path.equals("/helper/tOrderRecord/pushHelpers")
                    && form.containsKey("helperId") && !accounts.sessions.containsKey(form.get("helperId"))) {
                throw new Failure(700, "登录已失效，请重新登录");
            }
            Object result = endpoint.handle(form, request);
            if (result instanceof MockResponse) return (MockResponse) result;
            reply.put("code", 0);
            reply.put("msg", "成功");
            reply.put("message", "成功");
            reply.put("data", result);
        } catch (Failure failure) {
            reply.put("code", failure.code);
            reply.put("msg", failure.getMessage());
            reply.put("message", failure.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(reply));
    }

    /** A file the server keeps (the data file's, or an uploaded one). */
    private MockResponse file(String path) {
        byte[] uploaded = profiles.uploads.get(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/files/uploads/")) {
            return uploaded == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new okio.Buffer().write(uploaded));
        }
        try (java.io.InputStream in = StandInServer.class.getResourceAsStream(path)) {
            if (in == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().readFrom(in));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    /** The form fields of a url-encoded body, with the query string's. */
    static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        for (String name : request.getRequestUrl().queryParameterNames()) {
            form.put(name, request.getRequestUrl().queryParameter(name));
        }
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : request.getBody().readUtf8().split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    /** Runs the server as a process of its own, until it is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on " + ADDRESS);
        Thread.currentThread().join();
    }
}
