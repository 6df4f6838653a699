/*
 * Shows a three-page, landscape, full-screen guide that computes an angle from three lengths the
 * user enters and returns it to the caller. The caller passes "horAngle", which the first page's
 * text displays. Because the pages are fragments whose views exist only once they are created, the
 * page scroll listener looks its views up again and rebinds the calculate button every time it
 * fires. A valid result is toasted and sent back as the int extra "CAL_AN" with RESULT_OK; bad
 * input only shows a toast and keeps the guide open.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DecimalFormat;

public class CalibrationGuideActivity extends FragmentActivity {

    //set this to >1
    static final int PAGE_COUNT = 3;

    static final String TAG = "CalibrationGuideActivity";
    private float a,b;
    private float m;
    private EditText a_side, b_side, m_side;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    private ImageView dotProgress;
    private TextView textScreen1Compound;
    private Button calculateAngle;
    private TextView angleResult;
    private double horAngle;
    private Button endCalGuideButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowParameters();

        Intent intent=getIntent();

        //get values passed from the parent activity
        horAngle =intent.getDoubleExtra("horAngle",1);


        // Works only because setWindowParameters already called setContentView.
        pager = (ViewPager) findViewById(R.id.calibGuidePager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        //Listener for the swipe page event
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Change the progress dots
                int dotImageID=0;
                switch (position) {
                    case 0: {dotImageID=R.drawable.cg_prog1; break;}
                    case 1: {dotImageID=R.drawable.cg_prog2; break;}
                    case 2: {dotImageID=R.drawable.cg_prog3; break;}
                }

                dotProgress = (ImageView) findViewById(R.id.cg_dot_general);
                if (dotProgress != null)  dotProgress.setImageResource(dotImageID);

                //Compound text
                textScreen1Compound=(TextView) findViewById(R.id.textScreen1Compound);
                // findViewById searches the whole window, so these views stay null until a page
                // holding them is attached, and the null checks skip them until then.
                if (textScreen1Compound!=null) {
                    textScreen1Compound.setText(getString(R.string.calib_guide_screen_1_text2)+" "+
                            (new DecimalFormat("###.#")).format(horAngle)+" "+getString(R.string.calib_guide_screen_1_text3));
                }

                calculateAngle = (Button) findViewById(R.id.calculateAngle);
                if (calculateAngle!=null) {
                    // Setting the listener again replaces the previous one, so repeated scroll
                    // events still leave one handler on the button.
                    calculateAngle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            a_side = (EditText) findViewById(R.id.oneSide);
                            b_side = (EditText) findViewById(R.id.secondSide);
                            m_side = (EditText) findViewById(R.id.connectingSide);

                            try {
                                //get input values
                                float a1 = Float.parseFloat(a_side.getText().toString().trim());
                                float b1 = Float.parseFloat(b_side.getText().toString().trim());
                                float m1 = Float.parseFloat(m_side.getText().toString().trim());

                                //a is the longer side, b the shorter one
                                float a, b;
                                // Equal lengths take the else branch, so a and b are both set
                                // either way.
                                if (a1 > b1) {
                                    a = a1;
                                    b = b1;
                                } else {
                                    b = a1;
                                    a = b1;
                                }

                                // The law of cosines gives m² − (a−b)² = 4ab·sin²(θ/2), so θ =
                                // 2·asin(√((m² − (a−b)²) / (4ab))); with a = b = m = 1 the inner
                                // value is 0.25, its root 0.5, and the angle is 2·30 = 60 degrees.
                                int angle = (int) (Math.toDegrees(2 * Math.asin((float) Math.sqrt(
                                        (m1 * m1 - (a - b) * (a - b)) / (4 * b * a)))));

                                // Out-of-range or impossible input ends here: a ratio above 1
                                // makes asin return NaN, the int cast turns it into 0, and 0 is
                                // rejected; throwing reuses the catch's wrong-values toast.
                                if (angle<10 || angle>160) throw new Exception();

                                Utils.toasterLong(getString(R.string.result_angle_text)+" "+angle+" "+getString(R.string.degrees));

                                //write values + finish
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("CAL_AN",angle);
                                setResult(RESULT_OK,returnIntent);
                                finish();

                            }

                            catch (Exception e) {
                                // Also catches NumberFormatException from empty or non-numeric
                                // fields.
                                Utils.toasterLong(getString(R.string.wrong_values));
                            }
                        }
                    });
                }
            }
            @Override
            public void onPageSelected(int position) {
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
            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet,
            // then reuses that fragment.
            return CG_PageFragment.newInstance(position) ;
        }

    }

    /**
     * Sets the flags and orientation and inflates the layout, so onCreate must call it before any
     * findViewById.
     */
    private void setWindowParameters() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.calib_guide_pager);

    }

}
