/*
 * init stores the observer in a static field, creates the endpoint, opens UDP and TCP transports
 * with a default TransportConfig and starts the library. It must run before any account is added.
 * Accounts made by addAcc are kept in accList until delAcc removes them.
 */
package app.obrevik.engine;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Starts the SIP endpoint with UDP and TCP transports and keeps the app's accounts.
 */
public class MyApp {
    public static Endpoint ep;
    /**
     * Static so MyAccount and MyCall callbacks can reach it without a reference to this object.
     */
    public static MyAppObserver observer;
    public ArrayList<MyAccount> accList = new ArrayList<>();

    public void init(MyAppObserver obs, String app_dir) {
        observer = obs;
        ep = new Endpoint();
        try {
            ep.libCreate();
            TransportConfig transportConfig = new TransportConfig();
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig);
            ep.libStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Registers a new account; null when it could not be created. */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount account = new MyAccount(cfg);
        try {
            // An account is added to accList only if create succeeds.
            account.create(cfg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        accList.add(account);
        return account;
    }

    public void delAcc(MyAccount account) {
        // Only removes the account from the list; nothing else is done to the account here.
        accList.remove(account);
    }
}
