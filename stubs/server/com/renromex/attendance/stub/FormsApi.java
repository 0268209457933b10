// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.auth;
import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Member lookup by mobile, the new-member and enquiry forms, their terms and uploads.
 *
 * <p>The forms are data.forms: per Type ("0" the member form, any other the enquiry form) its
 * addUrlLink (the save path), Signature, Results (tabs as Formcustomization answers them) and
 * recordKeys (record key of a member / an enquiry to the form field that holds it). A save stores
 * those keys in the record and every other field under the record's "fields"; a member's signature
 * also gets "signTime". data.trialClasses [{id, name, startTime, endTime, days [MONDAY...]}] are
 * offered by TrailClass, data.terms (HTML) by Terms_And_Conditions.
 */
class FormsApi {
    /** Request fields that are not form fields. */
    private static final List<String> NOT_FIELDS = Arrays.asList("AccessKey", "Flag", "memberId", "Profile_Image", "Sign_Image");

    private final BackendStub stub;

    FormsApi(BackendStub stub) {
        this.stub = stub;
        stub.on("Enquirymobilechecking", this::mobileChecking);
        stub.on("Formcustomization", this::formCustomization);
        stub.on("MobilecheckingEnq", this::enquiryData);
        stub.on("TrailClass", this::trialClass);
        stub.on("Memberreferedby", this::referredBy);
        stub.on("Terms_And_Conditions", this::terms);
        stub.on("uploadProfile", this::uploadProfile);
        for (JsonElement form : stub.list("forms")) {
            stub.on(str(form.getAsJsonObject(), "addUrlLink"), this::saveForm);
        }
    }

    /**
     * AccessKey, Mobile_No, Type (0 member, 1 enquiry, 2 profile, 3 assessment), ccode -> Status,
     * IsMember, IsEnquiry (whether a member / an enquiry has this number), Message.
     */
    Object mobileChecking(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        boolean member = stub.memberByMobile(r.get("Mobile_No"), r.get("ccode")) != null;
        boolean enquiry = stub.enquiryByMobile(r.get("Mobile_No"), r.get("ccode")) != null;
        JsonObject o = ok(member ? "Member found" : enquiry ? "Enquiry found" : "No member or enquiry has this mobile number");
        o.addProperty("IsMember", member);
        o.addProperty("IsEnquiry", enquiry);
        return o;
    }

    /**
     * Type, editId ("0" new), AccessKey -> Authentication, Error, profileImage, Signature, addUrlLink,
     * addUrlLinkParam[{parameter}] (the fields behind recordKeys), Results: the form's tabs, for an
     * edited member with its stored values (editValue, dropdownIndex, a switch's or check box's first
     * option id "1" when on).
     */
    Object formCustomization(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return auth(false, BackendStub.EXPIRED);
        JsonObject form = form(r.get("Type").equals("0"));
        JsonObject member = r.get("Type").equals("0") ? stub.member(r.get("editId")) : null;
        if (member == null && !r.get("editId").matches("0?")) return auth(false, "No member has the id " + r.get("editId"));
        JsonObject o = auth(true, "");
        o.addProperty("profileImage", member == null ? "" : fileUrl(str(member, "image")));
        o.addProperty("Signature", form.get("Signature").getAsInt());
        o.addProperty("addUrlLink", str(form, "addUrlLink"));
        JsonArray params = new JsonArray();
        for (Map.Entry<String, JsonElement> key : form.getAsJsonObject("recordKeys").entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("parameter", key.getValue().getAsString());
            params.add(p);
        }
        o.add("addUrlLinkParam", params);
        JsonArray tabs = form.getAsJsonArray("Results").deepCopy();
        if (member != null) {
            Map<String, String> values = values(member, form);
            for (Map.Entry<String, JsonObject> field : fields(tabs, null).entrySet()) {
                String value = values.get(field.getKey());
                if (value != null) setValue(field.getValue(), value);
            }
        }
        o.add("Results", tabs);
        return o;
    }

    private static void setValue(JsonObject field, String value) {
        JsonArray options = field.getAsJsonArray("labelDataSetValue");
        switch (str(field, "valueType")) {
            case "DropdownVal":
            case "RadioVal":
                for (int i = 0; i < options.size(); i++) {
                    if (str(options.get(i).getAsJsonObject(), "id").equals(value)) field.addProperty("dropdownIndex", i);
                }
                break;
            case "SwitchVal":
            case "CheckboxVal":
                options.get(0).getAsJsonObject().addProperty("id", value.equals("1") ? "1" : "0");
                break;
            default:
                field.addProperty("editValue", value);
        }
    }

