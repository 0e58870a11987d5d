/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.address.SipURI;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A SIP account: registers at the registrar of its config with digest credentials, refreshes the
 * registration, retries after a failure, and takes the incoming calls addressed to its user.
 */
public class Account implements Endpoint.ResponseHandler {
    private static final int EXPIRES = 300;
    /**
     * Read once, when the Account is constructed, so an Account built before Endpoint.libCreate
     * keeps null here; pjsua2's own Account constructor does not touch the endpoint.
     */
    final Endpoint ep = Endpoint.instance;
    AccountConfig cfg;
    private pjsip_status_code regStatus = pjsip_status_code.swigToEnum(0);
    private String regStatusText = "";
    private String callId;
    private long cseq = 1;
    private boolean challenged, deleted;
    private ScheduledFuture<?> next;

    public void create(AccountConfig cfg) throws Exception {
        this.cfg = cfg;
        ep.accounts.add(this);
        register();
    }

    public AccountInfo getInfo() {
        synchronized (ep.lock) {
            return new AccountInfo(regStatus, regStatusText);
        }
    }

    public void delete() {
        synchronized (ep.lock) {
            // This only stops the refresh timer and forgets the account here, and no REGISTER with
            // Expires 0 goes out, whereas pjsua2 unregisters an account when it is deleted.
            deleted = true;
            if (next != null) next.cancel(false);
            ep.accounts.remove(this);
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    String user() {
        try {
            return ((SipURI) ep.address(cfg.idUri).getURI()).getUser();
        } catch (Exception e) {
            return null;
        }
    }

    private void register() {
        synchronized (ep.lock) {
            if (deleted || cfg.getRegConfig().registrarUri.isEmpty()) return;
            try {
                Request request = ep.newRequest(this, Request.REGISTER, cfg.getRegConfig().registrarUri, cseq++, callId);
                callId = Endpoint.callId(request);
                request.addHeader(ep.headerFactory.createExpiresHeader(EXPIRES));
                ClientTransaction ct = ep.provider.getNewClientTransaction(request);
                ct.setApplicationData(this);
                challenged = false;
                ct.sendRequest();
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(null, 503, "Service Unavailable");
            }
        }
    }

    @Override
    public void onResponse(ClientTransaction ct, Response response) throws Exception {
        int code = response.getStatusCode();
        if (code < 200) return;
        if ((code == 401 || code == 407) && !challenged && !cfg.getSipConfig().getAuthCreds().isEmpty()) {
            challenged = true;
            ClientTransaction again = ep.authHelper(this).handleChallenge(response, ct, ep.provider, 5);
            again.setApplicationData(this);
            again.sendRequest();
            return;
        }
        ExpiresHeader expires = (ExpiresHeader) response.getHeader(ExpiresHeader.NAME);
        report(code, response.getReasonPhrase(), code == 200 ? (expires != null ? expires.getExpires() : EXPIRES) : 0);
    }

    @Override
    public void onFailure(ClientTransaction ct, int code, String reason) {
        report(code, reason, 0);
    }

    /** Stores the outcome, plans the refresh (or the retry after a failure) and tells the app. */
    private void report(int code, String reason, int expiration) {
        regStatus = pjsip_status_code.swigToEnum(code);
        regStatusText = reason;
        int delay = code == 200 ? Math.max(expiration - 30, 5) : cfg.getRegConfig().retryIntervalSec;
        if (!deleted && delay > 0) next = ep.timers.schedule(this::register, delay, TimeUnit.SECONDS);
        OnRegStateParam prm = new OnRegStateParam(regStatus, reason, expiration);
        ep.callback(() -> onRegState(prm));
    }
}
