/*
 * The stand-in server's statistics: income per finished order (the order's earnings) by day and
 * range, online time per month from each helper's work on/off times, the rank of helpers by
 * finished orders and good reviews over a period, and the level thresholds of its settings. Part of
 * the stand-in server (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Failure;

final class Statistics {
    private final StandInServer server;

    Statistics(StandInServer server) {
        this.server = server;
        server.on("helper/helperIncomeRecord/getTodayIncome", (form, request) -> {
            String today = Orders.now().substring(0, 10);
            JsonObject data = income(form, today, today, "todayIncome");
            data.addProperty("totalIncomeAmount", data.get("helperSalaryCost").getAsDouble());
            return data;
        });
        server.on("helper/helperIncomeRecord/getIncome", (form, request) -> income(form, form.get("startTime"), form.get("endTime"), "monthIncome"));
        server.on("helper/helperIncomeRecord/getTime", (form, request) -> onlineTime(StandInServer.required(form, "helperId"), StandInServer.required(form, "time")));
        server.on("user/tSystemSet/getSystemSet", (form, request) -> server.data.getAsJsonObject("settings").getAsJsonObject("levels"));
        server.on("helper/getHelperRank", (form, request) -> rank(form));
        // how many helpers the ranking lists: those with a finished order
        server.on("helper/getRankList", (form, request) -> {
            JsonObject data = new JsonObject();
            data.addProperty("rankList", ranked(null, "0000-00-00").size());
            return data;
        });
    }

    /** Finished orders: the income records. */
    static boolean finished(JsonObject order) {
        int status = order.get("orderStatus").getAsInt();
        return status == 4 || status == 14;
    }

    /** The day an order counts on: when it was finished, else when it was made. */
    static String day(JsonObject order) {
        return (order.has("deliverTime") ? order.get("deliverTime") : order.get("createTime")).getAsString().substring(0, 10);
    }

    static boolean within(String day, String from, String to) {
        return (from == null || from.isEmpty() || day.compareTo(from) >= 0) && (to == null || to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** A helper's income records between two days (either may be empty: no limit), newest first, a page of them and their total. */
    private JsonObject income(Map<String, String> form, String from, String to, String listName) throws Failure {
        String helperId = StandInServer.required(form, "helperId");
        List<JsonObject> records = new ArrayList<>();
        double total = 0;
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (!helperId.equals(order.get("helperId").getAsString()) || !finished(order) || !within(day(order), from, to)) continue;
            JsonObject record = order.deepCopy();
            record.addProperty("orderRecordId", order.get("id").getAsString());
            record.addProperty("helperSalaryCost", order.get("earnings").getAsDouble());
            record.addProperty("createTime", order.get("deliverTime").getAsString());
            records.add(record);
            total += order.get("earnings").getAsDouble();
        }
        records.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        JsonObject data = new JsonObject();
        data.addProperty("helperSalaryCost", total);
        data.addProperty("totalCounts", String.valueOf(records.size()));
        JsonArray list = new JsonArray();
        for (JsonObject record : Orders.page(records, form)) list.add(record);
        data.add(listName, list);
        return data;
    }

    /** Hours at work per month of a year, that year's total and the total of all time. */
    private JsonObject onlineTime(String helperId, String year) throws Failure {
        Map<String, Double> months = months(server.accounts.byId(helperId));
        double all = 0;
        for (double hours : months.values()) all += hours;
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        double yearTotal = 0;
        for (Map.Entry<String, Double> month : months.entrySet()) {
            if (!month.getKey().startsWith(year)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("month", month.getKey());
            row.addProperty("totalTime", month.getValue());
            list.add(row);
            yearTotal += month.getValue();
        }
        data.addProperty("allTime", all);
        data.addProperty("totalTime", yearTotal);
        data.add("monthTime", list);
        return data;
    }

    /** Hours at work this month. */
    double monthHours(JsonObject helper) throws Failure {
        return months(helper).getOrDefault(Orders.now().substring(0, 7).replace("-", ""), 0.0);
    }

    /** The level this month's hours at work and finished orders reach by the level rules (1 below them). */
    int level(JsonObject helper, double hours) {
        String month = Orders.now().substring(0, 7);
        int orders = 0;
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (helper.get("id").getAsString().equals(order.get("helperId").getAsString()) && finished(order) && day(order).startsWith(month)) orders++;
        }
        JsonObject rules = server.data.getAsJsonObject("settings").getAsJsonObject("levels");
        int level = 1;
        String[] names = {"Two", "Three", "Four"};
        for (int i = 0; i < names.length; i++) {
            if (hours >= rules.get("onlineTime" + names[i]).getAsDouble() && orders >= rules.get("joinBill" + names[i]).getAsInt()) level = i + 2;
        }
        return level;
    }

    /** Hours at work per month (yyyyMM), from the work log and the session still open. */
    Map<String, Double> months(JsonObject helper) throws Failure {
        Map<String, Double> months = new LinkedHashMap<>();
        List<String[]> sessions = new ArrayList<>();
        if (helper.has("workLog")) {
            for (JsonElement session : helper.getAsJsonArray("workLog")) {
                sessions.add(new String[]{session.getAsJsonObject().get("start").getAsString(), session.getAsJsonObject().get("end").getAsString()});
            }
        }
        if (helper.has("workSince")) sessions.add(new String[]{helper.get("workSince").getAsString(), Orders.now()});
        for (String[] session : sessions) {
            Calendar start = calendar(session[0]);
            Calendar end = calendar(session[1]);
            // split at the months' first days
            while (start.before(end)) {
                Calendar next = (Calendar) start.clone();
                next.set(Calendar.DAY_OF_MONTH, 1);
                next.set(Calendar.HOUR_OF_DAY, 0);
                next.set(Calendar.MINUTE, 0);
                next.set(Calendar.SECOND, 0);
                next.add(Calendar.MONTH, 1);
                if (next.after(end)) next = end;
                double hours = (next.getTimeInMillis() - start.getTimeInMillis()) / 3600000.0;
                String month = String.format(Locale.CHINA, "%04d%02d", start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1);
                months.merge(month, hours, Double::sum);
                start = next;
            }
        }
        return months;
    }

    private static Calendar calendar(String time) throws Failure {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            throw new Failure("时间格式不对：" + time);
        }
        return calendar;
    }

    /** The ranking over today (type 1), this week (2) or this month (3), of find-helper orders (rankType 1) or errands (2). */
    private JsonObject rank(Map<String, String> form) throws Failure {
        Calendar from = Calendar.getInstance();
        String type = form.getOrDefault("type", "1");
        if ("2".equals(type)) {
            from.setFirstDayOfWeek(Calendar.MONDAY);
            from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if ("3".equals(type)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        }
        String since = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(from.getTime());
        List<JsonObject> ranked = ranked(form.getOrDefault("rankType", "1"), since);
        String me = StandInServer.required(form, "helperId");
        JsonObject mine = new JsonObject();
        mine.addProperty("code", "未上榜");
        JsonArray list = new JsonArray();
        for (JsonObject row : ranked) {
            if (me.equals(row.get("helperId").getAsString())) mine.addProperty("code", "第" + row.get("rank").getAsInt() + "名");
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("total_number", list);
        JsonArray my = new JsonArray();
        my.add(mine);
        data.add("my_number", my);
        return data;
    }

    /** Helpers with orders finished since a day, most orders first, then most good reviews (4 stars or more). */
    private List<JsonObject> ranked(String rankType, String since) throws Failure {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            boolean findHelper = order.get("orderType").getAsInt() == 0;
            if (!finished(order) || day(order).compareTo(since) < 0 || (rankType != null && findHelper != "1".equals(rankType))) continue;
            int[] count = counts.computeIfAbsent(order.get("helperId").getAsString(), id -> new int[2]);
            count[0]++;
            if (order.has("score") && order.get("score").getAsInt() >= 4) count[1]++;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> count : counts.entrySet()) {
            JsonObject helper = server.accounts.byId(count.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("helperId", count.getKey());
            row.addProperty("NAME", helper.get("nickName").getAsString());
            if (helper.has("headPic")) row.add("headPic", helper.get("headPic"));
            row.addProperty("num", String.valueOf(count.getValue()[0]));
            row.addProperty("score", count.getValue()[1]);
            rows.add(row);
        }
        rows.sort((a, b) -> a.get("num").getAsInt() != b.get("num").getAsInt()
                ? b.get("num").getAsInt() - a.get("num").getAsInt() : b.get("score").getAsInt() - a.get("score").getAsInt());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", i + 1);
        return rows;
    }
}
