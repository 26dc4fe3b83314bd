/*
 * The stand-in server's profiles: the helper's nickname and head picture, the approval record and
 * its state, service types and vehicles from the data file, the resident address, feedback, and
 * file uploads that it keeps and then serves under /files/uploads/. Part of the stand-in server
 * (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import standin.StandInServer.Failure;

final class Profiles {
    /** isHandle: the approval's state. */
    private static final int APPROVED = 1, REJECTED = 2, UNDER_REVIEW = 3;
    /** The approval form's fields that the record keeps. */
    private static final List<String> APPROVAL_FIELDS = Arrays.asList("iDCardFront", "iDCardBack", "holdIDCard", "headPic", "name", "gender",
            "contactNumber", "serviceName", "serviceId", "province", "provinceCode", "city", "cityCode", "area", "areaCode", "urgentContactArea",
            "urgentContactName", "urgentContactNumber", "urgentContactRelation", "age", "function", "startServeTime", "endServeTime",
            "priceStandard", "vehicle", "workTime");

    private final StandInServer server;
    /** Uploaded files by name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JsonObject> feedback = new java.util.ArrayList<>();

    Profiles(StandInServer server) {
        this.server = server;
        server.on("helper/update", (form, request) -> {
            JsonObject helper = server.accounts.helper(form.get("id"));
            if (form.containsKey("name")) helper.addProperty("nickName", form.get("name"));
            if (form.containsKey("headPic")) helper.addProperty("headPic", form.get("headPic"));
            return new JsonPrimitive("修改成功");
        });
        server.on("helper/registerHelper", (form, request) -> approval(form));
        server.on("helper/getAuthentication", (form, request) -> {
            JsonObject helper = server.accounts.helper(form.get("helperId"));
            if (!helper.has("approval")) throw new Failure("还没有提交认证资料");
            JsonObject record = helper.getAsJsonObject("approval").deepCopy();
            record.addProperty("isHandle", helper.get("isHandle").getAsInt());
            return record;
        });
        server.on("helper/topServiceType", (form, request) -> {
            JsonArray top = new JsonArray();
            for (JsonElement type : server.data.getAsJsonArray("serviceTypes")) top.add(type.getAsJsonObject().get("serviceType"));
            return top;
        });
        // type 1: the service types with the kinds under each (helperType); 2: the vehicles
        server.on("helper/getServiceType", (form, request) -> server.data.get("2".equals(form.get("type")) ? "vehicles" : "serviceTypes"));
        server.on("helper/helperAddress/getAddress", (form, request) -> {
            JsonObject helper = server.accounts.helper(form.get("helperId"));
            JsonArray list = new JsonArray();
            if (helper.has("address")) list.add(helper.get("address"));
            return list;
        });
        server.on("helper/helperAddress/add", (form, request) -> address(form, null));
        server.on("helper/helperAddress/update", (form, request) -> address(form, StandInServer.required(form, "id")));
        server.on("helper/tFeedbackRecord/add", (form, request) -> {
            server.accounts.helper(form.get("helperId"));
            JsonObject record = new JsonObject();
            for (String name : new String[]{"helperId", "contactWay", "feedbackContent", "picOne"}) record.addProperty(name, form.get(name));
            StandInServer.required(form, "feedbackContent");
            feedback.add(record);
            return new JsonPrimitive("反馈成功");
        });
        server.on("file/upload", (form, request) -> upload(request));
    }

    /** type 1 submits the approval form, 2 submits it again after a rejection, 3 changes the charges, contact phone or head picture. */
    private JsonPrimitive approval(Map<String, String> form) throws Failure {
        JsonObject helper = server.accounts.helper(form.get("id"));
        String type = StandInServer.required(form, "type");
        int state = helper.has("isHandle") ? helper.get("isHandle").getAsInt() : 4;
        if ("1".equals(type) && state != 4 || "2".equals(type) && state != REJECTED) throw new Failure("当前状态不能提交认证");
        if ("3".equals(type) && state == 4) throw new Failure("请先提交认证资料");
        if (!"3".equals(type)) {
            for (String name : Arrays.asList("iDCardFront", "iDCardBack", "holdIDCard", "headPic", "name", "contactNumber", "serviceId")) StandInServer.required(form, name);
            helper.add("approval", new JsonObject());
            helper.addProperty("isHandle", UNDER_REVIEW);
        }
        JsonObject record = helper.getAsJsonObject("approval");
        for (String name : APPROVAL_FIELDS) {
            if (form.containsKey(name)) record.addProperty(name, form.get(name));
        }
        if (form.containsKey("headPic")) helper.addProperty("headPic", form.get("headPic"));
        return new JsonPrimitive("提交成功");
    }

    /** The platform's review of an approval under review. */
    void review(String helperId, boolean passed) throws Failure {
        JsonObject helper = server.accounts.helper(helperId);
        if (!helper.has("isHandle") || helper.get("isHandle").getAsInt() != UNDER_REVIEW) throw new Failure("没有待审核的认证");
        helper.addProperty("isHandle", passed ? APPROVED : REJECTED);
    }

    /** A helper keeps one resident address: adding makes it, updating changes it. */
    private JsonObject address(Map<String, String> form, String id) throws Failure {
        JsonObject helper = server.accounts.helper(form.get("helperId"));
        if (id == null && helper.has("address")) throw new Failure("已有常驻地址");
        if (id != null && (!helper.has("address") || !id.equals(helper.getAsJsonObject("address").get("userAddressId").getAsString()))) {
            throw new Failure("地址不存在");
        }
        JsonObject address = new JsonObject();
        address.addProperty("userAddressId", id != null ? id : "a" + helper.get("id").getAsString());
        address.addProperty("name", form.get("name"));
        address.addProperty("locationAddress", StandInServer.required(form, "locationAddress"));
        address.addProperty("detailedAddress", StandInServer.required(form, "detailedAddress"));
        address.addProperty("telephoneNumber", form.get("telephoneNumber"));
        address.addProperty("latitude", Double.parseDouble(StandInServer.required(form, "latitude")));
        address.addProperty("longitude", Double.parseDouble(StandInServer.required(form, "longitude")));
        address.addProperty("addressType", Integer.parseInt(form.getOrDefault("addressType", "2")));
        helper.add("address", address);
        return new JsonObject();
    }

    /** Keeps the multipart request's "file" part and answers the address it is served at. */
    private String upload(RecordedRequest request) throws Failure {
        String contentType = request.getHeader("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) throw new Failure("没有文件");
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(marker))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) continue;
            String headers = part.substring(0, headersEnd);
            String original = headers.contains("filename=\"") ? headers.substring(headers.indexOf("filename=\"") + 10, headers.indexOf('"', headers.indexOf("filename=\"") + 10)) : "file";
            String content = part.substring(headersEnd + 4, part.length() - 2); // the CRLF before the next delimiter
            String name = (uploads.size() + 1) + "_" + original.replaceAll("[^A-Za-z0-9._-]", "");
            uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            return "http://" + StandInServer.ADDRESS + "/files/uploads/" + name;
        }
        throw new Failure("没有文件");
    }
}
