/*
 * Runs a four-page, landscape, full-screen introduction in a ViewPager whose pages are
 * PageFragment instances made by position. While the user swipes, the scroll listener swaps the
 * progress dot image to the current page. When a page is selected, the listener binds the end
 * button, if the window holds it, to close the activity. Because the views live in fragment pages,
 * they are looked up again on each event rather than once in onCreate.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class IntroductionActivity extends FragmentActivity {

    //set this to >1
    static final int PAGE_COUNT = 4;

    static final String TAG = "IntroductionActivity";

    ViewPager pager;
    PagerAdapter pagerAdapter;
    private ImageView dotProgress;
    private Button endIntroButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowParameters();

        //pager handling: object, adapter, swipe page listener
        pager = (ViewPager) findViewById(R.id.introPager);
        // Works only because setWindowParameters already called setContentView.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager .setAdapter(pagerAdapter);

        //Listener for the swipe page event
        pager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Change the progress dots
                int dotImageID=0;
                // A position outside 0 to 3 leaves dotImageID at 0.
                switch (position) {
                    case 0: {dotImageID=R.drawable.prog1; break;}
                    case 1: {dotImageID=R.drawable.prog2; break;}
                    case 2: {dotImageID=R.drawable.prog3; break;}
                    case 3: {dotImageID=R.drawable.prog4; break;}
                }

                dotProgress = (ImageView) findViewById(R.id.dot_general);
                if (dotProgress != null)  dotProgress.setImageResource(dotImageID);
            }

            @Override
            public void onPageSelected(int position) {
                // findViewById searches the whole window, so the button is null until a view
                // holding it is attached; the null check then binds nothing.
                endIntroButton = (Button) findViewById(R.id.endIntroButton);
                if (endIntroButton != null) {
                    // Rebinding on every selection replaces the previous listener, so only one
                    // handler stays on the button.
                    endIntroButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position) ;
        }

    }

    /**
     * Inflates the layout as its last step, so onCreate must call it before any findViewById.
     */
    private void setWindowParameters() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.intro_pager);

    }

}
