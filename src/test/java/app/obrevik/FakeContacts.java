/*
 * Answers contact queries from a shared static list of name and number pairs, returned in name
 * order ignoring case. A PhoneLookup query keeps only entries whose number, stripped to digits,
 * equals the digits of the URI's last segment; any other URI returns every entry. Each row fills
 * only the requested columns it knows. Every write operation changes nothing.
 */
package app.obrevik;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts for the tests: the Phone rows the app lists and the PhoneLookup it asks. */
public class FakeContacts extends ContentProvider {
    /**
     * Each entry is {display name, number}; tests add to it before the app queries. Being static,
     * it is shared with whichever provider instance serves the app's queries.
     */
    static final List<String[]> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
        // The cursor takes the caller's projection as its columns, so every query must pass a
        // non-null projection.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String[]> sorted = new ArrayList<>(contacts);
        // The case-insensitive comparison works character by character, so "Ölof" sorts after
        // "Carl". The app's own grouping still lists it first, under "#".
        sorted.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        for (String[] contact : sorted) {
            // Only digits are compared, so "+1 (555) 0100" matches a lookup for "15550100".
            if (lookup && !contact[1].replaceAll("[^0-9]", "").equals(uri.getLastPathSegment().replaceAll("[^0-9]", ""))) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // _ID is the 1-based position in the sorted list; any column not handled here is
                // null.
                row[i] = column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1]
                        : column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? contact[0]
                        : column.equals(ContactsContract.Contacts._ID) ? sorted.indexOf(contact) + 1 : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
