package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import inapppurchases.InAppBillingManager;
import java.util.List;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;

import calderix.CaldeRix;

/**
 * Main fullscreen activity. It receives sensor changes, CaldeRix UI and message callbacks, and
 * in-app billing results. It also holds the shared preview, overlay and context statics used by
 * the dialogs below.
 */
public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener,
    CaldeRix.onMainUIReady,
    CaldeRix.additionalCalculationsCallback,
    CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {

    public static Context grandContext;

    public static Preview preview;

    static Overlay mOverlay;

    String WB_NOT_DEFINED = "WB not defined";
    private int currentWBModeID;
    private int currentFlashModeID;




    public void showRewardVideoAnnounceDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.reward_ad_dialog);

        final View dialogContainer = dialog.findViewById(R.id.dialogContainer);


        dialog.setTitle(getString(R.string.try_prem_feat));
        dialog.setCancelable(true);
        final Button cancelButton = (Button) dialog.findViewById(R.id.notNowButton);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        final Button rewardVideoButton = (Button) dialog.findViewById(R.id.tryButton);
        rewardVideoButton.setClickable(true);
        rewardVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Any failure showing the reward video is swallowed, and the dialog has already
                // been dismissed.
                if (Application.adHelper != null) {
                    try {
                        Application.adHelper.showGoogleRewardVideo();
                    } catch (Exception anyException) {}
                }

                // Tracking


                if (!UserStatus.universalVersion) {
                    if (Application.adHelper != null) {
                        Application.adHelper.sendTrackerInfo("REWARD AD TRY_BUTTON PRESSED " + getResources().getString(R.string.app_short_name));
                    }
                }


            }
        });
        dialog.show();
        // The container starts hidden. onAnimationEnd makes it visible, so it never appears
        // unanimated before the entry animation.
        dialogContainer.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AnimationSet animation;
                animation = new AnimationSet(grandContext, null);
                Animation alpha = new AlphaAnimation(0.0f, 1.0f);

                animation.addAnimation(alpha);
                // Entry animation: slide in from 600 px left, shrink from 1.4x to normal size, and
                // fade in, all over 700 ms. The rotation runs from 0 to 0 and adds no motion.
                Animation translate = new TranslateAnimation(-600, 0, 0,
                        0);

                animation.addAnimation(translate);
                Animation scale = new ScaleAnimation(1.4f, 1, 1.4f, 1);
                animation.addAnimation(scale);
                Animation rotation = new RotateAnimation(0, 0);

                animation.addAnimation(rotation);
                animation.setDuration(700);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        // This is the only place that undoes the INVISIBLE set before the
                        // animation started.
                        dialogContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationStart(Animation anim) {
                    }
                });
                dialogContainer.startAnimation(animation);
            }
        };
        // The animation is posted rather than started inline, so it begins after show() has
        // returned and the dialog view exists.
        handler.postDelayed(r, 5);
    }

    private void showRaySBPromoDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.rsb_promo_dialog);
        final View dialogContainer = dialog.findViewById(R.id.dialogContainer);
        dialog.setTitle(getString(R.string.new_application_title));
        dialog.setCancelable(true);
        final View rsbIcon = dialog.findViewById(R.id.rsb_icon_big);
        rsbIcon.setClickable(true);
        rsbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("market://details?id=net.galdero.dev.raystoryboard"));
                startActivity(browserIntent);

            }
        });



        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Hidden until the posted entry animation ends, as in the reward dialog.
        dialogContainer.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AnimationSet animation;
                animation = new AnimationSet(grandContext, null);
                Animation alpha = new AlphaAnimation(0.0f, 1.0f);

                animation.addAnimation(alpha);
                Animation translate = new TranslateAnimation(-600, 0, 0,
                        0);

                animation.addAnimation(translate);
                Animation scale = new ScaleAnimation(1.4f, 1, 1.4f, 1);
                animation.addAnimation(scale);
                Animation rotation = new RotateAnimation(0, 0);

                animation.addAnimation(rotation);
                animation.setDuration(700);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        dialogContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationStart(Animation anim) {
                    }
                });
                dialogContainer.startAnimation(animation);
            }
        };
        // Posted so the animation starts after the dialog is shown.
        handler.postDelayed(r, 5);
    }

    /**
     * This dialog is shown plainly, with no hidden container or entry animation.
     */
    private void showMay2016PromoDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.may_2016_promo);
        final View dialogContainer = dialog.findViewById(R.id.dialogContainer);
        dialog.setTitle("BONUS");
        dialog.setCancelable(true);

        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /*-----------------------------------------------------------------------*/
   /* About dialog with up to two texts and two images.
       Null or empty texts are hidden.
       Images with resource ID 0 are hidden; clickable images open their link.
       The "Do not show" checkbox is always hidden.
    * */
    public void putAboutDialog(String titleText, String text1, String text2, int  image1resourceID, int image2resourceID, boolean image1IsClickable, String linktoclick1, boolean image2IsClickable, String linktoclick2, boolean dontShowFlag) {

        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.about_dialog);
        dialog.setTitle(titleText);

        dialog.setCancelable(true);

        // A billing query or init error takes precedence over premium status. The unlock button is
        // hidden either way.
        if (UserStatus.wasIabErrorQuery||UserStatus.wasIabErrorInit) {
            Button butt =(Button)dialog.findViewById(R.id.unlock_premium_button);
            butt.setVisibility(View.GONE);
            TextView textView = (TextView) dialog.findViewById(R.id.unlock_or_unlocked_text);
            textView.setText(R.string.was_error_in_status_query);
            textView.setTextColor(Color.YELLOW);
        } else
        if (UserStatus.PRO_STATUS) {
            Button butt =(Button)dialog.findViewById(R.id.unlock_premium_button);
            butt.setVisibility(View.GONE);
            TextView textView = (TextView) dialog.findViewById(R.id.unlock_or_unlocked_text);
            textView.setTextColor(Color.GREEN);
            // premiumType 1 is a subscription, 2 is a reward, and 3 hides the status line. Any
            // other value leaves the layout's default text, shown in green.
            if (UserStatus.premiumType == 1) {
                textView.setText(R.string.you_own_subscription);
            } else if (UserStatus.premiumType == 2) {
                textView.setText(R.string.premium_as_reward);
            } else if  (UserStatus.premiumType == 3) {
                textView.setVisibility(View.GONE);
            }
        } else {
            // Only non-premium users without billing errors see the unlock button. It closes this
            // dialog before opening the unlock window.
            Button unlockButton = (Button) dialog.findViewById(R.id.unlock_premium_button);
            unlockButton.setVisibility(View.VISIBLE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showPremiumFeaturesUnlockWindow();
                }
            });

            TextView textView = (TextView) dialog.findViewById(R.id.unlock_or_unlocked_text);
            textView.setText(R.string.about_may_unlock_text);
            textView.setTextColor(Color.RED);
        }

        ////Tech info
        final TextView techInfo = (TextView) dialog.findViewById(R.id.tech_info);
        final TextView developedBy = (TextView) dialog.findViewById( R.id.developed_by);
        developedBy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The tech info appears only while a preview exists. Returning false leaves the
                // long press unconsumed.
                if (preview == null) return false;
                float _tmpMainRatio = 0;
                float _tmpRsRatio = 0;
                try {
                    // A zero height in float division gives Infinity or NaN rather than throwing.
                    // The catch covers other failures and leaves the ratio at 0.
                    _tmpMainRatio = (float)mOverlay.pixelWidth/(float)mOverlay.pixelHeight;
                } catch (Exception anyException) {
                    anyException.printStackTrace();
                }

                try {
                    _tmpRsRatio = (float)preview.getRsImageWidth()/(float)preview.getRsImageHeight();
                } catch (Exception anyException) {
                    anyException.printStackTrace();
                }

                // Builds one line: overlay size and ratio, then the render-script image size and
                // ratio, then any preview, capture and overlay debug strings that are non-null.
                StringBuffer techInfoBuff = new StringBuffer();
                techInfoBuff.append("preview view = "+mOverlay.pixelWidth+" x "+mOverlay.pixelHeight+" ratio = "+_tmpMainRatio+" // rsImage = "+preview.getRsImageWidth()+" x "+preview.getRsImageHeight()+" ratio = "+_tmpRsRatio+" // ");
                if (preview.previewDebugString!= null)  techInfoBuff.append(preview.previewDebugString);
                if (Application.captureDebugString != null) {
                    techInfoBuff.append("///CAPTURE "+Application.captureDebugString);
                }
                if (Application.overlayDebugString != null) {
                    techInfoBuff.append("///OVERLAY "+Application.overlayDebugString);
                }
                techInfo.setText(techInfoBuff);
                techInfo.setVisibility(View.VISIBLE);


                return false;
            }
        });

        ///Tutorial show
        Button showTutorialButton =(Button) dialog.findViewById(R.id.show_tutorial_button);
        showTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntro();
            }
        });

        Button sendEmail = (Button) dialog.findViewById(R.id.button_email);
        sendEmail.setClickable(true);
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackByEmail();
            }
        });
        ImageButton facebookGroupBUtton = (ImageButton) dialog.findViewById(R.id.button_facebook);
        facebookGroupBUtton.setClickable(true);
        facebookGroupBUtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                Uri theString = null;
                try {
                    theString = Uri.parse("https://community.example/groups/users/");
                } catch (Exception e ) {
                    e.printStackTrace();
                }
                facebookIntent.setData(theString);
                // The activity is started only when the URI parsed.
                if (theString != null) startActivity(facebookIntent);


            }
        });

        TextView t1 = (TextView) dialog.findViewById(R.id.text1view);
        // Null and empty texts both hide the view instead of showing blank space.
        if ((text1 == null) || (text1.equals(""))) t1.setVisibility(View.GONE); else t1.setText(text1);
        TextView t2 = (TextView) dialog.findViewById(R.id.text2view);
        if ((text2 == null) || (text2.equals(""))) t2.setVisibility(View.GONE); else t2.setText(text2);
        ImageView iv1 = (ImageView) dialog.findViewById(R.id.image1view);
        // Resource ID 0 means "no image", and the view is removed from layout.
        if ((image1resourceID ==0)) iv1.setVisibility(View.GONE);
        else {
            iv1.setImageResource(image1resourceID);
            // Keeps the image's aspect ratio when it is scaled to the dialog width.
            iv1.setAdjustViewBounds(true);
            iv1.setVisibility(View.VISIBLE);
            iv1.setClickable(image1IsClickable);
            if (image1IsClickable) {
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // The link is parsed only at click time. A non-clickable image never reads
                        // it.
                        browserIntent.setData(Uri.parse(linktoclick1));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        ImageView iv2 = (ImageView) dialog.findViewById(R.id.image2view);
        if (image2resourceID ==0) iv2.setVisibility(View.GONE);
        else {
            iv2.setImageResource(image2resourceID);
            iv2.setAdjustViewBounds(true);
            iv2.setVisibility(View.VISIBLE);
            iv2.setClickable(image2IsClickable);
            if (image2IsClickable) {
                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linktoclick2));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        // The "Do not show" checkbox is hidden regardless of dontShowFlag.
        final CheckBox check = (CheckBox) dialog.findViewById(R.id.dontShowAgain);
        check.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled rather than dismissed, so it closes the same way as a
                // back press.
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public void sendFeedbackByEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@company.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_on)+getResources().getString(R.string.app_name));
        // The intent is started only if some app handles mailto. Otherwise the call does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    /*-----------------------------------------------------------------------*/
    /*DialogWith 2 images*/
    /*-----------------------------------------------------------------------*/
   /* Dialog with up to two texts and two images.
       Null or empty texts are hidden.
       Images with resource ID 0 are hidden; clickable images open their link.
       The "Do not show" checkbox is always hidden.
    * */
    public void putDialogWith2Images(String titleText, String text1, String text2, int image1resourceID, int image2resourceID, boolean image1IsClickable, String linktoclick1, boolean image2IsClickable, String linktoclick2, boolean dontShowFlag) {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.two_texts_two_images_dialog);
        dialog.setTitle(titleText);

        dialog.setCancelable(true);
        TextView t1 = (TextView) dialog.findViewById(R.id.text1view);
        // Null or empty text hides the view.
        if ((text1 == null) || (text1.equals(""))) t1.setVisibility(View.GONE); else t1.setText(text1);
        TextView t2 = (TextView) dialog.findViewById(R.id.text2view);
        if ((text2 == null) || (text2.equals(""))) t2.setVisibility(View.GONE); else t2.setText(text2);
        ImageView iv1 = (ImageView) dialog.findViewById(R.id.image1view);
        // Resource ID 0 hides the image. Unlike the about dialog, view bounds are not adjusted
        // here.
        if ((image1resourceID ==0)) iv1.setVisibility(View.GONE);
        else {
            iv1.setImageResource(image1resourceID);
            iv1.setVisibility(View.VISIBLE);
            iv1.setClickable(image1IsClickable);
            if (image1IsClickable) {
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // The link is parsed at click time.
                        browserIntent.setData(Uri.parse(linktoclick1));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        ImageView iv2 = (ImageView) dialog.findViewById(R.id.image2view);
        if (image2resourceID ==0) iv2.setVisibility(View.GONE);
        else {
            iv2.setImageResource(image2resourceID);
            iv2.setVisibility(View.VISIBLE);
            iv2.setClickable(image2IsClickable);
            if (image2IsClickable) {
                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linktoclick2));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        final CheckBox check = (CheckBox) dialog.findViewById(R.id.dontShowAgain);
        // The checkbox is always hidden, whatever dontShowFlag says.
        check.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();

    }//--------------------------------------DIALOG WITH 2 IMAGES -----//


    private void initFlash(){
        // The default 0 selects the first flash mode (auto in the image table).
        int FlashModeSaved = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getInt("flashID", 0);
        // The stored ID is set before it is applied, so a later toggle counts on from the saved
        // value.
        setCurrentFlashMode(FlashModeSaved);
        setFlashModeByID(FlashModeSaved);
        findViewById(R.id.flash_mode_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFlashMode();
            }
        });
    }

    private void initWBMode(){
        // The saved value is an index into the preview's white balance list. setCurrentWBMode
        // resets it to 0 if the list is now shorter.
        int SavedWBMode = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getInt("wbID", 0);
        setCurrentWBMode(SavedWBMode);
        findViewById(R.id.wb_mode_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWBMenu();
            }
        });
    }

    private void initLUTMode() {
        // The default of -1 means "no LUT saved". Only a positive ID turns a LUT on.
        int savedLUTID = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getInt("lutID", -1);
        if (savedLUTID > 0) {
            enableLUTById(savedLUTID);
        } else {
            // A non-positive saved ID means the LUT is off; remember its positive ID
            LUTManager.setCurrentLUTid(Math.abs(savedLUTID == 0?-1:savedLUTID));
            disableLUT();
        }
    }

    private void showWBMenu() {

        // The menu is built under the English locale
        Locale current = Locale.getDefault();
        // The default locale is switched to English while the menu is built. It is set back once
        // the dialog has been shown.
        Locale.setDefault(Locale.ENGLISH);


        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.wb_select_layout);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setTitle(getString(R.string.select_wb_mode_text));

        dialog.setCancelable(true);
        final ListView lv = (ListView) dialog.findViewById(R.id.wbSelectView);
        // With no preview, the dialog has been created but is never shown.
        if (preview == null) return;
        final List<String> wbModeList = preview.getWhiteBalanceModes();
        if (wbModeList==null || wbModeList.size() == 0) {
            return;
        } else {
            // The adapter gets the current index so it can mark the active mode.
            lv.setAdapter(new MenuWithSelectedItemAdapter(this, wbModeList, currentWBModeID));
            AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int itemNumber, long id) {
                    // The clicked position is used directly as the list index, so the adapter must
                    // keep the preview's list order.
                    setCurrentWBMode(itemNumber);
                    if (preview == null) return;
                    // The list is read again at click time rather than reused from the menu's
                    // build.
                    final List<String> wbModeListInListener = preview.getWhiteBalanceModes();
                    if (dialog != null) dialog.cancel();
                    if (wbModeListInListener==null) return;
                    Utils.toasterShort(getString(R.string.wb_set_text) + wbModeListInListener.get(itemNumber));

                }
            };
            lv.setOnItemClickListener(listListener);
            dialog.show();
            //////Set locale back
            Locale.setDefault(current);
        }

    }

    private void setCurrentWBMode(int wbModeID) {
        if (preview==null) return;
        List<String> wbModeList = preview.getWhiteBalanceModes();
        if (wbModeList==null || wbModeList.size() == 0) return;
        // An out-of-range index falls back to the first mode. For example, a saved 7 with 5 modes
        // becomes 0.
        if (wbModeID >= wbModeList.size()) wbModeID = 0;
        try {
            preview.setWhiteBalanceMode(wbModeList.get(wbModeID) );
        } catch (Exception anyException) {

        }


        // The index is stored even when the preview rejects the mode, because the exception above
        // is swallowed.
        currentWBModeID = wbModeID;
    }

    private String getCurrentWBMode() {
        String currentWbMode = WB_NOT_DEFINED;
        if (preview==null) return WB_NOT_DEFINED;
        List<String> wbModeList = preview.getWhiteBalanceModes();
        if (wbModeList==null || wbModeList.size() == 0) return WB_NOT_DEFINED;
        int wbModeID = currentWBModeID;
        // The same clamp is applied for reading only. The stored index itself is left unchanged.
        if (wbModeID >= wbModeList.size()) wbModeID = 0;
        try {
            currentWbMode = wbModeList.get(wbModeID);
        } catch (Exception anyException) {
            currentWbMode = WB_NOT_DEFINED;
        }
        return currentWbMode;
    }

    /*Flash methods*/
    private int getCurrentFlashMode(){
        return currentFlashModeID;
    }

    private void setCurrentFlashMode(int flashModeID){
        currentFlashModeID = flashModeID;
    }

    /**
     * Cycles the flash ID 0 → 1 → 2 → 0, which keeps it a valid index into the three-entry image
     * array in setFlashModeByID.
     */
    private void toggleFlashMode(){
        int currentFlashModeID = getCurrentFlashMode();
        currentFlashModeID++;
        if (currentFlashModeID == 3) currentFlashModeID = 0;
        setCurrentFlashMode(currentFlashModeID);
        setFlashModeByID(currentFlashModeID);
    }

    private void setFlashModeByID(int flashID) {

        // Indexed by flash mode ID: auto, on, off
        int[] flashImageIDs = { R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off};
        ((ImageButton) findViewById(R.id.flash_mode_button)).setImageResource(flashImageIDs[flashID]);
        // flashID must be 0..2, or the image lookup above throws before this call. preview must
        // also be non-null here, because nothing above checks it.
        preview.setFlashMode(flashID);
    }
}
