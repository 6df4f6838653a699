package net.galdero.dev.magic_cinema_viewfinder_free;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import inapppurchases.IabStatusData;
import inapppurchases.InAppBillingManager;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.SpecialEffectsView;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.ToolBarToggleButton;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener,
																	 CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback,
																	 CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback
{
// STATIC VARIABLES

	public Utils utils;
	static Overlay mOverlay;
	static InAppBillingManager mInAppPurchaseManager;
	private static SpecialEffectsView mSpecialEffectsView;
	static CameraBody theCameraBody;

// PRIVATE VARIABLES

	private boolean flagRestoreAfterRequest = false;

	boolean neverClickedYellowTriange = true;

	CaldeRix mCaldeRix;

	int theFL;

// PUBLIC VARIABLES

	public boolean magicFolderExists;
	public boolean freshProgram;
	public boolean AFEnabled;
	public float floatingTiltAngle;

	/**
	 * When ads are off, this shows the pro DOF button and the wide-adapter toggle. Otherwise it
	 * shows the plain DOF button and hides the pro button and the toggle.
	 */
	public void initDOF_and_settings_Button(OnClickListener l)
	{
		if (UserStatus.adsOff)
		{
			ImageView mDOF_dialog_button_universal = findViewById(R.id.DOFtooldButtonPro);
			mDOF_dialog_button_universal.setVisibility(View.VISIBLE);
			mDOF_dialog_button_universal.setOnClickListener(l);

			findViewById(R.id.DOFtooldButton).setVisibility(View.INVISIBLE);

			final ToolBarToggleButton wideLensToggleButton = findViewById(R.id.wide_mobile_adapter_toggle_button);
			wideLensToggleButton.setVisibility(View.VISIBLE);

			wideLensToggleButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					wideLensToggleButton.toggleVisual();
					if (wideLensToggleButton.isActivated())
					{
						theCameraBody.setWideAdapterLensEnabled(true);
						Utils.toasterShort(getString(R.string.wideLensEnabled));
					}
					else
					{
						theCameraBody.setWideAdapterLensEnabled(false);

						Utils.toasterShort(getString(R.string.wideLensDisabled));
					}

					updateViewAngle();
					// The overlay is refreshed with a fixed 16/9 aspect ratio after the view angle
					// is recomputed for the new adapter state.
					mOverlay.update(theFL, theCameraBody.sensorHalfWidth, (double) 16/9, true);

				}

			});
		}
		else
		{
			ImageButton mDOF_dialog_button = findViewById(R.id.DOFtooldButton);
			mDOF_dialog_button.setVisibility(View.VISIBLE);
			mDOF_dialog_button.setOnClickListener(l);

			ImageButton mDOF_dialog_button_pro = findViewById(R.id.DOFtooldButtonPro);
			if (mDOF_dialog_button_pro != null)
				mDOF_dialog_button_pro.setVisibility(View.GONE);

			// A failure to hide the wide-adapter toggle is swallowed, so that a missing view does
			// not stop the free-mode setup.
			try
			{
				findViewById(R.id.wide_mobile_adapter_toggle_button).setVisibility(View.GONE);
			} catch (Exception e)
			{
			}
		}
	}

	public void updatePerSettings()
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
		if(mPrefs.getBoolean("haptic_feedback_pref", true))
			Global.global_pref_haptic_feedback = true;
		else
			Global.global_pref_haptic_feedback = false;

		if(mPrefs.getBoolean("frame_guide_orange", true))
			Global.keep_guides_bright = true;
		else
			Global.keep_guides_bright = false;
		setFrameGuideColor();
		try
		{
			mSpecialEffectsView.setStrongColor(Global.keep_guides_bright);
		} catch (Exception e){}


		if(mPrefs.getBoolean("long_click_edit_sticky_pref", true))
			Global.global_pref_long_click_edit_sticky = true;
		else
			Global.global_pref_long_click_edit_sticky = false;

		if(mPrefs.getBoolean("prompt_when_editing_pref", true))
			Global.global_pref_prompt_when_editing = true;
		else
			Global.global_pref_prompt_when_editing = false;

		if(mPrefs.getBoolean("package_manager_long_click_on", false))
			Global.global_pref_package_manager_longclick_on = true;
		else
			Global.global_pref_package_manager_longclick_on = false;

		mPrefs.getBoolean("shared_network", false);

		if(mPrefs.getBoolean("use_png_format", false))
			Global.use_png_format = true;
		else
			Global.use_png_format = false;

		if(mPrefs.getBoolean("keep_images_small", false))
			Global.keep_images_small = true;
		else
			Global.keep_images_small = false;

		if(mPrefs.getBoolean("crop_images_to_frame_guide", false))
			Global.crop_images_to_frame_guide = true;
		else
			Global.crop_images_to_frame_guide = false;

		if(mPrefs.getBoolean("include_meta_data_in_image", true))
			Global.include_meta_data = true;
		else
			Global.include_meta_data = false;

		if(mPrefs.getBoolean("should_autorotate_image", false))
			Global.should_auto_rotate = true;
		else
			Global.should_auto_rotate = false;

		// The stickiness factor is 0.25 when the harder setting is on and 0.12 when it is off. The
		// default is harder.
		if(mPrefs.getBoolean("sticky_strength_harder", true))
		{
			Global.global_pref_sticky_strngth_harder_on = true;
			mCaldeRix.setStickyHardnessFactor(.25f);
		}
		else
		{
			Global.global_pref_sticky_strngth_harder_on = false;
			mCaldeRix.setStickyHardnessFactor(.12f);
		}

		if(mPrefs.getBoolean("embed_location_data", false))
		{
			Global.global_pref_location_service_on = true;
			// If the location permission is missing, it is only requested here, and the connection
			// is not started in this call.
			if (!PermissionsManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION))
			{
				PermissionsManager.requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
			else
			{

				if(!MyLocationManager.getInstance().isConnected())
				{
					MyLocationManager.getInstance().connect();
					MyLocationManager.setLocationRequest();
					gpsIcon.setImageResource(R.drawable.gps_icon_not_fixed);
				}
			}
		}
		else
		{
			Global.global_pref_location_service_on = false;
			// A disconnect is attempted only while the permission is granted. The icon then
			// switches to its off state through onConnectionLost.
			if (PermissionsManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION))
			{

				if(MyLocationManager.getInstance().isConnected())
				{
					MyLocationManager.getInstance().disconnect();
					onConnectionLost();
				}
			}
		}


		final ImageButton changeCamerasButton = (ImageButton) findViewById(R.id.changeCamerasButton);
		if(mPrefs.getBoolean("keep_front_camera_icon_onscreen", true))
		{
			Global.global_pref_change_camera_icon_onscreen = true;
			changeCamerasButton.setVisibility(View.VISIBLE);
		}
		else
		{
			Global.global_pref_change_camera_icon_onscreen = false;
			changeCamerasButton.setVisibility(View.GONE);
		}
	}

	/**
	 * gpsIcon is used without a null check in updatePerSettings and in the connection callbacks,
	 * so it must be assigned before any of them run.
	 */
	private ImageView gpsIcon;

	public void onConnectionEstablished()
	{
		gpsIcon.setImageResource(R.drawable.gps_icon_on);
	}



	public void onConnectionLost()
	{
		gpsIcon.setImageResource(R.drawable.gps_icon_off);
	}


	public static Context grandContext;

	private Uri mRequestingAppUri;

	@Override
	public void generalMessageWindow(int messageType)
	{
		// 7701: never clicked the yellow triangle, 7702: CaldeRix locked, 7703: CaldeRix unlocked
		if (messageType == 7701)
		{
			neverClickedYellowTriange = false;
			putMessageDialog(getString(R.string.new_feature_header), R.drawable.new_edit_sticky_values_message);
		}
		if(messageType == 7702) {Utils.toasterLong(grandContext.getString(R.string.calderix_locked));}
		if(messageType == 7703) {Utils.toasterLong(grandContext.getString(R.string.calderix_unlocked));}
	}



	/**
	 * A zero imagesourceid hides the image, so the dialog shows only the title and the OK button.
	 */
	public void putMessageDialog(final String message, final int imagesourceid)
	{
		final AppCompatDialog mDialog = new AppCompatDialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.message_dialog);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);


		mDialog.setTitle(message);
		mDialog.setCancelable(true);

		final ImageView mImageView = mDialog.findViewById(R.id.m_image1view);
		if(imagesourceid != 0)
		{
			mImageView.setImageResource(imagesourceid);
			mImageView.setVisibility(View.VISIBLE);
		}
		else
			mImageView.setVisibility(View.GONE);

		Button mOK_button = mDialog.findViewById(R.id.m_okButton);
		mOK_button.setVisibility(View.VISIBLE);
		mOK_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialog.cancel();
			}
		});

		mDialog.show();
	}

	@Override
	public boolean getNeverClickedYellowTriangle()
	{
		return neverClickedYellowTriange;
	}


	private void requestIabProStatus()
	{
		if (mInAppPurchaseManager != null)
			mInAppPurchaseManager.requestIabStatus();
	}

	@Override
	public void onQueryFinished(IabStatusData result)
	{
		// On a query error, pro status and ads-off are both cleared, even if an earlier query had
		// granted them.
		if (result.requestError)
		{
			UserStatus.wasIabErrorQuery = true;
			UserStatus.PRO_STATUS = false;
			UserStatus.adsOff = false;
		}
		else
		{
			UserStatus.wasIabErrorQuery = false;

			if (result.isPro)
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
				UserStatus.premiumType = 1;
			}
			else
			if (Global.test_pref_premium_activated)
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
			}
			else
			{
				UserStatus.PRO_STATUS = false;
				UserStatus.adsOff = result.adsOff;
			}


			// This check runs after the purchase and test branches, so a valid rewarded hour
			// overrides a non-pro result and sets premiumType to 2.
			if(rewardedPremiumPeriodStillValid())
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
				UserStatus.premiumType = 2;
			}
			// The universal version is checked last, so it wins over both purchase and reward and
			// leaves premiumType at 3.
			if (UserStatus.universalVersion)
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
				UserStatus.premiumType = 3;
			}
		}

		// When init succeeded, settings are restored only here, once the status query has
		// returned, so that they see the final PRO_STATUS and adsOff values.
		if(flagRestoreAfterRequest)
		{
			flagRestoreAfterRequest = false;
			restoreSettings(); // this ensures restoring settings is done AFTER requesting status.
		}

		updateUIParameters();
		inflateIabStatus();
	}



	public void onRewardAdLoaded()
	{
		// Announce reward videos on every fourth launch between the 8th and the 15th, for non-premium users only.
		int launch_total = Application.getLaunchesAfterRewVideosIntroduced();
		// The condition holds only when launch_total is 8 or 12 and the user is not pro.
		if((launch_total%4 == 0) && (launch_total > 7) && (launch_total < 16) && (!UserStatus.PRO_STATUS))
		{
			showRewardVideoAnnounceDialog();
			try {if (Application.adHelper != null) Application.adHelper.sendTrackerInfo("REWARD DIALOG SHOWN "+ getResources().getString(R.string.app_short_name));} catch(Exception e){}
		}
	}

	private void updateUIParameters()
	{

		if (theCameraBody != null)
		{
			setNewAnamorphicIndex(theCameraBody.getAnamorphicID());
			setFrameGuideOverlay(theCameraBody.getFrameGuideAspectRatioID());
			setNewBooster(theCameraBody.getBoosterID());
		}

		// mCaldeRix is used without a null check, so it must already be set when the status
		// callbacks arrive.
		mCaldeRix.setCurrentFocusDistance(theFL);


		// The view angle and focal length updates are delayed by 50 ms rather than run inline with
		// the ID setters above.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				updateViewAngle();
				updateFL_2(theFL);
			}
		}, 50);
	}

	private boolean rewardedPremiumPeriodStillValid()
	{
		long reward_time_stamp = Application.getRewardedPremiumTimeStamp();
		if (reward_time_stamp == 0L)
		{
			return false;
		}

		// The rewarded premium lasts one hour (60*60*1000 = 3,600,000 ms). Once it has run out,
		// the stamp is reset to 0, so later calls return false early and the expiry snackbar is
		// shown only once.
		if (System.currentTimeMillis() - reward_time_stamp > 60 * 60 * 1000)
		{
			Application.setRewardedPremiumTimeStamp(0);
			Utils.snackBarLong_goToPremiumWindow(getString(R.string.rewarded_premium_time_is_over));
			return false;
		}

		return true;

	}

	@Override
	public void onIabInitCompletedOK()
	{
		// wasIabErrorInit is only set while mInAppPurchaseManager is still present.
		if (mInAppPurchaseManager != null)
		{
			UserStatus.wasIabErrorInit = false;
		}
		// This flag makes onQueryFinished call restoreSettings once, after the status query
		// completes.
		flagRestoreAfterRequest = true;
		requestIabProStatus();
	}

	@Override
	public void onIabInitCompletedwithERROR()
	{
		// On init error there is no status query, so settings are restored here directly with
		// whatever UserStatus already holds.
		if (mInAppPurchaseManager != null)
		{
			UserStatus.wasIabErrorInit = true;
			restoreSettings();
		}
	}

	@Override
	public void onPurchaseRequestFinished()
	{
		requestIabProStatus();
	}

	public void showPremiumFeaturesUnlockWindow()
	{
		final AppCompatDialog mDialog = new AppCompatDialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.about_premium_features);

		mDialog.setTitle(getString(R.string.unlock_premium_title));
		mDialog.setCancelable(true);

		ImageButton mProceedButton;
		mProceedButton = mDialog.findViewById(R.id.about_premium_proceed_button);
		mProceedButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				try
				{
					// The purchase context is taken from the static grandContext, which is cast to
					// Activity. If launching the purchase throws, the status is queried again so
					// the UI reflects the real state.
					mInAppPurchaseManager.mHelper.launchPurchaseFlow((Activity) FullscreenActivity.grandContext, mInAppPurchaseManager.currentPremiumSKU, 1001, mInAppPurchaseManager.mPurchaseFinishedListener, getCurrentDeveloperPayload());
					// universalVersion is cleared once the purchase flow has launched without an
					// exception.
					UserStatus.universalVersion = false;
				} catch (Exception e)
				{
					utils.snackBarLong(getString(R.string.failure_to_purchase));
					requestIabProStatus();
				}

				mDialog.dismiss();

			}
		});

		Button mMoreCamerasButton = mDialog.findViewById(R.id.about_more_cameras_button);
		mMoreCamerasButton.setVisibility(View.VISIBLE);
		mMoreCamerasButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialog.dismiss();
				sendTrackerQuestForUniversal(" from Premium Features page");
				showBuyUniversalDialog();
			}
		});

		Button mWatchAdButton = mDialog.findViewById(R.id.watch_ad_button);

		mWatchAdButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialog.dismiss();
				if (Application.adHelper != null) Application.adHelper.showGoogleRewardVideo();
			}
		});

		// The reward-video group appears only for non-pro users. When no ad is ready, the button
		// stays visible but is disabled and labelled as unavailable.
		if (!UserStatus.PRO_STATUS)
		{
			mDialog.findViewById(R.id.reward_video_group).setVisibility(View.VISIBLE);
			if (Application.adHelper != null)
				if (Application.adHelper.isGoogleRewardVideoReady())
				{
					mWatchAdButton.setVisibility(View.VISIBLE);
					mWatchAdButton.setClickable(true);
					mWatchAdButton.setActivated(true);
					mWatchAdButton.setEnabled(true);
				}
				else
				{
					mWatchAdButton.setVisibility(View.VISIBLE);
					mWatchAdButton.setClickable(false);
					mWatchAdButton.setActivated(false);
					mWatchAdButton.setEnabled(false);
					mWatchAdButton.setText(R.string.video_ad_not_available);
				}
		}
		else
			mDialog.findViewById(R.id.reward_video_group).setVisibility(View.GONE);


		mDialog.show();
	}

	private String getCurrentDeveloperPayload()
	{
		String mDeveloperPayload;

		// The payload is built from the app short name, the product ID, the default locale, and
		// the local short date and medium time, joined by "//".
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		Date date = new Date();
		String date_string = dateFormat.format(date);

		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
		date = new Date();
		String time_string = timeFormat.format(date);

		mDeveloperPayload = "purchase_" + getResources().getString(R.string.app_short_name) + getResources().getString(R.string.monthly_premium_features_product_ID) + Locale.getDefault().toString() +
				"//" +
				date_string +
				"//" +
				time_string;


		return mDeveloperPayload;

	}


