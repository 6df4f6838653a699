/*
 * Maps between focus distance and scale offset, and keeps the ordered list of sticky scale values
 * that touches snap to. The offset is focalLengthPowered2 divided by the fourth root of the
 * distance, and calculateFocusDistance inverts that. Sticky values are stored as nominal values,
 * and every read through getScaleValue multiplies them by alternativeValueCoeff; the matching and
 * search methods all read that way. Alternative mode makes a second list the active one and keeps
 * the main list in a backup until the mode is disabled.
 */
package calderix;

import java.util.ArrayList;
import java.util.List;

import net.galdero.dev.magic_cinema_viewfinder_free.Utils;

public class ScaleCalculator {
	protected float focalLengthPowered2;

	private final String TAG = "ScaleCalculator";
	private final int STICKY_VALUES_MAX_NUMBER = 20;

	private List<Float> stickyValuesArray;
	public static final double STICKY_VALUE_DETECTION_THRESHOLD = 0.99;

	private List<Float> backupOfMainStickyValuesArray;
	private float alternativeValueCoeff;
	private boolean  alternativeEnabled;
	private List<Float> alternativeStickyValuesArray;


	public ScaleCalculator(float focalLengthPowered2) 	{
		this.focalLengthPowered2 = focalLengthPowered2;
		fillScaleValues();
		alternativeValueCoeff = 1;
		alternativeEnabled = false;
		alternativeStickyValuesArray = null;
	}

	/**
	 * Worked example: with focalLengthPowered2 10 and userFocusDistance 16, the fourth root is 2,
	 * so the offset is 5, and calculateFocusDistance(5) gives (10/5)^4 = 16 again. A distance
	 * below minFocusDistance is rejected with IllegalArgumentException.
	 */
	public float calculateScaleOffset(float userFocusDistance, float minFocusDistance, float maxFocusDistance) {
		if (userFocusDistance >= minFocusDistance) {
			return focalLengthPowered2 / (float) Math.sqrt(Math.sqrt(userFocusDistance)); //square root 2-times
		}
		else {
			throw new IllegalArgumentException("ScaleCalculator | calculateScaleOffset: ERROR: focusDistance = " + userFocusDistance + " < minFocusDistance = " + minFocusDistance);
		}
	}

	/**
	 * Raises the ratio to the fourth power by squaring it twice, which undoes the fourth root
	 * taken in calculateScaleOffset; a negative offset throws.
	 */
	public float calculateFocusDistance(float scaleOffset, float minFocusDistance) {
		if (scaleOffset >= 0) {
			float temp = (focalLengthPowered2/scaleOffset);
			temp *= temp;
			temp *= temp;
			return temp;
		}
		else {
			throw new IllegalArgumentException("ScaleCalculator calculateFocusDistance: ERROR: scaleOffset = " + scaleOffset);
		}
	}


	/*This is initializer to start up the scale before other constraints and options are set*/
	public void fillScaleValues ()
	{
		// Replaces the active list with a fresh one and adds exactly 20 ascending values. That
		// equals STICKY_VALUES_MAX_NUMBER, so addElement adds nothing until a value is erased.
		emptyStickyList();
		stickyValuesArray.add(2f);
		stickyValuesArray.add(3f);
		stickyValuesArray.add(4f);
		stickyValuesArray.add(5f);
		stickyValuesArray.add(6f);
		stickyValuesArray.add(7f);
		stickyValuesArray.add(8f);
		stickyValuesArray.add(10f);
		stickyValuesArray.add(12f);
		stickyValuesArray.add(14f);
		stickyValuesArray.add(18f);
		stickyValuesArray.add(24f);
		stickyValuesArray.add(35f);
		stickyValuesArray.add(50f);
		stickyValuesArray.add(70f);
		stickyValuesArray.add(90f);
		stickyValuesArray.add(105f);
		stickyValuesArray.add(135f);
		stickyValuesArray.add(200f);
		stickyValuesArray.add(300f);
	}

	/**
	 * Swaps the lists only when the mode turns on, so repeated calls just change the multiplier.
	 * An alternative list must be set first through setAlternativeArray or
	 * emptyAlternativeStickyList; otherwise the active list becomes null and getScaleValuesCount
	 * reports 0.
	 */
	public void enableAlternativeMode(float multiplier) {
		alternativeValueCoeff = multiplier;
		if(!alternativeEnabled) {
			backupOfMainStickyValuesArray = stickyValuesArray;
			stickyValuesArray = alternativeStickyValuesArray;
		}
		alternativeEnabled = true;
	}
	/**
	 * Stores the active list as the alternative list before it brings back the main one, so edits
	 * made in alternative mode are still there on the next enable.
	 */
	public void disableAlternativeMode() {
		alternativeValueCoeff = 1.0f;
		if(alternativeEnabled) {
			alternativeStickyValuesArray = stickyValuesArray;
			stickyValuesArray = backupOfMainStickyValuesArray;
		}
		alternativeEnabled = false;
	}
	public void initiateDisabledAlternativeMode() {
		alternativeEnabled = false;
		alternativeValueCoeff = 1.0f;
		backupOfMainStickyValuesArray = stickyValuesArray;
		//No need to set arrays, it will be set on first enable call
	}

	public void setAlternativeArray(ArrayList<Float> alternativeContent) {
		alternativeStickyValuesArray = alternativeContent;
	}