    /**
     * The save path that a form's addUrlLink names. AccessKey, memberId ("0" new), Referred_Id,
     * Sign_Image, Profile_Image, Flag and one key per visible field -> Status, Message; a new member
     * also Memberid, MemberEid. The member form stores a new member (a mobile number that a member
     * has already is refused) or updates memberId; the enquiry form stores an enquiry, or updates the
     * one with that mobile number.
     */
    Object saveForm(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject form = null;
        for (JsonElement f : stub.list("forms")) {
            if (str(f.getAsJsonObject(), "addUrlLink").equalsIgnoreCase(r.endpoint)) form = f.getAsJsonObject();
        }
        boolean isMember = str(form, "Type").equals("0");
        JsonObject keys = form.getAsJsonObject("recordKeys");
        String mobile = r.get(str(keys, "mobile"));
        String ccode = r.get(str(keys, "ccode")).isEmpty() ? str(stub.data, "defaultCountryCode") : r.get(str(keys, "ccode"));
        JsonObject record;
        String message;
        if (!isMember) {
            record = stub.enquiryByMobile(mobile, ccode);
            message = record == null ? "Enquiry added" : "Enquiry updated";
            if (record == null) record = newRecord("enquiries", "enquiryId", new String[]{"date", BackendStub.today(), "source", "Form"});
        } else if (!r.get("memberId").matches("0?")) {
            record = stub.member(r.get("memberId"));
            if (record == null) return fail("No member has the id " + r.get("memberId"));
            message = "Member updated";
        } else if (stub.memberByMobile(mobile, ccode) != null) {
            return fail("A member with this mobile number already exists");
        } else {
            record = newRecord("members", "memberId", new String[]{"status", "Active", "image", "", "signImage", ""});
            record.addProperty("attendanceId", str(record, "memberId"));
            record.addProperty("loyaltyPoints", 0);
            record.add("family", new JsonArray());
            message = "Member added";
        }
        if (!record.has("fields")) record.add("fields", new JsonObject());
        JsonObject fields = record.getAsJsonObject("fields");
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            // the app sends no referrer id when the picker was not used: a stored one stays
            if (p.getKey().equals("Referred_Id") && p.getValue().isEmpty() && fields.has("Referred_Id")) continue;
            if (!NOT_FIELDS.contains(p.getKey())) fields.addProperty(p.getKey(), p.getValue());
        }
        for (Map.Entry<String, JsonElement> key : keys.entrySet()) {
            String value = r.params.get(key.getValue().getAsString());
            if (value == null || value.isEmpty() && NOT_FIELDS.contains(key.getValue().getAsString())) continue;
            fields.remove(key.getValue().getAsString());
            record.addProperty(key.getKey(), value);
            if (key.getKey().equals("signImage")) record.addProperty("signTime", now());
        }
        record.addProperty("ccode", ccode);
        JsonObject o = ok(message);
        if (isMember && message.equals("Member added")) {
            o.addProperty("Memberid", Integer.parseInt(str(record, "memberId")));
            o.addProperty("MemberEid", str(record, "memberId"));
        }
        return o;
    }

    private JsonObject newRecord(String list, String idKey, String[] more) {
        JsonObject record = new JsonObject();
        record.addProperty(idKey, stub.nextId(list, idKey));
        for (int i = 0; i < more.length; i += 2) record.addProperty(more[i], more[i + 1]);
        record.add("fields", new JsonObject());
        stub.list(list).add(record);
        return record;
    }

    /**
     * AccessKey, Mobile_No, ccode -> Authentication, IsExists (an enquiry that is no member yet has
     * this number), Results[{labelParameter, value, valueType, Id}]: its values for the fields of the
     * member form; Id is the option index that the member form adds to a sub-field's name.
     */
    Object enquiryData(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return auth(false, BackendStub.EXPIRED);
        JsonObject enquiry = stub.enquiryByMobile(r.get("Mobile_No"), r.get("ccode"));
        boolean exists = enquiry != null && stub.memberByMobile(r.get("Mobile_No"), r.get("ccode")) == null;
        JsonObject o = auth(true, "");
        o.addProperty("Status", true);
        o.addProperty("IsExists", exists);
        JsonArray results = new JsonArray();
        if (exists) {
            Map<String, String> values = values(enquiry, form(false));
            Map<String, Integer> indexes = new HashMap<>();
            for (Map.Entry<String, JsonObject> field : fields(form(true).getAsJsonArray("Results"), indexes).entrySet()) {
                String value = values.get(field.getKey());
                if (value == null || value.isEmpty()) continue;
                JsonObject e = new JsonObject();
                e.addProperty("labelParameter", field.getKey());
                e.addProperty("value", value);
                e.addProperty("valueType", str(field.getValue(), "valueType"));
                if (indexes.containsKey(field.getKey())) e.addProperty("Id", String.valueOf(indexes.get(field.getKey())));
                results.add(e);
            }
        }
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Trail_Class_Date (dd-MM-yyyy) -> Status, Results[{id, name, startTime, endTime}]: the trial classes of that weekday. */
    Object trialClass(BackendStub.Req r) throws ParseException {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(r.get("Trail_Class_Date"));
        String day = new SimpleDateFormat("EEEE", Locale.US).format(date).toUpperCase(Locale.US);
        JsonArray results = new JsonArray();
        for (JsonElement e : stub.list("trialClasses")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.getAsJsonArray("days").contains(new JsonPrimitive(day))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", str(c, "name") + " " + str(c, "startTime") + "-" + str(c, "endTime"));
            for (String key : new String[]{"id", "startTime", "endTime"}) row.addProperty(key, str(c, key));
            results.add(row);
        }
        JsonObject o = ok(results.size() + " trial classes");
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Refferal_Name -> Status, Results[{id, name}]: the members whose name holds it. */
    Object referredBy(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonArray results = new JsonArray();
        for (JsonElement e : stub.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "name").toLowerCase(Locale.US).contains(r.get("Refferal_Name").trim().toLowerCase(Locale.US))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", str(m, "memberId"));
            row.addProperty("name", str(m, "name"));
            results.add(row);
        }
        JsonObject o = ok(results.size() + " members");
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Member_Id ("" new) -> Authentication, Error, terms (HTML), signedImage (URL, "" none), timeStamp. */
    Object terms(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return auth(false, BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("Member_Id"));
        if (member == null && !r.get("Member_Id").isEmpty()) return auth(false, "No member has the id " + r.get("Member_Id"));
        JsonObject o = auth(true, "");
        o.addProperty("terms", str(stub.data, "terms"));
        o.addProperty("signedImage", member == null ? "" : fileUrl(str(member, "signImage")));
        o.addProperty("timeStamp", member == null ? "" : str(member, "signTime"));
        return o;
    }

    /** AccessKey, memberid, Profile_Image, Sign_Image (uploaded file names, "" keeps) -> Status, Message. */
    Object uploadProfile(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("memberid"));
        if (member == null) return fail("No member has the id " + r.get("memberid"));
        if (!r.get("Profile_Image").isEmpty()) member.addProperty("image", r.get("Profile_Image"));
        if (!r.get("Sign_Image").isEmpty()) {
            member.addProperty("signImage", r.get("Sign_Image"));
            member.addProperty("signTime", now());
        }
        return ok(r.get("Sign_Image").isEmpty() ? "Profile picture saved" : "Signature saved");
    }

    /** The form of members (Type "0") or of enquiries. */
    private JsonObject form(boolean members) {
        for (JsonElement f : stub.list("forms")) {
            if (str(f.getAsJsonObject(), "Type").equals("0") == members) return f.getAsJsonObject();
        }
        return null;
    }

    /** A stored record's values by form field: its "fields", then the keys that recordKeys names. */
    private static Map<String, String> values(JsonObject record, JsonObject form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (record.has("fields")) {
            for (Map.Entry<String, JsonElement> e : record.getAsJsonObject("fields").entrySet()) values.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> key : form.getAsJsonObject("recordKeys").entrySet()) {
            if (record.has(key.getKey())) values.put(key.getValue().getAsString(), str(record, key.getKey()));
        }
        return values;
    }

    /**
     * Every field of the tabs by labelParameter, sub-fields of options too. For a sub-field of a
     * drop-down or switch option, indexes (when given) gets the option's index, which the app adds
     * to its name.
     */
    private static Map<String, JsonObject> fields(JsonArray tabs, Map<String, Integer> indexes) {
        Map<String, JsonObject> fields = new LinkedHashMap<>();
        for (JsonElement tab : tabs) {
            for (JsonElement group : tab.getAsJsonObject().getAsJsonArray("tabDetails")) addFields(group.getAsJsonObject(), null, fields, indexes);
        }
        return fields;
    }

    private static void addFields(JsonObject group, Integer index, Map<String, JsonObject> fields, Map<String, Integer> indexes) {
        for (JsonElement e : group.getAsJsonArray("dataSetValue")) {
            JsonObject field = e.getAsJsonObject();
            if (index != null && indexes != null) indexes.put(str(field, "labelParameter"), index);
            fields.put(str(field, "labelParameter"), field);
            JsonArray options = field.getAsJsonArray("labelDataSetValue");
            for (int i = 0; options != null && i < options.size(); i++) {
                JsonObject sub = options.get(i).getAsJsonObject().getAsJsonObject("subSetValue");
                if (sub != null) addFields(sub, str(field, "valueType").equals("RadioVal") ? null : i, fields, indexes);
            }
        }
    }

    /** The address at which the stand-in serves an uploaded file, "" for none. */
    private String fileUrl(String name) {
        return name.isEmpty() ? "" : stub.url() + "Upload/" + name;
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
    }
}
