/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** SIP status codes with pjsua2's numeric values; codes without a constant get an instance of their own. */
public final class pjsip_status_code {
    private static final Map<Integer, pjsip_status_code> codes = new ConcurrentHashMap<>();
    public static final pjsip_status_code PJSIP_SC_TRYING = swigToEnum(100);
    public static final pjsip_status_code PJSIP_SC_RINGING = swigToEnum(180);
    public static final pjsip_status_code PJSIP_SC_PROGRESS = swigToEnum(183);
    public static final pjsip_status_code PJSIP_SC_OK = swigToEnum(200);
    public static final pjsip_status_code PJSIP_SC_UNAUTHORIZED = swigToEnum(401);
    public static final pjsip_status_code PJSIP_SC_PAYMENT_REQUIRED = swigToEnum(402);
    public static final pjsip_status_code PJSIP_SC_FORBIDDEN = swigToEnum(403);
    public static final pjsip_status_code PJSIP_SC_NOT_FOUND = swigToEnum(404);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TIMEOUT = swigToEnum(408);
    public static final pjsip_status_code PJSIP_SC_BUSY_HERE = swigToEnum(486);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = swigToEnum(487);
    public static final pjsip_status_code PJSIP_SC_NOT_ACCEPTABLE_HERE = swigToEnum(488);
    public static final pjsip_status_code PJSIP_SC_INTERNAL_SERVER_ERROR = swigToEnum(500);
    public static final pjsip_status_code PJSIP_SC_SERVICE_UNAVAILABLE = swigToEnum(503);
    public static final pjsip_status_code PJSIP_SC_DECLINE = swigToEnum(603);

    private final int value;

    private pjsip_status_code(int value) {
        this.value = value;
    }

    /**
     * In this stub a number with no constant gets a new cached instance, whereas the pjsua2 enum's
     * swigToEnum throws IllegalArgumentException for it.
     */
    public static pjsip_status_code swigToEnum(int value) {
        return codes.computeIfAbsent(value, pjsip_status_code::new);
    }

    public int swigValue() {
        return value;
    }

    @Override
    public String toString() {
        // This stub prints the number, where the pjsua2 enum prints the constant's name.
        return String.valueOf(value);
    }
}
