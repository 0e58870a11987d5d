/*
 * Each test stores a backend account with signedUp, drives an account screen through Robolectric,
 * and waits on the main looper for the toast, dialog or started activity that the action produces.
 * Where money moves, the test reads the backend account's balance before the action and compares
 * it afterwards, so no fixed starting amount is assumed. The gateway test replaces the static
 * IntegrateSSLCommerz.gateway and restores it in a finally block, so later tests get the gateway
 * that was in place before.
 */
package app.obrevik;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.activity.ClaimRewardActivity;
import app.obrevik.activity.ContactActivity;
import app.obrevik.activity.FundTransferActivity;
import app.obrevik.activity.MainViewActivity;
import app.obrevik.activity.RateActivity;
import app.obrevik.activity.ReferFriendActivity;
import app.obrevik.activity.SSLActivity;
import app.obrevik.activity.VoucherPaymentActivity;
import app.obrevik.adapter.RateAdapter;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;
import app.obrevik.model.Rate;
import app.obrevik.utils.StaticVars;

import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountServicesTest extends AppTest {
    /**
     * A tolerance for comparing double balances, so that rounding in the backend's arithmetic does
     * not fail an assertion.
     */
    private static final double CENT = 0.000001;

    @Test
    public void referralCodeIsClaimedOnceWithDialogAndNotification() throws Exception {
        signedUp("8801700000003");
        // Read after sign-up but before the claim, so the check below measures only this claim's
        // bonus.
        double before = backend.account("8801700000003").balance;
        ClaimRewardActivity claim = Robolectric.buildActivity(ClaimRewardActivity.class).setup().get();
        // With the code field still empty, the screen rejects the claim with a toast before
        // anything else happens.
        claim.findViewById(R.id.btnClaim).performClick();
        waitForToast("Refer code cannot be empty!");
        ((EditText) claim.findViewById(R.id.etRewardCode)).setText(backend.account("8801700000001").referralCode);
        claim.findViewById(R.id.btnClaim).performClick();
        // The claim answer arrives after the click, so the test keeps running the looper until a
        // dialog with a message view is showing.
        waitFor("reward dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You got 0.50 USD", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The balance rises by 0.5, matching the 0.50 USD shown in the dialog.
        assertEquals(before + 0.5, backend.account("8801700000003").balance, CENT);
        assertTrue(new SharedData(app).isReferUsed());
        // Exactly one notification is expected for a successful claim.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertStarts(MainViewActivity.class, nextStarted(claim));

        // A fresh screen with a valid code from another account is refused, because the earlier
        // claim stored the refer-used flag. The expected toast text ends in a space and must match
        // exactly.
        ClaimRewardActivity again = Robolectric.buildActivity(ClaimRewardActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.etRewardCode)).setText(backend.account("8801700000002").referralCode);
        again.findViewById(R.id.btnClaim).performClick();
        waitForToast("Referral already used ");
    }

    @Test
    public void transferChecksAmountAndBalanceThenMovesMoney() throws Exception {
        signedUp("8801700000001");
        // The contact is stored with a plus sign, a space and a dash, and the carried number
        // checked below is digits only: "+880 1700-000003" gives "8801700000003".
        FakeContacts.contacts.add(new String[]{"Charlie", "+880 1700-000003"});
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.contact_list);
        waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals("8801700000003", StaticVars.carryNum);
        // The contact screen starts the transfer screen, and that intent is launched below as the
        // system would launch it.
        Intent back = nextStarted(contacts);

        // Sets the profile balance text directly, so the transfer screen has a known balance of 5
        // to check against.
        ZemProfile.getInstance().setBalance("5.00000 USD");
        FundTransferActivity transfer = launch(back);
        assertEquals("8801700000003", text(transfer, R.id.et_phone_number));
        // The screen shows the balance with a "$ " prefix and without the "USD" suffix.
        assertEquals("$ 5.00000", text(transfer, R.id.tvUserBalance));
        EditText amount = transfer.findViewById(R.id.et_amount);
        // Checks run in this order: empty amount, then the 3 USD minimum, then the balance. 2.5
        // fails the minimum, 6 exceeds the balance of 5, and a lone "." is treated as below the
        // minimum rather than as empty.
        transfer.transferFund(null);
        waitForToast("Enter amount..");
        amount.setText("2.5");
        transfer.transferFund(null);
        waitForToast("Minimum Transfer Amount 3 USD!");
        amount.setText("6");
        transfer.transferFund(null);
        waitForToast("Insufficient Balance!");
        amount.setText(".");
        transfer.transferFund(null);
        waitForToast("Minimum Transfer Amount 3 USD!");

        // Both balances are read just before the one valid transfer, so the two asserts that
        // follow check a move of exactly 3.
        double from = backend.account("8801700000001").balance, to = backend.account("8801700000003").balance;
        amount.setText("3");
        transfer.transferFund(null);
        // The success toast shows the amount with two decimals.
        waitForToast("3.00 USD sent to 8801700000003");
        assertEquals(from - 3, backend.account("8801700000001").balance, CENT);
        assertEquals(to + 3, backend.account("8801700000003").balance, CENT);
        assertStarts(MainViewActivity.class, nextStarted(transfer));
    }

    @Test
    public void ratesAreSortedFilteredAndShowTalkTime() throws Exception {
        signedUp("8801700000001");
        ZemProfile.getInstance().setBalance("5.00000 USD");
        RateActivity rates = Robolectric.buildActivity(RateActivity.class).setup().get();
        RecyclerView list = rates.findViewById(R.id.rate_list);
        waitFor("rates", () -> list.getAdapter() != null);
        // The backend returns six rates. Talk time is the balance divided by the per-minute rate:
        // 5.00 / 0.0100 gives 500 minutes.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("United States (001) ", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("from $0.0100 / min (Talk Time: 500 Min)", ((TextView) row(list, 0).findViewById(R.id.tv_rate)).getText().toString());
        assertEquals("Saudi Arabia (00966) ", ((TextView) row(list, 5).findViewById(R.id.tv_name)).getText().toString());
        ((EditText) rates.findViewById(R.id.search)).setText("dia");
        waitFor("filter", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("India (0091) ", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());

        ((RateAdapter) list.getAdapter()).addData(new ArrayList<>(Arrays.asList(new Rate(0, "Norway", "0047", "NO", "0.02"), new Rate(1, "Chile", "0056", "CL", "0.05"))));
        ((EditText) rates.findViewById(R.id.search)).setText("way");
        waitFor("filter over the new rates", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Norway (0047) ", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void voucherRechargesOnceAndRefreshesBalance() throws Exception {
        signedUp("8801700000001");
        VoucherPaymentActivity voucher = Robolectric.buildActivity(VoucherPaymentActivity.class).setup().get();
        // An empty voucher number is refused before any request is sent.
        voucher.payWithVoucher(null);
        waitForToast("Coupon Number cannot be empty!");
        double before = backend.account("8801700000001").balance;
        ((EditText) voucher.findViewById(R.id.et_voucher_number)).setText("VOUCHER-05");
        voucher.payWithVoucher(null);
        waitForToast("You recharged 5 USD in your account");
        assertEquals(before + 5, backend.account("8801700000001").balance, CENT);
        // The profile balance is refreshed in five-decimal form, so a starting balance of 10 would
        // be shown as "15.00000 USD".
        waitFor("balance refresh", () -> ZemProfile.getInstance().getBalance().equals(String.format("%.5f USD", before + 5)));
        assertStarts(MainViewActivity.class, nextStarted(voucher));
        // Using the same voucher again is refused, because a voucher can be used only once.
        voucher.payWithVoucher(null);
        waitForToast("Invalid or used voucher");
    }

    @Test
    public void addCreditNeedsFiveAndPostsOnlyWhatTheGatewayPaid() throws Exception {
        signedUp("8801700000001");
        SSLActivity ssl = Robolectric.buildActivity(SSLActivity.class).setup().get();
        EditText amount = ssl.findViewById(R.id.etAmount);
        // An empty amount and then 4 are refused, because 5 USD is the minimum.
        ssl.findViewById(R.id.btnPay).performClick();
        waitForToast("Enter a payment amount!");
        amount.setText("4");
        ssl.findViewById(R.id.btnPay).performClick();
        waitForToast("Minimum Credit Amount 5 USD!");
        double before = backend.account("8801700000001").balance;
        // Through the gateway in place before the swap, a payment leaves the balance unchanged and
        // starts no activity.
        ssl.purchaseFiveDollar(null);
        ssl.findViewById(R.id.btnPay).performClick();
        waitFor("unpaid", () -> true);
        assertEquals(before, backend.account("8801700000001").balance, CENT);
        assertEquals(null, shadowOf(ssl).getNextStartedActivity());

        IntegrateSSLCommerz.Gateway unpaid = IntegrateSSLCommerz.gateway;
        // The replacement gateway records a paid 5 USD with the backend and returns that
        // transaction id, so the app posts only what the gateway reports as paid.
        IntegrateSSLCommerz.gateway = initialization -> {
            backend.gatewayPaid("TEST-PAID-1", 5);
            return "TEST-PAID-1";
        };
        try {
            ssl.findViewById(R.id.btnPay).performClick();
            waitForToast("You added 5 USD in your account");
        } finally {
            IntegrateSSLCommerz.gateway = unpaid;
        }
        assertEquals(before + 5, backend.account("8801700000001").balance, CENT);
        assertStarts(MainViewActivity.class, nextStarted(ssl));
    }

    @Test
    public void referAFriendShowsCodeCopiesAndShares() {
        SharedData data = signedUp("8801700000001");
        // The two bonuses are stored before the screen opens, so its help text shows them.
        data.setRefInvitorBonus("0.25");
        data.setRefInviteeBonus("0.50");
        data.save();
        // Registers an app that answers a plain-text send, so the package manager can resolve the
        // share intent.
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.example.sms";
        sms.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sms);
        ReferFriendActivity refer = Robolectric.buildActivity(ReferFriendActivity.class).setup().get();
        String code = backend.account("8801700000001").referralCode;
        assertEquals(code, text(refer, R.id.tvReferralCode));
        assertTrue(text(refer, R.id.tv_referral_help).contains("You will get : 0.25 USD\nYour friend will get: 0.50 USD"));
        refer.findViewById(R.id.iv_copy).performClick();
        assertEquals(code, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        refer.findViewById(R.id.btnShareFriend).performClick();
        // Sharing starts a chooser that wraps the send intent, and that intent's text contains the
        // referral code. The screen stays open afterwards.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        assertFalse(refer.isFinishing());
    }
}
