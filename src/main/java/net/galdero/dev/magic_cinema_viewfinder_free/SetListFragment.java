/*
 * Lets the user save the viewfinder's current settings as a named set, activate a saved set, or
 * delete one, all through FullscreenActivity, which holds the set list. SetPickerDialog connects a
 * ListView to SetAdapter. The adapter reads its row count and items from the activity's list each
 * time, so after an append or delete it only has to be told to redraw. Saving goes through a
 * second AlertDialog that asks for a name. Both a tap on row 0 and the save button on that row
 * open it.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import net.galdero.dev.magic_cinema_viewfinder_free.data.SettingsBundle;

import java.text.DecimalFormat;

/** Holds the settings sets picker that the main menu ("packages") and a long press on the logo open. */
public class SetListFragment {

    /**
     * Row 0 is the current settings, with a save button that asks for a name and appends them as a
     * new set. The saved sets follow (rows from 1): a tap activates one, its delete button removes it.
     */
    public static class SetPickerDialog extends AppCompatDialog {
        /**
         * Cast from the constructor's context, so the dialog must be created with a
         * FullscreenActivity; every read and change of the sets goes through it.
         */
        private final FullscreenActivity activity;
        private final SetAdapter adapter = new SetAdapter();

        public SetPickerDialog(Context context, int style) {
            super(context, style);
            activity = (FullscreenActivity) context;
            setTitle(R.string.sets_title);
            setContentView(R.layout.set_picker_dialog);
            ListView lv = (ListView) findViewById(R.id.set_list_lv);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is the current, unsaved settings, so tapping it saves them instead of
                    // activating anything.
                    if (position == 0) {
                        askNameAndSave();
                    } else {
                        activity.activateSettingsBundle(position);
                        dismiss();
                    }
                }
            });
        }

        /**
         * Shows a name prompt over the picker; cancel does nothing, confirm builds a bundle from
         * the current settings and appends it.
         */
        private void askNameAndSave() {
            final View content = LayoutInflater.from(getContext()).inflate(R.layout.set_picker_name, null);
            final EditText et = (EditText) content.findViewById(R.id.set_name_et);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.sets_save_title)
                    .setView(content)
                    .setPositiveButton(R.string.sets_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            String name = et.getText().toString().trim();
                            SettingsBundle bundle = activity.prepareCurrentSet();
                            int count = activity.getSetModelList().getCount();
                            // A blank or all-space name is replaced by the default name, numbered
                            // one past the current count: with 2 saved sets the new one gets
                            // number 3.
                            bundle.setName(name.length() > 0 ? name
                                    : activity.getString(R.string.sets_default_name, count + 1));
                            activity.appendBundle(bundle);
                            // The adapter takes its count from the activity's list, so this redraw
                            // shows the new set as the last row.
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }

        private class SetAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                // One more than the saved sets because of the current-settings row, so the list
                // always has at least one row, even with nothing saved.
                return 1 + activity.getSetModelList().getCount();
            }

            @Override
            public SettingsBundle getItem(int position) {
                // Rows from 1 map to list index position - 1, so row 1 is the first saved set.
                return position == 0 ? activity.prepareCurrentSet()
                        : activity.getSetModelList().getList().get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row the ListView offers when there is one, otherwise
                // inflates a new row.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.set_picker_row, parent, false);
                // The details line shows the focal length with at most one decimal, so 35.0
                // becomes "35" and 24.56 becomes "24.6". The mm unit follows, then " / LUT" when
                // the set has a LUT on.
                SettingsBundle bundle = getItem(position);
                ((TextView) row.findViewById(R.id.set_name)).setText(bundle.getName());
                ((TextView) row.findViewById(R.id.set_details)).setText(
                        new DecimalFormat("#.#").format(bundle.getTheFL()) + " " + activity.getString(R.string.mm)
                                + (bundle.isLUTactive() ? " / LUT" : ""));
                Button action = (Button) row.findViewById(R.id.set_action_button);
                action.setText(position == 0 ? R.string.sets_save : R.string.sets_delete);
                // A new listener is set on every bind. A recycled row would otherwise keep the
                // position of the row it showed before.
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            askNameAndSave();
                        } else {
                            // Turns the row back into a list index; because the count is read
                            // again on redraw, the deleted row disappears.
                            activity.deleteSettingsBundle(position - 1);
                            notifyDataSetChanged();
                        }
                    }
                });
                return row;
            }
        }
    }
}
