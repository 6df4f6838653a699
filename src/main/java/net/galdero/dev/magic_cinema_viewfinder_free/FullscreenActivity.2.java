package net.galdero.dev.magic_cinema_viewfinder_free;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import inapppurchases.InAppBillingManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.ExifData;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.ExifWriteExecutor;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.WriteExifData;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener, CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback, CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {

    public static Context grandContext = null;



    private static ImageButton lastSavedImageButton = null;
    FloatingActionButton fab;
    Button captureButton;

    private AppCompatActivity mActivity;

    CaldeRix mCaldeRix;
    public MaterialDesign mMaterialDesign;


    private Uri mRequestingAppUri;

    public Utils utils;


    static Overlay mOverlay;

    public static Preview preview;


    public float capturePitchAngle;
    public float captureTiltAngle;
    public float floatingTiltAngle;

    ExifWriteExecutor ex;


    private String fileName = null;
    private boolean extMemory = true;

    private static Bitmap smallBitmap = null;

    private int saveCount = 0;

    String directExifDataString = null;

    String cameraExifString = null;
    String frameExifText = null;
    String tiltExifString = null;
    String pitchExifString = null;


    static CameraBody theCameraBody;
    public float dpCoeff;
    int theFL;


    // ------------------------------------------------------------------------------


    private Camera.PictureCallback mPictureWithThreads = new Camera.PictureCallback() {

        final ExifData exifData = new ExifData();

        public void onPictureTaken(final byte[] dataFinal, Camera camera) {

            boolean isDestinationFileJPG = !Global.use_png_format;

            if (preview != null) {

                // The preview is restarted before any processing because the camera stops
                // previewing after takePicture delivers its data. Without this the viewfinder
                // would stay frozen until the save finished.
                preview.setSafe(true);
                if (preview.getCamera() != null) {
                    preview.getCamera().startPreview();
                }
            }

            // The capture control is re-enabled at once, and again at the end of processing. Which
            // control gets it depends on whether the material layout (fab) or the classic button
            // is in use.
            if (!mMaterialDesign.isEnabled()) {
                captureButton.setActivated(true);
                captureButton.setClickable(true);
            } else {
                fab.setActivated(true);
                fab.setClickable(true);
            }


            // Everything in this runnable works on a decoded copy of the JPEG bytes. The callback
            // owns dataFinal, and nothing here modifies it.
            Thread t = new Thread(new Runnable() { // the image processing thread

                @SuppressWarnings("deprecation")

                @SuppressLint("SimpleDateFormat")
                public void run() {

                    // Any non-zero value marks the save as failed. It is set to 1 when the file
                    // cannot be created, written or closed.
                    int saveSuccess = 0; // 0 is success, other is failure

                    // Two failure paths are kept apart. insufficientMemory is set by any
                    // non-Exception Throwable, in practice OutOfMemoryError while decoding or
                    // scaling. crashed is set by ordinary exceptions. Only insufficientMemory adds
                    // the out-of-memory text to the "not saved" message.
                    boolean insufficientMemory = false;
                    boolean crashed = false;


                    float a_smallerstation = theCameraBody.addOnOpticalAdapterAnamorphicIndex;

                    mCaldeRix.doExternalVibrate(40); // short vibration after the picture is captured


                    StringBuffer stringBuffer = new StringBuffer();

                    float scaleIndex = mOverlay.getIndexScale();

                    Bitmap picTaken_mod = null;

                    // An index scale of 1 or more means the frame fits inside the sensor image, so
                    // pixels are cut away. Below 1, the image is smaller than the frame and is
                    // padded onto a tiled canvas (oversized branch).
                    if (scaleIndex >= 1) { // FRAME-BASED CROP


                        stringBuffer.append("/indexScale = " + scaleIndex);


                        int samp_hshift;
                        int samp_vshift;

                        Bitmap picTaken_mod11 = null;

                        try {
                            float previewPictureIndexCoeff = preview.indexPictureVsPreview;

                            stringBuffer.append(" /HShift/VShift = " + mOverlay.getHShift() + "/" + mOverlay.getVShift());
                            stringBuffer.append(" /indexPictureVsPreview = " + preview.indexPictureVsPreview);

                            // Overlay shifts are measured in preview pixels. Multiplying by
                            // indexPictureVsPreview converts them to picture pixels. For example,
                            // a 40 px preview shift with an index of 2.5 becomes a 100 px crop
                            // offset.
                            samp_hshift = (int) (mOverlay.getHShift() * preview.indexPictureVsPreview);
                            samp_vshift = (int) (mOverlay.getVShift() * preview.indexPictureVsPreview);


                            stringBuffer.append(" /paddings(x,y) = " + samp_hshift + "/" + samp_vshift);

                            picTaken_mod11 = createMoonDogAwareImage(dataFinal);
                            if (LUTManager.isLUTActive()) {
                                picTaken_mod11 = preview.applyLUT2Bitmap(picTaken_mod11);
                            }

                            // Canvas can only draw into a mutable bitmap. A decoded or
                            // LUT-processed bitmap may be immutable, so it is copied before the
                            // guide rectangle is drawn on it.
                            if (!picTaken_mod11.isMutable()) {
                                picTaken_mod11 = picTaken_mod11.copy(Bitmap.Config.ARGB_8888, true);
                            }

                            stringBuffer.append(" /SIZE OF picTaken_mod =" + picTaken_mod11.getWidth() + "/" + picTaken_mod11.getHeight());

                            // Guide indices are fractions of the image size, so the rectangle
                            // scales with any picture resolution. For example, 0.1 × 3000 px gives
                            // start_y = 300.
                            int fin_y = (int) (picTaken_mod11.getHeight() * mOverlay.getBottomRightGuideYIndex());
                            int start_y = (int) (picTaken_mod11.getHeight() * mOverlay.getTopLeftGuideYIndex());
                            int start_x = (int) (picTaken_mod11.getWidth() * mOverlay.getTopLeftGuideXIndex());
                            int fin_x = (int) (picTaken_mod11.getWidth() * mOverlay.getBottomRightGuideXIndex());

                            // The bottom edge is start_y + (fin_y - start_y), which equals fin_y.
                            Rect r = new Rect(start_x, start_y, fin_x, start_y + (fin_y - start_y));
                            android.graphics.Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setStyle(android.graphics.Paint.Style.STROKE);
                            if (theCameraBody.areFrameGuidesVisible()) {
                                paint.setColor(getFrameGuideColor());
                            } else {
                                // When guides are hidden, the rectangle is still drawn, but in the
                                // transparent color, so the pixels stay unchanged.
                                paint.setColor(getResources().getColor(R.color.transparent));
                            }

                            // Stroke width is converted by density, so the guide line keeps a
                            // similar look on all screens.
                            paint.setStrokeWidth(byDencityCoeff(21));
                            Canvas cv = new Canvas(picTaken_mod11);
                            cv.drawRect(r, paint);

                            stringBuffer.append(" /SIZE OF picTaken =" + picTaken_mod11.getWidth() + "/" + picTaken_mod11.getHeight());

                            // The horizontal crop removes samp_hshift from each side. The check
                            // below keeps x + width inside the bitmap, as Bitmap.createBitmap
                            // requires. It leaves one pixel of margin when clamping.
                            int croppedWidth = (int) (picTaken_mod11.getWidth() - 2 * samp_hshift);
                            if (samp_hshift + croppedWidth > picTaken_mod11.getWidth()) {
                                Log.d("MainActivity", "croppedWidth was " + croppedWidth + " -TOO WIDE");
                                croppedWidth = picTaken_mod11.getWidth() - samp_hshift - 1;
                                Log.d("MainActivity", "croppedWidth is now " + croppedWidth + " -ACCEPTABLE");
                            }

                            // The vertical offset goes through shrinkMoonDog, both here and in the
                            // createBitmap call below. That keeps the height check consistent with
                            // the y offset actually used.
                            int croppedHeight = (int) (picTaken_mod11.getHeight() - 2 * shrinkMoonDog(samp_vshift));
                            if (samp_vshift + croppedHeight > picTaken_mod11.getHeight()) {
                                Log.d("MainActivity", "croppedHeight was " + croppedHeight + " -TOO HIGH");
                                croppedHeight = picTaken_mod11.getHeight() - shrinkMoonDog(samp_vshift) - 1;
                                Log.d("MainActivity", "croppedHeight is now " + croppedHeight + " -ACCEPTABLE");
                            }

                            stringBuffer.append(" /cropped dimensions =  " + croppedWidth + "/" + croppedHeight);

                            // This reduces to: crop option on and guides visible. Cropping to the
                            // guide rectangle then takes priority. With the option on but guides
                            // hidden, the else branch does the normal crop.
                            if (Global.crop_images_to_frame_guide && (!Global.crop_images_to_frame_guide || theCameraBody.areFrameGuidesVisible())) {//crop_images_to_frame_guide

                                if (theCameraBody.areFrameGuidesVisible()) { // FRAME-BASED CROPPING
                                    picTaken_mod = Bitmap.createBitmap(picTaken_mod11, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                    stringBuffer.append(" /FRAME-BASED CROP DONE");
                                } else { // NO CROPPING
                                    picTaken_mod = picTaken_mod11;
                                }
                            } else { // NORMAL CROPPING
                                picTaken_mod = Bitmap.createBitmap(picTaken_mod11, samp_hshift, shrinkMoonDog(samp_vshift), croppedWidth, croppedHeight);
                                stringBuffer.append(" /NORMAL CROP DONE");
                            }

                            // The intermediate bitmap is recycled only when the crop produced a
                            // new object. Bitmap.createBitmap may return the same instance, and
                            // recycling it would destroy the result.
                            if (picTaken_mod != picTaken_mod11) {
                                picTaken_mod11.recycle();
                            }


                            stringBuffer.append(" /SIZE OF CROPPED picTaken_mod " + picTaken_mod.getWidth() + "/" + picTaken_mod.getHeight());

                            // Results narrower than the overlay's pixel width are upscaled to that
                            // width, keeping the aspect ratio. For example, 1500×1000 scaled to a
                            // 3000 width gives y = 2000.
                            if (picTaken_mod.getWidth() < mOverlay.pixelWidth) {

                                stringBuffer.append(" /Arguments for resizing " + mOverlay.pixelHeight + "/" + theCameraBody.getAnamorphicCoeff());

                                double k = (double) ((double) mOverlay.pixelWidth / (double) picTaken_mod.getWidth());
                                int y = (int) (k * (double) picTaken_mod.getHeight());

                                picTaken_mod = Bitmap.createScaledBitmap(picTaken_mod, mOverlay.pixelWidth, y, false);
                                // This compares the variable with itself, so the condition is
                                // never true and nothing is recycled here.
                                if (picTaken_mod != picTaken_mod) {
                                    picTaken_mod.recycle();
                                }
                            }

                            stringBuffer.append(" /SIZE OF FINAL picTaken_mod "  + picTaken_mod.getWidth() + "/" + picTaken_mod.getHeight());


                        } catch (Exception e) {
                            crashed = true;

                        } catch (Throwable e) {
                            insufficientMemory = true;

                        }

                        // A trace of crop parameters is stored even when processing failed. It is
                        // filled up to the point of failure.
                        Application.captureDebugString = stringBuffer.toString();


                    } else { // OVERSIZED CROP

                        try {

                            Bitmap tmppicTaken_mod = createMoonDogAwareImage(dataFinal);


                            // Only a picture wider than the overlay's pixel width is scaled down.
                            // The target height goes through shrinkMoonDog, like every other
                            // height in this branch.
                            if (tmppicTaken_mod.getWidth() > mOverlay.pixelWidth) {

                                picTaken_mod = Bitmap.createScaledBitmap(tmppicTaken_mod, mOverlay.pixelWidth, shrinkMoonDog(mOverlay.pixelHeight), false);

                            } else {
                                picTaken_mod = tmppicTaken_mod;
                            }

                            // The original is recycled only if scaling produced a separate bitmap.
                            if (picTaken_mod != tmppicTaken_mod) {
                                tmppicTaken_mod.recycle();
                            }

                            // In this branch the LUT is applied after scaling, so it runs on fewer
                            // pixels. The frame-based branch applies it before cropping.
                            if (LUTManager.isLUTActive()) {
                                picTaken_mod = preview.applyLUT2Bitmap(picTaken_mod);
                            }

                            tmppicTaken_mod = null;

                            if (!picTaken_mod.isMutable()) {
                                picTaken_mod = picTaken_mod.copy(Bitmap.Config.ARGB_8888, true);
                            }



                            // A scale below 1 on an axis means the frame extends past the picture
                            // on that axis. The missing area is filled with the warning tile, and
                            // the picture is centred on it.
                            if (mOverlay.Xscale < 1 && mOverlay.Yscale < 1) { //square aspect ratio

                                // Canvas size is the picture size divided by the overlay scale.
                                // For example, a 2000 px width at Xscale 0.8 gives 2500 px, so 250
                                // px of tile shows on each side.
                                int pWidth = (int) ((float) mOverlay.pixelWidth / mOverlay.Xscale);
                                int pHeight = shrinkMoonDog((int) ((float) mOverlay.pixelHeight / mOverlay.Yscale));

                                int currentaspectRatio = mOverlay.pixelWidth;
                                int currentpixelHeight =
                                        shrinkMoonDog(mOverlay.pixelHeight);
                                Bitmap ti = BitmapFactory.decodeResource(getResources(), R.drawable.warn_tile);
                                Bitmap tileImage = Bitmap.createScaledBitmap(ti, (int) ((float) pWidth * mOverlay.getIndexScale()), (int) ((float) pHeight * mOverlay.getIndexScale()), false);
                                Canvas cv = new Canvas(tileImage);

                                // The target rect is centred by half the size difference, and both
                                // size and offset are multiplied by the index scale. drawBitmap
                                // stretches the picture to that rect.
                                Rect r = new Rect(0, 0, (int) ((currentaspectRatio - 1) * mOverlay.getIndexScale()), (int) ((currentpixelHeight - 1) * mOverlay.getIndexScale()));
                                r.offset((int) ((pWidth - picTaken_mod.getWidth()) * mOverlay.getIndexScale() / 2), (int) ((pHeight - picTaken_mod.getHeight()) * mOverlay.getIndexScale() / 2));
                                cv.drawBitmap(picTaken_mod, null, r, null);

                                int start_x = (int) (tileImage.getWidth() * mOverlay.getTopLeftGuideXIndex());
                                int start_y = (int) (tileImage.getHeight() * mOverlay.getTopLeftGuideYIndex());
                                int fin_x = (int) (tileImage.getWidth() * mOverlay.getBottomRightGuideXIndex());
                                int fin_y = (int) (tileImage.getHeight() * mOverlay.getBottomRightGuideYIndex());


                                Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setStyle(android.graphics.Paint.Style.STROKE);

                                if (!theCameraBody.areFrameGuidesVisible()) {
                                    paint.setColor(getResources().getColor(R.color.transparent));
                                } else {
                                    paint.setColor(getFrameGuideColor());
                                }

                                // The guide stroke here is thinner than in the frame-based branch
                                // (9 vs 21).
                                paint.setStrokeWidth(byDencityCoeff(9));

                                Canvas canvas = new Canvas(tileImage);
                                r = new Rect(start_x, start_y, fin_x, fin_y);
                                canvas.drawRect(r, paint);

                                // Only here does the crop-to-guide option apply to the padded
                                // canvas. Otherwise the full tiled canvas with the drawn guide is
                                // saved.
                                if (Global.crop_images_to_frame_guide && theCameraBody.areFrameGuidesVisible()) {//crop_images_to_frame_guide
                                    picTaken_mod = Bitmap.createBitmap(tileImage, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                } else {
                                    picTaken_mod = tileImage;
                                }


                            } else if (mOverlay.Xscale < 1) { //vertical aspect ratio

                                int pWidth = (int) ((float) mOverlay.pixelWidth / mOverlay.Xscale);
                                int pHeight = shrinkMoonDog((int) ((float) mOverlay.pixelHeight / mOverlay.Yscale));

                                int currentaspectRatio = mOverlay.pixelWidth;
                                int currentpixelHeight = shrinkMoonDog(mOverlay.pixelHeight);
                                Bitmap ti = BitmapFactory.decodeResource(getResources(), R.drawable.warn_tile);
                                Bitmap tileImage = Bitmap.createScaledBitmap(ti, (int) ((float) pWidth * mOverlay.getIndexScale()), (int) ((float) pHeight * mOverlay.getIndexScale()), false);
                                Canvas cv = new Canvas(tileImage);

                                int sq_croppedWidth = currentaspectRatio;
                                // This clamps the crop width to fit the bitmap, leaving one pixel
                                // of margin.
                                if (0 + currentaspectRatio > picTaken_mod.getWidth()) {
                                    Log.d("MainActivity", "sq_croppedWidth was " + currentaspectRatio + " -TOO WIDE");
                                    sq_croppedWidth = picTaken_mod.getWidth() - 0 - 1;
                                    Log.d("MainActivity", "sq_croppedWidth is now " + sq_croppedWidth + " -ACCEPTABLE");
                                }

                                // vertical offset of the cropped area inside the picture
                                int yOffset = currentpixelHeight - pHeight;
                                int sq_croppedHeight = pHeight;
                                // The same clamp applies to the vertical crop, measured from the
                                // half-offset start.
                                if (yOffset / 2 + pHeight > picTaken_mod.getHeight()) {
                                    Log.d("MainActivity", "sq_croppedHeight was " + pHeight + " -TOO HIGH");
                                    sq_croppedHeight = picTaken_mod.getHeight() - yOffset / 2 - 1;
                                    Log.d("MainActivity", "sq_croppedHeight is now " + sq_croppedHeight + " -ACCEPTABLE");
                                }


                                picTaken_mod = Bitmap.createBitmap(
                                        picTaken_mod,
                                        0,
                                        yOffset / 2,
                                        sq_croppedWidth,
                                        sq_croppedHeight);

                                Rect r = new Rect(0, 0, (int) ((currentaspectRatio - 1) * mOverlay.getIndexScale()), (int) ((pHeight - 1) * mOverlay.getIndexScale()));
                                // The trimmed picture is offset only horizontally. Vertically it
                                // already spans the tile's height.
                                r.offset((int) ((pWidth - picTaken_mod.getWidth()) * mOverlay.getIndexScale() / 2), 0);
                                cv.drawBitmap(picTaken_mod, null, r, null);

                                int start_x = (int) (tileImage.getWidth() * mOverlay.getTopLeftGuideXIndex());
                                int start_y = (int) (tileImage.getHeight() * mOverlay.getTopLeftGuideYIndex());
                                int fin_x = (int) (tileImage.getWidth() * mOverlay.getBottomRightGuideXIndex());
                                int fin_y = (int) (tileImage.getHeight() * mOverlay.getBottomRightGuideYIndex());


                                Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setStyle(android.graphics.Paint.Style.STROKE);

                                if (!theCameraBody.areFrameGuidesVisible()) {
                                    paint.setColor(getResources().getColor(R.color.transparent));
                                } else {
                                    paint.setColor(getFrameGuideColor());
                                }

                                paint.setStrokeWidth(byDencityCoeff(9));

                                Canvas canvas = new Canvas(tileImage);
                                r = new Rect(start_x, start_y, fin_x, fin_y);
                                canvas.drawRect(r, paint);

                                if (Global.crop_images_to_frame_guide && theCameraBody.areFrameGuidesVisible()) {//crop_images_to_frame_guide
                                    picTaken_mod = Bitmap.createBitmap(tileImage, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                } else {
                                    picTaken_mod = tileImage;
                                }

                            } else { //horizontal aspect ratio

                                int pWidth = (int) ((float) mOverlay.pixelWidth / mOverlay.Xscale);
                                int pHeight = shrinkMoonDog((int) ((float) mOverlay.pixelHeight / mOverlay.Yscale));

                                int currentaspectRatio = mOverlay.pixelWidth;
                                int currentpixelHeight = shrinkMoonDog(mOverlay.pixelHeight);

                                // horizontal offset of the cropped area inside the picture
                                int xOffset = currentaspectRatio - pWidth;
                                int sq_croppedWidth = pWidth;
                                if (xOffset / 2 + pWidth > picTaken_mod.getWidth()) {
                                    Log.d("MainActivity", "sq_croppedWidth was " + pWidth + " -TOO WIDE");
                                    sq_croppedWidth = picTaken_mod.getWidth() - xOffset / 2 - 1;
                                    Log.d("MainActivity", "sq_croppedWidth is now " + sq_croppedWidth + " -ACCEPTABLE");
                                }

                                // Height is clamped in place here, and the clamped value is used
                                // as the crop height.
                                if (0 + currentpixelHeight > picTaken_mod.getHeight()) {
                                    Log.d("MainActivity", "sq_croppedHeight was " + currentpixelHeight + " -TOO HIGH");
                                    currentpixelHeight = picTaken_mod.getHeight() - 0 - 1;
                                    Log.d("MainActivity", "sq_croppedHeight is now " + currentpixelHeight + " -ACCEPTABLE");
                                }

                                picTaken_mod = Bitmap.createBitmap(
                                        picTaken_mod,
                                        xOffset / 2,
                                        0,
                                        sq_croppedWidth,
                                        currentpixelHeight);


                                // The picture is scaled before being drawn, so the destination
                                // rect matches its size exactly and no stretching happens.
                                int scaledWidth = (int) (picTaken_mod.getWidth() * mOverlay.getIndexScale());
                                int scaledHeight = (int) (picTaken_mod.getHeight() * mOverlay.getIndexScale());
                                picTaken_mod = Bitmap.createScaledBitmap(picTaken_mod, scaledWidth, scaledHeight, false);

                                Bitmap ti = BitmapFactory.decodeResource(getResources(), R.drawable.warn_tile);
                                Bitmap tileImage = Bitmap.createScaledBitmap(ti, (int) ((float) pWidth * mOverlay.getIndexScale()), (int) ((float) pHeight * mOverlay.getIndexScale()), false);
                                Canvas cv = new Canvas(tileImage);
                                Rect r = new Rect(0, 0, scaledWidth, scaledHeight);
                                r.offset(0, (tileImage.getHeight() - scaledHeight) / 2);
                                cv.drawBitmap(picTaken_mod, null, r, null);

                                int start_x = (int) (tileImage.getWidth() * mOverlay.getTopLeftGuideXIndex());
                                int start_y = (int) (tileImage.getHeight() * mOverlay.getTopLeftGuideYIndex());
                                int fin_x = (int) (tileImage.getWidth() * mOverlay.getBottomRightGuideXIndex());
                                int fin_y = (int) (tileImage.getHeight() * mOverlay.getBottomRightGuideYIndex());

                                Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setStyle(android.graphics.Paint.Style.STROKE);

                                if (!theCameraBody.areFrameGuidesVisible()) {
                                    paint.setColor(getResources().getColor(R.color.transparent));
                                } else {
                                    paint.setColor(getFrameGuideColor());
                                }

                                paint.setStrokeWidth(byDencityCoeff(9));

                                Canvas canvas = new Canvas(tileImage);
                                r = new Rect(start_x, start_y, fin_x, fin_y);
                                canvas.drawRect(r, paint);

                                if (Global.crop_images_to_frame_guide && theCameraBody.areFrameGuidesVisible()) { //crop_images_to_frame_guide
                                    picTaken_mod = Bitmap.createBitmap(tileImage, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                } else {
                                    picTaken_mod = tileImage;
                                }

                            }


                        } catch (Exception e) {
                            crashed = true;

                        } catch (Throwable e) {
                            insufficientMemory = true;

                        }

                    }


                    // When another app requested the capture, the overlay is hidden before saving.
                    // Otherwise it is hidden only after the save.
                    if (mRequestingAppUri != null) {
                        setInvis();
                    }



                    File picFile = null;

                    // Everything below needs picTaken_mod. It is skipped after any failure,
                    // because picTaken_mod may then be null or half processed.
                    if (!insufficientMemory && !crashed) {



                        if (Global.keep_images_small) {
                            // The "small" option caps width at twice the overlay pixel width and
                            // keeps the ratio. For example, 8000 px against an overlay width of
                            // 2000 gives shrink = 2, so the result is 4000 px wide.
                            if (picTaken_mod.getWidth() > 2 * mOverlay.pixelWidth) {

                                float shrink = ((float) picTaken_mod.getWidth()) / (2 * (float) mOverlay.pixelWidth);

                                picTaken_mod = Bitmap.createScaledBitmap(picTaken_mod, (int) (picTaken_mod.getWidth() / shrink), (int) (picTaken_mod.getHeight() / shrink), false);

                            }
                        }


                        // Rotation is applied to the saved pixels themselves, so the file needs no
                        // orientation tag to display upright.
                        int rotation = getImageRotation();

                        if (rotation != 0) {
                            Matrix matrix3 = new Matrix();
                            matrix3.postRotate(rotation);
                            Bitmap rotated = Bitmap.createBitmap(picTaken_mod, 0, 0, picTaken_mod.getWidth(), picTaken_mod.getHeight(), matrix3, true);

                            picTaken_mod = rotated;
                        }


                        try {
                            // This is a 120 px wide thumbnail for the last-image button, with
                            // height kept in proportion. For example, 4000×3000 gives 120×90.
                            // Failure here only drops the thumbnail; the save continues.
                            Bitmap temp = Bitmap.createScaledBitmap(picTaken_mod, 120, 120 * picTaken_mod.getHeight() / picTaken_mod.getWidth(), false);


                            Matrix matM = getMatrix();


                            // A null matrix means the thumbnail needs no extra rotation.
                            if (matM == null) {
                                smallBitmap = temp;
                            } else {

                                smallBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matM, true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            smallBitmap = null;
                        }


                        Bitmap temporarilyBMP = null;


                        if (Global.include_meta_data) {


                            // Caption sizes are tied to image width, measured against a 550 px
                            // baseline and divided by dpCoeff. Text therefore keeps the same share
                            // of the picture at any resolution.
                            float scale = (float) ((float) picTaken_mod.getWidth() / 550);
                            scale = (float) ((float) scale / dpCoeff);

                            // two caption lines, three with the location line
                            int height = (int) ((Global.global_pref_location_service_on ? 3 : 2) * (18 * scale) * dpCoeff);

                            // The output grows by the caption strip height below the picture. The
                            // drawable is only scaled to size, then fully covered by the tiled
                            // background and the picture.
                            temporarilyBMP = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.prog1), picTaken_mod.getWidth(), picTaken_mod.getHeight() + height, false);
                            Bitmap texti = BitmapFactory.decodeResource(getResources(), R.drawable.pad_tile);

                            Shader shader = new BitmapShader(texti, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(shader);


                            Canvas canvas = new Canvas(temporarilyBMP);
                            Rect r = new Rect(0, 0, picTaken_mod.getWidth() - 1, picTaken_mod.getHeight() - 1 + height);

                            r.offset(0, 0);
                            canvas.drawRect(r, paint);


                            Canvas finishing = new Canvas(temporarilyBMP);
                            r = new Rect(0, 0, picTaken_mod.getWidth() - 1, picTaken_mod.getHeight() - 1);

                            r.offset(0, 0);
                            finishing.drawBitmap(picTaken_mod, null, r, null);


                            // ------------------------------------------------------------------
                            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            textPaint.setColor(Color.WHITE);
                            // Text height follows the same scale. The first line's baseline sits
                            // one textH below the picture, the second at 2 × textH, and the
                            // location line at 3 × textH.
                            int textH = (int) (dpCoeff * 12.0 * scale);

                            textPaint.setTextSize(textH);

                            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));


                            int xx = (int) (textH * scale);

                            String senTit = getString(R.string.camera) + ": " + theCameraBody.shortname;
                            // The LUT name is added only for pro users with an active LUT. A
                            // lookup failure leaves the plain camera caption.
                            if(UserStatus.PRO_STATUS){
                                if(LUTManager.isLUTActive()){
                                    try {
                                        senTit = senTit + " / LUT: " + getLUTshortName(LUTManager.getCurrentLUTid());
                                    } catch (Exception e){

                                    }
                                }
                            }
                            finishing.drawText(senTit, xx, picTaken_mod.getHeight() + textH, textPaint);
                            // The caption text is kept for EXIF as drawn, LUT suffix included.
                            cameraExifString = senTit;


                            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

                            String anamorp = "";

                            // The anamorphic factor and the booster are shown only when they
                            // differ from 1.
                            if (theCameraBody.getAnamorphicCoeff() != 1) {
                                anamorp = "  |  " + theCameraBody.getAnamorphicCoeff() + "X";
                            }

                            DecimalFormat twoDForm = new DecimalFormat("#.##");
                            String booster = "";
                            if (mOverlay.getBoosterCoeff() != 1)
                                booster = "  |   x" + twoDForm.format(mOverlay.getBoosterCoeff());


                            String forTown = getString(R.string.focalLength) + " " + (theFL) + " " + getString(R.string.mm);

                            finishing.drawText(forTown + booster + anamorp, xx, picTaken_mod.getHeight() + textH * 2, textPaint);

                            String S_producer = forTown + booster + anamorp;

                            Bitmap icon_small = BitmapFactory.decodeResource(getResources(), R.drawable.aspect_ratio_icon);
                            Rect sourceRect = new Rect(0, 0, (int) ((icon_small.getWidth() - 1) * scale), (int) ((icon_small.getHeight() - 1) * scale));
                            float X_wid = xx + textPaint.measureText(forTown + booster + anamorp);
                            int icon_x = (int) (X_wid + byDencityCoeff(50) * scale);

                            sourceRect.offset(icon_x, picTaken_mod.getHeight() + textH);
                            finishing.drawBitmap(icon_small, null, sourceRect, null);




                            String asp = "-";

                            try {
                                // The short aspect name is indexed by the frame guide ID. A
                                // missing resource keeps "-". An entry with "No frame" is also
                                // shown as "-".
                                asp = getResources().getStringArray(getFrameGuideItemsArrayShortNamesID())[theCameraBody.getFrameGuideAspectRatioID()];
                            } catch (Resources.NotFoundException e) {
                            }

                            if (asp.contains("No frame")) {
                                asp = "-";
                            }

                            finishing.drawText(asp, icon_x + byDencityCoeff(45) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            frameExifText = asp;


                            // The view-angle icon and value are drawn only for pro users.
                            if(UserStatus.PRO_STATUS){
                                Bitmap icon_ta = BitmapFactory.decodeResource(getResources(), R.drawable.wide_angle_icon);

                                Rect sourceRect1 = new Rect(0, 0, (int) ((icon_ta.getWidth() - 1) * scale), (int) ((icon_ta.getHeight() - 1) * scale));
                                sourceRect1.offset((int) (X_wid + byDencityCoeff(300) * scale), picTaken_mod.getHeight() + textH);
                                finishing.drawBitmap(icon_ta, null, sourceRect1, null);

                                DecimalFormat df = new DecimalFormat("#####");

                                finishing.drawText(df.format(theCameraBody.getViewAngle()) + "°", X_wid + byDencityCoeff(340) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);
                            }


                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                            String sDate = dateFormat.format(new Date());
                            sDate += "   " + DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date());

                            // The date and time are right-aligned by measuring the text, so they
                            // end xx pixels from the right edge.
                            finishing.drawText(sDate, temporarilyBMP.getWidth() - xx - textPaint.measureText(sDate), picTaken_mod.getHeight() + textH, textPaint);

                            String orientVertical = getString(R.string.orientation_caption);
                            textPaint.setColor(Color.WHITE);
                            finishing.drawText(orientVertical, temporarilyBMP.getWidth() - xx - textPaint.measureText(orientVertical) - byDencityCoeff(200) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            Bitmap bbbb;
                            if (captureTiltAngle < 0) {
                                bbbb = BitmapFactory.decodeResource(getResources(), R.drawable.right_tilt_arrow);
                            } else {
                                bbbb = BitmapFactory.decodeResource(getResources(), R.drawable.left_tilt_arrow);
                            }

                            // Angles below 0.9° count as level. The even icon replaces the arrow,
                            // and the number is drawn green. The color is reset to white after the
                            // tilt value.
                            if (Math.abs(captureTiltAngle) < 0.9) {
                                bbbb = BitmapFactory.decodeResource(getResources(), R.drawable.even_icon);
                                textPaint.setColor(Color.GREEN);
                            }

                            Rect sourceRect2 = new Rect(0, 0, (int) ((bbbb.getWidth() - 1) * scale), (int) ((bbbb.getHeight() - 1) * scale));
                            sourceRect2.offset(temporarilyBMP.getWidth() - xx - (int) (byDencityCoeff(190) * scale), picTaken_mod.getHeight() + textH);
                            finishing.drawBitmap(bbbb, null, sourceRect2, null);


                            finishing.drawText(String.format("%1$.0f", Math.abs(captureTiltAngle)) + "°", temporarilyBMP.getWidth() - xx - byDencityCoeff(150) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            textPaint.setColor(Color.WHITE);

                            Bitmap bbbb1;
                            if (capturePitchAngle < 0) {
                                bbbb1 = BitmapFactory.decodeResource(getResources(), R.drawable.down_pitch_arrow);
                            } else {
                                bbbb1 = BitmapFactory.decodeResource(getResources(), R.drawable.up_pitch_arrow);
                            }


                            if (Math.abs(capturePitchAngle) < 0.9) {
                                bbbb1 = BitmapFactory.decodeResource(getResources(), R.drawable.even_icon);
                                textPaint.setColor(Color.GREEN);
                            }

                            Rect sourceRect3 = new Rect(0, 0, (int) ((bbbb1.getWidth() - 1) * scale), (int) ((bbbb1.getHeight() - 1) * scale));
                            sourceRect3.offset(temporarilyBMP.getWidth() - xx - (int) (byDencityCoeff(80) * scale), picTaken_mod.getHeight() + textH);
                            finishing.drawBitmap(bbbb1, null, sourceRect3, null);

                            finishing.drawText(String.format("%1$.0f", Math.abs(capturePitchAngle)) + "°", temporarilyBMP.getWidth() - xx - byDencityCoeff(40) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            // EXIF receives the same rounded absolute angles that were drawn.
                            // These strings, like frameExifText and cameraExifString, are only
                            // updated when meta data is included. Otherwise they keep values from
                            // an earlier capture, or null.
                            tiltExifString = String.format("%1$.0f", Math.abs(captureTiltAngle));
                            pitchExifString = String.format("%1$.0f", Math.abs(capturePitchAngle));


                            if (Global.global_pref_location_service_on) {

                                // Without the location permission, nothing is drawn and permission
                                // is requested for later captures. A null fix shows "n/a" and
                                // reports the connection as lost.
                                if (PermissionsManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                                    Location location = MyLocationManager.getInstance().getLocation();
                                    String senText = "n/a";
                                    if (location != null) {
                                        senText = location.getLatitude() + " / " + location.getLongitude();
                                    } else {
                                        onConnectionLost();
                                    }

                                    senText = "Location: " + senText;
                                    finishing.drawText(senText, xx, picTaken_mod.getHeight() + 3 * textH, textPaint);
                                } else {
                                    PermissionsManager.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                                }
                            }

                        } else {

                            temporarilyBMP = picTaken_mod;

                        }

                        // Auto-rotate applies only when the device was held between -45° and -135°
                        // of tilt. A failure here marks the capture as crashed. The null bitmap
                        // then makes the write below fail, and the catch there records the
                        // failure.
                        if (Global.should_auto_rotate) {
                            if (floatingTiltAngle < -45 && floatingTiltAngle > -135) {

                                Bitmap bb34 = null;
                                try {
                                    bb34 = Bitmap.createBitmap(temporarilyBMP, 0, 0, temporarilyBMP.getWidth(), temporarilyBMP.getHeight(), getMatrix(), true);
                                    temporarilyBMP = bb34;

                                } catch (Exception e) {
                                    temporarilyBMP = null;
                                    crashed = true;
                                }
                            }
                        }


                        // A requesting app dictates the file path. Otherwise a new file is created
                        // in the chosen format.
                        if (mRequestingAppUri != null) {
                            picFile = new File(mRequestingAppUri.getPath());
                        } else {
                            picFile = getOutputImageFile(isDestinationFileJPG);
                        }

                        fileName = null;

                        if (picFile == null) {


                            if (!UserStatus.universalVersion) {
                                sendAdMobMessage("ERROR CREATING FILE: ");
                                if (!isExternalStorageWritable()) {
                                    utils.snackBarLong(getString(R.string.ext_mem_not_writable_warning));
                                }
                            }

                            saveSuccess = 1;

                        } else {
                            fileName = picFile.getAbsolutePath();
                        }


                        // EXIF is filled even when file creation failed, so directExifDataString
                        // can still be built for a requesting app.
                        exifData.location = MyLocationManager.getInstance().getLocation();

                        exifData.appName = getString(R.string.app_name);
                        exifData.cameraName = theCameraBody.getCameraName();
                        exifData.fileName = fileName;
                        exifData.frame = frameExifText;

                        exifData.orient = Pair.create(tiltExifString, pitchExifString);

                        exifData.theFL = theFL;

                        directExifDataString = exifData.cameraName + "\nf = " + exifData.theFL + "mm\n" + WriteExifData.sFormatter.format(new Date(System.currentTimeMillis())) + "\n" + exifData.getExtraInfo();

                        if (saveSuccess == 0) {

                            OutputStream fos = null;
                            try {

                                // On Android 10+ the image is inserted through MediaStore into
                                // Pictures/MagicViewFinder. This path always writes there, even
                                // with a requesting app, and is always named .jpg. picFile is
                                // still used later for the media scan.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                    String timeStamp = sdf.format(new Date());
                                    String imageFileName = "IMG_" + timeStamp;

                                    ContentResolver resolver = getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName + ".jpg");
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "MagicViewFinder");

                                    Uri imageUri1 = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    fos =  resolver.openOutputStream(imageUri1);

                                    if (mRequestingAppUri == null) {
                                        Utils.setLastScannedImageUri(imageUri1);
                                    }

                                } else {
                                    fos = (mRequestingAppUri == null) ? new FileOutputStream(picFile) : getContentResolver().openOutputStream(mRequestingAppUri);

                                    if (mRequestingAppUri == null) {
                                        Utils.setLastScannedImageUri(Uri.fromFile(picFile));
                                    }
                                }

                                // Captures for a requesting app are always JPEG at quality 90. PNG
                                // is used only for the app's own saves with the PNG option on.
                                if (isDestinationFileJPG || mRequestingAppUri != null) {
                                    temporarilyBMP.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                                } else {
                                    temporarilyBMP.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                saveSuccess = 1;
                                if (!UserStatus.universalVersion) {
                                    sendAdMobMessage("ERROR WRITING FILE: ");
                                    if (!isExternalStorageWritable()) {
                                        utils.snackBarLong(getString(R.string.ext_mem_not_writable_warning));
                                    }
                                }
                            } finally {
                                // Close errors also mark the save as failed, because the data may
                                // not have reached storage.
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (!UserStatus.universalVersion) {
                                            sendAdMobMessage("ERROR FLUSHING/SYNCING/CLOSING FILE: ");
                                        }
                                        saveSuccess = 1;
                                    }
                                }
                            }



                        }


                        // The media scan makes the file visible in the gallery. The success
                        // feedback, the EXIF write and the thumbnail animation all run in its
                        // completion callback, not here.
                        if (saveSuccess == 0) {
                            try {
                                MediaScannerConnection.scanFile(
                                        grandContext,
                                        new String[]{picFile.getAbsolutePath()},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, final Uri uri) {

                                                String notice = getString(R.string.toInternalMemory);

                                                if (extMemory) {
                                                    notice = getString(R.string.toGallery);
                                                }


                                                saveCount++;


                                                // EXIF is written only for JPEG output, in the
                                                // background, after the file has been scanned.
                                                if (!Global.use_png_format) { // if file format == .jpg
                                                    ex = new ExifWriteExecutor();
                                                    ex.execute(new WriteExifData(exifData));
                                                }


                                                if (!UserStatus.universalVersion) {
                                                    sendAdMobMessage("FILE OK: ");
                                                }

                                                try {
                                                    if (lastSavedImageButton != null) {

                                                        lastSavedImageButton.post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                lastSavedImageButton.setImageBitmap(smallBitmap);
                                                                lastSavedImageButton.setVisibility(View.INVISIBLE);

                                                                // The fly-in distance is half the preview width,
                                                                // limited to 100–600. Values below 100 fall back to
                                                                // 600. If the width cannot be read, 200 is used.
                                                                int k = 600;
                                                                try {
                                                                    k = preview.getActualPreviewWidth() / 2;
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    k = 200;
                                                                }

                                                                if (k < 100) k = 600;
                                                                if (k > 600) k = 600;

                                                                AnimationSet set = new AnimationSet(grandContext, null);

                                                                AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
                                                                set.addAnimation(a2);

                                                                TranslateAnimation translate = new TranslateAnimation(-k, 0, -k * 9 / 12, 0);
                                                                set.addAnimation(translate);

                                                                ScaleAnimation scale = new ScaleAnimation(10.4f, 1, 10.4f, 1);

                                                                set.addAnimation(scale);

                                                                RotateAnimation rotate = new RotateAnimation(0, 0);

                                                                set.addAnimation(rotate);

                                                                set.setDuration(1000);
                                                                set.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {}

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {

                                                                        // The button stays invisible during the animation,
                                                                        // and becomes visible once the animation ends.
                                                                        lastSavedImageButton.setVisibility(View.VISIBLE);

                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {}
                                                                });
                                                                lastSavedImageButton.startAnimation(set);


                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (lastSavedImageButton != null) {
                                                        lastSavedImageButton.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                lastSavedImageButton.setVisibility(View.INVISIBLE);
                                                            }
                                                        });
                                                    }
                                                }

                                            }
                                        });

                            } catch (Exception e) {
                                if (lastSavedImageButton != null) {

                                    lastSavedImageButton.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            lastSavedImageButton.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }

                        }


                    }


                    String tstring = "";

                    if (insufficientMemory) {
                        tstring += getString(R.string.out_of_memory);
                    }


                    // Any failure shows the "not saved" message and hides the thumbnail button.
                    if (saveSuccess != 0 || insufficientMemory || crashed) {

                        utils.snackBarLong(getString(R.string.notSaved) + tstring);

                        if (lastSavedImageButton != null) {
                            lastSavedImageButton.post(new Runnable() {
                                @Override
                                public void run() {

                                    lastSavedImageButton.setVisibility(View.INVISIBLE);
                                }
                            });
                        }


                    }

                    if (mRequestingAppUri == null) {
                        setInvis();
                    }

                    if (!mMaterialDesign.isEnabled()) {
                        captureButton.setActivated(true);
                        captureButton.setClickable(true);
                    } else {
                        fab.setActivated(true);
                        fab.setClickable(true);
                    }


                    // The tint reset runs on the UI thread through the preview's message queue,
                    // because this code may run off it.
                    preview.post(new Runnable() {

                        @Override
                        public void run() {

                            FullscreenActivity.this.fab.setBackgroundTintList(ColorStateList.valueOf(grandContext.getResources().getColor(R.color.my_accent)));
                        }
                    });


                    // For an external request, the EXIF summary is returned as an extra and the
                    // activity closes after the save.
                    if (mRequestingAppUri != null) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("direct_exif_key", directExifDataString);

                        FullscreenActivity.this.mActivity.setResult(Activity.RESULT_OK, returnIntent);

                        ((FullscreenActivity) mActivity).onPause();
                        ((FullscreenActivity) mActivity).onStop();
                        ((FullscreenActivity) mActivity).onDestroy();

                        FullscreenActivity.this.mActivity.finish();
                    }
                }


            });

            try {
                // The runnable executes synchronously on the camera callback thread because run()
                // is called instead of start(), so the capture buttons re-enabled above can
                // trigger a new capture only after this whole save pipeline returns. Only
                // OutOfMemoryError is caught here; the runnable catches its own exceptions and
                // throwables around image processing.
                t.run();
            } catch (java.lang.OutOfMemoryError e) {

                utils.snackBarLong("ERROR: low memory in your device");

            }
        }

    };


}
