// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.accepted;
import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;
import static com.renromex.attendance.stub.BackendStub.pair;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Billing and bookings: the service catalog as the bill screens read it, bills, quick members and
 * suspects, coupons, online bookings, pay links and merchandise.
 *
 * <p>Own data: billSettings {Datetype, Bill_Reminder, loyalityOnOff, perCoinRate, minPoint, maxPoint},
 * taxModes, taxTypes (with percentage), paymentModes (with placeholder, placeholder2), discountTypes
 * [{id, name}] (percent first, flat second), salesReps and trainers [StaffID], batches [{id, name,
 * serviceId}], coupons [{couponId, couponName, couponOfferName, discountType (0 percent, 1 flat),
 * discountValue, serviceVariationIds ([] for all)}], products [{productId, productName, productAmount,
 * productCategory, productBrand, productQty in stock}], merchandiseOffers [{offerId, memberId, productId,
 * date, qty, signature}]; added at run time: couponUses, billReminders, suspects, payLinks. The
 * catalog's variations may carry discval and disctyp (a standing discount), feeText and serviceType.
 * A bill stored here has the shared shape plus billPaidId ("0" when nothing was paid), apptId when
 * billed for an appointment and, when booked online, billRefId (the payment reference; the payment
 * gateway is not part of this stand-in, and nothing here marks such a bill paid).
 */
class BillingApi {
    static final int PAGE_SIZE = 10;

    private final BackendStub stub;

    BillingApi(BackendStub stub) {
        this.stub = stub;
        stub.on("Getservicedetail", this::serviceDetail);
        stub.on("Getservicevariationdetail", this::serviceVariationDetail);
        stub.on("Getservicebilldropdown", this::serviceBillDropdown);
        stub.on("Getserviceexpirydate", this::serviceExpiryDate);
        stub.on("Gettaxpaymentmodedropdown", this::taxPaymentModeDropdown);
        stub.on("Addbill", this::addBill);
        stub.on("Getcustomerid", this::customerId);
        stub.on("AddSuspect", this::addSuspect);
        stub.on("getServiceFee", this::serviceFee);
        stub.on("applyCouponCode", this::applyCouponCode);
        stub.on("deleteCouponCode", this::deleteCouponCode);
        stub.on("Bookservice", this::bookService);
        stub.on("sendPaylink", this::sendPaylink);
        stub.on("merchandiseDetails", this::merchandiseDetails);
        stub.on("viewMerchandiseOffer", this::viewMerchandiseOffer);
        stub.on("addMerchandiseOffer", this::addMerchandiseOffer);
    }

    /** AccessKey -> Results: one group a service of the catalog, its variations in dataSetValue. */
    Object serviceDetail(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonArray groups = new JsonArray();
        for (JsonElement e : stub.list("services")) {
            JsonObject service = e.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("currency", str(service, "currency"));
            group.addProperty("serviceId", str(service, "serviceId"));
            group.addProperty("serviceName", str(service, "serviceName"));
            JsonArray values = new JsonArray();
            for (JsonElement v : service.getAsJsonArray("variations")) values.add(dataSetValue(service, v.getAsJsonObject()));
            group.add("dataSetValue", values);
            groups.add(group);
        }
        JsonObject o = accepted("");
        o.add("Results", groups);
        return o;
    }

    /** AccessKey, memberId, serviceId, serviceVariationId -> Results: the variation, absent when unknown. */
    Object serviceVariationDetail(BackendStub.Req r) {
        JsonObject expired = refuse(BackendStub.EXPIRED);
        expired.remove("Results"); // read as one object here
        if (stub.session(r.get("AccessKey")) == null) return expired;
        JsonObject variation = stub.variation(r.get("serviceVariationId"));
        if (variation == null) return accepted("No service variation " + r.get("serviceVariationId"));
        JsonObject o = accepted("");
        o.add("Results", dataSetValue(stub.serviceOfVariation(r.get("serviceVariationId")), variation));
        return o;
    }

