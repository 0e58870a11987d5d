/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

public class TransportConfig {
    int port;

    /** 0, the default, takes a free port. */
    public void setPort(long port) {
        this.port = (int) port;
    }
}
