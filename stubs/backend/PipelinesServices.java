/*
 * Part of the backend stand-in (see Backend.java): the services of pipelines, and the order changes made
 * from the detail, list and edit screens (discard/restore, urge, settle, quality deposit, pin, delete,
 * edit), node progress and photos, and the export.
 * Fields this file adds to the shared tables:
 *   orders: discard_status (status before a discard, restored with it), remind_count, remind_time,
 *     is_settle, settle_time, is_quality, quality_pay_time;
 *   orders.order_content[]: pipeline_id, workusers [user_id], node_list (as in seed-orders.json); a node's
 *     work_userlist holds the workers who finished it (work_userImage: their photo, "" without one),
 *     images holds every photo of the node.
 *   pipelines: {pipeline_id, factory_id, pipeline_name, pipeline_list:[{node_id, item_name}]}.
 *   pay_records (shape in CustomersServices.java): finalStatement adds one (money_type 1) for what it settles.
 * Exported files are served at HOST/files/<name>.csv.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PipelinesServices {

    static void register(Backend b) {
        // ------------------------------------------------------------ order detail buttons
        b.register("orderDiscard", r -> {
            JSONObject o = order(b, r);
            if ("1".equals(r.str("cancle_discard"))) {
                if (o.getIntValue("discard") != 1) throw new Backend.Fail("订单未作废");
                o.put("discard", 0);
                o.put("status", o.containsKey("discard_status") ? o.getIntValue("discard_status") : 1);
                o.remove("discard_code");
                o.remove("discard_note");
                o.remove("discard_time");
                oper(b, r, o, 11, "作废还原");
            } else {
                if (o.getIntValue("discard") == 1) throw new Backend.Fail("订单已作废");
                String note = r.need("discard_note");
                o.put("discard_status", o.getIntValue("status"));
                o.put("discard", 1);
                o.put("status", 3);
                o.put("discard_code", r.str("discard_code"));
                o.put("discard_note", note);
                o.put("discard_time", now());
                oper(b, r, o, 3, note);
            }
            return null;
        });
        b.register("remindOrder", r -> {
            JSONObject o = order(b, r);
            if (o.getIntValue("status") == 3) throw new Backend.Fail("订单已完成，无需催单");
            o.put("remind_count", o.getIntValue("remind_count") + 1);
            o.put("remind_time", now());
            oper(b, r, o, 0, "催单");
            return null;
        });
        // one order, or (order_id "") every order of the customer still owing; the rest is received
        b.register("finalStatement", r -> {
            List<JSONObject> orders = new ArrayList<>();
            String orderId = r.in.getString("order_id");
            if (orderId != null && !orderId.isEmpty()) {
                JSONObject o = order(b, r);
                if (o.getIntValue("is_settle") == 1 || o.getLongValue("paid") >= o.getLongValue("total_amount")) throw new Backend.Fail("订单已结清");
                orders.add(o);
            } else {
                for (JSONObject o : b.rows("orders", "cust_id", r.need("cust_id"))) {
                    if (o.getIntValue("discard") == 0 && o.getLongValue("paid") < o.getLongValue("total_amount")) orders.add(o);
                }
                if (orders.isEmpty()) throw new Backend.Fail("没有待结清的订单");
            }
            JSONObject rec = new JSONObject(true);
            JSONArray parts = new JSONArray();
            long sum = 0;
            for (JSONObject o : orders) {
                long rest = o.getLongValue("total_amount") - o.getLongValue("paid");
                parts.add(new JSONObject(true).fluentPut("order_id", o.getString("order_id")).fluentPut("amount", rest));
                sum += rest;
                o.put("paid", o.getLongValue("total_amount"));
                o.put("is_settle", 1);
                o.put("settle_time", now());
                oper(b, r, o, 0, "结清订单");
            }
            if (sum > 0) {
                rec.put("record_id", b.nextId("pay_records", "record_id"));
                rec.put("factory_id", orders.get(0).getString("factory_id"));
                rec.put("cust_id", orders.get(0).getString("cust_id"));
                rec.put("amount", sum);
                rec.put("money_type", 1);
                rec.put("record_time", now());
                rec.put("create_user", r.str("user_id"));
                rec.put("orders", parts);
                b.table("pay_records").add(rec);
            }
            return null;
        });
        b.register("payQuality", r -> {
            JSONObject o = order(b, r);
            if (o.getIntValue("is_quality") == 1) throw new Backend.Fail("质保金已结清");
            o.put("is_quality", 1);
            o.put("quality_pay_time", now());
            oper(b, r, o, 0, "结清质保金");
            return null;
        });

        // ------------------------------------------------------------ list row buttons
        b.register("newOrderTop", r -> top(b, r, r.num("is_top", 0)));
        b.register("addOrderTop", r -> top(b, r, 1));
        b.register("delOrder", r -> {
            JSONObject o = order(b, r);
            if (o.getIntValue("discard") != 1) throw new Backend.Fail("只能删除已作废的订单");
            b.table("orders").remove(o);
            b.table("order_opers").removeIf(x -> o.getString("order_id").equals(((JSONObject) x).getString("order_id")));
            return null;
        });

        // ------------------------------------------------------------ editing
        b.register("editOrder", r -> editOrder(b, r));
        b.register("editOrderNotes", r -> {
            JSONObject o = order(b, r);
            o.put("notes", r.str("notes"));
            oper(b, r, o, 2, "修改备注");
            return null;
        });
        b.register("getOrderCalculator", r -> {
            JSONObject o = order(b, r);
            JSONArray out = new JSONArray();
            JSONArray data = o.getJSONArray("dataList");
            if (data == null) return out;
            for (Object group : data) {
                JSONArray g = new JSONArray();
                if (group instanceof JSONArray) {
                    for (Object x : (JSONArray) group) {
                        JSONObject c = (JSONObject) ((JSONObject) x).clone();
                        c.put("order_id", o.getString("order_id"));
                        c.put("options", o.getIntValue("options"));
                        c.put("options_value", o.getString("options_value"));
                        g.add(c);
                    }
                }
                out.add(g);
            }
            return out;
        });

        // ------------------------------------------------------------ pipeline templates
        b.register("getPipeline", r -> {
            JSONObject out = new JSONObject(true);
            String orderId = r.in.getString("order_id");
            if (orderId != null && !orderId.isEmpty()) {
                JSONObject o = order(b, r);
                JSONArray list = new JSONArray();
                for (JSONObject c : contents(o)) {
                    JSONObject p = new JSONObject(true);
                    p.put("content_id", c.getString("content_id"));
                    p.put("order_id", o.getString("order_id"));
                    p.put("product_type", c.getString("product_type"));
                    p.put("type_name", c.getString("type_name"));
                    p.put("order_images", c.getString("order_images") == null ? "" : c.getString("order_images"));
                    p.put("product_class", c.getString("product_class") == null ? "0" : c.getString("product_class"));
                    p.put("pipeline_id", c.getString("pipeline_id"));
                    list.add(p);
                }
                JSONObject content = new JSONObject(true);
                content.put("order_content", list);
                out.put("content", content);
            } else {
                out.put("pipeline", b.rows("pipelines", "factory_id", r.need("factory_id")));
            }
            return out;
        });
        b.register("getPipelineName", r -> {
            List<JSONObject> all = b.rows("pipelines", "factory_id", r.need("factory_id"));
            int n = all.size() + 1;
            while (pipelineNamed(all, "流水线" + n) != null) n++;
            JSONObject out = new JSONObject(true);
            out.put("pipeline_name", "流水线" + n);
            return out;
        });
        b.register("getPipelineItem", r -> b.table("pipeline_items"));
        b.register("addPipeline", r -> {
            String factory = r.need("factory_id"), name = r.need("pipeline_name");
            if (pipelineNamed(b.rows("pipelines", "factory_id", factory), name) != null) throw new Backend.Fail("流水线名称已存在");
            JSONObject p = new JSONObject(true);
            p.put("pipeline_id", b.nextId("pipelines", "pipeline_id"));
            p.put("factory_id", factory);
            p.put("pipeline_name", name);
            p.put("pipeline_list", items(r.need("itemNames")));
            b.table("pipelines").add(p);
            return null;
        });
        b.register("editPipeline", r -> {
            JSONObject p = b.row("pipelines", "pipeline_id", r.need("pipeline_id"));
            if (p == null) throw new Backend.Fail("流水线不存在");
            String name = r.str("pipeline_name");
            if (name != null && !name.trim().isEmpty()) {
                JSONObject same = pipelineNamed(b.rows("pipelines", "factory_id", p.getString("factory_id")), name);
                if (same != null && same != p) throw new Backend.Fail("流水线名称已存在");
                p.put("pipeline_name", name);
            }
            p.put("pipeline_list", items(r.need("itemNames")));
            return null;
        });
        b.register("delPipeline", r -> {
            JSONObject p = b.row("pipelines", "pipeline_id", r.need("pipeline_id"));
            if (p == null) throw new Backend.Fail("流水线不存在");
            b.table("pipelines").remove(p);
            return null;
        });

        // ------------------------------------------------------------ an order's pipeline and workers
        b.register("addOrderPipeline", r -> {
            JSONObject o = order(b, r);
            if (o.getIntValue("status") != 1 || o.getIntValue("discard") == 1) throw new Backend.Fail("该订单已配置流水线");
            JSONArray pipeline = r.in.getJSONArray("pipeline");
            if (pipeline == null || pipeline.isEmpty()) throw new Backend.Fail("pipeline不能为空");
            int nodeId = maxNodeId(b);
            List<Object[]> plan = new ArrayList<>();
            for (Object x : pipeline) {
                JSONObject p = (JSONObject) x;
                JSONObject c = content(o, p.getString("content_id"));
                JSONArray users = new JSONArray(), given = p.getJSONArray("workusers"), note = p.getJSONArray("note");
                for (Object u : given == null ? new JSONArray() : given) users.add(((JSONObject) u).getString("work_user"));
                if (users.isEmpty()) throw new Backend.Fail("请选择参与人员");
                if (note == null || note.isEmpty()) throw new Backend.Fail("请选择流水线");
                plan.add(new Object[]{p, c, users, note});
            }
            for (Object[] step : plan) {
                JSONObject p = (JSONObject) step[0], c = (JSONObject) step[1];
                JSONArray users = (JSONArray) step[2], note = (JSONArray) step[3];
                JSONArray nodes = new JSONArray();
                for (Object n : note) {
                    JSONObject node = new JSONObject(true);
                    node.put("node_id", String.valueOf(++nodeId));
                    node.put("item_name", ((JSONObject) n).getString("item_name"));
                    node.put("seq_no", ((JSONObject) n).getIntValue("seq_no"));
                    node.put("node_status", 0);
                    node.put("assign_user", String.join(",", users.toJavaList(String.class)));
                    node.put("work_userlist", new JSONArray());
                    node.put("images", new JSONArray());
                    nodes.add(node);
                }
                c.put("pipeline_id", p.getString("pipeline_id"));
                c.put("workusers", users);
                c.put("node_list", nodes);
            }
            o.put("status", 2);
            oper(b, r, o, 4, "配置流水线");
            return null;
        });
        b.register("getNumPipelineByEmployee", r -> {
            String factory = r.need("factory_id"), contentId = r.in.getString("content_id");
            JSONArray groups = new JSONArray();
            for (JSONObject m : b.rows("members", "factory_id", factory, "role_id", "4")) {
                String gid = m.getString("group_id") == null ? "0" : m.getString("group_id");
                String gname = m.getString("group_name") == null ? "未分组" : m.getString("group_name");
                JSONObject g = null;
                for (Object x : groups) if (gid.equals(((JSONObject) x).getString("group_id"))) g = (JSONObject) x;
                if (g == null) {
                    g = new JSONObject(true);
                    g.put("group_id", gid);
                    g.put("group_name", gname);
                    g.put("user_list", new JSONArray());
                    groups.add(g);
                }
                String uid = m.getString("user_id");
                int num = 0, done = 0;
                for (Object x : b.rows("orders", "factory_id", factory, "status", 2)) {
                    for (JSONObject c : contents((JSONObject) x)) {
                        if (c.getJSONArray("workusers") != null && c.getJSONArray("workusers").contains(uid)) num++;
                        if (c.getString("content_id").equals(contentId)) {
                            for (JSONObject n : nodes(c)) if (worker(n, uid) != null) done++;
                        }
                    }
                }
                JSONObject u = new JSONObject(true);
                u.put("user_id", uid);
                u.put("user_name", userName(b, uid));
                u.put("work_name", userName(b, uid));
                u.put("num_pipeline", String.valueOf(num));
                u.put("employee_type", done > 0 ? 1 : 0);
                g.getJSONArray("user_list").add(u);
            }
            return groups;
        });
        b.register("eidtPipelineByEmployee", r -> {
            JSONObject o = order(b, r);
            JSONObject c = content(o, r.need("content_id"));
            JSONArray users = new JSONArray();
            if (c.getJSONArray("workusers") != null) users.addAll(c.getJSONArray("workusers"));
            JSONArray list = r.in.getJSONArray("userlist");
            for (Object x : list == null ? new JSONArray() : list) {
                JSONObject u = (JSONObject) x;
                String uid = u.getString("work_user");
                if (u.getIntValue("pipeline_type") == 1) users.remove(uid);
                else if (!users.contains(uid)) users.add(uid);
            }
            if (users.isEmpty()) throw new Backend.Fail("流水线至少选择一个参与人");
            c.put("workusers", users);
            oper(b, r, o, 10, "变更参与人");
            JSONArray out = new JSONArray();
            for (Object uid : users) {
                JSONObject u = new JSONObject(true);
                u.put("work_user", uid);
                u.put("work_name", userName(b, (String) uid));
                out.add(u);
            }
            return out;
        });

        // ------------------------------------------------------------ progress
        b.register("getOrderNode", r -> {
            JSONObject o = order(b, r);
            String user = r.str("user_id");
            boolean mine = r.num("employeeType", 0) == 1;
            JSONArray out = new JSONArray();
            for (JSONObject c : contents(o)) {
                JSONArray users = c.getJSONArray("workusers") == null ? new JSONArray() : c.getJSONArray("workusers");
                if (mine && !users.contains(user)) continue;
                List<JSONObject> nodes = nodes(c);
                JSONObject p = new JSONObject(true);
                for (String k : new String[]{"content_id", "type_name", "product_type", "content", "details"}) p.put(k, c.getString(k));
                p.put("image_url", c.getString("order_images") == null ? "" : c.getString("order_images"));
                JSONObject current = null;
                int done = 0;
                JSONArray list = new JSONArray();
                for (JSONObject n : nodes) {
                    if (n.getIntValue("node_status") == 1) done++;
                    else if (current == null) current = n;
                    JSONObject v = new JSONObject(true);
                    for (String k : new String[]{"node_id", "node_status", "seq_no", "item_name", "assign_user", "complete_time"}) v.put(k, n.get(k));
                    v.put("work_userlist", n.getJSONArray("work_userlist") == null ? new JSONArray() : n.getJSONArray("work_userlist"));
                    JSONArray last = new JSONArray();
                    for (Object i : images(n)) {
                        JSONObject img = new JSONObject(true);
                        img.put("workImageData", ((JSONObject) i).getString("work_image"));
                        last.add(img);
                    }
                    v.put("last_Imagelist", last);
                    list.add(v);
                }
                p.put("course", current == null ? (nodes.isEmpty() ? "" : "完工") : current.getString("item_name"));
                p.put("nodeId", current == null ? null : current.getString("node_id"));
                p.put("percent", (nodes.isEmpty() ? 0 : done * 100 / nodes.size()) + "%");
                p.put("node_list", list);
                JSONArray employees = new JSONArray();
                for (Object uid : users) {
                    JSONObject e = new JSONObject(true);
                    e.put("workEmployeeId", uid);
                    e.put("workEmployeeName", userName(b, (String) uid));
                    employees.add(e);
                }
                p.put("workEmployeeList", employees);
                out.add(p);
            }
            return out;
        });
        b.register("pipelineSuccess", r -> nodeDone(b, r, false));
        b.register("editOrderPipelineSuccess", r -> nodeDone(b, r, true));
        b.register("addOrderNodeItem", r -> {
            JSONObject o = order(b, r);
            JSONObject c = content(o, r.need("content_id"));
            int seq = r.num("seq_no", 0);
            String name = r.need("item_name");
            for (JSONObject n : nodes(c)) if (n.getIntValue("seq_no") > seq) n.put("seq_no", n.getIntValue("seq_no") + 1);
            JSONObject node = new JSONObject(true);
            node.put("node_id", String.valueOf(maxNodeId(b) + 1));
            node.put("item_name", name);
            node.put("seq_no", seq + 1);
            node.put("node_status", 0);
            node.put("assign_user", String.join(",", c.getJSONArray("workusers") == null ? new ArrayList<>() : c.getJSONArray("workusers").toJavaList(String.class)));
            node.put("work_userlist", new JSONArray());
            node.put("images", new JSONArray());
            if (c.getJSONArray("node_list") == null) c.put("node_list", new JSONArray());
            c.getJSONArray("node_list").add(node);
            oper(b, r, o, 5, "添加节点 " + name);
            return null;
        });
        b.register("editOrderNodeStatus", r -> {
            JSONObject o = order(b, r);
            JSONObject c = content(o, r.need("content_id"));
            JSONObject n = node(c, r.need("node_id"));
            int status = r.num("node_status", -1);
            if (status == -1 && nodes(c).size() <= 1) throw new Backend.Fail("当前订单列表内只剩一个节点，禁止删除");
            n.put("node_status", status);
            oper(b, r, o, 5, (status == -1 ? "删除节点 " : "修改节点 ") + n.getString("item_name"));
            finishIfDone(b, r, o, null);
            return null;
        });
        b.register("getWorkImage", r -> {
            JSONObject o = order(b, r);
            String nodeId = r.in.getString("node_id");
            List<Object> all = new ArrayList<>();
            for (JSONObject c : contents(o)) {
                for (JSONObject n : nodes(c)) {
                    if (nodeId == null || nodeId.isEmpty() || nodeId.equals(n.getString("node_id"))) all.addAll(images(n));
                }
            }
            return Backend.page(all, r);
        });

        // ------------------------------------------------------------ export, reports
        b.register("exportExcel", r -> {
            String factory = r.need("factory_id"), begin = r.need("begin_date"), end = r.str("end_date");
            StringBuilder csv = new StringBuilder("\uFEFF订单号,客户,联系人,电话,下单时间,交货日期,状态,产品,金额(元),已收(元)\n");
            int count = 0;
            for (JSONObject o : b.rows("orders", "factory_id", factory)) {
                String day = day(o, "create_time");
                if (day.compareTo(begin) < 0 || (end != null && !end.isEmpty() && day.compareTo(end) > 0)) continue;
                String status = o.getIntValue("discard") == 1 ? "已作废" : new String[]{"", "未分配", "在制", "已完成"}[Math.max(0, Math.min(3, o.getIntValue("status")))];
                csv.append(String.join(",", o.getString("order_num"), o.getString("cust_name"), o.getString("contacts"),
                        o.getString("cust_phone"), o.getString("create_time"), day(o, "delivery_date"),
                        status, String.valueOf(o.getString("type_name")), yuan(o.getLongValue("total_amount")), yuan(o.getLongValue("paid")))).append('\n');
                count++;
            }
            if (count == 0) throw new Backend.Fail("该时间段内没有订单");
            String name = "orders-" + factory + "-" + begin + "-" + (end == null || end.isEmpty() ? "now" : end) + "-" + (b.files.size() + 1) + ".csv";
            b.files.put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
            return Backend.HOST + "/files/" + name;
        });
        b.register("getfactoryStatusByRole", r -> {
            String factory = r.need("factory_id"), role = r.need("role_id");
            JSONArray out = new JSONArray();
            for (JSONObject m : b.rows("members", "factory_id", factory, "role_id", role)) {
                String uid = m.getString("user_id");
                int orders = 0, pipelines = 0, nodes = 0;
                for (JSONObject o : b.rows("orders", "factory_id", factory)) {
                    if (o.getIntValue("discard") == 1) continue;
                    if (uid.equals(o.getString("create_user")) && o.getIntValue("status") != 3) orders++;
                    for (JSONObject c : contents(o)) {
                        if (o.getIntValue("status") == 2 && c.getJSONArray("workusers") != null && c.getJSONArray("workusers").contains(uid)) pipelines++;
                        for (JSONObject n : nodes(c)) if (n.getIntValue("node_status") == 0 && c.getJSONArray("workusers") != null && c.getJSONArray("workusers").contains(uid)) nodes++;
                    }
                }
                JSONObject e = new JSONObject(true);
                e.put("user_name", userName(b, uid));
                e.put("orderNum", orders);
                e.put("opipelineNum", pipelines);
                e.put("opNoteNum", nodes);
                out.add(e);
            }
            return Backend.page(out, r);
        });
    }

    // ---------------------------------------------------------------- helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s.length() > 10 ? s.substring(0, 10) : s;
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    static JSONObject order(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject o = b.row("orders", "order_id", r.need("order_id"));
        if (o == null) throw new Backend.Fail("订单不存在");
        return o;
    }

    static List<JSONObject> contents(JSONObject o) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.getJSONArray("order_content");
        if (a != null) for (Object x : a) l.add((JSONObject) x);
        return l;
    }

    static JSONObject content(JSONObject o, String contentId) throws Backend.Fail {
        for (JSONObject c : contents(o)) if (c.getString("content_id").equals(contentId)) return c;
        throw new Backend.Fail("产品不存在");
    }

    /** The live nodes of a product (deleted ones left out), by seq_no. */
    static List<JSONObject> nodes(JSONObject c) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = c.getJSONArray("node_list");
        if (a != null) for (Object x : a) if (((JSONObject) x).getIntValue("node_status") != -1) l.add((JSONObject) x);
        l.sort((x, y) -> x.getIntValue("seq_no") - y.getIntValue("seq_no"));
        return l;
    }

    static JSONObject node(JSONObject c, String nodeId) throws Backend.Fail {
        for (JSONObject n : nodes(c)) if (n.getString("node_id").equals(nodeId)) return n;
        throw new Backend.Fail("节点不存在");
    }

    static JSONArray images(JSONObject n) {
        JSONArray a = n.getJSONArray("images");
        if (a == null) n.put("images", a = new JSONArray());
        return a;
    }

    static JSONObject worker(JSONObject n, String userId) {
        JSONArray a = n.getJSONArray("work_userlist");
        if (a != null) for (Object x : a) if (userId.equals(((JSONObject) x).getString("work_userId"))) return (JSONObject) x;
        return null;
    }

    static int maxNodeId(Backend b) {
        int max = 0;
        for (Object o : b.table("orders")) {
            for (JSONObject c : contents((JSONObject) o)) {
                JSONArray a = c.getJSONArray("node_list");
                if (a != null) for (Object n : a) max = Math.max(max, ((JSONObject) n).getIntValue("node_id"));
            }
        }
        return max;
    }

    static String userName(Backend b, String userId) {
        JSONObject u = b.row("users", "user_id", userId);
        return u == null ? "" : u.getString("user_name");
    }

    static JSONObject pipelineNamed(List<JSONObject> pipelines, String name) {
        for (JSONObject p : pipelines) if (name.trim().equals(p.getString("pipeline_name"))) return p;
        return null;
    }

    /** "A;B;" as pipeline nodes. */
    static JSONArray items(String itemNames) throws Backend.Fail {
        JSONArray list = new JSONArray();
        for (String s : itemNames.split(";")) {
            if (s.trim().isEmpty()) continue;
            JSONObject n = new JSONObject(true);
            n.put("node_id", String.valueOf(list.size() + 1));
            n.put("item_name", s.trim());
            list.add(n);
        }
        if (list.isEmpty()) throw new Backend.Fail("流水线至少保留一步操作");
        return list;
    }

    /** Appends an order_opers row for a change made by the requesting user. */
    static void oper(Backend b, Backend.Req r, JSONObject o, int status, String notes) {
        JSONObject op = new JSONObject(true);
        op.put("order_id", o.getString("order_id"));
        op.put("user_name", userName(b, r.str("user_id")) + " " + notes);
        op.put("update_username", userName(b, r.str("user_id")));
        op.put("update_role", r.str("role_id"));
        op.put("update_status", status);
        op.put("update_notes", notes);
        op.put("update_time", now());
        op.put("status", o.getIntValue("status"));
        op.put("discard", o.getIntValue("discard"));
        b.table("order_opers").add(op);
    }

    static Object top(Backend b, Backend.Req r, int isTop) throws Backend.Fail {
        JSONObject o = order(b, r);
        if (isTop == 1 && o.getIntValue("status") != 2) throw new Backend.Fail("只能置顶在制订单");
        o.put("is_top", isTop);
        oper(b, r, o, 0, isTop == 1 ? "置顶" : "取消置顶");
        return null;
    }

    static Object editOrder(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject o = order(b, r);
        if (o.getIntValue("discard") == 1) throw new Backend.Fail("订单已作废，不能修改");
        if (o.getIntValue("status") == 3) throw new Backend.Fail("订单已完成，不能修改");
        JSONObject in = r.in;
        String custId = in.getString("cust_id");
        if (custId != null && !custId.isEmpty() && !custId.equals(o.getString("cust_id"))) {
            JSONObject cust = b.row("custs", "cust_id", custId);
            if (cust == null) throw new Backend.Fail("客户不存在");
            o.put("cust_id", custId);
            o.put("cust_name", cust.getString("cust_name"));
            o.put("rank", cust.getIntValue("rank"));
        }
        for (String k : new String[]{"contacts", "cust_phone", "notes", "options_value", "province", "city", "county",
                "location", "distribut_address", "detailed_address", "longitude", "latitude"}) {
            if (in.containsKey(k)) o.put(k, in.getString(k));
        }
        for (String k : new String[]{"is_rush", "quality_time", "options"}) {
            if (in.containsKey(k)) o.put(k, in.getIntValue(k));
        }
        long advance = o.getLongValue("advance");
        for (String k : new String[]{"total_amount", "quality", "advance"}) {
            if (in.containsKey(k)) o.put(k, in.getLongValue(k));
        }
        o.put("paid", o.getLongValue("paid") + o.getLongValue("advance") - advance);
        String delivery = in.getString("delivery_date");
        if (delivery != null && !delivery.isEmpty()) o.put("delivery_date", delivery.length() == 10 ? delivery + " 00:00:00" : delivery);
        String sort = in.getString("sort_time");
        if (sort != null && sort.matches("\\d+")) o.put("sort_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(sort))));
        if (in.containsKey("dataList")) o.put("dataList", in.getJSONArray("dataList"));
        oper(b, r, o, 2, "编辑订单");
        return null;
    }

    /**
     * A worker's node result. loadType 0 (reshoot) / 1 (first photo): imageData becomes the user's photo and
     * the node is done; 2: done without a photo (an earlier photo of the user is removed); 3: imageArray
     * are shipping photos of the node (not done yet); 4: one-tap ship, the node is done. When every node
     * of every product is done the order is finished (status 3, finish_time). edit: the order may already
     * be finished; then its finish_time is sent back and kept.
     */
    static Object nodeDone(Backend b, Backend.Req r, boolean edit) throws Backend.Fail {
        JSONObject o = order(b, r);
        if (o.getIntValue("discard") == 1) throw new Backend.Fail("订单已作废");
        if (!edit && o.getIntValue("status") == 3) throw new Backend.Fail("订单已完成");
        if (o.getIntValue("status") == 1) throw new Backend.Fail("该订单未分配流水线");
        String finishTime = null;
        if (edit && o.getIntValue("status") == 3) finishTime = r.need("finish_time");
        JSONObject c = content(o, r.need("content_id"));
        JSONObject n = node(c, r.need("node_id"));
        String user = r.need("user_id"), name = userName(b, user);
        int loadType = r.num("loadType", -1);
        JSONArray array = r.in.getJSONArray("imageArray");
        if (loadType < 0 || loadType > 4) throw new Backend.Fail("loadType不正确");
        if (loadType <= 1) r.need("imageData");
        if (loadType == 3 && (array == null || array.isEmpty())) throw new Backend.Fail("请选择发货照片");
        if (loadType == 4 && images(n).isEmpty()) throw new Backend.Fail("打包发货前请先发货拍照");
        JSONObject w = worker(n, user);
        if (w == null && loadType != 4) {
            w = new JSONObject(true);
            w.put("work_userId", user);
            w.put("work_userName", name);
            w.put("work_userImage", "");
            if (n.getJSONArray("work_userlist") == null) n.put("work_userlist", new JSONArray());
            n.getJSONArray("work_userlist").add(w);
        }
        switch (loadType) {
            case 0:
            case 1: {
                String url = b.saveImage(r.need("imageData"));
                dropPhoto(n, w);
                w.put("work_userImage", url);
                JSONObject img = new JSONObject(true);
                img.put("work_image", url);
                img.put("work_username", name);
                images(n).add(img);
                done(n);
                break;
            }
            case 2:
                dropPhoto(n, w);
                w.put("work_userImage", "");
                done(n);
                break;
            case 3: {
                for (Object x : array) {
                    String url = b.saveImage(((JSONObject) x).getString("image_data"));
                    JSONObject img = new JSONObject(true);
                    img.put("work_image", url);
                    img.put("work_username", name);
                    images(n).add(img);
                    if (w.getString("work_userImage") == null || w.getString("work_userImage").isEmpty()) w.put("work_userImage", url);
                }
                break;
            }
            default:
                done(n);
                break;
        }
        finishIfDone(b, r, o, finishTime);
        return null;
    }

    /** Removes the worker's photo from the node's images. */
    static void dropPhoto(JSONObject n, JSONObject w) {
        String photo = w.getString("work_userImage");
        if (photo != null && !photo.isEmpty()) images(n).removeIf(x -> photo.equals(((JSONObject) x).getString("work_image")));
    }

    static void done(JSONObject n) {
        if (n.getIntValue("node_status") != 1) {
            n.put("node_status", 1);
            n.put("complete_time", now());
        }
    }

    /** Finishes an in-production order whose every node is done; a finished order keeps finishTime. */
    static void finishIfDone(Backend b, Backend.Req r, JSONObject o, String finishTime) {
        if (o.getIntValue("status") == 3) {
            if (finishTime != null && !String.valueOf(o.getString("finish_time")).startsWith(finishTime)) {
                o.put("finish_time", finishTime.length() == 10 ? finishTime + " 00:00:00" : finishTime);
            }
            return;
        }
        for (JSONObject c : contents(o)) {
            List<JSONObject> nodes = nodes(c);
            if (nodes.isEmpty()) return;
            for (JSONObject n : nodes) if (n.getIntValue("node_status") != 1) return;
        }
        o.put("status", 3);
        o.put("finish_time", now());
        oper(b, r, o, 6, "订单完成");
    }
}
