/*
 * Builds an in-call keypad dialog whose twelve keys type characters into a text field and send
 * each one as a DTMF tone. onCreateDialog gets its view from getCustomView, which inflates the
 * dialpad layout, gathers the key views through setButtonView and gives every key the same click
 * listener. A click goes to dialButtonPressed, which maps the key's id to its character and passes
 * it to updatePhonePad. updatePhonePad inserts the character at the field's cursor and sends it
 * through the shared ZemProfile instance. newInstance stores a call id in the fragment's
 * arguments.
 */
package app.obrevik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.obrevik.call.R;
import app.obrevik.engine.ZemProfile;

public class DtmfDialogFragment extends DialogFragment {
    private static final String EXTRA_CALL_ID = "call_id";
    /**
     * Assigned in getCustomView and read by updatePhonePad, so the view must be built before any
     * key can be handled.
     */
    EditText digits;

    /**
     * Maps a key's view id to its DTMF character. An id outside the twelve cases leaves digit
     * empty, and the empty string is still passed to updatePhonePad.
     */
    private void dialButtonPressed(View button) {
        String digit = "";

        switch (button.getId()) {
            case R.id.button1:
                digit = "1";
                break;
            case R.id.button2:
                digit = "2";
                break;
            case R.id.button3:
                digit = "3";
                break;
            case R.id.button4:
                digit = "4";
                break;
            case R.id.button5:
                digit = "5";
                break;
            case R.id.button6:
                digit = "6";
                break;
            case R.id.button7:
                digit = "7";
                break;
            case R.id.button8:
                digit = "8";
                break;
            case R.id.button9:
                digit = "9";
                break;
            case R.id.button0:
                digit = "0";
                break;
            case R.id.buttonstar:
                digit = "*";
                break;
            case R.id.buttonpound:
                digit = "#";
                break;
        }
        updatePhonePad(digit);

    }

    /**
     * Puts the call id in the arguments bundle under EXTRA_CALL_ID rather than in a field, because
     * Android keeps a fragment's arguments when it recreates the fragment.
     */
    public static DtmfDialogFragment newInstance(int callId) {
        DtmfDialogFragment frag = new DtmfDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CALL_ID, callId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Slots 0 to 9 hold the digit keys with the same value as their index, slot 10 holds star and
     * slot 11 holds pound, so the array needs at least twelve entries. Lookups search only the
     * given view, which is the keyboard container.
     */
    private void setButtonView(LinearLayout[] buttons, View view) {
        buttons[0] = view.findViewById(R.id.button0);
        buttons[1] = view.findViewById(R.id.button1);
        buttons[2] = view.findViewById(R.id.button2);
        buttons[3] = view.findViewById(R.id.button3);
        buttons[4] = view.findViewById(R.id.button4);
        buttons[5] = view.findViewById(R.id.button5);
        buttons[6] = view.findViewById(R.id.button6);
        buttons[7] = view.findViewById(R.id.button7);
        buttons[8] = view.findViewById(R.id.button8);
        buttons[9] = view.findViewById(R.id.button9);
        buttons[10] = view.findViewById(R.id.buttonstar);
        buttons[11] = view.findViewById(R.id.buttonpound);
    }

    /**
     * The character is put in the field before it is sent, so the field shows every tone sent, in
     * order.
     */
    private void updatePhonePad(String digit) {
        int cursorPosition = digits.getSelectionStart();
        Editable text = digits.getText();
        text.insert(cursorPosition, digit);

        ZemProfile.getInstance().sendDTMF(digit);
    }

    @SuppressLint("NewApi")
    public View getCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One slot for each key that setButtonView fills.
        LinearLayout[] buttons = new LinearLayout[12];
        View v = inflater.inflate(R.layout.in_call_dialpad, container, false);
        // The keys are looked up under the keyboard container, while the digits field is looked up
        // in the whole inflated root.
        View dialPad = v.findViewById(R.id.dialkeyboard);
        digits = v.findViewById(R.id.digitsText);

        setButtonView(buttons, dialPad);

        for (int i = 0; i < buttons.length; i++) {
            // Every key shares the same handler, and dialButtonPressed tells them apart by the
            // clicked view's id.
            buttons[i].setOnClickListener(view -> dialButtonPressed(view));
        }

        // A selectable field lets the user move the cursor that updatePhonePad inserts at.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            digits.setTextIsSelectable(true);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The container is null because an alert dialog's view has no parent when it is inflated.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(
                        getCustomView(getActivity().getLayoutInflater(),
                                null, savedInstanceState))
                .setCancelable(true)
                .setNeutralButton("Hide", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hide only closes the dialog; the call itself is left as it is.
                        DtmfDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }
}
