/*
 * Part of the backend stand-in (see Backend.java): the services of core (dashboard counters, employees,
 * profile, settings, QR codes, U-key).
 * Tables of this file (besides users/members/roles/factories/invites/invite_codes, orders, dispatches):
 *   pc_sessions: {qrcodeKey, user_id, factory_id, role_id, status 1 logged in / 0 logged out, login_time};
 *     codeLogin logs the PC whose QR carried the key in, codeLoginOut logs the user's PCs out.
 *   code_scans: {type "order"/"working", user_id, role_id, factory_id, order_id, node_id, scan_time}.
 *   ukeys: {factory_id, ud_code, user_id, ud_status 2 bound / 3 PC client logged in, bind_time};
 *     ud_logins: {factory_id, user_id, NowDate, ud_login_flag 1 confirmed / 0 refused, time}.
 *   remind_items (seed-core.json): {item_id, item_name, remind_time, is_open}: the defaults;
 *     remind_settings: {user_id, item_id, remind_time, is_open}: a user's own choice.
 *   signins: see SchoolServices (the 入城 sign-in, unreachable in the app).
 * Dashboard counts follow the lists the tiles open (OrdersServices getRemindOrder/getOrderList).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

class CoreServices {

    static void register(Backend b) {
        b.register("getRemindData", r -> remindData(b, r));
        b.register("getRemindEmployee", r -> remindEmployee(b, r));
        b.register("getEmployee", r -> Backend.page(employees(b, r.need("factory_id"), null), r));
        b.register("getEmployeeByRole", r -> Backend.page(employees(b, r.need("factory_id"), r.need("role_id")), r));
        b.register("getUserRole", r -> b.table("roles"));
        b.register("addEmployee", r -> addEmployee(b, r));
        b.register("delEmployee", r -> {
            String factory = r.need("factory_id"), user = r.need("userId"), role = r.str("role_id");
            JSONObject m = b.row("members", "user_id", user, "factory_id", factory, "role_id", role);
            if (m != null) {
                b.table("members").remove(m);
                b.push(user, null, "type", "4");
                return null;
            }
            // 未加入的员工：撤回邀请
            JSONObject u = b.row("users", "user_id", user);
            String phone = u == null ? user : u.getString("user_phone");
            boolean gone = b.table("invites").removeIf(o -> phone.equals(((JSONObject) o).getString("user_phone"))
                    && factory.equals(((JSONObject) o).getString("invite_factory")));
            gone |= b.table("invite_codes").removeIf(o -> phone.equals(((JSONObject) o).getString("user_phone"))
                    && factory.equals(((JSONObject) o).getString("factory_id")));
            if (!gone) throw new Backend.Fail("员工不存在");
            return null;
        });
        b.register("completeSigUser", r -> {
            String name = r.need("user_name"), factoryName = r.need("factory_name");
            user(b, r).put("user_name", name);
            factory(b, r).put("factory_name", factoryName);
            return null;
        });
        b.register("editUserOther", r -> {
            if (r.num("type", 0) == 1) {
                // 修改员工角色
                String factory = r.need("factory_id"), user = r.need("role_user"), role = r.need("role_id");
                JSONObject m = b.row("members", "user_id", user, "factory_id", factory, "role_id", r.need("old_roleId"));
                if (m == null) throw new Backend.Fail("员工不存在");
                if (!role.equals(m.getString("role_id")) && b.row("members", "user_id", user, "factory_id", factory, "role_id", role) != null) {
                    throw new Backend.Fail("该员工已是此角色");
                }
                m.put("role_id", role);
                b.push(user, null, "type", "1");
                return null;
            }
            // 修改绑定手机号
            String phone = r.need("user_phone");
            AccountServices.useCode(b, phone, 3, r.need("sms_code"));
            if (b.row("users", "user_phone", phone) != null) throw new Backend.Fail(1004, "该手机号已注册");
            user(b, r).put("user_phone", phone);
            return null;
        });
        b.register("editUserName", r -> {
            user(b, r).put("user_name", r.need("user_name"));
            return null;
        });
        b.register("editUserIcon", r -> {
            String url = b.saveImage(r.need("user_icon"));
            user(b, r).put("user_icon", url);
            JSONObject out = new JSONObject(true);
            out.put("image_url", url);
            return out;
        });
        b.register("editPwd", r -> {
            JSONObject user = user(b, r);
            if (!user.getString("user_password").equals(r.need("user_password"))) throw new Backend.Fail(1002, "原密码错误");
            user.put("user_password", r.need("new_pwd"));
            return null;
        });
        b.register("setcustShow", r -> {
            int show = r.num("cust_show", -1);
            if (show != 0 && show != 1) throw new Backend.Fail("cust_show错误");
            factory(b, r).put("cust_show", show);
            return null;
        });
        b.register("getRemindProject", r -> {
            JSONArray out = new JSONArray();
            for (Object o : b.table("remind_items")) {
                JSONObject item = (JSONObject) ((JSONObject) o).clone();
                JSONObject own = b.row("remind_settings", "user_id", r.need("user_id"), "item_id", item.getString("item_id"));
                if (own != null) {
                    item.put("remind_time", own.getString("remind_time"));
                    item.put("is_open", own.getIntValue("is_open"));
                }
                out.add(item);
            }
            return out;
        });
        b.register("setRemindProject", r -> {
            String user = r.need("user_id"), item = r.need("item_id");
            if (b.row("remind_items", "item_id", item) == null) throw new Backend.Fail("提醒项不存在");
            JSONObject own = b.row("remind_settings", "user_id", user, "item_id", item);
            if (own == null) {
                own = new JSONObject(true);
                own.put("user_id", user);
                own.put("item_id", item);
                own.put("remind_time", b.row("remind_items", "item_id", item).getString("remind_time"));
                b.table("remind_settings").add(own);
            }
            String time = r.str("remind_time");
            if (time != null && !time.isEmpty()) own.put("remind_time", time);
            own.put("is_open", r.num("is_open", 0));
            return null;
        });
        b.register("addUserSigninlog", r -> {
            JSONObject l = new JSONObject(true);
            l.put("user_id", r.need("user_id"));
            l.put("factory_id", r.need("factory_id"));
            l.put("signin_date", AccountServices.now().substring(0, 10));
            l.put("signin_time", AccountServices.now().substring(11, 16));
            b.table("signins").add(l);
            return null;
        });
        registerCodes(b);
        registerUd(b);
    }

    // ---------------------------------------------------------------- dashboard

    static Object remindData(Backend b, Backend.Req r) throws Backend.Fail {
        List<JSONObject> all = b.rows("orders", "factory_id", r.str("factory_id"));
        String today = LocalDate.now().toString(), soon = LocalDate.now().plusDays(3).toString();
        Predicate<JSONObject> live = x -> x.getIntValue("discard") == 0;
        Predicate<JSONObject> open = live.and(x -> x.getIntValue("status") < 3);
        JSONObject o = new JSONObject(true);
        o.put("orderAll", OrdersServices.count(all, live));
        o.put("overTime_num", OrdersServices.count(all, open.and(x -> OrdersServices.day(x, "delivery_date").compareTo(today) < 0)));
        // 已完工未收清的订单
        o.put("overPay_num", OrdersServices.count(all, live.and(x -> x.getIntValue("status") == 3
                && x.getLongValue("total_amount") > x.getLongValue("paid"))));
        o.put("outDate_num", OrdersServices.count(all, open.and(x -> OrdersServices.day(x, "delivery_date").compareTo(today) >= 0
                && OrdersServices.day(x, "delivery_date").compareTo(soon) <= 0)));
        o.put("rush_num", OrdersServices.count(all, open.and(x -> x.getIntValue("is_rush") == 1)));
        for (int s = 1; s <= 3; s++) {
            int st = s;
            o.put("orderStatus" + s + "_num", OrdersServices.count(all, live.and(x -> x.getIntValue("status") == st)));
        }
        o.put("newOrder_num", OrdersServices.count(all, x -> OrdersServices.day(x, "create_time").equals(today)));
        o.put("newMonthOrder_num", OrdersServices.count(all, x -> OrdersServices.day(x, "create_time").startsWith(today.substring(0, 7))));
        o.put("orderDistribut1_num", LogisticsServices.list(b, r, 1).size());
        o.put("getClassRoom", classRoom(b, r));
        return o;
    }

    static Object remindEmployee(Backend b, Backend.Req r) throws Backend.Fail {
        List<JSONObject> all = b.rows("orders", "factory_id", r.need("factory_id"));
        String me = r.need("user_id"), month = LocalDate.now().toString().substring(0, 7);
        JSONObject o = new JSONObject(true);
        o.put("myOrderStatus2", OrdersServices.count(all, x -> x.getIntValue("discard") == 0 && OrdersServices.workerTab(x, me, 2)));
        o.put("myOrderStatus3", OrdersServices.count(all, x -> x.getIntValue("discard") == 0 && OrdersServices.workerTab(x, me, 3)));
        o.put("monthDate", month);
        o.put("getClassRoom", classRoom(b, r));
        // 本月完工订单数排行（本厂工人）
        List<JSONObject> ranks = new ArrayList<>();
        for (JSONObject m : b.rows("members", "factory_id", r.str("factory_id"), "role_id", 4)) {
            String id = m.getString("user_id");
            JSONObject u = b.row("users", "user_id", id);
            JSONObject w = new JSONObject(true);
            w.put("user_id", id);
            w.put("user_name", u == null ? "" : u.getString("user_name"));
            w.put("order_num", String.valueOf(OrdersServices.count(all, x -> x.getIntValue("discard") == 0
                    && OrdersServices.workerTab(x, id, 3) && OrdersServices.day(x, "finish_time").startsWith(month))));
            ranks.add(w);
        }
        ranks.sort((x, y) -> y.getIntValue("order_num") - x.getIntValue("order_num"));
        o.put("RankingList", ranks);
        return o;
    }

    /** "1" when the user may watch live classes. */
    static String classRoom(Backend b, Backend.Req r) {
        JSONObject u = b.row("users", "user_id", r.str("user_id"));
        return u != null && u.getIntValue("live_flag") == 1 ? "1" : "0";
    }

    // ---------------------------------------------------------------- employees

    static JSONObject user(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject u = b.row("users", "user_id", r.need("user_id"));
        if (u == null) throw new Backend.Fail(1001, "账号不存在");
        return u;
    }

    static JSONObject factory(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject f = b.row("factories", "factory_id", r.need("factory_id"));
        if (f == null) throw new Backend.Fail("工厂不存在");
        return f;
    }

    static String roleName(Backend b, String roleId) {
        JSONObject role = b.row("roles", "role_id", roleId);
        return role == null ? "" : role.getString("role_name");
    }

    /** The factory's members (of one role when given), then the people invited who haven't joined. */
    static List<JSONObject> employees(Backend b, String factory, String role) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : b.rows("members", "factory_id", factory)) {
            if (role != null && !role.equals(m.getString("role_id"))) continue;
            JSONObject u = b.row("users", "user_id", m.getString("user_id"));
            if (u == null) continue;
            out.add(employee(b, u.getString("user_id"), u.getString("u_name"), u.getString("user_name"),
                    u.getString("user_phone"), m.getString("role_id"), 1));
        }
        if (role != null) return out;
        for (JSONObject i : b.rows("invites", "invite_factory", factory, "invite_status", 1)) {
            JSONObject u = b.row("users", "user_phone", i.getString("user_phone"));
            out.add(employee(b, u == null ? i.getString("user_phone") : u.getString("user_id"), u == null ? "" : u.getString("u_name"),
                    u == null ? i.getString("user_name") : u.getString("user_name"), i.getString("user_phone"), i.getString("invite_roleId"), 0));
        }
        for (JSONObject i : b.rows("invite_codes", "factory_id", factory)) {
            String phone = i.getString("user_phone");
            if (phone == null || b.row("users", "user_phone", phone) != null) continue;
            out.add(employee(b, phone, "", i.getString("user_name"), phone, i.getString("role_id"), 0));
        }
        return out;
    }

    static JSONObject employee(Backend b, String id, String uName, String name, String phone, String role, int joined) {
        JSONObject e = new JSONObject(true);
        e.put("userId", id);
        e.put("user_id", id);
        e.put("u_name", uName);
        e.put("user_name", name);
        e.put("user_phone", phone);
        e.put("role_id", role);
        e.put("role_name", roleName(b, role));
        e.put("user_status", 1);
        e.put("is_join", joined);
        e.put("is_login", joined);
        return e;
    }

    /** A user already registered gets an invitation to answer; a new phone gets an invite code to register with. */
    static Object addEmployee(Backend b, Backend.Req r) throws Backend.Fail {
        String phone = r.need("user_phone"), factory = r.need("factory_id"), role = r.need("role_id"), name = r.need("user_name");
        if (b.row("roles", "role_id", role) == null) throw new Backend.Fail("角色不存在");
        JSONObject u = b.row("users", "user_phone", phone);
        if (u != null && b.row("members", "user_id", u.getString("user_id"), "factory_id", factory) != null) {
            // one of the factory's staff: the role is added to the ones they have
            if (b.row("members", "user_id", u.getString("user_id"), "factory_id", factory, "role_id", role) != null) {
                throw new Backend.Fail("该员工已在本厂");
            }
            b.table("members").add(AccountServices.member(u.getString("user_id"), factory, role, 0));
            b.push(u.getString("user_id"), null, "type", "5", "role_id", role);
            return null;
        }
        if (b.row("invites", "user_phone", phone, "invite_factory", factory, "invite_status", 1) != null
                || b.row("invite_codes", "user_phone", phone, "factory_id", factory) != null) {
            throw new Backend.Fail("已邀请该员工");
        }
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        JSONObject i = new JSONObject(true);
        i.put("user_phone", phone);
        i.put("user_name", name);
        if (u != null) {
            i.put("invite_status", 1);
            i.put("invite_name", factory(b, r).getString("factory_name"));
            i.put("invite_username", r.str("invitename"));
            i.put("invite_factory", factory);
            i.put("invite_code", code);
            i.put("invite_roleId", role);
            b.table("invites").add(i);
            b.push(u.getString("user_id"), null, "type", "2", "invite_factory", factory, "invite_code", code,
                    "invite_username", r.str("invitename"), "invite_roleId", role, "user_phone", phone,
                    "factory_name", i.getString("invite_name"));
        } else {
            i.put("invite_code", code);
            i.put("factory_id", factory);
            i.put("role_id", role);
            b.table("invite_codes").add(i);
        }
        return null;
    }

    // ---------------------------------------------------------------- QR codes

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scanning user, checked against the MD5 of the password the app sends. */
    static JSONObject scanner(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject u = b.row("users", "user_id", r.need("userId"));
        if (u == null || !md5(u.getString("user_password")).equalsIgnoreCase(r.need("userPassword"))) {
            throw new Backend.Fail(1002, "用户验证失败");
        }
        if (b.row("members", "user_id", r.need("userId"), "factory_id", r.need("factoryId"), "role_id", r.need("roleId")) == null) {
            throw new Backend.Fail("无权操作");
        }
        return u;
    }

    static JSONObject scanOrder(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject order = b.row("orders", "order_id", r.need("orderId"));
        if (order == null || !order.getString("factory_id").equals(r.str("factoryId")) || order.getIntValue("discard") != 0) {
            throw new Backend.Fail("无效二维码");
        }
        return order;
    }

    static JSONObject scan(Backend.Req r, String type, String node) {
        JSONObject s = new JSONObject(true);
        s.put("type", type);
        s.put("user_id", r.str("userId"));
        s.put("role_id", r.str("roleId"));
        s.put("factory_id", r.str("factoryId"));
        s.put("order_id", r.str("orderId"));
        s.put("node_id", node);
        s.put("scan_time", AccountServices.now());
        return s;
    }

    static void registerCodes(Backend b) {
        b.register("codeLogin", r -> {
            scanner(b, r);
            String key = r.need("qrcodeKey");
            b.table("pc_sessions").removeIf(o -> key.equals(((JSONObject) o).getString("qrcodeKey")));
            JSONObject s = new JSONObject(true);
            s.put("qrcodeKey", key);
            s.put("user_id", r.str("userId"));
            s.put("factory_id", r.str("factoryId"));
            s.put("role_id", r.str("roleId"));
            s.put("status", 1);
            s.put("login_time", AccountServices.now());
            b.table("pc_sessions").add(s);
            return null;
        });
        b.register("codeLoginOut", r -> {
            scanner(b, r);
            List<JSONObject> l = b.rows("pc_sessions", "user_id", r.str("userId"), "status", 1);
            if (l.isEmpty()) throw new Backend.Fail("电脑端未登录");
            for (JSONObject s : l) s.put("status", 0);
            return null;
        });
        b.register("codeOrder", r -> {
            scanner(b, r);
            scanOrder(b, r);
            b.table("code_scans").add(scan(r, "order", null));
            return null;
        });
        b.register("codeWorking", r -> {
            JSONObject u = scanner(b, r);
            JSONObject order = scanOrder(b, r);
            String nodeId = r.need("workingId");
            JSONObject node = null;
            for (JSONObject n : OrdersServices.nodes(order)) if (nodeId.equals(n.getString("node_id"))) node = n;
            if (node == null) throw new Backend.Fail("无效二维码");
            if (node.getIntValue("node_status") == 1) throw new Backend.Fail("该工序已完成");
            // 扫工序码即完成该工序
            node.put("node_status", 1);
            node.put("complete_time", AccountServices.now());
            JSONObject oper = new JSONObject(true);
            oper.put("order_id", order.getString("order_id"));
            oper.put("user_name", order.getString("user_name"));
            oper.put("update_username", u.getString("user_name"));
            oper.put("update_role", roleName(b, r.str("roleId")));
            oper.put("update_status", order.getString("status"));
            oper.put("update_notes", "扫码完成工序：" + node.getString("item_name"));
            oper.put("update_time", AccountServices.now());
            oper.put("status", order.getIntValue("status"));
            oper.put("discard", order.getIntValue("discard"));
            b.table("order_opers").add(oper);
            b.table("code_scans").add(scan(r, "working", nodeId));
            return null;
        });
    }

    // ---------------------------------------------------------------- U-key

    static void registerUd(Backend b) {
        b.register("UDCheckstatus", r -> {
            JSONObject k = b.row("ukeys", "factory_id", r.need("factory_id"));
            JSONObject out = new JSONObject(true);
            out.put("ud_status", k == null ? 1 : k.getIntValue("ud_status"));
            out.put("tel_no", b.store.getJSONObject("config").getString("service_phone"));
            out.put("ud_ycbf_flag", 0);
            out.put("ud_sybs_flag", 0);
            return out;
        });
        b.register("bindUdAndFactory", r -> {
            String factory = r.need("factory_id"), code = r.need("ud_code");
            if (b.row("ukeys", "factory_id", factory) != null) throw new Backend.Fail("本厂已绑定U盾");
            if (b.row("ukeys", "ud_code", code) != null) throw new Backend.Fail("该U盾已被绑定");
            JSONObject k = new JSONObject(true);
            k.put("factory_id", factory);
            k.put("ud_code", code);
            k.put("user_id", r.need("user_id"));
            k.put("ud_status", 2);
            k.put("bind_time", AccountServices.now());
            b.table("ukeys").add(k);
            return null;
        });
        b.register("exitUdByApp", r -> {
            if (!b.table("ukeys").removeIf(o -> r.str("factory_id").equals(((JSONObject) o).getString("factory_id")))) {
                throw new Backend.Fail("未绑定U盾");
            }
            return null;
        });
        b.register("returnSendUdCheckLogin", r -> {
            JSONObject k = b.row("ukeys", "factory_id", r.need("factory_id"));
            if (k == null) throw new Backend.Fail("未绑定U盾");
            int flag = r.num("ud_login_flag", 0);
            if (flag == 1) k.put("ud_status", 3);
            JSONObject l = new JSONObject(true);
            l.put("factory_id", r.str("factory_id"));
            l.put("user_id", r.need("user_id"));
            l.put("NowDate", r.str("NowDate"));
            l.put("ud_login_flag", flag);
            l.put("time", AccountServices.now());
            b.table("ud_logins").add(l);
            return null;
        });
    }
}
