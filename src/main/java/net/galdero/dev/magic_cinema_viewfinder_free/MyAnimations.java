/*
 * Builds and caches fade animations for Android views and plays timed blink sequences with them.
 * Each getter keeps one AnimationSet in a static field and reuses it on later calls. The blink
 * getters rebuild when handed a different view, while the blackout set is built only once. Each
 * start method fetches the out set and then the in set, starts the first one on the view, and
 * queues the later steps with postDelayed in multiples of BLINK_HALF_DURATION. The last step sets
 * the view's background colour. clean() drops the cached sets so the next getter call builds new
 * ones.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class MyAnimations
{
    /**
     * Length in ms of one fade; a full out-and-in blink takes twice this, 400 ms.
     */
    public final static int BLINK_HALF_DURATION = 200; 

    /**
     * Read from Application once, when the class initializes; while it is null every getter
     * returns null and caches nothing.
     */
    static Context context = Application.mApplicationContext;
    private static AnimationSet blackout = null;
    private static AnimationSet blinkOut = null;
    private static AnimationSet blinkIn = null;
    /**
     * The view the cached blink sets were built for; it is compared by reference to decide whether
     * to rebuild.
     */
    private static View blinkView;
    /**
     * Run by the blackout set's end listener; assigned only when that set is built.
     */
    private static Runnable callback;
    
    public static AnimationSet getBlackOutAnimation(final View targetView, Runnable _callback)
    {
        // The set is built only once. The view and callback from the first call stay in its
        // listener, and later calls get the same set whatever they pass, until clean() is called.
        if (blackout == null)
        {
            if (context == null)
                return null;

            callback = _callback;

            // Create a set of animations to play at the same time
            blackout = new AnimationSet(context, null);

            // Create fading animation
            Animation fade1 = new AlphaAnimation(1, 0);
            blackout.addAnimation(fade1);

            // A 600 ms fade from fully opaque to fully transparent.
            blackout.setDuration(600);

            // To hide the button after the animation is done
            blackout.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (targetView != null)
                        targetView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The view is left INVISIBLE, so it keeps its layout space, before the
                    // callback runs.
                    if (targetView != null)
                        targetView.setVisibility(View.INVISIBLE);
                    if (callback != null)
                        callback.run();
                }
            });
        }
        return blackout;
    }

    public static void startBlinkView(final View targetView)
    {
        final AnimationSet blinkOutAnimation = MyAnimations.getBlinkOutAnimation(targetView);
        final AnimationSet set_in = MyAnimations.getBlinkInAnimation(targetView);

        // Black is the restore colour when the background is null or is not a ColorDrawable; in
        // that case the failed cast is caught and ignored.
        int backgroundColor = Color.BLACK;
        ColorDrawable cd = null;
        try {
            cd = (ColorDrawable)targetView.getBackground();
        }catch (Exception e) {}
        if (cd != null)
            backgroundColor = cd.getColor();


        // Timeline from now: fade out from 0 to 200 ms, fade in from 200 to 400 ms, original
        // colour restored at 400 ms.
        targetView.setBackgroundColor(Color.BLACK);
        targetView.startAnimation(blinkOutAnimation);
        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.startAnimation(set_in);
            }
        }, BLINK_HALF_DURATION);

        final int restoreColor = backgroundColor;
        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.setBackgroundColor(restoreColor);
            }
        }, 2*BLINK_HALF_DURATION);
    }

    /**
     * Timeline: fade out at 0, the same out set restarted at 200 ms, fade in at 400 ms, background
     * cleared to transparent at 600 ms. The background starts as a faint grey with alpha 30 of
     * 255, not black.
     */
    public static void startDoubleBlinkView(final View targetView)
    {
        final AnimationSet set_out = MyAnimations.getBlinkOutAnimation(targetView);
        final AnimationSet set_in = MyAnimations.getBlinkInAnimation(targetView);

        targetView.setBackgroundColor(Color.argb(30,100,100,100));
        targetView.startAnimation(set_out);
        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.startAnimation(set_out);
            }
        }, BLINK_HALF_DURATION);

        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.startAnimation(set_in);
            }
        }, 2*BLINK_HALF_DURATION);

        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 3*BLINK_HALF_DURATION);
    }

    /**
     * Alternates out, in, out, in at 0, 200, 400 and 600 ms on a black background, then clears it
     * to transparent at 800 ms. The earlier background colour is not kept.
     */
    public static void startTrippleBlinkView(final View targetView)
    {
        final AnimationSet set_out = MyAnimations.getBlinkOutAnimation(targetView);
        final AnimationSet set_in = MyAnimations.getBlinkInAnimation(targetView);

        targetView.setBackgroundColor(Color.BLACK);
        targetView.startAnimation(set_out);
        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.startAnimation(set_in);
            }
        }, BLINK_HALF_DURATION);

        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.startAnimation(set_out);
            }
        }, 2*BLINK_HALF_DURATION);

        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.startAnimation(set_in);
            }
        }, 3*BLINK_HALF_DURATION);

        targetView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 4*BLINK_HALF_DURATION);
    }

    /**
     * Rebuilt whenever the target view differs from the last one, because the listener acts on the
     * view it was built for.
     */
    public static AnimationSet getBlinkOutAnimation(final View _blinkView)
    {
        if (blinkOut == null || _blinkView != blinkView)
        {
            if (context == null)
                return null;

            // Shared with getBlinkInAnimation, whose set is rebuilt for the new view too; a blink
            // still running on the earlier view keeps its own sets and view.
            blinkView = _blinkView;
            blinkIn = null;

            // Create a set of animations to play at the same time
            blinkOut = new AnimationSet(context, null);

            // Create fading animation
            Animation fade1 = new AlphaAnimation(1, 0);
            blinkOut.addAnimation(fade1);

            blinkOut.setDuration(BLINK_HALF_DURATION);

            // To hide the button only after the animation is done
            blinkOut.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (_blinkView != null)
                        _blinkView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (_blinkView != null)
                    _blinkView.setVisibility(View.GONE);
                }
            });
        }
        return blinkOut;
    }

    public static AnimationSet getBlinkInAnimation(final View _blinkView)
    {
        // Each start method fetches the out set first, so for a new view blinkIn has already been
        // set to null by the time this check runs.
        if (blinkIn == null || _blinkView != blinkView)
        {
            if (context == null)
                return null;

            blinkView = _blinkView;
            // Create a set of animations to play at the same time
            blinkIn = new AnimationSet(context, null);

            // Create appearing animation
            Animation fade1 = new AlphaAnimation(0, 1);
            blinkIn.addAnimation(fade1);

            blinkIn.setDuration(BLINK_HALF_DURATION);

            // To show the button only after the animation is done
            blinkIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                    if (_blinkView != null)
                    _blinkView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                    if (_blinkView != null)
                    _blinkView.setVisibility(View.VISIBLE);
                }
            });
        }
        return blinkIn;
    }


    /**
     * blinkView is kept, so the next blink getters rebuild because their set is null, not because
     * the view changed.
     */
    public static void clean()
    {
        blackout = null;
        blinkOut = null;
        blinkIn = null;
    }

}
