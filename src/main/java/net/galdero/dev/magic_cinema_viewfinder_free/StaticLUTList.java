package net.galdero.dev.magic_cinema_viewfinder_free;

public class StaticLUTList {
	/**
	 * Indexed by LUT id; the order of entries decides which LUT each id selects.
	 */
	public static int[] mLut3D = {
			2131230896,
			2131230892,
			2131230891,
			2131230898,
			2131230900,
			2131230906,
			2131230904,
			2131230905,
			2131230908,
			2131230909,
			2131230901
	};
}
