/*
 * Part of the backend stand-in (see Backend.java): the services of notices and of the school (live rooms,
 * school accounts). Tables (seeded in seed-school.json):
 *   notices: {notice_id, factory_id ("" for system), send_type 1 company / 2 system, notice_type 1 draft /
 *     2 published / 3 system, notice_title, notice_text, notice_image "url;url;", create_user,
 *     create_username, create_time, send_time, send_title, send_note, notice_content}
 *   live_rooms: {roomId, owner_phone, live_status 0/1, the LiveRoomEntify/VideoPlayEntify fields}
 *   live_viewers: {roomId, nickName, view_time}
 *   school_users: {user_phone, user_pass, nick_name, create_time}
 *   school_sms_codes: {user_phone, func_type, sms_code}
 *   signins (read by getUserSigninlog): {user_id, factory_id, signin_date "yyyy-MM-dd", signin_time "HH:mm"}
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registers request handlers on the given Backend that read and change its JSON tables for
 * notices, live rooms and their viewers, school accounts, SMS codes and daily sign-ins. Each
 * handler takes required fields with need and optional ones with str or num plus a default, finds
 * rows with b.row or b.rows, and either returns a JSON result or throws Backend.Fail with a
 * message. Notice, SMS and sign-in handlers are added with register, and the room and
 * school-account handlers with registerSchool. The room handlers share room(), which fails when no
 * row has the given roomId. Both view handlers go through viewRoom, which logs the viewer and uses
 * copy to return the listed room fields plus the player URLs.
 */
class SchoolServices {

    /** The room fields a client reads (LiveRoomEntify; VideoPlayEntify adds the player URLs). */
    private static final String[] ROOM = {"roomId", "roomName", "rtmpUtr", "coverUrl", "imAppId", "imAccountType",
            "imAutograph", "imGroupId", "imImgUrl", "imNickName", "shareTitle", "shareDesc", "shareUrl", "roomInfoUrl",
            "beautyStyle", "beautyLevel", "whiteningLevel", "ruddyLevel", "baseNumber", "increase"};
    private static final String[] PLAYER = {"livePlayerFlv", "livePlayerHls", "livePlayerRtmp"};

