/*
 * Runs the in-call screen for the single SIP call held by ZemProfile, for both incoming and
 * outgoing calls. It drives answer, reject, hang-up, mute, speaker, hold and DTMF. Call state
 * arrives through notifyCallState, is cached in the static lastCallInfo and is drawn on the UI
 * thread by updateCallState, which closes the screen once the call ends. onResume registers the
 * activity as call and duration listener and arms the proximity sensor and wake lock; onPause
 * detaches them again. A local CallService.ACTION_CLOSE broadcast hangs up from outside, and a
 * banner ad appears when the parsed balance is below one.
 */
package app.obrevik.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.engine.CallService;
import app.obrevik.engine.ZemProfile;
import app.obrevik.fragment.DtmfDialogFragment;
import app.obrevik.utils.ConstrainedDragAndDropView;
import app.obrevik.utils.ContactUtils;

import com.google.android.gms.ads.AdView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The activity implements every listener itself, so clicks, proximity readings, call-state changes
 * and duration ticks all arrive on this one instance.
 */
public class CallActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener, ZemProfile.CallListener, ZemProfile.CallDurationListener {




    TextView callerName,callerNumber, callDuration, callStatus;
    ImageView callerImage;
    ImageView hangupButton;
    LinearLayout loudSpeakerButton;
    LinearLayout muteButton;
    LinearLayout dtmfButton;
    ConstrainedDragAndDropView acceptContainer;
    View acceptView;
    RippleBackground rippleBackground;
    LinearLayout callControlContainer;
    LinearLayout holdButton;
    ImageView loudSpeakerIcon,holdIcon,muteIcon;
    AdView adView;

    MediaPlayer mediaPlayer;
    Animation shakeAnimation;
    LocalBroadcastManager localBroadcastManager;
    /**
     * The three toggle flags start false and change only in their toggle methods. Each click flips
     * one flag, and the button background and icon follow it.
     */
    boolean speakerOn = false;
    boolean muted = false;
    boolean onHold = false;
    public static Handler handler_;
    private AudioManager audio;
    /**
     * These fields are static, so they are shared across instances; initSensors reassigns all four
     * on every onResume.
     */
    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;
    private static SensorManager mSensorManager;
    private static Sensor mSensor;
    /**
     * This default is kept when the reflective lookup in initSensors fails.
     */
    private int wakeLockType = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    /**
     * The cached state is static, so it outlives the activity. refreshCallState falls back to it
     * when no current call exists, and onSensorChanged stops listening while it is null.
     */
    private static CallInfo lastCallInfo;

    /**
     * The receiver is registered with the local broadcast manager in onCreate and unregistered in
     * onDestroy. Only the ACTION_CLOSE action leads to hangUp.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CallService.ACTION_CLOSE)) {
                hangUp();
            }
        }
    };
    /**
     * This holds the last non-empty status text. updateCallState puts it back whenever a state
     * produces no text of its own.
     */
    String lastStatusText = "Calling..";


