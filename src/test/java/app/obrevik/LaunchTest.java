package app.obrevik;

import android.content.Intent;

import app.obrevik.activity.SplashActivity;
import app.obrevik.activity.TOSActivity;
import app.obrevik.db.SharedData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTest {
    @Test
    public void launchReadsConfigAndControlThenRoutesToTerms() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertStarts(TOSActivity.class, next);
        SharedData data = new SharedData(app);
        assertEquals("http://127.0.0.1:" + backend.httpPort + "/configuration", data.getConfigUrl());
        assertEquals("http://127.0.0.1:" + backend.httpPort + "/lottery", data.getAddLotteryRewardURL());
        assertEquals(3600, data.getSpinningIntervalInSec());
        assertEquals(6, data.getDailyBonusList().size());
    }
}
