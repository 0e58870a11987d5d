/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

/** Values as in pjsip; each names the JAIN-SIP transport that carries it. */
public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP(1, "udp"), PJSIP_TRANSPORT_TCP(2, "tcp");

    private final int value;
    final String jainName;

    pjsip_transport_type_e(int value, String jainName) {
        this.value = value;
        this.jainName = jainName;
    }

    public int swigValue() {
        return value;
    }
}
