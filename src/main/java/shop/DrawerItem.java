/*
 * Immutable pair of a drawer entry's title and an int icon value, set once at construction.
 */
package shop;

public class DrawerItem {
    private final String title;
    private final int icon;

    public DrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
