package app.obrevik.listener;

/**
 * Notify when the user allows the contact permission
 */
public interface OnContactPermissionListener extends OnBaseListener {
    /**
     * Carries no argument, so it reports no grant result of its own.
     */
    public void permissionAllowPressed();
}
