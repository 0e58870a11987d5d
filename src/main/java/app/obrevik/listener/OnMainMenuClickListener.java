/*
 * Four no-argument callbacks, one per main menu action an implementer must handle.
 */
package app.obrevik.listener;

public interface OnMainMenuClickListener {
    public void downloadPointers();
    public void showAboutUs();
    public void showPrivacyPolicy();
    public void quitApp();
}
