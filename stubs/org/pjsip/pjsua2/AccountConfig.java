/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

/** The account settings that the app fills; the nested groups stand for pjsua2's Account*Config classes. */
public class AccountConfig {
    String idUri = "";
    private final RegConfig regConfig = new RegConfig();
    private final SipConfig sipConfig = new SipConfig();
    private final NatConfig natConfig = new NatConfig();
    private final MediaConfig mediaConfig = new MediaConfig();
    private final VideoConfig videoConfig = new VideoConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public RegConfig getRegConfig() {
        return regConfig;
    }

    public SipConfig getSipConfig() {
        return sipConfig;
    }

    public NatConfig getNatConfig() {
        return natConfig;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public static class RegConfig {
        String registrarUri = "";
        int retryIntervalSec;

        public void setRegistrarUri(String registrarUri) {
            this.registrarUri = registrarUri;
        }

        public void setRetryIntervalSec(long seconds) {
            retryIntervalSec = (int) seconds;
        }
    }

    public static class SipConfig {
        private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
        private final StringVector proxies = new StringVector();

        public AuthCredInfoVector getAuthCreds() {
            return authCreds;
        }

        public StringVector getProxies() {
            return proxies;
        }
    }

    /** ICE and TURN are not carried out here; the switches are kept as set. */
    public static class NatConfig {
        boolean iceEnabled, turnEnabled;

        public void setIceEnabled(boolean enabled) {
            iceEnabled = enabled;
        }

        public void setTurnEnabled(boolean enabled) {
            turnEnabled = enabled;
        }
    }

    /** No media flows, so SRTP settings are kept as set and change nothing. */
    public static class MediaConfig {
        pjmedia_srtp_use srtpUse = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
        int srtpSecureSignaling;

        public void setSrtpUse(pjmedia_srtp_use use) {
            srtpUse = use;
        }

        public void setSrtpSecureSignaling(int value) {
            srtpSecureSignaling = value;
        }
    }

    public static class VideoConfig {
        boolean autoTransmitOutgoing, autoShowIncoming;

        public void setAutoTransmitOutgoing(boolean value) {
            autoTransmitOutgoing = value;
        }

        public void setAutoShowIncoming(boolean value) {
            autoShowIncoming = value;
        }
    }
}
