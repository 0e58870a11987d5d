/*
 * Keeps the app's account, SIP, card, reward, feature-flag and server settings in one private
 * SharedPreferences file, with a getter and a setter for each value. Each getter reads the stored
 * value, using the matching field as the fallback, copies the result into that field and returns
 * it. The server, port, SNI, store-credential, PayPal-client and most URL getters also
 * Base64-decode the stored text and pass it through Encryption.EncryptOrDecrypt with the
 * application's ssps value. Setters only stage changes on one shared editor, so nothing reaches
 * the file or the getters until save() commits. The daily-bonus and spin-reward lists are kept as
 * Gson JSON text.
 */
package app.obrevik.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.obrevik.application.MyApplication;
import app.obrevik.utils.Encryption;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Every instance opens the same fixed file name, and getters re-read the file on each call, so a
 * value committed through one instance is seen by the next getter call on any other.
 */
public class SharedData {

    /**
     * Every getter reads from this object and never from editor, so values staged by setters but
     * not yet committed stay invisible to getters.
     */
    private SharedPreferences preferences;
    /**
     * Created once and shared by all setters, so edits from separate setter calls pile up here
     * until save() commits them together.
     */
    private SharedPreferences.Editor editor;

    /**
     * The fields below are fallbacks and caches: a getter passes its field as the default when the
     * key is absent, then overwrites the field with what it read. A field therefore reflects the
     * last read, not the last set.
     */
    private boolean isAccountCreated = false;
    private boolean isEnabledSsl = false;
    private String sipServer = "";
    private String header = "";
    private String footer = "";
    private String ivr = "";
    private String pTime = "";
    private String sipProxy = "";
    /**
     * With no sipTransport stored, getSipTransport returns this udp value, but it returns the
     * empty string when preferences is null.
     */
    private String sipTransport = "udp";
    private String minInSec = "";
    private String encryptionKey = "";
    private String number = "";
    private String sipUser = "";
    private String sipPass = "";
    private String balance = "";
    private String lastDialedNumber = "";
    private String cardNumber = "";
    private String cardExpiryDate = "";
    private String cardCVC = "";
    private String cardZipCode = "";
    private String email = "";
    private String accountNumber = "";
    private String configUrl = "";
    private String controlUrl = "";
    private String loginUrl = "";
    private String paymentUrl = "";
    private String transferUrl = "";
    private String rechargeUrl = "";
    private String balanceUrl = "";
    private String minuteFlexUrl = "";
    private String rateUrl = "";
    private String rateListUrl = "";
    private String storeUser = "";
    private String storePass = "";
    /**
     * PayPal reads as enabled while no key is stored, yet isPayPalEnabled returns false when
     * preferences is null.
     */
    private boolean payPalEnabled = true;
    private boolean dailyRewarded = false;
    private String payPalClientID = "";
    private String bonusText = "";
    /**
     * Unlike the other defaults, these four start out in the encoded form that their getters
     * decode. encServer has no preferences key at all, so its value comes only from this field.
     */
    private String sni = "OV1ONREPEQMOGHoQRzk=";
    private String encServer = "ZUEfekJEQ0JQ";
    private String httpServer ="Y0sGYEREQlpUXWVHHA==";
    private String httpPort = "YUYdYQ==";
    /**
     * localPort is stored as an int, while httpPort above is kept as encoded text.
     */
    private int localPort = 0;
    /**
     * With no key stored, getLoginCount returns this 1, but it returns 0 when preferences is null,
     * so a counter starts from different values in the two cases.
     */
    private int loginCount = 1;
    private String pushUrl = "";
    private String oneSignalID = "";

    private int is_active_daily_reward                  = 1;    //1= active, 0= inactive
    private int is_active_spinning                      = 1;    //1= active, 0= inactive
    private int is_active_watch_ad                      = 1;    //1= active, 0= inactive
    /**
     * Both intervals fall back to 0 when no key is stored; only a null preferences object makes
     * their getters return 900.
     */
    private int spinning_interval_in_sec                = 0;
    private int watch_ad_interval_in_sec                = 0;
    private int is_active_referral_bonus                = 1;    //1= active, 0= inactive
    /**
     * The getter returns this 7 when no key is stored, but 1 when preferences is null.
     */
    private int daily_login_consecutive_no_of_days      = 7;
    /**
     * The bonus amounts are kept as text; no numeric parsing happens in this class.
     */
    private String watch_vdo_bonus                      = "";
    private String ref_invitee_bonus                    = "";
    private String ref_invitor_bonus                    = "";
    private String daily_login_start_bonus              = "";
    private String after_consecutive_period_bonus       = "";

    /**
     * UDID and wpnumber are plain strings returned exactly as stored.
     */
    private String UDID                 = "";
    private String wpnumber             = "";

    private boolean tos                 = false;

    /**
     * Sound starts on and vibration off while no key is stored; both getters return false when
     * preferences is null, whatever these fields hold.
     */
    private boolean _isVibrationOn      = false;
    private boolean _isSoundOn          = true;

    private String lotteryTransactionsID = "";
    private String watchAdTransactionsID = "";
    private String dailyLoginTransactionsID = "";
    private String privacyUrl = "";
    private String termUrl = "";

    /**
     * The readers for these flags pass a literal false as the fallback instead of the field, so
     * the field only mirrors the last read.
     */
    private boolean shouldLotteryTimeout = false;
    private boolean shouldDailyLoginTimeout = false;
    private boolean shouldWatchAdTimeout = false;

    private boolean transactionsIDGenerated = false;

