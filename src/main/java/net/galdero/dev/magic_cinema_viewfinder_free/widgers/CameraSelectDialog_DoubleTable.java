/*
 * Dialog for picking a camera from one flat resource string array that is split into groups, shown
 * as a group list beside a model list. A camera ID is an index into that array, and arr.length is
 * reserved for the custom sensor size entry, which is appended as the last group only when
 * UserStatus.adsOff is set. The constructor turns the preselected ID into group and model
 * positions and fills both lists. A model click turns the position pair back into an ID for the
 * listener, and the dialog then closes.
 */
package net.galdero.dev.magic_cinema_viewfinder_free.widgers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.galdero.dev.magic_cinema_viewfinder_free.MenuWithSelectedItemAdapter;
import net.galdero.dev.magic_cinema_viewfinder_free.PrefsHelper;
import net.galdero.dev.magic_cinema_viewfinder_free.R;
import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;

public class CameraSelectDialog_DoubleTable extends AppCompatDialog {

    ListView listModels;


    public interface OnCameraSelectedListener {
        void cameraSelected(int cameraID);

        void setCustomSensorSize(int position);
    }

    /**
     * Held weakly; parseGroups reads it during construction, while the constructor's parameter
     * still keeps the context alive.
     */
    private WeakReference<Context> context;

    private int currentGroupPosition = 0;//<-- Position is different, because there is additional position for hardcoded "Customized sensor size" at the ending of arr[]
    private int currentModelPosition = 0;

    private List<String> groupsNamesArrayList = new ArrayList<>();
    private List<String> modelsNamesArrayList = new ArrayList<>();

    private String[] arr = {};

    private int preSelectedModelPosition = 0;

    private int preSelectedGroupPosition;
    /**
     * Start index in arr of each group, filled by parseGroups; a group runs up to the next start
     * or to the end of arr.
     */
    private int[] groupLeadIndexes;

    MenuWithSelectedItemAdapter menuGroupsAdapter;
    MenuWithSelectedItemAdapter menuModelsAdapter;


