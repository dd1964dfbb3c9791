package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.uctl8479id4300.R;

/**
 * View holder of one row of the main menus: the category's icon glyph, its name, the row
 * that takes the clicks, the separator below it and the list of its sub-rows.
 */
public class MenuEntry {
    /** Root of the row, the view added to the menu */
    public View view;
    /** The part of the row that is clicked and highlighted */
    public View clickView;
    public TextView titleText;
    /** The category's icon glyph (icon font) */
    public TextView iconText;
    public View separator;
    public View contentLayout;
    /** Sub-rows of the category, shown when the row is opened */
    public ViewGroup children;
    /** Mark shown on the row (the "my info" row shows it while a user is logged in) */
    public View badge;

    /**
     * The kind is 0 for every row but the portrait menu's geopromos row (10001); all rows
     * share one layout.
     */
    public MenuEntry(int kind, LayoutInflater inflater, ViewGroup parent) {
        view = inflater.inflate(R.layout.row_menu_entry, parent, false);
        clickView = view.findViewById(R.id.datosCategoria);
        titleText = (TextView) view.findViewById(R.id.nombreCategoria);
        iconText = (TextView) view.findViewById(R.id.categoriaFontIcon);
        separator = view.findViewById(R.id.separadorCategoria);
        contentLayout = view.findViewById(R.id.contentCategoria);
        children = (ViewGroup) view.findViewById(R.id.childrenViewGroup);
        badge = view.findViewById(R.id.badgeCategoria);
    }
}
