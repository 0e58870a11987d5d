/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CALLING;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_EARLY;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
import static org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_NULL;

/**
 * One INVITE session. Outgoing: INVITE, then CALLING, EARLY on 180/183, CONFIRMED on 2xx (ACK
 * sent), DISCONNECTED on a final failure. Incoming: INCOMING until answered or refused. Hold and
 * unhold are re-INVITEs, DTMF goes as INFO (application/dtmf-relay).
 */
public class Call implements Endpoint.ResponseHandler {
    private final Endpoint ep;
    private final Account account;
    private final int id;
    private pjsip_inv_state state = PJSIP_INV_STATE_NULL;
    private pjsip_status_code lastStatus = pjsip_status_code.swigToEnum(0);
    private String remoteUri = "";
    private ClientTransaction inviteCt;
    private ServerTransaction inviteSt;
    private Request invite;
    private Dialog dialog;
    private String toTag;
    private boolean challenged;

    /** A new outgoing call (callId -1), or the app's object for the incoming call of that id. */
    public Call(Account acc, int callId) {
        ep = acc.ep;
        account = acc;
        Call pending = ep.callsById.get(callId);
        if (pending == null) {
            id = ep.nextCallId.getAndIncrement();
            return;
        }
        id = callId;
        state = pending.state;
        remoteUri = pending.remoteUri;
        inviteSt = pending.inviteSt;
        invite = pending.invite;
        toTag = pending.toTag;
        track();
    }

    Call(Account acc, ServerTransaction st, Request request, String from) {
        this(acc, -1);
        state = PJSIP_INV_STATE_INCOMING;
        inviteSt = st;
        invite = request;
        toTag = Endpoint.tag();
        remoteUri = from;
        track();
    }

