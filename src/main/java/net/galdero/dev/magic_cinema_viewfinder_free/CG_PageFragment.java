package net.galdero.dev.magic_cinema_viewfinder_free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One page of the calibration guide: 0 what to measure (textScreen1Compound), 1 how to measure,
 * 2 the three measured sides and the calculateAngle button. CalibrationGuideActivity fills the text
 * and wires the button.
 */
public class CG_PageFragment extends Fragment {
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private static final int[] LAYOUTS = {R.layout.cg_page_1, R.layout.cg_page_2, R.layout.cg_page_3};

    public static CG_PageFragment newInstance(int page) {
        CG_PageFragment pageFragment = new CG_PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; a fragment made otherwise has none.
        int page = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        // Out-of-range pages are clamped: a negative page opens page 1 and page 5 opens page 3.
        return inflater.inflate(LAYOUTS[Math.max(0, Math.min(page, LAYOUTS.length - 1))], container, false);
    }
}
