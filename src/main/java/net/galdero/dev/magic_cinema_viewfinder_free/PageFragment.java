/*
 * Builds one introduction page from its page number. newInstance puts the number in the fragment's
 * arguments, and onCreateView uses it to pick a title, text and picture from three parallel
 * arrays, with its own layout for the last page.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the introduction: a title, a text and a picture; the last page holds endIntroButton,
 * which IntroductionActivity wires.
 */
public class PageFragment extends Fragment {
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private static final int[] TITLES = {R.string.intro_title_1, R.string.intro_title_2,
            R.string.intro_title_3, R.string.intro_title_4};
    private static final int[] TEXTS = {R.string.intro_text_1, R.string.intro_text_2,
            R.string.intro_text_3, R.string.intro_text_4};
    private static final int[] PICTURES = {R.drawable.aspect_ratio_icon, R.drawable.lut_enabled_icon,
            R.drawable.calib_menu_item, R.drawable.wide_angle_icon};

    public static PageFragment newInstance(int page) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page number is clamped to the arrays' range, so -2 shows page 0 and 9 shows page 3.
        // The three arrays must keep the same length.
        int page = Math.max(0, Math.min(getArguments().getInt(ARGUMENT_PAGE_NUMBER), TITLES.length - 1));
        // Only the last index, 3 with four titles, inflates intro_page_last; all other pages share
        // intro_page.
        View view = inflater.inflate(page == TITLES.length - 1 ? R.layout.intro_page_last : R.layout.intro_page,
                container, false);
        ((TextView) view.findViewById(R.id.intro_title)).setText(TITLES[page]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(TEXTS[page]);
        ((ImageView) view.findViewById(R.id.intro_image)).setImageResource(PICTURES[page]);
        return view;
    }
}