    private void track() {
        ep.calls.put(Endpoint.callId(invite), this);
        ep.callsById.put(id, this);
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() {
        synchronized (ep.lock) {
            return new CallInfo(state, lastStatus, remoteUri);
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    private void change(pjsip_inv_state newState, int code) {
        state = newState;
        lastStatus = pjsip_status_code.swigToEnum(code);
        if (newState == PJSIP_INV_STATE_DISCONNECTED) {
            ep.calls.remove(Endpoint.callId(invite));
            ep.callsById.remove(id);
        }
        ep.callback(() -> onCallState(new OnCallStateParam()));
        if (newState == PJSIP_INV_STATE_CONFIRMED) ep.callback(() -> onCallMediaState(new OnCallMediaStateParam()));
    }

    private static int code(CallOpParam prm, int byDefault) {
        return prm.statusCode != null ? prm.statusCode.swigValue() : byDefault;
    }

    /**
     * prm is ignored here, unlike pjsua2, whose makeCall takes its call settings and message
     * options from it.
     */
    public void makeCall(String dst, CallOpParam prm) throws Exception {
        synchronized (ep.lock) {
            invite = ep.newRequest(account, Request.INVITE, dst, 1, null);
            invite.setContent(ep.sdp("sendrecv"), ep.contentType("application", "sdp"));
            inviteCt = ep.provider.getNewClientTransaction(invite);
            inviteCt.setApplicationData(this);
            remoteUri = dst;
            track();
            inviteCt.sendRequest();
            change(PJSIP_INV_STATE_CALLING, 0);
        }
    }

    public void answer(CallOpParam prm) throws Exception {
        synchronized (ep.lock) {
            int code = code(prm, 200);
            if (code >= 300) {
                hangup(prm);
                return;
            }
            Response response = ep.response(code, invite, toTag);
            if (code >= 200) {
                response.addHeader(ep.contact(account));
                response.setContent(ep.sdp("sendrecv"), ep.contentType("application", "sdp"));
            }
            inviteSt.sendResponse(response);
            if (code >= 200) dialog = inviteSt.getDialog();
            change(code >= 200 ? PJSIP_INV_STATE_CONNECTING : PJSIP_INV_STATE_EARLY, code);
        }
    }

    /** Refuses an unanswered incoming call, cancels an unanswered outgoing one, or says BYE. */
    public void hangup(CallOpParam prm) throws Exception {
        synchronized (ep.lock) {
            if (state == PJSIP_INV_STATE_DISCONNECTED || state == PJSIP_INV_STATE_NULL) return;
            if (inviteSt != null && dialog == null) {
                int code = code(prm, 603);
                inviteSt.sendResponse(ep.response(code >= 300 ? code : 603, invite, toTag));
                change(PJSIP_INV_STATE_DISCONNECTED, code);
            } else if (dialog == null) {
                ClientTransaction cancel = ep.provider.getNewClientTransaction(inviteCt.createCancel());
                cancel.sendRequest();
            } else {
                send(Request.BYE, null, null);
                change(PJSIP_INV_STATE_DISCONNECTED, lastStatus.swigValue());
            }
        }
    }

    public void setHold(CallOpParam prm) throws Exception {
        synchronized (ep.lock) {
            send(Request.INVITE, "sdp", ep.sdp("sendonly"));
        }
    }

    public void reinvite(CallOpParam prm) throws Exception {
        synchronized (ep.lock) {
            // Without the UNHOLD flag this stub offers sendonly, which puts even an active call on
            // hold; pjsua2's reinvite without that flag keeps a call that is not held off hold.
            boolean unhold = (prm.getOpt().flag & CallOpParam.UNHOLD) != 0;
            send(Request.INVITE, "sdp", ep.sdp(unhold ? "sendrecv" : "sendonly"));
        }
    }

    /**
     * Each digit goes as its own INFO with a fixed 160 ms duration, whereas pjsua2's dialDtmf
     * sends RFC 2833 telephone events in the RTP stream.
     */
    public void dialDtmf(String digits) throws Exception {
        synchronized (ep.lock) {
            for (char digit : digits.toCharArray()) {
                send(Request.INFO, "dtmf-relay", "Signal=" + digit + "\r\nDuration=160\r\n");
            }
        }
    }

    private void send(String method, String subType, String body) throws Exception {
        if (dialog == null) throw new IllegalStateException("call not established");
        Request request = dialog.createRequest(method);
        if (body != null) request.setContent(body, ep.contentType("application", subType));
        ClientTransaction ct = ep.provider.getNewClientTransaction(request);
        ct.setApplicationData(this);
        dialog.sendRequest(ct);
    }

    @Override
    public void onResponse(ClientTransaction ct, Response response) throws Exception {
        int code = response.getStatusCode();
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        if (!cseq.getMethod().equals(Request.INVITE)) return;
        if ((code == 401 || code == 407) && ct == inviteCt && !challenged) {
            challenged = true;
            inviteCt = ep.authHelper(account).handleChallenge(response, ct, ep.provider, 5);
            inviteCt.setApplicationData(this);
            inviteCt.sendRequest();
        } else if (code < 200) {
            if (code > 100 && (state == PJSIP_INV_STATE_CALLING || state == PJSIP_INV_STATE_EARLY)) {
                change(PJSIP_INV_STATE_EARLY, code);
            }
        } else if (code < 300) {
            Dialog confirmed = ct.getDialog();
            confirmed.sendAck(confirmed.createAck(cseq.getSeqNumber()));
            if (ct == inviteCt && state != PJSIP_INV_STATE_CONFIRMED && state != PJSIP_INV_STATE_DISCONNECTED) {
                dialog = confirmed;
                change(PJSIP_INV_STATE_CONFIRMED, code);
            }
        } else if (ct == inviteCt && state != PJSIP_INV_STATE_DISCONNECTED) {
            change(PJSIP_INV_STATE_DISCONNECTED, code);
        }
    }

    @Override
    public void onFailure(ClientTransaction ct, int code, String reason) {
        if (ct == inviteCt && state != PJSIP_INV_STATE_DISCONNECTED) change(PJSIP_INV_STATE_DISCONNECTED, code);
    }

    void acknowledged() {
        if (state == PJSIP_INV_STATE_CONNECTING) change(PJSIP_INV_STATE_CONFIRMED, 200);
    }

    /** A request within this call: BYE and CANCEL end it, a re-INVITE or INFO is accepted. */
    void inDialog(ServerTransaction st, Request request) throws Exception {
        String method = request.getMethod();
        Response ok = ep.response(200, request, toTag);
        if (method.equals(Request.INVITE)) {
            ok.addHeader(ep.contact(account));
            ok.setContent(ep.sdp("sendrecv"), ep.contentType("application", "sdp"));
        }
        st.sendResponse(ok);
        if (method.equals(Request.BYE)) {
            change(PJSIP_INV_STATE_DISCONNECTED, 200);
        } else if (method.equals(Request.CANCEL) && dialog == null && inviteSt != null) {
            inviteSt.sendResponse(ep.response(Response.REQUEST_TERMINATED, invite, toTag));
            change(PJSIP_INV_STATE_DISCONNECTED, Response.REQUEST_TERMINATED);
        }
    }
}
