/*
 * Checks the reward features: the lottery wheel, the watched-ad tile and the daily login bonus,
 * each judged by the balance the test backend records for the signed-up account. Each flow starts
 * with a click and is followed through the latest dialog's message, toasts and the rising balance.
 * dialogMessage() and timer() read the dialog text and the state of a named unique WorkManager
 * job. After a reward, the tests check that the matching SharedData flag is cleared and a timer
 * job is queued for the next one. The lottery test also reads the wheel's private items list by
 * reflection and maps its final rotation to a sector with underPointer().
 */
package app.obrevik;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.obrevik.activity.LotteryActivity;
import app.obrevik.activity.MainViewActivity;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.utils.DailyLoginTimeout;
import app.obrevik.utils.RewardTimeout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rubikstudio.library.LuckyWheelView;
import rubikstudio.library.model.LuckyItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RewardsTest extends AppTest {
    /**
     * Tolerance for comparing balances, which are doubles, e.g. before + 0.05 against the new
     * balance.
     */
    private static final double CENT = 0.000001;

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" rather than null when there is no dialog or no message view, so polling
        // conditions can call equals or startsWith directly.
        return dialog == null || dialog.findViewById(R.id.tvMessage) == null ? ""
                : ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    private WorkInfo.State timer(String name) throws Exception {
        // Blocks on the query's future; null means no job of that name was ever enqueued.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        return infos.isEmpty() ? null : infos.get(0).getState();
    }

    /** The position of the sector under the top pointer (canvas angle 270) where the wheel has stopped. */
    private static int underPointer(LuckyWheelView wheel, int sectors) {
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again puts the angle
        // in [0, 360). Rotation 45 gives 225, which with six 60-degree sectors is sector 3;
        // rotation 300 gives -30, then 330, which is sector 5.
        float pointer = ((270 - wheel.getRotation()) % 360 + 360) % 360;
        return (int) (pointer / (360f / sectors));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lotteryCreditsTheSectorUnderThePointerAndSchedulesTheNext() throws Exception {
        Field items = LuckyWheelView.class.getDeclaredField("items");
        items.setAccessible(true);
        LotteryActivity lottery = null;
        int sector = 0;
        // A mapping stuck at the first sector would also report 0, so spins repeat, up to 20,
        // until one stops elsewhere.
        for (int spin = 0; spin < 20 && sector == 0; spin++) {
            SharedData data = signedUp("8801700000002");
            data.setSpinRewardList(new ArrayList<>(Arrays.asList("0.01", "0.02", "0.05", "0.10", "0.20", "0.50")));
            // A fresh transaction id each pass, so no spin reuses an earlier one's claim.
            data.setLotteryTransactionsID("lottery-" + System.nanoTime());
            data.setShouldLotteryTimeout(true);
            data.setSpinningIntervalInSec(3600);
            data.save();
            double before = backend.account("8801700000002").balance;
            lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
            lottery.findViewById(R.id.play).performClick();
            // Before any credit arrives, the tap has shown the ad prompt and disabled play.
            assertEquals("Watch ads to spin!", dialogMessage());
            assertFalse(lottery.findViewById(R.id.play).isEnabled());
            waitFor("reward", () -> backend.account("8801700000002").balance > before);
            LuckyWheelView wheel = lottery.findViewById(R.id.luckyWheel);
            List<LuckyItem> shown = (List<LuckyItem>) items.get(wheel);
            sector = underPointer(wheel, shown.size());
            double won = backend.account("8801700000002").balance - before;
            // The credited amount must equal the text of the sector under the pointer, e.g. 0.10
            // for sector 3 of the six rewards set above.
            assertEquals("sector " + sector, Double.parseDouble(shown.get(sector).text), won, CENT);
        }
        assertNotEquals("a spin stops on a sector other than the first", 0, sector);
        waitFor("reward dialog", () -> dialogMessage().startsWith("You got"));
        // After the reward, the timeout flag is cleared and the LOTTERY job is queued for the next
        // spin.
        assertFalse(new SharedData(app).shouldLotteryTimeout());
        assertEquals(WorkInfo.State.ENQUEUED, timer(RewardTimeout.LOTTERY));
        assertStarts(MainViewActivity.class, nextStarted(lottery));
    }

    @Test
    public void lotteryWithOneOrNoStoredRewardSpinsSafelyAndAFailedClaimGoesHome() throws Exception {
        SharedData data = signedUp("8801700000002");
        data.setSpinRewardList(new ArrayList<>(Arrays.asList("0.05")));
        data.setLotteryTransactionsID("lottery-" + System.nanoTime());
        data.save();
        double before = backend.account("8801700000002").balance;
        Robolectric.buildActivity(LotteryActivity.class).setup().get().findViewById(R.id.play).performClick();
        waitFor("reward", () -> backend.account("8801700000002").balance > before);
        // A single stored reward is credited as exactly 0.05.
        assertEquals(before + 0.05, backend.account("8801700000002").balance, CENT);

        data.setSpinRewardList(new ArrayList<>());
        data.save();
        Robolectric.buildActivity(LotteryActivity.class).setup().get().findViewById(R.id.play).performClick();
        // With no rewards stored, the ad still runs and closes, but nothing is credited.
        waitFor("ad over", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 0.05, backend.account("8801700000002").balance, CENT);

        data.setSpinRewardList(new ArrayList<>(Arrays.asList("0.01", "0.02")));
        // The reward URL on port 1 is expected to fail; the failure is reported and sends the user
        // back to main.
        data.setAddLotteryRewardURL(backend.encode("http://127.0.0.1:1/lottery"));
        data.save();
        LotteryActivity failing = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        failing.findViewById(R.id.play).performClick();
        waitForToast("Please Check Your Internet");
        assertStarts(MainViewActivity.class, nextStarted(failing));
    }

    @Test
    public void watchedAdPostsTheRewardHidesTheTileAndSchedulesTheNext() throws Exception {
        SharedData data = signedUp("8801700000002");
        data.setShouldWatchAdTimeout(true);
        data.setWatchAdIntervalInSec(1800);
        data.save();
        MainViewActivity main = settingsOf("8801700000002");
        // Seeing the balance formatted to five decimals confirms main has loaded the account
        // before the tile is used.
        waitForBalance(main, String.format("$ %.5f", backend.account("8801700000002").balance));
        View tile = main.findViewById(R.id.ll_watch_ads);
        assertEquals(View.VISIBLE, tile.getVisibility());
        // The tap is made only after the rewarded ad has loaded.
        waitFor("rewarded ad", () -> app.mRewardedVideoAd.isLoaded());
        double before = backend.account("8801700000002").balance;
        tile.performClick();
        waitForToast("You got 0.02 USD");
        assertEquals(before + 0.02, backend.account("8801700000002").balance, CENT);
        // After the reward, the tile is hidden, its flag is cleared and the WATCH_AD job is
        // queued.
        assertEquals(View.GONE, tile.getVisibility());
        assertFalse(new SharedData(app).shouldWatchAdTimeout());
        assertEquals(WorkInfo.State.ENQUEUED, timer(RewardTimeout.WATCH_AD));
    }

    @Test
    public void dailyLoginShowsTheAdFirstThenPostsOncePerTransaction() throws Exception {
        signedUp("8801700000002");
        MainViewActivity main = settingsOf("8801700000002");
        waitForBalance(main, String.format("$ %.5f", backend.account("8801700000002").balance));
        double before = backend.account("8801700000002").balance;
        main.findViewById(R.id.ll_daily_login).performClick();
        assertEquals("Watch Ads to claim daily free bonus!", dialogMessage());
        // The ad prompt comes before the credit; "You got 0.01 USD" marks the single posting.
        waitFor("daily reward", () -> dialogMessage().equals("You got 0.01 USD"));
        assertEquals(before + 0.01, backend.account("8801700000002").balance, CENT);
        assertTrue(new SharedData(app).isDailyRewarded());

        // A second claim reuses the same transaction id and is answered with "Time out" and no new
        // credit.
        main.findViewById(R.id.ll_daily_login).performClick();
        waitFor("same transaction refused", () -> dialogMessage().equals("Time out"));
        assertEquals(before + 0.01, backend.account("8801700000002").balance, CENT);

        String used = new SharedData(app).getDailyLoginTransactionsID();
        // Running the timeout job directly sets the timeout flag, clears the rewarded flag and
        // replaces the transaction id with a new one.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(DailyLoginTimeout.class));
        waitFor("daily timeout", () -> new SharedData(app).shouldDailyLoginTimeout());
        assertFalse(new SharedData(app).isDailyRewarded());
        assertNotEquals(used, new SharedData(app).getDailyLoginTransactionsID());
    }
}
