/*
 * Holds what the test classes share. A backend is started once per test class. Before each test,
 * WorkManager is set to run work at once, the SIP engine and the profile singleton are cleared,
 * and contacts, permissions and media are set up. Helper methods advance the main looper's clock
 * until UI or backend conditions are met, read started intents, and lay out lists. signedUp writes
 * the stored data that screens read, so it must run before an activity is built.
 */
package app.obrevik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.obrevik.activity.MainViewActivity;
import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.MyApp;
import app.obrevik.engine.ZemProfile;

import backend.Backend;

import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the backend stand-in runs in this process; each test starts with a fresh SIP engine. */
@RunWith(AppRunner.class)
public abstract class AppTest {
    /**
     * Static, so the backend's accounts and balances carry over from one test to the next within a
     * class.
     */
    protected static Backend backend;
    protected MyApplication app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Before
    public void resetApp() throws Exception {
        app = MyApplication.getInstance();
        // Runnable::run makes enqueued work run on the calling thread before enqueue returns, so
        // tests don't need to wait for workers.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(Runnable::run), true));
        // Destroys the native library only when a previous test created an endpoint, and then
        // clears the static call state.
        if (ZemProfile.app != null) MyApp.ep.libDestroy();
        ZemProfile.app = null;
        ZemProfile.currentCall = null;
        // The singleton field is private, so reflection sets it to null and the next getInstance
        // call builds a fresh profile.
        Field instance = ZemProfile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseAuth.getInstance().signOut();
        FakeContacts.contacts.clear();
        // Serves the contacts authority from FakeContacts, so contact screens read the static list
        // that was cleared above.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        // Gives the ringing sound known media info, a 1000 ms duration and no preparation delay,
        // so the shadow media player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ringing)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper, letting its clock move on, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s wall-clock limit. Each pass advances the looper's clock by 50 ms and sleeps 20
        // ms, so background threads for SIP and HTTP also get time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Compares only the latest toast, so two identical toasts in a row can't be told apart.
        // Tests put a different message between repeats.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another, and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        // An array lets the lambda keep the intent. getNextStartedActivity removes the intent it
        // returns, so the intent must be captured on the pass where it is non-null.
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + activity.getLocalClassName(), () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull(intent);
        // The intent must name its component explicitly, because the activity class is loaded from
        // that name.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static void assertStarts(Class<? extends Activity> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Measures and lays out a list so that its rows exist, and returns the row at that position. */
    protected static View row(RecyclerView list, int position) {
        // Uses a fixed 1080×4000 size. Only rows that fit inside it are bound, and for any other
        // position findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The settings page of the main screen, as the app opens it when coming back from a sub-screen. */
    protected MainViewActivity settingsOf(String number) {
        // Signs up again only when a different number is stored as the SIP user.
        if (!new SharedData(app).getSipUser().equals(number)) signedUp(number);
        return Robolectric.buildActivity(MainViewActivity.class, new Intent().putExtra("pageName", "settings")).setup().get();
    }

    /** Waits until the balance API has answered and the settings page shows it. */
    protected static void waitForBalance(MainViewActivity main, String shown) {
        TextView balance = main.findViewById(R.id.tvUserBalance);
        waitFor("balance " + shown, () -> shown.equals(balance.getText().toString()));
    }

    /** Stores what launch and sign-up store for a backend account, as if the user had registered. */
    protected SharedData signedUp(String number) {
        // The account supplies the password, account id and referral code.
        Backend.Account account = backend.account(number);
        SharedData data = new SharedData(app);
        data.setTos(true);
        data.setEmail("user@example.com");
        data.setAccountCreated(true);
        data.setNumber(number);
        data.setSipUser(number);
        data.setSipPass(account.password);
        data.setAccountNumber(account.accountId);
        data.setSipServer("127.0.0.1:" + backend.sipPort);
        String server = "http://127.0.0.1:" + backend.httpPort + "/";
        // Each URL is stored in the form that backend.encode gives, since the app reads them
        // through that encoding.
        data.setConfigUrl(backend.encode(server + "configuration"));
        data.setControlUrl(backend.encode(server + "control"));
        data.setBalanceUrl(backend.encode(server + "balance/"));
        data.setTransferUrl(backend.encode(server + "transfer"));
        data.setRechargeUrl(backend.encode(server + "voucher"));
        data.setPaymentUrl(backend.encode(server + "payment"));
        data.setRateListUrl(backend.encode(server + "rates"));
        data.setReferActivateURL(backend.encode(server + "referral"));
        data.setAddLotteryRewardURL(backend.encode(server + "lottery"));
        data.setAddWatchVideoRewardURL(backend.encode(server + "watch-video"));
        data.setAddRewardURL(backend.encode(server + "daily"));
        data.setReferralCode(account.referralCode);
        data.save();
        return data;
    }
}
