/*
 * Holds one phone-book entry. Some fields have both accessors, some only a setter, and name has
 * neither, so readers of those fields use the public fields directly.
 */
package app.obrevik.model;

/**
 * One phone-book entry. The public fields have no defaults and stay null unless assigned.
 */
public class StoreContacts {
    /**
     * No getter or setter; read and written only through the field.
     */
    public String name;
    public String photoUri;
    public String contactName;
    public String contactNumber;
    /**
     * Kept as a long, while phoneContactID is an int; the two are separate values of different
     * widths.
     */
    public long contactID;
    public int phoneContactID;
    /**
     * Has only a setter; readers use the public field.
     */
    public String largePhotoUri;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public void setPhoneContactID(int phoneContactID) {
        this.phoneContactID = phoneContactID;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setLargePhotoUri(String largePhotoUri) {
        this.largePhotoUri = largePhotoUri;
    }
}