	public void emptyStickyList() {
		stickyValuesArray = new ArrayList<Float>();
	}
	public void emptyAlternativeStickyList() {
		alternativeStickyValuesArray = new ArrayList<Float>();
	}

	public void eraseStickyValue (int stickyValuesArrayIndex)
	{
		if(stickyValuesArrayIndex>=0 && stickyValuesArrayIndex<=stickyValuesArray.size()-1) {
			stickyValuesArray.remove(stickyValuesArrayIndex);
		}
	}

		

	
	
	/**
	 * Appends the raw nominal value, with neither the capacity check nor the division by the
	 * multiplier that addElement applies.
	 */
	public void addNewValue(float value) 
	{
		stickyValuesArray.add(value);
	}


	public int getScaleValuesCount() {
		// If the active list is null, size() throws and the catch reports 0, so every loop over
		// the scale simply does nothing.
		try{
			return stickyValuesArray.size();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Returns the live list, so changes the caller makes alter the scale; getScaleValueListClone
	 * returns a copy instead.
	 */
	public List getScaleValuesList() {
		if(stickyValuesArray == null)
		{
			return null;
		}
		else{
			return stickyValuesArray;
		}
	}

	public List getScaleValueListClone()
	{
		if(stickyValuesArray == null)
		{
			return null;
		}
		else{
			return new ArrayList<Float>(stickyValuesArray);
		}
	}
	public float getScaleValue(int i) {
		float temp = 0;
		try {
			temp = this.stickyValuesArray.get(i);
		}
		catch (Exception e)
		{
			throw new IndexOutOfBoundsException("ScaleCalculator| getScaleValue ( "+i+" ) | " + e.getStackTrace());
		}
		return temp*alternativeValueCoeff;
	}
	public float getNominalScaleValue(int i) {
		try {
			return this.stickyValuesArray.get(i);
		}
		catch (Exception e)
		{
			throw new IndexOutOfBoundsException("ScaleCalculator| getScaleValue ( "+i+" ) | " + e.getStackTrace());
		}
	}

	public boolean isStickyValue(float point) {
		boolean isSticky = false;
		for (int i = 0; i < this.getScaleValuesCount(); i++) 	{
			if (this.equalToStickyValue(point, i)) 	{
				isSticky = true;
				break;
			}
		}
		return isSticky;
	}

	public boolean equalToStickyValue(float realValueFromTouch, int stickyValuesIndex) {
		float stickyArrayItem = this.getScaleValue(stickyValuesIndex);
		// Matches only from the sticky value upward. For a sticky value of 5, touches from 5 up to
		// just under 5.99 count, while 4.9 and 5.99 do not.
		return (realValueFromTouch - stickyArrayItem < STICKY_VALUE_DETECTION_THRESHOLD && realValueFromTouch >= stickyArrayItem);
	}

	/*
		Returns index of the sticky values that equals to current scale position
		If position is invalid, returns negative index. Client needs to accept negative response as normal one (not as error)
		NOT TO BE USED TO CHECK FOR STICKNESS ON DIFFERENT VALUE
	*/
	public int whichStickyValue(float scaleCurrentPos) {
		int index = -1; // returned as that if found nothing ( sticky not defined in lens),
		// Example: with coefficient 1, position 5.7 matches a stored 5, and the first matching
		// index wins. The toast fires only for values within 0.0005 whose integer parts differ,
		// such as 5.9998 against 6.
		for (int i = 0; i < this.getScaleValuesCount(); i++) {

				// getScaleValue already applies the multiplier; matching compares truncated integers.
				if ((int) this.getScaleValue(i) == (int) scaleCurrentPos) {
				index = i;
				break;
			}
			else if (Math.abs(this.getScaleValue(i) - scaleCurrentPos) < 0.0005) {
				Utils.toasterLong(TAG+" whichStickyValue was CLOSE but not true");
			}
		}
		return index;
	}

	/**
	 * Scans from the end, so on an ascending list it returns the largest value strictly below
	 * scalePos. With the default list and coefficient 1, 9 gives index 6 (value 8) and 8 gives
	 * index 5; it returns -1 when no value is lower.
	 */
	public int firstLesserElement(float scalePos) {
		for (int i = this.getScaleValuesCount() - 1; i > -1; i--) {
			if (this.getScaleValue(i) < scalePos) {
				return i;
			}
		}
        return -1;
	}

	/**
	 * Divides by the multiplier so the list stays nominal. With coefficient 1.5, adding 30 stores
	 * 20, which getScaleValue reads back as 30; nothing is added once the list holds 20 values.
	 */
	public void addElement(float value) {
		if(isRoomForNewValue())
			stickyValuesArray.add(value/alternativeValueCoeff);
	}

	public void addElement(int i, float value) {
		if(isRoomForNewValue())
			stickyValuesArray.add(i, value/alternativeValueCoeff);
	}

	public boolean isRoomForNewValue() {
		return getScaleValuesCount() < STICKY_VALUES_MAX_NUMBER;
	}


	/**
	 * Compares the int with the scaled floats exactly and scans from the end, so among duplicates
	 * the last index is returned.
	 */
	public int indexOf(int value) {
		for (int i = this.getScaleValuesCount() - 1; i > -1; i--) {
			if (value == this.getScaleValue(i)) {
				return i;
			}
			else if (Math.abs(this.getScaleValue(i) - value) < 0.0005) {
				Utils.toasterLong(TAG+" indexOf was CLOSE but not true");
			}
		}
		return -1;
	}
}
