/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final pjsip_status_code lastStatusCode;
    private final String remoteUri;

    CallInfo(pjsip_inv_state state, pjsip_status_code lastStatusCode, String remoteUri) {
        this.state = state;
        this.lastStatusCode = lastStatusCode;
        this.remoteUri = remoteUri;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }
}
