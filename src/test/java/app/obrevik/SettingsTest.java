/*
 * Drives the settings page of MainViewActivity and the account, about and support screens under
 * Robolectric. Each test seeds stored data with signedUp, sets flags and calls save(), and only
 * then builds the activity, so the screen reads the saved values. Expected balances are read from
 * the local backend's account records. Started screens are checked through the shadow's queue of
 * started intents, and dialogs through ShadowDialog.
 */
package app.obrevik;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.activity.AboutActivity;
import app.obrevik.activity.AccountActivity;
import app.obrevik.activity.ClaimRewardActivity;
import app.obrevik.activity.ContactSupportActivity;
import app.obrevik.activity.FundTransferActivity;
import app.obrevik.activity.MainViewActivity;
import app.obrevik.activity.RateActivity;
import app.obrevik.activity.SSLActivity;
import app.obrevik.activity.SplashActivity;
import app.obrevik.activity.VoucherPaymentActivity;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;
import app.obrevik.utils.CustomDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    @Test
    public void settingsShowNumberAndBalanceAndOpenEachScreen() throws Exception {
        SharedData data = signedUp("8801700000001");
        data.setEnabledSsl(true);
        // The flags must be saved before settingsOf builds the activity, or the screen would not
        // see them.
        data.save();
        MainViewActivity main = settingsOf("8801700000001");
        // The stored digits are shown with a leading "+".
        assertEquals("+8801700000001", text(main, R.id.tvUserNumber));
        // The expected text mirrors the screen's format, "$ " plus five decimals: a balance of 1.5
        // must show as "$ 1.50000".
        waitForBalance(main, String.format("$ %.5f", backend.account("8801700000001").balance));
        // In this setup the watch-ads tile stays hidden while the refer-friend tile shows.
        assertEquals(View.GONE, main.findViewById(R.id.ll_watch_ads).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_refer_friend).getVisibility());

        RecyclerView list = main.findViewById(R.id.rvSettings);
        List<String> opened = new ArrayList<>();
        // The loop stops one row short because the last row is logout, which would finish the
        // activity (see logoutClearsTheAccountAndShowsSplash).
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            row(list, i).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // once and in click order.
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The rows are expected in this fixed order. Adding or moving a settings row changes this
        // list.
        assertEquals(Arrays.asList(ClaimRewardActivity.class.getName(), FundTransferActivity.class.getName(),
                RateActivity.class.getName(), VoucherPaymentActivity.class.getName(), AboutActivity.class.getName(),
                ContactSupportActivity.class.getName()), opened);
        main.findViewById(R.id.tvUserName).performClick();
        assertStarts(AccountActivity.class, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.tvAddCredit).performClick();
        // With SSL enabled, Add Credit opens SSLActivity directly; the next test shows the path
        // with it disabled.
        assertStarts(SSLActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lowBalanceShowsEarningTilesAndAddCreditWithoutCardsOffersSupport() {
        SharedData data = signedUp("8801700000002");
        data.setEnabledSsl(false);
        // The support numbers are stored as one comma-separated string; here that gives two
        // entries in the picker.
        data.setWpnumber("+15550100000,+15550100001");
        // A value of 0 is expected to hide the lottery tile, as asserted below.
        data.setIsActiveSpinning(0);
        data.setShouldWatchAdTimeout(true);
        data.save();
        MainViewActivity main = settingsOf("8801700000002");
        waitForBalance(main, String.format("$ %.5f", backend.account("8801700000002").balance));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_watch_ads).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_daily_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_lottery).getVisibility());
        main.findViewById(R.id.tvAddCredit).performClick();
        // getLatestDialog returns the last dialog shown, which here is the Add Credit picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        // Position 1 picks the second number. The link appends it verbatim, keeping its "+".
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals("https://api.whatsapp.com/send?phone=+15550100001", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void tilePollersDoNotPileUpAndEndWithTheSettingsPage() {
        SharedData data = signedUp("8801700000002");
        data.setShouldWatchAdTimeout(true);
        data.save();
        // The controller is kept so the test can later drive pause, stop and destroy itself. The
        // "pageName" extra opens the settings page.
        ActivityController<MainViewActivity> screen = Robolectric.buildActivity(MainViewActivity.class, new Intent().putExtra("pageName", "settings")).setup();
        waitForBalance(screen.get(), String.format("$ %.5f", backend.account("8801700000002").balance));
        // Advancing the main looper one second lets the pollers posted at start run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        backend.account("8801700000002").balance = 0.30;
        // The backend balance is changed first, so the refetch must bring the new value 0.30 to
        // the screen.
        ZemProfile.getInstance().hitBalanceAPI();
        waitForBalance(screen.get(), "$ 0.30000");
        // The tile is held before destroy so its visibility can still be set and read afterwards.
        View tile = screen.get().findViewById(R.id.ll_watch_ads);
        screen.pause().stop().destroy();
        // The tile is forced to GONE after destroy. The assertion relies on any still-running
        // poller making it visible again within the next six seconds.
        tile.setVisibility(View.GONE);
        // Six seconds of looper time runs any callbacks that are still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("no poller outlives the page", View.GONE, tile.getVisibility());
    }

    @Test
    public void accountAboutAndSupportShowStoredData() throws Exception {
        SharedData data = signedUp("8801700000001");
        data.setTermUrl("https://obrevik.app/terms");
        data.setWpnumber("+15550100000,+15550100001");
        data.save();
        // The balance is given in the "5.00000 USD" form the backend's balance route returns; the
        // account screen must show "$ 5.00000".
        ZemProfile.getInstance().setBalance("5.00000 USD");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("+8801700000001", text(account, R.id.tv_account_phone));
        // The account number shown is the backend's account id for this phone number.
        assertEquals(backend.account("8801700000001").accountId, text(account, R.id.tv_account_number));
        assertEquals("$ 5.00000", text(account, R.id.tvUserBalance));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.2.7", text(about, R.id.tv_about_version));
        about.findViewById(R.id.tv_terms).performClick();
        assertEquals("https://obrevik.app/terms", shadowOf(about).getNextStartedActivity().getDataString());
        // goBack takes a View like a click handler, so null is passed. It must start
        // MainViewActivity.
        about.goBack(null);
        assertStarts(MainViewActivity.class, shadowOf(about).getNextStartedActivity());

        ContactSupportActivity support = Robolectric.buildActivity(ContactSupportActivity.class).setup().get();
        LinearLayout numbers = support.findViewById(R.id.ll_support_numbers);
        // One child view is expected per comma-separated support number.
        assertEquals(2, numbers.getChildCount());
        numbers.getChildAt(0).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+15550100000", shadowOf(support).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutClearsTheAccountAndShowsSplash() {
        MainViewActivity main = settingsOf("8801700000001");
        RecyclerView list = main.findViewById(R.id.rvSettings);
        // The last row is logout.
        row(list, list.getAdapter().getItemCount() - 1).performClick();
        // A new SharedData over the app is used, so the checks read what logout stored rather than
        // the activity's own object.
        SharedData data = new SharedData(app);
        assertFalse(data.isAccountCreated());
        assertEquals("", data.getEmail());
        assertStarts(SplashActivity.class, shadowOf(main).getNextStartedActivity());
        // isFinishing is true only after the activity has called finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void alertDialogCallsBackOnOkAndHidesInactiveCancel() {
        MainViewActivity main = settingsOf("8801700000001");
        // A one-element array is used because the lambda may only capture effectively final
        // locals, while its element can still be changed.
        boolean[] called = new boolean[1];
        CustomDialog.AlertDialogWithCallBack(main, false, "Title", "Delete the log?", "OK", "Cancel", value -> called[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the log?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // With false as the second argument, Cancel must be INVISIBLE, keeping its space, rather
        // than GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(called[0]);
        // Pressing OK must both run the callback and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}
