package app.obrevik.model;

/**
 * Public fields with no defaults; both stay null unless assigned.
 */
public class StoredContacts {
    public String name;
    public String photoUri;
}
