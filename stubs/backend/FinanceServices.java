/*
 * Part of the backend stand-in (see Backend.java): the services of finance, staff, diagnosis and factory.
 *
 * Tables used here (besides the shared custs, orders, members, users, factories, as seeded in the seed*.json files):
 * - orders get a field discounts (fen): the part of paid that was granted as a discount rather than
 *   received, so what an order still owes stays total_amount - paid (as customers reckons it) and what
 *   was received is paid - discounts.
 * - payments: {pay_bind_order_no, factory_id, cust_id, is_pay_bind 0 partial / 1 settled, is_invoice, notes,
 *   amount_time, create_user, create_username, order_ids:[order_id]}: one payment (回款单) over some orders.
 * - bind_records: {bind_record_id, pay_bind_order_no, factory_id, cust_id, bind_amount, old_amount,
 *   bind_discounts, bind_record_time, pay_type, record_id, alloc:[{order_id, amount, discount}]}: each sum
 *   received under a payment and how it was spread over the payment's orders (paid += amount + discount,
 *   discounts += discount); record_id names the matching pay_records row (customers' table).
 * - pay_opers: {pay_bind_order_no, operation_type 1 add / 2 edit / 3 delete, amount, old_amount, discounts,
 *   create_username, create_time}; the orders' advances are listed as operation_type 4 when read.
 * - cust_reminds: {factory_id, cust_id, remind_type, remind_time, notes}
 * - groups: {group_id, factory_id, company_id, group_name, group_type "2"}; a member row's group_id and
 *   group_name say which group the member is in.
 * - licenses: {factory_id, factory_name, legal_person, license_image, iccid_image1, iccid_image2,
 *   status 0 under review / 1 approved / 2 rejected, reason}
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FinanceServices {

    static void register(Backend b) {
        // ------------------------------------------------------------ receivables
        b.register("getReceiptCustListByFinancial", r -> {
            String search = r.str("search");
            List<JSONObject> orders = orders(b, r.need("factory_id"), null, r);
            if (search != null && !search.isEmpty()) orders.removeIf(o -> !String.valueOf(o.getString("cust_name")).contains(search));
            Map<String, JSONObject> custs = new LinkedHashMap<>();
            for (JSONObject o : orders) {
                if (owed(o) <= 0) continue;
                JSONObject c = custs.get(o.getString("cust_id"));
                if (c == null) {
                    JSONObject cust = b.row("custs", "cust_id", o.getString("cust_id"));
                    c = new JSONObject(true);
                    c.put("cust_id", o.getString("cust_id"));
                    c.put("cust_name", cust == null ? o.getString("cust_name") : cust.getString("cust_name"));
                    c.put("rank", cust == null ? null : cust.getString("rank"));
                    c.put("proceedsSum", 0L);
                    custs.put(c.getString("cust_id"), c);
                }
                c.put("proceedsSum", c.getLongValue("proceedsSum") + owed(o));
            }
            JSONObject out = totals(orders);
            out.put("getCustList", Backend.page(new ArrayList<>(custs.values()), r));
            return out;
        });
        b.register("getDetailsByFinancial", r -> {
            String custId = r.need("cust_id");
            List<JSONObject> orders = orders(b, r.need("factory_id"), custId, r);
            JSONObject cust = b.row("custs", "cust_id", custId);
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject o : orders) {
                if (owed(o) <= 0) continue;
                JSONObject x = new JSONObject(true);
                for (String k : new String[]{"order_id", "order_num", "type_name", "advance", "quality", "total_amount", "sort_time"}) {
                    x.put(k, o.get(k));
                }
                StringBuilder content = new StringBuilder();
                JSONArray cs = o.getJSONArray("order_content");
                for (int i = 0; cs != null && i < cs.size(); i++) {
                    content.append(i == 0 ? "" : "、").append(cs.getJSONObject(i).getString("content"));
                }
                x.put("content", content.toString());
                x.put("proceedsSum", owed(o));
                x.put("bill_date", cust == null ? null : cust.getString("bill_date"));
                open.add(x);
            }
            JSONObject out = totals(orders);
            out.put("getCustOrderList", Backend.page(open, r));
            return out;
        });

        // ------------------------------------------------------------ payments
        b.register("addPaymentCollectionByFinancial", r -> {
            JSONArray payIn = r.in.getJSONArray("payInList");
            if (payIn != null && !payIn.isEmpty()) {
                editRecords(b, r, payIn);
                return null;
            }
            JSONObject pay;
            if (r.num("payment_type", 1) == 1) {
                JSONArray list = r.in.getJSONArray("orderList");
                if (list == null || list.isEmpty()) throw new Backend.Fail("请选择订单");
                pay = new JSONObject(true);
                pay.put("pay_bind_order_no", "HK" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                        + String.format("%04d", b.table("payments").size() + 1));
                pay.put("factory_id", r.need("factory_id"));
                pay.put("cust_id", r.need("cust_id"));
                pay.put("is_pay_bind", r.num("is_pay_bind", 0));
                pay.put("is_invoice", r.num("is_invoice", 0));
                pay.put("notes", r.str("notes"));
                pay.put("amount_time", now());
                pay.put("create_user", r.str("user_id"));
                pay.put("create_username", userName(b, r));
                JSONArray ids = new JSONArray();
                for (int i = 0; i < list.size(); i++) ids.add(list.getJSONObject(i).getString("order_id"));
                pay.put("order_ids", ids);
                addRecord(b, r, pay, r.num("amount", 0), r.num("discounts", 0));
                b.table("payments").add(pay);
            } else {
                pay = payment(b, r.need("pay_bind_order_no"));
                addRecord(b, r, pay, r.num("amount", 0), r.num("discounts", 0));
                if (r.num("is_pay_bind", 0) == 1) pay.put("is_pay_bind", 1);
                if (r.num("is_invoice", 0) == 1) pay.put("is_invoice", 1);
            }
            return null;
        });
        b.register("getPayBindRecordByFinancial", r -> {
            JSONObject pay = payment(b, r.need("pay_bind_order_no"));
            long owed = 0, all = 0, advance = 0, discounts = 0;
            for (JSONObject o : payOrders(b, pay)) {
                owed += owed(o);
                all += o.getLongValue("total_amount");
                advance += o.getLongValue("advance");
            }
            JSONArray list = new JSONArray();
            for (JSONObject rec : b.rows("bind_records", "pay_bind_order_no", pay.getString("pay_bind_order_no"))) {
                discounts += rec.getLongValue("bind_discounts");
                JSONObject x = (JSONObject) rec.clone();
                x.remove("alloc");
                list.add(x);
            }
            JSONObject out = new JSONObject(true);
            out.put("proceeds_amount", owed);
            out.put("all_amount", all);
            out.put("discounts", discounts);
            out.put("all_advance", advance);
            out.put("bind_record_list", list);
            return out;
        });
        b.register("getOrderPaymentCollectionByFinancial", r -> {
            List<JSONObject> pays = b.rows("payments", "factory_id", r.need("factory_id"), "cust_id", r.need("cust_id"),
                    "is_pay_bind", r.num("is_pay_bind", 0));
            pays.sort(Comparator.comparing((JSONObject p) -> p.getString("amount_time")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject pay : pays) {
                String no = pay.getString("pay_bind_order_no");
                JSONObject x = new JSONObject(true);
                for (String k : new String[]{"pay_bind_order_no", "is_invoice", "amount_time", "create_user", "create_username"}) {
                    x.put(k, pay.get(k));
                }
                long all = 0, quality = 0, actual = 0, discounts = 0;
                List<JSONObject> orders = payOrders(b, pay);
                JSONArray list = new JSONArray();
                for (JSONObject o : orders) {
                    all += o.getLongValue("total_amount");
                    quality += o.getLongValue("quality");
                    JSONObject lo = new JSONObject(true);
                    lo.put("order_id", o.getString("order_id"));
                    lo.put("order_num", o.getString("order_num"));
                    // 只有部分回款里还没分到回款的订单可以移出
                    lo.put("removeFlag", pay.getIntValue("is_pay_bind") == 0 && orders.size() > 1 && !received(b, no, o));
                    list.add(lo);
                }
                for (JSONObject rec : b.rows("bind_records", "pay_bind_order_no", no)) {
                    actual += rec.getLongValue("bind_amount");
                    discounts += rec.getLongValue("bind_discounts");
                }
                x.put("all_amount", all);
                x.put("actual_amount", actual);
                x.put("all_quality", quality);
                x.put("discounts", discounts);
                x.put("orderList", list);
                out.add(x);
            }
            return Backend.page(out, r);
        });
        b.register("removePayBindOrder", r -> {
            JSONObject pay = payment(b, r.need("pay_bind_order_no"));
            String orderId = r.need("order_id");
            JSONObject order = b.row("orders", "order_id", orderId);
            if (order == null || !pay.getJSONArray("order_ids").contains(orderId)) throw new Backend.Fail("订单不在该回款中");
            if (received(b, pay.getString("pay_bind_order_no"), order)) throw new Backend.Fail("该订单已有回款，不能移除");
            if (pay.getJSONArray("order_ids").size() < 2) throw new Backend.Fail("回款至少保留一个订单");
            pay.getJSONArray("order_ids").remove(orderId);
            return null;
        });
        b.register("orderOperationByFinancial", r -> {
            String no = r.str("pay_bind_order_no");
            JSONArray out = new JSONArray();
            JSONObject pay = no == null ? null : b.row("payments", "pay_bind_order_no", no);
            if (pay == null) return out;
            for (JSONObject o : payOrders(b, pay)) {
                if (o.getLongValue("advance") <= 0) continue;
                JSONObject x = new JSONObject(true);
                x.put("operation_type", 4);
                x.put("advance", o.getLongValue("advance"));
                x.put("create_username", o.getString("user_name"));
                x.put("create_time", o.getString("create_time"));
                out.add(x);
            }
            out.addAll(b.rows("pay_opers", "pay_bind_order_no", no));
            return out;
        });
        b.register("getCustRemindByFinancial", r -> {
            JSONObject row = b.row("cust_reminds", "factory_id", r.need("factory_id"), "cust_id", r.need("cust_id"));
            JSONObject out = new JSONObject(true);
            out.put("remind_type", row == null ? 0 : row.getIntValue("remind_type"));
            out.put("remind_time", row == null ? null : row.getString("remind_time"));
            out.put("notes", row == null ? "" : row.getString("notes"));
            return out;
        });
        b.register("setCustRemindByFinancial", r -> {
            String factory = r.need("factory_id"), cust = r.need("cust_id");
            JSONObject row = b.row("cust_reminds", "factory_id", factory, "cust_id", cust);
            if (row == null) {
                row = new JSONObject(true);
                row.put("factory_id", factory);
                row.put("cust_id", cust);
                b.table("cust_reminds").add(row);
            }
            row.put("remind_type", r.num("remind_type", 0));
            String t = r.str("remind_time");
            row.put("remind_time", t == null || t.isEmpty() ? null : fmt(new Date(Long.parseLong(t))));
            row.put("notes", r.str("notes"));
            return null;
        });

        // ------------------------------------------------------------ work groups
        b.register("getGroup", r -> {
            String factory = r.need("factory_id");
            JSONArray out = new JSONArray();
            for (JSONObject g : b.rows("groups", "factory_id", factory)) {
                JSONObject x = (JSONObject) g.clone();
                JSONArray users = new JSONArray();
                for (JSONObject m : b.rows("members", "factory_id", factory, "group_id", g.getString("group_id"))) {
                    JSONObject u = new JSONObject(true);
                    u.put("user_id", m.getString("user_id"));
                    u.put("user_name", b.row("users", "user_id", m.getString("user_id")).getString("user_name"));
                    u.put("role_id", m.getString("role_id"));
                    users.add(u);
                }
                x.put("user_list", users);
                out.add(x);
            }
            return out;
        });
        b.register("addGroup", r -> {
            String factory = r.need("factory_id");
            JSONArray users = r.in.getJSONArray("user_list");
            if (users != null) {
                JSONObject g = b.row("groups", "group_id", r.need("group_id"));
                if (g == null) throw new Backend.Fail("工作组不存在");
                for (int i = 0; i < users.size(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    JSONObject user = u.getString("user_id") != null ? b.row("users", "user_id", u.getString("user_id"))
                            : b.row("users", "user_phone", u.getString("user_phone"));
                    if (user == null) throw new Backend.Fail("用户不存在");
                    for (JSONObject m : b.rows("members", "factory_id", factory, "user_id", user.getString("user_id"))) {
                        m.put("group_id", g.getString("group_id"));
                        m.put("group_name", g.getString("group_name"));
                    }
                }
                return null;
            }
            String name = r.need("group_name");
            if (b.row("groups", "factory_id", factory, "group_name", name) != null) throw new Backend.Fail("此工作组名称已存在");
            JSONObject g = new JSONObject(true);
            g.put("group_id", b.nextId("groups", "group_id"));
            g.put("factory_id", factory);
            g.put("company_id", r.str("company_id"));
            g.put("group_name", name);
            g.put("group_type", "2");
            b.table("groups").add(g);
            return null;
        });
        b.register("delGroup", r -> {
            String factory = r.need("factory_id"), group = r.need("group_id"), user = r.str("userId");
            for (JSONObject m : b.rows("members", "factory_id", factory, "group_id", group)) {
                if (user == null || user.isEmpty() || user.equals(m.getString("user_id"))) {
                    m.remove("group_id");
                    m.remove("group_name");
                }
            }
            if (user == null || user.isEmpty()) b.table("groups").removeIf(g -> group.equals(((JSONObject) g).getString("group_id")));
            return null;
        });

        // ------------------------------------------------------------ rankings and diagnosis
        b.register("getRankByRecordClerk", r -> {
            String factory = r.need("factory_id"), month = month(r);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : b.rows("members", "factory_id", factory, "role_id", 3)) {
                JSONObject x = rank(b, m);
                for (JSONObject o : orders(b, factory, null, null)) {
                    if (!m.getString("user_id").equals(o.getString("create_user")) || !o.getString("create_time").startsWith(month)) continue;
                    x.put("order_num", x.getIntValue("order_num") + 1);
                    x.put("order_sum", x.getLongValue("order_sum") + o.getLongValue("total_amount"));
                }
                out.add(x);
            }
            return sorted(out);
        });
        b.register("getPerformanceRanking", r -> {
            String factory = r.need("factory_id"), month = month(r);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : b.rows("members", "factory_id", factory, "role_id", 4)) {
                JSONObject x = rank(b, m);
                String user = m.getString("user_id");
                // 一件 = 工人当月完成过工序的一项订单内容
                for (JSONObject o : orders(b, factory, null, null)) {
                    for (JSONObject c : list(o, "order_content")) {
                        boolean done = false;
                        for (JSONObject n : list(c, "node_list")) {
                            String t = n.getString("complete_time");
                            boolean mine = user.equals(n.getString("assign_user"));
                            for (JSONObject w : list(n, "work_userlist")) mine |= user.equals(w.getString("work_userId"));
                            done |= mine && n.getIntValue("node_status") == 1 && t != null && t.startsWith(month);
                        }
                        if (!done) continue;
                        x.put("order_num", x.getIntValue("order_num") + 1);
                        x.put("order_sum", x.getLongValue("order_sum") + Math.round(c.getDoubleValue("sumOfMoney")));
                    }
                }
                out.add(x);
            }
            return sorted(out);
        });
        b.register("getFactoryRanking", r -> {
            JSONObject f = b.row("factories", "factory_id", r.need("factory_id"));
            if (f == null) throw new Backend.Fail("工厂不存在");
            List<JSONObject> orders = orders(b, f.getString("factory_id"), null, null);
            long total = 0, paid = 0;
            int done = 0;
            for (JSONObject o : orders) {
                total += o.getLongValue("total_amount");
                paid += o.getLongValue("paid");
                if (o.getIntValue("status") == 3) done++;
            }
            int grade = grade(b, f);
            int city = 0, cityBeat = 0, all = 0, allBeat = 0;
            for (Object o : b.table("factories")) {
                JSONObject g = (JSONObject) o;
                if (g == f) continue;
                int gg = grade(b, g);
                all++;
                if (gg < grade) allBeat++;
                if (f.getString("city_code") != null && f.getString("city_code").equals(g.getString("city_code"))) {
                    city++;
                    if (gg < grade) cityBeat++;
                }
            }
            JSONObject out = new JSONObject(true);
            out.put("city_name", f.getString("city_name"));
            out.put("orderPercent", percent(done, orders.size()));
            out.put("proceedsPercent", percent(paid, total));
            out.put("beatCityPercent", city == 0 ? "100%" : percent(cityBeat, city));
            out.put("beatCountryPercent", all == 0 ? "100%" : percent(allBeat, all));
            out.put("factoryGrade", grade);
            return out;
        });
        b.register("getSalesTypeRanking", r -> {
            String month = new SimpleDateFormat("yyyy-MM").format(new Date());
            List<JSONObject> orders = orders(b, r.need("factory_id"), null, null);
            orders.removeIf(o -> !o.getString("create_time").startsWith(month));
            Map<String, Integer> types = new LinkedHashMap<>();
            int n = 0;
            for (JSONObject o : orders) {
                for (JSONObject c : list(o, "order_content")) {
                    types.merge(c.getString("type_name"), 1, Integer::sum);
                    n++;
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : types.entrySet()) {
                JSONObject t = new JSONObject(true);
                t.put("type_name", e.getKey());
                t.put("typeOrder", e.getValue());
                t.put("typePercent", String.format("%.1f%%", e.getValue() * 100.0 / n));
                list.add(t);
            }
            list.sort(Comparator.comparing((JSONObject t) -> t.getIntValue("typeOrder")).reversed());
            JSONObject out = new JSONObject(true);
            out.put("yearMonth", month);
            out.put("OrderAll", orders.size());
            out.put("typeList", list);
            return out;
        });
        b.register("getSalesTrend", r -> {
            List<JSONObject> orders = orders(b, r.need("factory_id"), null, null);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -6);
            JSONArray out = new JSONArray();
            long before = -1;
            for (int i = 0; i < 7; i++, cal.add(Calendar.MONTH, 1)) {
                String month = new SimpleDateFormat("yyyy-MM").format(cal.getTime());
                long sum = 0;
                for (JSONObject o : orders) if (o.getString("create_time").startsWith(month)) sum += o.getLongValue("total_amount");
                if (before >= 0) {
                    JSONObject m = new JSONObject(true);
                    m.put("month", month);
                    m.put("monthTrend", sum > before ? 1 : sum < before ? 2 : 0);
                    m.put("monthAmount", String.valueOf(sum));
                    out.add(0, m);
                }
                before = sum;
            }
            return out;
        });
        b.register("getfactoryOrderStatusByNow", r -> {
            String factory = r.need("factory_id"), now = now();
            List<JSONObject> orders = orders(b, factory, null, null);
            JSONObject ranges = new JSONObject(true);
            for (int i = 1; i <= 6; i++) ranges.put("Range" + i, 0);
            JSONObject out = new JSONObject(true);
            out.put("NewOrderNoteStatusList", ranges);
            for (int type = 1; type <= 3; type++) {
                JSONObject s = new JSONObject(true);
                for (String k : new String[]{"orderStatus1", "orderStatus2", "orderStatus3", "oDistributStatus1", "oDistributStatus2",
                        "oDistributStatus3", "deliveryOrder", "print"}) s.put(k, 0);
                for (JSONObject o : orders) {
                    boolean late = o.getIntValue("status") != 3 && o.getString("delivery_date") != null && o.getString("delivery_date").compareTo(now) < 0;
                    if (type == 2 && o.getIntValue("is_rush") != 1 || type == 3 && !late) continue;
                    s.put("orderStatus" + o.getIntValue("status"), s.getIntValue("orderStatus" + o.getIntValue("status")) + 1);
                    JSONObject d = b.row("dispatches", "order_id", o.getString("order_id"));
                    if (d != null) {
                        s.put("oDistributStatus" + d.getIntValue("status"), s.getIntValue("oDistributStatus" + d.getIntValue("status")) + 1);
                        s.put("deliveryOrder", s.getIntValue("deliveryOrder") + 1);
                    }
                }
                out.put("NewOrderStatusListByType" + type, s);
            }
            List<JSONObject> work = new ArrayList<>();
            for (JSONObject o : orders) {
                int all = 0, done = 0;
                JSONArray images = new JSONArray();
                for (JSONObject c : list(o, "order_content")) {
                    for (JSONObject n : list(c, "node_list")) {
                        if (n.getIntValue("node_status") < 0) continue;
                        all++;
                        if (n.getIntValue("node_status") == 1) done++;
                        for (JSONObject img : list(n, "images")) {
                            JSONObject w = new JSONObject(true);
                            w.put("cust_name", o.getString("cust_name"));
                            w.put("work_image", img.getString("work_image"));
                            images.add(w);
                        }
                    }
                }
                if (o.getIntValue("status") != 3) {
                    int pct = all == 0 ? 0 : done * 100 / all;
                    boolean late = o.getString("delivery_date") != null && o.getString("delivery_date").compareTo(now) < 0;
                    int k = late ? 6 : pct == 0 ? 1 : pct <= 25 ? 2 : pct <= 50 ? 3 : pct <= 75 ? 4 : 5;
                    ranges.put("Range" + k, ranges.getIntValue("Range" + k) + 1);
                }
                if (!images.isEmpty()) {
                    JSONObject w = new JSONObject(true);
                    w.put("cust_name", o.getString("cust_name"));
                    w.put("getWorkImage", images);
                    work.add(w);
                }
            }
            out.put("workArray", Backend.page(work, r));
            return out;
        });

        // ------------------------------------------------------------ factory, licence, membership
        b.register("editFactory", r -> {
            JSONObject f = b.row("factories", "factory_id", r.need("factory_id"));
            if (f == null) throw new Backend.Fail("工厂不存在");
            f.put("factory_name", r.need("factory_name"));
            f.put("catchword", r.str("catchword"));
            f.put("address", r.str("address"));
            String p = r.in.getString("province_code"), c = r.in.getString("city_code"), n = r.in.getString("county_code");
            if (p != null && c != null && n != null) {
                f.put("province_code", p);
                f.put("province_name", name(b, "provinces", "province_code", p, "province_name"));
                f.put("city_code", c);
                f.put("city_name", name(b, "cities", "city_code", c, "city_name"));
                f.put("county_code", n);
                f.put("county_name", name(b, "counties", "county_code", n, "county_name"));
            }
            String image = r.in.getString("image_data");
            if (image != null && !image.isEmpty()) f.put("spread_image", b.saveImage(image));
            JSONObject out = new JSONObject(true);
            out.put("spread_image", f.getString("spread_image"));
            return out;
        });
        b.register("uploadLicense", r -> {
            String factory = r.need("factory_id");
            JSONObject l = b.row("licenses", "factory_id", factory);
            if (l == null) {
                l = new JSONObject(true);
                l.put("factory_id", factory);
                b.table("licenses").add(l);
            }
            l.put("factory_name", r.need("factory_name"));
            l.put("legal_person", r.need("legal_person"));
            for (String k : new String[]{"license_image", "iccid_image1", "iccid_image2"}) {
                String v = r.in.getString(k);
                if (v != null && !v.isEmpty()) l.put(k, b.saveImage(v));
                if (l.getString(k) == null) throw new Backend.Fail("请上传全部资质图片");
            }
            l.put("status", 0);
            l.put("reason", "");
            return null;
        });
        b.register("getLicense", r -> {
            JSONObject l = b.row("licenses", "factory_id", r.need("factory_id"));
            JSONObject out = new JSONObject(true);
            out.put("isLicense", l == null ? 0 : 1);
            out.put("status", l == null ? 0 : l.getIntValue("status"));
            for (String k : new String[]{"legal_person", "reason", "license_image", "iccid_image1", "iccid_image2"}) {
                out.put(k, l == null ? "" : l.getString(k));
            }
            return out;
        });
        b.register("quitEmployee", r -> {
            JSONObject user = b.row("users", "user_phone", r.need("user_phone"));
            String factory = r.need("factory_id"), role = r.need("role_id");
            if (user == null) throw new Backend.Fail("用户不存在");
            if ("1".equals(role)) throw new Backend.Fail("老板不能退出公司");
            if (!b.table("members").removeIf(m -> user.getString("user_id").equals(((JSONObject) m).getString("user_id"))
                    && factory.equals(((JSONObject) m).getString("factory_id")) && role.equals(((JSONObject) m).getString("role_id")))) {
                throw new Backend.Fail("您不在该公司");
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- money helpers

    static String now() {
        return fmt(new Date());
    }

    static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static long owed(JSONObject o) {
        return o.getLongValue("total_amount") - o.getLongValue("paid");
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** The factory's orders not discarded (of one customer when given), by begin_date/end_date when asked, oldest first. */
    static List<JSONObject> orders(Backend b, String factory, String cust, Backend.Req r) {
        List<JSONObject> l = cust == null ? b.rows("orders", "factory_id", factory) : b.rows("orders", "factory_id", factory, "cust_id", cust);
        l.removeIf(o -> o.getIntValue("discard") != 0);
        String from = r == null ? null : r.str("begin_date"), to = r == null ? null : r.str("end_date");
        if (from != null && !from.isEmpty()) l.removeIf(o -> o.getString("create_time").substring(0, 10).compareTo(from) < 0);
        if (to != null && !to.isEmpty()) l.removeIf(o -> o.getString("create_time").substring(0, 10).compareTo(to) > 0);
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("create_time")));
        return l;
    }

    /** The five totals of the receivable screens over the given orders. */
    static JSONObject totals(List<JSONObject> orders) {
        long owed = 0, paid = 0, total = 0, quality = 0, discounts = 0;
        for (JSONObject o : orders) {
            owed += Math.max(0, owed(o));
            paid += o.getLongValue("paid") - o.getLongValue("discounts");
            total += o.getLongValue("total_amount");
            quality += o.getLongValue("quality");
            discounts += o.getLongValue("discounts");
        }
        JSONObject out = new JSONObject(true);
        out.put("custAll_proceeds", owed);
        out.put("custAll_paymentCollection", paid);
        out.put("custAll_total_amount", total);
        out.put("custAll_quality", quality);
        out.put("custAll_bind_discounts", discounts);
        return out;
    }

    static String userName(Backend b, Backend.Req r) {
        JSONObject u = b.row("users", "user_id", r.str("user_id"));
        return u == null ? "" : u.getString("user_name");
    }

    static JSONObject payment(Backend b, String no) throws Backend.Fail {
        JSONObject p = b.row("payments", "pay_bind_order_no", no);
        if (p == null) throw new Backend.Fail("回款记录不存在");
        return p;
    }

    static List<JSONObject> payOrders(Backend b, JSONObject pay) {
        List<JSONObject> l = new ArrayList<>();
        for (Object id : pay.getJSONArray("order_ids")) {
            JSONObject o = b.row("orders", "order_id", id);
            if (o != null) l.add(o);
        }
        return l;
    }

    /** Whether any sum of the payment went to the order. */
    static boolean received(Backend b, String no, JSONObject order) {
        for (JSONObject rec : b.rows("bind_records", "pay_bind_order_no", no)) {
            for (JSONObject a : list(rec, "alloc")) if (order.getString("order_id").equals(a.getString("order_id"))) return true;
        }
        return false;
    }

    /** Spreads amount + discount over the payment's orders, oldest debt first; returns the parts. */
    static JSONArray allocate(Backend b, JSONObject pay, long amount, long discount) throws Backend.Fail {
        long owed = 0;
        List<JSONObject> orders = payOrders(b, pay);
        for (JSONObject o : orders) owed += Math.max(0, owed(o));
        if (amount < 0 || discount < 0 || amount + discount <= 0) throw new Backend.Fail("回款金额必须大于0");
        if (amount + discount > owed) throw new Backend.Fail("回款金额优惠金额不能大于待收款总额");
        JSONArray parts = new JSONArray();
        for (JSONObject o : orders) {
            long left = Math.max(0, owed(o)), a = Math.min(left, amount), d = Math.min(left - a, discount);
            if (a + d == 0) continue;
            amount -= a;
            discount -= d;
            o.put("paid", o.getLongValue("paid") + a + d);
            o.put("discounts", o.getLongValue("discounts") + d);
            JSONObject p = new JSONObject(true);
            p.put("order_id", o.getString("order_id"));
            p.put("amount", a);
            p.put("discount", d);
            parts.add(p);
        }
        return parts;
    }

    static void release(Backend b, JSONObject rec) {
        for (JSONObject p : list(rec, "alloc")) {
            JSONObject o = b.row("orders", "order_id", p.getString("order_id"));
            o.put("paid", o.getLongValue("paid") - p.getLongValue("amount") - p.getLongValue("discount"));
            o.put("discounts", o.getLongValue("discounts") - p.getLongValue("discount"));
        }
    }

    /** A new sum under the payment: spread over its orders, recorded as a bind record, a pay record and an operation. */
    static void addRecord(Backend b, Backend.Req r, JSONObject pay, long amount, long discount) throws Backend.Fail {
        JSONArray parts = allocate(b, pay, amount, discount);
        JSONObject rec = new JSONObject(true);
        rec.put("bind_record_id", b.nextId("bind_records", "bind_record_id"));
        rec.put("pay_bind_order_no", pay.getString("pay_bind_order_no"));
        rec.put("factory_id", pay.getString("factory_id"));
        rec.put("cust_id", pay.getString("cust_id"));
        rec.put("bind_amount", amount);
        rec.put("old_amount", 0);
        rec.put("bind_discounts", discount);
        rec.put("bind_record_time", now());
        rec.put("pay_type", 0);
        rec.put("alloc", parts);
        JSONObject pr = new JSONObject(true);
        pr.put("record_id", b.nextId("pay_records", "record_id"));
        pr.put("factory_id", pay.getString("factory_id"));
        pr.put("cust_id", pay.getString("cust_id"));
        pr.put("money_type", 1);
        pr.put("record_time", rec.getString("bind_record_time"));
        pr.put("create_user", r.str("user_id"));
        b.table("pay_records").add(pr);
        rec.put("record_id", pr.getString("record_id"));
        payRecord(b, rec);
        b.table("bind_records").add(rec);
        oper(b, r, pay.getString("pay_bind_order_no"), 1, amount, 0, discount);
    }

    /** Keeps the customers' pay record of a bind record in step with it. */
    static void payRecord(Backend b, JSONObject rec) {
        JSONObject pr = b.row("pay_records", "record_id", rec.getString("record_id"));
        if (pr == null) return;
        pr.put("amount", rec.getLongValue("bind_amount"));
        JSONArray orders = new JSONArray();
        for (JSONObject p : list(rec, "alloc")) {
            JSONObject x = new JSONObject(true);
            x.put("order_id", p.getString("order_id"));
            x.put("amount", p.getLongValue("amount"));
            orders.add(x);
        }
        pr.put("orders", orders);
    }

    static void oper(Backend b, Backend.Req r, String no, int type, long amount, long old, long discount) {
        JSONObject op = new JSONObject(true);
        op.put("pay_bind_order_no", no);
        op.put("operation_type", type);
        op.put("amount", amount);
        op.put("old_amount", old);
        op.put("discounts", discount);
        op.put("create_username", userName(b, r));
        op.put("create_time", now());
        b.table("pay_opers").add(op);
    }

    /** payInList: pay_type 1 changes a bind record's amount, 2 deletes it; the orders' paid follows. */
    static void editRecords(Backend b, Backend.Req r, JSONArray payIn) throws Backend.Fail {
        JSONObject pay = payment(b, r.need("pay_bind_order_no"));
        for (int i = 0; i < payIn.size(); i++) {
            JSONObject in = payIn.getJSONObject(i);
            JSONObject rec = b.row("bind_records", "bind_record_id", in.getString("bind_record_id"));
            if (rec == null) throw new Backend.Fail("回款记录不存在");
            release(b, rec);
            long amount = rec.getLongValue("bind_amount"), discount = rec.getLongValue("bind_discounts");
            if (in.getIntValue("pay_type") == 2) {
                b.table("bind_records").remove(rec);
                b.table("pay_records").removeIf(p -> String.valueOf(((JSONObject) p).getString("record_id")).equals(rec.getString("record_id")));
                oper(b, r, pay.getString("pay_bind_order_no"), 3, amount, 0, discount);
            } else {
                long next = Math.round(in.getDoubleValue("bind_amount"));
                JSONArray parts;
                try {
                    parts = allocate(b, pay, next, discount);
                } catch (Backend.Fail f) {
                    allocate(b, pay, amount, discount);
                    throw f;
                }
                rec.put("alloc", parts);
                rec.put("old_amount", amount);
                rec.put("bind_amount", next);
                rec.put("pay_type", 1);
                payRecord(b, rec);
                oper(b, r, pay.getString("pay_bind_order_no"), 2, next, amount, discount);
            }
        }
        if (pay.getIntValue("is_pay_bind") == 1) {
            long owed = 0;
            for (JSONObject o : payOrders(b, pay)) owed += Math.max(0, owed(o));
            if (owed > 0) pay.put("is_pay_bind", 0);
        }
    }

    // ---------------------------------------------------------------- ranking helpers

    static String month(Backend.Req r) {
        String m = r.str("selectDate");
        return m == null || m.isEmpty() ? new SimpleDateFormat("yyyy-MM").format(new Date()) : m;
    }

    static JSONObject rank(Backend b, JSONObject member) {
        JSONObject x = new JSONObject(true);
        x.put("user_id", member.getString("user_id"));
        x.put("user_name", b.row("users", "user_id", member.getString("user_id")).getString("user_name"));
        x.put("order_num", 0);
        x.put("order_sum", 0L);
        return x;
    }

    static List<JSONObject> sorted(List<JSONObject> l) {
        l.sort(Comparator.comparing((JSONObject x) -> x.getLongValue("order_sum")).thenComparing(x -> x.getIntValue("order_num")).reversed());
        return l;
    }

    static String percent(long part, long whole) {
        return whole == 0 ? "0%" : String.format("%.0f%%", part * 100.0 / whole);
    }

    /** A factory's score: 60 for finishing all its orders, 40 for being paid in full. */
    static int grade(Backend b, JSONObject f) {
        List<JSONObject> orders = orders(b, f.getString("factory_id"), null, null);
        long total = 0, paid = 0;
        int done = 0;
        for (JSONObject o : orders) {
            total += o.getLongValue("total_amount");
            paid += o.getLongValue("paid");
            if (o.getIntValue("status") == 3) done++;
        }
        return orders.isEmpty() ? 0 : (int) Math.round(60.0 * done / orders.size() + (total == 0 ? 0 : 40.0 * paid / total));
    }

    static String name(Backend b, String table, String key, String code, String nameKey) {
        JSONObject row = b.row(table, key, code);
        return row == null ? "" : row.getString(nameKey);
    }
}
