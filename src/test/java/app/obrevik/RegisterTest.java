/*
 * Walks phone-number sign-up on RegisterActivity against the test backend. open() stores the
 * backend URLs and an email and sets the SIM country before the activity is built, so the country
 * code is known on screen. sentCode() reads the sent code back from the log, and the test types it
 * digit by digit into the six BOXES. The stored SIP settings are then compared with the backend's
 * account. A third test calls the activity's private parser and password helper by reflection.
 */
package app.obrevik;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.obrevik.activity.MainViewActivity;
import app.obrevik.activity.RegisterActivity;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {
    /**
     * The six code fields in order; box i receives the i-th digit of the code.
     */
    private static final int[] BOXES = {R.id.et_digit_one, R.id.et_digit_two, R.id.et_digit_three,
            R.id.et_digit_four, R.id.et_digit_five, R.id.et_digit_six};

    private RegisterActivity open() {
        SharedData data = new SharedData(app);
        data.setConfigUrl(backend.encode("http://127.0.0.1:" + backend.httpPort + "/configuration"));
        data.setLoginUrl(backend.encode("http://127.0.0.1:" + backend.httpPort + "/signup"));
        data.setEmail("new@example.com");
        data.save();
        // The "bd" SIM country is what makes the screen show "+880" and prefix numbers with it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("bd");
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private static String sentCode(String phone) {
        // A one-element array lets the waiting lambda hand the code back. If several log lines
        // match, the last one wins, and its final six characters are taken as the code.
        String[] code = new String[1];
        waitFor("verification SMS", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuth")) {
                if (item.msg.startsWith("SMS to " + phone)) code[0] = item.msg.substring(item.msg.length() - 6);
            }
            return code[0] != null;
        });
        return code[0];
    }

    @Test
    public void signUpByPhoneStoresTheAccountAndOpensMain() throws Exception {
        RegisterActivity register = open();
        assertEquals("+880", ((TextView) register.findViewById(R.id.tvCountryCode)).getText().toString());
        // Called with a null view, as a click handler would be; with an empty number no
        // confirmation dialog appears.
        register.sendOTP(null);
        assertNull("an empty number is not confirmed", ShadowDialog.getLatestDialog());

        ((EditText) register.findViewById(R.id.et_number)).setText("1700000077");
        register.sendOTP(null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog shows the full number: country code "+880" followed by the typed
        // "1700000077".
        assertEquals("+8801700000077", ((EditText) confirm.findViewById(R.id.editNumber)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        waitFor("code boxes", () -> register.findViewById(R.id.btn_register_user).getVisibility() == View.VISIBLE);
        // The code step shows the number as typed, without the country code.
        assertEquals("1700000077", ((TextView) register.findViewById(R.id.tv_number)).getText().toString());
        String code = sentCode("+8801700000077");

        // Only five boxes are filled, so the incomplete code is refused with "Invalid Code"; the
        // sixth digit then completes it.
        for (int i = 0; i < 5; i++) ((EditText) register.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        register.registerUser(null);
        waitForToast("Invalid Code");
        ((EditText) register.findViewById(BOXES[5])).setText(code.substring(5));
        register.registerUser(null);

        assertStarts(MainViewActivity.class, nextStarted(register));
        SharedData data = new SharedData(app);
        assertTrue(data.isAccountCreated());
        // The SIP user is the full number without the plus sign: "880" followed by "1700000077".
        assertEquals("8801700000077", data.getSipUser());
        assertEquals("127.0.0.1:" + backend.sipPort, data.getSipServer());
        assertEquals("udp", data.getSipTransport());
        assertEquals(backend.account("8801700000077").password, data.getSipPass());
        assertEquals(backend.account("8801700000077").referralCode, data.getReferralCode());
        assertNotNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongCodeDoesNotSignIn() throws Exception {
        RegisterActivity register = open();
        ((EditText) register.findViewById(R.id.et_number)).setText("1700000078");
        register.sendOTP(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        String code = sentCode("+8801700000078");
        // Picks a six-digit code that is sure to differ from the sent one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        for (int i = 0; i < 6; i++) ((EditText) register.findViewById(BOXES[i])).setText(wrong.substring(i, i + 1));
        register.registerUser(null);
        waitForToast("Sign Up Error");
        // A refused code leaves no account on the backend for that number.
        assertNull(backend.account("8801700000078"));
    }

    @Test
    public void configurationTransportMapsToUdpTcpTls() throws Exception {
        RegisterActivity register = open();
        Method parse = RegisterActivity.class.getDeclaredMethod("parseXML", String.class);
        parse.setAccessible(true);
        String[][] cases = {{"1", "udp"}, {"2", "tcp"}, {"3", "tls"}, {"9", "udp"}};
        for (String[] c : cases) {
            // Each pass parses a full document in which only the transport code changes; the
            // unknown "9" falls back to "udp".
            parse.invoke(register, "{\"register\":\"sip.example\",\"header\":\"\",\"footer\":\"\",\"ivr\":\"\",\"pkey\":\"\","
                    + "\"proxy_ip\":\"proxy.example\",\"proxy_encryption\":\"\",\"transport\":\"" + c[0] + "\"}");
            assertEquals(c[1], new SharedData(app).getSipTransport());
        }
        assertEquals("proxy.example", new SharedData(app).getSipProxy());
        Method base64 = RegisterActivity.class.getDeclaredMethod("getBase64Pass", String.class);
        base64.setAccessible(true);
        // Pins the exact text produced for the input "ab".
        assertEquals("YWI=1", base64.invoke(register, "ab"));
    }
}
