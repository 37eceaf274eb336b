/*
 * Menu cell data: a display title and a drawable resource id for HomeGridAdapter.
 */
package brabevik.recharge.model;

public class HomeMenuItem {
    public String title;
    public int drawableId;
}