    /**
     * The number is cut out of the SIP URI and shown first; the contact name and photo are looked
     * up afterwards, and only with READ_CONTACTS granted. Any exception is printed, so a failed
     * lookup leaves the fields already set as they are.
     */
    private void updateUI(String number) {

        try {
            String displayName = formatPhoneNumber(number);
            // A leading "z" is dropped, so "<sip:z1001@host>" becomes "z1001" and then "1001". The
            // shortened form is also the key used for the contact lookup.
            if (displayName.startsWith("z")){
                displayName = displayName.substring(1,displayName.length());
            }

            callerNumber.setText(displayName);
            String[] permissionsRequired = {Manifest.permission.READ_CONTACTS};
            ContactUtils contactUtils = new ContactUtils(CallActivity.this);
            if (hasPermissions(CallActivity.this, permissionsRequired)) {
                String caller = contactUtils.getName(displayName);
                if (caller != null && !caller.equals("")) {
                    callerName.setText(caller);
                } else {
                    callerName.setText("");
                }
                Bitmap image = contactUtils.getLargeContactsPhoto(displayName);
                // The image is set only when a photo is found, so the layout's default picture
                // stays otherwise.
                if (image != null) {
                    callerImage.setImageBitmap(image);
                }
            } else {
                callerName.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * This toggles despite its name. It flips the system microphone mute through AudioManager and
     * swaps the button look to match.
     */
    private void enableMuteButton() {

        if (!muted) {
            audio.setMicrophoneMute(true);
            muteButton.setBackgroundResource(R.drawable.call_view_icon_selected);
            muteIcon.setImageResource(R.drawable.ic_mute_on);
            muted = true;

        } else {
            audio.setMicrophoneMute(false);
            muted = false;
            muteButton.setBackgroundResource(R.drawable.call_view_icon);
            muteIcon.setImageResource(R.drawable.ic_mute_off);
        }

    }

    /**
     * This toggles speakerphone routing. Both branches first set MODE_IN_CALL before switching the
     * speaker on or off.
     */
    private void enableSpeakerPhone() {
        if (!speakerOn) {
            audio.setMode(AudioManager.MODE_IN_CALL);
            audio.setSpeakerphoneOn(true);
            speakerOn = true;
            loudSpeakerButton.setBackgroundResource(R.drawable.call_view_icon_selected);
            loudSpeakerIcon.setImageResource(R.drawable.ic_loudspeaker_selected);
        } else {
            audio.setMode(AudioManager.MODE_IN_CALL);
            audio.setSpeakerphoneOn(false);
            speakerOn = false;
            loudSpeakerButton.setBackgroundResource(R.drawable.call_view_icon);
            loudSpeakerIcon.setImageResource(R.drawable.ic_loudspeaker);
        }
    }


    // Extracts the user part (or display name) from a SIP URI

    private String formatPhoneNumber(String caller_id) {
        // Group 1 is an optional quoted display name and group 2 the user part before "@", for sip
        // or sips. For "\"Alice\" <sip:1001@host>" it returns "1001"; with an empty user part, as
        // in "\"Alice\" <sip:@host>", it returns "Alice".
        Pattern pattern = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
        Matcher matches = pattern.matcher(caller_id);

        if (matches.matches()) {
            if (!TextUtils.isEmpty(matches.group(2)))
                return matches.group(2);
            else if (!TextUtils.isEmpty(matches.group(1)))
                return matches.group(1);
        }
        // Input the pattern does not match in full, such as a bare "1001", comes back unchanged.
        return caller_id;
    }

    /**
     * This returns true below API 23 or when the context or array is null, because runtime grants
     * exist only from API 23. It returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

    /**
     * "USD" is removed before parsing. Float.parseFloat trims whitespace, so "0.50 USD" gives 0.5,
     * which shows and loads the ad, while "5.00USD" hides it. A null or unparsable balance throws,
     * and the exception is caught, leaving the ad at its layout visibility.
     */
    private void initBannerAd() {

        try {
            String balance = ZemProfile.getInstance().getBalance().replace("USD", "");
            Float credit = Float.parseFloat(balance);
            if (credit < 1) {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(MyApplication.getInstance().adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This compares class names against every running service the ActivityManager reports. It is
     * used so that stopService is called only while CallService runs.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog is tagged "dialog" and receives the pjsua2 call id used for sending tones.
     */
    private void showDialpad(int callId) {
        DtmfDialogFragment dialpadFragment = DtmfDialogFragment.newInstance(callId);

        dialpadFragment.show(getSupportFragmentManager(), "dialog");
    }


    /**
     * This maps a pjsua2 CallInfo to status text and layout changes, and ends the screen on
     * terminal states. A null argument throws inside the try, leaving txt empty, so the status
     * shows lastStatusText; on first launch with no call that is "Calling..".
     */
    private void updateCallState(CallInfo call) {


        String txt = "";
        try {
            // The call counts as over when it is disconnected, or when its last status is
            // request-terminated, request-timeout or not-acceptable-here, whatever its state is.
            if (call.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED || call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT || call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_NOT_ACCEPTABLE_HERE) {

                // Microphone mute and speakerphone are system audio settings, so they are reset
                // before the screen closes.
                audio.setMicrophoneMute(false);
                audio.setSpeakerphoneOn(false);

                // DECLINE is the code hangUp sends. The first two branches only record their text
                // in lastStatusText, while the later ones also show it.
                if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_DECLINE) {
                    txt = getString(R.string.call_disconnected_by_caller);
                } else if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_OK) {
                    txt = getString(R.string.call_disconnected_by_other_side);
                } else if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_NOT_FOUND) {
                    txt = getString(R.string.not_found);
                    callStatus.setText(txt);
                } else if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR) {
                    txt = "internal server error";
                    callStatus.setText(txt);
                }else if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED) {
                    txt="Payment Required";
                    callStatus.setText("Payment Required");
                }else{
                    txt = "call disconnected..Please Wait";
                    callStatus.setText(txt);
                }

                // Clearing the click listener stops the hang-up button from running hangUp again
                // while the screen is closing.
                hangupButton.setOnClickListener(null);


                // Clearing the ongoing flag matters because onCreate shows the accept UI only when
                // it is false.
                ZemProfile.getInstance().setCallOngoing(false);


                if (isMyServiceRunning(CallService.class)) {
                    stopService(CallService.createIntent(this));
                }

                // "Payment Required" stays on screen for a second before the screen closes.
                if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED) {
                    callStatus.postDelayed(this::finish, 1000);
                } else {
                    finish();
                }
            }else if (call.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                txt = getString(R.string.call_in_calling_state);
                callStatus.setText(txt);
                callStatus.setTextColor(getResources().getColor(R.color.colorWhite));
            } else if (call.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                // Only the 180 and 183 status codes give ringing text. Any other early status sets
                // an empty text here, and the code after the try then restores lastStatusText.
                if (call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PROGRESS||call.getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING) {
                    txt = getString(R.string.call_ringing_state);
                }
                callStatus.setText(txt);
                callStatus.setTextColor(getResources().getColor(R.color.colorWhite));
            } else if (call.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                txt = getString(R.string.call_in_connecting_state);
                callStatus.setText(txt);
                callStatus.setTextColor(getResources().getColor(R.color.colorWhite));

            } else if (call.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                // A confirmed call swaps the accept panel for the in-call controls. This also
                // covers a call answered without going through acceptCall.
                txt = getString(R.string.call_in_confirmed_state);
                callStatus.setText(txt);
                callStatus.setTextColor(getResources().getColor(R.color.colorConnectedCall));
                callControlContainer.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                acceptContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (txt.length() > 0) {
            lastStatusText = txt;
        } else {
            callStatus.setText(lastStatusText);
        }
    }

    /**
     * The text is posted to the UI thread because views may only be changed there; nothing is
     * assumed about the caller's thread.
     */
    @Override
    public void updateDuration(final String duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callDuration.setText(duration);
            }
        });

    }

