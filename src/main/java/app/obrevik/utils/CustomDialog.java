/*
 * Shows a themed dialog built from the custom_dialog layout, with a title, message and two
 * labelled buttons; a null context makes the call do nothing. OK dismisses the dialog and then
 * calls the callback with an empty string, while cancel only dismisses.
 */
package app.obrevik.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.obrevik.call.R;
import app.obrevik.listener.AlertDialogueCallback;

public class CustomDialog {
    public static void AlertDialogWithCallBack(Context context, boolean isCancelActive, String title, String msg, String okButton, String cancelButton, AlertDialogueCallback callback) {

        if (context != null) {
            final View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog));
            builder.setView(view);
            builder.setTitle(title);
            // Views are looked up after show(), once the dialog has installed its content.
            AlertDialog dialog = builder.show();
            TextView msgTv = dialog.findViewById(R.id.message);
            TextView cancelTv = dialog.findViewById(R.id.cancel);
            // INVISIBLE rather than GONE, so the hidden cancel button still takes up its space.
            if (!isCancelActive) {
                cancelTv.setVisibility(View.INVISIBLE);
            }
            dialog.findViewById(R.id.ok).setOnClickListener(view1 -> {
                dialog.dismiss();
                callback.AlertDialogueOkPressed("");
            });
            cancelTv.setOnClickListener(view1 -> {
                dialog.dismiss();
            });
            msgTv.setText(msg);
            ((TextView) dialog.findViewById(R.id.ok)).setText(okButton);
            cancelTv.setText(cancelButton);

        }
    }

}
