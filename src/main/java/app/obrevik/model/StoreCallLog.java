/*
 * Plain holder of one call log row with a getter and setter per field. Every field except id is a
 * String, so datetime, callType and duration keep whatever text form they were given, and nothing
 * here parses them.
 */
package app.obrevik.model;

/**
 * One call log row; the fields follow the columns of DBTables.callLog_table.
 */
public class StoreCallLog {
    /**
     * 0 until setId is called.
     */
    private int id;
    private String name;
    private String number;
    private String imageUri;
    /**
     * Stored as text; no date parsing or formatting happens here.
     */
    private String datetime;
    private String callType;
    /**
     * Text as well, e.g. a duration is kept as given, not as a number of seconds.
     */
    private String duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
