/*
 * Callback that CustomDialog invokes, with an empty string, when its OK button is tapped.
 */
package app.obrevik.listener;

public interface AlertDialogueCallback {
    void AlertDialogueOkPressed(String value);
}
