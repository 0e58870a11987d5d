/* Working replacement for rubikstudio's LuckyWheel view (not served here). */
package rubikstudio.library.model;

public class LuckyItem {
    public String text;
    public int icon;
    public int color;
}
