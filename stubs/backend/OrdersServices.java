/*
 * Part of the backend stand-in (see Backend.java): the services of orders (lists, search, create,
 * detail, operation log, product types).
 * Tables: orders, order_opers, product_types (shapes as in seed-orders.json); dict_items {dict_id, item_name,
 * item_value} (seed-dict.json).
 * Rules: a worker "is on" an order when a product lists them in workusers or a live node names them
 * (assign_user or work_userlist). Dates are "yyyy-MM-dd HH:mm:ss" strings, compared as text.
 * Worker tabs: status_type 2 = in production with a node of theirs still open, 4 = in production with
 * all their nodes done, 3 = finished. Other roles: status_type 1/2/3 = status 1/2/3.
 * Reminders (getRemindOrder order_value): 1 rush, 2 due within 3 days, 3 overdue (the three only for
 * live unfinished orders), 5 created today, 6 created this month.
 * A staff member's orders (getOrderListByRecordClerk, selectDate "yyyy-MM"): a clerk's orders created in
 * the month, or the orders where a worker finished a node in the month (as the rankings count them).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class OrdersServices {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Backend b) {
        b.register("getOrderSum", r -> {
            List<JSONObject> all = factoryOrders(b, r);
            String user = r.str("user_id");
            JSONObject o = new JSONObject(true);
            for (int s = 1; s <= 3; s++) {
                int st = s;
                o.put("oStatus" + s, count(all, x -> x.getIntValue("discard") == 0 && x.getIntValue("status") == st));
            }
            o.put("oStatusEmployee2", count(all, x -> x.getIntValue("discard") == 0 && workerTab(x, user, 2)));
            o.put("oStatusEmployee4", count(all, x -> x.getIntValue("discard") == 0 && workerTab(x, user, 4)));
            return o;
        });
        b.register("getOrderList", r -> {
            int type = r.num("status_type", 1);
            String user = r.str("user_id");
            boolean worker = r.num("employeeType", 0) == 1;
            return listPage(factoryOrders(b, r), worker ? x -> workerTab(x, user, type) : x -> x.getIntValue("status") == type, r);
        });
        b.register("getRemindOrder", r -> {
            int value = r.num("order_value", 0);
            String today = LocalDate.now().toString(), soon = LocalDate.now().plusDays(3).toString();
            String month = today.substring(0, 7);
            Predicate<JSONObject> open = x -> x.getIntValue("discard") == 0 && x.getIntValue("status") < 3;
            Predicate<JSONObject> p;
            switch (value) {
                case 1: p = open.and(x -> x.getIntValue("is_rush") == 1); break;
                case 2: p = open.and(x -> day(x, "delivery_date").compareTo(today) >= 0 && day(x, "delivery_date").compareTo(soon) <= 0); break;
                case 3: p = open.and(x -> day(x, "delivery_date").compareTo(today) < 0); break;
                case 5: p = x -> day(x, "create_time").equals(today); break;
                case 6: p = x -> day(x, "create_time").startsWith(month); break;
                default: throw new Backend.Fail("order_value错误");
            }
            return listPage(factoryOrders(b, r), p, r);
        });
        b.register("getOrderListByRecordClerk", r -> {
            String month = r.str("selectDate") == null ? "" : r.str("selectDate");
            String clerk = r.str("create_user"), worker = r.in.getString("work_user");
            Predicate<JSONObject> p = worker != null
                    ? x -> doneInMonth(x, worker, month)
                    : x -> String.valueOf(clerk).equals(x.getString("create_user")) && day(x, "create_time").startsWith(month);
            return listPage(factoryOrders(b, r), p.and(x -> x.getIntValue("discard") == 0), r);
        });
        b.register("getOrderListByShare", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : factoryOrders(b, r)) {
                if (x.getIntValue("status") == 3 && x.getIntValue("discard") == 0) l.add(x);
            }
            l.sort(Comparator.comparing((JSONObject x) -> String.valueOf(x.getString("finish_time"))).reversed());
            return listRows(Backend.page(l, r));
        });
        b.register("searchOrder", r -> searchOrder(b, r));
        b.register("createOrder", r -> createOrder(b, r));
        b.register("getOrder", r -> {
            JSONObject o = b.row("orders", "order_id", r.need("order_id"));
            if (o == null) throw new Backend.Fail("订单不存在");
            return o;
        });
        b.register("orderOperation", r -> {
            List<JSONObject> l = b.rows("order_opers", "order_id", r.need("order_id"));
            l.sort(Comparator.comparing((JSONObject x) -> String.valueOf(x.getString("update_time"))).reversed());
            return l;
        });
        b.register("getProductType", r -> b.rows("product_types", "factory_id", r.str("factory_id")));
        b.register("addProductType", r -> {
            String factory = r.need("factory_id"), name = r.need("type_name").trim();
            if (b.row("product_types", "factory_id", factory, "type_name", name) != null) throw new Backend.Fail("该产品类别已存在");
            JSONObject t = new JSONObject(true);
            t.put("factory_id", factory);
            t.put("type_id", b.nextId("product_types", "type_id"));
            t.put("type_name", name);
            b.table("product_types").add(t);
            return null;
        });
        b.register("delProductType", r -> {
            JSONObject t = b.row("product_types", "factory_id", r.need("factory_id"), "type_id", r.need("type_id"));
            if (t == null) throw new Backend.Fail("产品类别不存在");
            b.table("product_types").remove(t);
            return null;
        });
        b.register("getDictItem", r -> b.rows("dict_items", "dict_id", r.need("dict_id")));
    }

    static List<JSONObject> factoryOrders(Backend b, Backend.Req r) {
        return b.rows("orders", "factory_id", r.str("factory_id"));
    }

    static int count(List<JSONObject> l, Predicate<JSONObject> p) {
        int n = 0;
        for (JSONObject x : l) if (p.test(x)) n++;
        return n;
    }

    /** The day part "yyyy-MM-dd" of a date field ("" when missing). */
    static String day(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s.length() > 10 ? s.substring(0, 10) : s;
    }

    /** The nodes of an order's products that are not deleted. */
    static List<JSONObject> nodes(JSONObject order) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray contents = order.getJSONArray("order_content");
        for (int i = 0; contents != null && i < contents.size(); i++) {
            JSONArray nl = contents.getJSONObject(i).getJSONArray("node_list");
            for (int j = 0; nl != null && j < nl.size(); j++) {
                if (nl.getJSONObject(j).getIntValue("node_status") != -1) out.add(nl.getJSONObject(j));
            }
        }
        return out;
    }

    static boolean onNode(JSONObject node, String user) {
        if (String.valueOf(user).equals(node.getString("assign_user"))) return true;
        JSONArray wl = node.getJSONArray("work_userlist");
        for (int i = 0; wl != null && i < wl.size(); i++) {
            if (String.valueOf(user).equals(wl.getJSONObject(i).getString("work_userId"))) return true;
        }
        return false;
    }

    static boolean onOrder(JSONObject order, String user) {
        JSONArray contents = order.getJSONArray("order_content");
        for (int i = 0; contents != null && i < contents.size(); i++) {
            JSONArray wu = contents.getJSONObject(i).getJSONArray("workusers");
            for (int j = 0; wu != null && j < wu.size(); j++) {
                Object w = wu.get(j);
                String id = w instanceof JSONObject ? ((JSONObject) w).getString("work_user") : String.valueOf(w);
                if (String.valueOf(user).equals(id)) return true;
            }
        }
        for (JSONObject n : nodes(order)) if (onNode(n, user)) return true;
        return false;
    }

    /** Whether the worker finished one of the order's nodes in the month (what the worker ranking counts). */
    static boolean doneInMonth(JSONObject order, String user, String month) {
        for (JSONObject n : nodes(order)) {
            if (n.getIntValue("node_status") == 1 && onNode(n, user) && day(n, "complete_time").startsWith(month)) return true;
        }
        return false;
    }

    /** Whether the order is in the worker's tab 2 (open work), 4 (their work done) or 3 (finished). */
    static boolean workerTab(JSONObject order, String user, int type) {
        if (!onOrder(order, user)) return false;
        int status = order.getIntValue("status");
        if (type == 3) return status == 3;
        if (status != 2) return false;
        boolean open = false;
        for (JSONObject n : nodes(order)) if (n.getIntValue("node_status") == 0 && onNode(n, user)) open = true;
        return type == 2 ? open : type == 4 && !open;
    }

    /** Filters, sorts by orderBy (pinned in-production orders first) and pages the list rows. */
    static JSONArray listPage(List<JSONObject> all, Predicate<JSONObject> p, Backend.Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : all) if (p.test(x)) l.add(x);
        int orderBy = r.num("orderBy", 1);
        String key = orderBy == 2 || orderBy == 4 ? "delivery_date" : "sort_time";
        Comparator<JSONObject> c = Comparator.comparing((JSONObject x) -> String.valueOf(x.getString(key)));
        if (orderBy == 1 || orderBy == 2) c = c.reversed();
        c = Comparator.comparing((JSONObject x) -> x.getIntValue("is_top") == 1 && x.getIntValue("status") == 2 ? 0 : 1).thenComparing(c);
        l.sort(c);
        return listRows(Backend.page(l, r));
    }

    /** An order as the lists show it: the row's fields, products as {type_name, content, orderImage}. */
    static JSONArray listRows(List<?> rows) {
        JSONArray out = new JSONArray();
        for (Object o : rows) {
            JSONObject x = new JSONObject(true);
            x.putAll((JSONObject) o);
            JSONArray items = new JSONArray();
            JSONArray contents = x.getJSONArray("order_content");
            for (int i = 0; contents != null && i < contents.size(); i++) {
                JSONObject c = contents.getJSONObject(i), item = new JSONObject(true);
                item.put("type_name", c.getString("type_name"));
                item.put("content", c.getString("content"));
                String images = c.getString("order_images");
                item.put("orderImage", images == null || images.isEmpty() ? "" : images.split(";")[0]);
                items.add(item);
            }
            x.put("order_content", items);
            for (JSONObject n : nodes((JSONObject) o)) {
                if (n.getIntValue("node_status") == 0) {
                    x.put("course", n.getString("item_name"));
                    break;
                }
            }
            out.add(x);
        }
        return out;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Object searchOrder(Backend b, Backend.Req r) {
        String cust = r.str("cust_id"), num = r.str("order_num"), id = r.str("order_id"), clerk = r.str("create_user");
        String worker = r.str("work_user"), content = r.str("content");
        String begin = r.str("begin_date"), end = r.str("end_date");
        String dBegin = r.str("deliverybegin_date"), dEnd = r.str("deliveryend_date");
        String me = r.num("employeeType", 0) == 1 ? r.str("user_id") : null;
        Predicate<JSONObject> p = x -> {
            if (!empty(cust) && !cust.equals(x.getString("cust_id"))) return false;
            if (!empty(num) && !String.valueOf(x.getString("order_num")).contains(num.trim())
                    && !(id != null && id.trim().equals(x.getString("order_id")))) return false;
            if (!empty(clerk) && !clerk.equals(x.getString("create_user"))) return false;
            if (!empty(worker) && !onOrder(x, worker)) return false;
            if (me != null && !onOrder(x, me)) return false;
            if (!empty(begin) && day(x, "sort_time").compareTo(begin) < 0) return false;
            if (!empty(end) && day(x, "sort_time").compareTo(end) > 0) return false;
            if (!empty(dBegin) && day(x, "delivery_date").compareTo(dBegin) < 0) return false;
            if (!empty(dEnd) && day(x, "delivery_date").compareTo(dEnd) > 0) return false;
            if (!empty(content)) {
                StringBuilder text = new StringBuilder(String.valueOf(x.getString("notes")));
                JSONArray cs = x.getJSONArray("order_content");
                for (int i = 0; cs != null && i < cs.size(); i++) {
                    JSONObject c = cs.getJSONObject(i);
                    text.append('|').append(c.getString("type_name")).append('|').append(c.getString("content")).append('|').append(c.getString("details"));
                }
                if (!text.toString().contains(content.trim())) return false;
            }
            return true;
        };
        return listPage(factoryOrders(b, r), p, r);
    }

    static Object createOrder(Backend b, Backend.Req r) throws Backend.Fail {
        String factory = r.need("factory_id"), userId = r.need("user_id");
        JSONObject cust = b.row("custs", "cust_id", r.need("cust_id"));
        if (cust == null) throw new Backend.Fail("客户不存在");
        JSONArray contents = r.in.getJSONArray("order_content");
        if (contents == null || contents.isEmpty()) throw new Backend.Fail("请填写产品");
        JSONObject user = b.row("users", "user_id", userId);
        LocalDateTime now = LocalDateTime.now();
        String nowStr = now.format(TIME);
        JSONObject o = new JSONObject(true);
        String orderId = b.nextId("orders", "order_id");
        String prefix = "DD" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        int seq = 1;
        for (Object x : b.table("orders")) if (String.valueOf(((JSONObject) x).getString("order_num")).startsWith(prefix)) seq++;
        o.put("order_id", orderId);
        o.put("order_num", prefix + String.format("%03d", seq));
        o.put("factory_id", factory);
        o.put("company_id", r.str("company_id"));
        o.put("create_user", userId);
        o.put("user_name", user == null ? "" : user.getString("user_name"));
        o.put("create_time", nowStr);
        o.put("cust_id", cust.getString("cust_id"));
        for (String k : new String[]{"cust_name", "contacts", "cust_phone"}) o.put(k, empty(r.str(k)) ? cust.getString(k) : r.str(k));
        o.put("rank", cust.getIntValue("rank"));
        o.put("is_rush", r.num("is_rush", 0));
        o.put("status", 1);
        o.put("discard", 0);
        o.put("is_top", 0);
        o.put("overstep", 0);
        String delivery = r.need("delivery_date");
        o.put("delivery_date", delivery.length() == 10 ? delivery + " 00:00:00" : delivery);
        String sort = r.str("sort_time");
        o.put("sort_time", empty(sort) ? nowStr
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(sort)), ZoneId.systemDefault()).format(TIME));
        o.put("notes", r.str("notes") == null ? "" : r.str("notes"));
        long total = r.in.getLongValue("total_amount"), advance = r.in.getLongValue("advance");
        o.put("advance", advance);
        o.put("quality", r.in.getLongValue("quality"));
        o.put("quality_time", r.num("quality_time", 0));
        o.put("total_amount", total);
        o.put("paid", advance);
        for (String k : new String[]{"province", "city", "county", "location", "distribut_address", "detailed_address", "longitude", "latitude"}) {
            o.put(k, r.str(k) == null ? "" : r.str(k));
        }
        List<String> typeNames = new ArrayList<>();
        JSONArray stored = new JSONArray();
        int contentId = Integer.parseInt(maxContentId(b)) + 1;
        for (int i = 0; i < contents.size(); i++) {
            JSONObject in = contents.getJSONObject(i), c = new JSONObject(true);
            JSONObject type = b.row("product_types", "factory_id", factory, "type_id", in.getString("product_type"));
            c.put("content_id", String.valueOf(contentId++));
            c.put("product_type", in.getString("product_type"));
            c.put("type_name", type == null ? "" : type.getString("type_name"));
            if (type != null && !typeNames.contains(type.getString("type_name"))) typeNames.add(type.getString("type_name"));
            for (String k : new String[]{"details", "content", "standard", "unit", "amount", "productCycle", "unitPrice", "sumOfMoney"}) {
                c.put(k, in.getString(k) == null ? "" : in.getString(k));
            }
            List<String> urls = new ArrayList<>();
            JSONArray images = in.getJSONArray("order_images");
            for (int j = 0; images != null && j < images.size(); j++) {
                String data = images.getJSONObject(j).getString("image_data");
                if (!empty(data)) urls.add(b.saveImage(data));
            }
            c.put("order_images", String.join(";", urls));
            c.put("node_list", new JSONArray());
            stored.add(c);
        }
        o.put("type_name", String.join("、", typeNames));
        o.put("options", r.num("options", 0));
        o.put("options_value", r.str("options_value"));
        o.put("dataList", r.in.get("dataList") == null ? new JSONArray() : r.in.get("dataList"));
        o.put("order_content", stored);
        b.table("orders").add(o);
        JSONObject op = new JSONObject(true);
        op.put("order_id", orderId);
        op.put("user_name", o.getString("user_name"));
        op.put("update_username", o.getString("user_name"));
        op.put("update_role", r.str("role_id"));
        op.put("update_status", 1);
        op.put("update_notes", "创建订单");
        op.put("update_time", nowStr);
        op.put("status", 1);
        op.put("discard", 0);
        b.table("order_opers").add(op);
        JSONObject out = new JSONObject(true);
        out.put("order_id", orderId);
        out.put("order_num", o.getString("order_num"));
        return out;
    }

    static String maxContentId(Backend b) {
        int max = 0;
        for (Object x : b.table("orders")) {
            JSONArray cs = ((JSONObject) x).getJSONArray("order_content");
            for (int i = 0; cs != null && i < cs.size(); i++) {
                try {
                    max = Math.max(max, Integer.parseInt(cs.getJSONObject(i).getString("content_id")));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return String.valueOf(max);
    }
}