    /**
     * The Permissions library asks for contacts and microphone together. On grant the call is
     * answered with 200 OK and the ringtone stops; on denial the call is rejected as busy. The
     * views switch to in-call controls even if answering threw.
     */
    void acceptCall() {
        Permissions.check(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

                try {
                    // When currentCall is null this throws, the exception is caught, and the
                    // layout still switches below.
                    ZemProfile.currentCall.answer(prm);
                    ZemProfile.getInstance().setCallOngoing(true);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                acceptContainer.setVisibility(View.GONE);
                callControlContainer.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                rejectCall();
            }
        });

    }

    /**
     * Hold and unhold go through ZemProfile, and the local onHold flag decides which of the two is
     * sent.
     */
    void toggleHold() {
        if (!onHold) {
            ZemProfile.getInstance().holdCall();
            onHold = true;
            holdButton.setBackgroundResource(R.drawable.call_view_icon_selected);
            holdIcon.setImageResource(R.drawable.ic_hold_on);
        } else {
            ZemProfile.getInstance().unHoldCall();
            onHold = false;
            holdButton.setBackgroundResource(R.drawable.call_view_icon);
            holdIcon.setImageResource(R.mipmap.icon_hold_on);
        }
    }

    /**
     * This runs on every onResume, so it builds a fresh wake lock each time; onPause releases any
     * lock still held. The wake-lock type is read by reflection and keeps its default when the
     * field is missing.
     */
    void initSensors() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        //Check if proximity purpose lock if supported
        try {
            Class<?> c = PowerManager.class;
            Field field = c.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            wakeLockType = field.getInt(null);
        } catch (Throwable ignored) {

        }

        //Create a wake lock
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The wake lock is tagged with the activity's local class name.
        wakeLock = powerManager.newWakeLock(wakeLockType, getLocalClassName());

        //Make window on top, for over screen off view
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These flags are added again on each resume, which has no further effect. Together they
        // let the call screen appear over the keyguard and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Listening begins only after the wake lock exists, because onSensorChanged uses the lock
        // straight away.
        registerSensor();
    }


    /**
     * When a rationale should be shown, only a toast appears and no request is made. acceptCall
     * asks for the microphone again through the Permissions library. The request code is 2.
     */
    public void getAudioPermission() {
        String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getApplicationContext(), "Please let me permission", Toast.LENGTH_SHORT).show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 2);


            }
        }


    }


    /**
     * The order of steps matters here. Audio is reset and the service stopped, then the call
     * listener is cleared so the disconnect that follows never reaches updateCallState. Only then
     * is the call ended with DECLINE, and the screen finishes directly, whether or not the hang-up
     * threw.
     */
    void hangUp() {
        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);

        if (isMyServiceRunning(CallService.class)) {
            stopService(CallService.createIntent(this));
        }

        ZemProfile.getInstance().setCallListener(null);
        ZemProfile.getInstance().setUserNotDisconnectedYet(false);

        // The hang-up runs only when a current call exists; finish runs in every case.
        if (ZemProfile.currentCall != null) {

            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                ZemProfile.currentCall.hangup(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    /**
     * Outgoing calls only turn the speaker off, and nothing plays. Incoming calls use the system
     * default ringtone when SEND_SMS and READ_EXTERNAL_STORAGE are both granted, and the bundled
     * raw "ringing" sound otherwise.
     */
    void playRingtone() {
        if (!ZemProfile.getInstance().isInComingCall()) {
            audio.setSpeakerphoneOn(false);
        } else {

            mediaPlayer = new MediaPlayer();

            if (hasPermissions(CallActivity.this, Manifest.permission.SEND_SMS,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                try {
                    mediaPlayer.setDataSource(this, defaultRingtoneUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    // An android.resource URI built from the package name and raw resource id lets
                    // MediaPlayer open the app's own sound.
                    Uri defaultRingtoneUri = Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.ringing);
                    mediaPlayer.setDataSource(this, defaultRingtoneUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // With ring volume at zero the player is created but never prepared or started.
            // Otherwise it loops on the ring stream until acceptCall stops it or onDestroy
            // releases it.
            if (audio.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.setLooping(true);
                try {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This ends the call with BUSY_HERE but neither finishes the screen nor stops the ringtone.
     * Closing is left to updateCallState when a disconnected state is reported, and the player is
     * stopped in onDestroy.
     */
    void rejectCall() {
        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);

        if (ZemProfile.currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try {
                ZemProfile.currentCall.hangup(prm);
                ZemProfile.getInstance().setCallOngoing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This sets up the drag-to-answer panel with one handle and three drop targets. Drop position
     * 0 restores the handle icon, 1 accepts and 2 rejects, with positions as reported by
     * ConstrainedDragAndDropView.
     */
    void showIncomingCallUi() {
        acceptContainer.setVisibility(View.VISIBLE);
        callControlContainer.setVisibility(View.GONE);
        hangupButton.setVisibility(View.INVISIBLE);
        rippleBackground.startRippleAnimation();

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
        acceptView.startAnimation(shakeAnimation);

        acceptContainer.setDragHandle(findViewById(R.id.image_accept));
        acceptContainer.addDropTarget(findViewById(R.id.container_middle));
        acceptContainer.addDropTarget(findViewById(R.id.container_right));
        acceptContainer.addDropTarget(findViewById(R.id.container_left));

        acceptContainer.setDropListener((position, dragView) -> {

            if (position == 0) {
                acceptView.setBackgroundResource(R.mipmap.icon_call_normal);
            } else if (position == 1) {
                //accept call
                acceptView.clearAnimation();
                acceptCall();
            } else if (position == 2) {
                //reject call
                acceptView.clearAnimation();
                rejectCall();
            }
        });

        // The ringtone starts only after the drop handling is wired.
        playRingtone();
    }

    /**
     * Live info is fetched and cached when a current call exists; otherwise the cached info,
     * possibly null, is drawn again. Caching here also lets onSensorChanged keep the proximity
     * listener.
     */
    void refreshCallState() {

        if (ZemProfile.currentCall != null) {
            try {
                lastCallInfo = ZemProfile.currentCall.getInfo();
                updateCallState(lastCallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateCallState(lastCallInfo);
        }

    }


    /**
     * The runnable reads the static field when it runs, not when it was posted. So if two
     * notifications arrive before either runs, both draw the newer state.
     */
    @Override
    public void notifyCallState(CallInfo callInfo) {
        try {
            lastCallInfo = callInfo;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallState(lastCallInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Views are bound first, since updateUI, showIncomingCallUi and refreshCallState all touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        callerName = findViewById(R.id.callview_callerName);
        callerNumber = findViewById(R.id.callview_callerNumber);
        callDuration = findViewById(R.id.callview_callDuration);
        callStatus = findViewById(R.id.callview_callStatus);
        callerImage = findViewById(R.id.caller_image);
        hangupButton = findViewById(R.id.callview_hangup_button);
        loudSpeakerButton = findViewById(R.id.call_loudSpeaker_button);
        muteButton = findViewById(R.id.call_mute_button);
        dtmfButton = findViewById(R.id.call_dtmf_button);
        acceptContainer = findViewById(R.id.container_accept);
        acceptView = findViewById(R.id.image_accept);
        rippleBackground = findViewById(R.id.content);
        callControlContainer = findViewById(R.id.container_call_control);
        holdButton = findViewById(R.id.call_hold_button);
        holdIcon = findViewById(R.id.iv_call_hold);
        muteIcon = findViewById(R.id.iv_call_mute);
        loudSpeakerIcon = findViewById(R.id.iv_loud_speaker);
        adView = findViewById(R.id.ad_view);

        getAudioPermission();
        // audio must be assigned before showIncomingCallUi, because playRingtone uses it right
        // away.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        hangupButton.setOnClickListener(this);
        loudSpeakerButton.setOnClickListener(this);
        dtmfButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        String caller = ZemProfile.getInstance().getCallingNumber();

        // An incoming call already marked as answered skips the accept UI; for example, a
        // recreated activity goes straight to the state rendering.
        if (ZemProfile.getInstance().isInComingCall() && !ZemProfile.getInstance().isCallOngoing()) {
            showIncomingCallUi();
        }
        if (caller != null) {
            updateUI(caller);
        }

        // The current state is drawn once here, because the call listener is only attached later
        // in onResume.
        refreshCallState();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter endCurrentCallFilter = new IntentFilter();
        endCurrentCallFilter.addAction(CallService.ACTION_CLOSE);
        localBroadcastManager.registerReceiver(closeReceiver, endCurrentCallFilter);
        initBannerAd();


    }

    /**
     * The player is stopped if playing and then released, and the close receiver is unregistered
     * to match the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler_ = null;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        localBroadcastManager.unregisterReceiver(closeReceiver);
    }

    /**
     * The volume keys adjust the voice-call stream and return true to consume the event. All other
     * keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The dialpad opens only when a current call exists,
        // since it needs that call's id.
        switch (v.getId()) {
            case R.id.callview_hangup_button: {
                hangUp();
                break;
            }

            case R.id.call_loudSpeaker_button: {

                enableSpeakerPhone();

                break;

            }
            case R.id.call_dtmf_button: {
                if (ZemProfile.currentCall != null) {
                    showDialpad(ZemProfile.currentCall.getId());
                }

                break;
            }
            case R.id.call_mute_button: {
                enableMuteButton();
                break;

            }
            case R.id.call_hold_button: {
                toggleHold();
                break;

            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are set here and cleared in onPause, so state and duration updates are
        // received only while the activity is resumed.
        ZemProfile.getInstance().setDurationListener(this);
        ZemProfile.getInstance().setCallListener(this);
        initSensors();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZemProfile.getInstance().cancelListener();
        ZemProfile.getInstance().setCallListener(null);
        unregisterSensor();
    }

    /**
     * A reading of exactly 0 is treated as near the face and acquires the lock, which turns the
     * screen off; any other value releases it. Each reading is also printed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        System.out.println("Distance of face" + event.values[0]);
        // Until some call info has been cached, the sensor is unregistered and the lock released.
        // The next onResume registers the sensor again.
        if (lastCallInfo == null) {
            unregisterSensor();
            return;
        }
        if (event.values[0] == 0) {
            // near face
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            // away from face
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * This is called from initSensors after the sensor and wake lock are set.
     */
    public void registerSensor() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * This is called from onPause and from onSensorChanged; both paths also release any lock still
     * held.
     */
    public void unregisterSensor() {
        mSensorManager.unregisterListener(this);
        // A held proximity lock is released with the listener; onResume makes a new one.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

}
