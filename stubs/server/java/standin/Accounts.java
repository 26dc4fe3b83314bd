/*
 * The stand-in server's helper accounts: SMS codes it generates and checks, register, the two
 * logins, and password resets. Part of the stand-in server (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import standin.StandInServer.Failure;

final class Accounts {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final int TYPE_REGISTER = 3;

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    final Map<String, String> smsCodes = new HashMap<>();
    /** Phones whose code was checked, so their password may be set without it. */
    private final Set<String> verified = new HashSet<>();
    /** helperId -> the token of its live login. */
    final Map<String, String> sessions = new HashMap<>();

    Accounts(StandInServer server) {
        this.server = server;
        server.on("helper/sendSmsForteTel", (form, request) -> {
            // a signed-in helper's own phone when none is named, or any phone it names (a bank's reserved one)
            String named = form.containsKey("newAccountNumber") ? form.get("newAccountNumber") : form.get("phone");
            JsonObject caller = form.containsKey("helperId") ? byId(form.get("helperId")) : null;
            if (caller != null) return sendCode(named == null || named.isEmpty() ? caller.get("phone").getAsString() : mobile(named));
            String phone = mobile(named);
            boolean register = String.valueOf(TYPE_REGISTER).equals(form.get("type"));
            if (register && byPhone(phone) != null) throw new Failure("该手机号已注册");
            if (!register) existing(phone);
            return sendCode(phone);
        });
        server.on("helper/sendSmsForUpdatePwd", (form, request) -> sendCode(existing(mobile(form.get("telephoneNumber"))).get("phone").getAsString()));
        server.on("helper/checkCode", (form, request) -> {
            String phone = existing(mobile(form.get("accountNumber"))).get("phone").getAsString();
            checkCode(phone, form.get("code"));
            verified.add(phone);
            JsonObject data = new JsonObject();
            data.addProperty("accountNumber", phone);
            return data;
        });
        server.on("helper/register", (form, request) -> {
            String phone = mobile(form.get("accountNumber"));
            if (byPhone(phone) != null) throw new Failure("该手机号已注册");
            checkCode(phone, form.get("code"));
            JsonArray helpers = server.data.getAsJsonArray("helpers");
            JsonObject helper = new JsonObject();
            int id = 1;
            for (JsonElement other : helpers) id = Math.max(id, other.getAsJsonObject().get("id").getAsInt() + 1);
            helper.addProperty("id", String.valueOf(id));
            helper.addProperty("phone", phone);
            helper.addProperty("password", StandInServer.required(form, "password"));
            helper.addProperty("nickName", "帮手" + phone.substring(7));
            helpers.add(helper);
            return new JsonObject();
        });
        server.on("helper/loginByPwd", (form, request) -> {
            JsonObject helper = existing(mobile(form.get("accountNumber")));
            if (!helper.get("password").getAsString().equals(form.get("password"))) throw new Failure("密码错误");
            return login(helper);
        });
        server.on("helper/login", (form, request) -> {
            JsonObject helper = existing(mobile(form.get("accountNumber")));
            checkCode(helper.get("phone").getAsString(), form.get("code"));
            return login(helper);
        });
        server.on("helper/updatePwdBySms", (form, request) -> {
            JsonObject helper = existing(mobile(form.get("accountNumber")));
            String phone = helper.get("phone").getAsString();
            if (form.containsKey("code") || !verified.remove(phone)) checkCode(phone, form.get("code"));
            helper.addProperty("password", StandInServer.required(form, "password"));
            return new JsonObject();
        });
    }

    JsonObject byPhone(String phone) {
        for (JsonElement helper : server.data.getAsJsonArray("helpers")) {
            if (helper.getAsJsonObject().get("phone").getAsString().equals(phone)) return helper.getAsJsonObject();
        }
        return null;
    }

    JsonObject byId(String id) {
        for (JsonElement helper : server.data.getAsJsonArray("helpers")) {
            if (helper.getAsJsonObject().get("id").getAsString().equals(id)) return helper.getAsJsonObject();
        }
        return null;
    }

    /** A helper by id, or a refusal. */
    JsonObject helper(String id) throws Failure {
        JsonObject helper = byId(id);
        if (helper == null) throw new Failure("帮手不存在");
        return helper;
    }

    /** A list the record keeps under the name, made empty the first time. */
    static JsonArray list(JsonObject record, String name) {
        if (!record.has(name)) record.add(name, new JsonArray());
        return record.getAsJsonArray(name);
    }

    private JsonObject existing(String phone) throws Failure {
        JsonObject helper = byPhone(phone);
        if (helper == null) throw new Failure("该手机号未注册");
        return helper;
    }

    private static String mobile(String phone) throws Failure {
        if (phone == null || !MOBILE.matcher(phone).matches()) throw new Failure("手机号码格式不正确");
        return phone;
    }

    JsonPrimitive sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return new JsonPrimitive("发送成功");
    }

    /** A code is good once. */
    void checkCode(String phone, String code) throws Failure {
        if (!codeMatches(phone, code)) throw new Failure("验证码错误");
    }

    boolean codeMatches(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private Map<String, String> login(JsonObject helper) {
        String id = helper.get("id").getAsString();
        String token = UUID.randomUUID().toString();
        sessions.put(id, token);
        server.sockets.loggedInElsewhere(id);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("helperId", id);
        data.put("token", token);
        data.put("randomKey", UUID.randomUUID().toString().substring(0, 8));
        return data;
    }
}
