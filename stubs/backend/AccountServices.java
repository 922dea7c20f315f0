/*
 * Part of the backend stand-in (see Backend.java): the start and account services.
 * Tables of this file (besides users/members/factories/companies/invites of seed.json):
 *   sms_codes: {user_phone, func_type (1 reg, 2 forgot pwd, 3 new phone, 4 cancel), sms_code, create_time};
 *     sendSMSCode hands out a code and keeps it here (it is what the SMS would carry); the service that
 *     takes the code accepts only the last one handed out for that phone and func_type, once.
 *   invite_codes (seed-account.json): {invite_code, factory_id, role_id}: an employee registers with it.
 *   invites: {user_phone, invite_status 1 pending / 0 answered, invite_name (factory name), invite_username,
 *     invite_factory, invite_code, invite_roleId}; points: {pointId, userId, companyId, factoryId, create_time}.
 *   devices: {user_id, device_token}: the push tokens of each user's logged-in devices; the services that
 *     change a user's standing push a message of UMengDialogActivity's type to them (Backend.push).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

class AccountServices {

    static void register(Backend b) {
        b.register("newLogin", r -> newLogin(b, r));
        b.register("saveUserDevice", r -> {
            JSONObject d = new JSONObject();
            d.put("user_id", r.need("user_id"));
            d.put("device_token", r.need("device_token"));
            // the user logged in on this device: their other devices are told
            b.push(d.getString("user_id"), d.getString("device_token"), "type", "3");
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
        b.register("sendSMSCode", r -> {
            String phone = r.need("user_phone");
            int type = r.num("func_type", 0);
            boolean known = b.row("users", "user_phone", phone) != null;
            if ((type == 1 || type == 3) && known) throw new Backend.Fail(1004, "该手机号已注册");
            if ((type == 2 || type == 4) && !known) throw new Backend.Fail(1001, "账号不存在");
            b.table("sms_codes").removeIf(o -> phone.equals(((JSONObject) o).getString("user_phone"))
                    && type == ((JSONObject) o).getIntValue("func_type"));
            JSONObject c = new JSONObject(true);
            c.put("user_phone", phone);
            c.put("func_type", type);
            c.put("sms_code", String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
            c.put("create_time", now());
            b.table("sms_codes").add(c);
            return null;
        });
        b.register("userReg", r -> userReg(b, r));
        b.register("forgetPwd", r -> {
            String phone = r.need("user_phone"), pwd = r.need("new_password");
            useCode(b, phone, 2, r.need("sms_code"));
            b.row("users", "user_phone", phone).put("user_password", pwd);
            return null;
        });
        b.register("editUserAccount", r -> {
            String name = r.need("u_name");
            JSONObject user = b.row("users", "user_phone", r.need("user_phone"));
            if (user == null) throw new Backend.Fail(1001, "账号不存在");
            JSONObject other = b.row("users", "u_name", name);
            if (other != null && other != user) throw new Backend.Fail(1005, "用户名已存在");
            user.put("u_name", name);
            return null;
        });
        b.register("joinFactory", r -> {
            String phone = r.need("phone_no");
            JSONObject invite = b.row("invites", "user_phone", phone, "invite_status", 1);
            if (invite == null || !invite.getString("invite_code").equals(r.str("invite_code"))) {
                throw new Backend.Fail(1006, "邀请已失效");
            }
            invite.put("invite_status", 0);
            if (r.num("status", 0) == 1) {
                // the user leaves the old factories and joins the inviting one with the invited role
                String userId = b.row("users", "user_phone", phone).getString("user_id");
                b.table("members").removeIf(o -> userId.equals(((JSONObject) o).getString("user_id")));
                b.table("members").add(member(userId, invite.getString("invite_factory"), invite.getString("invite_roleId"), 1));
            }
            return null;
        });
        b.register("getFactoryList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : b.rows("members", "user_id", r.need("user_id"))) {
                JSONObject f = b.row("factories", "factory_id", m.getString("factory_id"));
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"factory_id", "factory_name", "catchword", "spread_image", "province_code",
                        "province_name", "city_code", "city_name", "county_code", "county_name", "address"}) {
                    o.put(k, f.getString(k));
                }
                out.add(o);
            }
            return out;
        });
        b.register("addFactory", r -> {
            JSONObject user = b.row("users", "user_phone", r.need("user_phone"));
            if (user == null) throw new Backend.Fail(1001, "账号不存在");
            JSONObject f = newFactory(b, r.need("company_id"), r.need("factory_name"));
            JSONObject p = b.row("provinces", "province_code", r.need("province_code"));
            JSONObject c = b.row("cities", "city_code", r.need("city_code"));
            JSONObject x = b.row("counties", "county_code", r.need("county_code"));
            if (p == null || c == null || x == null) throw new Backend.Fail("请选择省市区");
            f.putAll(p);
            f.put("city_code", c.getString("city_code"));
            f.put("city_name", c.getString("city_name"));
            f.put("county_code", x.getString("county_code"));
            f.put("county_name", x.getString("county_name"));
            f.put("address", r.str("address"));
            b.table("members").add(member(user.getString("user_id"), f.getString("factory_id"), "1", 0));
            return null;
        });
        b.register("getProvince", r -> b.table("provinces"));
        b.register("getCity", r -> b.rows("cities", "province_code", r.need("province_code")));
        b.register("getCounty", r -> b.rows("counties", "city_code", r.need("city_code")));
        b.register("insertPoint", r -> {
            JSONObject p = new JSONObject(true);
            for (String k : new String[]{"pointId", "userId", "companyId", "factoryId"}) p.put(k, r.str(k));
            p.put("create_time", now());
            b.table("points").add(p);
            return null;
        });
        b.register("userLogout", r -> {
            // cancels the account in the factory: the membership goes; with none left, the user too
            String phone = r.need("user_phone"), factoryId = r.need("factory_id");
            useCode(b, phone, 4, r.need("sms_code"));
            String userId = b.row("users", "user_phone", phone).getString("user_id");
            b.table("members").removeIf(o -> userId.equals(((JSONObject) o).getString("user_id"))
                    && factoryId.equals(((JSONObject) o).getString("factory_id")));
            if (b.rows("members", "user_id", userId).isEmpty()) b.table("users").remove(b.row("users", "user_id", userId));
            return null;
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Accepts the code last handed out by sendSMSCode for this phone and purpose, once. */
    static void useCode(Backend b, String phone, int funcType, String code) throws Backend.Fail {
        JSONObject c = b.row("sms_codes", "user_phone", phone, "func_type", funcType);
        if (c == null || !c.getString("sms_code").equals(code)) throw new Backend.Fail(1007, "验证码错误");
        b.table("sms_codes").remove(c);
    }

    static JSONObject member(String userId, String factoryId, String roleId, int isDefault) {
        JSONObject m = new JSONObject(true);
        m.put("user_id", userId);
        m.put("factory_id", factoryId);
        m.put("role_id", roleId);
        m.put("is_default", isDefault);
        m.put("create_time", now());
        return m;
    }

    static JSONObject newFactory(Backend b, String companyId, String name) {
        JSONObject f = new JSONObject(true);
        f.put("factory_id", b.nextId("factories", "factory_id"));
        f.put("company_id", companyId);
        f.put("factory_name", name);
        f.put("catchword", "");
        f.put("spread_image", "");
        f.put("cust_show", 1);
        b.table("factories").add(f);
        return f;
    }

    /** A boss (sms_code): a new user, company and factory. An employee (invite_code): joins the code's factory. */
    static Object userReg(Backend b, Backend.Req r) throws Backend.Fail {
        String phone = r.need("user_phone"), pwd = r.need("user_password");
        String code = r.str("invite_code");
        JSONObject invite = null;
        if (code == null) {
            useCode(b, phone, 1, r.need("sms_code"));
        } else {
            invite = b.row("invite_codes", "invite_code", code);
            if (invite == null) throw new Backend.Fail(1008, "邀请码错误");
        }
        if (b.row("users", "user_phone", phone) != null) throw new Backend.Fail(1004, "该手机号已注册");
        String uName = r.str("u_name");
        if (uName != null && b.row("users", "u_name", uName) != null) throw new Backend.Fail(1005, "用户名已存在");
        JSONObject user = new JSONObject(true);
        user.put("user_id", b.nextId("users", "user_id"));
        user.put("user_phone", phone);
        user.put("user_password", pwd);
        user.put("u_name", uName == null ? "" : uName);
        String userName = r.str("user_name") == null || r.str("user_name").isEmpty() ? uName : r.str("user_name");
        user.put("user_name", userName == null ? phone : userName);
        user.put("user_sex", 0);
        user.put("user_birthday", "");
        user.put("user_icon", "");
        user.put("live_flag", 0);
        user.put("is_Signinlog", 0);
        b.table("users").add(user);
        String userId = user.getString("user_id");
        JSONObject out = new JSONObject(true);
        out.put("user_id", userId);
        if (invite != null) {
            b.table("members").add(member(userId, invite.getString("factory_id"), invite.getString("role_id"), 1));
            out.put("factory_id", invite.getString("factory_id"));
            return out;
        }
        String name = r.str("factory_name") == null || r.str("factory_name").isEmpty() ? phone : r.str("factory_name");
        JSONObject company = new JSONObject(true);
        company.put("company_id", b.nextId("companies", "company_id"));
        company.put("company_name", name);
        b.table("companies").add(company);
        JSONObject f = newFactory(b, company.getString("company_id"), name);
        b.table("members").add(member(userId, f.getString("factory_id"), "1", 1));
        out.put("factory_id", f.getString("factory_id"));
        return out;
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
