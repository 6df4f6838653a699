/*
 * Collects warning messages into one dialog, queuing them in a static list until the dialog is
 * visible. Once onResume has set ready, sendMessage adds a row straight into the dialog's
 * container; before that it queues the text. onResume then inflates a row for each queued message
 * and empties the list. The state is static and shared by whichever fragment init created last,
 * and init resets ready so new messages are queued again.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowMessageFragment extends DialogFragment {
    private final static String TAG = "SHOW_MESSAGE_FRAGMENT";

    static ArrayList<String> messageList = new ArrayList<>();
    /**
     * Set by the latest onCreateView; postMessage needs both this and mInflater, so direct posting
     * only works after a view has been created.
     */
    static ViewGroup mContainer;
    static LayoutInflater mInflater;
    Button okButton;
    static boolean ready = false;
    /**
     * Goes false when the first message is queued, and this class never sets it back, so
     * isFragmentEmpty only tells whether any message was ever queued.
     */
    static boolean emptyFrag = true;

    private static ShowMessageFragment theFrag;

    public ShowMessageFragment() {
    }

    public static void init(){
        theFrag = new ShowMessageFragment();
        // A new fragment has no container yet: queue its messages until it resumes.
        ready = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Critical warning");
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.show_message_dialog, container, false);
        mContainer = rootView.findViewById(R.id.container);
        okButton = (Button) rootView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        ready = true;
        if (!isListEmpty()) {
            for (String s : messageList)postMessage(s);
        }
        // Clearing after the loop shows each queued message once; messages sent later go straight
        // to the container because ready is now true.
        messageList.clear();
    }


    private static boolean isListEmpty(){
        return (messageList.size()==0);
    }

    public static boolean isFragmentEmpty(){
        return emptyFrag;
    }

    public static ShowMessageFragment getFragment(){
        return theFrag;
    }

    private static void postMessage(String s){
        View vv = mInflater.inflate(R.layout.message_layout, mContainer, false);
        TextView t = vv.findViewById(R.id.mess);
        t.setText(s);
        vv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContainer.addView(vv);
    }

    public static void sendMessage(String s){
        if (ready){
            postMessage(s);
        }
        else {
            messageList.add(s);
            emptyFrag = false;
        }
    }

    public static void clear(){
        theFrag = null;
    }
}
