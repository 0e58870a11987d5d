package app.obrevik.utils.DateTimeUtils;

/**
 * How DateTimeUtils.getTimeAgo words a time span.
 */
public enum DateTimeStyle {
    /** "just now", "5m ago", "3h ago", "2d ago", "1w ago". */
    AGO_SHORT_STRING
}