// Interacting with Reward Video Mechanism

	public void prolongPremiumPeriod()
	{
		UserStatus.PRO_STATUS = true;
		UserStatus.adsOff = true;
		UserStatus.premiumType = 2;
		Application.setRewardedPremiumTimeStamp(System.currentTimeMillis());

		updateUIParameters();
		inflateIabStatus();
	}

//InappPurchases

	private void inflateIabStatus()
	{
		// A booster index past the end of the boosters array is reset to 0.
		if (theCameraBody.boosterID > getResources().getStringArray(getBoostersItemsArrayID()).length)
			setNewBooster(0);

		// magicFolderExists is recomputed only for non-pro users. For pro users it keeps its
		// previous value.
		if (!UserStatus.PRO_STATUS)
		{
			magicFolderExists = false;
			freshProgram = false;

			try
			{
				magicFolderExists = getImageFolder().exists();
			} catch (Exception e)
			{
			}
		}

		if (!UserStatus.adsOff)
		{
			try
			{
				findViewById(R.id.get_rid_of_ads_textview).setVisibility(View.VISIBLE);
				findViewById(R.id.get_rid_of_ads_textview).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						showPremiumFeaturesUnlockWindow();
					}


				});
			} catch (Exception e)
			{
			}

			RelativeLayout theLayout = this.findViewById(R.id.adLayout);
			View versionTextView = findViewById(R.id.get_rid_of_ads_textview);
			// The flag is true only when the activity was started with a requesting app Uri.
			boolean pass_cached_and_not_rewarded_ad_to_filter = mRequestingAppUri != null;
			Application.adHelper.activateAdBanner(theLayout, versionTextView, pass_cached_and_not_rewarded_ad_to_filter);

		} else
		{
			RelativeLayout theLayout = this.findViewById(R.id.adLayout);
			View versionTextView = findViewById(R.id.get_rid_of_ads_textview);

			Application.adHelper.deactivateBannerAd(theLayout, versionTextView);
		}

		// This runs after the UserStatus flags are settled, because initDOF_and_settings_Button
		// picks the pro or the free buttons from UserStatus.adsOff.
		initDOF_and_settings_Button(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dofLaunch();
			}
		});

	}


	private final void showAFEducationalMessage()
	{
		if (AFEnabled)
			utils.snackBarLong(getString(R.string.tap_lock_af));
		else
			utils.snackBarLong(getString(R.string.long_tap_activate_af));

	}


	class ParseResponse
	{
		boolean success = false;
		String parsedName = "";

		ParseResponse(String given_name, boolean given_success)
		{
			parsedName = given_name;
			success = given_success;
		}
	}


	private Matrix getMatrix()
	{
		// Auto-rotation rotates by 90 degrees only when the tilt is strictly between -135 and -45
		// degrees. Otherwise this returns null.
		if (Global.should_auto_rotate)
		{
			if ((floatingTiltAngle < -45) && (floatingTiltAngle > -135))
			{
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.postRotate(90f);
				return rotateMatrix;
			}
		}

		return null;
	}


	private int getSpecialEffectsArrayID()
	{
		return R.array.special_effects_items;
	}


	// Maps a focal length linearly onto a normalized control value.
	public float FocusLength2val(int fl)
	{
		float val;
		// Maps fl 7 to -1 and fl 199 to +1; for example, fl 103 gives 2*96/192-1 = 0. The division
		// is in float because of 192f, so odd values are not truncated. Inputs outside 7..199 land
		// outside -1..1 and are not clamped.
		val = (float) (2 * (fl - 7) / (192f) - (1));
		return val;
	}


	class BitmapAndName
	{
		Bitmap bm;
		String name;

		BitmapAndName(String given_name, Bitmap given_bm)
		{
			bm = given_bm;
			name = given_name;
		}
	}

	public void blackoutAnimationFinishedCall()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
