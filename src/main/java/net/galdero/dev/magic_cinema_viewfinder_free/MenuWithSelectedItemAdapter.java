package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A menu list of texts in which the selected row stands out (bold, highlight colour). With
 * lastRowIsAction the last row is an action, not a choice, and is shown in italics.
 */
public class MenuWithSelectedItemAdapter extends ArrayAdapter<String> {
    static final int SELECTED_COLOR = Color.rgb(255, 160, 0);

    private int mSelected;
    private final boolean mSelectionActive;
    private final boolean mLastRowIsAction;

    public MenuWithSelectedItemAdapter(Context context, List<String> items, int selected) {
        // Selection shown, no action row.
        this(context, items, selected, true, false);
    }

    public MenuWithSelectedItemAdapter(Context context, List<String> items, int selected, boolean selectionActive, boolean lastRowIsAction) {
        super(context, android.R.layout.simple_list_item_1, items);
        mSelected = selected;
        mSelectionActive = selectionActive;
        mLastRowIsAction = lastRowIsAction;
    }

    /** Moves the highlight to another row; -1 highlights none. */
    public void setPreselection(int selected) {
        // Does not notify the list, so rows already shown keep the old highlight until they are
        // drawn again.
        mSelected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // The action row is never highlighted, even when mSelected points to it.
        boolean action = mLastRowIsAction && position == getCount() - 1;
        // Reused rows carry the previous row's style, so markRow sets typeface and colour every
        // time.
        markRow(row, mSelectionActive && !action && position == mSelected, action);
        return row;
    }

    /** Styles a row: bold and coloured when selected, italic when it is an action row. */
    static void markRow(TextView row, boolean selected, boolean action) {
        // The row's own colours are kept in its tag, since rows are reused for other positions.
        if (row.getTag() == null) row.setTag(row.getTextColors());
        if (selected) {
            row.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            row.setTextColor(SELECTED_COLOR);
        } else {
            row.setTypeface(Typeface.DEFAULT, action ? Typeface.ITALIC : Typeface.NORMAL);
            // Restores the colours saved on the row's first use.
            row.setTextColor((ColorStateList) row.getTag());
        }
    }
}
