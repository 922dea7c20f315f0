/*
 * Part of the backend stand-in (see Backend.java): the services of logistics.
 *
 * Waiting orders (status_type 1) are the finished orders (orders.status 3, discard 0) that have no
 * row in "dispatches" yet; cancelling a dispatch removes its row, so the order waits again.
 * Tables of this area:
 * - dispatches: one row per dispatched order {id, batch_id (one per orderAllocation), order_id,
 *   factory_id, status int (2 on the way, 3 delivered), delivery_type int (1 to pick up, 2 picked up),
 *   confirm_type int (0, 1 driver delivered, 2 picked up by the customer), distribut_user (driver's
 *   user_id, "" for an outside driver), distribut_user_name, distribut_user_phone, create_user_name,
 *   cust_id, contacts, cust_phone, province, city, county, location, distribut_address,
 *   detailed_address, longitude, latitude, distribut_time (planned), distribut_create_time,
 *   delivery_time (picked up), arrive_time, confirm_image "url;url"}
 * getCoordinate answers [{latitude, longitude, distribut_status, location, order_id (delivery points)}].
 * - coordinates: one row per position a driver reported {factory_id, distribut_user, user_name,
 *   longitude, latitude, distribut_ids:[dispatch id], create_time}
 * - dispatch_opers: the operation record of the deliveries {id (dispatch id), order_id, factory_id,
 *   user_name, update_username, update_role, update_notes, update_time, status, update_status, discard}
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LogisticsServices {

    static void register(Backend b) {
        b.register("dispatchOrderSum", r -> {
            JSONObject o = new JSONObject(true);
            for (int s = 1; s <= 3; s++) o.put("dispatchOrder" + s, list(b, r, s).size());
            return o;
        });
        b.register("getDispatchOrderList", r -> {
            int s = r.num("status_type", 1);
            List<JSONObject> l = list(b, r, s);
            if (s == 3) l.sort((x, y) -> String.valueOf(y.get("arrive_time")).compareTo(String.valueOf(x.get("arrive_time"))));
            return Backend.page(l, r);
        });
        b.register("getDispatchOrder", r -> getDispatchOrder(b, r));
        b.register("orderAllocation", r -> orderAllocation(b, r));
        b.register("cancelDispatchOrder", r -> {
            JSONObject d = dispatch(b, r, r.need("id"));
            if (d.getIntValue("status") != 2 || d.getIntValue("delivery_type") != 1) throw new Backend.Fail("司机已取货，不能取消");
            b.table("dispatches").remove(d);
            oper(b, r, d, "取消配送");
            return null;
        });
        b.register("confirmDelivery", r -> {
            int type = r.num("confirm_type", 1);
            for (JSONObject item : items(r, "distributList")) {
                JSONObject d;
                if (type == 2) {
                    // 客户自提：待发货的订单直接送达
                    d = newDispatch(b, r, waitingOrder(b, r, item.getString("order_id")), b.nextId("dispatches", "batch_id"));
                    d.put("delivery_time", now());
                    b.table("dispatches").add(d);
                } else {
                    d = dispatch(b, r, item.getString("distribut_id"));
                    if (d.getIntValue("status") != 2) throw new Backend.Fail("订单已送达");
                }
                arrive(d, type);
                oper(b, r, d, type == 2 ? "客户已自提" : "确认司机已送达");
            }
            return null;
        });
        b.register("confirmReceipt", r -> {
            JSONObject d = dispatch(b, r, r.need("distribut_id"));
            if (d.getIntValue("status") != 2 || d.getIntValue("delivery_type") != 1) throw new Backend.Fail("该订单已取货");
            d.put("delivery_type", 2);
            d.put("delivery_time", now());
            oper(b, r, d, "司机已取货");
            return null;
        });
        b.register("confirmDeliveryV226", r -> {
            List<String> urls = new ArrayList<>();
            for (JSONObject img : items(r, "imageArray")) urls.add(b.saveImage(img.getString("image_data")));
            for (JSONObject item : items(r, "distributList")) {
                JSONObject d = dispatch(b, r, item.getString("distribut_id"));
                if (d.getIntValue("status") != 2 || d.getIntValue("delivery_type") != 2) throw new Backend.Fail("该订单不在配送中");
                arrive(d, 1);
                d.put("confirm_image", String.join(";", urls));
                oper(b, r, d, "司机已送达");
            }
            return null;
        });
        b.register("acquireCoordinate", r -> {
            JSONArray ids = new JSONArray();
            for (JSONObject item : items(r, "distributList")) {
                JSONObject d = b.row("dispatches", "id", item.getString("distribut_id"));
                if (d != null && d.getIntValue("status") == 2 && d.getString("distribut_user").equals(r.str("user_id"))) {
                    ids.add(d.getString("id"));
                }
            }
            if (ids.isEmpty()) throw new Backend.Fail("没有配送中的订单");
            JSONObject c = new JSONObject(true);
            c.put("factory_id", r.need("factory_id"));
            c.put("distribut_user", r.str("user_id"));
            c.put("user_name", r.str("user_name"));
            c.put("longitude", r.need("longitude"));
            c.put("latitude", r.need("latitude"));
            c.put("distribut_ids", ids);
            c.put("create_time", now());
            b.table("coordinates").add(c);
            return null;
        });
        b.register("getCoordinate", r -> {
            List<String> ids = new ArrayList<>();
            for (JSONObject item : items(r, "distributOrderList")) ids.add(item.getString("distribut_id"));
            // 司机上报的位置（distribut_status 0）与送达的订单（1），按时间排列；第一个是起点
            List<JSONObject> points = new ArrayList<>();
            for (Object o : b.table("coordinates")) {
                JSONObject c = (JSONObject) o;
                boolean mine = false;
                for (Object id : c.getJSONArray("distribut_ids")) mine |= ids.contains(String.valueOf(id));
                if (mine) points.add(point(c, c.getString("create_time"), 0, ""));
            }
            for (String id : ids) {
                JSONObject d = b.row("dispatches", "id", id);
                if (d != null && d.getIntValue("status") == 3) {
                    JSONObject p = point(d, d.getString("arrive_time"), 1, d.getString("location"));
                    p.put("order_id", d.getString("order_id"));
                    points.add(p);
                }
            }
            points.sort((x, y) -> x.getString("time").compareTo(y.getString("time")));
            for (JSONObject p : points) p.remove("time");
            return points;
        });
        b.register("getDispatchOrderOperation", r -> {
            List<JSONObject> l = b.rows("dispatch_opers", "factory_id", r.need("factory_id"), "order_id", r.need("order_id"));
            l.sort((x, y) -> x.getString("update_time").compareTo(y.getString("update_time")));
            return l;
        });
    }

    /** The deliveries of a tab (1 waiting, 2 on the way, 3 delivered); a driver (role 5) sees only his own. */
    static List<JSONObject> list(Backend b, Backend.Req r, int statusType) throws Backend.Fail {
        String factory = r.need("factory_id");
        boolean driver = "5".equals(r.str("role_id"));
        List<JSONObject> out = new ArrayList<>();
        if (statusType == 1) {
            if (driver) return out;
            for (JSONObject o : b.rows("orders", "factory_id", factory, "status", 3, "discard", 0)) {
                if (b.row("dispatches", "order_id", o.getString("order_id")) != null) continue;
                JSONObject row = fromOrder(o);
                row.put("id", "");
                row.put("status", 1);
                for (String k : ADDRESS) row.put(k, o.get(k));
                out.add(row);
            }
            return out;
        }
        for (JSONObject d : b.rows("dispatches", "factory_id", factory, "status", statusType)) {
            if (driver && !d.getString("distribut_user").equals(r.str("user_id"))) continue;
            JSONObject row = fromOrder(b.row("orders", "order_id", d.getString("order_id")));
            row.putAll(d);
            out.add(row);
        }
        return out;
    }

    static final String[] ADDRESS = {"cust_id", "contacts", "cust_phone", "province", "city", "county", "location",
            "distribut_address", "detailed_address", "longitude", "latitude"};

    /** The order's fields a delivery row shows. */
    static JSONObject fromOrder(JSONObject o) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[]{"order_id", "order_num", "cust_id", "cust_name", "rank", "user_name", "delivery_date"}) {
            row.put(k, o.get(k));
        }
        JSONArray content = new JSONArray();
        for (Object c : o.getJSONArray("order_content")) {
            JSONObject x = new JSONObject(true);
            x.put("type_name", ((JSONObject) c).getString("type_name"));
            x.put("content", ((JSONObject) c).getString("content"));
            content.add(x);
        }
        row.put("order_content", content);
        row.put("delivery_type", 0);
        row.put("confirm_type", 0);
        return row;
    }

    static Object getDispatchOrder(Backend b, Backend.Req r) throws Backend.Fail {
        String user = r.str("distribut_user");
        JSONObject base = null;
        if (user == null || user.isEmpty()) {
            base = dispatch(b, r, r.need("distribut_id"));
            user = base.getString("distribut_user");
        }
        int status = r.num("status", 2), type = r.num("delivery_type", 0);
        JSONArray list = new JSONArray();
        JSONObject first = null;
        for (JSONObject d : b.rows("dispatches", "factory_id", r.need("factory_id"), "distribut_user", user, "status", status)) {
            if (type > 0 && d.getIntValue("delivery_type") != type) continue;
            // 外来司机按姓名和电话认；已送达的看同一次派送
            if (base != null && user.isEmpty() && !(d.getString("distribut_user_name").equals(base.getString("distribut_user_name"))
                    && d.getString("distribut_user_phone").equals(base.getString("distribut_user_phone")))) continue;
            if (status == 3 && r.str("distribut_id") != null
                    && !d.getString("batch_id").equals(dispatch(b, r, r.str("distribut_id")).getString("batch_id"))) continue;
            JSONObject o = b.row("orders", "order_id", d.getString("order_id"));
            JSONObject item = new JSONObject(true);
            item.put("id", d.getString("id"));
            item.put("order_id", d.getString("order_id"));
            item.put("order_num", o.getString("order_num"));
            item.put("cust_name", o.getString("cust_name"));
            for (String k : ADDRESS) item.put(k, d.get(k));
            item.put("delivery_time", d.get("delivery_time"));
            item.put("distribut_time", d.get("distribut_time"));
            item.put("putTime", d.get("distribut_time"));
            list.add(item);
            if (first == null) first = d;
        }
        if (first == null) throw new Backend.Fail("配送单不存在");
        JSONObject out = new JSONObject(true);
        out.put("distribut_user", user);
        out.put("distribut_user_name", first.getString("distribut_user_name"));
        out.put("distribut_user_phone", first.getString("distribut_user_phone"));
        out.put("cust_show", b.row("factories", "factory_id", r.need("factory_id")).getIntValue("cust_show"));
        out.put("distribut_List", list);
        return out;
    }

    /** is_change 0: dispatches waiting orders; 1: edits the orders of a dispatch; 2: also changes its driver. */
    static Object orderAllocation(Backend b, Backend.Req r) throws Backend.Fail {
        int change = r.num("is_change", 0);
        String user = r.str("distribut_user") == null ? "" : r.str("distribut_user");
        String name = r.need("distribut_user_name"), phone = r.need("distribut_user_phone");
        if (!user.isEmpty() && b.row("members", "user_id", user, "factory_id", r.need("factory_id"), "role_id", 5) == null) {
            throw new Backend.Fail("司机不存在");
        }
        List<JSONObject> items = items(r, "orderList");
        if (items.isEmpty()) throw new Backend.Fail("请选择订单");
        String batch = b.nextId("dispatches", "batch_id");
        for (JSONObject item : items) {
            JSONObject d;
            String note;
            if (change == 0) {
                d = newDispatch(b, r, waitingOrder(b, r, item.getString("order_id")), batch);
                note = "发货，配送司机：" + name + "（" + phone + "）";
            } else {
                d = dispatch(b, r, item.getString("id"));
                if (d.getIntValue("status") != 2) throw new Backend.Fail("订单已送达，不能修改");
                note = change == 2 ? "更换配送司机：" + d.getString("distribut_user_name") + " → " + name : "修改配送信息";
            }
            if (change != 1) {
                d.put("distribut_user", user);
                d.put("distribut_user_name", name);
                d.put("distribut_user_phone", phone);
            }
            for (String k : ADDRESS) if (item.containsKey(k)) d.put(k, item.get(k));
            String time = item.getString("distribut_time");
            d.put("distribut_time", time != null && time.length() == 16 ? time + ":00" : time);
            if (change == 0) b.table("dispatches").add(d);
            oper(b, r, d, note);
        }
        return null;
    }

    /** A new dispatch row of a waiting order, on the way and to be picked up. */
    static JSONObject newDispatch(Backend b, Backend.Req r, JSONObject o, String batch) throws Backend.Fail {
        JSONObject d = new JSONObject(true);
        // 取消的配送单已删除，新单号也不与它的记录重复
        d.put("id", String.valueOf(Math.max(Integer.parseInt(b.nextId("dispatches", "id")), Integer.parseInt(b.nextId("dispatch_opers", "id")))));
        d.put("batch_id", batch);
        d.put("order_id", o.getString("order_id"));
        d.put("factory_id", r.need("factory_id"));
        d.put("status", 2);
        d.put("delivery_type", 1);
        d.put("confirm_type", 0);
        d.put("distribut_user", "");
        d.put("distribut_user_name", "");
        d.put("distribut_user_phone", "");
        d.put("create_user_name", r.str("create_user_name"));
        for (String k : ADDRESS) d.put(k, o.get(k));
        d.put("distribut_create_time", now());
        return d;
    }

    static JSONObject waitingOrder(Backend b, Backend.Req r, String orderId) throws Backend.Fail {
        JSONObject o = b.row("orders", "order_id", orderId, "factory_id", r.need("factory_id"));
        if (o == null || o.getIntValue("status") != 3 || o.getIntValue("discard") != 0) throw new Backend.Fail("订单未完成，不能发货");
        if (b.row("dispatches", "order_id", orderId) != null) throw new Backend.Fail("订单已发货");
        return o;
    }

    static void arrive(JSONObject d, int confirmType) {
        d.put("status", 3);
        d.put("confirm_type", confirmType);
        d.put("arrive_time", now());
    }

    static JSONObject dispatch(Backend b, Backend.Req r, String id) throws Backend.Fail {
        JSONObject d = b.row("dispatches", "id", id, "factory_id", r.need("factory_id"));
        if (d == null) throw new Backend.Fail("配送单不存在");
        return d;
    }

    static List<JSONObject> items(Backend.Req r, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = r.in.getJSONArray(key);
        if (a != null) for (Object o : a) l.add((JSONObject) o);
        return l;
    }

    static JSONObject point(JSONObject from, String time, int status, String location) {
        JSONObject p = new JSONObject(true);
        p.put("latitude", from.get("latitude"));
        p.put("longitude", from.get("longitude"));
        p.put("distribut_status", status);
        p.put("location", location);
        p.put("time", time);
        return p;
    }

    /** Appends one line to the operation record of the delivery. */
    static void oper(Backend b, Backend.Req r, JSONObject d, String note) {
        JSONObject user = b.row("users", "user_id", r.str("user_id"));
        JSONObject role = b.row("roles", "role_id", r.str("role_id"));
        JSONObject op = new JSONObject(true);
        op.put("id", d.getString("id"));
        op.put("order_id", d.getString("order_id"));
        op.put("factory_id", d.getString("factory_id"));
        op.put("user_name", user == null ? "" : user.getString("user_name"));
        op.put("update_username", user == null ? "" : user.getString("user_name"));
        op.put("update_role", role == null ? "" : role.getString("role_name"));
        op.put("update_notes", note);
        op.put("update_time", now());
        op.put("status", d.getIntValue("status"));
        op.put("update_status", d.getIntValue("status"));
        op.put("discard", 0);
        b.table("dispatch_opers").add(op);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