    private boolean oneTimeRewardsTimeout = false;

    private String addRewardURL                     = "";
    private String referActivateURL                 = "";
    private String addLotteryReward                 = "";
    private String addWatchVideoReward              = "";
    private String referralCode                     = "";
    /**
     * Boxed Boolean. It is only assigned from getBoolean, so it never becomes null here, and
     * unboxing it as a fallback cannot fail.
     */
    private Boolean referUsed                       = false;

    /**
     * These hold the JSON text of the two reward lists, not the lists themselves; the list getters
     * parse them on every call.
     */
    private String dailyBonusListKey                = "";
    private String spinRewardListKey                = "";

    /**
     * The Context is used only to open the file and is not kept. MODE_PRIVATE limits the file to
     * this app.
     */
    public SharedData(Context context){

        this.preferences = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        // One editor serves the lifetime of this instance; see save() for when its changes take
        // effect.
        this.editor = preferences.edit();
    }

    public String getAccountNumber() {
        // Every getter opens with this guard. The value it returns for a missing preferences
        // object is chosen per getter and, for several int and boolean getters below, differs from
        // the field's initial value.
        if(preferences  == null) return "";

        // Example: with nothing stored under accountNumber, the field's current value comes back
        // and is written to itself; once "123" has been committed, the field becomes "123".
        accountNumber = preferences.getString("accountNumber", accountNumber);
        return accountNumber;
    }

