package app.obrevik.listener;

/**
 * Notify if the contact from phone book changed
 */
public interface OnContactChangedListener extends OnBaseListener {
    /**
     * Carries no data about which contact changed or how.
     */
    public void onContactChange();
}
