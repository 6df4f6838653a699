/*
 * Manages imported LUTs in a dialog that lists one name per custom LUT, where a row's position is
 * its custom id. Import goes through the system document picker. The picked Uri comes back in
 * onActivityResult and is passed to FullscreenActivity, which either adds the LUT or refuses it.
 * Deleting a LUT adjusts LUTManager's current id so that it stays on the same LUT. The adapter and
 * empty-text fields are set in onCreateView, so refresh and the callbacks that call it require the
 * view to exist already.
 */
package net.galdero.dev.magic_cinema_viewfinder_free.luts;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;
import net.galdero.dev.magic_cinema_viewfinder_free.R;
import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;
import net.galdero.dev.magic_cinema_viewfinder_free.Utils;

/**
 * Lists the custom LUTs: a row activates one, its delete button removes it, and the import button
 * lets the user pick a .cube file, which the activity turns into a new custom LUT.
 */
public class CustomLUTManagerDialog extends DialogFragment {
    /**
     * Request code that matches the picker's result to this dialog in onActivityResult.
     */
    static final int PICK_CUBE_FILE = 4711;

    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    /** An AppCompat dialog with a title bar: a plain Dialog on the app's theme shows no title. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.custom_luts_title);
        View root = inflater.inflate(R.layout.custom_lut_manager, container, false);
        emptyText = root.findViewById(R.id.custom_lut_empty);
        ListView list = root.findViewById(R.id.custom_lut_list);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_lut_row, R.id.custom_lut_name) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Set on every bind, so a recycled row deletes the LUT at the position it shows
                // now.
                row.findViewById(R.id.custom_lut_delete_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteLUT(position);
                    }
                });
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A LUT past the allowed count is not activated. The message states the free limit
                // and adds the premium hint only for users without pro status, and the dialog
                // closes in both cases.
                if (LUTManager.outOfLimit(position)) {
                    Utils.snackBarLong(getString(R.string.only_text) + " " + LUTManager.FREE_CUSTOM_LUTS + " "
                            + getString(R.string.custom_luts_available) + " "
                            + (UserStatus.PRO_STATUS ? "" : getString(R.string.buy_premium_to_increase)));
                } else {
                    ((FullscreenActivity) getActivity()).activateCustomLUT(position);
                }
                dismiss();
            }
        });
        root.findViewById(R.id.custom_lut_import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*"); // .cube files have no registered MIME type
                startActivityForResult(intent, PICK_CUBE_FILE);
            }
        });
        root.findViewById(R.id.custom_lut_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refresh();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a cancelled pick, and a result that carries no Uri.
        if (requestCode != PICK_CUBE_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        // The list changes only on success, so the names are reloaded only then; a refusal shows a
        // toast instead.
        if (((FullscreenActivity) getActivity()).addNewCustomLUT(uri, getString(R.string.custom_lut_prefix))) refresh();
        else Toast.makeText(getActivity(), R.string.custom_lut_refused, Toast.LENGTH_LONG).show();
    }

    /** Removes a custom LUT; the current id keeps pointing at the same LUT, or falls back if it was this one. */
    private void deleteLUT(int customId) {
        // Example: deleting the custom LUT with general id g while the current id is g + 2 sets
        // current to g + 1, which after the shift is the same LUT. A current id below g is left
        // unchanged.
        int general = LUTManager.convertCustomLUTIDToGeneralId(customId);
        int current = LUTManager.getCurrentLUTid();
        LUTManager.getCustomLUTList().remove(customId);
        if (current == general) {
            // The deleted LUT was the current one, so the current id falls back to 1 and an active
            // LUT is switched off.
            LUTManager.setCurrentLUTid(1);
            if (LUTManager.isLUTActive()) ((FullscreenActivity) getActivity()).disableLUT();
        } else if (current > general) {
            LUTManager.setCurrentLUTid(current - 1);
        }
        refresh();
    }

    private void refresh() {
        // Rebuilds every row from the list, so positions match custom ids again after a removal;
        // the empty text is shown only when no LUT is left.
        adapter.clear();
        adapter.addAll(LUTManager.getCustomLUTList().getNames());
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
