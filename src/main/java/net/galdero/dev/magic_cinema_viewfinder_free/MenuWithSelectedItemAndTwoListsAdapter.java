package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A menu list made of two groups, one after the other, each with its own selected row: rows
 * below firstGroupLength are the first group, the rows after them the second group (positions
 * counted from the group's start).
 */
public class MenuWithSelectedItemAndTwoListsAdapter extends ArrayAdapter<String> {
    private final int mSelectedInFirstGroup;
    private final int mFirstGroupLength;
    private final int mSelectedInSecondGroup;

    public MenuWithSelectedItemAndTwoListsAdapter(Context context, List<String> items, int selectedInFirstGroup, int firstGroupLength, int selectedInSecondGroup) {
        super(context, android.R.layout.simple_list_item_1, items);
        mSelectedInFirstGroup = selectedInFirstGroup;
        mFirstGroupLength = firstGroupLength;
        mSelectedInSecondGroup = selectedInSecondGroup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Example: with firstGroupLength 3 and selectedInSecondGroup 1, position 4 is highlighted.
        // A first-group selection of 3 or more highlights nothing there.
        boolean selected = position < mFirstGroupLength
                ? position == mSelectedInFirstGroup
                : position - mFirstGroupLength == mSelectedInSecondGroup;
        // This adapter has no action row.
        MenuWithSelectedItemAdapter.markRow(row, selected, false);
        return row;
    }
}
