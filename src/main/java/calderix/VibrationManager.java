/*
 * Wraps the system vibrator and gives short haptic pulses when the global haptic preference is on.
 * The no-argument and tempered variants drop calls that come within VIBRATION_MIN_DELAY ms of the
 * previous accepted one.
 */
package calderix;

import android.content.Context;
import android.os.Vibrator;

import net.galdero.dev.magic_cinema_viewfinder_free.Global;

public class VibrationManager {	
	private Context mContext;
	private Vibrator mVibrator;


	public final static int MIN_VIBRATION_LENGTH = 16;
	public final static int VIBRATION_MIN_DELAY = 50;
	private long lastVibratorTimeStamp;
	
	public VibrationManager(Context context)
	{
		lastVibratorTimeStamp = 0;
		mContext = context;
		try {
			mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void doVibrate(int duration)
	{
		try {
			if(Global.global_pref_haptic_feedback)
				mVibrator.vibrate(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doVibrate()
	{
		// A timestamp of 0 means there was no earlier pulse. Both throttled methods share this
		// stamp, and it is updated even if the preference then blocks the pulse.
		if((lastVibratorTimeStamp > 0) && (System.currentTimeMillis() - lastVibratorTimeStamp < VIBRATION_MIN_DELAY))
			return;
		lastVibratorTimeStamp = System.currentTimeMillis();
		doVibrate(MIN_VIBRATION_LENGTH);
	}

	
	public void doTemperedVibrate(int duration)
	{
		if((lastVibratorTimeStamp > 0) && (System.currentTimeMillis() - lastVibratorTimeStamp < VIBRATION_MIN_DELAY))
			return;
		lastVibratorTimeStamp = System.currentTimeMillis();
		doVibrate(duration);
	}
}
