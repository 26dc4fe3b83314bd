/*
 * The stand-in server's orders: the waiting pool near a helper, taking an order, its state changes,
 * cancel, delete, hand back and transfers, and the helper's work state. Part of the stand-in server
 * (see StandInServer). States as the app names them: 1 waiting, 2 to pick up (10 for a find-helper
 * order), 3 to deliver, 4 done; find-helper: 11 waiting for the customer's payment, 12 in service,
 * 14 done; 5 cancelled by the customer, 6 by the helper; 20 the customer asks to cancel.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Failure;

final class Orders {
    private static final List<Integer> IN_PROGRESS = Arrays.asList(2, 3, 10, 11, 12, 16, 20);
    private static final List<Integer> FINISHED = Arrays.asList(4, 5, 6, 7, 8, 14);

    private final StandInServer server;

    Orders(StandInServer server) {
        this.server = server;
        server.on("helper/getInfo", (form, request) -> info(server.accounts.helper(form.get("helperId"))));
        server.on("helper/upOrDownWorking", (form, request) -> {
            work(server.accounts.byId(form.get("helperId")), Integer.parseInt(StandInServer.required(form, "isWorking")));
            return new JsonObject();
        });
        server.on("user/tAppSet/getAppSet", (form, request) -> {
            JsonObject set = new JsonObject();
            set.addProperty("servicePhone", server.data.getAsJsonObject("settings").get("servicePhone").getAsString());
            return set;
        });
        server.on("helper/tOrderRecord/orderForKM", (form, request) -> waiting(form));
        // with a date range: the helper's orders over those days (statusCode 1 all, 2 finished, 0 in progress)
        server.on("helper/tOrderRecord/getOrder", (form, request) -> form.containsKey("startTime") ? between(form) : inProgress(form));
        server.on("helper/tOrderRecord/getOrderDetail", (form, request) -> visible(form, order(form)));
        server.on("helper/tOrderRecord/update", (form, request) -> {
            update(form, order(form));
            return new JsonObject();
        });
        server.on("helper/tOrderRecord/cancelOrder", (form, request) -> {
            JsonObject order = mine(form, order(form));
            if (!Arrays.asList(2, 10, 11).contains(status(order))) throw new Failure("当前状态不能取消订单");
            order.addProperty("orderStatus", 6);
            order.addProperty("helperCancelTime", now());
            order.addProperty("cancelOrderReason", Integer.parseInt(StandInServer.required(form, "cancelOrderReason")));
            order.addProperty("cancelOrderDescription", form.get("cancelOrderDescription"));
            return new JsonObject();
        });
        server.on("helper/tOrderRecord/deleteOrder", (form, request) -> {
            JsonObject order = mine(form, byTradeNo(form.get("outTradeNo")));
            if (!FINISHED.contains(status(order))) throw new Failure("进行中的订单不能删除");
            order.addProperty("deletedByHelper", true);
            return new JsonPrimitive("删除成功");
        });
        server.on("helper/tOrderRecord/refuseOrder", (form, request) -> {
            JsonObject order = mine(form, byTradeNo(form.get("outTradeNo")));
            if (status(order) != 1) throw new Failure("当前状态不能拒单");
            refused(order).add(form.get("helperId"));
            order.addProperty("helperId", "");
            return new JsonPrimitive("拒单成功");
        });
        server.on("helper/tOrderRecord/orderSure", (form, request) -> {
            JsonObject order = mine(form, order(form));
            if (status(order) != 20) throw new Failure("客户没有申请取消");
            if ("1".equals(form.get("type"))) {
                order.addProperty("orderStatus", 5);
                order.addProperty("userCancelTime", now());
            } else {
                order.addProperty("orderStatus", order.get("statusBeforeCancel").getAsInt());
            }
            return new JsonObject();
        });
        // helpers an order can be transferred to, all or by name or phone
        server.on("helper/tOrderRecord/changeHelpers", (form, request) -> helpers(form, ""));
        server.on("helper/tOrderRecord/searchHelpers", (form, request) -> helpers(form, StandInServer.required(form, "helperInfo")));
        // offer an order to another helper, who agrees or refuses
        server.on("helper/tOrderRecord/pushHelpers", (form, request) -> {
            JsonObject order = byTradeNo(form.get("outTradeNo"));
            if (server.accounts.byId(form.get("helperId")) == null) throw new Failure("帮手不存在");
            order.addProperty("changeHelper", form.get("helperId"));
            return new JsonObject();
        });
        server.on("helper/tOrderRecord/changeOrder", (form, request) -> {
            JsonObject order = byTradeNo(form.get("outTradeNo"));
            String helperId = StandInServer.required(form, "helperId");
            if (!order.has("changeHelper") || !helperId.equals(order.get("changeHelper").getAsString())) throw new Failure("转单已失效");
            String before = holder(order);
            if ("1".equals(form.get("type"))) order.addProperty("helperId", helperId);
            order.remove("changeHelper");
            server.sockets.orderChanged(before, order.get("id").getAsString());
            return new JsonObject();
        });
        // hand an order just taken back to the waiting pool
        server.on("helper/tOrderRecord/changeStatusOne", (form, request) -> {
            JsonObject order = order(form);
            if (status(order) != 2 && status(order) != 10) throw new Failure("当前状态不能转单");
            order.addProperty("orderStatus", 1);
            order.addProperty("helperId", "");
            return new JsonObject();
        });
    }

    /** A helper starts work (0) or rests (1): its time at work is logged from the start until it rests again. */
    void work(JsonObject helper, int working) {
        if (working == 0 && !helper.has("workSince")) helper.addProperty("workSince", now());
        if (working == 1 && helper.has("workSince")) {
            JsonObject session = new JsonObject();
            session.add("start", helper.remove("workSince"));
            session.addProperty("end", now());
            if (!helper.has("workLog")) helper.add("workLog", new JsonArray());
            helper.getAsJsonArray("workLog").add(session);
        }
        helper.addProperty("isWorking", working);
    }

    int status(String orderId) throws Failure {
        return status(byId(orderId));
    }

    String holder(String orderId) throws Failure {
        return holder(byId(orderId));
    }

    void askToCancel(String orderId) throws Failure {
        JsonObject order = byId(orderId);
        order.addProperty("statusBeforeCancel", status(order));
        order.addProperty("orderStatus", 20);
        server.notices.orderChanged(holder(order), order, "客户申请取消");
        server.sockets.orderChanged(holder(order), orderId);
    }

    String offered(String orderId) throws Failure {
        JsonObject order = byId(orderId);
        return order.has("changeHelper") ? order.get("changeHelper").getAsString() : null;
    }

    void offer(String orderId, String toHelperId) throws Failure {
        byId(orderId).addProperty("changeHelper", toHelperId);
    }

    void update(String helperId, String orderId, String statusCode) throws Failure {
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("helperId", helperId);
        form.put("statusCode", statusCode);
        update(form, byId(orderId));
    }

    private JsonArray helpers(Map<String, String> form, String keyword) throws Failure {
        String me = StandInServer.required(form, "helperId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("helpers")) {
            JsonObject helper = element.getAsJsonObject();
            String name = helper.get("nickName").getAsString();
            String phone = helper.get("phone").getAsString();
            // only approved helpers (isHandle 1) take orders
            if (helper.get("id").getAsString().equals(me) || helper.get("isHandle").getAsInt() != 1 || !(name.contains(keyword) || phone.contains(keyword))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", helper.get("id").getAsString());
            row.addProperty("name", name);
            row.addProperty("contactNumber", phone);
            row.add("headPic", helper.get("headPic"));
            found.add(row);
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : page(found, form)) list.add(row);
        return list;
    }

    private JsonObject info(JsonObject helper) throws Failure {
        JsonObject info = new JsonObject();
        info.addProperty("helperId", helper.get("id").getAsString());
        info.addProperty("accountNumber", helper.get("phone").getAsString());
        info.addProperty("name", helper.get("nickName").getAsString());
        info.addProperty("headPic", helper.has("headPic") ? helper.get("headPic").getAsString() : "http://" + StandInServer.ADDRESS + "/files/head.png");
        info.addProperty("isHandle", helper.has("isHandle") ? helper.get("isHandle").getAsInt() : 4);
        // 0 at work, 1 resting
        info.addProperty("isWorking", helper.has("isWorking") ? helper.get("isWorking").getAsInt() : 1);
        info.addProperty("gender", helper.has("approval") ? helper.getAsJsonObject("approval").get("gender").getAsInt() : 0);
        double hours = server.statistics.monthHours(helper);
        info.addProperty("helperLevel", server.statistics.level(helper, hours));
        info.addProperty("monthTime", Math.round(hours * 100) / 100.0);
        return info;
    }

    private JsonArray orders() {
        return server.data.getAsJsonArray("orders");
    }

    private JsonObject order(Map<String, String> form) throws Failure {
        return byId(StandInServer.required(form, "orderRecordId"));
    }

    private JsonObject byId(String id) throws Failure {
        for (JsonElement order : orders()) {
            if (order.getAsJsonObject().get("id").getAsString().equals(id)) return order.getAsJsonObject();
        }
        throw new Failure("订单不存在");
    }

    private JsonObject byTradeNo(String outTradeNo) throws Failure {
        for (JsonElement order : orders()) {
            if (order.getAsJsonObject().get("outTradeNo").getAsString().equals(outTradeNo)) return order.getAsJsonObject();
        }
        throw new Failure("订单不存在");
    }

    private static int status(JsonObject order) {
        return order.get("orderStatus").getAsInt();
    }

    private static int type(JsonObject order) {
        return order.get("orderType").getAsInt();
    }

    private static String holder(JsonObject order) {
        return order.has("helperId") ? order.get("helperId").getAsString() : "";
    }

    private static JsonArray refused(JsonObject order) {
        if (!order.has("refusedBy")) order.add("refusedBy", new JsonArray());
        return order.getAsJsonArray("refusedBy");
    }

    private static JsonObject mine(Map<String, String> form, JsonObject order) throws Failure {
        if (!holder(order).equals(form.get("helperId"))) throw new Failure("这不是您的订单");
        return order;
    }

    /** A helper sees the waiting orders and its own. */
    private static JsonObject visible(Map<String, String> form, JsonObject order) throws Failure {
        if (status(order) == 1 && holder(order).isEmpty()) return order;
        return mine(form, order);
    }

    private void update(Map<String, String> form, JsonObject order) throws Failure {
        String helperId = StandInServer.required(form, "helperId");
        String statusCode = StandInServer.required(form, "statusCode");
        int status = status(order);
        if ("0".equals(statusCode)) {
            if (!holder(order).isEmpty() && !holder(order).equals(helperId)) throw new Failure("订单已被其他帮手接单");
            if (status != 1) throw new Failure("订单状态已改变，无法接单");
            order.addProperty("helperId", helperId);
            order.addProperty("orderStatus", type(order) == 0 ? 10 : 2);
            order.addProperty("receiptTime", now());
            server.notices.orderChanged(helperId, order, "已接单");
            return;
        }
        mine(form, order);
        if ("1".equals(statusCode) && type(order) == 0 && (status == 2 || status == 10)) {
            double cost = Double.parseDouble(StandInServer.required(form, "serviceCost"));
            double tail = cost - order.get("paymentPrice").getAsDouble();
            order.addProperty("serviceCost", cost);
            order.addProperty("tailPrice", tail);
            order.addProperty("orderStatus", tail > 0 ? 11 : 12);
        } else if ("1".equals(statusCode) && (status == 2 || status == 16)) {
            order.addProperty("orderStatus", 3);
            order.addProperty("pickTime", now());
        } else if ("2".equals(statusCode) && (status == 3 || status == 12)) {
            order.addProperty("orderStatus", status == 3 ? 4 : 14);
            order.addProperty("deliverTime", now());
        } else {
            throw new Failure("当前状态不能进行此操作");
        }
        server.notices.orderChanged(helperId, order, status(order) == 3 ? "已取货" : Statistics.finished(order) ? "已完成" : "已报价");
    }

    /** Waiting orders within the settings' radius of the helper, nearest first. */
    private JsonObject waiting(Map<String, String> form) throws Failure {
        String helperId = StandInServer.required(form, "helperId");
        double lat = Double.parseDouble(StandInServer.required(form, "latitude"));
        double lng = Double.parseDouble(StandInServer.required(form, "longitude"));
        JsonObject data = new JsonObject();
        data.addProperty("km", km());
        JsonArray list = new JsonArray();
        for (JsonObject row : page(near(helperId, lat, lng), form)) list.add(row);
        data.add("orderList", list);
        return data;
    }

    private int km() {
        return server.data.getAsJsonObject("settings").get("km").getAsInt();
    }

    List<JsonObject> near(String helperId, double lat, double lng) {
        int km = km();
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : orders()) {
            JsonObject order = element.getAsJsonObject();
            if (status(order) != 1 || !holder(order).isEmpty() || refused(order).contains(new JsonPrimitive(helperId))) continue;
            JsonObject row = order.deepCopy();
            row.remove("refusedBy");
            row.addProperty("distance", (int) Math.round(distance(lat, lng, order)));
            if (row.get("distance").getAsInt() <= km * 1000) near.add(row);
        }
        near.sort((a, b) -> Integer.compare(a.get("distance").getAsInt(), b.get("distance").getAsInt()));
        return near;
    }

    /** The helper's orders in progress, and those offered to it by a transfer. */
    private JsonArray inProgress(Map<String, String> form) throws Failure {
        String helperId = StandInServer.required(form, "helperId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : orders()) {
            JsonObject order = element.getAsJsonObject();
            boolean offered = order.has("changeHelper") && helperId.equals(order.get("changeHelper").getAsString());
            if ((holder(order).equals(helperId) && IN_PROGRESS.contains(status(order))) || offered) mine.add(order);
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : page(mine, form)) list.add(order);
        return list;
    }

    private JsonArray between(Map<String, String> form) throws Failure {
        String helperId = StandInServer.required(form, "helperId");
        String statusCode = StandInServer.required(form, "statusCode");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : orders()) {
            JsonObject order = element.getAsJsonObject();
            if (!holder(order).equals(helperId) || !Statistics.within(Statistics.day(order), form.get("startTime"), form.get("endTime"))) continue;
            if ("1".equals(statusCode) || ("2".equals(statusCode) && Statistics.finished(order)) || ("0".equals(statusCode) && IN_PROGRESS.contains(status(order)))) found.add(order);
        }
        found.sort((a, b) -> Statistics.day(b).compareTo(Statistics.day(a)));
        JsonArray list = new JsonArray();
        for (JsonObject order : page(found, form)) list.add(order);
        return list;
    }

    static <T> List<T> page(List<T> all, Map<String, String> form) {
        int size = form.containsKey("size") ? Integer.parseInt(form.get("size")) : 10;
        int current = form.containsKey("current") ? Integer.parseInt(form.get("current")) : 1;
        int from = Math.min(all.size(), (current - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Metres from the helper to where the order starts (its end for one without a start). */
    private static double distance(double lat, double lng, JsonObject order) {
        String prefix = order.has("startLatitude") ? "start" : "end";
        double lat2 = order.get(prefix + "Latitude").getAsDouble();
        double lng2 = order.get(prefix + "Longitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
