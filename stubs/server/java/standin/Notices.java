/*
 * The stand-in server's notices: order notices (typeCode 0) made for a helper when its orders
 * change, and system notices (typeCode 1) from the data file; each with its read state per helper
 * (isRead 1 while unread, which the app marks with a red dot, 0 once its detail was read), and
 * cleared per helper and type. Part of the stand-in server (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Failure;

final class Notices {
    private final StandInServer server;
    private int made;

    Notices(StandInServer server) {
        this.server = server;
        server.on("helper/tUserHelperMerchantNotice/getInfo", (form, request) -> {
            JsonObject helper = helper(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement notice : notices(helper, form.get("typeCode"))) rows.add(0, row(helper, notice.getAsJsonObject()));
            JsonArray page = new JsonArray();
            for (JsonObject row : Orders.page(rows, form)) page.add(row);
            return page;
        });
        server.on("helper/tUserHelperMerchantNotice/getDetail", (form, request) -> {
            String id = StandInServer.required(form, "tUserHelperMerchantNoticeId");
            String[] parts = id.split("-", 2);
            JsonObject helper = server.accounts.byId(parts[0]);
            JsonObject notice = helper == null || parts.length < 2 ? null : byId(helper, parts[1]);
            if (notice == null) throw new Failure("消息不存在");
            Accounts.list(helper, "readNotices").add(notice.get("tNoticeId"));
            return row(helper, notice);
        });
        server.on("helper/tUserHelperMerchantNotice/delete", (form, request) -> {
            JsonObject helper = helper(form);
            String typeCode = StandInServer.required(form, "typeCode");
            if ("0".equals(typeCode)) {
                helper.add("orderNotices", new JsonArray());
            } else {
                for (JsonElement notice : server.data.getAsJsonArray("notices")) Accounts.list(helper, "clearedNotices").add(notice.getAsJsonObject().get("tNoticeId"));
            }
            return new JsonPrimitive("清空成功");
        });
    }

    private JsonObject helper(Map<String, String> form) throws Failure {
        return server.accounts.helper(form.get("helperId"));
    }

    /** A helper's notices of a type, oldest first. */
    private JsonArray notices(JsonObject helper, String typeCode) {
        if ("0".equals(typeCode)) return Accounts.list(helper, "orderNotices");
        JsonArray shown = new JsonArray();
        for (JsonElement notice : server.data.getAsJsonArray("notices")) {
            if (!Accounts.list(helper, "clearedNotices").contains(notice.getAsJsonObject().get("tNoticeId"))) shown.add(notice);
        }
        return shown;
    }

    private JsonObject byId(JsonObject helper, String noticeId) {
        for (String type : new String[]{"0", "1"}) {
            for (JsonElement notice : notices(helper, type)) {
                if (notice.getAsJsonObject().get("tNoticeId").getAsString().equals(noticeId)) return notice.getAsJsonObject();
            }
        }
        return null;
    }

    /** A notice as the helper sees it: its own id for the pair, and its read state. */
    private static JsonObject row(JsonObject helper, JsonObject notice) {
        JsonObject row = notice.deepCopy();
        row.addProperty("tUserHelperMerchantNoticeId", helper.get("id").getAsString() + "-" + notice.get("tNoticeId").getAsString());
        row.addProperty("isRead", Accounts.list(helper, "readNotices").contains(notice.get("tNoticeId")) ? 0 : 1);
        return row;
    }

    /** An order notice for the helper holding an order that changed. */
    void orderChanged(String helperId, JsonObject order, String what) {
        JsonObject helper = server.accounts.byId(helperId);
        if (helper == null) return;
        JsonObject notice = new JsonObject();
        notice.addProperty("tNoticeId", "o" + (++made));
        notice.addProperty("title", "订单" + what);
        notice.addProperty("content", "订单 " + order.get("outTradeNo").getAsString() + " " + what);
        notice.addProperty("createTime", Orders.now());
        notice.addProperty("messageTypeCode", 1);
        Accounts.list(helper, "orderNotices").add(notice);
    }

    /** A system notice's title and text, for its H5 page. */
    JsonObject system(String noticeId) {
        for (JsonElement notice : server.data.getAsJsonArray("notices")) {
            if (notice.getAsJsonObject().get("tNoticeId").getAsString().equals(noticeId)) return notice.getAsJsonObject();
        }
        return null;
    }
}
