/*
 * SIP account whose registration changes and incoming calls go to MyApp's static observer. An
 * incoming call is answered with Ringing first and reported only if that answer succeeds.
 */
package app.obrevik.engine;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The SIP account: reports its registration state, and rings for an incoming call before handing
 * it on to the observer.
 */
public class MyAccount extends Account {
    /**
     * The config this account was built with; MyApp.addAcc passes the same object to create.
     */
    public AccountConfig cfg;

    public MyAccount(AccountConfig config) {
        cfg = config;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        // MyApp.init must have set MyApp.observer before any account reports.
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        MyCall call = new MyCall(this, prm.getCallId());
        CallOpParam ringing = new CallOpParam();
        // 180 Ringing, which tells the caller the call is ringing and leaves it unanswered.
        ringing.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
        try {
            call.answer(ringing);
        } catch (Exception e) {
            e.printStackTrace();
            // If sending Ringing fails, the observer never hears of this call.
            return;
        }
        MyApp.observer.notifyIncomingCall(call);
    }
}
