/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

public class AccountInfo {
    private final pjsip_status_code regStatus;
    private final String regStatusText;

    AccountInfo(pjsip_status_code regStatus, String regStatusText) {
        this.regStatus = regStatus;
        this.regStatusText = regStatusText;
    }

    public pjsip_status_code getRegStatus() {
        return regStatus;
    }

    public String getRegStatusText() {
        return regStatusText;
    }
}
