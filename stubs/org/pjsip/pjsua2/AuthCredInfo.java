/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

public class AuthCredInfo {
    final String scheme, realm, username, data;
    final int dataType;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }
}
