/*
 * Keeps one shared SIP client state for the app. It builds a single pjsua2 account from stored
 * settings and registers it again with the library, places, holds and resumes one call at a time,
 * and reacts to library callbacks. Outgoing calls pass a runtime permission check and then
 * makeCallWithOptions, which stores the call in currentCall. Incoming calls are stored there by
 * showIncomingCall. notifyCallState acts only on events for currentCall: a confirmed call starts
 * the duration timer, and a disconnect stops it, writes a call log row, clears the call and
 * refreshes the balance. initPjSip must run before any call, because account stays null until
 * then.
 */
package app.obrevik.engine;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.obrevik.activity.CallActivity;
import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.DBHandlerCallLog;
import app.obrevik.db.SharedData;
import app.obrevik.model.StoreCallLog;
import app.obrevik.model.StoreContacts;
import app.obrevik.utils.ContactUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjmedia_srtp_use;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * getInstance hands out one shared instance, and initPjSip passes it to app.init so that this
 * object receives the library's registration and call callbacks.
 */
public class ZemProfile implements MyAppObserver {
    public static MyApp app = null;
    public static AccountConfig accCfg;
    /**
     * Null means no call is active. Both dial paths refuse to start a second call while this is
     * set, and showIncomingCall ignores a new incoming call in the same case.
     */
    public static MyCall currentCall=null;
    private static ZemProfile instance = null;
    private MyAccount account = null;
    /**
     * Set true by showIncomingCall and false before each outgoing dial. updateCallLog reads it to
     * choose between an incoming, missed or dialed log type.
     */
    private boolean isInComingCall=false;
    SipRegisterListener registerListener;
    BalanceListener balanceListener;
    CallListener callListener;
    CallDurationListener durationListener;
    public interface CallDurationListener {
        void updateDuration(String callDuration);
    }
    /**
     * Shown until the first balance response replaces it. The response text is stored as it
     * arrives, with only CR and LF removed.
     */
    private String balance="0.00 USD";
    private String callingNumber="";
    /**
     * Filled by getTimeDate when an outgoing dial succeeds or an incoming call is shown.
     * updateCallLog saves it as the row's date and time.
     */
    private String callInitiatedTime="";
    private boolean isCallOngoing=false;
    private boolean userNotDisconnectedYet=true;
    /**
     * Raw text from the minute-timing request. The timer runnable parses it on each tick to set
     * the delay before the next tick.
     */
    private String minInSec="";

