package app.obrevik.engine;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * What the SIP engine reports to the app. The calls come on the SIP worker thread.
 */
public interface MyAppObserver {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyCallMediaState(MyCall call);

    void notifyBuddyState(MyBuddy buddy);

    void notifyChangeNetwork();
}
