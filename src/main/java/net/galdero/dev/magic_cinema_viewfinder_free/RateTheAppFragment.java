package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to rate the app. "Rate" opens rateUsURL1 and records that the review was sent;
 * "Later" only closes. The "version" argument, when not empty, is shown after the text.
 */
public class RateTheAppFragment extends DialogFragment {

    /** An AppCompat dialog with a title bar: a plain Dialog on the app's theme shows no title. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style supplies the dialog's look; the title itself is set in onCreateView.
        return new AppCompatDialog(getActivity(), R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
        // title is only set when there is a dialog.
        if (getDialog() != null) getDialog().setTitle(R.string.rateUsHeader);
        View view = inflater.inflate(R.layout.rate_the_app, container, false);
        // No arguments or no "version" key both give "", and the text then gets no suffix. For
        // example, "2.1" appends " (2.1)".
        String version = getArguments() == null ? "" : getArguments().getString("version", "");
        TextView text = (TextView) view.findViewById(R.id.rate_text);
        text.setText(getString(R.string.rateUsText1) + (version.length() > 0 ? " (" + version + ")" : ""));
        view.findViewById(R.id.rate_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is recorded before the link opens, so it counts as sent even when no app
                // can open it.
                Application.setReviewSent();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUsURL1))));
                } catch (ActivityNotFoundException e) {
                    // With no app for the link, the failure is only logged and the dialog still
                    // closes.
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.rate_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
