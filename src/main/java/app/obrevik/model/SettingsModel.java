/*
 * Pairs a title string with an int icon value; both are set in the constructor and can be replaced
 * later through the setters.
 */
package app.obrevik.model;

public class SettingsModel {

    String title;
    int icon;

    public SettingsModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }


    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
