/*
 * Replacement for the app's own server, written for this project (see LocalServer): the data and
 * the rules behind each request. Accounts, SMS codes, demands with their applicants, ID checks and
 * service-type applications live in memory; the service types and the latest version come from
 * the data file. Reviews and new versions, done by people on the real server, are done here by the
 * requests admin/Review.php?kind=masterApply|serverType&id=..&pass=1|0&reason=... and
 * admin/Version.php?version=..&forced=1|0.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    static final int FAILED = 0;
    static final int OK = 1;
    /** rows per page of the paged lists: the setting localserver.pageSize, 10 by default */
    private final int pageSize = Integer.getInteger("localserver.pageSize", 10);
    /** radius of the lists around a point when the app sends none, in km */
    static final double DEFAULT_KM = 10;
    /** demand states */
    static final int TO_BUTT = 0, BUTTED = 1, TO_FINISH = 2, FINISHED = 3;
    /** review states of ID checks and service-type applications */
    static final int AUDITING = 3, PASSED = 4, REFUSED = 5;
    /** account states: a master starts at NEEDS_ID and is ACTIVE once its ID check passed */
    static final int BANNED = 0, NEEDS_ID = 1, ACTIVE = 2;

    static class Reply {
        final int status;
        final String msg;
        final Object data;

        Reply(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private final File uploadDir;
    private final JSONObject config;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    /** every record is a field map, kept by id in creation order */
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> demands = new LinkedHashMap<>();
    /** a master's application for a demand */
    private final Map<String, Map<String, Object>> applicants = new LinkedHashMap<>();
    /** a master's ID check */
    private final Map<String, Map<String, Object>> idChecks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> serverTypeApplies = new LinkedHashMap<>();
    /** phone -> SMS code sent to it */
    private final Map<String, String> smsCodes = new HashMap<>();

    Backend(File dataFile, File uploadDir) throws IOException {
        this.uploadDir = uploadDir;
        this.config = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    static Reply ok(String msg, Object data) {
        return new Reply(OK, msg, data);
    }

    static Reply fail(String msg) {
        return new Reply(FAILED, msg, null);
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    synchronized Reply handle(String path, LocalServer.Request r) {
        switch (path) {
            case "sms/SendCode.php": return sendCode(r);
            case "admin/Review.php": return review(r);
            case "admin/Version.php": return publishVersion(r);
            case "v1/version/LatestVersion.php": return latestVersion();
            case "v1/account/Register.php": return register(r);
            case "v1/account/Login.php": return login(r);
            case "v1/account/ResetPwd.php": return resetPwd(r);
            case "v1/account/Update.php": return updateAccount(r);
            case "v1/account/Detail.php": return accountDetail(r);
            case "v1/account/MasterAroundList.php": return masterAroundList(r);
            case "v1/demand/Release.php": return release(r);
            case "v1/demand/Update.php": return updateDemand(r);
            case "v1/demand/List.php": return demandList(r);
            case "v1/demand/DemandAroundList.php": return demandAroundList(r);
            case "v1/demand/Detail.php": return demandDetail(r);
            case "v1/demand/ToButt.php": return toButt(r);
            case "v1/demand/ApplyList.php": return applyList(r);
            case "v1/demand/Butt.php": return butt(r);
            case "v1/demand/ToFinish.php": return changeState(r, BUTTED, TO_FINISH, "to_finish_time", false);
            case "v1/demand/Finish.php": return changeState(r, TO_FINISH, FINISHED, "finished_time", true);
            case "v1/demand/RefreshTime.php": return refreshTime(r);
            case "v1/demand/Delete.php": return deleteDemand(r);
            case "v1/masterApply/Detail.php": return idCheckDetail(r);
            case "v1/masterApply/Apply.php": return idCheckApply(r);
            case "v1/masterApply/Update.php": return idCheckUpdate(r);
            case "v1/serverType/List.php": return ok("Service types", list(config.getJSONArray("serverTypes")));
            case "v1/serverType/ListOfMaster.php": return serverTypeListOfMaster(r);
            case "v1/serverType/Apply.php": return serverTypeApply(r);
            case "v1/serverType/Update.php": return serverTypeUpdate(r);
            case "v1/serverType/Delete.php": return serverTypeDelete(r);
            case "v1/serverType/Detail.php": return serverTypeDetail(r);
            default: return null;
        }
    }

    private static Map<String, Object> list(Object rows) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        return data;
    }

    // ---------------------------------------------------------------- accounts

    private Reply sendCode(LocalServer.Request r) {
        String phone = r.get("phone");
        if (phone == null) {
            return fail("Phone number missing");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code only goes to standard output, so no SMS reaches the phone and the code has to
        // be read from the console.
        System.out.println("SMS to +" + r.params.get("country") + " " + phone + ": your code is " + code);
        return ok("Code sent", null);
    }

    /** The code sent to the phone, used up once it is checked. */
    private boolean checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private Map<String, Object> findAccount(String phone, String type) {
        for (Map<String, Object> account : accounts.values()) {
            if (account.get("phone_number").equals(phone) && account.get("account_type").equals(type)) {
                return account;
            }
        }
        return null;
    }

    private static String type(LocalServer.Request r) {
        return "1".equals(r.get("appType")) ? "1" : "0";
    }

    private Reply register(LocalServer.Request r) {
        String phone = r.get("phoneNumber");
        String password = r.get("password");
        if (phone == null || password == null) {
            return fail("Phone number and password are needed");
        }
        if (findAccount(phone, type(r)) != null) {
            return fail("This phone number is registered already");
        }
        if (!checkCode(phone, r.get("verificateCode"))) {
            return fail("Wrong SMS code");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", newId());
        a.put("account_type", type(r));
        a.put("account_name", "User " + phone.substring(Math.max(0, phone.length() - 4)));
        a.put("account_sex", 0);
        a.put("phone_number", phone);
        a.put("state", "1".equals(type(r)) ? NEEDS_ID : ACTIVE);
        a.put("vip_level", 0);
        a.put("register_time", now());
        a.put("login_time", now());
        a.put("pwd", password);
        // the IM service's password for this account
        a.put("password", Long.toHexString(random.nextLong()));
        accounts.put((String) a.get("id"), a);
        return ok("Registered", accountJson(a, true));
    }

    private Reply login(LocalServer.Request r) {
        Map<String, Object> a = findAccount(r.get("phoneNumber"), type(r));
        if (a == null) {
            return fail("This phone number is not registered");
        }
        if (!a.get("pwd").equals(r.get("password"))) {
            return fail("Wrong password");
        }
        if ((Integer) a.get("state") == BANNED) {
            return fail("This account is banned");
        }
        a.put("login_time", now());
        return ok("Logged in", accountJson(a, true));
    }

    private Reply resetPwd(LocalServer.Request r) {
        String phone = r.get("phoneNumber");
        Map<String, Object> a = findAccount(phone, type(r));
        if (a == null) {
            return fail("This phone number is not registered");
        }
        if (r.get("passwordNew") == null) {
            return fail("New password missing");
        }
        if (!checkCode(phone, r.get("verificateCode"))) {
            return fail("Wrong SMS code");
        }
        a.put("pwd", r.get("passwordNew"));
        return ok("Password changed", null);
    }

    private static final String[][] ACCOUNT_PARAMS = {{"nickName", "account_name"}, {"introduction", "introduction"},
            {"provinceId", "province_id"}, {"provinceName", "province_name"}, {"cityId", "city_id"},
            {"cityName", "city_name"}, {"districtId", "district_id"}, {"districtName", "district_name"},
            {"locationPrecise", "location_precise"}, {"longitude", "longitude"}, {"latitude", "latitude"}};

    private Reply updateAccount(LocalServer.Request r) {
        Map<String, Object> a = accounts.get(r.get("accountId"));
        if (a == null) {
            return fail("No such account");
        }
        for (String[] p : ACCOUNT_PARAMS) {
            if (r.get(p[0]) != null) {
                a.put(p[1], r.get(p[0]));
            }
        }
        if (r.get("sex") != null) {
            a.put("account_sex", Integer.parseInt(r.get("sex")));
        }
        List<String> avatar = saveFiles(r, "avatar");
        if (!avatar.isEmpty()) {
            a.put("avatar_url", avatar.get(0));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("avatar_url", a.get("avatar_url"));
        return ok("Saved", data);
    }

    private Reply accountDetail(LocalServer.Request r) {
        Map<String, Object> a = accounts.get(r.get("accountId"));
        return a == null ? fail("No such account") : ok("Account", accountJson(a, false));
    }

    /** The account as the app reads it; with the IM password only for its own login. */
    private Map<String, Object> accountJson(Map<String, Object> a, boolean withPassword) {
        Map<String, Object> json = new LinkedHashMap<>(a);
        json.remove("pwd");
        json.remove("account_type");
        if (!withPassword) {
            json.remove("password");
        }
        int finished = 0;
        for (Map<String, Object> d : demands.values()) {
            if ((Integer) d.get("state") == FINISHED && (a.get("id").equals(d.get("master_id")) || a.get("id").equals(d.get("household_id")))) {
                finished++;
            }
        }
        json.put("demandFinishedCount", String.valueOf(finished));
        json.put("server_type_str", serverTypeStr((String) a.get("id")));
        return json;
    }

    /** The passed service types of a master, "group-child,group-child". */
    private String serverTypeStr(String masterId) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> s : serverTypeApplies.values()) {
            if (masterId.equals(s.get("master_id")) && (Integer) s.get("state") == PASSED) {
                sb.append(sb.length() == 0 ? "" : ",").append(s.get("server_type_group")).append('-').append(s.get("server_type_child"));
            }
        }
        return sb.toString();
    }

    private static double distanceKm(Object lat1, Object lng1, double lat2, double lng2) {
        double la = Double.parseDouble((String) lat1), lo = Double.parseDouble((String) lng1);
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - la) / 2), 2) + Math.cos(Math.toRadians(la))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lo) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Whether a record with latitude/longitude lies within the request's km of its lat, lng. */
    private static boolean near(Map<String, Object> record, LocalServer.Request r) {
        if (record.get("latitude") == null || record.get("longitude") == null || r.get("lat") == null || r.get("lng") == null) {
            return false;
        }
        double km = r.get("km") == null ? DEFAULT_KM : Double.parseDouble(r.get("km"));
        return distanceKm(record.get("latitude"), record.get("longitude"), Double.parseDouble(r.get("lat")),
                Double.parseDouble(r.get("lng"))) <= km;
    }

    /** groupId/childId "0" (or none) match any service type. */
    private static boolean typeMatches(LocalServer.Request r, Object group, Object child) {
        String g = r.get("groupId"), c = r.get("childId");
        return (g == null || g.equals("0") || g.equals(group)) && (c == null || c.equals("0") || c.equals(child));
    }

    private Reply masterAroundList(LocalServer.Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : accounts.values()) {
            if ("1".equals(a.get("account_type")) && (Integer) a.get("state") != BANNED && near(a, r)
                    && (typeMatches(r, null, null) || hasServerType((String) a.get("id"), r))) {
                rows.add(accountJson(a, false));
            }
        }
        return ok(rows.isEmpty() ? "No master around" : rows.size() + " masters around", list(rows));
    }

    private boolean hasServerType(String masterId, LocalServer.Request r) {
        for (Map<String, Object> s : serverTypeApplies.values()) {
            if (masterId.equals(s.get("master_id")) && (Integer) s.get("state") == PASSED
                    && typeMatches(r, s.get("server_type_group"), s.get("server_type_child"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- demands

    private static final String[][] DEMAND_PARAMS = {{"serverTypeGroup", "server_type_group"},
            {"serverTypeChild", "server_type_child"}, {"title", "title"}, {"content", "content"},
            {"provinceName", "province_name"}, {"provinceId", "province_id"}, {"cityName", "city_name"},
            {"cityId", "city_id"}, {"districtName", "district_name"}, {"districtId", "district_id"},
            {"locationPrecise", "location_precise"}, {"longitude", "longitude"}, {"latitude", "latitude"}};

    private Reply release(LocalServer.Request r) {
        Map<String, Object> owner = accounts.get(r.get("accountId"));
        if (owner == null || !"0".equals(owner.get("account_type"))) {
            return fail("Only a household can release a demand");
        }
        List<String> images = saveFiles(r, "demandImg");
        if (images.isEmpty() || r.get("title") == null || r.get("content") == null || r.get("latitude") == null) {
            return fail("Title, content, images and address are needed");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", newId());
        for (String[] p : DEMAND_PARAMS) {
            d.put(p[1], r.get(p[0]));
        }
        d.put("price_max", r.get("priceMax") == null ? -1L : Long.parseLong(r.get("priceMax")));
        d.put("img_urls", String.join(",", images));
        d.put("state", TO_BUTT);
        d.put("check_count", 0);
        d.put("release_time", now());
        d.put("refresh_time", now());
        d.put("household_id", owner.get("id"));
        demands.put((String) d.get("id"), d);
        Map<String, Object> data = list(images);
        data.put("demandId", d.get("id"));
        return ok("Released", data);
    }

    private Reply updateDemand(LocalServer.Request r) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        if (d == null || !d.get("household_id").equals(r.get("accountId"))) {
            return fail("No such demand of this account");
        }
        if ((Integer) d.get("state") != TO_BUTT) {
            return fail("Only an open demand can be changed");
        }
        for (String[] p : DEMAND_PARAMS) {
            if (r.get(p[0]) != null) {
                d.put(p[1], r.get(p[0]));
            }
        }
        d.put("price_max", r.get("priceMax") == null ? -1L : Long.parseLong(r.get("priceMax")));
        List<String> images = saveFiles(r, "demandImg");
        d.put("img_urls", images.isEmpty() ? r.params.getOrDefault("imgListStr", (String) d.get("img_urls")) : String.join(",", images));
        d.put("refresh_time", now());
        Map<String, Object> data = list(((String) d.get("img_urls")).split(","));
        data.put("demandId", d.get("id"));
        return ok("Saved", data);
    }

    /** A demand with its household's name, avatar, phone, sex, login time and introduction. */
    private Map<String, Object> demandJson(Map<String, Object> d, String nameKey, String avatarKey, String phoneKey) {
        Map<String, Object> json = new LinkedHashMap<>(d);
        Map<String, Object> owner = accounts.get(d.get("household_id"));
        json.put(nameKey, owner.get("account_name"));
        json.put(avatarKey, owner.get("avatar_url"));
        json.put(phoneKey, owner.get("phone_number"));
        json.put("account_sex", owner.get("account_sex"));
        json.put("login_time", owner.get("login_time"));
        json.put("introduction", owner.get("introduction"));
        return json;
    }

    private Map<String, Object> applicant(String demandId, String masterId) {
        for (Map<String, Object> a : applicants.values()) {
            if (a.get("demand_id").equals(demandId) && a.get("master_id").equals(masterId)) {
                return a;
            }
        }
        return null;
    }

    /** Newest first, then the page after lastId; data {list, minId} with minId the last id of all. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, String lastId, int size) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Long.parseLong((String) b.get("id")), Long.parseLong((String) a.get("id")));
            }
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("minId", rows.isEmpty() ? null : rows.get(rows.size() - 1).get("id"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (page.size() < size && (lastId == null || Long.parseLong((String) row.get("id")) < Long.parseLong(lastId))) {
                page.add(row);
            }
        }
        data.put("list", page);
        return data;
    }

    /**
     * A household's demands of one state; for a master, the open demands he applied for (state 0)
     * or those butted with him.
     */
    private Reply demandList(LocalServer.Request r) {
        String accountId = r.get("accountId");
        int state = Integer.parseInt(r.params.getOrDefault("state", "0"));
        boolean master = "1".equals(r.get("accountType"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : demands.values()) {
            Map<String, Object> applied = master ? applicant((String) d.get("id"), accountId) : null;
            boolean mine = master ? (state == TO_BUTT ? applied != null : accountId.equals(d.get("master_id")))
                    : accountId.equals(d.get("household_id"));
            if (mine && (Integer) d.get("state") == state) {
                Map<String, Object> row = demandJson(d, "household_name", "avatar_url", "phone_number");
                row.put("demand_id", d.get("id"));
                if (applied != null) {
                    row.put("to_butt_time", applied.get("state_time"));
                }
                rows.add(row);
            }
        }
        return ok(rows.isEmpty() ? "No demand here" : "Demands", page(rows, r.get("lastId"), pageSize));
    }

    private Reply demandAroundList(LocalServer.Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : demands.values()) {
            if ((Integer) d.get("state") == TO_BUTT && near(d, r) && typeMatches(r, d.get("server_type_group"), d.get("server_type_child"))) {
                rows.add(demandJson(d, "account_name", "avatar_url", "phone_number"));
            }
        }
        // not paged: the whole list, newest first
        Map<String, Object> data = page(rows, null, Integer.MAX_VALUE);
        return ok(rows.isEmpty() ? "No demand around" : rows.size() + " demands around", data);
    }

    /** A master's look counts as a view of the demand. */
    private Reply demandDetail(LocalServer.Request r) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        if (d == null) {
            return fail("This demand was deleted");
        }
        String masterId = r.get("masterId");
        if (masterId != null) {
            d.put("check_count", (Integer) d.get("check_count") + 1);
        }
        Map<String, Object> json = demandJson(d, "houseHold_name", "houseHold_avatar_url", "houseHold_phone_number");
        boolean belong = masterId != null && ((Integer) d.get("state") == TO_BUTT ? applicant((String) d.get("id"), masterId) != null
                : masterId.equals(d.get("master_id")));
        json.put("isBelong", belong ? 1 : 0);
        Map<String, Object> m = accounts.get(d.get("master_id"));
        if (m != null) {
            json.put("master_name", m.get("account_name"));
            json.put("master_avatar_url", m.get("avatar_url"));
            json.put("master_phone_number", m.get("phone_number"));
        }
        return ok("Demand", json);
    }

    private Reply toButt(LocalServer.Request r) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        Map<String, Object> m = accounts.get(r.get("masterId"));
        if (d == null || m == null || !"1".equals(m.get("account_type"))) {
            return fail("No such demand or master");
        }
        if ((Integer) d.get("state") != TO_BUTT) {
            return fail("This demand is taken already");
        }
        if (applicant((String) d.get("id"), (String) m.get("id")) != null) {
            return fail("You applied already");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", newId());
        a.put("demand_id", d.get("id"));
        a.put("master_id", m.get("id"));
        a.put("state_time", now());
        applicants.put((String) a.get("id"), a);
        return ok("Applied", a.get("state_time"));
    }

    private Reply applyList(LocalServer.Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : applicants.values()) {
            if (a.get("demand_id").equals(r.get("demandId"))) {
                Map<String, Object> row = accountJson(accounts.get(a.get("master_id")), false);
                row.put("id", a.get("id"));
                row.put("master_id", a.get("master_id"));
                row.put("state_time", a.get("state_time"));
                rows.add(row);
            }
        }
        return ok(rows.isEmpty() ? "No master applied yet" : "Applicants", list(rows));
    }

    private Reply butt(LocalServer.Request r) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        if (d == null || !d.get("household_id").equals(r.get("houseHoldId"))) {
            return fail("No such demand of this account");
        }
        if ((Integer) d.get("state") != TO_BUTT) {
            return fail("This demand is taken already");
        }
        if (applicant((String) d.get("id"), r.get("masterId")) == null) {
            return fail("This master did not apply");
        }
        d.put("state", BUTTED);
        d.put("master_id", r.get("masterId"));
        d.put("butted_time", now());
        return ok("Master chosen", d.get("butted_time"));
    }

    /** The butted master asks to finish; the household confirms it. */
    private Reply changeState(LocalServer.Request r, int from, int to, String timeKey, boolean byHousehold) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        if (d == null || !d.get("household_id").equals(r.get("houseHoldId")) || !r.params.getOrDefault("masterId", "").equals(d.get("master_id"))) {
            return fail("No such demand between these accounts");
        }
        if ((Integer) d.get("state") != from) {
            return fail("This demand can't change so now");
        }
        d.put("state", to);
        d.put(timeKey, now());
        return ok(byHousehold ? "Finished" : "Asked to finish", d.get(timeKey));
    }

    private Reply refreshTime(LocalServer.Request r) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        if (d == null || !d.get("household_id").equals(r.get("houseHoldId"))) {
            return fail("No such demand of this account");
        }
        if ((Integer) d.get("state") != TO_BUTT) {
            return fail("Only an open demand can be refreshed");
        }
        d.put("refresh_time", now());
        return ok("Refreshed", d.get("refresh_time"));
    }

    private Reply deleteDemand(LocalServer.Request r) {
        Map<String, Object> d = demands.get(r.get("demandId"));
        if (d == null || !d.get("household_id").equals(r.get("accountId"))) {
            return fail("No such demand of this account");
        }
        if ((Integer) d.get("state") != TO_BUTT) {
            return fail("A taken demand can't be deleted");
        }
        demands.remove(d.get("id"));
        applicants.values().removeIf(a -> a.get("demand_id").equals(d.get("id")));
        return ok("Deleted", null);
    }

    // ---------------------------------------------------------------- ID checks

    private Map<String, Object> idCheckOf(String accountId) {
        for (Map<String, Object> c : idChecks.values()) {
            if (c.get("account_id").equals(accountId)) {
                return c;
            }
        }
        return null;
    }

    /** Success without data when the master has not applied yet. */
    private Reply idCheckDetail(LocalServer.Request r) {
        Map<String, Object> c = idCheckOf(r.get("accountId"));
        if (c == null) {
            return ok("Not applied yet", null);
        }
        Map<String, Object> json = new LinkedHashMap<>(c);
        Map<String, Object> a = accounts.get(c.get("account_id"));
        json.put("account_name", a.get("account_name"));
        json.put("avatar_url", a.get("avatar_url"));
        json.put("phone_number", a.get("phone_number"));
        json.put("account_sex", a.get("account_sex"));
        json.put("register_time", a.get("register_time"));
        return ok("ID check", json);
    }

    private Reply idCheckApply(LocalServer.Request r) {
        Map<String, Object> a = accounts.get(r.get("accountId"));
        if (a == null || !"1".equals(a.get("account_type"))) {
            return fail("Only a master can apply");
        }
        if (idCheckOf((String) a.get("id")) != null) {
            return fail("You applied already");
        }
        List<String> images = saveFiles(r, "idCardImg");
        if (r.get("idCardNumber") == null || images.size() < 3) {
            return fail("The ID card number and three photos are needed");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", newId());
        c.put("account_id", a.get("id"));
        c.put("id_card_number", r.get("idCardNumber"));
        c.put("idcard_urls", String.join(",", images));
        c.put("state", AUDITING);
        c.put("apply_time", now());
        idChecks.put((String) c.get("id"), c);
        return ok("Submitted, under review", null);
    }

    private Reply idCheckUpdate(LocalServer.Request r) {
        Map<String, Object> c = idChecks.get(r.get("applyId"));
        if (c == null || !c.get("account_id").equals(r.get("accountId"))) {
            return fail("No such application of this account");
        }
        if ((Integer) c.get("state") != REFUSED) {
            return fail("Only a refused application can be changed");
        }
        List<String> images = saveFiles(r, "idCardImg");
        if (images.size() < 3 && r.get("imgListStr") == null) {
            return fail("Three photos are needed");
        }
        if (r.get("idCardNumber") != null) {
            c.put("id_card_number", r.get("idCardNumber"));
        }
        c.put("idcard_urls", images.size() >= 3 ? String.join(",", images) : r.get("imgListStr"));
        c.put("state", AUDITING);
        c.put("content_result", null);
        c.put("apply_time", now());
        accounts.get(c.get("account_id")).put("state", NEEDS_ID);
        return ok("Submitted, under review", null);
    }

    /** The reviewer's decision; a master's account state follows his ID check. */
    private Reply review(LocalServer.Request r) {
        boolean idCheck = "masterApply".equals(r.get("kind"));
        Map<String, Object> item = (idCheck ? idChecks : serverTypeApplies).get(r.get("id"));
        if (item == null) {
            return fail("No such application");
        }
        boolean pass = "1".equals(r.get("pass"));
        item.put("state", pass ? PASSED : REFUSED);
        item.put("content_result", pass ? null : r.get("reason"));
        item.put(idCheck ? "operate_time" : "state_time", now());
        if (idCheck) {
            accounts.get(item.get("account_id")).put("state", pass ? ACTIVE : NEEDS_ID);
        }
        return ok(pass ? "Passed" : "Refused", null);
    }

    // ---------------------------------------------------------------- service types

    private boolean knownServerType(String group, String child) {
        JSONArray rows = config.getJSONArray("serverTypes");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getString("group_id").equals(group) && rows.getJSONObject(i).getString("child_id").equals(child)) {
                return true;
            }
        }
        return false;
    }

    private Reply serverTypeListOfMaster(LocalServer.Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : serverTypeApplies.values()) {
            if (s.get("master_id").equals(r.get("accountId")) && (r.get("state") == null || r.get("state").equals(String.valueOf(s.get("state"))))) {
                rows.add(new LinkedHashMap<>(s));
            }
        }
        return ok(rows.isEmpty() ? "No application yet" : "Applications", page(rows, r.get("lastId"), pageSize));
    }

    private Reply serverTypeApply(LocalServer.Request r) {
        Map<String, Object> a = accounts.get(r.get("accountId"));
        if (a == null || !"1".equals(a.get("account_type")) || (Integer) a.get("state") != ACTIVE) {
            return fail("Pass the ID verification first");
        }
        if (!knownServerType(r.get("groupId"), r.get("childId")) || r.get("content") == null) {
            return fail("A known service type and a description are needed");
        }
        for (Map<String, Object> s : serverTypeApplies.values()) {
            if (s.get("master_id").equals(a.get("id")) && s.get("server_type_group").equals(r.get("groupId"))
                    && s.get("server_type_child").equals(r.get("childId"))) {
                return fail("You applied for this service type already");
            }
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", newId());
        s.put("master_id", a.get("id"));
        s.put("server_type_group", r.get("groupId"));
        s.put("server_type_child", r.get("childId"));
        s.put("content", r.get("content"));
        s.put("img_urls", String.join(",", saveFiles(r, "serverTypeImg")));
        s.put("state", AUDITING);
        s.put("state_time", now());
        serverTypeApplies.put((String) s.get("id"), s);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("applyId", s.get("id"));
        data.put("dateTime", s.get("state_time"));
        return ok("Submitted, under review", data);
    }

    private Map<String, Object> ownApply(LocalServer.Request r) {
        Map<String, Object> s = serverTypeApplies.get(r.get("applyId"));
        return s != null && s.get("master_id").equals(r.get("accountId")) ? s : null;
    }

    private Reply serverTypeUpdate(LocalServer.Request r) {
        Map<String, Object> s = ownApply(r);
        if (s == null) {
            return fail("No such application of this account");
        }
        if ((Integer) s.get("state") != REFUSED || !knownServerType(r.get("groupId"), r.get("childId"))) {
            return fail("Only a refused application can be changed");
        }
        List<String> images = saveFiles(r, "serverTypeImg");
        s.put("server_type_group", r.get("groupId"));
        s.put("server_type_child", r.get("childId"));
        s.put("content", r.get("content"));
        s.put("img_urls", images.isEmpty() ? r.params.getOrDefault("imgListStr", "") : String.join(",", images));
        s.put("state", AUDITING);
        s.put("content_result", null);
        s.put("state_time", now());
        return ok("Submitted, under review", s.get("state_time"));
    }

    private Reply serverTypeDelete(LocalServer.Request r) {
        Map<String, Object> s = ownApply(r);
        if (s == null) {
            return fail("No such application of this account");
        }
        serverTypeApplies.remove(s.get("id"));
        return ok("Deleted", null);
    }

    private Reply serverTypeDetail(LocalServer.Request r) {
        Map<String, Object> s = serverTypeApplies.get(r.get("applyId"));
        return s == null ? fail("No such application") : ok("Application", s);
    }

    // ---------------------------------------------------------------- files

    /** Saves the parts key_0, key_1, ... in order and gives their URLs. */
    private List<String> saveFiles(LocalServer.Request r, String key) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; r.files.containsKey(key + "_" + i); i++) {
            String name = newId() + ".img";
            try {
                Files.write(new File(uploadDir, name).toPath(), r.files.get(key + "_" + i));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            urls.add(r.baseUrl + "upload/" + name);
        }
        return urls;
    }

    /** A new version is published, forced (the app must be upgraded) or not. */
    private Reply publishVersion(LocalServer.Request r) {
        if (r.get("version") == null) {
            return fail("Version missing");
        }
        config.put("latestVersion", r.get("version"));
        config.put("isJustUpgrade", "1".equals(r.get("forced")) ? 1 : 0);
        return ok("Published", null);
    }

    private Reply latestVersion() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("latestVersion", config.getString("latestVersion"));
        data.put("isJustUpgrade", config.getIntValue("isJustUpgrade"));
        return ok("Latest version", data);
    }
}
