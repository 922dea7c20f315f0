/*
 * Part of the backend stand-in (see Backend.java): the start and account services.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class AccountServices {

    static void register(Backend b) {
        b.register("newLogin", r -> newLogin(b, r));
        b.register("saveUserDevice", r -> {
            JSONObject d = new JSONObject();
            d.put("user_id", r.need("user_id"));
            d.put("device_token", r.need("device_token"));
            b.table("devices").removeIf(o -> d.equals(o));
            b.table("devices").add(d);
            return null;
        });
        b.register("delUserDevice", r -> {
            String user = r.need("user_id"), token = r.str("device_token");
            b.table("devices").removeIf(o -> user.equals(((JSONObject) o).getString("user_id"))
                    && (token == null || token.equals(((JSONObject) o).getString("device_token"))));
            return null;
        });
        b.register("getGuidanceImage", r -> {
            List<JSONObject> l = b.rows("guide_images", "guidance_type", r.num("guidance_type", 1));
            l.sort((x, y) -> x.getIntValue("guidance_seq") - y.getIntValue("guidance_seq"));
            return l;
        });
    }

    /** The user whose phone is the account, when the password is right. */
    static JSONObject checkUser(Backend b, String phone, String password) throws Backend.Fail {
        JSONObject user = b.row("users", "user_phone", phone);
        if (user == null) throw new Backend.Fail(1001, "账号不存在");
        if (!user.getString("user_password").equals(password)) throw new Backend.Fail(1002, "密码错误");
        return user;
    }

    /** change_factory "0": the user's factories and roles; "1": logs in to one of them. */
    static Object newLogin(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject user = checkUser(b, r.need("account"), r.need("user_password"));
        String userId = user.getString("user_id");
        List<JSONObject> members = b.rows("members", "user_id", userId);
        if (members.isEmpty()) throw new Backend.Fail(1003, "该账号不属于任何工厂");
        if ("0".equals(r.str("change_factory"))) {
            JSONArray out = new JSONArray();
            for (JSONObject m : members) {
                JSONObject f = b.row("factories", "factory_id", m.getString("factory_id"));
                JSONObject o = new JSONObject(true);
                o.put("factory_id", m.getString("factory_id"));
                o.put("factory_name", f.getString("factory_name"));
                o.put("role_id", m.getString("role_id"));
                o.put("create_time", m.getString("create_time"));
                out.add(o);
            }
            return out;
        }
        JSONObject member = null;
        String factoryId = r.in.getString("factory_id"), roleId = r.in.getString("role_id");
        for (JSONObject m : members) {
            if (m.getString("factory_id").equals(factoryId) && (roleId == null || roleId.isEmpty() || m.getString("role_id").equals(roleId))) member = m;
        }
        if (member == null) {
            member = members.get(0);
            for (JSONObject m : members) if (m.getIntValue("is_default") == 1) member = m;
        }
        return loginOut(b, user, member);
    }

    /** What a login returns: the user, the factory and role, and the pending invitation. */
    static JSONObject loginOut(Backend b, JSONObject user, JSONObject member) {
        JSONObject f = b.row("factories", "factory_id", member.getString("factory_id"));
        JSONObject role = b.row("roles", "role_id", member.getString("role_id"));
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"user_id", "u_name", "user_name", "user_phone", "user_icon", "user_birthday"}) {
            o.put(k, user.getString(k));
        }
        o.put("user_sex", user.getIntValue("user_sex"));
        o.put("live_flag", user.getIntValue("live_flag"));
        o.put("is_Signinlog", user.getIntValue("is_Signinlog"));
        o.put("group_id", member.getString("group_id"));
        o.put("group_name", member.getString("group_name"));
        o.put("role_id", member.getString("role_id"));
        o.put("role_name", role.getString("role_name"));
        o.put("is_default", member.getIntValue("is_default"));
        o.put("factory_id", f.getString("factory_id"));
        o.put("company_id", f.getString("company_id"));
        o.put("factory_name", f.getString("factory_name"));
        o.put("catchword", f.getString("catchword"));
        o.put("spread_image", f.getString("spread_image"));
        o.put("cust_show", f.getIntValue("cust_show"));
        JSONObject invite = new JSONObject(true);
        JSONObject pending = b.row("invites", "user_phone", user.getString("user_phone"), "invite_status", 1);
        invite.put("invite_status", pending == null ? 0 : 1);
        for (String k : new String[]{"invite_name", "invite_username", "invite_factory", "invite_code", "invite_roleId"}) {
            invite.put(k, pending == null ? "" : pending.getString(k));
        }
        o.put("invite", invite);
        return o;
    }
}
