/*
 * Registers the device's phone number for the app's calling account. The user picks a country and
 * types a number, confirms it in a dialog, and Firebase phone auth sends an SMS code that is typed
 * into six one-character boxes. A successful sign-in fetches an encoded configuration, stores the
 * SIP settings it holds, posts a sign-up request and stores the returned account credentials
 * before opening the main screen. The verification callbacks fill mVerificationId, mResendToken
 * and sendingPhoneNumber, which registerUser and resendOTP read later, while the countdown timer
 * gates canResendOTP. If a user is already signed in with a phone number, sendOTP skips
 * verification and goes straight to the configuration fetch.
 */
package app.obrevik.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;

import app.obrevik.adapter.CountryCodesAdapter;
import app.obrevik.application.MyApplication;
import app.obrevik.call.BuildConfig;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.utils.CountryUtils;

import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegisterActivity extends AppCompatActivity {
    Typeface typefaceBold, typefaceRegular, typefaceSemibold;
    private ImageView countryFlag;
    private AppCompatSpinner mCountryCode;
    private CountryCodesAdapter ccList;
    private AppCompatEditText etPhoneNumber, etDigitOne, etDigitTwo, etDigitThree, etDigitFour, etDigitFive, etDigitSix;
    private LinearLayout topViewAuth, middleViewAuth, topViewVerify;
    private RelativeLayout middleViewVerify;
    private TextView btnSendOTP, btnRegisterUser, tvNumber, tvCountryCode, tv_version;
    private TextView tvResendOTP, tvResendOTPNext;
    /**
     * sendingPhoneNumber is the number passed to verification and reused by resendOTP;
     * dialedNumber keeps the raw text typed into the number field and is shown on the code screen;
     * mVerificationId is set by onCodeSent and must be present before registerUser builds a
     * credential.
     */
    private String sendingPhoneNumber, dialedNumber = "", mVerificationId;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Holds the latest resend countdown so cancelTimer can stop it.
     */
    private CountDownTimer cTimer = null;
    private InputMethodManager imm;
    private PhoneNumberUtil util;
    private Dialog editDialog;
    /**
     * False only while a countdown runs; onFinish and cancelTimer set it back to true.
     */
    private boolean canResendOTP = true;
    /**
     * Keeps the six code watchers from being attached a second time when onCodeSent runs again
     * after a resend.
     */
    private boolean codeWatchersSet = false;

    /**
     * Also re-enables resending, but only when a timer was ever created. It is called when sign-in
     * starts and when the activity is destroyed.
     */
    private void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
            canResendOTP = true;
        }
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset. Base64.DEFAULT appends a
     * trailing newline, which trim removes before "1" is added, so "ab" gives "YWI=" and then
     * "YWI=1". Line breaks inside a long encoding are not removed.
     */
    private String getBase64Pass(String encStr) {
        byte[] decrypted = Base64.encode(encStr.getBytes(), Base64.DEFAULT);
        String decryptedStr = new String(decrypted).trim();
        return decryptedStr + "1";
    }

    /**
     * Reads only the first child node. Text or CDATA content is returned as is, any other first
     * child or none gives an empty string, and later children are ignored.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Fetches the configuration with a GET request to the URL stored in SharedData. The response
     * is decoded through MyApplication, its settings are saved by parseXML, and sign-up is then
     * started with the number minus its plus sign, so "+15551234567" becomes "15551234567". The
     * progress dialog is hidden on both the success and the error path.
     */
    private void getConfiguration(final String phoneNumber) {
        MyApplication.getInstance().showProgressDialog(RegisterActivity.this, "Getting Configuration");
        SharedData sharedData = new SharedData(getApplicationContext());
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                sharedData.getConfigUrl(),
                response -> {
                    MyApplication.getInstance().hideProgressDialog();
                    try {
                        // Decoding, parsing and the start of sign-up share one try block, so a
                        // failure at any of these steps shows the same parse error and nothing
                        // further happens.
                        String decodedResponse = MyApplication.getInstance().decodeStringFromEncrypted(response);
                        parseXML(decodedResponse);
                        signUpToServer(phoneNumber.replace("+", ""));

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                    }
                },
                error -> {
                    MyApplication.getInstance().hideProgressDialog();
                    MyApplication.getInstance().showToast("Getting Configuration Failed");
                });
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @SuppressWarnings("unchecked")
    private Set<String> getSupportedRegions() {
        Set<String> carriersRequest = new HashSet<>(1);
        try {
            return (Set<String>) util.getClass().getMethod("getSupportedRegions").invoke(util);
        } catch (java.lang.NoSuchMethodException nsme) {
            try {
                return (Set<String>) util.getClass().getMethod("getSupportedCountries").invoke(util);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return carriersRequest;
    }

    /**
     * Preselects the spinner for the user's own country. When the SIM line number can be parsed,
     * the region comes from the number, or from its calling code if the number does not map to a
     * single region. Otherwise the SIM country ISO is upper-cased, for example "us" becomes "US",
     * and its calling code is looked up.
     */
    private void getUserCountryCode() {
        CountryCodesAdapter.CountryCode myCountryCode;
        Phonenumber.PhoneNumber myNumber = getMyNumber(this);
        if (myNumber != null) {
            myCountryCode = new CountryCodesAdapter.CountryCode();
            myCountryCode.regionCode = util.getRegionCodeForNumber(myNumber);
            if (myCountryCode.regionCode == null) {
                myCountryCode.regionCode = util.getRegionCodeForCountryCode(myNumber.getCountryCode());
            }
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String regionCode = tm.getSimCountryIso().toUpperCase(Locale.US);
            myCountryCode = new CountryCodesAdapter.CountryCode();
            myCountryCode.regionCode = regionCode;
            myCountryCode.countryCode = util.getCountryCodeForRegion(regionCode);
        }
        // The adapter maps the built entry to a spinner position, and selecting it fires the item
        // listener that updates the "+code" label.
        int pos = ccList.getPositionForId(myCountryCode);
        mCountryCode.setSelection(pos);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing main screen, and
     * finish removes this screen, so Back does not return to registration. The transition is
     * overridden after finish so it applies to this exit.
     */
    private void goToMainPage() {
        Intent goToMain = new Intent(RegisterActivity.this, MainViewActivity.class);
        goToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToMain);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Parses the input as a JSON object. Every key is read before any setter runs, so a missing
     * key throws JSONException and nothing is stored.
     */
    private void parseXML(String myXml) throws JSONException {
        JSONObject jObject = new JSONObject(myXml);
        String register = jObject.getString("register");
        String header = jObject.getString("header");
        String footer = jObject.getString("footer");
        String ivr = jObject.getString("ivr");
        String pkey = jObject.getString("pkey");
        String proxyIP = jObject.getString("proxy_ip");
        String proxyEnc = jObject.getString("proxy_encryption");
        String transport = jObject.getString("transport");
        final SharedData data = new SharedData(getApplicationContext());
        String sipServer = register;
        data.setSipServer(sipServer);
        data.setHeader(header);
        data.setFooter(footer);
        data.setIvr(ivr);
        data.setPTime(pkey);
        data.setSipProxy(proxyIP);
        data.setEncryptionKey(proxyEnc);
        // The transport code maps "1" to udp, "2" to tcp and "3" to tls. Any other value, such as
        // "5", keeps the udp default.
        String sipTransport = "udp";
        switch (transport) {
            case "1":
                sipTransport = "udp";
                break;
            case "2":
                sipTransport = "tcp";
                break;
            case "3":
                sipTransport = "tls";
                break;
        }

        data.setSipTransport(sipTransport);
        // Nothing set above is persisted until save is called.
        data.save();
    }

    /**
     * Continues to configuration with the signed-in user's phone number. With no user, or a user
     * without a phone number, it returns silently and shows no message.
     */
    private void register() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String phone = null;
        if (user != null) {
            phone = user.getPhoneNumber();
        }
        if (phone != null) {
            getConfiguration(phone);
        }
    }

    private void setCodeTextWatcher() {
        // Opens the keyboard on the first box so the code can be typed right away.
        imm.showSoftInput(etDigitOne, InputMethodManager.SHOW_FORCED);
        etDigitOne.requestFocus();

        // The boxes are cleared before the first call attaches its listeners, so that clearing is
        // not seen by the watchers added below. A resend keeps the watchers already attached.
        etDigitOne.setText("");
        etDigitTwo.setText("");
        etDigitThree.setText("");
        etDigitFour.setText("");
        etDigitFive.setText("");
        etDigitSix.setText("");
        // Returning here skips the listener setup on every call after the first.
        if (codeWatchersSet) return;
        codeWatchersSet = true;

        // Each box's watcher keeps it to a single character and moves focus. In onTextChanged, a
        // second character trims the box to the last one typed, so typing "7" into a box holding
        // "3" leaves "7". That setText call fires the watcher again with length 1, which stops the
        // trimming. afterTextChanged moves focus to the next box once the box is non-empty. The
        // first box has no earlier box to move back to.
        etDigitOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigitOne.getText().length() > 1) {
                    etDigitOne.setText(etDigitOne.getText().toString().substring(etDigitOne.getText().length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDigitOne.getText().length() > 0) {
                    etDigitOne.setSelection(etDigitOne.getText().length());
                    etDigitTwo.requestFocus();
                }
            }
        });

        // Same trimming as the first box. In addition, emptying this box moves focus back to the
        // previous one, so backspace walks left through the boxes.
        etDigitTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigitTwo.getText().length() > 1) {
                    etDigitTwo.setText(etDigitTwo.getText().toString().substring(etDigitTwo.getText().length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDigitTwo.getText().length() > 0) {
                    etDigitTwo.setSelection(etDigitTwo.getText().length());
                    etDigitThree.requestFocus();
                } else {
                    etDigitOne.requestFocus();
                }
            }
        });

        // Same pattern: forward to box four when filled, back to box two when emptied.
        etDigitThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigitThree.getText().length() > 1) {
                    etDigitThree.setText(etDigitThree.getText().toString().substring(etDigitThree.getText().length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDigitThree.getText().length() > 0) {
                    etDigitThree.setSelection(etDigitThree.getText().length());
                    etDigitFour.requestFocus();
                } else {
                    etDigitTwo.requestFocus();
                }
            }
        });

        // Same pattern: forward to box five when filled, back to box three when emptied.
        etDigitFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigitFour.getText().length() > 1) {
                    etDigitFour.setText(etDigitFour.getText().toString().substring(etDigitFour.getText().length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDigitFour.getText().length() > 0) {
                    etDigitFour.setSelection(etDigitFour.getText().length());
                    etDigitFive.requestFocus();
                } else {
                    etDigitThree.requestFocus();
                }
            }
        });

        // Same pattern: forward to box six when filled, back to box four when emptied.
        etDigitFive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigitFive.getText().length() > 1) {
                    etDigitFive.setText(etDigitFive.getText().toString().substring(etDigitFive.getText().length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDigitFive.getText().length() > 0) {
                    etDigitFive.setSelection(etDigitFive.getText().length());
                    etDigitSix.requestFocus();
                } else {
                    etDigitFour.requestFocus();
                }
            }
        });

        // The last box keeps focus once filled because there is no box after it. Emptying it moves
        // focus back to box five.
        etDigitSix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigitSix.getText().length() > 1) {
                    etDigitSix.setText(etDigitSix.getText().toString().substring(etDigitSix.getText().length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDigitSix.getText().length() > 0) {
                    etDigitSix.setSelection(etDigitSix.getText().length());
                } else {
                    etDigitFive.requestFocus();
                }
            }
        });
    }

    /**
     * Looks up the flag drawable for a region code through CountryUtils and shows it.
     */
    private void setCountryFlag(String code) {
        int resourceId = CountryUtils.getFlagImage(code);
        countryFlag.setImageResource(resourceId);
    }

    /**
     * Only focuses the phone number field; no listener is added.
     */
    private void setNumberTextWatcher() {
        etPhoneNumber.requestFocus();
    }

    /**
     * Cancels the countdown first, so resending is allowed again whatever the outcome. On success
     * it hides the keyboard and continues with register(). getCurrentFocus can return null, and
     * the resulting NullPointerException is caught so registration still proceeds. On failure the
     * entered digits stay in place so the user can correct them and try again.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        cancelTimer();
        MyApplication.getInstance().showProgressDialog(this, "Signing in...");
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    MyApplication.getInstance().hideProgressDialog();
                    if (task.isSuccessful()) {
                        try {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        register();
                    } else {
                        Log.e("Phone Auth", "signInWithCredential:failure", task.getException());
                        MyApplication.getInstance().showToast("Sign Up Error");
                    }
                });
    }

    /**
     * Saves the number without its plus sign to SharedData before posting to the stored login URL.
     * The JSON reply must contain both "result" and "message", even on success. Only a "Success"
     * result, compared ignoring case, reads the "data" object, decodes its three encoded fields,
     * stores them with the account-created flag, and navigates to the main screen. Any other
     * result shows the server's message.
     */
    private void signUpToServer(final String phoneNumber) {
        String signUpAPIUrl;
        MyApplication.getInstance().showProgressDialog(RegisterActivity.this, "Signing up...");
        final SharedData sharedData = new SharedData(getApplicationContext());
        sharedData.setNumber(phoneNumber);
        sharedData.save();
        signUpAPIUrl = sharedData.getLoginUrl();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                signUpAPIUrl,
                response -> {
                    MyApplication.getInstance().hideProgressDialog();
                    try {
                        JSONObject myObj = new JSONObject(response);
                        String result = myObj.getString("result");
                        String message = myObj.getString("message");
                        if (result.equalsIgnoreCase("Success")) {
                            JSONObject data = myObj.getJSONObject("data");
                            String webPassword = data.getString("web_password");
                            String iAccount = data.getString("i_account");
                            String username = data.getString("username");
                            String webPasswordDecoded = MyApplication.getInstance().decodeStringFromEncrypted(webPassword);
                            String iAccountDecoded = MyApplication.getInstance().decodeStringFromEncrypted(iAccount);
                            String usernameDecoded = MyApplication.getInstance().decodeStringFromEncrypted(username);
                            // Referral fields are handled only when "referral_code" is present.
                            // The literal text "NULL" is replaced by "no refer code", and a used
                            // code that is empty or "NULL" marks the referral as unused.
                            if (data.has("referral_code")) {
                                String refer_code = data.optString("referral_code");
                                String used_referral_code = data.optString("used_referral_code");
                                if (refer_code.equalsIgnoreCase("NULL")) {
                                    refer_code = "no refer code";
                                }
                                sharedData.setReferralCode(refer_code);
                                if (used_referral_code.equalsIgnoreCase("NULL") || used_referral_code.isEmpty() || used_referral_code.equalsIgnoreCase("")) {
                                    sharedData.setReferUsed(false);
                                } else {
                                    sharedData.setReferUsed(true);
                                }
                            }
                            // The account is marked as created only after all three decoded
                            // credentials have been read. A missing field throws before this point
                            // and shows the parse error instead.
                            sharedData.setAccountCreated(true);
                            sharedData.setSipUser(usernameDecoded);
                            sharedData.setSipPass(webPasswordDecoded);
                            sharedData.setAccountNumber(iAccountDecoded);
                            sharedData.save();
                            goToMainPage();
                        } else {
                            MyApplication.getInstance().showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                    }
                },
                error -> {
                    MyApplication.getInstance().hideProgressDialog();
                    MyApplication.getInstance().showToast("Please Check Your Internet");
                }) {
            // Volley form-encodes the map from getParams into the POST body, so the content type
            // declared here matches that encoding.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The phone number is sent encoded through MyApplication, and the device id is
                // derived from the same number.
                params.put("username", MyApplication.getInstance().encodeStringToEncrypted(phoneNumber));
                params.put("customer", MyApplication.getInstance().customer);
                params.put("i_billing_plan", MyApplication.getInstance().i_billing_plan);
                params.put("email", sharedData.getEmail());
                params.put("player_id", sharedData.getOneSignalID());
                params.put("udid", MyApplication.getInstance().uniqueDeviceId(phoneNumber));
                params.put("app_id", MyApplication.getInstance().customAppID);
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Stores the number for later resends and shows progress until one of the callbacks hides it.
     * The code request uses a 60 second auto-retrieval timeout, and passing this activity ties the
     * callbacks to its lifecycle.
     */
    private void startPhoneNumberVerification(String phoneNum) {
        sendingPhoneNumber = phoneNum;
        MyApplication.getInstance().showProgressDialog(this, "Loading...");
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                sendingPhoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
    }

    /**
     * Runs a 30 second countdown with one tick per second and blocks resending until it finishes.
     * Each tick shows the whole seconds left, so 29,500 ms remaining displays "29s". onFinish
     * restores the resend prompt and allows resending again.
     */
    private void startTimer() {
        canResendOTP = false;
        cTimer = new CountDownTimer(30000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);
                tvResendOTP.setText("Resend OTP in : ".concat(String.valueOf(seconds)).concat("s"));
                tvResendOTPNext.setText("");
                tvResendOTP.setTypeface(typefaceBold);
                tvResendOTPNext.setTypeface(typefaceBold);
            }

            public void onFinish() {
                canResendOTP = true;
                tvResendOTP.setText(R.string.don_t_receive_the_otp);
                tvResendOTPNext.setText(R.string.resend_otp_next);
                tvResendOTP.setTypeface(typefaceRegular);
                tvResendOTPNext.setTypeface(typefaceBold);
            }
        };
        cTimer.start();
    }

    /**
     * These callbacks drive the flow after a code is requested. Automatic verification signs in
     * directly, a failure shows an error on the number field, and a sent code switches the screen
     * to code entry.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(@NotNull PhoneAuthCredential credential) {
            MyApplication.getInstance().hideProgressDialog();
            try {
                // Appending "" turns a null SMS code into "null", whose length of 4 fails the
                // six-character check, so the boxes are left alone. That happens when verification
                // completes without reading an SMS.
                String autoReadCode = credential.getSmsCode() + "";
                if (!autoReadCode.isEmpty() && autoReadCode.length() == 6) {
                    writeSMSCode(autoReadCode.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            signInWithPhoneAuthCredential(credential);
            Toast.makeText(RegisterActivity.this, "Success", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // This callback is invoked in an invalid request for verification is made,
            // for instance if the the phone number format is not valid.
            e.printStackTrace();
            MyApplication.getInstance().hideProgressDialog();
            // The error is placed on the number field, next to the input that caused it.
            etPhoneNumber.setError(e.getLocalizedMessage());
        }

        @Override
        public void onCodeSent(@NotNull String verificationId,
                               @NotNull PhoneAuthProvider.ForceResendingToken token) {
            // The SMS verification code has been sent to the provided phone number, we
            // now need to ask the user to enter the code and then construct a credential
            // by combining the code with a verification ID.
            MyApplication.getInstance().hideProgressDialog();
            // Save verification ID and resending token so we can use them later
            mVerificationId = verificationId;
            mResendToken = token;
            // Hides the number-entry views and shows the code-entry views in their place.
            topViewAuth.setVisibility(View.GONE);
            middleViewAuth.setVisibility(View.GONE);
            btnSendOTP.setVisibility(View.GONE);
            topViewVerify.setVisibility(View.VISIBLE);
            middleViewVerify.setVisibility(View.VISIBLE);
            btnRegisterUser.setVisibility(View.VISIBLE);
            tvNumber.setText(dialedNumber);
            // The boxes are cleared and their watchers attached before the countdown starts. On a
            // resend this path runs again, clearing the boxes and restarting the timer.
            setCodeTextWatcher();
            startTimer();
        }
    };

    /**
     * Expects at least six characters; the only caller checks for exactly six. Each setText fires
     * that box's watcher, so focus moves along the boxes as they fill.
     */
    private void writeSMSCode(String code) {
        String digitOne = code.charAt(0) + "";
        String digitTwo = code.charAt(1) + "";
        String digitThree = code.charAt(2) + "";
        String digitFour = code.charAt(3) + "";
        String digitFive = code.charAt(4) + "";
        String digitSix = code.charAt(5) + "";
        etDigitOne.setText(digitOne);
        etDigitTwo.setText(digitTwo);
        etDigitThree.setText(digitThree);
        etDigitFour.setText(digitFour);
        etDigitFive.setText(digitFive);
        etDigitSix.setText(digitSix);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set on the application before super.onCreate inflates anything.
        getApplication().setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        try {
            // A light status bar with dark icons needs API 23 or later, so older versions keep
            // their default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_register);

        mCountryCode = findViewById(R.id.spinner);
        countryFlag = findViewById(R.id.country_flag);
        etPhoneNumber = findViewById(R.id.et_number);
        topViewAuth = findViewById(R.id.top_view_auth);
        middleViewAuth = findViewById(R.id.middle_view_auth);
        btnSendOTP = findViewById(R.id.btn_send_otp);

        tvNumber = findViewById(R.id.tv_number);
        tvResendOTP = findViewById(R.id.tv_resend_otp);
        tvResendOTPNext = findViewById(R.id.tv_resend_otp_next);

        etDigitOne = findViewById(R.id.et_digit_one);
        etDigitTwo = findViewById(R.id.et_digit_two);
        etDigitThree = findViewById(R.id.et_digit_three);
        etDigitFour = findViewById(R.id.et_digit_four);
        etDigitFive = findViewById(R.id.et_digit_five);
        etDigitSix = findViewById(R.id.et_digit_six);

        topViewVerify = findViewById(R.id.top_view_verify);
        middleViewVerify = findViewById(R.id.middle_view_verify);
        btnRegisterUser = findViewById(R.id.btn_register_user);

        tvCountryCode = findViewById(R.id.tvCountryCode);

        // imm and util are set before setupCountrySpinner, which reads the region list through
        // util and calls imm from its selection listener.
        mAuth = FirebaseAuth.getInstance();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        util = PhoneNumberUtil.getInstance();

        typefaceBold = ResourcesCompat.getFont(this, R.font.poppins_bold);
        typefaceRegular = ResourcesCompat.getFont(this, R.font.poppins_regular);
        typefaceSemibold = ResourcesCompat.getFont(this, R.font.poppins_semibold);

        setupCountrySpinner();
        setNumberTextWatcher();

        tv_version = findViewById(R.id.tv_version);
        tv_version.setTypeface(typefaceRegular);
        tv_version.setText("Version " + BuildConfig.VERSION_NAME);
    }

    /**
     * Fills the adapter with every supported region and sorts the entries by regionName. The
     * selection listener shows the calling code, so an entry with countryCode 44 shows "+44".
     * getUserCountryCode runs last so the adapter and listener are both in place when the
     * preselection is applied.
     */
    void setupCountrySpinner() {
        ccList = new CountryCodesAdapter(this, R.layout.simple_list_item, R.layout.simple_spinner_dropdown_item);
        for (String regionCode : getSupportedRegions()) {
            ccList.add(regionCode);
        }
        ccList.sort((countryCode1, countryCode2) -> countryCode1.regionName.compareTo(countryCode2.regionName));
        mCountryCode.setAdapter(ccList);
        mCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                ccList.setSelected(pos);
                int code = (int) ((CountryCodesAdapter.CountryCode) mCountryCode.getSelectedItem()).countryCode;
                tvCountryCode.setText("+".concat(code + ""));
                tvCountryCode.setTypeface(typefaceRegular);
                etPhoneNumber.setSelection(etPhoneNumber.getText().toString().length());
                etPhoneNumber.setTypeface(typefaceRegular);
                imm.showSoftInput(etPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        getUserCountryCode();
    }

    /**
     * Builds an E.164-style number from the selected region and the typed text. For example,
     * region "GB" and "07700 900123" parse to calling code 44 and national number 7700900123,
     * giving "+447700900123". If parsing fails but the text passes isGlobalPhoneNumber, the
     * calling code is prefixed as text, so code 1 and "5551234" give "+15551234". Empty input
     * returns without any message.
     */
    void confirmPhoneNumber() {
        String region = ((CountryCodesAdapter.CountryCode) mCountryCode.getSelectedItem()).regionCode;
        int countryCode = (int) ((CountryCodesAdapter.CountryCode) mCountryCode.getSelectedItem()).countryCode;
        dialedNumber = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(dialedNumber)) {
            return;
        }
        String formattedNumber;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phone = phoneUtil.parse(dialedNumber, region);
            formattedNumber = "+" + phone.getCountryCode() + phone.getNationalNumber();
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            if (PhoneNumberUtils.isGlobalPhoneNumber(dialedNumber)) {
                formattedNumber = "+".concat(countryCode + dialedNumber);
            } else {
                etPhoneNumber.setError("invalid phone number");
                return;
            }
        }
        showEditNumberDialog(formattedNumber);
    }

    /**
     * Any failure returns null, including missing permission, a null line number or a parse error,
     * and the caller then falls back to the SIM country.
     */
    @SuppressLint("HardwareIds")
    public Phonenumber.PhoneNumber getMyNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String regionCode = tm.getSimCountryIso().toUpperCase(Locale.US);
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.parse(tm.getLine1Number(), regionCode);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dismisses a showing dialog so its window is not leaked, and stops the countdown so its ticks
     * do not update views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        cancelTimer();
    }

    /**
     * Concatenates the trimmed, non-empty boxes in order. Because the watchers limit each box to
     * one character, the length check passes only when all six are filled; five filled boxes give
     * length 5 and show "Invalid Code". mVerificationId must already have been set by onCodeSent.
     */
    public void registerUser(View view) {
        String verificationCode = "";
        if (!etDigitOne.getText().toString().trim().isEmpty()) {
            verificationCode = verificationCode.concat(etDigitOne.getText().toString().trim());
        }
        if (!etDigitTwo.getText().toString().trim().isEmpty()) {
            verificationCode = verificationCode.concat(etDigitTwo.getText().toString().trim());
        }
        if (!etDigitThree.getText().toString().trim().isEmpty()) {
            verificationCode = verificationCode.concat(etDigitThree.getText().toString().trim());
        }
        if (!etDigitFour.getText().toString().trim().isEmpty()) {
            verificationCode = verificationCode.concat(etDigitFour.getText().toString().trim());
        }
        if (!etDigitFive.getText().toString().trim().isEmpty()) {
            verificationCode = verificationCode.concat(etDigitFive.getText().toString().trim());
        }
        if (!etDigitSix.getText().toString().trim().isEmpty()) {
            verificationCode = verificationCode.concat(etDigitSix.getText().toString().trim());
        }
        if (verificationCode.length() > 5) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
            signInWithPhoneAuthCredential(credential);
        } else {
            MyApplication.getInstance().showToast("Invalid Code");
        }

    }

    /**
     * Does nothing while the countdown runs. It re-requests a code for the stored number and
     * passes mResendToken so a new SMS is sent. A successful resend goes through onCodeSent again.
     */
    public void resendOTP(View view) {
        try {
            if (canResendOTP) {
                MyApplication.getInstance().showProgressDialog(this, "Loading...");
                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                        sendingPhoneNumber,
                        60,
                        TimeUnit.SECONDS,
                        this,
                        mCallbacks,
                        mResendToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendOTP(View view) {
        // Skip phone verification when the signed-in user already has a phone number
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null && user.getPhoneNumber() != null) {
                getConfiguration(user.getPhoneNumber());
            } else {
                confirmPhoneNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
            confirmPhoneNumber();
        }
    }

    /**
     * Shows the formatted number in a dialog that cannot be cancelled. The field stays read-only
     * until Edit is pressed, and the parameter name hides the field of the same name, which keeps
     * the raw typed text.
     */
    public void showEditNumberDialog(String dialedNumber) {
        editDialog = new Dialog(this);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(editDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        editDialog.setCancelable(false);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setContentView(R.layout.edit_number_layout);

        Button edit = editDialog.findViewById(R.id.edit);
        Button ok = editDialog.findViewById(R.id.ok);
        EditText editNumber = editDialog.findViewById(R.id.editNumber);
        editNumber.setText(dialedNumber);
        editNumber.setTypeface(typefaceSemibold);
        editNumber.setTextColor(getResources().getColor(R.color.colorPrimary));
        editNumber.setEnabled(false);
        edit.setOnClickListener(view -> {
            try {
                editNumber.setEnabled(true);
                editNumber.requestFocus();
                editNumber.setSelection(editNumber.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ok.setOnClickListener(view -> {
            try {
                // An empty field leaves the dialog open with no message.
                if (editNumber.getText().length() > 0) {
                    editNumber.setEnabled(true);
                    // Parentheses, whitespace and hyphens are removed, and a leading plus triggers
                    // removal of plus signs, only for the validity check, so "+1 (555) 123-4567"
                    // is checked as "15551234567". The text passed to verification is only trimmed
                    // and keeps its formatting.
                    String num = editNumber.getText().toString().replaceAll("[()\\s-]+", "").trim();
                    if (num.startsWith("+")) {
                        num = num.replace("+", "");
                    }
                    if (PhoneNumberUtils.isGlobalPhoneNumber(num)) {
                        startPhoneNumberVerification(editNumber.getText().toString().trim());
                        editDialog.dismiss();
                    } else {
                        editNumber.setError("Invalid phone number");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        editDialog.show();
    }
}
