/*
 * Tests the member profile screen end to end: a member is looked up by mobile from the dashboard's
 * Profile tile, then the tests read the header, service cards and family spinner, press card and
 * function buttons, and check the intents started and what the stub backend recorded. signIn
 * stores a session before each test; lookUp and profile open and load the screen, while card and
 * tapFunction scroll a list until the wanted row is bound before touching it. Several tests change
 * stub data or handlers first, to add bills, slow replies down or make one request fail.
 */
package com.renromex.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.ClockoutActivity;
import com.renromex.attendance.activities.HomeActivity;
import com.renromex.attendance.activities.ViewProfileActivity;
import com.renromex.attendance.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member profile: lookup, header and cards, check-in from a card, functions, staff login, invoices. */
public class ProfileTest extends AppTestBase {

    @Before
    public void signIn() {
        // Each test starts with a stored session and loginId, so the screens opened below run as a
        // signed-in user.
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
        PrefUtils.setPreference(app, "loginId", "501");
    }

    /** Opens the dashboard's Profile tile, looks the mobile up and returns the screen. */
    private ViewProfileActivity lookUp(String mobile) {
        // Static fields outlive a single test in the same JVM, so FROM is set each time before the
        // dashboard is created.
        YoConstants.FROM = 3;
        RecyclerView grid = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.dashboard);
        // Only attached children are checked, so the Profile tile must be among the tiles laid
        // out; its click starts ViewProfileActivity, whose intent nextStarted returns below.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (text(tile, R.id.tvTileName).equals(app.getString(R.string.profile_title))) tile.performClick();
        }
        ViewProfileActivity activity = Robolectric.buildActivity(ViewProfileActivity.class, nextStarted()).setup().get();
        Spinner codes = activity.findViewById(R.id.spinCountryCode5);
        // The country-code spinner fills asynchronously; the number is entered and submitted only
        // once it has entries.
        waitFor(() -> codes.getCount() > 0);
        ((EditText) activity.findViewById(R.id.etPhoneNumber)).setText(mobile);
        activity.findViewById(R.id.btnSubmit).performClick();
        return activity;
    }

    /** The profile of a member, once its first cards are shown. */
    private View profile(String mobile) {
        ViewProfileActivity activity = lookUp(mobile);
        // The card list may not be in the view tree yet, hence the null check before counting its
        // attached cards.
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null && cards(activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        // Returns the root view so the header fields, the family spinner and the function strip
        // can be reached as well as the cards.
        return activity.findViewById(R.id.recyclerView).getRootView();
    }

    private static RecyclerView cards(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    private View card(View root, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the list is
        // scrolled there and the holder awaited before use.
        cards(root).scrollToPosition(position);
        waitFor(() -> cards(root).findViewHolderForAdapterPosition(position) != null);
        return cards(root).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tapFunction(View root, int position) {
        RecyclerView strip = root.findViewById(R.id.functions);
        strip.scrollToPosition(position);
        waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null);
        // Same scroll-then-wait as card(), for the function strip; the click goes to the button
        // inside the row, not the row itself.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnFunction).performClick();
    }

    @Test
    public void profileShowsTheHeaderAndOneCardABillAndReloadsForAFamilyMember() {
        View root = profile("9876543210");
        assertEquals("Rahul Sharma", text(root, R.id.tvProfName));
        // Header values other than name and status are shown with a ": " prefix.
        assertEquals(": rahul@example.com", text(root, R.id.tvProfEmailId));
        assertEquals(": 120", text(root, R.id.tvLoyaltyPts));
        assertEquals(": 1001", text(root, R.id.tvMemberId));
        assertEquals(": 1001", text(root, R.id.tvAttendanceId));
        assertEquals("Active", text(root, R.id.tvStatus));
        // The first member has two cards, and only the second offers Freeze.
        assertEquals(2, cards(root).getAdapter().getItemCount());
        View yoga = card(root, 0);
        assertEquals("Yoga 12 sessions", text(yoga, R.id.bookVarient));
        assertEquals("4 used out of 12 sessions", text(yoga, R.id.textView3));
        assertEquals("01 Dec '26 31 Dec '30", text(yoga, R.id.bookStartDay) + " " + text(yoga, R.id.bookStartMonth)
                + " " + text(yoga, R.id.bookEndDay) + " " + text(yoga, R.id.bookEndMonth));
        assertEquals("Status: Active", text(yoga, R.id.status));
        assertEquals(View.GONE, yoga.findViewById(R.id.btnFreeze).getVisibility());
        assertEquals(View.VISIBLE, card(root, 1).findViewById(R.id.btnFreeze).getVisibility());

        Spinner family = root.findViewById(R.id.spinFamily);
        assertEquals(View.VISIBLE, family.getVisibility());
        assertEquals("Priya Sharma", family.getItemAtPosition(1).toString());
        // The spinner can report one choice twice; with a slow server both page-1 requests are out
        // before the first reply, and the replies come one at a time.
        BackendStub.Handler serviceCards = stub.handlers.get("MemberServiceCard");
        // Wraps the saved handler so each reply is held 200 ms and then answered by it as before.
        stub.on("MemberServiceCard", q -> {
            Thread.sleep(200);
            return serviceCards.handle(q);
        });
        family.setSelection(1);
        waitFor(() -> text(root, R.id.tvProfName).equals("Priya Sharma"));
        // Settled: every MemberServiceCard request has had its reply (its progress dialog is gone).
        waitFor(AppTestBase::noDialogShowing);
        // After the switch the list holds just the family member's single card, not that card
        // added to the earlier two.
        assertEquals(1, cards(root).getAdapter().getItemCount());
        assertEquals("Yoga 3 months", text(card(root, 0), R.id.bookVarient));
    }

    @Test
    public void moreCardsLoadOnScroll() {
        for (int i = 0; i < 12; i++) {
            // deepCopy keeps each added bill a separate object; changing bill 5003 itself would
            // alter its own card and add one object twelve times.
            JsonObject bill = stub.bill("5003").deepCopy();
            bill.addProperty("billId", String.valueOf(6001 + i));
            bill.addProperty("memberId", "1003");
            bill.addProperty("usedSessions", i);
            stub.list("bills").add(bill);
        }
        // Vikram is picked from Priya's family, so his later pages are asked for him.
        stub.member("1002").getAsJsonArray("family").add("1003");
        View root = profile("9876543211");
        Spinner family = root.findViewById(R.id.spinFamily);
        family.setSelection(2);
        RecyclerView cards = cards(root);
        // The first page holds 10 of his 12 cards, so the last two can only come from the next
        // page.
        waitFor(() -> text(root, R.id.tvProfName).equals("Vikram Rao") && cards.getAdapter().getItemCount() == 10
                && noDialogShowing());
        // Card 0 shows usedSessions 11, the last copy added, and card 11 below shows 0, the first,
        // so the list runs from the last added back to the first.
        assertEquals("11 used out of 36 sessions", text(card(root, 0), R.id.textView3));
        // The first try at the next page fails; scrolling on asks for it again.
        failOnce("MemberServiceCard");
        // Scrolling to the last row of the first page asks for the next page, which fails once and
        // shows the toast.
        cards.scrollToPosition(9);
        waitFor(() -> "Unable to reach the server, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A small scroll back fires the scroll handling again and the page is asked for anew; 10
        // plus 2 gives 12.
        cards.scrollBy(0, -10);
        waitFor(() -> cards.getAdapter().getItemCount() == 12);
        assertEquals("0 used out of 36 sessions", text(card(root, 11), R.id.textView3));
        // The family spinner keeps its three entries after the extra page loads.
        assertEquals(3, family.getCount());
    }

    @Test
    public void anUnknownNumberOffersTheMemberAndEnquiryForms() {
        lookUp("9000000000");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add Member", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // For this number the negative button opens the form with from 1 and the typed mobile.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent form = nextStarted();
        assertEquals(1, form.getIntExtra("from", -1));
        assertEquals("9000000000", form.getStringExtra("mobileNumber"));

        lookUp("9988776655");
        // Excludes the first dialog so the wait is for the one shown by the second lookup.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
        AlertDialog enquiry = (AlertDialog) ShadowDialog.getLatestDialog();
        // This number's dialog hides its negative button, and its positive button opens the form
        // with from 0.
        assertEquals(View.GONE, enquiry.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        enquiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, nextStarted().getIntExtra("from", -1));
    }

    @Test
    public void checkInAndOutFromACardReloadsItsState() {
        View root = profile("9876543210");
        View yoga = card(root, 0);
        assertEquals("Check In", text(yoga, R.id.btnCheckInProfile));
        yoga.findViewById(R.id.btnCheckInProfile).performClick();
        // The card is fetched again on each check because the reload rebinds the rows and the
        // earlier view may no longer show position 0.
        waitFor(() -> text(card(root, 0), R.id.btnCheckInProfile).equals("Check out"));
        assertEquals("Checked In", ShadowToast.getTextOfLatestToast());
        // One check-in raises the used count from 4 to 5 and leaves an open clock record on bill
        // 5002, the first card's bill.
        assertEquals("5 used out of 12 sessions", text(card(root, 0), R.id.textView3));
        assertEquals("5002", stub.openClock("1001").get("billId").getAsString());

        // Tapping the same button again checks out and closes that open record.
        card(root, 0).findViewById(R.id.btnCheckInProfile).performClick();
        waitFor(() -> text(card(root, 0), R.id.btnCheckInProfile).equals("Check In"));
        assertNull(stub.openClock("1001"));
    }

    @Test
    public void functionsAndCardButtonsOpenTheirScreensWithTheExtrasTheyRead() {
        View root = profile("9876543210");
        // Extras are read with the type each screen reads, so a wrong type would return the
        // default 0 or -1 and fail.
        tapFunction(root, 1);
        assertEquals(1001, nextStarted().getIntExtra("memberId", 0));
        tapFunction(root, 2);
        assertEquals(1001, nextStarted().getIntExtra("memberId", 0));
        tapFunction(root, 3);
        Intent appointments = nextStarted();
        assertEquals(1001, appointments.getIntExtra(YoConstants.MEMBER_ID, 0));
        assertEquals("Rahul Sharma", appointments.getStringExtra("memberName"));
        tapFunction(root, 4);
        Intent log = nextStarted();
        // Two values are joined into one string so a single assertEquals compares both.
        assertEquals(1001 + " 0", log.getIntExtra("memberId", 0) + " " + log.getIntExtra("from", -1));
        tapFunction(root, 5);
        Intent assessment = nextStarted();
        assertEquals("9876543210 1", assessment.getStringExtra(ClockoutActivity.MOBILE_NUMBER) + " " + assessment.getIntExtra("from", -1));
        tapFunction(root, 6);
        Intent documents = nextStarted();
        assertEquals("Rahul Sharma 1001", documents.getStringExtra("memberName") + " " + documents.getIntExtra(YoConstants.MEMBER_ID, 0));
        tapFunction(root, 7);
        Intent terms = nextStarted();
        // Here the member id is a String extra, while the appointment and documents screens read
        // it as an int.
        assertEquals("1001 1", terms.getStringExtra(YoConstants.MEMBER_ID) + " " + terms.getIntExtra("isSigned", 0));

        // The second card's Freeze passes its service name, both dates, the freeze count and its
        // bill id 5001, with ids as Strings.
        card(root, 1).findViewById(R.id.btnFreeze).performClick();
        Intent freeze = nextStarted();
        assertEquals("Gym 01-12-2026 30-11-2030 30 5001 1001", freeze.getStringExtra("service_name") + " "
                + freeze.getStringExtra("start_date") + " " + freeze.getStringExtra("service_exp_date") + " "
                + freeze.getIntExtra("freeze_count", -1) + " " + freeze.getStringExtra(YoConstants.BILL_ID) + " "
                + freeze.getStringExtra(YoConstants.MEMBER_ID));
        // The booking extras carry the bill id as an int and the end date in day-month-year
        // digits, while the card showed it with a short month name.
        card(root, 0).findViewById(R.id.btnAppoinment).performClick();
        Intent booking = nextStarted();
        assertEquals("1001 5002 31-12-2030", booking.getIntExtra(YoConstants.MEMBER_ID, 0) + " "
                + booking.getIntExtra(YoConstants.BILL_ID, 0) + " " + booking.getStringExtra("service_exp_date"));
    }

    @Test
    public void staffLoginKeepsTheStaffAndOpensBillingOrShowsTheRefusal() {
        View root = profile("9876543210");
        // Position 0 asks for staff credentials in a dialog before billing opens.
        tapFunction(root, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Runs pending main-thread tasks so the dialog's layout and buttons are in place before
        // its fields are set.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etStaffEmail)).setText("asha@renrofit.example");
        ((EditText) dialog.findViewById(R.id.etStaffPassword)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the dialog open and leaves the static staff id unset.
        assertTrue(dialog.isShowing());
        assertNull(YoConstants.STAFF_ID_VALUE);
        // The negative button closes the dialog without starting any screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        tapFunction(root, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etStaffEmail)).setText("asha@renrofit.example");
        ((EditText) again.findViewById(R.id.etStaffPassword)).setText("asha123");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bill = nextStarted();
        assertEquals(1001, bill.getIntExtra("memberId", 0));
        // A good login stores the staff id and name in YoConstants statics and closes the dialog.
        assertEquals("11 Asha Patil", YoConstants.STAFF_ID_VALUE + " " + YoConstants.STAFF_NAME_VALUE);
        assertFalse(again.isShowing());
    }

    @Test
    public void aProfileOpenedAfterABillSendsTheChosenInvoices() {
        // The invoice request takes member, bill and paid-bill ids from these statics, as the sent
        // record below shows.
        YoConstants.MEMBER_ID = "1001";
        YoConstants.BILL_ID = "5002";
        YoConstants.BILL_PAID_ID = "7001";
        // With invoiceChoice the invoice dialog opens as soon as setup finishes; with invoiceGST
        // false its GST choice is disabled.
        Intent intent = new Intent(app, ViewProfileActivity.class).putExtra("mobileNumber", "9876543210").putExtra("cCode", "+91")
                .putExtra("isViewProfile", true).putExtra("invoiceChoice", true).putExtra("invoiceGST", false);
        Robolectric.buildActivity(ViewProfileActivity.class, intent).setup();
        Dialog dialog = null;
        // More than one dialog may be shown; the invoice one is the one holding btnSend.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.btnSend) != null) dialog = d;
        assertFalse(dialog.findViewById(R.id.gst).isEnabled());
        dialog.findViewById(R.id.proforma).performClick();
        dialog.findViewById(R.id.receipt).performClick();
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor(() -> stub.list("sentInvoices").size() == 1);
        JsonObject sent = stub.list("sentInvoices").get(0).getAsJsonObject();
        // Picking proforma and receipt sends invoiceType "1,3", the chosen types joined by a
        // comma.
        assertEquals("1,3 1001 5002 7001", sent.get("invoiceType").getAsString() + " " + sent.get("memberId").getAsString()
                + " " + sent.get("billId").getAsString() + " " + sent.get("billPaidId").getAsString());
        waitFor(() -> "Invoice sent to rahul@example.com".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePhotoOpensTheMembersEditForm() {
        View root = profile("9876543210");
        // Tapping the photo opens the member form with from 0 and the member id, mobile and
        // country code as Strings.
        root.findViewById(R.id.ivMemberImage).performClick();
        Intent form = nextStarted();
        assertEquals("0 1001 9876543210 +91", form.getIntExtra("from", -1) + " " + form.getStringExtra(YoConstants.MEMBER_ID)
                + " " + form.getStringExtra("mobileNumber") + " " + form.getStringExtra("cCode"));
        // updatePhoto passes the member id as a String extra.
        root.findViewById(R.id.updatePhoto).performClick();
        assertEquals("1001", nextStarted().getStringExtra(YoConstants.MEMBER_ID));
    }
}
