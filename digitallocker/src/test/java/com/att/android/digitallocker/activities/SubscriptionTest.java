/*
 * Walks the usage details, billing, cancel and social network screens against the locker's server
 * object. Each test first puts data on the server (offers, payment methods, linked accounts) and
 * then clicks through the screens. It reaches each opened screen with SessionStartTest.next and
 * polls with SignedInLocker.waitFor for answers that arrive later. It then checks both what the
 * screens show and what the server recorded. usageDetails opens and checks the default screen for
 * the billing tests. rowShowing, shownTexts and offerOf read list rows, view trees and
 * subscription JSON.
 */
package com.att.android.digitallocker.activities;

import static com.att.android.digitallocker.activities.AccountInfoTest.text;
import static com.att.android.digitallocker.activities.SessionStartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;
import com.att.android.digitallocker.activities.account.ManageSocialNetworksActivity;
import com.att.android.digitallocker.adapters.ManageSocialNetworksAdapter;
import com.att.android.digitallocker.activities.billing.BillingConfirmationActivity;
import com.att.android.digitallocker.activities.billing.BillingDialogActivity;
import com.att.android.digitallocker.activities.billing.OffersActivity;
import com.att.android.digitallocker.activities.billing.PaymentMethodsActivity;
import com.att.android.digitallocker.activities.billing.PromotionalOfferActivity;
import com.att.android.digitallocker.activities.tabs.AccountActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Account tab's usage details (plan, offers, upgrade, cancel) and connected social accounts. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * The account whose subscription, payment methods, email and state the server calls below read
     * and change.
     */
    private static final String USER = "user@example.com";
    /**
     * The 1024L operand makes the product a long, so 10 * GB = 10,737,418,240 fits; in int
     * arithmetic this would overflow past 2,147,483,647.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void aFreeOfferIsTakenFromThePromotion() {
        // An offer priced "0.0" is taken through the promotional offer screen rather than the paid
        // offers list.
        locker.server.addOffer("DLPROMO", "Promotion", "0.0", 10 * GB, "MONTHLY");
        UsageDetailsActivity usage = usageDetails();
        assertEquals("Free", text(usage, R.id.storage_plan));
        usage.findViewById(R.id.upgrade_billing_plan).performClick();
        PromotionalOfferActivity promotion = next(usage, PromotionalOfferActivity.class);
        // The size 10 * GB is shown as "10 GB"; the test polls because the offer arrives after the
        // screen opens.
        SignedInLocker.waitFor(() -> "10 GB".equals(text(promotion, R.id.offer_size)));
        // laidOut must run before assertReadsDown, which compares on-screen positions that exist
        // only after layout.
        SignedInLocker.laidOut(promotion); // the offer, then its buttons
        SignedInLocker.assertReadsDown(promotion.findViewById(R.id.offer_size), promotion.findViewById(R.id.continue_button));
        promotion.findViewById(R.id.continue_button).performClick();
        SignedInLocker.waitFor(promotion::isFinishing);
        // After the promotion finishes with result code 9, the server holds DLPROMO as the
        // subscription's offer.
        assertEquals(9, shadowOf(promotion).getResultCode());
        assertEquals("DLPROMO", offerOf(locker.server.getSubscription(USER)));
    }

    @Test
    public void aPaidUpgradeEndsUnpaid() {
        // A paid offer plus a saved card lets the flow reach the confirmation screen.
        locker.server.addOffer("DLPLUS", "Plus", "1.99", 50 * GB, "MONTHLY");
        locker.server.addPaymentMethod(USER, "card", "card", "Card ending 1111");
        UsageDetailsActivity usage = usageDetails();
        usage.findViewById(R.id.upgrade_billing_plan).performClick();
        OffersActivity offers = next(usage, OffersActivity.class);
        ListView rows = offers.findViewById(R.id.offers_list_view);
        // The adapter is set only once the offers arrive; populateItems then creates the row views
        // that rowShowing scans.
        SignedInLocker.waitFor(() -> rows.getAdapter() != null);
        shadowOf(rows).populateItems();
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(offers)));
        assertFalse(offers.findViewById(R.id.continue_button).isEnabled()); // until another plan is chosen
        // Matches the row whose cost text starts with "$1.99", so any text after the price does
        // not matter.
        rowShowing(rows, R.id.offers_cost, "$1.99").performClick();
        offers.findViewById(R.id.continue_button).performClick();
        PaymentMethodsActivity payment = next(offers, PaymentMethodsActivity.class);
        SignedInLocker.waitFor(() -> ((ListView) payment.findViewById(R.id.payment_method_list)).getAdapter() != null);
        ListView methods = payment.findViewById(R.id.payment_method_list);
        shadowOf(methods).populateItems();
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(payment), R.id.use_another_credit_card));
        // The list row text joins the method type with the description given to addPaymentMethod,
        // here "Card ending 1111".
        rowShowing(methods, R.id.billing_method_detail, "Credit Card (Card ending 1111)").performClick();
        payment.findViewById(R.id.continue_button).performClick();
        BillingConfirmationActivity confirm = next(payment, BillingConfirmationActivity.class);
        // The summary fills in later; the shown card description means the chosen method reached
        // the confirmation screen.
        SignedInLocker.waitFor(() -> "Card ending 1111".equals(text(confirm, R.id.billing_summary_payment_info)));
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(confirm)));
        SignedInLocker.assertReadsDown(confirm.findViewById(R.id.billing_summary_detail_cost), confirm.findViewById(R.id.billing_summary_payment_info),
                confirm.findViewById(R.id.billing_summary_submit_button), confirm.findViewById(R.id.billing_summary_cancel_button));
        confirm.findViewById(R.id.billing_summary_submit_button).performClick();
        // the stand-in has no payment service behind it: the charge is declined, and the app says so
        BillingDialogActivity declined = next(confirm, BillingDialogActivity.class);
        // After a declined charge, the dialog body holds the invalid credit card message from the
        // app's strings.
        assertEquals(declined.getString(R.string.billing_error_message_invalid_credit_card), text(declined, R.id.billing_dialog_body));
        // The subscription still holds DLBASE, the starting offer that the cancel test also
        // records, so the failed charge changed nothing.
        assertEquals("DLBASE", offerOf(locker.server.getSubscription(USER)));
    }

    @Test
    public void cancellingTheServiceIsRecorded() {
        UsageDetailsActivity usage = usageDetails();
        usage.findViewById(R.id.cancel_service).performClick();
        CancelServiceActivity cancel = next(usage, CancelServiceActivity.class);
        View reasons = cancel.findViewById(R.id.layout_cancel_reason);
        View arrow = cancel.findViewById(R.id.list_cancel_downarrokey);
        // tap works on laid-out views, so layout comes before the first tap on the arrow.
        SignedInLocker.laidOut(cancel);
        SignedInLocker.tap(arrow); // opens the reasons
        assertEquals(View.VISIBLE, reasons.getVisibility());
        SignedInLocker.tap(arrow); // and closes them
        assertEquals(View.GONE, reasons.getVisibility());
        // The third tap opens the reasons again, so the layout check and the radio tap below find
        // them visible.
        SignedInLocker.tap(arrow);
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(cancel)));
        // The "did not use" choice is what the server later records as reason code DID_NOT_USE,
        // and the typed text becomes reasonComments.
        SignedInLocker.tap(cancel.findViewById(R.id.radio_did_not_use));
        ((EditText) cancel.findViewById(R.id.cancelservice_othertext)).setText("moving on");
        cancel.findViewById(R.id.cancel_attservice).performClick();
        // Cancelling asks for the password before the server is called.
        AccountAuthenticationActivity auth = next(cancel, AccountAuthenticationActivity.class);
        ((EditText) auth.findViewById(R.id.password)).setText("secret");
        auth.findViewById(R.id.signInButton).performClick();
        // After a successful sign-in, the cancel screen starts SignInActivity, flagging
        // account_cancelled as true.
        SignedInLocker.waitFor(() -> shadowOf(cancel).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(cancel).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("account_cancelled", false));
        // The first recorded cancellation holds the current offer, the chosen reason and the typed
        // comment; the account state turns CANCELLED.
        JsonObject recorded = locker.server.getCancellations().get(0);
        assertEquals("DLBASE", recorded.get("offerId").getAsString());
        assertEquals("DID_NOT_USE", recorded.get("reasonCode").getAsString());
        assertEquals("moving on", recorded.get("reasonComments").getAsString());
        assertEquals("CANCELLED", locker.server.getAccountState(USER));
    }

    @Test
    public void theConnectedSocialAccountsAreListed() {
        // Links an account that the social screen should list by the handle "ada_tw".
        locker.server.linkSocialAccount(USER, "TW", "ada_tw", "Ada");
        AccountActivity account = AccountInfoTest.accountTab(locker);
        // Row position 3 of the Account list opens the social networks screen.
        shadowOf(account.getListView()).performItemClick(3);
        ManageSocialNetworksActivity social = next(account, ManageSocialNetworksActivity.class);
        SignedInLocker.waitFor(() -> social.getListAdapter() != null);
        // populateItems creates the row views so that shownTexts has text to collect.
        shadowOf(social.getListView()).populateItems();
        assertTrue(shownTexts(social.getListView()).contains("ada_tw"));
    }

    @Test
    public void addingANetworkWithNoEmailAddressOnFileSaysToVerifyIt() {
        AccountActivity account = AccountInfoTest.accountTab(locker);
        // The email is removed after the Account tab has loaded, so only the social screen sees
        // the account without one.
        locker.server.removeEmail(USER);
        shadowOf(account.getListView()).performItemClick(3);
        ManageSocialNetworksActivity social = next(account, ManageSocialNetworksActivity.class);
        SignedInLocker.waitFor(() -> social.getListAdapter() != null);
        // Scans forward for the first position whose view type is an application row; clicking it
        // starts adding a network.
        int app = 0;
        while (social.getListAdapter().getItemViewType(app) != ManageSocialNetworksAdapter.ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal()) app++;
        shadowOf(social.getListView()).performItemClick(app);
        // Polls for a dialog that has a messageText view, since other dialogs may be shown first.
        SignedInLocker.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageText) != null);
        assertEquals(social.getString(R.string.your_email_address_still_must_be_validated),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
    }

    /**
     * Opens usage details through the Account tab's second row and checks the default 5 GB plan
     * before returning the screen.
     */
    private UsageDetailsActivity usageDetails() {
        AccountActivity account = AccountInfoTest.accountTab(locker);
        shadowOf(account.getListView()).performItemClick(1);
        UsageDetailsActivity usage = next(account, UsageDetailsActivity.class);
        SignedInLocker.waitFor(() -> usage.findViewById(R.id.billing_plan_layout).getVisibility() == View.VISIBLE);
        // the capacity is set together with the plan, before the usage answer shows the plan layout
        SignedInLocker.waitFor(() -> text(usage, R.id.storage_capcity).startsWith("5 GB"));
        assertEquals("5 GB of storage", text(usage, R.id.storage_capcity));
        // cancel_service is passed along to idNamedTexts for this screen, and the result must be
        // empty.
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(usage), R.id.cancel_service));
        return usage;
    }

    /** The list's row whose view of that id shows a text that starts so. */
    private static View rowShowing(ListView rows, int id, String start) {
        // Only row views that exist are scanned, which is why callers run populateItems first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView shown = rows.getChildAt(i).findViewById(id);
            if (shown != null && shown.getText().toString().startsWith(start)) return rows.getChildAt(i);
        }
        // Fails the test with the prefix that was searched for, rather than returning null.
        throw new AssertionError("no row showing " + start);
    }

    /**
     * Depth-first, each TextView adds its text plus a newline; views that are neither text nor
     * group add nothing. Rows "Ada" and "ada_tw" give "Ada\nada_tw\n", which the contains check
     * then searches.
     */
    private static String shownTexts(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all.append(shownTexts(((android.view.ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    private static String offerOf(JsonObject subscription) {
        // Reads offer.offerId from the subscription JSON; the subscription must carry an offer
        // object with that field.
        return subscription.getAsJsonObject("offer").get("offerId").getAsString();
    }
}