    /**
     * Formats the count as a UTC time of day so the device's zone offset cannot shift it, for
     * example 3725 gives 01:02:05. Counts of 86400 or more wrap around, because only the time of
     * day is printed.
     */
    private String convertSecondsToHHMMSS(int seconds) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(seconds * 1000L));
    }
    /**
     * Reduces a SIP URI to its user part, for example "\"Bob\" <sip:5551234@host>" gives
     * "5551234". If the user part is empty it falls back to the display name. If both are empty,
     * or the text does not match the pattern, the input is returned unchanged.
     */
    private String formatPhoneNumber(String uri){
        String out = uri;
        String regExp = "^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?";  // remove the leading sip
        Matcher m = Pattern.compile(regExp).matcher(out);
        if (m.matches()) {
            int pos = TextUtils.isEmpty(m.group(2))?1:2;
            if (pos == 1 && TextUtils.isEmpty(m.group(1))) return out;
            out = m.group(pos);
        }
        return out;
    }
    /**
     * Number of ticks since the call was confirmed. Each tick counts as one displayed second,
     * whatever the real delay between ticks.
     */
    private int time_counter=0;
    private String callDuration = "00:00:00";
    boolean timerRunning =false;
    /**
     * A Handler created with no looper argument binds to the looper of the thread that first calls
     * getInstance. The runnable therefore runs on that thread.
     */
    private Handler timerHandler = new Handler();
    /**
     * Each tick adds one to the counter, sends the new HH:mm:ss text to the duration listener and
     * posts itself again. The delay is minInSec divided by 60, times 1000 ms: "30" gives 500 ms,
     * so the shown time moves two seconds per real second, and "60" gives 1000 ms. A blank value
     * keeps 1000 ms, and so does a value that fails to parse.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            timerRunning = true;
            time_counter++;
            callDuration = convertSecondsToHHMMSS(time_counter);
            if (durationListener!=null)durationListener.updateDuration(callDuration);
            if (timerHandler != null) {
                int time_delay=1000;
                // This local shadows the field. It is read through getInstance and trimmed before
                // parsing, so stray spaces do not make the parse fail.
                String minInSec = getInstance().getMinInSec().trim();
                if (!TextUtils.isEmpty(minInSec)) {
                    try {
                        float fMin = Float.parseFloat(minInSec);
                        fMin = (fMin/60)*1000;
                        time_delay = Math.round(fMin) ;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                timerHandler.postDelayed(this, time_delay);
            }
        }
    };

    public static ZemProfile getInstance() {
        if (instance == null) {
            instance = new ZemProfile();
        }
        return instance;
    }

    /**
     * On the first call it creates the library wrapper, using the app's files directory. If no
     * account exists yet it adds a placeholder with id sip:localhost; otherwise it reuses the
     * first account. It then overwrites identity, registrar, credentials, proxy, NAT and SRTP
     * settings from SharedData. After that it removes the account and adds it again, so the
     * library registers with the new configuration. Passing appStop as true skips the balance and
     * minute-timing requests.
     */
    public void initPjSip(Activity pActivity, Boolean appStop) {
        if (app == null) {
            ZemProfile.app = new MyApp();
            ZemProfile.app.init(this, pActivity.getFilesDir().getAbsolutePath());
        }

        // The placeholder exists so that the delAcc call further down always has an account to
        // remove before the real one is added.
        if (app.accList.size() == 0) {
            accCfg = new AccountConfig();
            String acc_id = "sip:localhost";
            accCfg.setIdUri(acc_id);

            accCfg.getNatConfig().setIceEnabled(false);
            accCfg.getVideoConfig().setAutoTransmitOutgoing(false);
            accCfg.getVideoConfig().setAutoShowIncoming(false);
            account = app.addAcc(accCfg);
        } else {
            account = app.accList.get(0);
            accCfg = account.cfg;
        }

        SharedData sharedData = new SharedData(MyApplication.getInstance().getApplicationContext());
        String user = sharedData.getSipUser();
        String password = sharedData.getSipPass();
        String server = sharedData.getSipServer();
        String reg_uri = "sip:" + server;
        // For user 1001 and server host this gives "1001<sip:1001@host>", and the registrar
        // becomes "sip:host". A failed registration is retried every 30 seconds.
        String acc_id = user + "<sip:" + user + "@" + server + ">";
        accCfg.setIdUri(acc_id);
        accCfg.getRegConfig().setRegistrarUri(reg_uri);
        accCfg.getRegConfig().setRetryIntervalSec(30);
        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        creds.clear();
        if (user.length() != 0) {
            // The realm "*" lets these credentials answer a challenge from any realm. With an
            // empty user no credentials are added, so any challenge goes unanswered.
            creds.add(new AuthCredInfo("Digest", "*", user, 0, password));
        }

        String proxy = "";
        // With no proxy set, the request goes through the registrar host instead, for example
        // "sip:host;lr;transport=udp". The lr parameter marks the proxy as a loose router.
        if (sharedData.getSipProxy().equals("")){
            proxy = "sip:" + server + ";lr;transport=" + sharedData.getSipTransport();
        }else{
            proxy = "sip:" + sharedData.getSipProxy() + ";lr;transport=" + sharedData.getSipTransport();
        }
        StringVector proxies = accCfg.getSipConfig().getProxies();
        proxies.clear();
        if (proxy.length() != 0) {
            proxies.add(proxy);
        }

        accCfg.getNatConfig().setIceEnabled(false);
        accCfg.getNatConfig().setTurnEnabled(false);

        // The SRTP settings must be written into accCfg before addAcc below, because the account
        // is created from that config.
        setMediaTransport();
        try {
            // The account leaves the app's list before its native object is deleted. It is then
            // recreated from accCfg, which now holds every updated field.
            app.delAcc(account);
            account.delete();
            account = app.addAcc(accCfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!appStop){
            hitBalanceAPI();
            hitMinInSecAPI();
        }
    }

    /**
     * Runs only when a minute-timing URL is stored. It sends a form POST with the encoded SIP user
     * and the customer value. A reply whose result is "Success" and whose data is not empty has CR
     * and LF stripped and is stored as minInSec. A reply missing any of the three JSON keys
     * throws, which shows a parse-error toast. A network error only hides the progress dialog.
     */
    private void hitMinInSecAPI() {
        SharedData sharedData =  new SharedData(MyApplication.getInstance().getApplicationContext());
        if (!sharedData.getMinuteFlexUrl().isEmpty()){
            StringRequest minInSecRequest = new StringRequest(Request.Method.POST, sharedData.getMinuteFlexUrl(),
                    response -> {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            String result = jObj.getString("result");
                            String message = jObj.getString("message");
                            String data = jObj.getString("data");
                            if (result.equalsIgnoreCase("Success") && !data.equalsIgnoreCase("")){
                                if (data.contains("\r"))
                                    data = data.replace("\r","");
                                if (data.contains("\n"))
                                    data = data.replace("\n","");
                                setMinInSec(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                        }
                    }, error -> {
                MyApplication.getInstance().hideProgressDialog();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    params.put("username", MyApplication.getInstance().encodeStringToEncrypted(sharedData.getSipUser()));
                    params.put("customer", MyApplication.getInstance().customer);
                    return params;
                }
            };


            MyApplication.getInstance().addToRequestQueue(minInSecRequest);
        }

    }

    /**
     * With udp or tcp, SRTP is turned off. With tls, SRTP becomes mandatory and secure signaling
     * is set to 1. Any other transport value leaves whatever SRTP settings accCfg already holds.
     */
    private void setMediaTransport() {
        SharedData sharedData = new SharedData(MyApplication.getInstance().getApplicationContext());
        if (sharedData.getSipTransport().equalsIgnoreCase("udp") || sharedData.getSipTransport().equalsIgnoreCase("tcp")) {
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);
        } else if (sharedData.getSipTransport().equalsIgnoreCase("tls")) {
            accCfg.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY);
            accCfg.getMediaConfig().setSrtpSecureSignaling(1);
        }
    }

    /**
     * After READ_CONTACTS and RECORD_AUDIO are granted, it refuses with a toast if a call exists
     * or no account is set. It dials only when the registration status is 200, and otherwise does
     * nothing at all. This path starts CallService when it is not already running, and it opens no
     * call screen.
     */
    public void makeCall(String buddy, Context mContext) {

        Permissions.check(mContext,
                new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECORD_AUDIO}, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        try {
                            if (currentCall != null) {
                                Toast.makeText(mContext, "Call exist", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (account == null) {
                                Toast.makeText(mContext, "Invalid account", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                if (account.getInfo().getRegStatus().swigValue() == pjsip_status_code.PJSIP_SC_OK.swigValue()) {
                                    isInComingCall = false;
                                    setCallingNumber(buddy);
                                    makeCallWithOptions(buddy);
                                    if (!isMyServiceRunning(mContext, CallService.class)) {
                                        mContext.startService(CallService.createIntent(mContext));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }
                });
    }

    /**
     * Works like makeCall, but it opens CallActivity before dialing and shows "Dialer not
     * registered" when the status is not 200. It does not start CallService.
     */
    public void makeCallWithFragments(String buddy, Activity mContext) {
        Permissions.check(mContext,
                new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECORD_AUDIO}, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        try {
                            if (currentCall != null) {
                                Toast.makeText(mContext, "Call exist", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (account == null) {
                                Toast.makeText(mContext, "Invalid account", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                if (account.getInfo().getRegStatus().swigValue() == pjsip_status_code.PJSIP_SC_OK.swigValue()) {
                                    isInComingCall = false;
                                    // setCallingNumber runs before startActivity, so the number is
                                    // already stored when the screen opens. NEW_TASK allows the
                                    // start from a context that is not a task's activity.
                                    Intent callActivity = new Intent(mContext, CallActivity.class);
                                    callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    setCallingNumber(buddy);
                                    mContext.startActivity(callActivity);
                                    makeCallWithOptions(buddy);
                                } else {
                                    Toast.makeText(mContext, "Dialer not registered", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }
                });
    }

    /**
     * Compares the given class name with each running service's class name and returns true on the
     * first match.
     */
    public boolean isMyServiceRunning(Context mContext, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops any old call reference and resets the timer and duration so the new call starts from
     * zero. The id -1 asks for a new call rather than one bound to an existing id. currentCall and
     * callInitiatedTime are set only if makeCall does not throw, so a failed dial leaves
     * currentCall null.
     */
    public void makeCallWithOptions(String buddy) {
        if (account == null) return;
        if (currentCall != null) currentCall = null;
        MyCall call = new MyCall(account, -1);
        CallOpParam prm = new CallOpParam(true);
        if (timerRunning){
            timerHandler.removeCallbacks(runnable);
            timerRunning=false;
        }
        time_counter=0;
        callDuration="00:00:00";
        try {
            call.makeCall(buddy, prm);
            callInitiatedTime=getTimeDate();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        currentCall = call;
    }

    /**
     * Sends a hold for the current call and does nothing if there is none. Library errors are
     * printed and ignored.
     */
    public void holdCall() {
        CallOpParam param = new CallOpParam(true);
        if (currentCall == null) return;
        try {
            currentCall.setHold(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes through a re-INVITE rather than a hold call. It does nothing when there is no
     * current call.
     */
    public void unHoldCall() {
        CallOpParam param = new CallOpParam(true);
        if (currentCall == null) return;
        param.getOpt().setFlag(1L); // unhold flag
        try {
            currentCall.reinvite(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on disconnect. It also marks the call as no longer ongoing. The counter is reset
     * before the log is written, but the log reads the duration text, which still holds the last
     * tick's value.
     */
    public void stopTimer() {
        if (timerRunning){
            timerHandler.removeCallbacks(runnable);
            timerRunning = false;
        }
        time_counter=0;
        setCallOngoing(false);
        // updateCallLog reads callDuration and the calling number, so it must run before both are
        // reset below.
        updateCallLog();
        callDuration="00:00:00";
        setCallingNumber("");
    }

    public void startTimer() {
        // The first tick always waits 1000 ms. Later ticks use the delay from minInSec. Each call
        // posts the runnable again, and removeCallbacks clears every pending post. The flag is set
        // here so that a call ending before the first tick still removes it.
        timerRunning = true;
        timerHandler.postDelayed(runnable, 1000);
    }

    public boolean isInComingCall() {
        return isInComingCall;
    }

    /**
     * The code, reason and expiry are not passed on. A listener reads the state through
     * getStatusColor or getStatusText, which query the account's current registration.
     */
    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
        if (registerListener!=null)registerListener.notifyRegistrationState();
    }

    /**
     * Uses the application context, so showIncomingCall has to add NEW_TASK when it opens the call
     * screen.
     */
    @Override
    public void notifyIncomingCall(MyCall call) {
        showIncomingCall(call, MyApplication.getInstance());
    }

    /**
     * Events for any call other than currentCall are dropped. The listener receives every state of
     * the current call, before the timer is handled. A confirmed call starts the timer and puts
     * audio into communication mode. A disconnect stops the timer, which also writes the log, then
     * clears the call and the call listener, restores normal audio and refreshes the balance.
     */
    @Override
    public void notifyCallState(MyCall call) {
        if (currentCall == null || call.getId() != currentCall.getId()) return;
        CallInfo ci;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (callListener!=null)callListener.notifyCallState(ci);
         if (ci!=null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
             getInstance().startTimer();
            try {
                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ci!=null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            getInstance().stopTimer();
            currentCall = null;
            // A screen that wants state for the next call must register its call listener again.
            callListener=null;
            try {
                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hitBalanceAPI();
        }
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {}

    @Override
    public void notifyChangeNetwork() {}

    public void setRegisterListener(SipRegisterListener registerListener) {
        this.registerListener = registerListener;
    }
    public interface SipRegisterListener {
        void notifyRegistrationState();
    }

    /**
     * Starts with the accent color. Status 200 gives the online color, and 403, 404, 408 and 503
     * give the offline color. Any other code, a zero status, a null account or an exception keeps
     * the accent color.
     */
    public int getStatusColor(Activity activity) {
        int statusColor = activity.getResources().getColor(R.color.colorAccent);
        try {
            if (account != null) {
                if (account.getInfo() != null) {
                    if (account.getInfo().getRegStatus() != null) {
                        if (account.getInfo().getRegStatus().swigValue() != 0) {
                            switch (account.getInfo().getRegStatus().swigValue()) {
                                case 200:
                                    statusColor = activity.getResources().getColor(R.color.colorOnline);
                                    break;
                                case 403:
                                    statusColor = activity.getResources().getColor(R.color.colorOffline);
                                    break;
                                case 408:
                                    statusColor = activity.getResources().getColor(R.color.colorOffline);
                                    break;
                                case 404:
                                    statusColor = activity.getResources().getColor(R.color.colorOffline);
                                    break;
                                case 503:
                                    statusColor = activity.getResources().getColor(R.color.colorOffline);
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusColor;
    }
    /**
     * Maps the known registration codes to messages. Any other code shows the number followed by
     * the library's status text. If an exception is thrown, including when account is null, it
     * returns an empty string.
     */
    public String getStatusText(Activity activity) {
        String statusText = "";
        try {
            switch (account.getInfo().getRegStatus().swigValue()) {
                case 200:
                    statusText = statusText+activity.getResources().getString(R.string.acct_registered);
                    break;
                case 100:
                    statusText = statusText+ "Trying to register...";
                    break;
                case 403:
                    statusText = statusText+activity.getResources().getString(R.string.user_not_found);
                    break;
                case 401:
                    statusText = statusText+activity.getResources().getString(R.string.wrong_password);
                    break;
                case 408:
                    statusText = statusText+activity.getResources().getString(R.string.request_time_out);
                    break;
                case 404:
                    statusText = statusText+activity.getResources().getString(R.string.user_not_found);
                    break;
                case 503:
                    statusText = statusText+activity.getResources().getString(R.string.check_internet);
                    break;
                default:
                    statusText = statusText+account.getInfo().getRegStatus().swigValue()+" "+account.getInfo().getRegStatusText();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusText;
    }

    /**
     * Uses the device's time zone and a 12-hour clock with an AM/PM marker, in day/month/year
     * order.
     */
    public String getTimeDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Sends a GET to the balance URL with the SIP user appended. A non-empty body has CR and LF
     * removed, is stored as the balance text and the listener is notified. An empty body keeps the
     * old balance. It runs after initPjSip and after every disconnect.
     */
    public void hitBalanceAPI() {
        SharedData sharedData =  new SharedData(MyApplication.getInstance().getApplicationContext());
        String balanceLink = sharedData.getBalanceUrl()+sharedData.getSipUser();
        Log.e("Balance link", "" + balanceLink);

        StringRequest balanceRequest = new StringRequest(Request.Method.GET, balanceLink,
                response -> {
                    try {
                        if (!response.isEmpty()) {
                            if (response.contains("\r"))
                                response = response.replace("\r","");
                            if (response.contains("\n"))
                                response = response.replace("\n","");
                            setBalance(response);
                            if (balanceListener!=null)balanceListener.notifyBalanceChange();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                    }
                }, error -> {
            MyApplication.getInstance().hideProgressDialog();
        });

        MyApplication.getInstance().addToRequestQueue(balanceRequest);
    }


    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Notifies the listener at once, so a screen shows the current balance without waiting for a
     * request.
     */
    public void setBalanceListener(BalanceListener balanceListener) {
        this.balanceListener = balanceListener;
        if (this.balanceListener!=null)balanceListener.notifyBalanceChange();
    }
    public interface BalanceListener {
        void notifyBalanceChange();
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }
    public interface CallListener {
        void notifyCallState(CallInfo ci);
    }

    public void setCallOngoing(boolean callOngoing) {
        isCallOngoing = callOngoing;
    }

    public boolean isCallOngoing() {
        return isCallOngoing;
    }

    public void setDurationListener(CallDurationListener durationListener) {
        this.durationListener = durationListener;
    }

    public void setUserNotDisconnectedYet(boolean userIsNotDisconnectedYet) {
        userNotDisconnectedYet =userIsNotDisconnectedYet;
    }

    public boolean isUserNotDisconnectedYet() {
        return userNotDisconnectedYet;
    }

    /**
     * Clears only the duration listener. The balance, call and registration listeners stay set.
     */
    public void cancelListener(){
         durationListener=null;
    }

    /**
     * The timer reads this on each tick, so a new value takes effect from the next scheduled
     * delay.
     */
    public void setMinInSec(String minInSec) {
        this.minInSec = minInSec;
    }

    public String getMinInSec() {
        return minInSec;
    }

    /**
     * The number is taken from the stored URI and looked up in contacts before any prefix is
     * removed. The contact name is used when it is not empty, and otherwise the number is used. A
     * leading "000" is stripped only from the saved number, after the name is chosen. For an
     * unanswered incoming "sip:0005551234@host" with no contact, the row gets name "0005551234",
     * number "5551234" and type "Missed call". Outgoing calls are always logged as dialed.
     */
    private void updateCallLog() {
        String phoneNumberExtract = formatPhoneNumber(getCallingNumber());
        String duration= callDuration;
        callDuration="00:00:00";
        StoreCallLog model = new StoreCallLog();
        StoreContacts contactModel = ContactUtils.getContactNameAndPhotoUri(phoneNumberExtract);
        DBHandlerCallLog db = new DBHandlerCallLog(MyApplication.getInstance().getApplicationContext());
        if (contactModel.getContactName()!=null && !contactModel.getContactName().equalsIgnoreCase("")){
            model.setName(contactModel.getContactName());
        }else{
            model.setName(phoneNumberExtract);
        }
        if (phoneNumberExtract.startsWith("000")){
            phoneNumberExtract = phoneNumberExtract.substring(3);
        }
        model.setNumber(phoneNumberExtract);
        model.setImageUri(contactModel.getPhotoUri());
        model.setDatetime(callInitiatedTime);
        model.setDuration(duration);
        String type;
        if (getInstance().isInComingCall()){
            if (duration.equalsIgnoreCase("00:00:00")){
                type="Missed call";
            }else{
                type="Incoming call";
            }
        }else{
            type="Dialed call";
        }
        model.setCallType(type);
        db.add(model);
    }
    /**
     * Does nothing if a call is already stored, and the new call is not kept in that case.
     * Otherwise it stores the raw remote URI as the calling number, which is reduced to its user
     * part only when logged. It then opens CallActivity, with NEW_TASK because the context may be
     * the application.
     */
    public void showIncomingCall(MyCall mCurrentCall, Context mContext) {
        try {
            if (currentCall != null) return;
            currentCall = mCurrentCall;
            isInComingCall=true;
            callInitiatedTime= getInstance().getTimeDate();
            setCallingNumber((currentCall.getInfo().getRemoteUri()));
            Intent i = new Intent(mContext, CallActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given digits as DTMF on the current call and does nothing if there is none.
     */
    public void sendDTMF(String num) {
        if (currentCall == null) return;
        try {
            currentCall.dialDtmf(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
