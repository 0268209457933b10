// Stand-in for the app's backend server, which cannot be had: a small working replacement (README, "Stand-ins").
package com.renromex.attendance.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * HTTP server on 127.0.0.1 that answers the app's requests from in-memory state.
 *
 * <p>State: {@link #data} is the Gson JsonObject read from the data file (stubs/data.json), kept
 * live: handlers read and write it, and a test may change it before a request, e.g.
 * {@code stub.data.getAsJsonObject("versionConfiguration").addProperty("requiredVersion", 10400)} or
 * {@code stub.login("desk").getAsJsonArray("branches").add("102")}. Top-level keys:
 * versionConfiguration {requiredVersion, updateVersion, Enable}, cities [{CityId, CityName}],
 * branches [{BussinesId, BussinessName, Location, CityId, branding keys as SelectBranch answers them}],
 * logins [{username, Password, LoginID, StaffId, LoginType, LoginText, staffRights, branches:[BussinesId]}],
 * countryCodes [{id, label}], defaultCountryCode,
 * staff [{StaffID, StaffName, email, password, jobId}],
 * services [{serviceId, serviceName, currency, variations [{serviceVariationId, serviceVariationName, session,
 * duration (months), fee, registrationFee}]}],
 * members [{memberId, name, mobile, ccode, mail, gender, birthday, attendanceId, loyaltyPoints, status, image,
 * signImage, family [memberId]}],
 * bills [{billId, memberId, serviceVariationId, invoiceDate, startDate, expiryDate (dd-MM-yyyy), totalSessions,
 * usedSessions, amount, paid, freezes [{freezeId, startDate, endDate, reason, docName}]}],
 * enquiries [{enquiryId, name, mobile, ccode, mail, gender, serviceId, comments, date, source, fields {labelParameter:
 * value}}], clocks [member clock records, see openClock], staffClocks [staff clock records]; added at run time: sessions {AccessKey: {username,
 * BranchID}}, sentMails [{Subject, Message}]. Requests are served one at a time under a lock on data.
 *
 * <p>Adding an endpoint: write a method {@code Object name(Req r)} returning a JsonElement (sent as
 * JSON) or a String (sent as text), and register it in the constructor: {@code on("Name", this::name)}.
 * The endpoints of each area of the app live in their own class (AttendanceApi, FormsApi, EnquiryApi,
 * ProfileApi, BillingApi, ServicesApi), which registers them on this stub the same way.
 * The endpoint is the LAST path segment of the request path (case-insensitive); host and leading path
 * are ignored. {@link #requests} records every request (endpoint under "_endpoint", then the fields).
 */
public class BackendStub {
    /**
     * A request: its endpoint name, its fields (query string + form body or multipart text parts, keys
     * case-insensitive), raw body, and the multipart file parts (part name to file name and content).
     */
    public static class Req {
        public final String endpoint;
        public final Map<String, String> params;
        public final byte[] body;
        public final String contentType;
        public final Map<String, String> fileNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(String endpoint, Map<String, String> params, byte[] body, String contentType) {
            this.endpoint = endpoint;
            this.params = params;
            this.body = body;
            this.contentType = contentType;
        }

        /** The field's value, "" when absent. */
        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The message of a request whose AccessKey names no session. */
    public static final String EXPIRED = "Your session has expired. Please login again";

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The live state (see the class comment). */
    public final JsonObject data;
    /** Endpoint name (case-insensitive) to handler. */
    public final Map<String, Handler> handlers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** The files stored by appfileupload.aspx, by the name it answered. */
    public final Map<String, byte[]> storedFiles = Collections.synchronizedMap(new TreeMap<String, byte[]>());
    /** Every request received, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;

    public BackendStub(JsonObject data) {
        this.data = data;
        if (!data.has("sessions")) data.add("sessions", new JsonObject());
        if (!data.has("sentMails")) data.add("sentMails", new JsonArray());
        on("versionConfiguration", this::versionConfiguration);
        on("Login", this::login);
        on("SelectBranch", this::selectBranch);
        on("Ctrycode", this::ctrycode);
        on("SendErrMail", this::sendErrMail);
        on("appfileupload.aspx", this::fileUpload);
        on("Stafflist", this::staffList);
        new AttendanceApi(this);
        new FormsApi(this);
        new EnquiryApi(this);
        new ProfileApi(this);
        new BillingApi(this);
        new ServicesApi(this);
    }

    public void on(String endpoint, Handler handler) {
        handlers.put(endpoint, handler);
    }

    // ---------------------------------------------------------------- endpoints

    /** AccessKey (may be ""), Flag -> Authentication, Enable, requiredVersion, updateVersion, Error. */
    Object versionConfiguration(Req r) {
        JsonObject v = data.getAsJsonObject("versionConfiguration");
        String key = r.get("AccessKey");
        boolean ok = key.isEmpty() || session(key) != null;
        JsonObject o = auth(ok, EXPIRED);
        o.addProperty("Enable", v.get("Enable").getAsBoolean());
        o.addProperty("requiredVersion", v.get("requiredVersion").getAsInt());
        o.addProperty("updateVersion", v.get("updateVersion").getAsInt());
        return o;
    }

    /** username, Password -> Status, Message, AccessKey, Results[branches this login may use]. */
    Object login(Req r) {
        JsonObject login = login(r.get("username"));
        if (login == null || !login.get("Password").getAsString().equals(r.get("Password"))) {
            return fail("Invalid user name or password");
        }
        JsonArray results = new JsonArray();
        for (JsonElement id : login.getAsJsonArray("branches")) {
            JsonObject b = branch(id.getAsString());
            if (b == null) continue;
            JsonObject city = city(str(b, "CityId"));
            JsonObject e = new JsonObject();
            e.addProperty("BussinesId", str(b, "BussinesId"));
            e.addProperty("BussinessName", str(b, "BussinessName"));
            e.addProperty("Location", str(b, "Location"));
            e.addProperty("LoginID", str(login, "LoginID"));
            e.addProperty("StaffId", str(login, "StaffId"));
            e.addProperty("staffRights", login.get("staffRights").getAsInt());
            e.addProperty("LoginText", str(login, "LoginText"));
            e.addProperty("LoginType", str(login, "LoginType"));
            e.addProperty("CityId", str(b, "CityId"));
            e.addProperty("CityName", city == null ? "" : str(city, "CityName"));
            results.add(e);
        }
        if (results.size() == 0) return fail("No branch is assigned to this login");
        JsonObject o = ok("Login successful");
        o.addProperty("AccessKey", newSession(str(login, "username"), ""));
        o.add("Results", results);
        return o;
    }

    /** AccessKey, BranchID, LoginType, LoginID -> Status, AccessKey (a new branch key), the branch's branding. */
    Object selectBranch(Req r) {
        JsonObject s = session(r.get("AccessKey"));
        if (s == null) {
            JsonObject o = fail(EXPIRED);
            o.addProperty("Authentication", "false");
            return o;
        }
        JsonObject login = login(str(s, "username"));
        String branchId = r.get("BranchID");
        JsonObject b = branch(branchId);
        if (login == null || b == null || !contains(login.getAsJsonArray("branches"), branchId)) {
            return fail("This login may not use branch " + branchId);
        }
        if (!r.get("LoginID").isEmpty() && !r.get("LoginID").equals(str(login, "LoginID"))) {
            return fail("Login " + r.get("LoginID") + " does not belong to this session");
        }
        JsonObject o = ok("Branch selected");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        o.addProperty("AccessKey", newSession(str(login, "username"), branchId));
        return o;
    }

    /** AccessKey -> Authentication, Error, dropdownIndex, Results[{id: dial code, label}]. */
    Object ctrycode(Req r) {
        JsonObject s = session(r.get("AccessKey"));
        JsonObject o = auth(s != null, EXPIRED);
        JsonArray results = new JsonArray();
        int index = 0;
        if (s != null) {
            JsonObject b = branch(str(s, "BranchID"));
            String def = b != null && b.has("defaultCountryCode") ? str(b, "defaultCountryCode") : str(data, "defaultCountryCode");
            for (JsonElement c : data.getAsJsonArray("countryCodes")) {
                JsonObject e = new JsonObject();
                e.addProperty("id", str(c.getAsJsonObject(), "id"));
                e.addProperty("label", str(c.getAsJsonObject(), "label"));
                e.addProperty("name", str(c.getAsJsonObject(), "label")); // StaffData elsewhere reads name
                if (str(e, "id").equals(def)) index = results.size();
                results.add(e);
            }
        }
        o.addProperty("dropdownIndex", index);
        o.add("Results", results);
        return o;
    }

    /** Subject, Message -> recorded in data.sentMails; Status true. */
    Object sendErrMail(Req r) {
        JsonObject mail = new JsonObject();
        mail.addProperty("Subject", r.get("Subject"));
        mail.addProperty("Message", r.get("Message"));
        data.getAsJsonArray("sentMails").add(mail);
        return accepted("Mail sent");
    }

    /**
     * fdisksts (1 profile photo, 2 signature, 3 freeze document), the multipart part "file" -> the
     * stored file's name as text; the file is kept in {@link #storedFiles}.
     */
    Object fileUpload(Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return "";
        String original = r.fileNames.get("file");
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
        String name = "f" + r.get("fdisksts") + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ext;
        storedFiles.put(name, file);
        return name;
    }

    /**
     * AccessKey -> Status, Authentication, Results: a placeholder {id "0", label} first, then each staff
     * member under both spellings the app reads, {id, label} and {ID, Staff}.
     */
    Object staffList(Req r) {
        if (session(r.get("AccessKey")) == null) return fail(EXPIRED);
        JsonObject o = accepted("Staff");
        JsonArray results = new JsonArray();
        JsonObject placeholder = new JsonObject();
        placeholder.addProperty("id", "0");
        placeholder.addProperty("label", "Select staff");
        placeholder.addProperty("ID", "0");
        placeholder.addProperty("Staff", "Select staff");
        results.add(placeholder);
        for (JsonElement e : list("staff")) {
            JsonObject staff = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", str(staff, "StaffID"));
            row.addProperty("label", str(staff, "StaffName"));
            row.addProperty("ID", str(staff, "StaffID"));
            row.addProperty("Staff", str(staff, "StaffName"));
            results.add(row);
        }
        o.add("Results", results);
        return o;
    }

    // ---------------------------------------------------------------- state helpers (public for tests)

    /** The login with this user name (case-insensitive), or null. */
    public JsonObject login(String username) {
        return find("logins", "username", username, true);
    }

    public JsonObject branch(String bussinesId) {
        return find("branches", "BussinesId", bussinesId, false);
    }

    public JsonObject city(String cityId) {
        return find("cities", "CityId", cityId, false);
    }

    /** The session {username, BranchID ("" before SelectBranch)} of this AccessKey, or null. */
    public JsonObject session(String accessKey) {
        JsonElement s = accessKey.isEmpty() ? null : data.getAsJsonObject("sessions").get(accessKey);
        return s == null ? null : s.getAsJsonObject();
    }

    /** Opens a session for a login (and branch, "" for none) and returns its AccessKey. */
    public String newSession(String username, String branchId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        JsonObject s = new JsonObject();
        s.addProperty("username", username);
        s.addProperty("BranchID", branchId);
        data.getAsJsonObject("sessions").add(key, s);
        return key;
    }

    public JsonObject staff(String staffId) {
        return find("staff", "StaffID", staffId, false);
    }

    public JsonObject member(String memberId) {
        return find("members", "memberId", memberId, false);
    }

    /** The member with this mobile number and country code ("" matches any code), or null. */
    public JsonObject memberByMobile(String mobile, String ccode) {
        for (JsonElement e : list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "mobile").equals(mobile) && (ccode.isEmpty() || str(m, "ccode").equals(ccode))) return m;
        }
        return null;
    }

    /** The enquiry with this mobile number and country code ("" matches any code), or null. */
    public JsonObject enquiryByMobile(String mobile, String ccode) {
        for (JsonElement e : list("enquiries")) {
            JsonObject q = e.getAsJsonObject();
            if (str(q, "mobile").equals(mobile) && (ccode.isEmpty() || str(q, "ccode").equals(ccode))) return q;
        }
        return null;
    }

    public JsonObject bill(String billId) {
        return find("bills", "billId", billId, false);
    }

    /** The member's bills, oldest first. */
    public List<JsonObject> billsOf(String memberId) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonElement e : list("bills")) {
            if (str(e.getAsJsonObject(), "memberId").equals(memberId)) bills.add(e.getAsJsonObject());
        }
        return bills;
    }

    public JsonObject service(String serviceId) {
        return find("services", "serviceId", serviceId, false);
    }

    /** The service that holds this variation, or null. */
    public JsonObject serviceOfVariation(String serviceVariationId) {
        for (JsonElement s : list("services")) {
            if (variationIn(s.getAsJsonObject(), serviceVariationId) != null) return s.getAsJsonObject();
        }
        return null;
    }

    public JsonObject variation(String serviceVariationId) {
        JsonObject s = serviceOfVariation(serviceVariationId);
        return s == null ? null : variationIn(s, serviceVariationId);
    }

    private static JsonObject variationIn(JsonObject service, String serviceVariationId) {
        for (JsonElement v : service.getAsJsonArray("variations")) {
            if (str(v.getAsJsonObject(), "serviceVariationId").equals(serviceVariationId)) return v.getAsJsonObject();
        }
        return null;
    }

    /**
     * The member's clock record ({memberId, billId, date dd-MM-yyyy, in, out HH:mm:ss}) that has no
     * clock-out yet (out ""), or null when the member is out.
     */
    public JsonObject openClock(String memberId) {
        for (JsonElement e : list("clocks")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "memberId").equals(memberId) && str(c, "out").isEmpty()) return c;
        }
        return null;
    }

    /** The top-level list under this key, made empty when absent. */
    public JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** One more than the highest numeric value of key in the list (1 for an empty list), as text. */
    public String nextId(String list, String key) {
        long max = 0;
        for (JsonElement e : list(list)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
            } catch (NumberFormatException notNumeric) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Today in the app's date format, dd-MM-yyyy. */
    public static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /** The item of a top-level list whose key has this value, or null. */
    public JsonObject find(String list, String key, String value) {
        return find(list, key, value, false);
    }

    private JsonObject find(String list, String key, String value, boolean ignoreCase) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            String v = str(e.getAsJsonObject(), key);
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** {Status: true, Message}. */
    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", true);
        o.addProperty("Message", message);
        return o;
    }

    /** {Status: true, Message, Authentication: "true"}: both success flags that the callers read. */
    public static JsonObject accepted(String message) {
        JsonObject o = ok(message);
        o.addProperty("Authentication", "true");
        return o;
    }

    /** {k1: v1, k2: v2}, e.g. an {id, label} row of a list. */
    public static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    /** {Status: false, Message, Error}: the failure form the WebRequest callers get. */
    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", false);
        o.addProperty("Message", message);
        o.addProperty("Error", message);
        o.add("Results", new JsonArray());
        return o;
    }

    /** {Authentication: "true"/"false", Error}: the form the Retrofit callers read. */
    public static JsonObject auth(boolean ok, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("Authentication", ok ? "true" : "false");
        o.addProperty("Error", ok ? "" : error);
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    public static BackendStub start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        BackendStub stub = new BackendStub(data);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.server.createContext("/", stub::serve);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String out;
        byte[] file = null;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(ex.getRequestURI().getRawQuery(), params);
            Req req = new Req(endpoint, params, body, contentType);
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else {
                parseMultipart(req);
            }
            Map<String, String> logged = new TreeMap<>(params);
            logged.put("_endpoint", endpoint);
            requests.add(logged);
            Handler h = handlers.get(endpoint);
            if (h == null && storedFiles.containsKey(endpoint)) {
                // an uploaded file, fetched by its name under any path
                file = storedFiles.get(endpoint);
                type = "application/octet-stream";
                out = "";
            } else if (h == null) {
                code = 404;
                out = GSON.toJson(fail("Unknown endpoint " + endpoint));
            } else {
                Object result;
                synchronized (data) {
                    result = h.handle(req);
                }
                if (result instanceof String) {
                    out = (String) result;
                    type = "text/plain; charset=utf-8";
                } else {
                    out = GSON.toJson((JsonElement) result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(fail("Stub error: " + e));
        }
        byte[] bytes = file != null ? file : out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException notForm) {
                // not form-encoded (e.g. a JSON body): the handler can read Req.body
            }
        }
    }

    /** Splits a multipart/form-data body: text parts go to params, file parts to files. */
    private static void parseMultipart(Req req) {
        int at = req.contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = "--" + req.contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so the indexes below are byte offsets.
        String all = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) continue;
            if (fileName != null) {
                req.fileNames.put(name, fileName);
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/data.json");
        BackendStub stub = start(port, file);
        System.out.println(stub.url());
    }
}