    /**
     * AccessKey, Service_Variation_Id, Member_Id -> Date (today, the purchase date), Datetype, Results:
     * sales rep (placeholder "0" first), the service's batches, discount type, personal trainer.
     */
    Object serviceBillDropdown(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject service = stub.serviceOfVariation(r.get("Service_Variation_Id"));
        if (service == null) return refuse("Please select a service");
        if (stub.member(r.get("Member_Id")) == null) return refuse("Member not found");
        JsonArray batches = new JsonArray();
        for (JsonElement b : stub.list("batches")) {
            if (str(b.getAsJsonObject(), "serviceId").equals(str(service, "serviceId"))) batches.add(b.getAsJsonObject().deepCopy());
        }
        JsonArray results = new JsonArray();
        results.add(dropdown("Sales rep", 1, staff(option("0", "Select sales rep"), stub.list("salesReps"))));
        results.add(dropdown("Batch", 0, batches));
        results.add(dropdown("Discount type", 0, stub.list("discountTypes").deepCopy()));
        results.add(dropdown("Personal trainer", 0, staff(option("", "No trainer"), stub.list("trainers"))));
        JsonObject o = accepted("");
        o.addProperty("Date", BackendStub.today());
        o.addProperty("Datetype", settings().get("Datetype").getAsInt());
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Service_Variation_Id, Start_Date -> endDate: the day before start + the duration in months. */
    Object serviceExpiryDate(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject variation = stub.variation(r.get("Service_Variation_Id"));
        if (variation == null) return refuse("Please select a service");
        String end = expiry(r.get("Start_Date"), num(variation, "duration"));
        if (end == null) return refuse("Please select a valid start date");
        JsonObject o = accepted("");
        o.addProperty("endDate", end);
        return o;
    }

    /**
     * AccessKey, memberId -> the loyalty settings, memberPoint (the member's points), Results: tax mode,
     * tax type (placeholder "" first, required), payment mode (placeholder "" first), staff.
     */
    Object taxPaymentModeDropdown(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("memberId"));
        if (member == null) return refuse("Member not found");
        JsonArray taxTypes = new JsonArray();
        taxTypes.add(option("", "Select tax"));
        taxTypes.addAll(stub.list("taxTypes").deepCopy());
        JsonObject none = option("", "Select payment mode");
        none.addProperty("placeholder", "");
        none.addProperty("placeholder2", "");
        JsonArray modes = new JsonArray();
        modes.add(none);
        modes.addAll(stub.list("paymentModes").deepCopy());
        JsonArray staffIds = new JsonArray();
        for (JsonElement s : stub.list("staff")) staffIds.add(str(s.getAsJsonObject(), "StaffID"));
        JsonArray results = new JsonArray();
        results.add(dropdown("Tax mode", 1, stub.list("taxModes").deepCopy()));
        results.add(dropdown("Tax", 1, taxTypes));
        results.add(dropdown("Payment mode", 1, modes));
        results.add(dropdown("Staff", 1, staff(null, staffIds)));
        JsonObject o = accepted("");
        for (String key : new String[]{"Bill_Reminder", "loyalityOnOff", "perCoinRate", "maxPoint", "minPoint"}) {
            o.add(key, settings().get(key));
        }
        o.addProperty("memberPoint", points(member));
        o.add("Results", results);
        return o;
    }

    /**
     * The bill form -> a bill stored for the member: amount = fee + registration fee -
     * discount, plus the tax unless the tax mode is inclusive ("1"); paid = PaymentJson.Paid + the
     * loyalty points' worth (pointAmount x memberPointCoinRate), which leave the member's points.
     * Refused when that exceeds the amount or the member's points.
     */
    Object addBill(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("Member_Id"));
        if (member == null) return refuse("Member not found");
        JsonObject variation = stub.variation(r.get("Service_Variation_Id"));
        if (variation == null) return refuse("Please select a service");
        String end = expiry(r.get("Start_Date"), num(variation, "duration"));
        if (end == null) return refuse("Please select a valid start date");
        int base = num(variation, "fee") + Integer.parseInt(r.get("Registeration_Fee")) - Integer.parseInt(r.get("Discount_Amount"));
        JsonObject tax = stub.find("taxTypes", "id", r.get("Tax"));
        int amount = base;
        if (tax != null && !r.get("Tax_Type").equals("1")) amount += (int) (base * tax.get("percentage").getAsDouble() / 100);
        double points = Double.parseDouble(r.get("pointAmount"));
        double left = points(member) - points;
        double paid = new JsonParser().parse(r.get("PaymentJson")).getAsJsonObject().get("Paid").getAsDouble()
                + points * Double.parseDouble(r.get("memberPointCoinRate"));
        if (paid > amount) return refuse("Paid amount shouldn't exceed total due");
        if (left < 0) return refuse("The member has only " + str(member, "loyaltyPoints") + " loyalty points");
        member.addProperty("loyaltyPoints", left == Math.rint(left) ? (Number) (long) left : left);