    public CameraSelectDialog_DoubleTable(Context context, String title, int preSelectedCameraID, final OnCameraSelectedListener listener) {
        super(context, R.style.MyDialog_SmallerHeight);

        setContentView(R.layout.cam_select_layout_double_table);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        this.getWindow().setAttributes(lp);

        setTitle(title);
        setCancelable(true);

        this.context = new WeakReference<>(context);

        final Locale loc = Locale.getDefault();
        // The default locale is forced to English while the dialog is open and restored from loc
        // when it is cancelled, by a pick or by the user.
        Locale.setDefault(Locale.ENGLISH);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                Locale.setDefault(loc);
            }
        });

        final AppCompatDialog dialog = this;

        final ListView listGroups = (ListView) findViewById(R.id.camGroupSelectView);
        listModels = (ListView) findViewById(R.id.camModelSelectView);

        arr = context.getResources().getStringArray(R.array.cameras);
        groupsNamesArrayList = parseGroups();
        if (UserStatus.adsOff) {
            SharedPreferences s = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
            PrefsHelper prefs = new PrefsHelper(s);
            // Example: a stored width of 0.0236 becomes "23.6"; the "#.#" pattern keeps at most
            // one decimal.
            String sensorSize = new DecimalFormat("#.#").format(prefs.getCustomSensorWidth() * 1000) + " x " + new DecimalFormat("#.#").format(prefs.getCustomSensorHeight() * 1000);
            groupsNamesArrayList.add(context.getString(R.string.custom_sensor) + " " + sensorSize);
        }
        // Must run after the custom entry is added, because a custom ID maps to the last group
        // position.
        convertIntoMenuPositions(preSelectedCameraID);

        preSelectedGroupPosition = currentGroupPosition;
        preSelectedModelPosition = currentModelPosition;
        menuGroupsAdapter = new MenuWithSelectedItemAdapter(context, groupsNamesArrayList, preSelectedGroupPosition);
        menuModelsAdapter = new MenuWithSelectedItemAdapter(context, modelsNamesArrayList, currentModelPosition);
        listGroups.setAdapter(menuGroupsAdapter);
        listModels.setAdapter(menuModelsAdapter);

        updateModelsListAsPerGroup();//Works on currentGroupPosition to update models view

        listGroups.post(new Runnable() {
            @Override
            public void run() {
                listGroups.smoothScrollToPosition(currentGroupPosition); // Focused
            }
        });

        listGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {

                // For the custom entry, the listener gets arr.length and the dialog closes. The
                // code below still runs for that entry and empties the model list.
                if (UserStatus.adsOff && position == groupsNamesArrayList.size() - 1) {
                    listener.setCustomSensorSize(arr.length);
                    Locale.setDefault(loc);
                    dialog.cancel();
                }

                currentGroupPosition = position;
                currentModelPosition = 0;

                updateModelsListAsPerGroup();
                menuGroupsAdapter.setPreselection(currentGroupPosition);
                menuGroupsAdapter.notifyDataSetChanged();
            }

        });

        listModels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                listener.cameraSelected(
                        complileCameraID(currentGroupPosition, position)
                );

                // Cancelling also fires the cancel listener, which restores the same locale.
                Locale.setDefault(loc);
                dialog.cancel();
            }

        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Caps the window at 580 by 360 dp and at the screen size. At density 2 the cap is 1160 by
        // 720 px, so a screen 1080 px wide gets a width of 1080.
        int maxWidht = getRealPixelsFromDP(580);
        int maxHeight = getRealPixelsFromDP(360);

        int heightRealPix = Resources.getSystem().getDisplayMetrics().heightPixels;
        int widthRealPix = Resources.getSystem().getDisplayMetrics().widthPixels;
        int targetWidth = Math.min(maxWidht, widthRealPix);
        int targetHeight = Math.min(maxHeight, heightRealPix);

        getWindow().setLayout(targetWidth, targetHeight);
    }

    private static int getRealPixelsFromDP(final int dp) {
        double dpCoeff = Resources.getSystem().getDisplayMetrics().density;
        // A zero density would give a size of 0, so it is rejected with an exception instead.
        if (dpCoeff == 0) {
            throw new IllegalArgumentException("dpCoeff is zero");
        }
        return (int) (dp * dpCoeff);
    }

    private void updateModelsListAsPerGroup() {
        // Only with ads off is the last entry the custom size; otherwise it is the last real group.
        if (UserStatus.adsOff && currentGroupPosition == groupsNamesArrayList.size() - 1)//IF CUSTOM SIZE group is selected
        {
            menuModelsAdapter.clear();//Empty the models list
        } else {
            int rightBorderIndex;
            // Example: with group starts {0, 5, 12} and 20 cameras, group 2 takes arr[12..19] and
            // group 1 takes arr[5..11].
            if (currentGroupPosition == (groupLeadIndexes.length - 1))//Check if last but one group
            {
                rightBorderIndex = arr.length;
            } else {
                rightBorderIndex = groupLeadIndexes[(currentGroupPosition) + 1];
            }
            String[] modelsArrayOfGroup = Arrays.copyOfRange(arr, groupLeadIndexes[currentGroupPosition], rightBorderIndex);
            modelsNamesArrayList = Arrays.asList(modelsArrayOfGroup);

            //PRE-SELECTION (REMOVING HIGHLIGHTS FROM MODEL IF PRESEL IS IN ANOTHER PART OF LIST)
            if (currentGroupPosition == preSelectedGroupPosition) {
                // Activate the preselected item of the first list and store object
                currentModelPosition = preSelectedModelPosition;
                // Posted with a 100 ms delay, so the scroll runs after the adapter below has been
                // refilled.
                listModels.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listModels.smoothScrollToPosition(currentModelPosition); // Focused
                    }
                }, 100);
            } else {
                // Outside the preselected group no model is highlighted, because -1 is passed as
                // the preselection.
                currentModelPosition = -1;
            }
            menuModelsAdapter.setPreselection(currentModelPosition);

            //  REFRESHING LIST TO SHOW ITS ITEMS
            menuModelsAdapter.clear();

            if (modelsNamesArrayList != null) {
                for (String model : modelsNamesArrayList) {
                    // Rebuilds the adapter's items in order by appending each model at the current
                    // count.
                    menuModelsAdapter.insert(model, menuModelsAdapter.getCount());
                }
            }
            menuModelsAdapter.notifyDataSetChanged();
        }
    }


    private List<String> parseGroups() {
        String[] group_lead_names = context.get().getResources().getStringArray(R.array.camera_group_lead_names);
        groupLeadIndexes = new int[group_lead_names.length];
        int arrayBasicNameIndex = 0;
        for (int i = 0; i < group_lead_names.length; i++) {
            // Lead names must appear in arr in the same order as the groups. The search only moves
            // forward, and a name missing from arr runs past its end and throws.
            while (!group_lead_names[i].equals(arr[arrayBasicNameIndex])) {
                arrayBasicNameIndex++;
            }
            groupLeadIndexes[i] = arrayBasicNameIndex;
        }
        // Returned as an ArrayList copy so the constructor can append the custom entry.
        return new ArrayList<String>(Arrays.asList(context.get().getResources().getStringArray(R.array.camera_group_names)));
    }

    private int complileCameraID(int groupPosition, int positionInGroup) {
        if (UserStatus.adsOff && groupPosition == groupsNamesArrayList.size() - 1) {
            return arr.length;//Returning last by +1 ID: "User Custom sensor"
        } else {
            // Example: with group starts {0, 5, 12}, group 1 at position 2 gives ID 7.
            return groupLeadIndexes[groupPosition] + positionInGroup;
        }
    }

    private void convertIntoMenuPositions(int selectedCamera)//This method converts from big camera id to group+model positions in menu
    {
        // arr.length always selects the last group entry, which is the custom one only when that
        // entry was appended.
        if (selectedCamera == arr.length) {
            this.currentGroupPosition = groupsNamesArrayList.size() - 1;
            this.currentModelPosition = 0;
            return;
        }
        // Defaults to the last group for IDs past every group start. With starts {0, 5, 12}, ID 7
        // first meets 12 at i = 2, giving group 1 and model 7 - 5 = 2; ID 14 meets no larger start
        // and lands in group 2 as model 2.
        int currentGroupIndex = groupLeadIndexes.length - 1;
        for (int i = 0; i < groupLeadIndexes.length; i++) {
            if (groupLeadIndexes[i] > selectedCamera) {
                currentGroupIndex = i - 1;
                break;
            }
        }
        this.currentGroupPosition = currentGroupIndex;
        this.currentModelPosition = selectedCamera - groupLeadIndexes[this.currentGroupPosition];
    }


}
