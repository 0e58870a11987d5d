/*
 * Backend stand-in, SIP side (JAIN-SIP): a registrar with digest authentication against the
 * backend's accounts, the far end of the app's calls (a number with a rate rings, then answers;
 * any other number is not found), and a caller that places calls to a registered account.
 */
package backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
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
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipServer implements SipListener {
    private static final String REALM = "obrevik";
    private static final String SDP = "v=0\r\no=- 2 2 IN IP4 127.0.0.1\r\ns=backend\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
            + "m=audio 5004 RTP/AVP 0 8\r\na=sendrecv\r\n";

    /** One call, seen from the backend: its SIP events in order and its last final status. */
    public static class CallRecord {
        public final int id;
        public final String number;
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile int finalStatus;
        ServerTransaction invite;
        Request inviteRequest;
        ClientTransaction outgoing;
        Dialog dialog;
        String toTag;
        ScheduledFuture<?> answer;

        CallRecord(int id, String number) {
            this.id = id;
            this.number = number;
        }
    }

    private final Backend backend;
    private final int port;
    private final SipProvider provider;
    private final AddressFactory addresses;
    private final HeaderFactory headers;
    private final MessageFactory messages;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Registered user to contact address. */
    public final Map<String, Address> bindings = new ConcurrentHashMap<>();
    public final Map<Integer, CallRecord> calls = new ConcurrentHashMap<>();
    private final Map<String, CallRecord> byCallId = new ConcurrentHashMap<>();

    SipServer(Backend backend, int port) throws Exception {
        this.backend = backend;
        this.port = port;
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "backend-" + port);
        SipStack stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, "udp"));
        provider.addListeningPoint(stack.createListeningPoint("127.0.0.1", port, "tcp"));
        provider.addSipListener(this);
        stack.start();
    }

    private static String user(Address address) {
        return ((SipURI) address.getURI()).getUser();
    }

    private static String callId(javax.sip.message.Message message) {
        return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
    }

    private Response response(int code, Request request, String toTag) throws Exception {
        Response response = messages.createResponse(code, request);
        if (toTag != null && code > 100) ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(toTag);
        return response;
    }

    private ContactHeader contact(String user) throws Exception {
        return headers.createContactHeader(addresses.createAddress("sip:" + user + "@127.0.0.1:" + port));
    }

    private ContentTypeHeader sdpType() throws Exception {
        return headers.createContentTypeHeader("application", "sdp");
    }

    @Override
    public synchronized void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            CallRecord call = byCallId.get(callId(request));
            if (request.getMethod().equals(Request.ACK)) {
                if (call != null) call.events.add("ACK");
                return;
            }
            ServerTransaction st = event.getServerTransaction() != null ? event.getServerTransaction() : provider.getNewServerTransaction(request);
            switch (request.getMethod()) {
                case Request.REGISTER:
                    register(st, request);
                    break;
                case Request.INVITE:
                    if (call == null) invite(st, request);
                    else inDialog(call, st, request, "re-INVITE:" + direction(request));
                    break;
                case Request.CANCEL:
                    st.sendResponse(response(200, request, null));
                    if (call != null && call.answer != null && call.answer.cancel(false)) {
                        call.events.add("CANCEL");
                        call.invite.sendResponse(response(Response.REQUEST_TERMINATED, call.inviteRequest, call.toTag));
                        call.finalStatus = Response.REQUEST_TERMINATED;
                    }
                    break;
                case Request.INFO:
                    inDialog(call, st, request, "INFO:" + new String(request.getRawContent()).replaceAll("(?s).*Signal=(\\S+).*", "$1"));
                    break;
                case Request.BYE:
                    inDialog(call, st, request, "BYE");
                    break;
                default:
                    // Any other method gets a bare 200 when its Call-ID belongs to a known call
                    // and 481 otherwise, so an out-of-dialog OPTIONS is refused, where RFC 3261
                    // has a user agent answer it as it would an INVITE.
                    st.sendResponse(response(call == null ? 481 : 200, request, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String direction(Request request) {
        String body = request.getRawContent() == null ? "" : new String(request.getRawContent());
        return body.contains("a=sendonly") ? "sendonly" : "sendrecv";
    }

    private void inDialog(CallRecord call, ServerTransaction st, Request request, String event) throws Exception {
        if (call == null) {
            st.sendResponse(response(481, request, null));
            return;
        }
        call.events.add(event);
        Response ok = response(200, request, null);
        if (request.getMethod().equals(Request.INVITE)) {
            ok.addHeader(contact(call.number));
            ok.setContent(SDP, sdpType());
        }
        st.sendResponse(ok);
    }

    /** Digest authentication against the account's password; an unknown user is not found. */
    private void register(ServerTransaction st, Request request) throws Exception {
        String user = user(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress());
        Backend.Account account = backend.account(user);
        if (account == null) {
            st.sendResponse(response(404, request, null));
            return;
        }
        if (!authorized(request, user, account.password)) {
            Response challenge = response(401, request, null);
            WWWAuthenticateHeader authenticate = headers.createWWWAuthenticateHeader("Digest");
            authenticate.setRealm(REALM);
            authenticate.setNonce(Long.toHexString(System.nanoTime()));
            authenticate.setAlgorithm("MD5");
            challenge.addHeader(authenticate);
            st.sendResponse(challenge);
            return;
        }
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        javax.sip.header.ExpiresHeader expires = request.getExpires();
        Response ok = response(200, request, null);
        // Unlike an RFC 3261 registrar, which keeps a binding per Contact and lists them all in
        // its 200, this keeps one address per user: each REGISTER replaces the last, the 200
        // echoes only the request's Contact, Expires 0 drops the user's binding whatever Contact
        // it names, and nothing removes a binding when its Expires runs out.
        if (expires != null && expires.getExpires() == 0) {
            bindings.remove(user);
        } else {
            bindings.put(user, contact.getAddress());
            ok.addHeader(contact);
            ok.addHeader(headers.createExpiresHeader(expires != null ? expires.getExpires() : 300));
        }
        st.sendResponse(ok);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** RFC 2617 digest without qop: MD5(MD5(user:realm:password):nonce:MD5(method:uri)). */
    private static boolean authorized(Request request, String user, String password) throws Exception {
        AuthorizationHeader authorization = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        if (authorization == null || !user.equals(authorization.getUsername())) return false;
        String ha1 = md5(user + ":" + authorization.getRealm() + ":" + password);
        String ha2 = md5(request.getMethod() + ":" + authorization.getURI());
        return md5(ha1 + ":" + authorization.getNonce() + ":" + ha2).equalsIgnoreCase(authorization.getResponse());
    }

    private boolean hasRate(String number) {
        for (JsonElement rate : backend.rates()) {
            if (number.startsWith(rate.getAsJsonObject().get("code").getAsString())) return true;
        }
        return false;
    }

    /** A call from the app: refused without an account (403) or balance (402), not found without a rate (404), else rings and answers. */
    private void invite(ServerTransaction st, Request request) throws Exception {
        String number = ((SipURI) request.getRequestURI()).getUser().replaceFirst("^(\\+|00)", "");
        Backend.Account caller = backend.account(user(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress()));
        CallRecord call = new CallRecord(nextId.getAndIncrement(), number);
        call.invite = st;
        call.inviteRequest = request;
        call.toTag = Long.toHexString(System.nanoTime());
        calls.put(call.id, call);
        byCallId.put(callId(request), call);
        call.events.add("INVITE");
        int refusal = caller == null ? 403 : caller.balance <= 0 ? 402 : hasRate(number) ? 200 : 404;
        if (refusal == 200) {
            st.sendResponse(response(180, request, call.toTag));
            call.events.add("180");
        }
        call.answer = timer.schedule(() -> answer(call, refusal), Long.getLong("backend.answer.ms", 300), TimeUnit.MILLISECONDS);
    }

    /** The final answer to a call from the app, after the answer delay (setting backend.answer.ms). */
    private synchronized void answer(CallRecord call, int code) {
        try {
            Response answer = response(code, call.inviteRequest, call.toTag);
            if (code == 200) {
                answer.addHeader(contact(call.number));
                answer.setContent(SDP, sdpType());
            }
            call.invite.sendResponse(answer);
            call.dialog = call.invite.getDialog();
            call.finalStatus = code;
            call.events.add(String.valueOf(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Places a call from the number to the registered account; the record follows its answer. */
    public synchronized CallRecord call(String user, String from) {
        CallRecord call = new CallRecord(nextId.getAndIncrement(), user);
        calls.put(call.id, call);
        try {
            Address target = bindings.get(user);
            if (target == null) {
                call.finalStatus = 404;
                return call;
            }
            Address caller = addresses.createAddress("sip:" + from + "@127.0.0.1:" + port);
            Request invite = messages.createRequest(target.getURI(), Request.INVITE, provider.getNewCallId(),
                    headers.createCSeqHeader(1L, Request.INVITE), headers.createFromHeader(caller, Long.toHexString(System.nanoTime())),
                    headers.createToHeader(addresses.createAddress("sip:" + user + "@127.0.0.1:" + port), null),
                    java.util.Collections.singletonList(headers.createViaHeader("127.0.0.1", port, "udp", null)),
                    headers.createMaxForwardsHeader(70));
            invite.addHeader(contact(from));
            invite.setContent(SDP, sdpType());
            call.outgoing = provider.getNewClientTransaction(invite);
            byCallId.put(callId(invite), call);
            call.events.add("INVITE");
            call.outgoing.sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            call.finalStatus = 500;
        }
        return call;
    }

    /** Ends an answered call with BYE. */
    public synchronized void hangUp(CallRecord call) throws Exception {
        Request bye = call.dialog.createRequest(Request.BYE);
        call.dialog.sendRequest(provider.getNewClientTransaction(bye));
        call.events.add("BYE sent");
    }

    @Override
    public synchronized void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        CallRecord call = byCallId.get(callId(response));
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        if (call == null || !cseq.getMethod().equals(Request.INVITE)) return;
        int code = response.getStatusCode();
        call.events.add(String.valueOf(code));
        try {
            if (code >= 200 && code < 300 && event.getDialog() != null) {
                call.dialog = event.getDialog();
                call.dialog.sendAck(call.dialog.createAck(cseq.getSeqNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code >= 200) call.finalStatus = code;
    }

    /**
     * Timeouts, transport errors and ended transactions or dialogs are ignored, so a CallRecord
     * keeps its last events and finalStatus after any of them.
     */
    @Override
    public void processTimeout(TimeoutEvent event) {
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
