/*
 * Shows short messages as snackbars or toasts and remembers the URI of the last scanned image. All
 * methods are static and rely on the context and view stored by the constructor or by init, so one
 * of those must run before any message is shown. The snackbar with a gallery action stores its URI
 * first. Its action later opens whatever URI was stored last with an ACTION_VIEW intent.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class Utils {
	static Context mContext;
	private static View mView;
	public boolean checkAllDialogs = false;

	public Utils(Context context, View snackBarView){
		mContext = context;
		mView = snackBarView;
	}

	public static void init(Context context, View snackBarView){
		mContext = context;
		mView = snackBarView;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// action definition
	final static int ONLY_TEXT_MESSAGE = 0;
	final static int MESSAGE_AND_URI = 1;

	public static Uri getLastScannedImageUri() {
		return scannedUri;
	}

	private static Uri scannedUri;
	public static void setLastScannedImageUri(Uri aUri) {
		scannedUri = aUri;
	}

	//shows only text
	public static void toasterShort(CharSequence msg){
		// Passing a null action label and listener leaves the snackbar without a button.
		Snackbar.make(mView, msg, Snackbar.LENGTH_SHORT).setAction(null, null).show();
	}

	static View.OnClickListener snackBarAction_goToPremiumFeaturesWindow = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((FullscreenActivity)mContext).showPremiumFeaturesUnlockWindow();
		}
	};

	public static void snackBarLong(CharSequence msg){

		Snackbar.make(mView, msg, Snackbar.LENGTH_LONG).setAction(null, null).show();
	}

	static View.OnClickListener snackBarAction_goToGalleryURL = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Nothing happens when no URI has been stored or no context is set; if the viewer
			// fails to start, the error is only printed.
			if (scannedUri != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(scannedUri);
				if (mContext != null) {
					try {
						mContext.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public static void snackBarLong(CharSequence msg, int actionIndex, Uri imageUri){
		setLastScannedImageUri(imageUri);
		Snackbar.make(mView, msg, Snackbar.LENGTH_LONG).setAction(mContext.getString(R.string.show_action_label), snackBarAction_goToGalleryURL).show();
	}
	public static void snackBarLong_goToPremiumWindow(CharSequence msg){
		// The action button opens the premium window through the stored context, which must be a
		// FullscreenActivity.
		Snackbar.make(mView, msg, Snackbar.LENGTH_LONG).setAction(mContext.getString(R.string.prolong_rewarded_time), snackBarAction_goToPremiumFeaturesWindow).show();
	}

	public static void toasterLong(CharSequence msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

}