        JsonObject bill = newBill(member, variation, r.get("Start_Date"), end, amount);
        bill.addProperty("invoiceDate", r.get("Invoice_Date"));
        bill.addProperty("paid", Math.round(paid));
        bill.addProperty("billPaidId", paid > 0 ? stub.nextId("bills", "billPaidId") : "0");
        if (!r.get("apptId").isEmpty() && !r.get("apptId").equals("0")) bill.addProperty("apptId", r.get("apptId"));
        stub.list("bills").add(bill);
        if (!r.get("Reminder_Date_Time").isEmpty() || !r.get("Followup_Date_Time").isEmpty()) {
            JsonObject reminder = new JsonObject();
            reminder.addProperty("billId", str(bill, "billId"));
            reminder.addProperty("reminder", r.get("Reminder_Date_Time"));
            reminder.addProperty("followup", r.get("Followup_Date_Time"));
            reminder.addProperty("reason", r.get("Reminder_Reason"));
            stub.list("billReminders").add(reminder);
        }
        JsonObject o = ok("Bill saved");
        o.addProperty("Mobile_No", str(member, "mobile"));
        o.addProperty("ccode", str(member, "ccode"));
        o.addProperty("memberId", str(member, "memberId"));
        o.addProperty("billId", bill.get("billId").getAsInt());
        o.addProperty("billPaidId", bill.get("billPaidId").getAsInt());
        o.addProperty("Mail", str(member, "mail"));
        return o;
    }

    /** AccessKey, First_Name, Ccode, Mail, Mobile, Gender -> Memberid of the member stored; a known mobile is refused. */
    Object customerId(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        if (r.get("First_Name").trim().isEmpty() || r.get("Mobile").isEmpty()) return refuse("Please fill all fields");
        if (stub.memberByMobile(r.get("Mobile"), r.get("Ccode")) != null) {
            return refuse("A member with the mobile number " + r.get("Mobile") + " already exists");
        }
        String id = stub.nextId("members", "memberId");
        JsonObject m = new JsonObject();
        m.addProperty("memberId", id);
        m.addProperty("name", r.get("First_Name").trim());
        m.addProperty("mobile", r.get("Mobile"));
        m.addProperty("ccode", r.get("Ccode"));
        m.addProperty("mail", r.get("Mail"));
        m.addProperty("gender", r.get("Gender"));
        m.addProperty("birthday", "");
        m.addProperty("attendanceId", id);
        m.addProperty("loyaltyPoints", 0);
        m.addProperty("status", "Active");
        m.addProperty("image", "");
        m.addProperty("signImage", "");
        m.add("family", new JsonArray());
        stub.list("members").add(m);
        JsonObject o = accepted("Member added");
        o.addProperty("Memberid", id);
        return o;
    }

    /** AccessKey, name, ccode, mail, mobile -> the suspect stored in data.suspects; a member's or suspect's mobile is refused. */
    Object addSuspect(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        if (stub.memberByMobile(r.get("mobile"), r.get("ccode")) != null) return refuse("This mobile number belongs to a member");
        for (JsonElement e : stub.list("suspects")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "mobile").equals(r.get("mobile")) && str(s, "ccode").equals(r.get("ccode"))) {
                return refuse("This suspect is already added");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("suspectId", stub.nextId("suspects", "suspectId"));
        for (String key : new String[]{"name", "ccode", "mail", "mobile"}) s.addProperty(key, r.get(key));
        s.addProperty("date", BackendStub.today());
        stub.list("suspects").add(s);
        return accepted("Suspect " + r.get("name") + " added");
    }

    /** AccessKey, memberId, serviceId, serviceVariationId -> fee of the variation. */
    Object serviceFee(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject variation = stub.variation(r.get("serviceVariationId"));
        if (variation == null) return refuse("Please select a service");
        if (stub.member(r.get("memberId")) == null) return refuse("Member not found");
        JsonObject o = accepted("");
        o.addProperty("fee", (double) num(variation, "fee"));
        return o;
    }

    /**
     * AccessKey, serviceVariationId, couponName, memberId, classoreventId, pluginType -> the coupon's
     * discount on the variation's fee, kept as a coupon use in data.couponUses (coupuseId).
     */
    Object applyCouponCode(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject variation = stub.variation(r.get("serviceVariationId"));
        if (variation == null) return refuse("Please select a service");
        if (stub.member(r.get("memberId")) == null) return refuse("Member not found");
        JsonObject coupon = null;
        for (JsonElement e : stub.list("coupons")) {
            if (str(e.getAsJsonObject(), "couponName").equalsIgnoreCase(r.get("couponName").trim())) coupon = e.getAsJsonObject();
        }
        if (coupon == null) return refuse("Invalid coupon code " + r.get("couponName"));
        JsonArray only = coupon.getAsJsonArray("serviceVariationIds");
        if (only.size() > 0 && !only.contains(new JsonPrimitive(r.get("serviceVariationId")))) {
            return refuse("This coupon is not valid for " + str(variation, "serviceVariationName"));
        }
        int fee = num(variation, "fee");
        double value = coupon.get("discountValue").getAsDouble();
        double discount = num(coupon, "discountType") == 1 ? Math.min(value, fee) : fee * value / 100;
        JsonObject use = new JsonObject();
        use.addProperty("coupuseId", stub.nextId("couponUses", "coupuseId"));
        use.addProperty("couponId", str(coupon, "couponId"));
        use.addProperty("memberId", r.get("memberId"));
        use.addProperty("serviceVariationId", r.get("serviceVariationId"));
        use.addProperty("discountValue", discount);
        stub.list("couponUses").add(use);
        JsonObject o = ok("Coupon " + str(coupon, "couponName") + " applied");
        o.addProperty("couponId", num(coupon, "couponId"));
        o.addProperty("coupuseId", num(use, "coupuseId"));
        o.addProperty("discountType", num(coupon, "discountType"));
        o.addProperty("discountValue", discount);
        o.addProperty("couponOfferName", str(coupon, "couponOfferName"));
        o.addProperty("serviceVariationId", num(variation, "serviceVariationId"));
        return o;
    }

    /** AccessKey, couponUseId -> the coupon use removed. */
    Object deleteCouponCode(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject use = stub.find("couponUses", "coupuseId", r.get("couponUseId"));
        if (use == null || use.has("billId")) return refuse("This coupon is not applied");
        stub.list("couponUses").remove(use);
        return accepted("Coupon removed");
    }

    /**
     * AccessKey, member_id, Services_Variation_ID, startdate, couponreason, couponUseId, couponId,
     * discountAmount -> an unpaid bill for the fee less the applied coupon's discount; BillRef_ID (the
     * payment reference) and Bill_ID. A bill that comes to nothing is confirmed without a reference.
     */
    Object bookService(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("member_id"));
        if (member == null) return refuse("Member not found");
        JsonObject variation = stub.variation(r.get("Services_Variation_ID"));
        if (variation == null) return refuse("Please select a service");
        String end = expiry(r.get("startdate"), num(variation, "duration"));
        if (end == null) return refuse("Please choose start date");
        double discount = 0;
        JsonObject use = null;
        if (!r.get("couponUseId").equals("0")) {
            use = stub.find("couponUses", "coupuseId", r.get("couponUseId"));
            if (use == null || use.has("billId") || !str(use, "memberId").equals(r.get("member_id"))
                    || !str(use, "serviceVariationId").equals(r.get("Services_Variation_ID"))) {
                return refuse("The coupon is not applied to this booking");
            }
            discount = use.get("discountValue").getAsDouble();
        }
        JsonObject bill = newBill(member, variation, r.get("startdate"), end, (int) Math.round(num(variation, "fee") - discount));
        bill.addProperty("invoiceDate", BackendStub.today());
        bill.addProperty("paid", 0);
        bill.addProperty("billPaidId", "0");
        if (use != null) use.addProperty("billId", str(bill, "billId"));
        JsonObject o = accepted("Your booking of " + str(variation, "serviceVariationName") + " is confirmed");
        if (bill.get("amount").getAsInt() > 0) {
            bill.addProperty("billRefId", "BR" + str(bill, "billId"));
            o.addProperty("BillRef_ID", str(bill, "billRefId"));
        }
        stub.list("bills").add(bill);
        o.addProperty("Bill_ID", str(bill, "billId"));
        return o;
    }

    /** AccessKey, memberDetail (a mobile, typ 0, with ccode; or an e-mail, typ 1) -> the link recorded in data.payLinks. */
    Object sendPaylink(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        String to = r.get("memberDetail");
        JsonObject member = null;
        if (r.get("typ").equals("1")) {
            for (JsonElement e : stub.list("members")) {
                if (!to.isEmpty() && str(e.getAsJsonObject(), "mail").equalsIgnoreCase(to)) member = e.getAsJsonObject();
            }
        } else {
            member = stub.memberByMobile(to, r.get("ccode"));
        }
        if (member == null) return refuse("No member is registered with " + to);
        JsonObject link = new JsonObject();
        link.addProperty("memberId", str(member, "memberId"));
        link.addProperty("to", to);
        link.addProperty("typ", r.get("typ"));
        link.addProperty("date", BackendStub.today());
        stub.list("payLinks").add(link);
        return accepted("Pay link sent to " + to);
    }

    /** AccessKey, pageNo (pages of PAGE_SIZE from 1; 0 reads as 1) -> Results: the products. */
    Object merchandiseDetails(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : stub.list("products")) products.add(e.getAsJsonObject().deepCopy());
        return page(products, r.get("pageNo"));
    }

    /** AccessKey, memberId, pageNo -> Results: the member's offers, newest first. */
    Object viewMerchandiseOffer(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("memberId"));
        if (member == null) return refuse("Member not found");
        List<JsonObject> offers = new ArrayList<>();
        for (JsonElement e : stub.list("merchandiseOffers")) {
            JsonObject offer = e.getAsJsonObject();
            if (!str(offer, "memberId").equals(str(member, "memberId"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("productName", str(stub.find("products", "productId", str(offer, "productId")), "productName"));
            row.addProperty("productDate", str(offer, "date"));
            row.addProperty("productQty", num(offer, "qty"));
            row.addProperty("memberName", str(member, "name"));
            offers.add(0, row);
        }
        return page(offers, r.get("pageNo"));
    }

    /**
     * Multipart AccessKey, memberId, productId ("id,id"), the signature in the part "file" -> one offer
     * a product, each taking one item from stock; the signature is kept in stub.storedFiles.
     */
    Object addMerchandiseOffer(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("memberId"));
        if (member == null) return refuse("Member not found");
        byte[] sign = r.files.get("file");
        if (sign == null || sign.length == 0) return refuse("Please put the member's signature");
        List<JsonObject> products = new ArrayList<>();
        for (String id : r.get("productId").split(",")) {
            JsonObject product = stub.find("products", "productId", id.trim());
            if (product == null) return refuse("Please select the kits to offer");
            if (num(product, "productQty") < 1) return refuse(str(product, "productName") + " is out of stock");
            products.add(product);
        }
        String signature = "sign_" + str(member, "memberId") + "_" + stub.nextId("merchandiseOffers", "offerId") + ".jpg";
        stub.storedFiles.put(signature, sign);
        for (JsonObject product : products) {
            product.addProperty("productQty", num(product, "productQty") - 1);
            JsonObject offer = new JsonObject();
            offer.addProperty("offerId", stub.nextId("merchandiseOffers", "offerId"));
            offer.addProperty("memberId", str(member, "memberId"));
            offer.addProperty("productId", str(product, "productId"));
            offer.addProperty("date", BackendStub.today());
            offer.addProperty("qty", 1);
            offer.addProperty("signature", signature);
            stub.list("merchandiseOffers").add(offer);
        }
        return accepted(products.size() + " kit(s) offered to " + str(member, "name"));
    }

    // ---------------------------------------------------------------- helpers

    /** A catalog variation as the bill screens read it (ExpandableGroup.DataSetValue). */
    private static JsonObject dataSetValue(JsonObject service, JsonObject variation) {
        int months = num(variation, "duration");
        JsonObject d = new JsonObject();
        d.addProperty("serviceVariationId", num(variation, "serviceVariationId"));
        d.addProperty("serviceVariationName", str(variation, "serviceVariationName"));
        d.addProperty("session", num(variation, "session"));
        d.addProperty("duration", months + (months == 1 ? " month" : " months"));
        d.addProperty("fee", num(variation, "fee"));
        d.addProperty("discount", num(variation, "discval"));
        d.addProperty("registrationFee", num(variation, "registrationFee"));
        d.addProperty("bookAmt", String.valueOf(num(variation, "fee")));
        d.addProperty("feeText", str(variation, "feeText"));
        d.addProperty("discval", num(variation, "discval"));
        d.addProperty("disctyp", num(variation, "disctyp"));
        d.addProperty("serviceType", num(variation, "serviceType"));
        d.addProperty("serviceId", str(service, "serviceId"));
        d.addProperty("isRegisterFee", num(variation, "registrationFee") > 0);
        return d;
    }

    /** A new bill of the shared shape (billId, memberId, ...; no invoiceDate, paid yet). */
    private JsonObject newBill(JsonObject member, JsonObject variation, String start, String end, int amount) {
        JsonObject bill = new JsonObject();
        bill.addProperty("billId", stub.nextId("bills", "billId"));
        bill.addProperty("memberId", str(member, "memberId"));
        bill.addProperty("serviceVariationId", str(variation, "serviceVariationId"));
        bill.addProperty("startDate", start);
        bill.addProperty("expiryDate", end);
        bill.addProperty("totalSessions", num(variation, "session"));
        bill.addProperty("usedSessions", 0);
        bill.addProperty("amount", amount);
        return bill;
    }

    /** The day before start (dd-MM-yyyy) + months, or null when start is not a date. */
    private static String expiry(String start, int months) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        format.setLenient(false);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(start));
        } catch (ParseException e) {
            return null;
        }
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return format.format(c.getTime());
    }

    /** Status, Total_Count, Page_Number, Page_Count, Results: the page (from 1) of the rows. */
    private static JsonObject page(List<JsonObject> rows, String pageNo) {
        int page = Math.max(1, pageNo.matches("\\d+") ? Integer.parseInt(pageNo) : 1);
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) results.add(rows.get(i));
        JsonObject o = accepted("");
        o.addProperty("Total_Count", rows.size());
        o.addProperty("Page_Number", page);
        o.addProperty("Page_Count", String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        o.add("Results", results);
        return o;
    }

    /** {dropdownIndex 0, valueType, labelName, requiredSts, labelDataSetValue}: one list of the bill screens. */
    private static JsonObject dropdown(String label, int required, JsonArray values) {
        JsonObject o = new JsonObject();
        o.addProperty("dropdownIndex", 0);
        o.addProperty("valueType", "DropdownVal");
        o.addProperty("labelName", label);
        o.addProperty("requiredSts", required);
        o.add("labelDataSetValue", values);
        return o;
    }

    private static JsonObject option(String id, String name) {
        return pair("id", id, "name", name);
    }

    /** {id, name} of each staff member named by id, after the placeholder when there is one. */
    private JsonArray staff(JsonObject placeholder, JsonArray staffIds) {
        JsonArray values = new JsonArray();
        if (placeholder != null) values.add(placeholder);
        for (JsonElement id : staffIds) {
            JsonObject s = stub.staff(id.getAsString());
            if (s != null) values.add(option(str(s, "StaffID"), str(s, "StaffName")));
        }
        return values;
    }

    private JsonObject settings() {
        return stub.data.getAsJsonObject("billSettings");
    }

    /** The member's loyalty points, 0 when the record has none. */
    private static double points(JsonObject member) {
        JsonElement e = member.get("loyaltyPoints");
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** {Status false, Authentication "false", Message, Error}: both failure flags that the callers read. */
    private static JsonObject refuse(String message) {
        JsonObject o = fail(message);
        o.addProperty("Authentication", "false");
        return o;
    }
}
