package app.obrevik;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.obrevik.activity.SplashActivity;
import app.obrevik.call.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the backend stand-in, launches SplashActivity in
 * Robolectric against it and prints each screen it shows. Not part of the test run.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.httpPort + " and sip:127.0.0.1:" + backend.sipPort);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView version = splash.findViewById(R.id.tv_version);
        boolean font = version.getTypeface().equals(ResourcesCompat.getFont(splash, R.font.poppins_medium));
        System.out.println("SplashActivity launched with layout " + splash.getResources().getResourceEntryName(R.layout.activity_splash)
                + ": \"" + version.getText() + "\"" + (font ? " in font poppins_medium" : ""));
        Activity next = launch(nextStarted(splash));
        System.out.println("Landed on " + next.getClass().getSimpleName());
    }
}