    static void register(Backend b) {
        // ---------------------------------------------------------------- notices
        b.register("getFactoryNoticeList", r -> {
            List<JSONObject> list = new ArrayList<>();
            if (r.num("send_type", 1) == 2) {
                list.addAll(b.rows("notices", "send_type", 2));
            } else {
                // the factory's published notices, and the drafts of the one asking
                String userId = r.str("user_id");
                for (JSONObject n : b.rows("notices", "send_type", 1, "factory_id", r.need("factory_id"))) {
                    if (n.getIntValue("notice_type") == 2 || String.valueOf(n.getString("create_user")).equals(userId)) list.add(n);
                }
            }
            list.sort((x, y) -> y.getString("send_time").compareTo(x.getString("send_time")));
            JSONArray out = new JSONArray();
            for (JSONObject n : list) {
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"notice_id", "notice_title", "create_username", "send_time"}) o.put(k, n.getString(k));
                o.put("notice_type", n.getIntValue("notice_type"));
                out.add(o);
            }
            return out;
        });
        b.register("getFactoryNotice", r -> {
            JSONObject n = b.row("notices", "notice_id", r.need("notice_id"));
            if (n == null) throw new Backend.Fail("公告不存在");
            return n;
        });
        b.register("setFactoryNotice", r -> setFactoryNotice(b, r));

        // ---------------------------------------------------------------- live rooms
        b.registerSchool("bsxm_get_liveroom", r -> {
            JSONObject user = b.row("users", "user_phone", r.need("user_phone"));
            if (user == null || !user.getString("user_password").equals(r.str("user_pass"))) {
                throw new Backend.Fail("账号或密码错误");
            }
            JSONObject room = b.row("live_rooms", "owner_phone", user.getString("user_phone"));
            if (user.getIntValue("live_flag") != 1 || room == null) throw new Backend.Fail("您还没有开通直播间");
            return copy(room, ROOM);
        });
        b.registerSchool("bsxm_add_liveroom", r -> {
            JSONObject room = room(b, r);
            if (room.getIntValue("live_status") == 1) throw new Backend.Fail("当前用户正在直播。");
            room.put("roomName", r.need("title"));
            room.put("coverUrl", r.need("coverUrl"));
            room.put("live_status", 1);
            room.put("start_time", AccountServices.now());
            return null;
        });
        b.registerSchool("bsxm_close_liveroom", r -> {
            JSONObject room = room(b, r);
            room.put("live_status", 0);
            room.put("end_time", AccountServices.now());
            return null;
        });
        b.registerSchool("bsxm_upload_image", r -> b.saveImage(r.need("imageData")));
        b.registerSchool("bsxm_view_liveroom", r -> viewRoom(b, r));
        b.registerSchool("bsxm_view_liveroom_null", r -> viewRoom(b, r));

        // ---------------------------------------------------------------- school accounts
        b.registerSchool("bsxm_get_user", r -> {
            String phone = r.need("user_phone"), pass = r.need("user_pass");
            JSONObject o = new JSONObject(true);
            if (r.num("type", 1) == 2) {
                // an app user logs in with the app's account
                JSONObject user = b.row("users", "user_phone", phone);
                if (user == null || !user.getString("user_password").equals(pass)) throw new Backend.Fail("账号或密码错误");
                o.put("viewType", "2");
                o.put("viewNickName", user.getString("user_name"));
            } else {
                JSONObject user = b.row("school_users", "user_phone", phone);
                if (user == null || !user.getString("user_pass").equals(pass)) throw new Backend.Fail("账号或密码错误");
                o.put("viewType", "1");
                o.put("viewNickName", user.getString("nick_name"));
            }
            return o;
        });
        b.registerSchool("bsxm_add_user", r -> {
            String phone = r.need("user_phone");
            if (b.row("school_users", "user_phone", phone) != null) throw new Backend.Fail("该手机号已注册");
            JSONObject u = new JSONObject(true);
            u.put("user_phone", phone);
            u.put("user_pass", r.need("user_pass"));
            u.put("nick_name", r.need("nick_name"));
            u.put("room_id", r.str("room_id"));
            u.put("create_time", AccountServices.now());
            b.table("school_users").add(u);
            return null;
        });
        b.registerSchool("bsxm_edit_user_pass", r -> {
            JSONObject u = b.row("school_users", "user_phone", r.need("user_phone"));
            if (u == null) throw new Backend.Fail("该手机号未注册");
            u.put("user_pass", r.need("new_pass"));
            return null;
        });
        b.register("sendSMSCodeByXMApp", r -> {
            String phone = r.need("user_phone");
            int funcType = r.num("func_type", 1);
            b.table("school_sms_codes").removeAll(b.rows("school_sms_codes", "user_phone", phone, "func_type", funcType));
            JSONObject c = new JSONObject(true);
            c.put("user_phone", phone);
            c.put("func_type", funcType);
            c.put("sms_code", String.valueOf(100000 + new Random().nextInt(900000)));
            b.table("school_sms_codes").add(c);
            JSONObject out = new JSONObject(true);
            out.put("sms_code", c.getString("sms_code"));
            return out;
        });
        b.register("getUserSigninlog", r -> signinBoard(b, r));
    }

    /** Today's sign-in board of a factory: who signed in, earliest first, then the members who have not. */
    static Object signinBoard(Backend b, Backend.Req r) throws Backend.Fail {
        String factoryId = r.need("factory_id");
        String today = AccountServices.now().substring(0, 10);
        List<JSONObject> signed = new ArrayList<>(), waiting = new ArrayList<>();
        for (JSONObject m : b.rows("members", "factory_id", factoryId)) {
            JSONObject user = b.row("users", "user_id", m.getString("user_id"));
            JSONObject s = b.row("signins", "user_id", m.getString("user_id"), "factory_id", factoryId, "signin_date", today);
            JSONObject o = new JSONObject(true);
            o.put("user_id", user.getString("user_id"));
            o.put("user_name", user.getString("user_name"));
            o.put("user_sex", user.getIntValue("user_sex"));
            o.put("signinTime", s == null ? null : s.getString("signin_time"));
            (s == null ? waiting : signed).add(o);
        }
        signed.sort((x, y) -> x.getString("signinTime").compareTo(y.getString("signinTime")));
        signed.addAll(waiting);
        return Backend.page(signed, r);
    }

    /** notice_type 1 draft / 2 publish (new, or the notice_id given), 4 delete. */
    static Object setFactoryNotice(Backend b, Backend.Req r) throws Backend.Fail {
        int type = r.num("notice_type", 0);
        String id = r.str("notice_id");
        JSONObject n = id == null || id.isEmpty() ? null : b.row("notices", "notice_id", id);
        if (id != null && !id.isEmpty() && n == null) throw new Backend.Fail("公告不存在");
        if (type == 4) {
            if (n == null) throw new Backend.Fail("公告不存在");
            b.table("notices").remove(n);
            return null;
        }
        if (type != 1 && type != 2) throw new Backend.Fail("公告类型错误");
        if (n == null) {
            n = new JSONObject(true);
            n.put("notice_id", b.nextId("notices", "notice_id"));
            n.put("factory_id", r.need("factory_id"));
            n.put("send_type", 1);
            String userId = r.need("user_id");
            JSONObject user = b.row("users", "user_id", userId);
            n.put("create_user", userId);
            n.put("create_username", user == null ? "" : user.getString("user_name"));
            n.put("create_time", AccountServices.now());
            b.table("notices").add(n);
        }
        n.put("notice_title", r.need("notice_title"));
        n.put("notice_text", r.str("notice_text"));
        n.put("notice_type", type);
        n.put("send_time", AccountServices.now());
        // kept pictures come back as images_url, new ones as base64
        StringBuilder images = new StringBuilder(r.str("images_url") == null ? "" : r.str("images_url"));
        JSONArray added = r.in.getJSONArray("notice_image");
        if (added != null) {
            for (Object o : added) images.append(b.saveImage(((JSONObject) o).getString("image_data"))).append(';');
        }
        n.put("notice_image", images.toString());
        return null;
    }

    static JSONObject room(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject room = b.row("live_rooms", "roomId", r.need("roomId"));
        if (room == null) throw new Backend.Fail("直播间不存在");
        return room;
    }

    /** A viewer (logged in, or a guest) enters a room that is live. */
    static Object viewRoom(Backend b, Backend.Req r) throws Backend.Fail {
        JSONObject room = room(b, r);
        if (room.getIntValue("live_status") != 1) throw new Backend.Fail("直播已结束");
        JSONObject v = new JSONObject(true);
        v.put("roomId", room.getString("roomId"));
        v.put("nickName", r.need("nickName"));
        v.put("view_time", AccountServices.now());
        b.table("live_viewers").add(v);
        JSONObject o = copy(room, ROOM);
        o.putAll(copy(room, PLAYER));
        return o;
    }

    static JSONObject copy(JSONObject row, String[] keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, row.get(k));
        return o;
    }
}
