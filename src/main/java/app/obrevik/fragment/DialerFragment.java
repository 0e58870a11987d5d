/*
 * Builds either the keypad or the support view from the IS_DIALER argument, and wires the keys to
 * append to the number field. Pressing call builds a SIP URI from the typed number and the stored
 * SIP server, hands it to ZemProfile, and stores the number as the last one dialed. While resumed,
 * the fragment is ZemProfile's balance listener and shows each balance change.
 */
package app.obrevik.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.obrevik.activity.MainViewActivity;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;

import java.util.Objects;

/**
 * The dial page. IS_DIALER "dialer" shows the keypad and "support" the support view; a
 * CONTACT_NUMBER argument fills the number. A call goes to sip:NUMBER@(stored SIP server).
 */
public class DialerFragment extends Fragment implements ZemProfile.BalanceListener {
    /**
     * Parallel to DIGITS: KEYS[i] types DIGITS.charAt(i), e.g. key_star at index 10 types "*".
     * Both arrays must keep the same length and order.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
            R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_star, R.id.key_pound};
    private static final String DIGITS = "0123456789*#";
    private EditText etNumber;
    private TextView tvBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer, container, false);
        // Missing arguments count as empty, so both IS_DIALER and CONTACT_NUMBER read as null.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // Any value other than "dialer", including none, shows the support view and hides the
        // keypad.
        boolean dialer = "dialer".equals(arguments.getString(MainViewActivity.IS_DIALER));
        view.findViewById(R.id.dialpad).setVisibility(dialer ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.support_view).setVisibility(dialer ? View.GONE : View.VISIBLE);
        etNumber = view.findViewById(R.id.et_dial_number);
        tvBalance = view.findViewById(R.id.tv_dialer_balance);
        String number = arguments.getString(MainViewActivity.CONTACT_NUMBER);
        if (number != null) etNumber.setText(number);
        for (int i = 0; i < KEYS.length; i++) {
            // Computed inside the loop, so each key's lambda captures its own digit.
            String digit = String.valueOf(DIGITS.charAt(i));
            view.findViewById(KEYS[i]).setOnClickListener(v -> etNumber.append(digit));
        }
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> {
            String text = etNumber.getText().toString();
            // Removes the last character; an empty field is left alone.
            if (!text.isEmpty()) etNumber.setText(text.substring(0, text.length() - 1));
        });
        view.findViewById(R.id.btn_call).setOnClickListener(v -> call());
        ((MainViewActivity) Objects.requireNonNull(getActivity())).showOnlineStatus(true);
        return view;
    }

    /** An empty field is filled with the last dialed number, as the recents list does. */
    private void call() {
        SharedData sharedData = new SharedData(requireContext().getApplicationContext());
        String number = etNumber.getText().toString().trim();
        // With an empty field, the first press only fills in the last dialed number; a second
        // press dials it.
        if (TextUtils.isEmpty(number)) {
            if (sharedData.getLastDialedNumber().isEmpty()) {
                Toast.makeText(getActivity(), "No number to dial", Toast.LENGTH_SHORT).show();
            } else {
                etNumber.setText(sharedData.getLastDialedNumber());
            }
            return;
        }
        // For example "12345" with stored server S becomes "sip:12345@S". The number is saved as
        // last dialed right after the call is handed on, whatever its outcome.
        ZemProfile.getInstance().makeCallWithFragments("sip:" + number + "@" + sharedData.getSipServer(), getActivity());
        sharedData.setLastDialedNumber(number);
        sharedData.save();
    }

    /** Shows the balance and the registration state as they are now. */
    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause clears it, so balance changes do not reach a
        // hidden view.
        ZemProfile.getInstance().setBalanceListener(this);
        ((MainViewActivity) requireActivity()).notifyRegistrationState();
    }

    @Override
    public void onPause() {
        super.onPause();
        ZemProfile.getInstance().setBalanceListener(null);
    }

    @Override
    public void notifyBalanceChange() {
        // Shows the balance text exactly as ZemProfile holds it, with none of the formatting
        // AccountActivity applies.
        tvBalance.setText("Balance: " + ZemProfile.getInstance().getBalance());
    }
}
