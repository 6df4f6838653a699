/*
 * Lists the drawable resource IDs of the built-in 3D LUT images in a fixed order, so a position in
 * the array selects one look.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import net.galdero.filmviewfinder.R;

public class StaticLUTList {
	public static int[] mLut3D = {
			R.drawable.lut3d_neutral,
			R.drawable.lut3d_warm,
			R.drawable.lut3d_cool,
			R.drawable.lut3d_black_and_white,
			R.drawable.lut3d_high_contrast,
			R.drawable.lut3d_low_contrast,
			R.drawable.lut3d_teal_and_orange,
			R.drawable.lut3d_sepia,
			R.drawable.lut3d_bleach_bypass,
			R.drawable.lut3d_faded,
			R.drawable.lut3d_cross_process
	};
}
