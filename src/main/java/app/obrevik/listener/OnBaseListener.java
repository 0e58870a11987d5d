/*
 * Empty marker interface that the contact change and contact permission listeners extend.
 */
package app.obrevik.listener;

public interface OnBaseListener {
}
