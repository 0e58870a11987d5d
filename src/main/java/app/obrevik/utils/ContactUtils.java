/*
 * Reads the Android contacts provider: looking up a name or photo by phone number through the
 * PhoneLookup filter URI, listing every phone row, and decoding contact photos into bitmaps. All
 * methods read the static context field, which only the constructor sets, so an instance must be
 * created before the static lookup is called. Small photos are cropped to rounded corners by
 * getRoundCornerBitmap, and lookups that find nothing fall back to a bundled placeholder image.
 */
package app.obrevik.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import app.obrevik.call.R;
import app.obrevik.model.StoreContacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactUtils {
    /**
     * Shared by every method, static ones included; each new instance replaces it, so the last
     * context passed wins.
     */
    public static Context context;

    public ContactUtils(Context context) {
        this.context = context;
    }

    /**
     * Runs two queries on the same number-filter URI: the first fills the name from the first
     * matching row, the second reads the photo URI from the third column of its first row, since
     * moveToNext on a fresh cursor lands there. With no match both stay unset and an empty
     * StoreContacts is returned.
     */
    public static StoreContacts getContactNameAndPhotoUri(String contactNumber) {
        StoreContacts contact = new StoreContacts();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
        Cursor nameCursor = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (nameCursor.moveToFirst()) {
            contact.setContactName(nameCursor.getString(nameCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
        }
        nameCursor.close();
        // From API 11 the third column is the thumbnail URI; below that it repeats _ID, so
        // getString(2) yields the id as text instead of a URI.
        boolean isAtLeastHoneycomb = Build.VERSION.SDK_INT >= 11;
        String[] projection = new String[]{
                PhoneLookup._ID,
                PhoneLookup.LOOKUP_KEY,
                isAtLeastHoneycomb ? PhoneLookup.PHOTO_THUMBNAIL_URI : PhoneLookup._ID
        };
        Cursor avatarCursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (avatarCursor != null && avatarCursor.moveToNext()) {
            contact.setPhotoUri(avatarCursor.getString(2));
        }
        avatarCursor.close();
        return contact;
    }

    /**
     * Draws a filled round rect of the given corner radius, then draws the source with SRC_IN so
     * only pixels inside that shape survive. Returns a new ARGB_8888 bitmap of the same size and
     * leaves the input unchanged.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(
                w,
                h,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(targetBitmap);
        // Transparent fill first, so pixels outside the rounded shape stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the black round rect was drawn, using the rect's
        // alpha as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return targetBitmap;
    }

    /**
     * Returns one StoreContacts per phone-number row, so a contact with two numbers appears twice,
     * sorted by display name ascending. The selection is just the HAS_PHONE_NUMBER column name,
     * which SQL treats as true for nonzero values.
     */
    public ArrayList<StoreContacts> getAllContacts() {
        ArrayList<StoreContacts> storeContacts = new ArrayList<StoreContacts>();
        Uri CONTACTS_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String ID = ContactsContract.CommonDataKinds.Phone._ID;
        String PHOTO_URI = ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI;
        String LARGE_PHONE_URI = ContactsContract.CommonDataKinds.Phone.PHOTO_URI;
        String LOOKUP = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY;
        String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String FILTER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        // Column 5 is the thumbnail photo URI, column 6 the full-size photo URI
        String[] PROJECTION = new String[]{NUMBER, DISPLAY_NAME, ID, ID, LOOKUP, PHOTO_URI, LARGE_PHONE_URI};
        String ORDER = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
        Cursor contactsCursor = context.getContentResolver().query(CONTACTS_URI, PROJECTION, FILTER, null, ORDER);
        try {
            if (contactsCursor.moveToFirst()) {
                do {
                    String phoneNo = contactsCursor.getString(contactsCursor.getColumnIndex(NUMBER));
                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(DISPLAY_NAME));
                    // Both ids come from the same _ID column, read with getInt, so they hold equal
                    // values.
                    int id = contactsCursor.getInt(contactsCursor.getColumnIndex(ID));
                    long contactId = contactsCursor.getInt(contactsCursor.getColumnIndex(ID));
                    StoreContacts contact = new StoreContacts();
                    contact.setContactName(name);
                    contact.setContactNumber(phoneNo);
                    contact.setContactID(contactId);
                    contact.setPhoneContactID(id);
                    // Photo columns are read by position, relying on the projection order above.
                    contact.setPhotoUri(contactsCursor.getString(5));
                    contact.setLargePhotoUri(contactsCursor.getString(6));
                    storeContacts.add(contact);
                } while (contactsCursor.moveToNext());
            }
            // Closing sits inside the try; any exception in the loop is printed and the rows
            // gathered so far are returned.
            contactsCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return storeContacts;
    }

    /**
     * Finds the first contact matching the number, opens its photo stream and rounds the decoded
     * bitmap with a 20 pixel radius. With no matching contact or no photo it returns the platform
     * ic_menu_report_image bitmap.
     */
    public Bitmap getContactsPhoto(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver localContentResolver = this.context.getContentResolver();
        Cursor contactLookupCursor = localContentResolver.query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
        // The loop body returns on every path, so it runs at most once and acts as an if.
        while (contactLookupCursor.moveToFirst()) {
            long contactId = contactLookupCursor.getLong(contactLookupCursor.getColumnIndex(ContactsContract.Contacts._ID));
            Uri contUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            contactLookupCursor.close();
            if (contUri != null) {
                InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(localContentResolver, contUri);
                if (photoDataStream != null) {
                    Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
                    photo = getRoundCornerBitmap(photo, 20.0f);
                    return photo;
                } else
                    return BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_menu_report_image);
            } else
                return BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_menu_report_image);
        }
        contactLookupCursor.close();
        return BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_menu_report_image);
    }


    /**
     * Like getContactsPhoto but reads the full-size display photo through an asset file descriptor
     * and applies no rounding. An IOException, which includes the FileNotFoundException thrown
     * when no file exists under the URI, yields null; no matching contact yields the app's
     * ic_empty_image bitmap.
     */
    public Bitmap getLargeContactsPhoto(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor contactLookupCursor = this.context.getContentResolver().query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
        while (contactLookupCursor.moveToFirst()) {
            long contactId = contactLookupCursor.getLong(contactLookupCursor.getColumnIndex(ContactsContract.Contacts._ID));
            Uri contUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            Uri photoUri = Uri.withAppendedPath(contUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            contactLookupCursor.close();
            try {
                if (photoUri != null) {
                    InputStream photoDataStream = this.context.getContentResolver().openAssetFileDescriptor(photoUri, "r").createInputStream();
                    if (photoDataStream != null) {
                        Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
                        // Closing the stream also closes the asset file descriptor it reads from.
                        photoDataStream.close();
                        return photo;
                    } else
                        return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_empty_image);
                } else
                    return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_empty_image);
            } catch (IOException e) {
                return null;
            }
        }
        contactLookupCursor.close();
        return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_empty_image);
    }

    /**
     * Returns the display name of the first contact matching the number, or null when none
     * matches.
     */
    public String getName(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor contactLookupCursor = this.context.getContentResolver().query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
        String contactName = null;
        if (contactLookupCursor.moveToFirst()) {
            contactName = contactLookupCursor.getString(contactLookupCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }
        contactLookupCursor.close();
        return contactName;
    }

}
