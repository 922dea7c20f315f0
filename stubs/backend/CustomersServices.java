/*
 * Part of the backend stand-in (see Backend.java): the services of customers.
 *
 * Tables used here (besides the shared custs and orders, as seeded in seed-orders.json):
 * - cust_ranks: {rank_id, factory_id, rank "1".."3", rank_amount (fen)}: the factory's customer level
 *   thresholds. A customer's rank is the number of thresholds its order total (orders not discarded)
 *   reaches, at least 1; with no thresholds the stored rank stays.
 * - pay_records: {record_id, factory_id, cust_id, amount (fen), money_type 1 回款 / 2 预付款 / 3 质保金,
 *   record_time, create_user, orders:[{order_id, amount}]}: money received from a customer and how it
 *   was spread over the orders; each order's paid grows by its part (seed-customers.json holds the
 *   advances of the seeded orders).
 * What a customer owes is the sum of total_amount - paid over its orders not discarded.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class CustomersServices {

    static final String[] CUST_FIELDS = {"cust_name", "contacts", "cust_phone", "province", "city", "county", "location",
            "distribut_address", "detailed_address", "longitude", "latitude"};

    static void register(Backend b) {
        b.register("getCustList", r -> {
            String factory = r.need("factory_id"), search = r.str("search");
            rerank(b, factory);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : b.rows("custs", "factory_id", factory, "cust_status", 1)) {
                if (search == null || search.isEmpty() || has(c, "cust_name", search) || has(c, "contacts", search)
                        || has(c, "cust_phone", search)) l.add(c);
            }
            return Backend.page(l, r);
        });
        b.register("addCust", r -> {
            JSONObject c = new JSONObject(true);
            c.put("cust_id", b.nextId("custs", "cust_id"));
            c.put("factory_id", r.need("factory_id"));
            c.put("company_id", r.str("company_id"));
            r.need("cust_name");
            for (String k : CUST_FIELDS) c.put(k, r.in.getString(k));
            c.put("cust_status", 1);
            c.put("bill_date", now());
            c.put("rank", "1");
            b.table("custs").add(c);
            rerank(b, c.getString("factory_id"));
            return null;
        });
        b.register("editCust", r -> {
            JSONObject c = b.row("custs", "cust_id", r.need("cust_id"));
            if (c == null) throw new Backend.Fail("客户不存在");
            for (String k : CUST_FIELDS) if (r.in.containsKey(k)) c.put(k, r.in.getString(k));
            if (r.in.containsKey("cust_status")) c.put("cust_status", r.in.getIntValue("cust_status"));
            return null;
        });
        b.register("getCustRank", r -> ranks(b, r.need("factory_id")));
        b.register("setCustRank", r -> {
            String factory = r.need("factory_id");
            JSONArray list = r.in.getJSONArray("rank_list");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject o = list.getJSONObject(i);
                int type = o.getIntValue("rank_type");
                JSONObject row = b.row("cust_ranks", "factory_id", factory, "rank_id", o.getString("rank_id"));
                if (type == 2) {
                    b.table("cust_ranks").remove(row);
                } else {
                    if (type == 0 || row == null) {
                        row = new JSONObject(true);
                        row.put("rank_id", b.nextId("cust_ranks", "rank_id"));
                        row.put("factory_id", factory);
                        b.table("cust_ranks").add(row);
                    }
                    row.put("rank", o.getString("rank"));
                    row.put("rank_amount", Math.round(o.getDoubleValue("rank_amount")));
                }
            }
            rerank(b, factory);
            return null;
        });
        b.register("getReceiptCustList", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : b.rows("custs", "factory_id", r.need("factory_id"))) {
                List<JSONObject> open = open(b, c.getString("cust_id"));
                if (open.isEmpty()) continue;
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"cust_id", "cust_name", "cust_phone", "bill_date"}) o.put(k, c.getString(k));
                boolean finished = false;
                for (JSONObject order : open) finished |= order.getIntValue("status") == 3;
                // 已完工仍未收清的客户算超时
                o.put("is_overtime", finished ? 1 : 0);
                String bill = c.getString("bill_date");
                o.put("is_billdate", bill != null && bill.compareTo(now()) <= 0 ? 1 : 0);
                o.put("proceedsSum", owed(open));
                o.put("proceeds_order_cnt", open.size());
                l.add(o);
            }
            return Backend.page(l, r);
        });
        b.register("getDetails", r -> {
            List<JSONObject> open = open(b, r.need("cust_id"));
            JSONArray bills = new JSONArray();
            for (JSONObject order : open) {
                JSONObject o = new JSONObject(true);
                o.put("order_id", order.getString("order_id"));
                o.put("type_name", typeNames(order));
                o.put("proceeds", order.getLongValue("total_amount") - order.getLongValue("paid"));
                o.put("finish_time", order.getString("finish_time"));
                o.put("createUserName", order.getString("user_name"));
                bills.add(o);
            }
            long paid = 0;
            for (JSONObject order : orders(b, r.need("cust_id"))) paid += order.getLongValue("paid");
            JSONObject out = new JSONObject(true);
            out.put("proceedsSum", owed(open));
            out.put("paymentCollectionAll", paid);
            out.put("bill_list", Backend.page(bills, r));
            return out;
        });
        b.register("addPaymentCollection", r -> {
            String custId = r.need("cust_id");
            long amount = r.num("amount", 0);
            List<JSONObject> open = open(b, custId);
            if (amount <= 0) throw new Backend.Fail("回款金额必须大于0");
            if (amount > owed(open)) throw new Backend.Fail("回款金额不能超过待收款合计金额");
            JSONObject user = b.row("users", "user_id", r.str("user_id"));
            JSONObject role = b.row("roles", "role_id", r.str("role_id"));
            JSONObject rec = new JSONObject(true);
            rec.put("record_id", b.nextId("pay_records", "record_id"));
            rec.put("factory_id", b.row("custs", "cust_id", custId).getString("factory_id"));
            rec.put("cust_id", custId);
            rec.put("amount", amount);
            rec.put("money_type", 1);
            rec.put("record_time", now());
            rec.put("create_user", r.str("user_id"));
            JSONArray parts = new JSONArray();
            // 按下单先后依次冲抵各订单的欠款
            for (JSONObject order : open) {
                long part = Math.min(amount, order.getLongValue("total_amount") - order.getLongValue("paid"));
                if (part <= 0) break;
                amount -= part;
                order.put("paid", order.getLongValue("paid") + part);
                JSONObject p = new JSONObject(true);
                p.put("order_id", order.getString("order_id"));
                p.put("amount", part);
                parts.add(p);
                JSONObject op = new JSONObject(true);
                op.put("order_id", order.getString("order_id"));
                op.put("user_name", order.getString("user_name"));
                op.put("update_username", user == null ? "" : user.getString("user_name"));
                op.put("update_role", role == null ? "" : role.getString("role_name"));
                op.put("update_status", order.getString("status"));
                op.put("update_notes", "回款" + part / 100.0 + "元");
                op.put("update_time", rec.getString("record_time"));
                op.put("status", order.getIntValue("status"));
                op.put("discard", order.getIntValue("discard"));
                b.table("order_opers").add(op);
            }
            rec.put("orders", parts);
            b.table("pay_records").add(rec);
            return null;
        });
        b.register("getOrderPayAll", r -> {
            JSONArray rows = new JSONArray();
            long sum = 0;
            for (JSONObject order : orders(b, r.need("cust_id"))) {
                long total = order.getLongValue("total_amount");
                if (total - order.getLongValue("paid") > 0) continue;
                String payTime = order.getString("create_time");
                for (Object o : b.table("pay_records")) {
                    JSONArray parts = ((JSONObject) o).getJSONArray("orders");
                    for (int i = 0; parts != null && i < parts.size(); i++) {
                        if (order.getString("order_id").equals(parts.getJSONObject(i).getString("order_id"))) {
                            payTime = ((JSONObject) o).getString("record_time");
                        }
                    }
                }
                JSONObject out = new JSONObject(true);
                out.put("order_id", order.getString("order_id"));
                out.put("type_name", typeNames(order));
                out.put("total_amount", total);
                out.put("pay_time", payTime);
                out.put("is_quality", order.getLongValue("quality") == 0 || order.getIntValue("is_quality") == 1 ? 1 : 0);
                out.put("createUserName", order.getString("user_name"));
                rows.add(out);
                sum += total;
            }
            JSONObject out = new JSONObject(true);
            out.put("paySum", sum);
            out.put("payAll_list", Backend.page(rows, r));
            return out;
        });
        b.register("getPayRecord", r -> {
            List<JSONObject> l = b.rows("pay_records", "cust_id", r.need("cust_id"));
            l.sort(Comparator.comparing((JSONObject o) -> o.getString("record_time")).reversed());
            return Backend.page(l, r);
        });
    }

    static boolean has(JSONObject row, String key, String text) {
        String v = row.getString(key);
        return v != null && v.contains(text);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The customer's orders that are not discarded, oldest first. */
    static List<JSONObject> orders(Backend b, String custId) {
        List<JSONObject> l = b.rows("orders", "cust_id", custId);
        l.removeIf(o -> o.getIntValue("discard") != 0);
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("create_time")));
        return l;
    }

    /** The customer's orders still owing money. */
    static List<JSONObject> open(Backend b, String custId) {
        List<JSONObject> l = orders(b, custId);
        l.removeIf(o -> o.getLongValue("total_amount") - o.getLongValue("paid") <= 0);
        return l;
    }

    static long owed(List<JSONObject> orders) {
        long sum = 0;
        for (JSONObject o : orders) sum += o.getLongValue("total_amount") - o.getLongValue("paid");
        return sum;
    }

    /** "衣柜、橱柜、": the order's product types, each followed by 、 as the bill lists expect. */
    static String typeNames(JSONObject order) {
        String t = order.getString("type_name");
        return t == null || t.isEmpty() ? "" : t + "、";
    }

    static List<JSONObject> ranks(Backend b, String factory) {
        List<JSONObject> l = b.rows("cust_ranks", "factory_id", factory);
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("rank")));
        return l;
    }

    /** Gives every customer of the factory the rank its order total reaches (when thresholds are set). */
    static void rerank(Backend b, String factory) {
        List<JSONObject> ranks = ranks(b, factory);
        if (ranks.isEmpty()) return;
        for (JSONObject c : b.rows("custs", "factory_id", factory)) {
            long total = 0;
            for (JSONObject o : orders(b, c.getString("cust_id"))) total += o.getLongValue("total_amount");
            int rank = 1;
            for (JSONObject k : ranks) {
                if (total >= k.getLongValue("rank_amount")) rank = Math.max(rank, k.getIntValue("rank"));
            }
            c.put("rank", String.valueOf(rank));
        }
    }
}
