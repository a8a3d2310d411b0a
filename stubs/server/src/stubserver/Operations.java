// Stand-in for the app's back end (SOAP web service, image host, city XML host, UDP chat relay):
// every SOAP operation the app calls (17 services), computed from the stored data and the request.
// Replies: Boolean → xsd:boolean, Integer → xsd:int, String (JSON included) → xsd:string, null → nil.
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every operation the app calls, by service and wire name. Codes: producer role Y/S/M, account type
 * user/studio, registration role U/S/M, review states 未审核/审核通过/审核未通过.
 */
public class Operations {

    static final String PENDING = "未审核", APPROVED = "审核通过";

    Data data;
    final Path imageDir;
    private final SecureRandom random = new SecureRandom();
    private int uploadSeq;

    Operations(Data data, Path imageDir) {
        this.data = data;
        this.imageDir = imageDir;
    }

    /** Runs one operation; an unknown one throws IllegalArgumentException (sent as a SOAP Fault). */
    synchronized Object call(String service, String op, Map<String, String> p, String base) {
        Object r = dispatch(service, op, p);
        return r instanceof String ? ((String) r).replace("{base}", base) : r;
    }

    private Object dispatch(String service, String op, Map<String, String> p) {
        String a = p.get("account");
        switch (service + "." + op) {
            // ------------------------------------------------------------ loginService
            case "loginService.login": {
                for (String kind : new String[]{"user", "studio"}) {
                    Map<String, String> r = data.first(kind, "mobilePhone", p.get("user"), "password", p.get("password"));
                    if (r != null) {
                        return Data.json(Data.obj("account", r.get("account"), "type", kind));
                    }
                }
                return "{}";
            }
            case "loginService.resetPassword": {
                Map<String, String> r = byPhone(p.get("mobilePhone"));
                return r != null && !str(p, "password").isEmpty() && smsCodeMatches(p.get("mobilePhone"), p.get("msgCode"))
                        && put(r, "password", p.get("password"));
            }
            // ------------------------------------------------------------ registerService
            case "registerService.isMobilephoneExisted":
                return byPhone(p.get("mobilephone")) != null;
            case "registerService.registerUserByUserType": {
                String phone = str(p, "mobilephone").trim(), type = str(p, "userType");
                if (phone.isEmpty() || str(p, "password").isEmpty() || !Arrays.asList("U", "S", "M").contains(type)
                        || byPhone(phone) != null || !smsCodeMatches(phone, p.get("msgCode"))) {
                    return "failure";
                }
                Map<String, String> u = data.newRecord("user");
                u.put("account", nextAccount());
                u.put("mobilePhone", phone);
                u.put("password", p.get("password"));
                data.list("user").add(u);
                if (!type.equals("U")) {
                    // marks the user as photographer or model; openPhotographer/openModel open the profile
                    add(type.equals("S") ? "photographer" : "model", "account", u.get("account"), "enabled", "false");
                }
                return u.get("account");
            }
            // ------------------------------------------------------------ noticeService
            case "noticeService.sendSmsToMobilephone": {
                String phone = str(p, "mobilephone").trim();
                if (phone.isEmpty()) {
                    return "error";
                }
                String code = String.format("%06d", random.nextInt(1000000));
                log("SMS to " + phone + ": verification code " + code);
                add("sms", "mobilephone", phone, "code", code, "time", Data.now());
                return code;
            }
            case "noticeService.makeAppointment":
                return notice(p.get("mobilephone"), p.get("appointmentNo"), "预约");
            case "noticeService.orderConfirm":
                return notice(p.get("mobilephone"), p.get("orderNo"), p.get("status"));
            // ------------------------------------------------------------ userService
            case "userService.updateFigureUrl": {
                String path = storeImage(p.get("data"));
                return path != null && set("user", a, "figureUrl", path);
            }
            case "userService.updateName":
                return set("user", a, "name", p.get("name"));
            case "userService.updateGender":
                return set("user", a, "gender", p.get("gender"));
            case "userService.updateBirthday":
                return set("user", a, "birthday", p.get("birthday"));
            case "userService.updateMail":
                return set("user", a, "mail", p.get("mail"));
            case "userService.updateAlipayAccount":
                return set("user", a, "alipayAccount", p.get("alipayAccount"));
            case "userService.updatePassword":
                return updatePassword("user", p);
            case "userService.updateMobilePhone":
                return updateMobilePhone("user", p);
            case "userService.updateCityAndRegion":
                return set("user", a, "city", p.get("city")) && set("user", a, "region", p.get("region"));
            case "userService.getSimpleInfo": {
                Map<String, String> u = data.first("user", "account", a);
                if (u != null) {
                    return Data.json(Data.obj("figureUrl", u.get("figureUrl"), "name", u.get("name"),
                            "mobilePhone", u.get("mobilePhone"), "isPhotographer", marked("photographer", a),
                            "isModel", marked("model", a), "identityUrl", u.get("identityUrl"),
                            "level", toInt(u.get("level")), "identityStatus", u.get("identityStatus"),
                            "identityReason", u.get("identityReason")));
                }
                Map<String, String> s = data.first("studio", "account", a);
                return s == null ? null : Data.json(Data.obj("figureUrl", s.get("figureUrl"), "name", s.get("name"),
                        "mobilePhone", s.get("mobilePhone"), "isPhotographer", false, "isModel", false,
                        "identityUrl", "", "level", 1, "identityStatus", "", "identityReason", ""));
            }
            case "userService.getDetailInfo": {
                Map<String, String> u = data.first("user", "account", a);
                return u == null ? null : Data.json(Data.obj("figureUrl", u.get("figureUrl"), "name", u.get("name"),
                        "mobilePhone", u.get("mobilePhone"), "gender", u.get("gender"), "mail", u.get("mail"),
                        "birthday", u.get("birthday"), "city", u.get("city"), "region", u.get("region"),
                        "alipayAccount", u.get("alipayAccount"), "isPhotographer", marked("photographer", a),
                        "isModel", marked("model", a), "identityUrl", u.get("identityUrl"),
                        "level", toInt(u.get("level")), "identityStatus", u.get("identityStatus"),
                        "identityReason", u.get("identityReason")));
            }
            case "userService.openPhotographer":
                return data.first("user", "account", a) != null && openProfile("photographer", a);
            case "userService.closePhotographer":
                return set("photographer", a, "enabled", "false");
            case "userService.openModel":
                return data.first("user", "account", a) != null && openProfile("model", a);
            case "userService.closeModel":
                return set("model", a, "enabled", "false");
            case "userService.getPhotographerDescriptionInfo":
                return field("photographer", a, "description");
            case "userService.getPhotographerTempDescriptionInfo":
                return field("photographer", a, "tempDescription");
            case "userService.getModelDescriptionInfo":
                return field("model", a, "description");
            case "userService.getModelTempDescriptionInfo":
                return field("model", a, "tempDescription");
            case "userService.getSimplePhotographerInfo": {
                Map<String, String> r = enabledProfile("photographer", a);
                return r == null ? null : Data.json(Data.obj("equipment", r.get("equipment"), "score", scoreOr(a, "S", "0")));
            }
            case "userService.getSimpleModelInfo": {
                Map<String, String> r = enabledProfile("model", a);
                return r == null ? null : Data.json(Data.obj("height", toInt(r.get("height")), "weight", toInt(r.get("weight")),
                        "chestline", toInt(r.get("chestline")), "waistline", toInt(r.get("waistline")),
                        "hipline", toInt(r.get("hipline")), "score", scoreOr(a, "M", "0")));
            }
            case "userService.updateEquipmentInfo":
                return set("photographer", a, "equipment", p.get("equipment"));
            case "userService.updatePhotographerDescriptionInfo":
                return submitDescription("photographer", a, p.get("tempDescription"));
            case "userService.updateModelDescriptionInfo":
                return submitDescription("model", a, p.get("tempDescription"));
            case "userService.getProducerApprovalStatus": {
                String table = str(p, "tableName");
                Map<String, String> r = table.equals("photographer") || table.equals("model") ? data.first(table, "account", a) : null;
                return r == null ? null : Data.json(Data.obj("status", r.get("status"), "refuseReason", r.get("refuseReason")));
            }
            case "userService.updateModelHeightInfo":
                return set("model", a, "height", String.valueOf(toInt(p.get("height"))));
            case "userService.updateModelWeightInfo":
                return set("model", a, "weight", String.valueOf(toInt(p.get("weight"))));
            case "userService.updateModelBWHInfo": {
                int c = toInt(p.get("chestline")), w = toInt(p.get("waistline")), h = toInt(p.get("hipline"));
                return set("model", a, "chestline", "" + c) && set("model", a, "waistline", "" + w) && set("model", a, "hipline", "" + h);
            }
            case "userService.getMobilePhoneByAccountAndUserType": {
                Map<String, String> r = data.first("Y".equals(p.get("userType")) ? "studio" : "user", "account", a);
                return r == null ? "" : r.get("mobilePhone");
            }
            case "userService.updateIdentityInfo":
                return !str(p, "identityUrl").isEmpty() && set("user", a, "identityUrl", p.get("identityUrl"))
                        && set("user", a, "identityStatus", PENDING) && set("user", a, "identityReason", "");
            case "userService.checkLevel": {
                Map<String, String> producer = producer(p.get("producer"), p.get("userType"));
                Map<String, String> consumer = data.first("user", "account", p.get("consumer"));
                int level = consumer == null ? 1 : toInt(consumer.get("level"));
                return producer != null && (toInt(producer.get("accessLevel")) != 2 || level >= 2);
            }
            // ------------------------------------------------------------ studioService
            case "studioService.updateFigureUrl": {
                String path = storeImage(p.get("data"));
                return path != null && set("studio", a, "figureUrl", path);
            }
            case "studioService.updateLicenseImageUrl": {
                String path = storeImage(p.get("data"));
                return path != null && set("studio", a, "licenseImageUrl", path) && set("studio", a, "status", PENDING);
            }
            case "studioService.updateName":
                return set("studio", a, "name", p.get("name"));
            case "studioService.updateContracts":
                return set("studio", a, "contacts", p.get("contacts"));
            case "studioService.updatePhone":
                return set("studio", a, "phone", p.get("phone"));
            case "studioService.updateAddress":
                return set("studio", a, "address", p.get("address"));
            case "studioService.updateAlipayAccount":
                return set("studio", a, "alipayAccount", p.get("alipayAccount"));
            case "studioService.updateMail":
                return set("studio", a, "mail", p.get("mail"));
            case "studioService.updateIntroduction":
                return set("studio", a, "introduction", p.get("introduction"));
            case "studioService.updateDescription":
                return set("studio", a, "description", p.get("description"));
            case "studioService.updatePassword":
                return updatePassword("studio", p);
            case "studioService.updateMobilePhone":
                return updateMobilePhone("studio", p);
            case "studioService.updateCityAndRegion":
                return set("studio", a, "city", p.get("city")) && set("studio", a, "region", p.get("region"));
            case "studioService.getDescriptionInfo": {
                Map<String, String> s = data.first("studio", "account", a);
                return s == null ? null : s.get("description");
            }
            case "studioService.getDetailInfo": {
                Map<String, String> s = data.first("studio", "account", a);
                return s == null ? null : Data.json(Data.obj("account", a, "figureUrl", s.get("figureUrl"), "name", s.get("name"),
                        "password", "", "mobilePhone", s.get("mobilePhone"), "contacts", s.get("contacts"),
                        "phone", s.get("phone"), "licenseImageUrl", s.get("licenseImageUrl"), "city", s.get("city"),
                        "region", s.get("region"), "address", s.get("address"), "longitude", num(toDouble(s.get("longitude"))),
                        "latitude", num(toDouble(s.get("latitude"))), "alipayAccount", s.get("alipayAccount"),
                        "mail", s.get("mail"), "introduction", s.get("introduction"), "status", s.get("status")));
            }
            // ------------------------------------------------------------ styleService
            case "styleService.addStyleInfo": {
                Map<String, String> st = data.newRecord("style");
                st.put("id", data.nextId("style"));
                if (!fillStyle(st, p)) {
                    return false;
                }
                data.list("style").add(st);
                return true;
            }
            case "styleService.updateStyleInfo": {
                Map<String, String> st = data.first("style", "id", id(p.get("styleId")), "account", a);
                if (st == null) {
                    return false;
                }
                Map<String, String> copy = new LinkedHashMap<>(st);
                if (!fillStyle(copy, p)) {
                    return false;
                }
                st.putAll(copy);
                return true;
            }
            case "styleService.deleteStyleInfoById":
                return data.list("style").removeAll(data.find("style", "id", id(p.get("styleId")), "account", a, "userType", p.get("userType")));
            case "styleService.getStyleInfo": {
                String status = str(p, "status");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> st : data.find("style", "account", a, "userType", p.get("userType"))) {
                    if (status.equals("ALL") || st.get("status").equals(status.isEmpty() ? APPROVED : status)) {
                        out.add(styleItem(st));
                    }
                }
                return Data.json(out);
            }
            case "styleService.getStyleDescriptionById": {
                Map<String, String> st = data.first("style", "id", id(p.get("styleId")));
                return st == null ? "" : st.get("description");
            }
            // ------------------------------------------------------------ orderService
            case "orderService.addOrderInfo":
                return addOrder(p);
            case "orderService.updateAppointmentStatus": {
                Map<String, String> o = data.first("order", "id", str(p, "id"), "remarkAccount", a);
                String from = o == null ? "" : o.get("status"), to = str(p, "status");
                boolean ok = from.equals("已预约") && (to.equals("已受理") || to.equals("已拒绝"))
                        || from.equals("已受理") && to.equals("已拍摄") && o.get("appointmentDate").compareTo(Data.now()) <= 0;
                return ok && put(o, "status", to);
            }
            case "orderService.updateOrderStatus": {
                Map<String, String> o = data.first("order", "id", str(p, "id"), "sourceAccount", a);
                String from = o == null ? "" : o.get("status");
                return (from.equals("待付款") || from.equals("已预约")) && "已取消".equals(p.get("status")) && put(o, "status", "已取消");
            }
            case "orderService.applyCancelOrder": {
                Map<String, String> o = data.first("order", "id", str(p, "id"), "sourceAccount", a);
                String reason = str(p, "reason").trim();
                return o != null && o.get("status").equals("已受理") && !reason.isEmpty() && reason.length() <= 255
                        && put(o, "reason", reason) && put(o, "status", "申请中");
            }
            case "orderService.getAppointmentInfoByPage":
                return orderPage(p, "remarkAccount");
            case "orderService.getOrderInfoByPage":
                return orderPage(p, "sourceAccount");
            case "orderService.calculateAppointment": {
                Map<String, Object> counts = new LinkedHashMap<>();
                for (Map<String, String> o : data.find("order", "remarkAccount", a)) {
                    if (isAll(p.get("userType")) || o.get("userType").equals(p.get("userType"))) {
                        Integer n = (Integer) counts.get(o.get("status"));
                        counts.put(o.get("status"), n == null ? 1 : n + 1);
                    }
                }
                return Data.json(counts);
            }
            case "orderService.calculateOrder": {
                int unpaid = 0, booked = 0, shot = 0;
                for (Map<String, String> o : data.find("order", "sourceAccount", a)) {
                    unpaid += o.get("status").equals("待付款") ? 1 : 0;
                    booked += o.get("status").equals("已预约") ? 1 : 0;
                    shot += awaitsComment(o) ? 1 : 0;
                }
                Map<String, Object> counts = new LinkedHashMap<>();
                putCount(counts, "待付款", unpaid);
                putCount(counts, "已预约", booked);
                putCount(counts, "已拍摄", shot);
                return Data.json(counts);
            }
            // ------------------------------------------------------------ commentService
            case "commentService.getCommentIndexInfo": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> ix : data.find("commentIndex", "userType", p.get("userType"))) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(ix);
                    m.put("id", toInt(ix.get("id")));
                    out.add(m);
                }
                return Data.json(out);
            }
            case "commentService.addCommentInfo":
                return addComment(p);
            case "commentService.getGoodRateByAccount": {
                List<Map<String, String>> cs = data.find("comment", "account", a, "userType", p.get("userType"));
                int good = 0;
                for (Map<String, String> c : cs) {
                    good += toDouble(c.get("score")) >= 3.5 ? 1 : 0;
                }
                return Data.json(Data.obj("good_percent", cs.isEmpty() ? "暂无评价" : Math.round(good * 100.0 / cs.size()) + "%"));
            }
            case "commentService.getCommentIndexScoresByAccountUnderUserType": {
                List<Object> out = new ArrayList<>();
                List<Map<String, String>> cs = data.find("comment", "account", a, "userType", p.get("userType"));
                for (Map<String, String> ix : data.find("commentIndex", "userType", p.get("userType"))) {
                    double sum = 0;
                    int n = 0;
                    for (Map<String, String> c : cs) {
                        String s = indexScores(c).get(ix.get("id"));
                        if (s != null) {
                            sum += toDouble(s);
                            n++;
                        }
                    }
                    out.add(Data.obj("name", ix.get("name"), "avg_score", oneDecimal(n == 0 ? 0 : sum / n)));
                }
                return Data.json(out);
            }
            case "commentService.getCommentRatesByAccountAndStyleId": {
                int good = 0, normal = 0, bad = 0;
                List<Map<String, String>> cs = data.find("comment", "account", a, "styleId", id(p.get("styleId")));
                for (Map<String, String> c : cs) {
                    double s = toDouble(c.get("score"));
                    good += s >= 3.5 ? 1 : 0;
                    normal += s >= 3 && s < 3.5 ? 1 : 0;
                    bad += s < 3 ? 1 : 0;
                }
                return Data.json(Data.obj("good", good, "normal", normal, "bad", bad, "total", cs.size()));
            }
            case "commentService.getCommentDetailsByAccountAndStyleId": {
                double low = toDouble(p.get("lowScore")), high = toDouble(p.get("highScore"));
                List<Map<String, String>> cs = new ArrayList<>();
                for (Map<String, String> c : data.find("comment", "account", a, "styleId", id(p.get("styleId")))) {
                    double s = toDouble(c.get("score"));
                    if (s >= low && s < high) {
                        cs.add(c);
                    }
                }
                sortDesc(cs, "modifyDate");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> c : page(cs, toInt(p.get("offset")), toInt(p.get("rows")))) {
                    out.add(Data.obj("id", c.get("id"), "description", c.get("description"), "modifyDate", c.get("modifyDate"),
                            "commenter", commenterLabel(c.get("commenter")), "score", c.get("score"), "images", c.get("images")));
                }
                return Data.json(out);
            }
            // ------------------------------------------------------------ attentionService
            case "attentionService.addAttention": {
                String src = p.get("sourceAccount"), dst = p.get("targetAccount"), type = p.get("userType");
                if (account(src) == null || producer(dst, type) == null || src.equals(dst)) {
                    return false;
                }
                if (data.first("attention", "sourceAccount", src, "targetAccount", dst, "userType", type) == null) {
                    add("attention", "sourceAccount", src, "targetAccount", dst, "userType", type);
                }
                return true;
            }
            case "attentionService.removeAttention":
                return data.list("attention").removeAll(data.find("attention", "sourceAccount", p.get("sourceAccount"),
                        "targetAccount", p.get("targetAccount"), "userType", p.get("userType")));
            case "attentionService.isAttention":
                return data.first("attention", "sourceAccount", p.get("sourceAccount"),
                        "targetAccount", p.get("targetAccount"), "userType", p.get("userType")) != null;
            case "attentionService.getAttentionInfo": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> at : data.find("attention", "sourceAccount", a)) {
                    if (isAll(p.get("userType")) || at.get("userType").equals(p.get("userType"))) {
                        out.add(personItem(at.get("targetAccount"), at.get("userType")));
                    }
                }
                return Data.json(out);
            }
            case "attentionService.getFansInfo": {
                String type = str(p, "userType");
                Set<String> fans = new LinkedHashSet<>();
                for (Map<String, String> at : data.find("attention", "targetAccount", a)) {
                    fans.add(at.get("sourceAccount"));
                }
                List<Object> out = new ArrayList<>();
                for (String fan : fans) {
                    boolean s = enabled("photographer", fan), m = enabled("model", fan);
                    if (type.equals("S") && s || type.equals("M") && m || type.equals("user") && !s && !m) {
                        out.add(personItem(fan, type));
                    }
                }
                return Data.json(out);
            }
            case "attentionService.countAttention":
                return data.find("attention", "sourceAccount", a).size();
            case "attentionService.countFans": {
                Set<String> fans = new LinkedHashSet<>();
                for (Map<String, String> at : data.find("attention", "targetAccount", a)) {
                    fans.add(at.get("sourceAccount"));
                }
                return fans.size();
            }
            // ------------------------------------------------------------ airlineService
            case "airlineService.queryAllAirline": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> r : data.find("airline", "account", a, "userType", p.get("userType"))) {
                    out.add(Data.obj("id", r.get("id"), "account", a, "contacts", r.get("contacts"), "phone", r.get("phone"),
                            "userType", r.get("userType"), "status", Boolean.valueOf(r.get("status"))));
                }
                return Data.json(out);
            }
            case "airlineService.addAirline":
                if (producer(a, p.get("userType")) == null || str(p, "contacts").isEmpty() || str(p, "phone").isEmpty()) {
                    return false;
                }
                add("airline", "id", data.nextId("airline"), "account", a, "userType", p.get("userType"),
                        "contacts", p.get("contacts"), "phone", p.get("phone"));
                return true;
            case "airlineService.updateAirline": {
                Map<String, String> r = data.first("airline", "id", str(p, "id"), "account", a);
                return r != null && !str(p, "contacts").isEmpty() && !str(p, "phone").isEmpty()
                        && put(r, "contacts", p.get("contacts")) && put(r, "phone", p.get("phone"));
            }
            case "airlineService.deleteAirline":
                return data.list("airline").removeAll(data.find("airline", "id", str(p, "id"), "account", a));
            // ------------------------------------------------------------ categoryWebService
            case "categoryWebService.geValidCategoriesByUserType": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> c : data.find("category", "userType", p.get("userType"), "flag", id(p.get("flag")))) {
                    out.add(Data.obj("id", c.get("id"), "imageUrl", c.get("imageUrl"), "category", c.get("category"),
                            "userType", c.get("userType")));
                }
                return Data.json(out);
            }
            // ------------------------------------------------------------ pictureService
            case "pictureService.uploadPicture": {
                if (str(p, "data").trim().isEmpty()) {
                    return "no data";
                }
                String path = storeImage(p.get("data"));
                return path == null ? "data error" : path;
            }
            case "pictureService.addPictureInfo": {
                if (producer(a, p.get("userType")) == null) {
                    return false;
                }
                String path = storeImage(p.get("data"));
                if (path == null) {
                    return false;
                }
                add("picture", "id", data.nextId("picture"), "account", a, "userType", p.get("userType"), "imageUrl", path);
                return true;
            }
            case "pictureService.deletePictureInfoById":
                return data.list("picture").removeAll(data.find("picture", "id", str(p, "pictureId"), "account", a,
                        "userType", p.get("userType")));
            case "pictureService.getPictureInfo": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> r : data.find("picture", "account", a, "userType", p.get("userType"))) {
                    if (isAll(p.get("status")) || r.get("status").equals(p.get("status"))) {
                        out.add(new LinkedHashMap<String, Object>(r));
                    }
                }
                return Data.json(out);
            }
            // ------------------------------------------------------------ homePictureService
            case "homePictureService.getHomePictures": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> r : data.find("homePicture", "flag", id(p.get("flag")))) {
                    out.add(Data.obj("imageUrl", r.get("imageUrl"), "imageLink", r.get("imageLink")));
                }
                return Data.json(out);
            }
            // ------------------------------------------------------------ searchService
            case "searchService.getStudioInfoByConditions":
                return search(p, "Y");
            case "searchService.getPhotographerInfoByCategoryConditions":
                return search(p, "S");
            case "searchService.getModelInfoByCategoryConditions":
                return search(p, "M");
            case "searchService.getUserInfoByAccount": {
                String type = str(p, "userType");
                Map<String, String> who = data.first(type.equals("Y") ? "studio" : "user", "account", a);
                return who == null ? null : Data.json(Data.obj("account", a, "name", who.get("name"),
                        "mobilePhone", who.get("mobilePhone"), "figureUrl", who.get("figureUrl"), "userType", type,
                        "region", who.get("region"), "score", scoreOr(a, type, "")));
            }
            // ------------------------------------------------------------ timeService
            case "timeService.getBusyDateByMonth": {
                String[] ym = str(p, "yearAndMonth").trim().split("-");
                String prefix = String.format("%04d-%02d-", toInt(ym[0]), toInt(ym[1]));
                Set<Integer> days = new TreeSet<>();
                for (Map<String, String> o : data.find("order", "remarkAccount", a)) {
                    if ((o.get("status").equals("已预约") || o.get("status").equals("已受理"))
                            && o.get("appointmentDate").startsWith(prefix)) {
                        days.add(toInt(o.get("appointmentDate").substring(8, 10)));
                    }
                }
                List<Object> out = new ArrayList<>();
                for (Integer d : days) {
                    out.add(Data.obj("busyDay", d));
                }
                return Data.json(out);
            }
            // ------------------------------------------------------------ versionService
            case "versionService.getLatestVersion": {
                Map<String, String> latest = null;
                for (Map<String, String> v : data.list("version")) {
                    if (latest == null || toInt(v.get("versionNo")) > toInt(latest.get("versionNo"))) {
                        latest = v;
                    }
                }
                return latest == null ? null : Data.json(Data.obj("versionNo", toInt(latest.get("versionNo")),
                        "versionName", latest.get("versionName"), "downloadUrl", latest.get("downloadUrl"),
                        "description", latest.get("description"), "createDate", latest.get("createDate")));
            }
            // ------------------------------------------------------------ feedbackService
            case "feedbackService.addFeedbackInfo":
                if (str(p, "description").trim().isEmpty()) {
                    return false;
                }
                add("feedback", "account", str(p, "account"), "name", str(p, "name"), "mobilePhone", str(p, "mobilePhone"),
                        "mail", str(p, "mail"), "description", p.get("description"), "createDate", Data.now());
                log("feedback from " + (a == null ? "(logged out)" : a) + ": " + p.get("description"));
                return true;
            default:
                throw new IllegalArgumentException("no operation " + op + " in " + service);
        }
    }

    // ---------------------------------------------------------------- accounts and profiles

    private Map<String, String> byPhone(String phone) {
        Map<String, String> r = data.first("user", "mobilePhone", phone);
        return r != null ? r : data.first("studio", "mobilePhone", phone);
    }

    private Map<String, String> account(String account) {
        Map<String, String> r = data.first("user", "account", account);
        return r != null ? r : data.first("studio", "account", account);
    }

    private String nextAccount() {
        int max = 0;
        for (Map<String, String> u : data.list("user")) {
            if (u.get("account").matches("U\\d+")) {
                max = Math.max(max, Integer.parseInt(u.get("account").substring(1)));
            }
        }
        return String.format("U%06d", max + 1);
    }

    private boolean enabled(String kind, String account) {
        return enabledProfile(kind, account) != null;
    }

    /** Whether the user is marked as photographer or model: a profile, opened or not. */
    private boolean marked(String kind, String account) {
        return data.first(kind, "account", account) != null;
    }

    private Map<String, String> enabledProfile(String kind, String account) {
        return data.first(kind, "account", account, "enabled", "true");
    }

    /** Creates or enables the photographer or model profile of a user. */
    private boolean openProfile(String kind, String account) {
        Map<String, String> r = data.first(kind, "account", account);
        if (r == null) {
            add(kind, "account", account);
        } else {
            r.put("enabled", "true");
        }
        return true;
    }

    /** The record behind a producer role: studio for Y, enabled photographer/model profile for S/M. */
    private Map<String, String> producer(String account, String userType) {
        if ("Y".equals(userType)) {
            return data.first("studio", "account", account);
        }
        return "S".equals(userType) ? enabledProfile("photographer", account)
                : "M".equals(userType) ? enabledProfile("model", account) : null;
    }

    private boolean submitDescription(String kind, String account, String html) {
        return set(kind, account, "tempDescription", html == null ? "" : html) && set(kind, account, "status", PENDING)
                && set(kind, account, "refuseReason", "");
    }

    private boolean updatePassword(String kind, Map<String, String> p) {
        Map<String, String> r = data.first(kind, "account", p.get("account"), "password", p.get("oldPassword"));
        return r != null && !str(p, "newPassword").isEmpty() && put(r, "password", p.get("newPassword"));
    }

    private boolean updateMobilePhone(String kind, Map<String, String> p) {
        Map<String, String> r = data.first(kind, "account", p.get("account"), "password", p.get("password"));
        String phone = str(p, "mobilePhone").trim();
        Map<String, String> holder = byPhone(phone);
        return r != null && !phone.isEmpty() && (holder == null || holder == r) && smsCodeMatches(phone, p.get("msgCode"))
                && put(r, "mobilePhone", phone);
    }

    /** Whether the code is the last one sendSmsToMobilephone sent to the phone. */
    private boolean smsCodeMatches(String phone, String code) {
        String last = null;
        for (Map<String, String> r : data.find("sms", "mobilephone", phone)) {
            last = r.get("code");
        }
        return last != null && last.equals(code);
    }

    /** Name and phone of an account, and its figure, for list items. */
    private Map<String, Object> personItem(String account, String userType) {
        Map<String, String> who = account(account);
        if (who == null) {
            who = data.newRecord("user");
        }
        return Data.obj("account", account, "figureUrl", who.get("figureUrl"), "name", who.get("name"),
                "mobilePhone", who.get("mobilePhone"), "score", scoreOr(account, userType, "0"));
    }

    /** Display name of an account: its name, else its phone. */
    private String displayName(Map<String, String> who) {
        return who == null ? "" : who.get("name").isEmpty() ? who.get("mobilePhone") : who.get("name");
    }

    private String commenterLabel(String account) {
        Map<String, String> who = account(account);
        if (who == null) {
            return "匿名用户";
        }
        String phone = who.get("mobilePhone");
        return !who.get("name").isEmpty() ? who.get("name")
                : phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    // ---------------------------------------------------------------- styles and search

    private boolean fillStyle(Map<String, String> st, Map<String, String> p) {
        String type = p.get("userType"), cat = id(p.get("categoryId"));
        if (producer(p.get("account"), type) == null || data.first("category", "id", cat, "userType", type) == null
                || str(p, "name").trim().isEmpty()) {
            return false;
        }
        st.put("account", p.get("account"));
        st.put("userType", type);
        st.put("name", p.get("name").trim());
        st.put("imageUrl", str(p, "imageUrl"));
        st.put("categoryId", cat);
        st.put("primePrice", num(toDouble(p.get("primePrice"))));
        st.put("discountPrice", num(toDouble(p.get("discountPrice"))));
        st.put("unit", str(p, "unit"));
        st.put("description", str(p, "description"));
        st.put("status", PENDING);
        st.put("refuseReason", "");
        return true;
    }

    private Map<String, Object> styleItem(Map<String, String> st) {
        Map<String, String> cat = data.first("category", "id", st.get("categoryId"));
        return Data.obj("id", toInt(st.get("id")), "account", st.get("account"), "name", st.get("name"),
                "imageUrl", st.get("imageUrl"), "categoryId", toInt(st.get("categoryId")),
                "categoryName", cat == null ? "" : cat.get("category"), "primePrice", st.get("primePrice"),
                "discountPrice", st.get("discountPrice"), "unit", st.get("unit"), "userType", st.get("userType"),
                "description", st.get("description"), "status", st.get("status"), "refuseReason", st.get("refuseReason"));
    }

    /** Producers of the role in the city with an approved style (of the category, when given). */
    private String search(Map<String, String> p, String role) {
        String city = str(p, "city"), name = str(p, "name").trim(), cat = p.get("categoryId"), region = p.get("region");
        List<Map<String, String>> people = role.equals("Y") ? data.list("studio")
                : data.find(role.equals("S") ? "photographer" : "model", "enabled", "true");
        final List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, String> prof : people) {
            String acc = prof.get("account");
            Map<String, String> who = role.equals("Y") ? prof : data.first("user", "account", acc);
            if (who == null || !city.isEmpty() && !city.equals(who.get("city"))
                    || !name.isEmpty() && !who.get("name").contains(name)
                    || region != null && !region.isEmpty() && !region.equals(who.get("region"))) {
                continue;
            }
            Map<String, String> cheapest = null;
            for (Map<String, String> st : data.find("style", "account", acc, "userType", role, "status", APPROVED)) {
                if ((cat == null || cat.isEmpty() || id(cat).equals(st.get("categoryId")))
                        && (cheapest == null || toDouble(st.get("discountPrice")) < toDouble(cheapest.get("discountPrice")))) {
                    cheapest = st;
                }
            }
            if (cheapest == null) {
                continue;
            }
            Map<String, String> c = data.first("category", "id", cheapest.get("categoryId"));
            Map<String, Object> item = Data.obj("account", acc, "name", who.get("name"), "mobilePhone", who.get("mobilePhone"),
                    "price", cheapest.get("discountPrice"), "figureUrl", who.get("figureUrl"), "region", who.get("region"),
                    "userType", role, "score", scoreOr(acc, role, ""));
            if (role.equals("Y")) {
                item.put("longitude", toDouble(who.get("longitude")));
                item.put("latitude", toDouble(who.get("latitude")));
            }
            item.put("categoryId", toInt(cheapest.get("categoryId")));
            item.put("category", c == null ? "" : c.get("category"));
            item.put("level", role.equals("Y") ? 1 : toInt(who.get("level")));
            item.put("accessLevel", toInt(prof.get("accessLevel")));
            items.add(item);
        }
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                int byScore = Double.compare(toDouble((String) y.get("score")), toDouble((String) x.get("score")));
                return byScore != 0 ? byScore : ((String) x.get("account")).compareTo((String) y.get("account"));
            }
        });
        return Data.json(page(items, toInt(p.get("offset")), toInt(p.get("rows"))));
    }

    // ---------------------------------------------------------------- orders

    private String addOrder(Map<String, String> p) {
        Object parsed;
        try {
            parsed = Data.parseJson(str(p, "detailData"));
        } catch (RuntimeException e) {
            return "error";
        }
        Object item = parsed instanceof List && !((List<?>) parsed).isEmpty() ? ((List<?>) parsed).get(0) : parsed;
        if (!(item instanceof Map) || account(p.get("sourceAccount")) == null) {
            return "error";
        }
        Map<?, ?> d = (Map<?, ?>) item;
        String styleId = id(jsonText(d.get("styleId"))), date = jsonText(d.get("appointmentDate"));
        Map<String, String> st = data.first("style", "id", styleId, "account", p.get("remarkAccount"),
                "userType", p.get("userType"), "status", APPROVED);
        int quantity = toInt(jsonText(d.get("quantity")));
        if (st == null || quantity < 1 || date.length() < 16) {
            return "error";
        }
        String id = String.valueOf(Math.max(100001, Long.parseLong(data.nextId("order"))));
        add("order", "id", id, "sourceAccount", p.get("sourceAccount"), "remarkAccount", p.get("remarkAccount"),
                "userType", p.get("userType"), "styleId", styleId, "price", num(toDouble(jsonText(d.get("price")))),
                "quantity", String.valueOf(quantity), "totalMoney", num(toDouble(jsonText(d.get("totalMoney")))),
                "orderTotalMoney", num(toDouble(p.get("orderTotalMoney"))),
                "appointmentDate", date.length() == 16 ? date + ":00" : date, "createDate", Data.now(), "status", "待付款");
        return id;
    }

    /** A page of the orders of an account as buyer (sourceAccount) or producer (remarkAccount). */
    private String orderPage(Map<String, String> p, String side) {
        String status = str(p, "status"), type = p.get("userType"), created = str(p, "orderTime");
        String from = str(p, "appointStartTime"), to = str(p, "appointEndTime"), text = str(p, "searchFilter").trim();
        boolean buyer = side.equals("sourceAccount");
        List<Map<String, Object>> items = new ArrayList<>();
        List<Map<String, String>> orders = data.find("order", side, p.get("account"));
        sortDesc(orders, "createDate");
        for (Map<String, String> o : orders) {
            Map<String, Object> item = orderItem(o, buyer);
            String day = o.get("appointmentDate").length() >= 10 ? o.get("appointmentDate").substring(0, 10) : "";
            boolean statusOk = isAll(status) || (status.equals("待评论") ? awaitsComment(o) : o.get("status").equals(status));
            if (statusOk && matchesFilters(o, item, type, created, from, to, text, day)) {
                items.add(item);
            }
        }
        return Data.json(page(items, toInt(p.get("pageIndex")) * toInt(p.get("pageSize")), toInt(p.get("pageSize"))));
    }

    private boolean matchesFilters(Map<String, String> o, Map<String, Object> item, String type, String created,
                                   String from, String to, String text, String day) {
        return (isAll(type) || o.get("userType").equals(type))
                && (created.isEmpty() || o.get("createDate").compareTo(created) >= 0)
                && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                && (text.isEmpty() || (o.get("id") + " " + item.get("styleName") + " " + item.get("name") + " "
                    + item.get("mobilePhone")).contains(text));
    }

    /** The OrderMaster element; name, phone and figure are the counterpart's. */
    private Map<String, Object> orderItem(Map<String, String> o, boolean buyerView) {
        Map<String, String> st = data.first("style", "id", o.get("styleId"));
        if (st == null) {
            st = data.newRecord("style");
        }
        Map<String, String> other = buyerView ? ("Y".equals(o.get("userType")) ? data.first("studio", "account", o.get("remarkAccount"))
                : data.first("user", "account", o.get("remarkAccount"))) : account(o.get("sourceAccount"));
        return Data.obj("id", o.get("id"), "sourceAccount", o.get("sourceAccount"), "remarkAccount", o.get("remarkAccount"),
                "name", displayName(other), "styleId", toInt(o.get("styleId")), "styleName", st.get("name"),
                "primePrice", st.get("primePrice"), "discountPrice", st.get("discountPrice"), "price", o.get("price"),
                "styleImage", st.get("imageUrl"), "unit", st.get("unit"), "quantity", toInt(o.get("quantity")),
                "orderTotalMoney", o.get("orderTotalMoney"), "status", o.get("status"),
                "commentStatus", Boolean.valueOf(o.get("commentStatus")), "createDate", o.get("createDate"),
                "appointmentDate", o.get("appointmentDate"), "userType", o.get("userType"),
                "mobilePhone", other == null ? "" : other.get("mobilePhone"), "figureUrl", other == null ? "" : other.get("figureUrl"));
    }

    /** A shot order not yet commented (the 待评论 filter and badge). */
    private static boolean awaitsComment(Map<String, String> o) {
        return o.get("status").equals("已拍摄") && !Boolean.parseBoolean(o.get("commentStatus"));
    }

    // ---------------------------------------------------------------- comments

    private boolean addComment(Map<String, String> p) {
        Map<String, String> o = data.first("order", "id", str(p, "orderId"), "sourceAccount", p.get("commenter"),
                "remarkAccount", p.get("account"));
        String text = str(p, "description").trim();
        if (o == null || !awaitsComment(o) || text.isEmpty() || text.length() > 255) {
            return false;
        }
        StringBuilder scores = new StringBuilder(), images = new StringBuilder();
        try {
            for (Object e : (List<?>) Data.parseJson(str(p, "indexData"))) {
                int s = toInt(jsonText(((Map<?, ?>) e).get("score")));
                if (s < 1 || s > 5) {
                    return false;
                }
                scores.append(scores.length() == 0 ? "" : ",").append(id(jsonText(((Map<?, ?>) e).get("indexId")))).append(':').append(s);
            }
            if (!str(p, "pictureData").trim().isEmpty()) {
                for (Object e : (List<?>) Data.parseJson(p.get("pictureData"))) {
                    images.append(images.length() == 0 ? "" : ",").append(jsonText(((Map<?, ?>) e).get("imageUrl")));
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        if (scores.length() == 0) {
            return false;
        }
        Map<String, String> c = add("comment", "id", data.nextId("comment"), "orderId", o.get("id"), "account", o.get("remarkAccount"),
                "userType", o.get("userType"), "styleId", o.get("styleId"), "commenter", o.get("sourceAccount"),
                "description", text, "scores", scores.toString(), "modifyDate", Data.now(), "images", images.toString());
        scoreComment(c);
        o.put("commentStatus", "true");
        return true;
    }

    /** Sets a comment's score to the average of its index scores ("indexId:score,..."), one decimal. */
    static void scoreComment(Map<String, String> c) {
        Map<String, String> s = indexScores(c);
        if (!s.isEmpty()) {
            double sum = 0;
            for (String v : s.values()) {
                sum += toDouble(v);
            }
            c.put("score", oneDecimal(sum / s.size()));
        }
    }

    private static Map<String, String> indexScores(Map<String, String> c) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : c.get("scores").split(",")) {
            if (pair.contains(":")) {
                m.put(pair.substring(0, pair.indexOf(':')).trim(), pair.substring(pair.indexOf(':') + 1).trim());
            }
        }
        return m;
    }

    /** Average comment score of a producer in a role, one decimal, or the fallback when none. */
    private String scoreOr(String account, String userType, String none) {
        List<Map<String, String>> cs = data.find("comment", "account", account, "userType", userType);
        if (cs.isEmpty()) {
            return none;
        }
        double sum = 0;
        for (Map<String, String> c : cs) {
            sum += toDouble(c.get("score"));
        }
        return oneDecimal(sum / cs.size());
    }

    // ---------------------------------------------------------------- images

    /** Decodes Base64 image bytes, stores them under pictures/yyyyMMdd/ and returns the relative path. */
    String storeImage(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }
        Date now = new Date();
        String path = "pictures/" + new SimpleDateFormat("yyyyMMdd").format(now) + "/"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now) + String.format("%03d", ++uploadSeq % 1000) + ".jpg";
        try {
            Path file = imageDir.resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, String> add(String kind, String... kv) {
        Map<String, String> r = data.newRecord(kind);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        data.list(kind).add(r);
        return r;
    }

    /** Sets a field of the record of that kind and account; false when there is none. */
    private boolean set(String kind, String account, String field, String value) {
        Map<String, String> r = data.first(kind, "account", account);
        return r != null && put(r, field, value);
    }

    private static boolean put(Map<String, String> r, String field, String value) {
        r.put(field, value == null ? "" : value);
        return true;
    }

    private String field(String kind, String account, String field) {
        Map<String, String> r = data.first(kind, "account", account);
        return r == null ? "" : r.get(field);
    }

    private String notice(String phone, String orderNo, String status) {
        log("SMS to " + phone + ": order " + orderNo + " " + status);
        add("notice", "mobilephone", phone, "orderNo", orderNo, "status", status, "time", Data.now());
        return "success";
    }

    private static void putCount(Map<String, Object> m, String key, int n) {
        if (n > 0) {
            m.put(key, n);
        }
    }

    private static boolean isAll(String v) {
        return v == null || v.isEmpty() || v.equals("ALL");
    }

    private static <T> List<T> page(List<T> all, int offset, int rows) {
        if (offset < 0 || rows <= 0 || offset >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + rows)));
    }

    private static void sortDesc(List<Map<String, String>> l, final String field) {
        Collections.sort(l, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> x, Map<String, String> y) {
                return y.get(field).compareTo(x.get(field));
            }
        });
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** An id as sent ("15", "15.0") in its stored form ("15"). */
    static String id(String v) {
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.matches("-?\\d+\\.0+") ? v.substring(0, v.indexOf('.')) : v;
    }

    static int toInt(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Money or measure as plain text: 300, 299.5, 12.35. */
    static String num(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return String.valueOf((long) d);
        }
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String oneDecimal(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    /** A JSON value as text: 12.0 → "12", strings as they are. */
    private static String jsonText(Object v) {
        return v == null ? "" : v instanceof Double ? num((Double) v) : v.toString();
    }

    static void log(String s) {
        System.out.println("[stub] " + s);
    }
}
