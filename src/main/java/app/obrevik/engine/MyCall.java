package app.obrevik.engine;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;

/**
 * A call of MyAccount; its state and media changes go to the observer.
 */
public class MyCall extends Call {
    public MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        MyApp.observer.notifyCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        MyApp.observer.notifyCallMediaState(this);
    }
}
