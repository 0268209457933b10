/*
 * Exercises the billing and booking screens end to end against the stub backend: a staff login
 * into the bill list, the two-step service bill form, the quick member and suspect form, the
 * booking summary with coupons, the payment gateway page, pay links and merchandise offers.
 * Helpers chain into one another: billList signs a staff member in from the home screen and opens
 * BillActivity, servicePage opens the first variation's bill form and keeps its controller in
 * saveBill so a test can recreate it, and toPayment fills the first step and moves to the payment
 * step. Tests check field texts, field errors and toasts, then what the stub stored, such as
 * bills, members, loyalty points, coupon uses and the request log.
 */
package com.renromex.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.activities.AddNewMemberActivity;
import com.renromex.attendance.activities.BillActivity;
import com.renromex.attendance.activities.BookingSummary;
import com.renromex.attendance.activities.HomeActivity;
import com.renromex.attendance.activities.MerchandiseActivity;
import com.renromex.attendance.activities.PaymentGatewayActivity;
import com.renromex.attendance.activities.SaveBillActivity;
import com.renromex.attendance.activities.SendPayLinkActivity;
import com.renromex.attendance.activities.ViewProfileActivity;
import com.renromex.attendance.stub.BackendStub;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Billing and bookings: bills, quick members and suspects, bookings with coupons, payment, pay links, merchandise. */
public class BillingTest extends AppTestBase {

    /**
     * Runs after AppTestBase has started this test's stub, so the session key is one that stub
     * knows; the login id is stored alongside it before any screen is built.
     */
    @Before
    public void signIn() {
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
        PrefUtils.setPreference(app, "loginId", "501");
    }

    /** The staff login of the profile's billing function, then the list it opens, for member 1001. */
    private BillActivity billList() {
        // A real HomeActivity hosts the staff login dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The callbacks are left empty: the test follows the result through the next started
        // activity, BillActivity, rather than through them.
        Utils.showLoginDialog(home, 1001, true, new Utils.LoginCallBack() {
            public void loggedIn() {
            }

            public void loginCancelled() {
            }

            public void loginFailed() {
            }
        });
        // Fills in and submits the dialog that showLoginDialog has just shown.
        staffLogin();
        return Robolectric.buildActivity(BillActivity.class, nextStarted()).setup().get();
    }

