/*
 * Backend stand-in: the servers the app talks to (the config document, the control, configuration,
 * sign-up, balance, minute, rate, transfer, voucher, payment and reward APIs, and a SIP registrar
 * in SipServer), served on loopback. State lives in memory, seeded from backend.json beside this
 * file. Settings: backend.http.port (8480), backend.sip.port (5070), backend.data.
 */
package backend;

import app.obrevik.utils.Encryption;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    /** One prepaid account; the SIP user is the phone number. */
    public static class Account {
        public final String number;
        public final String password;
        public final String accountId;
        public final String referralCode;
        public double balance;
        public String usedReferralCode = "";

        Account(String number, String password, String accountId, String referralCode, double balance) {
            this.number = number;
            this.password = password;
            this.accountId = accountId;
            this.referralCode = referralCode;
            this.balance = balance;
        }
    }

    private static Backend running;
    public final int httpPort = Integer.getInteger("backend.http.port", 8480);
    public final int sipPort = Integer.getInteger("backend.sip.port", 5070);
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final SipServer sip;
    private final JsonObject seed;
    private final String key;
    private final Map<String, JsonObject> vouchers = new ConcurrentHashMap<>();
    private final Set<String> usedTransactions = ConcurrentHashMap.newKeySet();
    private final Map<String, Double> gatewayPayments = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    /** Starts the backend once for this process; later calls return the running one. */
    public static synchronized Backend start() throws Exception {
        if (running == null) running = new Backend();
        return running;
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.httpPort + " and sip:127.0.0.1:" + backend.sipPort);
    }

    private Backend() throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("backend.data", "stubs/backend/backend.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        key = seed.get("key").getAsString();
        for (JsonElement element : seed.getAsJsonArray("accounts")) {
            JsonObject a = element.getAsJsonObject();
            String number = a.get("number").getAsString();
            accounts.put(number, new Account(number, a.get("password").getAsString(), String.valueOf(1000 + accounts.size()),
                    a.get("referral_code").getAsString(), a.get("balance").getAsDouble()));
        }
        for (JsonElement element : seed.getAsJsonArray("vouchers")) {
            vouchers.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        sip = new SipServer(this, sipPort);
    }

    String url(String path) {
        return "http://127.0.0.1:" + httpPort + "/" + path;
    }

    /** The app's encoding: XOR with the shared key, then Base64. */
    public String encode(String value) {
        return Base64.getEncoder().encodeToString(Encryption.EncryptOrDecrypt(value, key).getBytes(StandardCharsets.UTF_8));
    }

    public String decode(String value) {
        return Encryption.EncryptOrDecrypt(new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8), key);
    }

    public synchronized Account account(String number) {
        return number == null ? null : accounts.get(number.replace("+", ""));
    }

    public JsonArray rates() {
        return seed.getAsJsonArray("rates");
    }

    /** The gateway's word that a payment of this amount came in under this transaction id. */
    public void gatewayPaid(String transactionId, double amount) {
        gatewayPayments.put(transactionId, amount);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = form(exchange);
        Object reply;
        try {
            synchronized (this) {
                reply = route(path, form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] body = (reply == null ? "" : reply instanceof String ? (String) reply : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private Object route(String path, Map<String, String> form) {
        if (path.startsWith("balance/")) {
            Account account = account(path.substring("balance/".length()));
            return account == null ? null : String.format(Locale.US, "%.5f USD", account.balance);
        }
        switch (path) {
            case "firestore/config/app":
                return configDocument();
            case "control":
                return reply("Success", "", seed.getAsJsonObject("control"));
            case "configuration":
                return configuration();
            case "signup":
                return signUp(form);
            case "minute":
                return reply("Success", "", seed.get("minute_seconds"));
            case "rates":
                JsonObject data = new JsonObject();
                data.add("rates", rates());
                return reply("Success", "", data);
            case "transfer":
                return transfer(form);
            case "voucher":
                return voucher(form);
            case "payment":
                return payment(form);
            case "referral":
                return referral(form);
            case "lottery":
                return reward(form, form.get("rewardedPoint"));
            case "watch-video":
                return reward(form, seed.getAsJsonObject("control").get("watch_vdo_bonus").getAsString());
            case "daily":
                return reward(form, seed.getAsJsonObject("control").get("daily_login_start_bonus").getAsString());
            case "sip/call":
                return String.valueOf(sip.call(form.get("to"), form.getOrDefault("from", "15550100000")).id);
            default:
                return null;
        }
    }

    private static JsonObject reply(String result, String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("message", message);
        if (data instanceof JsonElement) reply.add("data", (JsonElement) data);
        return reply;
    }

    private JsonObject configDocument() {
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("ConfigV2URL", "configuration");
        urls.put("controlUrl", "control");
        urls.put("LoginURL", "signup");
        urls.put("PaymentURL", "payment");
        urls.put("TransferURL", "transfer");
        urls.put("RechargeURL", "voucher");
        urls.put("BalanceLinkV2", "balance/");
        urls.put("MinuteFlexURL", "minute");
        urls.put("RateURL", "rates");
        urls.put("RateListURL", "rates");
        urls.put("AddRewardURL", "daily");
        urls.put("ReferActivateURL", "referral");
        urls.put("AddLotteryRewardURL", "lottery");
        urls.put("AddWatchVideoRewardURL", "watch-video");
        JsonObject document = new JsonObject();
        urls.forEach((name, path) -> document.addProperty(name, encode(url(path))));
        document.addProperty("SSLUser", encode(seed.get("ssl_user").getAsString()));
        document.addProperty("SSLPass", encode(seed.get("ssl_pass").getAsString()));
        document.addProperty("PayPalClientID", encode(seed.get("paypal_client_id").getAsString()));
        document.addProperty("BonusText", seed.get("bonus_text").getAsString());
        document.addProperty("TermURL", seed.get("terms_url").getAsString());
        document.addProperty("PrivacyURL", seed.get("privacy_url").getAsString());
        document.addProperty("SupportNumber", seed.get("support_numbers").getAsString());
        document.addProperty("EnableSSLCommerz", seed.get("enable_sslcommerz").getAsBoolean());
        document.addProperty("PayPalEnabled", seed.get("paypal_enabled").getAsBoolean());
        return document;
    }

    private String configuration() {
        JsonObject config = new JsonObject();
        config.addProperty("register", "127.0.0.1:" + sipPort);
        config.addProperty("header", "");
        config.addProperty("footer", "");
        config.addProperty("ivr", "");
        config.addProperty("pkey", "20");
        config.addProperty("proxy_ip", "");
        config.addProperty("proxy_encryption", "");
        config.addProperty("transport", "1");
        return encode(config.toString());
    }

    private String token(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return token.toString();
    }

    /** Finds the account of the number, or opens one with a new password and referral code. */
    private JsonObject signUp(Map<String, String> form) {
        String number = decode(form.get("username"));
        if (!number.matches("[0-9]{6,15}")) return reply("Failed", "Invalid phone number", null);
        Account account = accounts.computeIfAbsent(number, n -> new Account(n, token(10), String.valueOf(1000 + accounts.size()), token(6), 0));
        JsonObject data = new JsonObject();
        data.addProperty("web_password", encode(account.password));
        data.addProperty("i_account", encode(account.accountId));
        data.addProperty("username", encode(account.number));
        data.addProperty("referral_code", account.referralCode);
        data.addProperty("is_referred", account.usedReferralCode.isEmpty() ? "0" : "1");
        data.addProperty("used_referral_code", account.usedReferralCode.isEmpty() ? "NULL" : account.usedReferralCode);
        return reply("Success", "Account ready", data);
    }

    private JsonObject transfer(Map<String, String> form) {
        Account from = account(decode(form.get("from_user")));
        Account to = account(decode(form.get("to_user")));
        double amount = Double.parseDouble(form.get("amount"));
        if (from == null || to == null || from == to) return reply("Failed", "Account not found", null);
        if (amount <= 0 || from.balance < amount) return reply("Failed", "Insufficient balance", null);
        from.balance -= amount;
        to.balance += amount;
        return reply("Success", String.format(Locale.US, "%.2f USD sent to %s", amount, to.number), null);
    }

    private JsonObject voucher(Map<String, String> form) {
        Account account = account(decode(form.get("username")));
        JsonObject voucher = vouchers.remove(form.get("voucher_id"));
        if (account == null || voucher == null) return reply("Failed", "Invalid or used voucher", null);
        account.balance += voucher.get("value").getAsDouble();
        JsonObject data = new JsonObject();
        data.addProperty("value", voucher.get("value").getAsString());
        data.addProperty("voucher_currency", voucher.get("currency").getAsString());
        return reply("Success", "Recharged", data);
    }

    private JsonObject payment(Map<String, String> form) {
        Account account = account(decode(form.get("username")));
        Double amount = gatewayPayments.remove(form.get("tran_id"));
        if (account == null || amount == null) return reply("Failed", "Payment not found", null);
        account.balance += amount;
        return reply("Success", "Payment added", null);
    }

    private JsonObject referral(Map<String, String> form) {
        Account account = account(decode(form.get("username")));
        String code = form.getOrDefault("referral_code", "").trim();
        Account owner = null;
        for (Account candidate : accounts.values()) if (candidate.referralCode.equalsIgnoreCase(code)) owner = candidate;
        if (account == null || owner == null || owner == account) return reply("Failed", "Invalid referral code", null);
        if (!account.usedReferralCode.isEmpty()) return reply("Failed", "Referral already used", null);
        JsonObject control = seed.getAsJsonObject("control");
        double invitee = control.get("ref_invitee_bonus").getAsDouble();
        account.usedReferralCode = owner.referralCode;
        account.balance += invitee;
        owner.balance += control.get("ref_invitor_bonus").getAsDouble();
        return rewarded(invitee);
    }

    private JsonObject rewarded(double amount) {
        JsonObject data = new JsonObject();
        data.addProperty("rewarded_amount", amount);
        return reply("Success", String.format(Locale.US, "You got %.2f USD", amount), data);
    }

    /** Credits a reward once per transaction id; a repeated id answers "Time out". */
    private JsonObject reward(Map<String, String> form, String amount) {
        Account account = account(decode(form.get("username")));
        if (account == null || amount == null) return reply("Failed", "Invalid request", null);
        if (form.get("rewardedPoint") != null && !seed.getAsJsonObject("control").getAsJsonObject("spinning_rewarded_value").has(amount)) {
            return reply("Failed", "Invalid reward", null);
        }
        if (!usedTransactions.add(decode(form.get("tnx_id")))) return reply("Failed", "Time out", null);
        account.balance += Double.parseDouble(amount);
        return rewarded(Double.parseDouble(amount));
    }
}
