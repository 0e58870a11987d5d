/* Stand-in for pjsua2 (pjsip's Java binding, served by no registry here): SIP signalling handed on to JAIN-SIP, no media. */
package org.pjsip.pjsua2;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP stack: one JAIN-SIP stack on this machine's address (setting pjsua.local.host, loopback
 * by default). Events are handled on one worker thread, which also makes the app's callbacks, as
 * pjsua's own worker does.
 */
public class Endpoint implements SipListener {
    static Endpoint instance;
    final Object lock = new Object();
    final List<Account> accounts = new CopyOnWriteArrayList<>();
    final Map<String, Call> calls = new ConcurrentHashMap<>();
    final Map<Integer, Call> callsById = new ConcurrentHashMap<>();
    final AtomicInteger nextCallId = new AtomicInteger();
    final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "pjsua-timer"));
    private Thread workerThread;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> workerThread = daemon(r, "pjsua-worker"));
    private static final Random random = new Random();
    final String host = System.getProperty("pjsua.local.host", "127.0.0.1");
    int port;
    SipStack stack;
    SipProvider provider;
    AddressFactory addressFactory;
    HeaderFactory headerFactory;
    MessageFactory messageFactory;

    /** Replies to requests made through a client transaction, kept as its application data. */
    interface ResponseHandler {
        void onResponse(ClientTransaction ct, Response response) throws Exception;

        void onFailure(ClientTransaction ct, int code, String reason);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public void libCreate() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "pjsua-" + System.identityHashCode(this));
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = factory.createSipStack(properties);
        addressFactory = factory.createAddressFactory();
        headerFactory = factory.createHeaderFactory();
        messageFactory = factory.createMessageFactory();
        instance = this;
    }

    /**
     * The TransportConfig is ignored: the first call picks a free port through a throwaway
     * DatagramSocket, and every later transport reuses that port, whereas pjsua2 binds to the port
     * set in the config when one is given.
     */
    public void transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        if (port == 0) {
            try (DatagramSocket socket = new DatagramSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        ListeningPoint point = stack.createListeningPoint(host, port, type.jainName);
        if (provider == null) {
            provider = stack.createSipProvider(point);
            provider.addSipListener(this);
        } else {
            provider.addListeningPoint(point);
        }
    }

    public void libStart() throws Exception {
        stack.start();
    }

    public void libDestroy() {
        for (Account account : accounts) account.delete();
        timers.shutdownNow();
        stack.stop();
        worker.shutdown();
    }

    /** Runs a callback to the app on the worker thread, at once when already there. */
    void callback(Runnable r) {
        if (Thread.currentThread() == workerThread) r.run();
        else worker.execute(r);
    }

    private void handle(Runnable r) {
        worker.execute(() -> {
            synchronized (lock) {
                r.run();
            }
        });
    }

    static String tag() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static String callId(Request request) {
        return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    AuthenticationHelper authHelper(Account account) {
        // Only the first credential is used, whatever its realm, scheme or dataType, and the
        // challenge's realm is passed back as the domain; pjsip instead picks the credential whose
        // realm matches the challenge, with "*" matching any realm.
        AuthCredInfo cred = account.cfg.getSipConfig().getAuthCreds().get(0);
        return ((SipStackExt) stack).getAuthenticationHelper((ct, realm) -> new UserCredentials() {
            public String getUserName() {
                return cred.username;
            }

            public String getPassword() {
                return cred.data;
            }

            public String getSipDomain() {
                return realm;
            }
        }, headerFactory);
    }

    /** An address as pjsua takes it: "sip:u@h", "<sip:u@h>" or "name<sip:u@h>". */
    Address address(String uri) throws Exception {
        int open = uri.indexOf('<');
        if (open < 0) return addressFactory.createAddress(addressFactory.createURI(uri.trim()));
        String name = uri.substring(0, open).replace("\"", "").trim();
        Address address = addressFactory.createAddress(addressFactory.createURI(uri.substring(open + 1, uri.indexOf('>'))));
        if (!name.isEmpty()) address.setDisplayName(name);
        return address;
    }

    ContactHeader contact(Account account) throws Exception {
        return headerFactory.createContactHeader(addressFactory.createAddress("sip:" + account.user() + "@" + host + ":" + port));
    }

    /** A new out-of-dialog request from the account to target, routed through the account's proxies. */
    Request newRequest(Account account, String method, String target, long cseq, String callId) throws Exception {
        Address from = address(account.cfg.idUri);
        Address to = method.equals(Request.REGISTER) ? from : address(target);
        String transport = "udp";
        List<RouteHeader> routes = new ArrayList<>();
        for (String proxy : account.cfg.getSipConfig().getProxies()) {
            Address route = address(proxy);
            String param = ((SipURI) route.getURI()).getTransportParam();
            if (param != null) transport = param;
            routes.add(headerFactory.createRouteHeader(route));
        }
        List<ViaHeader> vias = new ArrayList<>();
        vias.add(headerFactory.createViaHeader(host, port, transport, null));
        Request request = messageFactory.createRequest(addressFactory.createURI(target), method,
                callId == null ? provider.getNewCallId() : headerFactory.createCallIdHeader(callId),
                headerFactory.createCSeqHeader(cseq, method),
                headerFactory.createFromHeader(from, tag()),
                headerFactory.createToHeader(to, null), vias, headerFactory.createMaxForwardsHeader(70));
        request.addHeader(contact(account));
        for (RouteHeader route : routes) request.addHeader(route);
        return request;
    }

    Response response(int code, Request request, String toTag) throws Exception {
        Response response = messageFactory.createResponse(code, request);
        if (toTag != null && code > 100) ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(toTag);
        return response;
    }

    ContentTypeHeader contentType(String type, String subType) throws Exception {
        return headerFactory.createContentTypeHeader(type, subType);
    }

    /** A session description without media ports in use: only the direction tells hold from talk. */
    String sdp(String direction) {
        return "v=0\r\no=- 1 1 IN IP4 " + host + "\r\ns=pjsua\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
                + "m=audio 4000 RTP/AVP 0 8 101\r\na=rtpmap:101 telephone-event/8000\r\na=" + direction + "\r\n";
    }

    @Override
    public void processRequest(RequestEvent event) {
        handle(() -> {
            Request request = event.getRequest();
            Call call = calls.get(callId(request));
            try {
                if (request.getMethod().equals(Request.ACK)) {
                    if (call != null) call.acknowledged();
                    return;
                }
                ServerTransaction st = event.getServerTransaction() != null ? event.getServerTransaction()
                        : provider.getNewServerTransaction(request);
                if (call != null) {
                    call.inDialog(st, request);
                } else if (request.getMethod().equals(Request.INVITE)) {
                    incoming(st, request);
                } else {
                    st.sendResponse(response(request.getMethod().equals(Request.OPTIONS) ? 200 : 481, request, tag()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void incoming(ServerTransaction st, Request request) throws Exception {
        String user = ((SipURI) request.getRequestURI()).getUser();
        Account account = null;
        for (Account candidate : accounts) {
            if (user != null && user.equals(candidate.user())) account = candidate;
        }
        // An INVITE whose user matches no account is refused with 404 here, while pjsua hands an
        // unmatched incoming call to the default account.
        if (account == null) {
            st.sendResponse(response(404, request, tag()));
            return;
        }
        st.sendResponse(response(100, request, null));
        Call call = new Call(account, st, request, ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().toString());
        account.onIncomingCall(new OnIncomingCallParam(call.getId()));
    }

    @Override
    public void processResponse(ResponseEvent event) {
        handle(() -> {
            ClientTransaction ct = event.getClientTransaction();
            if (ct == null || !(ct.getApplicationData() instanceof ResponseHandler)) return;
            try {
                ((ResponseHandler) ct.getApplicationData()).onResponse(ct, event.getResponse());
            } catch (Exception e) {
                e.printStackTrace();
                ((ResponseHandler) ct.getApplicationData()).onFailure(ct, 500, e.toString());
            }
        });
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        handle(() -> {
            ClientTransaction ct = event.getClientTransaction();
            if (ct != null && ct.getApplicationData() instanceof ResponseHandler) {
                ((ResponseHandler) ct.getApplicationData()).onFailure(ct, 408, "Request Timeout");
            }
        });
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
