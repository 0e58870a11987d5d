/*
 * Checks the launch flow: the splash screen reads remote configuration and control settings into
 * SharedData, then routes to the terms, email, registration or main screen. Most tests seed
 * SharedData with backend URLs encoded by backend.encode, save it, and then build SplashActivity,
 * whose setup runs the fetch and the routing. One test serves its own configuration document from
 * a local HttpServer. Another calls the splash's private interval checks by reflection on an
 * activity that was never set up. The terms and email screens are driven by clicks and checked by
 * what they store and the screen they start.
 */
package app.obrevik;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import app.obrevik.activity.EmailActivity;
import app.obrevik.activity.MainViewActivity;
import app.obrevik.activity.RegisterActivity;
import app.obrevik.activity.SplashActivity;
import app.obrevik.activity.TOSActivity;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    @Test
    public void launchReadsConfigAndControlThenRoutesToTerms() throws Exception {
        // With nothing stored yet, the splash starts the terms screen. The values asserted below
        // must already be saved by then.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarts(TOSActivity.class, nextStarted(splash));
        SharedData data = new SharedData(app);
        // The stored URLs point at the backend's HTTP port, so later screens talk to the same test
        // server.
        assertEquals("http://127.0.0.1:" + backend.httpPort + "/configuration", data.getConfigUrl());
        assertEquals("http://127.0.0.1:" + backend.httpPort + "/lottery", data.getAddLotteryRewardURL());
        assertEquals("http://127.0.0.1:" + backend.httpPort + "/daily", data.getAddRewardURL());
        assertEquals("obrevik-store", data.getStoreUser());
        assertTrue(data.isEnabledSsl());
        assertEquals(3600, data.getSpinningIntervalInSec());
        // There are seven daily bonus amounts, the seventh being "0.10", and six wheel rewards.
        assertEquals(7, data.getDailyBonusList().size());
        assertEquals("0.10", data.getDailyBonusList().get(6));
        assertEquals(6, data.getSpinRewardList().size());
        assertTrue(data.shouldLotteryTimeout());
    }

    @Test
    public void configWithoutConfigUrlStoresNothing() throws Exception {
        AtomicBoolean served = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the Firestore URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The document holds a login URL but no configuration URL.
            byte[] body = ("{\"LoginURL\":\"" + backend.encode("http://127.0.0.1/signup") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.set(true);
        });
        server.start();
        try {
            // The property is set before app.ref is replaced, so the new document reference is
            // taken while the URL points at this server.
            System.setProperty("firestore.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            app.ref = FirebaseFirestore.getInstance().document("config/app");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Waiting on the served flag proves the splash fetched this document before the
            // asserts run.
            waitFor("config document read", served::get);
            waitFor("pending work done", () -> true);
            // A document without a configuration URL leaves even its login URL unstored, and the
            // splash starts no screen.
            assertEquals("", new SharedData(app).getLoginUrl());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Cleared in finally so that later tests do not reach the stopped server through the
            // property.
            System.clearProperty("firestore.url");
            server.stop(0);
        }
    }

    @Test
    public void routingFollowsTermsThenAccountThenEmail() throws Exception {
        // Each row is {terms accepted, account created, stored email, expected screen}. Terms are
        // checked first, then the account, then the email: row four has an empty email but a
        // created account, and it still goes to main.
        Object[][] cases = {
                {false, false, "", TOSActivity.class},
                {true, false, "", EmailActivity.class},
                {true, false, "user@example.com", RegisterActivity.class},
                {true, true, "", MainViewActivity.class}};
        for (Object[] c : cases) {
            SharedData data = new SharedData(app);
            // Every pass saves working URLs again so the splash's fetch succeeds before it routes.
            data.setConfigUrl(backend.encode("http://127.0.0.1:" + backend.httpPort + "/configuration"));
            data.setControlUrl(backend.encode("http://127.0.0.1:" + backend.httpPort + "/control"));
            data.setTos((Boolean) c[0]);
            data.setAccountCreated((Boolean) c[1]);
            data.setEmail((String) c[2]);
            data.save();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertStarts(((Class<?>) c[3]).asSubclass(android.app.Activity.class), nextStarted(splash));
        }
    }

    @Test
    public void unreachableControlApiIsReported() {
        SharedData data = new SharedData(app);
        data.setConfigUrl(backend.encode("http://127.0.0.1:" + backend.httpPort + "/configuration"));
        // Nothing is expected to listen on port 1, so the control fetch fails; the splash reports
        // this and stays put.
        data.setControlUrl(backend.encode("http://127.0.0.1:1/control"));
        data.save();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForToast("Please Check Your Internet");
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void intervalsBelowFifteenMinutesAreNotStored() throws Exception {
        // Built without setup, so the splash runs no lifecycle and neither fetches nor routes
        // while its private checks are called.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        SharedData data = new SharedData(app);
        data.setSpinningIntervalInSec(1800);
        data.setWatchAdIntervalInSec(1800);
        data.save();
        Method lottery = SplashActivity.class.getDeclaredMethod("checkSchedulersForLottery", int.class);
        Method watchAd = SplashActivity.class.getDeclaredMethod("checkSchedulersForWatchAds", int.class);
        lottery.setAccessible(true);
        watchAd.setAccessible(true);
        // 600 and 899 are below 900 seconds and leave the stored 1800 in place. 900 and 3600 are
        // stored, so 900 itself is accepted.
        lottery.invoke(splash, 600);
        watchAd.invoke(splash, 899);
        assertEquals(1800, new SharedData(app).getSpinningIntervalInSec());
        assertEquals(1800, new SharedData(app).getWatchAdIntervalInSec());
        lottery.invoke(splash, 900);
        watchAd.invoke(splash, 3600);
        assertEquals(900, new SharedData(app).getSpinningIntervalInSec());
        assertEquals(3600, new SharedData(app).getWatchAdIntervalInSec());
    }

    @Test
    public void termsShowTheBundledPageAndAcceptingRoutesOn() throws Exception {
        TOSActivity tos = Robolectric.buildActivity(TOSActivity.class).setup().get();
        WebView page = tos.findViewById(R.id.web_view);
        // The page is the bundled asset. Its text is read straight from the app's assets to
        // confirm it holds terms content.
        assertEquals("file:///android_asset/terms.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(app.getAssets().open("terms.html").readAllBytes(), StandardCharsets.UTF_8).contains("Terms of Service"));
        // Accepting stores the terms flag and then moves to the email screen.
        tos.findViewById(R.id.tos).performClick();
        assertTrue(new SharedData(app).isTos());
        assertStarts(EmailActivity.class, nextStarted(tos));
    }

    @Test
    public void emailIsCheckedThenStoredOrSkipped() throws Exception {
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
        EditText field = email.findViewById(R.id.et_email);
        // An empty field and a malformed address each raise their own toast and keep the user on
        // this screen.
        email.findViewById(R.id.btn_save_email).performClick();
        waitForToast("Email cannot be empty");
        field.setText("not-an-address");
        email.findViewById(R.id.btn_save_email).performClick();
        waitForToast("Invalid email address");
        assertNull(shadowOf(email).getNextStartedActivity());
        field.setText("user@example.com");
        email.findViewById(R.id.btn_save_email).performClick();
        assertEquals("user@example.com", new SharedData(app).getEmail());
        assertStarts(RegisterActivity.class, nextStarted(email));

        // A fresh screen for the skip path. Skipping overwrites the address saved above with an
        // empty email, still goes to registration, and creates no account.
        EmailActivity skipping = Robolectric.buildActivity(EmailActivity.class).setup().get();
        skipping.findViewById(R.id.btn_skip_email).performClick();
        assertEquals("", new SharedData(app).getEmail());
        assertStarts(RegisterActivity.class, nextStarted(skipping));
        assertFalse(new SharedData(app).isAccountCreated());
    }
}