    /**
     * setAddLotteryRewardURL saves its argument verbatim, so the stored text must already be in
     * the encoded form that this method reverses.
     */
    public String getAddLotteryRewardURL() {

        if(preferences  == null) return "";

        // The key is addLotteryReward, without the URL suffix the method names carry; the setter
        // uses the same literal.
        addLotteryReward = preferences.getString("addLotteryReward", addLotteryReward);

        try {
            // Base64.DEFAULT tolerates line breaks in the stored text; malformed input makes
            // decode throw IllegalArgumentException, which the catch below absorbs.
            byte decode[] = Base64.decode(addLotteryReward, Base64.DEFAULT);
            // The charset-name String constructor declares UnsupportedEncodingException, one
            // reason the whole sequence sits in a try block.
            String decdeStr = new String(decode, "UTF-8");
            // The decoded text and the application singleton's ssps value go to
            // Encryption.EncryptOrDecrypt, and its result becomes both the cached field and the
            // return value. MyApplication must therefore have an instance before this getter runs.
            addLotteryReward = Encryption.EncryptOrDecrypt(decdeStr, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            // On any exception the stack trace is printed and the field keeps the stored,
            // undecoded text, which is then returned in place of a decoded URL.
            e.printStackTrace();
        }

        return addLotteryReward;
    }

    /**
     * Same read, decode and decrypt sequence as getAddLotteryRewardURL, under the addRewardURL key
     * that setAddRewardURL writes.
     */
    public String getAddRewardURL() {

        if(preferences  == null) return "";

        addRewardURL = preferences.getString("addRewardURL", addRewardURL);

        try {
            byte decode[] = Base64.decode(addRewardURL, Base64.DEFAULT);
            String decdeStr = new String(decode, "UTF-8");
            addRewardURL = Encryption.EncryptOrDecrypt(decdeStr, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addRewardURL;
    }

    /**
     * Same sequence under addWatchVideoReward; a failure returns the stored text unchanged.
     */
    public String getAddWatchVideoRewardURL() {

        if(preferences  == null) return "";

        addWatchVideoReward = preferences.getString("addWatchVideoReward", addWatchVideoReward);

        try {
            byte decode[] = Base64.decode(addWatchVideoReward, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            addWatchVideoReward = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addWatchVideoReward;
    }

    /**
     * A plain string read with no decoding; the empty string is returned while nothing has been
     * stored.
     */
    public String getAfterConsecutivePeriodBonus() {
        if(preferences  == null) return "";

        after_consecutive_period_bonus = preferences.getString("after_consecutive_period_bonus", after_consecutive_period_bonus);
        return after_consecutive_period_bonus;
    }

    /**
     * Balance is kept and returned as text exactly as the setter was given it; no arithmetic or
     * formatting happens here.
     */
    public String getBalance(){
        if(preferences  == null) return "";

        balance = preferences.getString("balance", balance);
        return balance;
    }

    /**
     * Decoded like the other server URLs; the balanceUrl key holds the encoded form written by
     * setBalanceUrl.
     */
    public String getBalanceUrl(){

        if(preferences  == null) return "";

        balanceUrl = preferences.getString("balanceUrl", balanceUrl);

        try {
            byte decode[] = Base64.decode(balanceUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            balanceUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return balanceUrl;
    }

    /**
     * bonusText, like the card fields below, is stored and returned as plain text with no decoding
     * step, unlike the URL getters.
     */
    public String getBonusText() {
        if(preferences  == null) return "";

        bonusText = preferences.getString("bonusText", bonusText);
        return bonusText;
    }

    public String getCardCVC(){
        if(preferences  == null) return "";

        cardCVC = preferences.getString("cardCVC", cardCVC);
        return cardCVC;
    }

    public String getCardExpiryDate(){
        if(preferences  == null) return "";

        cardExpiryDate = preferences.getString("cardExpiryDate", cardExpiryDate);
        return cardExpiryDate;
    }

    public String getCardNumber(){
        if(preferences  == null) return "";

        cardNumber = preferences.getString("cardNumber", cardNumber);
        return cardNumber;
    }

    public String getCardZipCode(){
        if(preferences  == null) return "";

        cardZipCode = preferences.getString("cardZipCode", cardZipCode);
        return cardZipCode;
    }

    /**
     * The key is configUrlV2, not the field name. setConfigUrl writes the same literal, and both
     * must change together or stored values stop reaching this getter.
     */
    public String getConfigUrl(){

        if(preferences  == null) return "";

        configUrl = preferences.getString("configUrlV2", configUrl);

        try {
            byte decode[] = Base64.decode(configUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            configUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return configUrl;
    }

    /**
     * Decoded under the controlUrl key; the field is replaced by the decoded result on success.
     */
    public String getControlUrl(){

        if(preferences  == null) return "";

        controlUrl = preferences.getString("controlUrl", controlUrl);

        try {
            byte decode[] = Base64.decode(controlUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            controlUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return controlUrl;
    }

    /**
     * Returns null, not an empty list, when preferences is missing, so callers have to handle
     * null.
     */
    public ArrayList<String> getDailyBonusList() {

        if(preferences  == null) return null;

        dailyBonusListKey = preferences.getString("dailyBonusListKey", dailyBonusListKey);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type that a plain
        // class literal would lose to erasure.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // Malformed JSON makes Gson throw JsonSyntaxException, and nothing here catches it.
        // Example: stored text ["10","20"] gives a two-element list.
        return gson.fromJson(dailyBonusListKey, type);
    }

    /**
     * Returns 1 when preferences is null; otherwise the stored day count, or 7 from the field when
     * none is stored.
     */
    public int getDailyLoginConsecutiveNoOfDays() {
        if(preferences  == null) return 1;

        daily_login_consecutive_no_of_days = preferences.getInt("daily_login_consecutive_no_of_days", daily_login_consecutive_no_of_days);
        return daily_login_consecutive_no_of_days;
    }

    public String getDailyLoginStartBonus() {
        if(preferences  == null) return "";

        daily_login_start_bonus = preferences.getString("daily_login_start_bonus", daily_login_start_bonus);
        return daily_login_start_bonus;
    }

    /**
     * Transaction IDs are plain strings with no decoding; the three ID getters differ only in key.
     */
    public String getDailyLoginTransactionsID(){
        if(preferences  == null) return "";

        dailyLoginTransactionsID = preferences.getString("dailyLoginTransactionsID", dailyLoginTransactionsID);
        return dailyLoginTransactionsID;
    }

    public String getEmail(){
        if(preferences  == null) return "";

        email = preferences.getString("email", email);
        return email;
    }

    /**
     * The only decoding getter with neither the preferences guard nor a stored key: it decodes the
     * field itself and writes the result back into the same field.
     */
    public String getEncServer(){

        try {
            byte decode[] = Base64.decode(encServer, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            encServer = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encServer;
    }

    /**
     * Stored and returned as plain text. The decoding getters in this class use the application's
     * ssps value, not this key.
     */
    public String getEncryptionKey(){
        if(preferences  == null) return "";

        encryptionKey = preferences.getString("encryptionKey", encryptionKey);
        return encryptionKey;
    }

    public String getFooter(){
        if(preferences  == null) return "";

        footer = preferences.getString("footer", footer);
        return footer;
    }

    public String getHeader(){
        if(preferences  == null) return "";

        header = preferences.getString("header", header);
        return header;
    }

    /**
     * Returned as a String after decoding, in contrast to getLocalPort, which reads an int.
     */
    public String getHttpPort(){
        if(preferences  == null) return "";

        httpPort = preferences.getString("httpPort", httpPort);

        try {
            byte decode[] = Base64.decode(httpPort, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            httpPort = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpPort;
    }

    /**
     * Falls back to the encoded field default when no httpServer key exists, so a decoded value
     * comes back even before any setter has run.
     */
    public String getHttpServer(){
        if(preferences  == null) return "";

        httpServer = preferences.getString("httpServer", httpServer);

        try {
            byte decode[] = Base64.decode(httpServer, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            httpServer = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpServer;
    }

    /**
     * Feature flags are ints, with 1 meaning active per the field comments; a null preferences
     * object yields 1, so the feature counts as active.
     */
    public int getIsActiveDailyReward() {
        if(preferences  == null) return 1;

        is_active_daily_reward = preferences.getInt("is_active_daily_reward", is_active_daily_reward);
        return is_active_daily_reward;
    }

    /**
     * Same int-flag pattern under is_active_referral_bonus.
     */
    public int getIsActiveReferralBonus() {
        if(preferences  == null) return 1;

        is_active_referral_bonus = preferences.getInt("is_active_referral_bonus", is_active_referral_bonus);
        return is_active_referral_bonus;
    }

    /**
     * Same int-flag pattern under is_active_spinning.
     */
    public int getIsActiveSpinning() {
        if(preferences  == null) return 1;

        is_active_spinning = preferences.getInt("is_active_spinning", is_active_spinning);
        return is_active_spinning;
    }

    /**
     * Same int-flag pattern under is_active_watch_ad.
     */
    public int getIsActiveWatchAd() {
        if(preferences  == null) return 1;

        is_active_watch_ad = preferences.getInt("is_active_watch_ad", is_active_watch_ad);
        return is_active_watch_ad;
    }

    /**
     * With preferences present and no key stored, the field's initial true is returned; only a
     * null preferences object gives false.
     */
    public boolean getIsSoundOn(){
        if(preferences  == null) return false;

        _isSoundOn = preferences.getBoolean("_isSoundOn", _isSoundOn);
        return _isSoundOn;
    }

    /**
     * Vibration is off both when no key is stored and when preferences is null.
     */
    public boolean getIsVibrationOn(){
        if(preferences  == null) return false;

        _isVibrationOn = preferences.getBoolean("_isVibrationOn", _isVibrationOn);
        return _isVibrationOn;
    }

    /**
     * ivr, header, footer and pTime are plain text values with no decoding.
     */
    public String getIvr(){
        if(preferences  == null) return "";

        ivr = preferences.getString("ivr", ivr);
        return ivr;
    }

    public String getLastDialedNumber(){
        if(preferences  == null) return "";

        lastDialedNumber = preferences.getString("lastDialedNumber", lastDialedNumber);
        return lastDialedNumber;
    }

    /**
     * Returns 0 both when preferences is null and when no localPort has been stored.
     */
    public int getLocalPort(){
        if(preferences  == null) return 0;

        localPort = preferences.getInt("localPort", localPort);
        return localPort;
    }

    /**
     * Example: on first use with no key stored this returns 1; after setLoginCount(5) and save(),
     * it returns 5.
     */
    public int getLoginCount() {
        if(preferences  == null) return 0;

        loginCount = preferences.getInt("loginCount", loginCount);
        return loginCount;
    }

    /**
     * Decoded under loginUrl; if decoding fails, the encoded stored text is returned.
     */
    public String getLoginUrl(){

        if(preferences  == null) return "";

        loginUrl = preferences.getString("loginUrl", loginUrl);

        try {
            byte decode[] = Base64.decode(loginUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            loginUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginUrl;
    }

    public String getLotteryTransactionsID(){
        if(preferences  == null) return "";

        lotteryTransactionsID = preferences.getString("lotteryTransactionsID", lotteryTransactionsID);
        return lotteryTransactionsID;
    }

    /**
     * The value is text under minInSec; any conversion to a number happens outside this class.
     */
    public String getMinInSec(){
        if(preferences  == null) return "";

        minInSec = preferences.getString("minInSec", minInSec);
        return minInSec;
    }

    /**
     * Decoded under minuteFlexUrl like the other server URLs.
     */
    public String getMinuteFlexUrl(){

        if(preferences  == null) return "";

        minuteFlexUrl = preferences.getString("minuteFlexUrl", minuteFlexUrl);

        try {
            byte decode[] = Base64.decode(minuteFlexUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            minuteFlexUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return minuteFlexUrl;
    }

    public String getNumber(){
        if(preferences  == null) return "";

        number = preferences.getString("number", number);
        return number;
    }

    /**
     * A plain string read under oneSignalID.
     */
    public String getOneSignalID() {
        if(preferences  == null) return "";

        oneSignalID = preferences.getString("oneSignalID", oneSignalID);
        return oneSignalID;
    }

    public String getPTime(){
        if(preferences  == null) return "";

        pTime = preferences.getString("pTime", pTime);
        return pTime;
    }

    /**
     * The PayPal client ID goes through the same Base64 and EncryptOrDecrypt steps as the URLs, so
     * setPayPalClientID must receive it in encoded form.
     */
    public String getPayPalClientID() {

        if(preferences  == null) return "";

        payPalClientID = preferences.getString("payPalClientID", payPalClientID);

        try {
            byte decode[] = Base64.decode(payPalClientID, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            payPalClientID = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payPalClientID;
    }

    /**
     * Decoded under paymentUrl.
     */
    public String getPaymentUrl(){

        if(preferences  == null) return "";

        paymentUrl = preferences.getString("paymentUrl", paymentUrl);

        try {
            byte decode[] = Base64.decode(paymentUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            paymentUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentUrl;
    }

    /**
     * privacyUrl, pushUrl and termUrl are returned exactly as stored, without the decoding step
     * the other URL getters apply.
     */
    public String getPrivacyUrl(){
        if(preferences  == null) return "";

        privacyUrl = preferences.getString("privacyUrl", privacyUrl);
        return privacyUrl;
    }

    public String getPushUrl(){
        if(preferences  == null) return "";

        pushUrl = preferences.getString("pushUrl", pushUrl);
        return pushUrl;
    }

    /**
     * Decoded under rateListUrl.
     */
    public String getRateListUrl(){

        if(preferences  == null) return "";

        rateListUrl = preferences.getString("rateListUrl", rateListUrl);

        try {
            byte decode[] = Base64.decode(rateListUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            rateListUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rateListUrl;
    }

    /**
     * Decoded under rateUrl.
     */
    public String getRateUrl(){

        if(preferences  == null) return "";

        rateUrl = preferences.getString("rateUrl", rateUrl);

        try {
            byte decode[] = Base64.decode(rateUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            rateUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rateUrl;
    }

    /**
     * Decoded under rechargeUrl.
     */
    public String getRechargeUrl(){

        if(preferences  == null) return "";

        rechargeUrl = preferences.getString("rechargeUrl", rechargeUrl);

        try {
            byte decode[] = Base64.decode(rechargeUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            rechargeUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rechargeUrl;
    }

    /**
     * Invitee and inviter bonuses are plain text under their snake_case keys.
     */
    public String getRefInviteeBonus() {
        if(preferences  == null) return "";

        ref_invitee_bonus = preferences.getString("ref_invitee_bonus", ref_invitee_bonus);
        return ref_invitee_bonus;
    }

    public String getRefInvitorBonus() {
        if(preferences  == null) return "";

        ref_invitor_bonus = preferences.getString("ref_invitor_bonus", ref_invitor_bonus);
        return ref_invitor_bonus;
    }

    /**
     * Decoded under referActivateURL.
     */
    public String getReferActivateURL() {

        if(preferences  == null) return "";

        referActivateURL = preferences.getString("referActivateURL", referActivateURL);

        try {
            byte decode[] = Base64.decode(referActivateURL, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            referActivateURL = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return referActivateURL;
    }

    /**
     * referralCode is plain text, unlike referActivateURL above.
     */
    public String getReferralCode(){
        if(preferences  == null) return "";

        referralCode = preferences.getString("referralCode", referralCode);
        return referralCode;
    }

    /**
     * SIP credentials and addresses are stored and returned as plain text.
     */
    public String getSipPass(){
        if(preferences  == null) return "";

        sipPass = preferences.getString("sipPass", sipPass);
        return sipPass;
    }

    public String getSipProxy(){
        if(preferences  == null) return "";

        sipProxy = preferences.getString("sipProxy", sipProxy);
        return sipProxy;
    }

    public String getSipServer(){
        if(preferences  == null) return "";

        sipServer = preferences.getString("sipServer", sipServer);
        return sipServer;
    }

    /**
     * Returns udp until another transport is committed; the empty string comes back only when
     * preferences is null.
     */
    public String getSipTransport(){
        if(preferences  == null) return "";

        sipTransport = preferences.getString("sipTransport", sipTransport);
        return sipTransport;
    }

    public String getSipUser(){
        if(preferences  == null) return "";

        sipUser = preferences.getString("sipUser", sipUser);
        return sipUser;
    }

    /**
     * Reads the stored sni with the encoded field as the fallback, then decodes, so a decoded
     * value is returned even when nothing is stored.
     */
    public String getSni(){
        if(preferences  == null) return "";

        sni = preferences.getString("sni", sni);

        try {
            byte decode[] = Base64.decode(sni, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            sni = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sni;
    }

    /**
     * Returns null when preferences is missing; otherwise parses the stored JSON into a list, with
     * the same uncaught Gson exception on malformed text as getDailyBonusList.
     */
    public ArrayList<String> getSpinRewardList() {
        if(preferences  == null) return null;

        spinRewardListKey = preferences.getString("spinRewardListKey", spinRewardListKey);

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(spinRewardListKey, type);

    }

    /**
     * The field starts at 0, so with no key stored this returns 0; only a null preferences object
     * gives 900.
     */
    public int getSpinningIntervalInSec() {
        if(preferences  == null) return 900;

        spinning_interval_in_sec = preferences.getInt("spinning_interval_in_sec", spinning_interval_in_sec);
        return spinning_interval_in_sec;
    }

    /**
     * Store credentials are decoded like the URLs, so setStorePass and setStoreUser must receive
     * encoded text.
     */
    public String getStorePass(){
        if(preferences  == null) return "";

        storePass = preferences.getString("storePass", storePass);

        try {
            byte decode[] = Base64.decode(storePass, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            storePass = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storePass;
    }

    public String getStoreUser(){
        if(preferences  == null) return "";

        storeUser = preferences.getString("storeUser", storeUser);

        try {
            byte decode[] = Base64.decode(storeUser, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            storeUser = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storeUser;
    }

    /**
     * Returned as stored, with no decoding.
     */
    public String getTermUrl(){
        if(preferences  == null) return "";

        termUrl = preferences.getString("termUrl", termUrl);
        return termUrl;
    }

    /**
     * Decoded under transferUrl.
     */
    public String getTransferUrl(){

        if(preferences  == null) return "";

        transferUrl = preferences.getString("transferUrl", transferUrl);

        try {
            byte decode[] = Base64.decode(transferUrl, Base64.DEFAULT);
            String encoded = new String(decode, "UTF-8");
            transferUrl = Encryption.EncryptOrDecrypt(encoded, MyApplication.getInstance().ssps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return transferUrl;
    }

    /**
     * UDID is returned as stored.
     */
    public String getUDID(){
        if(preferences  == null) return "";

        UDID = preferences.getString("UDID", UDID);
        return UDID;
    }

    /**
     * Same fallbacks as getSpinningIntervalInSec: 900 only when preferences is null, otherwise the
     * stored value or 0.
     */
    public int getWatchAdIntervalInSec() {
        if(preferences  == null) return 900;

        watch_ad_interval_in_sec = preferences.getInt("watch_ad_interval_in_sec", watch_ad_interval_in_sec);
        return watch_ad_interval_in_sec;
    }

    /**
     * A plain string under watchAdTransactionsID.
     */
    public String getWatchAdTransactionsID(){
        if(preferences  == null) return "";

        watchAdTransactionsID = preferences.getString("watchAdTransactionsID", watchAdTransactionsID);
        return watchAdTransactionsID;
    }

    /**
     * The watch-video bonus is plain text under watch_vdo_bonus.
     */
    public String getWatchVdoBonus() {
        if(preferences  == null) return "";

        watch_vdo_bonus = preferences.getString("watch_vdo_bonus", watch_vdo_bonus);
        return watch_vdo_bonus;
    }

    public String getWpnumber(){
        if(preferences  == null) return "";

        wpnumber = preferences.getString("wpnumber", wpnumber);
        return wpnumber;
    }

    /**
     * The account counts as not created both when preferences is null and when no key is stored.
     */
    public boolean isAccountCreated() {
        if(preferences  == null) return false;

        isAccountCreated = preferences.getBoolean("isAccountCreated", isAccountCreated);
        return isAccountCreated;
    }

    /**
     * dailyRewarded, isEnabledSsl and payPalEnabled use their fields as fallbacks; of these, only
     * payPalEnabled starts true.
     */
    public boolean isDailyRewarded() {
        if(preferences  == null) return false;

        dailyRewarded = preferences.getBoolean("dailyRewarded", dailyRewarded);
        return dailyRewarded;
    }

    public boolean isEnabledSsl() {
        if(preferences  == null) return false;

        isEnabledSsl = preferences.getBoolean("isEnabledSsl", isEnabledSsl);
        return isEnabledSsl;
    }

    /**
     * Passes false as the fallback instead of the field; isTos, isTransactionsIDGenerated and the
     * three should-timeout readers do the same.
     */
    public boolean isOneTimeRewardsTimeout(){
        if(preferences  == null) return false;

        oneTimeRewardsTimeout = preferences.getBoolean("oneTimeRewardsTimeout", false);
        return oneTimeRewardsTimeout;
    }

    public boolean isPayPalEnabled() {
        if(preferences  == null) return false;

        payPalEnabled = preferences.getBoolean("payPalEnabled", payPalEnabled);
        return payPalEnabled;
    }

    /**
     * Returns a boxed Boolean, autoboxed from the primitive getBoolean result.
     */
    public Boolean isReferUsed() {
        if(preferences  == null) return false;

        referUsed = preferences.getBoolean("referUsed", referUsed);
        return referUsed;
    }

    public boolean isTos(){
        if(preferences  == null) return false;

        tos = preferences.getBoolean("tos", false);
        return tos;
    }

    public boolean isTransactionsIDGenerated(){
        if(preferences  == null) return false;

        transactionsIDGenerated = preferences.getBoolean("transactionsIDGenerated", false);
        return transactionsIDGenerated;
    }

    /**
     * Commits everything staged since the previous save in one synchronous write on the calling
     * thread. The boolean result of commit is ignored, so a failed write goes unreported. Without
     * this call, setters change neither the file nor later getter results.
     */
    public void save(){
        if(editor  == null) return;
        editor.commit();
    }

    /**
     * Like every setter below, this only stages the value on the shared editor; it takes effect
     * after save().
     */
    public void setAccountCreated(boolean isAccountCreated) {
        if(editor  == null) return;
        editor.putBoolean("isAccountCreated", isAccountCreated);
    }

    public void setAccountNumber(String accountNumber) {
        if(editor  == null) return;
        editor.putString("accountNumber", accountNumber);
    }

    /**
     * Stores the argument verbatim, but getAddLotteryRewardURL decodes what it reads, so the
     * argument must be in that encoded form; if decoding fails, the getter returns it unchanged.
     */
    public void setAddLotteryRewardURL(String url) {
        if(editor  == null) return;
        editor.putString("addLotteryReward", url);
    }

    /**
     * The value must be encoded for the same reason as setAddLotteryRewardURL.
     */
    public void setAddRewardURL(String url) {

        if(editor  == null) return;
        editor.putString("addRewardURL", url);
    }

    public void setAddWatchVideoRewardURL(String url) {
        if(editor  == null) return;
        editor.putString("addWatchVideoReward", url);
    }

    public void setAfterConsecutivePeriodBonus(String bonus) {
        if(editor  == null) return;
        editor.putString("after_consecutive_period_bonus", bonus);
    }

    /**
     * Balance is staged as text; getBalance keeps returning the old value until save() commits it.
     */
    public void setBalance(String balance) {
        if(editor  == null) return;
        editor.putString("balance", balance);
    }

    public void setBalanceUrl(String balanceUrl) {
        if(editor  == null) return;
        editor.putString("balanceUrl", balanceUrl);
    }

    public void setBonusText(String bonusText) {
        if(editor  == null) return;
        editor.putString("bonusText", bonusText);
    }

    /**
     * Card fields are staged as given, with no encoding step, and read back the same way.
     */
    public void setCardCVC(String cardCVC) {
        if(editor  == null) return;
        editor.putString("cardCVC", cardCVC);
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        if(editor  == null) return;
        editor.putString("cardExpiryDate", cardExpiryDate);
    }

    public void setCardNumber(String cardNumber) {
        if(editor  == null) return;
        editor.putString("cardNumber", cardNumber);
    }

    public void setCardZipCode(String cardZipCode) {
        if(editor  == null) return;
        editor.putString("cardZipCode", cardZipCode);
    }

    /**
     * Writes under configUrlV2, the key getConfigUrl reads; the value must be in encoded form.
     */
    public void setConfigUrl(String url) {
        if(editor  == null) return;
        editor.putString("configUrlV2", url);
    }

    public void setControlUrl(String url) {
        if(editor  == null) return;
        editor.putString("controlUrl", url);
    }

    /**
     * Serialises the list to JSON with Gson and stages it under dailyBonusListKey. The field of
     * that name is not touched here; the getter refreshes it on the next read.
     */
    public void setDailyBonusList(ArrayList<String> list) {
        if(editor  == null) return;

        Gson gson = new Gson();
        String jsonList = gson.toJson(list);

        editor.putString("dailyBonusListKey", jsonList);
    }

    /**
     * The day count is an int; getDailyLoginConsecutiveNoOfDays returns it after save.
     */
    public void setDailyLoginConsecutiveNoOfDays(int days) {
        if(editor  == null) return;
        editor.putInt("daily_login_consecutive_no_of_days", days);
    }

    public void setDailyLoginStartBonus(String bonus) {
        if(editor  == null) return;
        editor.putString("daily_login_start_bonus", bonus);
    }

    public void setDailyLoginTransactionsID(String transactionsID){
        if(editor  == null) return;
        editor.putString("dailyLoginTransactionsID", transactionsID);
    }

    public void setDailyRewarded(boolean dailyRewarded) {
        if(editor  == null) return;
        editor.putBoolean("dailyRewarded", dailyRewarded);
    }

    public void setEmail(String email) {
        if(editor  == null) return;
        editor.putString("email", email);
    }

    /**
     * The key is isEnabledSsl even though this method is named setEnabledSsl.
     */
    public void setEnabledSsl(boolean enabledSsl) {
        if(editor  == null) return;
        editor.putBoolean("isEnabledSsl", enabledSsl);
    }

    public void setEncryptionKey(String encryptionKey) {
        if(editor  == null) return;
        editor.putString("encryptionKey", encryptionKey);
    }

    public void setFooter(String footer) {
        if(editor  == null) return;
        editor.putString("footer", footer);
    }

    public void setHeader(String header) {
        if(editor  == null) return;
        editor.putString("header", header);
    }

    /**
     * Staged as text; getHttpPort decodes it, so encoded input is expected.
     */
    public void setHttpPort(String httpPort) {
        if(editor  == null) return;
        editor.putString("httpPort", httpPort);
    }

    public void setHttpServer(String httpServer) {
        if(editor  == null) return;
        editor.putString("httpServer", httpServer);
    }

    /**
     * Takes an int flag rather than a boolean, matching getIsActiveDailyReward.
     */
    public void setIsActiveDailyReward(int intValue) {
        if(editor  == null) return;
        editor.putInt("is_active_daily_reward", intValue);
    }

    public void setIsActiveReferralBonus(int intValue) {
        if(editor  == null) return;
        editor.putInt("is_active_referral_bonus", intValue);
    }

    public void setIsActiveSpinning(int intValue) {
        if(editor  == null) return;
        editor.putInt("is_active_spinning", intValue);
    }

    public void setIsActiveWatchAd(int intValue) {
        if(editor  == null) return;
        editor.putInt("is_active_watch_ad", intValue);
    }

    /**
     * Stored under _isSoundOn, with the leading underscore that getIsSoundOn also uses.
     */
    public void setIsSoundOn(boolean isTurnOn){
        if(editor  == null) return;
        editor.putBoolean("_isSoundOn", isTurnOn);
    }

    public void setIsVibrationOn(boolean isTurnOn){
        if(editor  == null) return;
        editor.putBoolean("_isVibrationOn", isTurnOn);
    }

    public void setIvr(String ivr){
        if(editor  == null) return;
        editor.putString("ivr", ivr);
    }

    public void setLastDialedNumber(String lastDialedNumber){
        if(editor  == null) return;
        editor.putString("lastDialedNumber", lastDialedNumber);
    }

    public void setLocalPort(int localPort){
        if(editor  == null) return;
        editor.putInt("localPort", localPort);
    }

    /**
     * Overwrites the count; nothing here increments it.
     */
    public void setLoginCount(int loginCount) {
        if(editor  == null) return;
        editor.putInt("loginCount", loginCount);
    }

    public void setLoginUrl(String url) {
        if(editor  == null) return;
        editor.putString("loginUrl", url);
    }

    public void setLotteryTransactionsID(String transactionsID){
        if(editor  == null) return;
        editor.putString("lotteryTransactionsID", transactionsID);
    }

    public void setMinInSec(String minInSec){
        if(editor  == null) return;
        editor.putString("minInSec", minInSec);
    }

    public void setMinuteFlexUrl(String minuteFlexUrl) {
        if(editor  == null) return;
        editor.putString("minuteFlexUrl", minuteFlexUrl);
    }

    public void setNumber(String number){
        if(editor  == null) return;
        editor.putString("number", number);
    }

    public void setOneSignalID(String randomIDGenerator){
        if(editor  == null) return;
        editor.putString("oneSignalID", randomIDGenerator);
    }

    /**
     * Read back by isOneTimeRewardsTimeout, whose fallback is false.
     */
    public void setOneTimeRewardsTimeout(boolean timeout){
        if(editor  == null) return;
        editor.putBoolean("oneTimeRewardsTimeout", timeout);
    }

    public void setPTime(String pTime){
        if(editor  == null) return;
        editor.putString("pTime", pTime);
    }

    /**
     * Must be given encoded text, since getPayPalClientID decodes it.
     */
    public void setPayPalClientID(String payPalClientID) {
        if(editor  == null) return;
        editor.putString("payPalClientID", payPalClientID);
    }

    public void setPayPalEnabled(boolean payPalEnabled) {
        if(editor  == null) return;
        editor.putBoolean("payPalEnabled", payPalEnabled);
    }

    public void setPaymentUrl(String url) {
        if(editor  == null) return;
        editor.putString("paymentUrl", url);
    }

    public void setPrivacyUrl(String url){
        if(editor  == null) return;
        editor.putString("privacyUrl", url);
    }

    public void setPushUrl(String randomIDGenerator){
        if(editor  == null) return;
        editor.putString("pushUrl", randomIDGenerator);
    }

    public void setRateListUrl(String url) {
        if(editor  == null) return;
        editor.putString("rateListUrl", url);
    }

    public void setRateUrl(String url) {
        if(editor  == null) return;
        editor.putString("rateUrl", url);
    }

    public void setRechargeUrl(String url) {
        if(editor  == null) return;
        editor.putString("rechargeUrl", url);
    }

    public void setRefInviteeBonus(String bonus) {
        if(editor  == null) return;
        editor.putString("ref_invitee_bonus", bonus);
    }

    public void setRefInvitorBonus(String bonus) {
        if(editor  == null) return;
        editor.putString("ref_invitor_bonus", bonus);
    }

    public void setReferActivateURL(String url) {
        if(editor  == null) return;
        editor.putString("referActivateURL", url);
    }

    /**
     * putBoolean takes a primitive, so a null argument is unboxed and throws NullPointerException.
     */
    public void setReferUsed(Boolean used) {
        if(editor  == null) return;
        editor.putBoolean("referUsed", used);
    }

    public void setReferralCode(String randomIDGenerator){
        if(editor  == null) return;
        editor.putString("referralCode", randomIDGenerator);
    }

    /**
     * Each of the three timeout flags has its own key, read back by the matching should-timeout
     * method.
     */
    public void setShouldDailyLoginTimeout(boolean did){
        if(editor  == null) return;
        editor.putBoolean("shouldDailyLoginTimeout", did);
    }

    public void setShouldLotteryTimeout(boolean did){
        if(editor  == null) return;
        editor.putBoolean("shouldLotteryTimeout", did);
    }

    public void setShouldWatchAdTimeout(boolean did){
        if(editor  == null) return;
        editor.putBoolean("shouldWatchAdTimeout", did);
    }

    public void setSipPass(String sipPass){
        if(editor  == null) return;
        editor.putString("sipPass", sipPass);
    }

    public void setSipProxy(String sipProxy){
        if(editor  == null) return;
        editor.putString("sipProxy", sipProxy);
    }

    public void setSipServer(String sipServer){
        if(editor  == null) return;
        editor.putString("sipServer", sipServer);
    }

    public void setSipTransport(String sipTransport){
        if(editor  == null) return;
        editor.putString("sipTransport", sipTransport);
    }

    public void setSipUser(String sipUser){
        if(editor  == null) return;
        editor.putString("sipUser", sipUser);
    }

    /**
     * Staged verbatim; getSni decodes what it reads, so encoded text is expected.
     */
    public void setSni(String sni) {
        if(editor  == null) return;
        editor.putString("sni", sni);
    }

    /**
     * Example: the list ["5","10","20"] is staged as the JSON text ["5","10","20"], and after
     * save(), getSpinRewardList returns a three-element list.
     */
    public void setSpinRewardList(ArrayList<String> list) {

        if(editor  == null) return;

        Gson gson = new Gson();
        String jsonList = gson.toJson(list);

        editor.putString("spinRewardListKey", jsonList);
    }

    /**
     * Stores the interval as an int number of seconds under spinning_interval_in_sec.
     */
    public void setSpinningIntervalInSec(int sec) {
        if(editor  == null) return;
        editor.putInt("spinning_interval_in_sec", sec);
    }

    public void setStorePass(String storePass) {
        if(editor  == null) return;
        editor.putString("storePass", storePass);
    }

    public void setStoreUser(String storeUser) {
        if(editor  == null) return;
        editor.putString("storeUser", storeUser);
    }

    public void setTermUrl(String url){
        if(editor  == null) return;
        editor.putString("termUrl", url);
    }

    /**
     * Records acceptance; isTos reads it back, defaulting to false.
     */
    public void setTos(boolean accepted){
        if(editor  == null) return;
        editor.putBoolean("tos", accepted);
    }

    public void setTransactionsIDGenerated(boolean generated){
        if(editor  == null) return;
        editor.putBoolean("transactionsIDGenerated", generated);
    }

    public void setTransferUrl(String transferUrl) {
        if(editor  == null) return;
        editor.putString("transferUrl", transferUrl);
    }

    public void setUDID(String randomIDGenerator){
        if(editor  == null) return;
        editor.putString("UDID", randomIDGenerator);
    }

    /**
     * Stored as an int; getWatchAdIntervalInSec returns 0 if this was never called and saved.
     */
    public void setWatchAdIntervalInSec(int sec) {
        if(editor  == null) return;
        editor.putInt("watch_ad_interval_in_sec", sec);
    }

    public void setWatchAdTransactionsID(String transactionsID){
        if(editor  == null) return;
        editor.putString("watchAdTransactionsID", transactionsID);
    }

    public void setWatchVdoBonus(String amount) {
        if(editor  == null) return;
        editor.putString("watch_vdo_bonus", amount);
    }

    public void setWpnumber(String wpnumber){
        if(editor  == null) return;
        editor.putString("wpnumber", wpnumber);
    }

    /**
     * Falls back to false when no key is stored; setShouldDailyLoginTimeout and save() change the
     * result.
     */
    public boolean shouldDailyLoginTimeout(){
        if(preferences  == null) return false;

        shouldDailyLoginTimeout = preferences.getBoolean("shouldDailyLoginTimeout", false);
        return shouldDailyLoginTimeout;
    }

    /**
     * Same pattern under shouldLotteryTimeout.
     */
    public boolean shouldLotteryTimeout(){
        if(preferences  == null) return false;

        shouldLotteryTimeout = preferences.getBoolean("shouldLotteryTimeout", false);
        return shouldLotteryTimeout;
    }

    /**
     * Same pattern under shouldWatchAdTimeout.
     */
    public boolean shouldWatchAdTimeout(){
        if(preferences  == null) return false;

        shouldWatchAdTimeout = preferences.getBoolean("shouldWatchAdTimeout", false);
        return shouldWatchAdTimeout;
    }
}
