/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

public class CallOpParam {
    /** PJSUA_CALL_UNHOLD: a re-INVITE with this flag takes the call off hold. */
    static final long UNHOLD = 1;
    pjsip_status_code statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public static class CallSetting {
        long flag;

        public void setFlag(long flag) {
            this.flag = flag;
        }
    }
}
