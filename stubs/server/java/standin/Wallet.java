/*
 * The stand-in server's wallet: the balance (income credited by finished orders, less
 * withdrawals), withdrawals to Alipay or a bank card and their records, the payment password, the
 * bound Alipay account, bank cards (bank names from the data file by card-number prefix; unbound
 * with a code), and the helper's own phone and login password. Part of the stand-in server (see
 * StandInServer).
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

final class Wallet {
    /** The way the app numbers a withdrawal to a bank card. */
    private static final int BANK_CARD = 1;

    private final StandInServer server;

    Wallet(StandInServer server) {
        this.server = server;
        server.on("helper/helperIncomeRecord/getWithdraw", (form, request) -> new JsonPrimitive(balance(helper(form))));
        // withdrawing to Alipay needs a bound account and a payment password
        server.on("helper/isWithdrawDeposit", (form, request) -> {
            JsonObject helper = helper(form);
            if (!helper.has("zfbAccount")) throw new Failure("请先绑定支付宝");
            if (!helper.has("payPassword")) throw new Failure("请先设置支付密码");
            return new JsonPrimitive("可以提现");
        });
        server.on("helper/setPayPassword", (form, request) -> {
            JsonObject helper = helper(form);
            String way = StandInServer.required(form, "way");
            if ("2".equals(way)) {
                if (!helper.has("payPassword") || !helper.get("payPassword").getAsString().equals(form.get("oldPayPassword"))) throw new Failure("原支付密码错误");
            } else {
                if ("1".equals(way) && helper.has("payPassword")) throw new Failure("已设置支付密码");
                server.accounts.checkCode(phone(helper), form.get("code"));
            }
            helper.addProperty("payPassword", StandInServer.required(form, "newPayPassword"));
            return new JsonPrimitive("设置成功");
        });
        server.on("helper/bindingZFBWX", (form, request) -> {
            JsonObject helper = helper(form);
            server.accounts.checkCode(phone(helper), form.get("code"));
            String prefix = "1".equals(form.get("type")) ? "zfb" : "wx";
            helper.addProperty(prefix + "Account", StandInServer.required(form, "account"));
            helper.addProperty(prefix + "AccountName", StandInServer.required(form, "accountName"));
            return new JsonPrimitive("绑定成功");
        });
        server.on("helper/withdrawDepositForZFBWX", (form, request) -> {
            JsonObject helper = helper(form);
            if (!helper.has("payPassword") || !helper.get("payPassword").getAsString().equals(form.get("payPassword"))) throw new Failure("支付密码错误");
            withdraw(helper, Integer.parseInt(StandInServer.required(form, "way")), StandInServer.required(form, "account"), form.get("price"));
            return new JsonPrimitive("提现申请已提交");
        });
        server.on("helper/withdrawDeposit", (form, request) -> {
            JsonObject helper = helper(form);
            server.accounts.checkCode(StandInServer.required(form, "phone"), form.get("code"));
            withdraw(helper, BANK_CARD, StandInServer.required(form, "bankCardNumber"), form.get("price"));
            return new JsonPrimitive("提现申请已提交");
        });
        server.on("helper/withdrawDepositRecord", (form, request) -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonElement record : withdrawals(helper(form))) records.add(0, record.getAsJsonObject());
            JsonArray page = new JsonArray();
            for (JsonObject record : Orders.page(records, form)) page.add(record);
            return page;
        });
        // the bill: withdrawals, newest first (status 0 paid out)
        server.on("helper/selectDepositFromStatus", (form, request) -> {
            JsonArray bill = new JsonArray();
            for (JsonElement record : withdrawals(helper(form))) {
                JsonObject row = new JsonObject();
                row.add("id", record.getAsJsonObject().get("serialNumber"));
                row.add("createTime", record.getAsJsonObject().get("createTime"));
                row.add("price", record.getAsJsonObject().get("money"));
                row.add("way", record.getAsJsonObject().get("way"));
                row.addProperty("status", 0);
                bill.add(row);
            }
            return bill;
        });
        server.on("helper/selectBankCard", (form, request) -> cards(helper(form)));
        server.on("helper/insertBankCard", (form, request) -> {
            JsonObject helper = helper(form);
            server.accounts.checkCode(StandInServer.required(form, "phone"), form.get("code"));
            String number = StandInServer.required(form, "bankCardNumber");
            for (JsonElement card : cards(helper)) {
                if (number.equals(card.getAsJsonObject().get("bankCardNumber").getAsString())) throw new Failure("该银行卡已添加");
            }
            JsonObject card = new JsonObject();
            // unique while a helper's card numbers are, also after an unbind
            card.addProperty("id", helper.get("id").getAsString() + "-" + number);
            card.addProperty("helperId", helper.get("id").getAsString());
            card.addProperty("bankCardNumber", number);
            card.addProperty("bankName", StandInServer.required(form, "bankName"));
            card.addProperty("cardPeople", StandInServer.required(form, "cardPeople"));
            card.addProperty("phone", form.get("phone"));
            card.addProperty("createTime", Orders.now());
            cards(helper).add(card);
            return new JsonPrimitive("添加成功");
        });
        // unbinding a card: the code sent to the helper's own phone
        server.on("helper/deleteBankCard", (form, request) -> {
            JsonObject helper = helper(form);
            String id = StandInServer.required(form, "id");
            for (JsonElement card : cards(helper)) {
                if (id.equals(card.getAsJsonObject().get("id").getAsString())) {
                    server.accounts.checkCode(phone(helper), form.get("code"));
                    cards(helper).remove(card);
                    return new JsonPrimitive("解绑成功");
                }
            }
            throw new Failure("该银行卡不存在");
        });
        server.on("helper/getBankList", (form, request) -> server.data.getAsJsonArray("banks"));
        server.on("helper/selectBankByBankNumber", (form, request) -> {
            String number = StandInServer.required(form, "bankNumber");
            for (JsonElement bank : server.data.getAsJsonArray("banks")) {
                for (JsonElement prefix : bank.getAsJsonObject().getAsJsonArray("prefixes")) {
                    if (number.startsWith(prefix.getAsString())) return bank.getAsJsonObject().get("bankName");
                }
            }
            throw new Failure("无法识别的卡号");
        });
        server.on("helper/updatePwd", (form, request) -> {
            JsonObject helper = helper(form);
            if (!helper.get("password").getAsString().equals(form.get("oldPassword"))) throw new Failure("原密码错误");
            helper.addProperty("password", StandInServer.required(form, "newPassword"));
            return new JsonPrimitive("修改成功");
        });
        // the code went to the phone bound now, or to the new one
        server.on("helper/updateTel", (form, request) -> {
            JsonObject helper = helper(form);
            String newPhone = StandInServer.required(form, "newAccountNumber");
            if (!newPhone.matches("1\\d{10}")) throw new Failure("手机号码格式不正确");
            if (server.accounts.byPhone(newPhone) != null) throw new Failure("该手机号已注册");
            if (!server.accounts.codeMatches(phone(helper), form.get("code"))) server.accounts.checkCode(newPhone, form.get("code"));
            helper.addProperty("phone", newPhone);
            return new JsonPrimitive("修改成功");
        });
        server.on("helper/sendSmsForUpdateTel", (form, request) -> server.accounts.sendCode(StandInServer.required(form, "newAccountNumber")));
    }

    private JsonObject helper(Map<String, String> form) throws Failure {
        return server.accounts.helper(form.get("helperId"));
    }

    private static String phone(JsonObject helper) {
        return helper.get("phone").getAsString();
    }

    private static JsonArray withdrawals(JsonObject helper) {
        return Accounts.list(helper, "withdrawals");
    }

    private static JsonArray cards(JsonObject helper) {
        return Accounts.list(helper, "bankCards");
    }

    /** Income credited by the helper's finished orders, less what it withdrew. */
    double balance(JsonObject helper) {
        double balance = 0;
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (helper.get("id").getAsString().equals(order.get("helperId").getAsString()) && Statistics.finished(order)) balance += order.get("earnings").getAsDouble();
        }
        for (JsonElement record : withdrawals(helper)) balance -= record.getAsJsonObject().get("money").getAsDouble();
        return Math.round(balance * 100) / 100.0;
    }

    private void withdraw(JsonObject helper, int way, String account, String price) throws Failure {
        double money;
        try {
            money = Double.parseDouble(price);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Failure("请输入提现金额");
        }
        if (money <= 0) throw new Failure("请输入提现金额");
        if (money > balance(helper)) throw new Failure("余额不足");
        JsonObject record = new JsonObject();
        record.addProperty("serialNumber", "W" + System.currentTimeMillis() + withdrawals(helper).size());
        record.addProperty("merchantOrHelperId", helper.get("id").getAsString());
        record.addProperty("way", way);
        record.addProperty("account", account);
        record.addProperty("money", money);
        record.addProperty("createTime", Orders.now());
        withdrawals(helper).add(record);
        // the balance left after it
        record.addProperty("remark", balance(helper));
    }
}
