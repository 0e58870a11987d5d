/*
 * Each test signs up an account and runs the main or call screen against the backend's SIP server.
 * It then waits for the screen to show the call's progress, and checks what the server recorded
 * for that call (its events and final status) and the row written to the call log. startMain waits
 * for registration before a test goes on. dial and ringIn start an outgoing or incoming call, and
 * drag sends a touch gesture to the accept slider.
 */
package app.obrevik;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.obrevik.activity.CallActivity;
import app.obrevik.activity.MainViewActivity;
import app.obrevik.call.R;
import app.obrevik.db.DBHandlerCallLog;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;
import app.obrevik.fragment.ContactsFragment;
import app.obrevik.fragment.DialerFragment;
import app.obrevik.fragment.RecentsFragment;
import app.obrevik.model.StoreCallLog;

import backend.SipServer;

import java.time.Duration;

import org.junit.Test;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends AppTest {
    /**
     * Set by startMain and reused by dial and ringIn.
     */
    private MainViewActivity main;

    private void startMain(String number) {
        signedUp(number);
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        TextView status = main.findViewById(R.id.statusText);
        // The status reads "Online" only after the registrar accepts the account, so later steps
        // can place calls.
        waitFor("registration", () -> "Online".equals(status.getText().toString()));
    }

    private SipServer.CallRecord lastCallTo(String number) {
        SipServer.CallRecord last = null;
        for (SipServer.CallRecord call : backend.sip.calls.values()) {
            // The record with the highest id is the most recent call to that number. The result is
            // null when there was no such call.
            if (call.number.equals(number) && (last == null || call.id > last.id)) last = call;
        }
        return last;
    }

    private StoreCallLog loggedCall(String number) {
        StoreCallLog[] found = new StoreCallLog[1];
        waitFor("call log row for " + number, () -> {
            // Rescans every row on each pass and keeps the last one that matches.
            for (StoreCallLog row : new DBHandlerCallLog(app).getAllData()) if (row.getNumber().equals(number)) found[0] = row;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void mainScreenRegistersSwitchesTabsAndAsksBeforeExit() {
        startMain("8801700000001");
        // A binding under the account's number shows that the REGISTER request reached the server.
        assertTrue(backend.sip.bindings.containsKey("8801700000001"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_online_view_top).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.support_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.dialpad).getVisibility());
        main.findViewById(R.id.openContactPage).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactsFragment);
        main.findViewById(R.id.openCallLogPage).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecentsFragment);
        // The first back press returns from the recents page to the dialer, and the second opens
        // the exit dialog.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DialerFragment);
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("Do you want to exit?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // An intent that has a contact number but no page name still opens the dialer.
        MainViewActivity withOtherExtras = Robolectric.buildActivity(MainViewActivity.class, new Intent().putExtra(MainViewActivity.CONTACT_NUMBER, "1001")).setup().get();
        assertTrue(withOtherExtras.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DialerFragment);
    }

    @Test
    public void registrationStatusFollowsTheRegistrarsAnswer() {
        SharedData data = signedUp("8801700000002");
        // A wrong password gives "Wrong password" in the accent color. Later, an unknown user,
        // registered again through initPjSip, gives "User not found" in the offline color.
        data.setSipPass("not-the-password");
        data.save();
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        waitFor("refusal", () -> !ZemProfile.getInstance().getStatusText(main).isEmpty());
        assertEquals("Wrong password", ZemProfile.getInstance().getStatusText(main));
        assertEquals(main.getResources().getColor(R.color.colorAccent), ZemProfile.getInstance().getStatusColor(main));
        assertEquals("Offline", text(main, R.id.statusText));

        data.setSipUser("15559990000");
        data.save();
        ZemProfile.getInstance().initPjSip(main, true);
        waitFor("not found", () -> ZemProfile.getInstance().getStatusText(main).equals("User not found"));
        assertEquals(main.getResources().getColor(R.color.colorOffline), ZemProfile.getInstance().getStatusColor(main));
    }

    @Test
    public void dialedCallRingsConnectsHoldsSendsDtmfAndIsLogged() throws Exception {
        startMain("8801700000001");
        main.findViewById(R.id.openDialPage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialpad).getVisibility());
        for (char digit : "447700900123".toCharArray()) {
            // Key ids follow the pattern "key_" plus the digit, so each digit is pressed by
            // looking up its id.
            int id = main.getResources().getIdentifier("key_" + digit, "id", main.getPackageName());
            main.findViewById(id).performClick();
        }
        // Asks the backend to delay the answer by 1500 ms, so that "Ringing…" can be seen before
        // "Connected". The setting is cleared once the call screen is set up.
        System.setProperty("backend.answer.ms", "1500");
        main.findViewById(R.id.btn_call).performClick();
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, nextStarted(main)).setup();
        CallActivity call = screen.get();
        System.clearProperty("backend.answer.ms");
        waitFor("ringing", () -> text(call, R.id.callview_callStatus).equals("Ringing…"));
        waitFor("connected", () -> text(call, R.id.callview_callStatus).equals("Connected"));
        // A duration other than 00:00:00 shows that the timer started after the call was answered.
        waitFor("duration", () -> !text(call, R.id.callview_callDuration).equals("00:00:00"));
        SipServer.CallRecord record = lastCallTo("447700900123");

        // A proximity value of 0 takes the wake lock, which must be released when the screen
        // pauses.
        call.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)).setValues(new float[]{0}).build());
        PowerManager.WakeLock proximity = ShadowPowerManager.getLatestWakeLock();
        assertTrue(proximity.isHeld());
        screen.pause();
        assertFalse("the proximity lock is released when the screen pauses", proximity.isHeld());
        screen.resume();

        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        call.findViewById(R.id.call_mute_button).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.call_loudSpeaker_button).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        // Hold sends a re-INVITE with sendonly and unhold sends one with sendrecv. The server
        // records both in the call's events.
        call.findViewById(R.id.call_hold_button).performClick();
        waitFor("hold", () -> record.events.contains("re-INVITE:sendonly"));
        call.findViewById(R.id.call_hold_button).performClick();
        waitFor("unhold", () -> record.events.contains("re-INVITE:sendrecv"));
        call.findViewById(R.id.call_dtmf_button).performClick();
        waitFor("keypad", () -> call.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment keypad = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("dialog");
        // Key 5 on the keypad dialog must reach the server as an INFO carrying 5.
        keypad.getDialog().findViewById(R.id.button5).performClick();
        waitFor("DTMF", () -> record.events.contains("INFO:5"));

        call.findViewById(R.id.callview_hangup_button).performClick();
        waitFor("BYE", () -> record.events.contains("BYE"));
        assertTrue(call.isFinishing());
        assertEquals("Dialed call", loggedCall("447700900123").getCallType());
        assertEquals("447700900123", new SharedData(app).getLastDialedNumber());
    }

    /** Types the number on the dial page and calls it. */
    private CallActivity dial(String number) throws Exception {
        startMain("8801700000001");
        main.findViewById(R.id.openDialPage).performClick();
        ((TextView) main.findViewById(R.id.et_dial_number)).setText(number);
        main.findViewById(R.id.btn_call).performClick();
        return launch(nextStarted(main));
    }

    @Test
    public void callEndingBeforeTheFirstSecondStopsTheDurationTimer() throws Exception {
        CallActivity call = dial("447700900123");
        // The main looper's clock stands still while the call is answered and hung up.
        long end = System.currentTimeMillis() + 20000;
        // Polls the call's own state instead of the screen, because only real time passes here.
        while (ZemProfile.currentCall == null || ZemProfile.currentCall.getInfo().getState() != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            assertTrue("call confirmed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        backend.sip.hangUp(lastCallTo("447700900123"));
        while (ZemProfile.currentCall != null) {
            assertTrue("call ended", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Advances the clock by 3 s only after the call has ended, so a duration that stays
        // 00:00:00 shows the timer was stopped, not just that time never passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
        assertEquals("00:00:00", text(call, R.id.callview_callDuration));
    }

    @Test
    public void numberWithoutRateIsNotFound() throws Exception {
        CallActivity call = dial("2125550100");
        waitFor("call screen closed", call::isFinishing);
        // The server refuses a number it has no rate for with 404, and the call screen closes.
        assertEquals(404, lastCallTo("2125550100").finalStatus);
    }

    private CallActivity ringIn(String number) throws Exception {
        startMain(number);
        // The server calls the account. The call screen is started from the application, so its
        // intent is read from the application's shadow.
        backend.sip.call(number, "15550100000");
        Intent[] next = new Intent[1];
        waitFor("incoming call screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        CallActivity call = launch(next[0]);
        // Runs pending posts so the accept slider's visibility is settled before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.container_accept).getVisibility());
        return call;
    }

    private static void drag(CallActivity call, int targetId) {
        // Finds the centers of the handle and the target in the slider's coordinates. The gesture
        // goes down on the handle and ends on the target, because the drop is tested at the point
        // where the finger is released.
        ViewGroup slider = call.findViewById(R.id.container_accept);
        Rect from = new Rect(), to = new Rect();
        View handle = call.findViewById(R.id.image_accept), target = call.findViewById(targetId);
        handle.getDrawingRect(from);
        slider.offsetDescendantRectToMyCoords(handle, from);
        target.getDrawingRect(to);
        slider.offsetDescendantRectToMyCoords(target, to);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to.centerX(), to.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to.centerX(), to.centerY(), 0));
    }

    @Test
    public void incomingCallAcceptedBySliderIsAnsweredAndLogged() throws Exception {
        CallActivity call = ringIn("8801700000003");
        SipServer.CallRecord record = lastCallTo("8801700000003");
        // The server recorded a 180 for the call, the ringing answer sent by the app.
        assertTrue(record.events.contains("180"));
        // Dropping on the right target accepts the call: the caller gets 200 OK and the slider is
        // hidden.
        drag(call, R.id.container_right);
        waitFor("200 OK to the caller", () -> record.finalStatus == 200);
        assertEquals(View.GONE, call.findViewById(R.id.container_accept).getVisibility());
        waitFor("connected", () -> text(call, R.id.callview_callStatus).equals("Connected"));
        waitFor("duration", () -> !text(call, R.id.callview_callDuration).equals("00:00:00"));
        backend.sip.hangUp(record);
        waitFor("call screen closed", call::isFinishing);
        assertEquals("Incoming call", loggedCall("15550100000").getCallType());
    }

    @Test
    public void incomingCallDroppedOnRejectIsBusyAndMissed() throws Exception {
        CallActivity call = ringIn("8801700000003");
        // Dropping on the left target rejects the call with 486, and it is logged as missed with
        // no call left ongoing.
        drag(call, R.id.container_left);
        SipServer.CallRecord record = lastCallTo("8801700000003");
        waitFor("486 to the caller", () -> record.finalStatus == 486);
        waitFor("call screen closed", call::isFinishing);
        assertEquals("Missed call", loggedCall("15550100000").getCallType());
        assertFalse(ZemProfile.getInstance().isCallOngoing());
    }
}