    private void pickToday(View dateField) {
        // The date picker is accepted without change, keeping its preset date.
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the date choice posted to the main looper before callers go on.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The controller is kept, not only the activity, so a test can call recreate() on the same
     * bill form as when the tablet is turned.
     */
    private ActivityController<SaveBillActivity> saveBill;

    /** The service page of the first variation of the first group, its lists loaded. */
    private SaveBillActivity servicePage() {
        // The first row is a group; clicking it expands it, so row 1 becomes its first variation
        // with a Bill button.
        RecyclerView services = billList().findViewById(R.id.recycler_view);
        row(services, 0).performClick();
        // row() inside the condition waits on its own as well, so this wait covers both the row
        // and its Bill button.
        waitFor(() -> row(services, 1).findViewById(R.id.btnBill) != null);
        services.getChildAt(1).findViewById(R.id.btnBill).performClick();
        saveBill = Robolectric.buildActivity(SaveBillActivity.class, nextStarted()).setup();
        SaveBillActivity save = saveBill.get();
        // The sales rep spinner gets its adapter once the dropdown lists arrive, which marks the
        // first step as ready.
        waitFor(() -> ((Spinner) save.findViewById(R.id.spinSalesRep)).getAdapter() != null);
        return save;
    }

    /** Next from the service page, with a start date and a sales rep, to the payment page, its lists loaded. */
    private void toPayment(SaveBillActivity save) {
        // The expiry date is filled from the chosen start date, so waiting for it confirms the
        // date took.
        pickToday(save.findViewById(R.id.etStartDate));
        waitFor(() -> ((EditText) save.findViewById(R.id.etExpiryDate)).getText().length() > 0);
        ((Spinner) save.findViewById(R.id.spinSalesRep)).setSelection(1);
        save.findViewById(R.id.btnNext).performClick();
        // The payment step's views only exist after Next, so the null check has to come before the
        // adapter check.
        waitFor(() -> save.findViewById(R.id.spinTaxType) != null
                && ((Spinner) save.findViewById(R.id.spinTaxType)).getAdapter() != null);
        ((Spinner) save.findViewById(R.id.spinPaymentMode)).setSelection(1);
        // Lets the payment mode's selection listener run before callers read any totals.
        shadowOf(getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void billAServiceStoresTheBillAndOpensTheProfile() {
        SaveBillActivity save = servicePage();
        assertEquals("Gym 1 month", text(save, R.id.tvName));
        // The sub-total starts at the variation's fee of 2500.
        assertEquals("2500", text(save, R.id.etSubTotal));
        ((EditText) save.findViewById(R.id.etDiscount)).setText("10");
        // The discount type starts at Percent, item 0 of its spinner, so 10 takes 250 off 2500 and
        // leaves 2250.
        assertEquals("2250", text(save, R.id.etSubTotal));
        toPayment(save);
        ((Spinner) save.findViewById(R.id.spinTaxMode)).setSelection(1);
        ((Spinner) save.findViewById(R.id.spinTaxType)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        // The two taxed totals in these tests, 2250 to 2362 here and 2500 to 2625 in the next
        // test, both match 5% with the fraction dropped (2250 × 1.05 = 2362.5).
        assertEquals("2362", text(save, R.id.etTotalDue));
        ((EditText) save.findViewById(R.id.etPaid)).setText("999.5");
        ((EditText) save.findViewById(R.id.etPaid)).setText("1000");
        // Paid is typed twice and only the last value counts: 2362 − 1000 = 1362.0.
        assertEquals("1362.0", text(save, R.id.etPending));
        ((EditText) save.findViewById(R.id.etLoyalty)).setText("100");
        // The 100 loyalty points are worth 50.0, half a unit each, and that comes off the pending
        // amount too: 1362 − 50 = 1312.0.
        assertEquals("50.0", text(save, R.id.etLoyaltyTotal));
        assertEquals("1312.0", text(save, R.id.etPending));
        // Next on the payment step saves the bill and opens the member's profile.
        save.findViewById(R.id.btnNext).performClick();

        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9876543210", profile.getStringExtra("mobileNumber"));
        assertEquals("+91", profile.getStringExtra("cCode"));
        assertTrue(profile.getBooleanExtra("isViewProfile", false));
        assertTrue(profile.getBooleanExtra("invoiceChoice", false));
        assertEquals(false, profile.getBooleanExtra("invoiceGST", true));
        // After saving, YoConstants.BILL_ID holds the new bill's id rather than an extra name, so
        // it serves as the key into the stub's bills.
        JsonObject bill = stub.bill(YoConstants.BILL_ID);
        assertEquals("1001", bill.get("memberId").getAsString());
        assertEquals("11", bill.get("serviceVariationId").getAsString());
        assertEquals(2362, bill.get("amount").getAsInt());
        // The stored paid amount, 1050, is the 1000 typed plus the 50 the loyalty points were
        // worth.
        assertEquals(1050, bill.get("paid").getAsInt());
        // The stub's loyalty balance for the member reads 20 once the 100 points are spent.
        assertEquals(20, stub.member("1001").get("loyaltyPoints").getAsInt());

        ViewProfileActivity shown = Robolectric.buildActivity(ViewProfileActivity.class, profile).setup().get();
        // Opened with invoiceChoice set, the profile shows a dialog with a send button at once.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.btnSend) != null));
        // The profile is ready when its list is present and holds three items.
        waitFor(() -> shown.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) shown.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void aMissingSalesRepAndAnOverPaymentAreRefused() {
        SaveBillActivity save = servicePage();
        // Next with no start date is refused before the sales rep is ever checked.
        save.findViewById(R.id.btnNext).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        pickToday(save.findViewById(R.id.etStartDate));
        waitFor(() -> ((EditText) save.findViewById(R.id.etExpiryDate)).getText().length() > 0);
        save.findViewById(R.id.btnNext).performClick();
        // With a date but no rep the form stays on its first step, so the tax spinner doesn't
        // exist yet.
        assertEquals("select SalesRep", ShadowToast.getTextOfLatestToast());
        assertTrue(save.findViewById(R.id.spinTaxType) == null);
        ((Spinner) save.findViewById(R.id.spinDiscountType)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        EditText discount = save.findViewById(R.id.etDiscount);
        discount.setText("12.5");
        assertEquals("Please enter a valid discount", ((TextInputLayout) save.findViewById(R.id.tilDiscount)).getError().toString());
        // As a flat amount 300 leaves 2500 − 300 = 2200; clearing the field brings back 2500.
        discount.setText("300");
        assertEquals("2200", text(save, R.id.etSubTotal));
        discount.setText("");
        assertEquals("2500", text(save, R.id.etSubTotal));

        // The tablet is turned while the payment page loads.
        ((Spinner) save.findViewById(R.id.spinSalesRep)).setSelection(1);
        save.findViewById(R.id.btnNext).performClick();
        // recreate() while the payment step is loading; the new instance taken from the controller
        // must still reach the payment step with its lists.
        saveBill.recreate();
        SaveBillActivity paying = saveBill.get();
        waitFor(() -> paying.findViewById(R.id.spinTaxType) != null
                && ((Spinner) paying.findViewById(R.id.spinTaxType)).getAdapter() != null);
        ((Spinner) paying.findViewById(R.id.spinPaymentMode)).setSelection(1);
        ((Spinner) paying.findViewById(R.id.spinTaxMode)).setSelection(1);
        ((Spinner) paying.findViewById(R.id.spinTaxType)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        // No discount this time, so 2500 taxed gives 2625.
        assertEquals("2625", text(paying, R.id.etTotalDue));
        ((EditText) paying.findViewById(R.id.etPaid)).setText("3000");
        // A payment of 3000 against 2625 due is flagged on the paid field.
        assertEquals("Paid amount shouldn't exceed total Due",
                ((TextInputLayout) paying.findViewById(R.id.tilPaid)).getError().toString());
        ((EditText) paying.findViewById(R.id.etLoyalty)).setText("100");
        // Next with the over-payment saves nothing: the member still has its two bills and no
        // Addbill request reached the stub.
        paying.findViewById(R.id.btnNext).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, stub.billsOf("1001").size());
        assertTrue(stub.requests.stream().noneMatch(q -> q.get("_endpoint").equals("Addbill")));

        ((EditText) paying.findViewById(R.id.etPaid)).setText("1000");
        paying.findViewById(R.id.btnNext).performClick();
        nextStarted();
        // A valid payment then saves, and the stored amount is the taxed total with no discount.
        assertEquals(2625, stub.bill(YoConstants.BILL_ID).get("amount").getAsInt());

        // Without a batch list from the server the page skips it; back from the payment page each
        // kept list is in its own spinner again.
        BackendStub.Handler lists = stub.handlers.get("Getservicebilldropdown");
        // Result 1 loses its values, which the form treats as no batch list from the server.
        withoutValues(lists, 1);
        SaveBillActivity noBatches = Robolectric.buildActivity(SaveBillActivity.class, save.getIntent()).setup().get();
        waitFor(() -> ((Spinner) noBatches.findViewById(R.id.spinSalesRep)).getAdapter() != null);
        toPayment(noBatches);
        // Back from the payment step, item 0 of the discount type spinner must still be Percent,
        // not an entry of another list.
        noBatches.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Percent", ((Spinner) noBatches.findViewById(R.id.spinDiscountType)).getAdapter().getItem(0).toString());

        // Without a sales rep list from the server, Next asks for a sales rep.
        withoutValues(lists, 0);
        SaveBillActivity noReps = Robolectric.buildActivity(SaveBillActivity.class, save.getIntent()).setup().get();
        waitFor(() -> ((Spinner) noReps.findViewById(R.id.spinDiscountType)).getAdapter() != null);
        pickToday(noReps.findViewById(R.id.etStartDate));
        waitFor(() -> ((EditText) noReps.findViewById(R.id.etExpiryDate)).getText().length() > 0);
        noReps.findViewById(R.id.btnNext).performClick();
        // With no rep to choose, Next is refused just as when none is selected.
        assertEquals("select SalesRep", ShadowToast.getTextOfLatestToast());
    }

    /** The service page's lists come from these, with this result's values left out. */
    private void withoutValues(BackendStub.Handler lists, int result) {
        // Each call wraps the original handler, not the previous wrapper, so removals don't pile
        // up: after withoutValues(lists, 0), result 1 keeps its values again.
        stub.on("Getservicebilldropdown", q -> {
            JsonObject reply = (JsonObject) lists.handle(q);
            reply.getAsJsonArray("Results").get(result).getAsJsonObject().remove("labelDataSetValue");
            return reply;
        });
    }

    private AddNewMemberActivity newMemberForm(boolean suspect) {
        // A suspect form has no service; a member form carries the variation to bill, which it
        // hands on to BookingSummary.
        Intent intent = new Intent(app, AddNewMemberActivity.class).putExtra("suspect", suspect);
        if (!suspect) intent.putExtra("billService", variation("21", "Yoga 12 sessions", "2"));
        AddNewMemberActivity form = Robolectric.buildActivity(AddNewMemberActivity.class, intent).setup().get();
        // The country code spinner's adapter appears once the code list has loaded.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinCountryCode)).getAdapter() != null);
        return form;
    }

    private void fill(AddNewMemberActivity form, String name, String mobile, String mail) {
        ((EditText) form.findViewById(R.id.etFrnName)).setText(name);
        ((EditText) form.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.etEmail)).setText(mail);
        // Each fill submits at once, so a validation toast can be read right after it.
        form.findViewById(R.id.btnAddMember).performClick();
    }

    /** A variation as BillActivity hands it on. */
    private ExpandableGroup.DataSetValue variation(String id, String name, String serviceId) {
        // Gson's fromJson parses leniently, which is what lets the unquoted keys and single-quoted
        // strings here through.
        return new Gson().fromJson("{serviceVariationId: " + id + ", serviceVariationName: '" + name
                + "', duration: '1 month', fee: 3000, serviceId: '" + serviceId + "'}", ExpandableGroup.DataSetValue.class);
    }

    @Test
    public void aSuspectIsSentAndAQuickMemberIsStoredAndGoesOnToBooking() {
        AddNewMemberActivity suspect = newMemberForm(true);
        fill(suspect, "", "9000000001", "kiran@example.com");
        // A blank name is caught before the mobile is checked.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        fill(suspect, "Kiran Desai", "90000", "kiran@example.com");
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        fill(suspect, "Kiran Desai", "9000000001", "kiran@example.com");
        // A valid suspect finishes the form, and the stub keeps it as the first entry of its
        // suspects list.
        waitFor(suspect::isFinishing);
        assertEquals("Suspect Kiran Desai added", ShadowToast.getTextOfLatestToast());
        assertEquals("9000000001", stub.list("suspects").get(0).getAsJsonObject().get("mobile").getAsString());

        AddNewMemberActivity member = newMemberForm(false);
        ((Spinner) member.findViewById(R.id.spinCountryCode)).setSelection(1);
        ((Spinner) member.findViewById(R.id.spinGender)).setSelection(1);
        // Country code 1 and gender 1 come back as +971 and Female on the stored member, and the
        // nine-digit mobile is accepted with that code, unlike the ten-digit rule of the default
        // one.
        fill(member, "Meera Iyer", "501234567", "meera@example.com");
        Intent booking = nextStarted();
        assertEquals(BookingSummary.class.getName(), booking.getComponent().getClassName());
        // The stored member is looked up by mobile and country code together.
        JsonObject stored = stub.memberByMobile("501234567", "+971");
        assertEquals(stored.get("memberId").getAsString(), booking.getStringExtra("memberId"));
        assertEquals("Female", stored.get("gender").getAsString());
        assertEquals("Yoga 12 sessions", ((ExpandableGroup.DataSetValue) booking.getParcelableExtra("billService")).getServiceVariationName());

        // The country code request now throws on the stub, so it fails on the server side.
        stub.on("Ctrycode", q -> { throw new IllegalStateException("country codes down"); });
        AddNewMemberActivity noCodes = Robolectric.buildActivity(AddNewMemberActivity.class, new Intent(app, AddNewMemberActivity.class)).setup().get();
        // Waits for the progress dialog of the failed load to close.
        waitFor(AppTestBase::noDialogShowing);
        fill(noCodes, "Kiran Desai", "9000000001", "kiran@example.com");
        // Without country codes the form can't be completed and refuses as if a field were empty.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Member 1003 with the 12-session yoga variation; the summary counts as ready once the total
     * reads 3000.0.
     */
    private BookingSummary booking() {
        Intent intent = new Intent(app, BookingSummary.class).putExtra("memberId", "1003")
                .putExtra("billService", variation("21", "Yoga 12 sessions", "2"));
        BookingSummary summary = Robolectric.buildActivity(BookingSummary.class, intent).setup().get();
        waitFor(() -> text(summary, R.id.tvTotalAmount).equals("3000.0"));
        return summary;
    }

    private void applyCoupon(BookingSummary summary, String code) {
        ((EditText) summary.findViewById(R.id.etCouponCode)).setText(code);
        summary.findViewById(R.id.btnApplyNow).performClick();
    }

    @Test
    public void aCouponAppliesAndGoesAndPayNowOpensTheGateway() {
        BookingSummary summary = booking();
        // The fee failed to load: Apply asks for it again instead of taking a coupon off no fee.
        failOnce("getServiceFee");
        BookingSummary noFee = Robolectric.buildActivity(BookingSummary.class, summary.getIntent()).setup().get();
        waitFor(AppTestBase::noDialogShowing);
        applyCoupon(noFee, "yoga500");
        // The total stays 3000.0 and the coupon card stays hidden, so no coupon was taken off.
        waitFor(() -> text(noFee, R.id.tvTotalAmount).equals("3000.0"));
        assertEquals(View.GONE, noFee.findViewById(R.id.cardCoupon).getVisibility());
        applyCoupon(summary, "NOPE");
        // An unknown code is refused with a toast naming it.
        waitFor(() -> "Invalid coupon code NOPE".equals(ShadowToast.getTextOfLatestToast()));
        // Turned (recreated) after the refusal the screen shows no coupon, and with one its sub-total.
        android.os.Bundle state = new android.os.Bundle();
        // State saved after the refusal is used to build a fresh instance, as on turning the
        // tablet.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(summary, state);
        BookingSummary turned = Robolectric.buildActivity(BookingSummary.class, summary.getIntent()).setup(state).get();
        assertEquals(View.GONE, turned.findViewById(R.id.cardCoupon).getVisibility());
        // Codes match in any case: yoga500 here and YOGA500 below both take 500.0 off, 3000 − 500
        // = 2500.0.
        applyCoupon(summary, "yoga500");
        waitFor(() -> summary.findViewById(R.id.cardCoupon).getVisibility() == View.VISIBLE);
        assertEquals("500.0", text(summary, R.id.tvDiscountAmount));
        assertEquals("2500.0", text(summary, R.id.tvSubTotal));
        // The same bundle is filled again, now with the coupon applied, and the rebuilt screen
        // keeps the 2500.0 sub-total.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(summary, state);
        assertEquals("2500.0", text(Robolectric.buildActivity(BookingSummary.class, summary.getIntent()).setup(state).get(), R.id.tvSubTotal));
        // Deleting the coupon hides the card, leaves no coupon use on the stub and brings the
        // total back to 3000.0.
        summary.findViewById(R.id.delete).performClick();
        waitFor(() -> summary.findViewById(R.id.cardCoupon).getVisibility() == View.GONE);
        assertEquals(0, stub.list("couponUses").size());
        assertEquals("3000.0", text(summary, R.id.tvTotalAmount));

        applyCoupon(summary, "YOGA500");
        waitFor(() -> summary.findViewById(R.id.cardCoupon).getVisibility() == View.VISIBLE);
        summary.findViewById(R.id.btnPayNow).performClick();
        // Pay Now asks for a start date before anything else.
        assertEquals("Please choose start date", ShadowToast.getTextOfLatestToast());
        pickToday(summary.findViewById(R.id.etStartDate));
        summary.findViewById(R.id.btnPayNow).performClick();
        Intent pay = nextStarted();
        assertEquals(PaymentGatewayActivity.class.getName(), pay.getComponent().getClassName());
        // Pay Now creates the member's first bill at the coupon price with nothing paid, and the
        // gateway gets its id with a BR prefix.
        JsonObject bill = stub.billsOf("1003").get(0);
        assertEquals("BR" + bill.get("billId").getAsString(), pay.getStringExtra("payId"));
        assertEquals(2500, bill.get("amount").getAsInt());
        assertEquals(0, bill.get("paid").getAsInt());
    }

    @Test
    public void theGatewayPageTellsPaidFromFailed() {
        // The payId extra becomes part of the gateway address the WebView loads.
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class,
                new Intent(app, PaymentGatewayActivity.class).putExtra("payId", "BR5004")).setup().get();
        WebView web = gateway.findViewById(R.id.webView);
        String page = "https://pay.example/makepay.aspx?payid=BR5004&rfrm=5";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        View result = gateway.findViewById(R.id.layPaymentResult);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The WebViewClient callbacks are called by hand: a load error between start and finish
        // makes the finished page show the failed result.
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", page);
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("Your transaction is failed", text(gateway, R.id.tvPaymentStatus));
        // Retry hides the result panel and starts no activity.
        gateway.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, result.getVisibility());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // A page at BuildConfig.PAYMENT_RESPONSE counts as paid: the screen opens home and
        // finishes.
        client.onPageStarted(web, BuildConfig.PAYMENT_RESPONSE + "?payid=BR5004", null);
        client.onPageFinished(web, BuildConfig.PAYMENT_RESPONSE + "?payid=BR5004");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(gateway.isFinishing());
    }

    @Test
    public void aPayLinkGoesByMobileOrByMailAndNeedsOne() {
        SendPayLinkActivity form = Robolectric.buildActivity(SendPayLinkActivity.class).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinCountryCode6)).getAdapter() != null);
        // With neither field filled, Submit asks for an email address.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter a valid email address", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etEMilpay)).setText("priya@example.com");
        form.findViewById(R.id.btnSubmit).performClick();
        // A link sent by mail alone goes home with a toast naming the address.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Pay link sent to priya@example.com", ShadowToast.getTextOfLatestToast());

        SendPayLinkActivity byMobile = Robolectric.buildActivity(SendPayLinkActivity.class).setup().get();
        waitFor(() -> ((Spinner) byMobile.findViewById(R.id.spinCountryCode6)).getAdapter() != null);
        ((EditText) byMobile.findViewById(R.id.etMobileNo)).setText("9876543210");
        ((EditText) byMobile.findViewById(R.id.etEMilpay)).setText("priya@example.com");
        byMobile.findViewById(R.id.btnSubmit).performClick();
        nextStarted();
        // Index 1 is the second link, sent with both a mobile and a mail; it is stored for member
        // 1001 with typ "0", while the first link, by mail only, went to member 1002.
        JsonObject link = stub.list("payLinks").get(1).getAsJsonObject();
        assertEquals("1001", link.get("memberId").getAsString());
        assertEquals("0", link.get("typ").getAsString());
        assertEquals("1002", stub.list("payLinks").get(0).getAsJsonObject().get("memberId").getAsString());
    }

    @Test
    public void kitsOfferedWithASignatureShowInTheOfferedTab() {
        MerchandiseActivity kits = Robolectric.buildActivity(MerchandiseActivity.class,
                new Intent(app, MerchandiseActivity.class).putExtra(YoConstants.MEMBER_ID, "1001")).setup().get();
        ViewPager pager = kits.findViewById(R.id.container);
        // Page 0 of the pager is the kits tab, whose list starts with three products.
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Gym bag", ((TextView) list.getChildAt(0).findViewById(R.id.offerName)).getText().toString());
        // Rows 0 and 2 go into the cart, and Submit then opens the signature dialog.
        list.getChildAt(0).findViewById(R.id.btnAddCart).performClick();
        list.getChildAt(2).findViewById(R.id.btnAddCart).performClick();
        pager.getChildAt(0).findViewById(R.id.btnSubmit).performClick();

        shadowOf(getMainLooper()).idle();
        AlertDialog sign = (AlertDialog) ShadowDialog.getLatestDialog();
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting with an empty pad is refused with a toast.
        assertEquals("please put your sign ", ShadowToast.getTextOfLatestToast());
        SignaturePad pad = sign.findViewById(R.id.signature_pad);
        long now = SystemClock.uptimeMillis();
        // A down, move and up sequence draws one stroke, so the pad is no longer empty.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 90, 60, 0));
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2 kit(s) offered to Rahul Sharma".equals(ShadowToast.getTextOfLatestToast()));
        // The first product's stock in the stub reads 11 after the offer, the row shows 11 later,
        // and the list still holds three items.
        assertEquals(11, stub.data.getAsJsonArray("products").get(0).getAsJsonObject().get("productQty").getAsInt());
        waitFor(() -> "11".equals(((TextView) list.getChildAt(0).findViewById(R.id.stockValue)).getText().toString()));
        assertEquals(3, list.getAdapter().getItemCount());

        pager.setCurrentItem(1);
        RecyclerView offered = pager.getChildAt(1).findViewById(R.id.list);
        waitFor(() -> offered.getChildCount() == 3);
        // The offered tab also holds three rows, each naming the kit and the member it was offered
        // to.
        assertEquals("Yoga mat", ((TextView) offered.getChildAt(0).findViewById(R.id.offerName)).getText().toString());
        assertEquals("Rahul Sharma", ((TextView) offered.getChildAt(0).findViewById(R.id.memberName)).getText().toString());

        // 21 kits and 12 offers: each list shows page 1 again when its tab comes back, and takes
        // the next page of 10 under it at its end.
        for (int i = 4; i <= 21; i++) {
            // Kits 4 to 21 add 18 products to the three, 21 in all, and offers 4 to 12 add 9 to
            // the three, 12 in all.
            stub.list("products").add(new Gson().fromJson("{productId: '" + i + "', productName: 'Kit " + i + "', productAmount: 100, productQty: 5}", JsonObject.class));
            if (i <= 12) stub.list("merchandiseOffers").add(new Gson().fromJson("{memberId: '1001', productId: '" + i + "', date: '02-12-2026', qty: 1}", JsonObject.class));
        }
        // Coming back to the kits tab shows page 1 again: 10 items.
        pager.setCurrentItem(0);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // One kit goes into the cart before paging on.
        list.getChildAt(0).findViewById(R.id.btnAddCart).performClick();
        // Scrolling far down reaches the list's end and loads the next page, 20 items, then 21 as
        // the last page holds a single one.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Only the attached rows, near the end, are checked; none of them was put in the cart.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("Add to cart", ((TextView) list.getChildAt(i).findViewById(R.id.btnAddCart)).getText().toString());
        }
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // Back at the top the first row still reads Remove from cart, so the cart choice outlives
        // the paging.
        assertEquals("Remove from cart", ((TextView) row(list, 0).findViewById(R.id.btnAddCart)).getText().toString());

        pager.setCurrentItem(1);
        waitFor(() -> offered.getAdapter().getItemCount() == 10);
        // The session key is swapped for an invalid one so the next page request gets the stub's
        // expiry message; the saved key is put back straight after.
        String key = PrefUtils.getPreference(app, "access_key");
        PrefUtils.setPreference(app, "access_key", "expired");
        offered.scrollBy(0, 100000);
        waitFor(() -> BackendStub.EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        PrefUtils.setPreference(app, "access_key", key);
        // A small scroll up and then the end again retry the page, which brings the offered list
        // to 12.
        offered.scrollBy(0, -10);
        waitFor(() -> offered.getAdapter().getItemCount() == 12);
        offered.scrollBy(0, 100000);
        shadowOf(getMainLooper()).idle();
        // After the last page, the bottom attached row is the shaker bottle.
        assertEquals("Shaker bottle", ((TextView) offered.getChildAt(offered.getChildCount() - 1).findViewById(R.id.offerName)).getText().toString());
    }
}
