/*
 * Drives CameraActivity through Robolectric against the CameraDevice shadow, checking each screen
 * job by clicks, touches, back presses, sensor events and clock advances. Every test must call
 * launch or build the controller itself, so that tearDown has a controller to pause, stop and
 * destroy. setUp gives each run two cameras, a one-colour 470x320 JPEG as what the camera takes,
 * and rotation 0. Photo tests press the shutter, then poll until ShowImgActivity is started and
 * read its bitmap, because the photo is made off the main thread. Several tests rely on state in
 * EffectSettings and static fields carrying across launches.
 */
package net.prisario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.lggnine.paulolw.R;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.activity.ShowImgActivity;
import net.prisario.camera.data.filter.FilterResources;
import net.prisario.engine.camera.CameraIds;
import net.prisario.settings.EffectSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the camera screen, run through CameraActivity as the app joins it, on Robolectric's
 * default 320x470 px screen (1:1 covers hide 75 px top and bottom, 4:3 ones 23 px).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class CameraActivityTest {
    /**
     * Reassigned by each launch, so tearDown shuts down only the activity built last; tests that
     * destroy and relaunch shut down the first activity themselves.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        CameraDevice.addCameras();
        // CameraIds reads the cameras once per run: here, with both present.
        assertEquals(1, CameraIds.frontCameraId);
        // Landscape 470x320 is the 320x470 screen turned sideways, so crop and rotation tests can
        // check photo sizes against 320 and 470.
        CameraDevice.setPicture(470, 320, Color.rgb(200, 120, 60));
        // rotation is static and keeps whatever an earlier test's sensor events left, so it is
        // reset here to make the other tests' photos come out at rotation 0.
        CameraActivity.rotation = 0;
    }

    @After
    public void tearDown() {
        // Needs controller to be set, so a test that neither launches nor builds one fails here.
        controller.pause().stop().destroy();
    }

    private void launch() {
        // setup runs create, start and resume and makes the activity visible, so the preview is
        // already running when assertions begin.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float y) {
        // Sends a single-pointer event at x = 100 with down and event times 0; only the action and
        // y vary, which is all the drag and tap tests need.
        activity.findViewById(R.id.glsurfaceview_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    private int icon(int id) {
        // Reads which drawable resource the ImageView's current image was loaded from, so icon
        // state can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.tab_filter_list);
    }

    private ShadowCamera camera() {
        // Wraps the camera most recently opened through CameraDevice.open, so after a switch it is
        // the newly opened one.
        return shadowOf(CameraDevice.lastOpened);
    }

    private Bitmap takePhoto() throws InterruptedException {
        click(R.id.ivShutter);
        return awaitPhoto();
    }

    // The photo is made on another thread: waits until ShowImgActivity is started with it, and
    // returns what that shows.
    private Bitmap awaitPhoto() throws InterruptedException {
        // peek leaves the intent queued, and the loop ends when one appears or after 500 rounds,
        // about 10 s of real sleep. Each round idles the main looper 10 ms so results posted back
        // from the worker run, and sleeps so the worker thread gets time.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle(10);
            Thread.sleep(10);
        }
        // get removes the intent from the queue, so a later getNextStartedActivity returns null
        // unless another activity is started; the double-shutter check relies on this.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImgActivity.class.getName(), intent.getComponent().getClassName());
        // Starts ShowImgActivity with the very same intent, so the bitmap read back is exactly the
        // one the app would show.
        ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
        return ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_show_img)).getDrawable()).getBitmap();
    }

    @Test
    public void launchShowsTabsAndFrontPreviewWithZoomBar() {
        launch();
        assertEquals(25, tabs().getTabCount());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera().isPreviewing());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.vsb)).getMax());
        assertEquals("0", ((TextView) activity.findViewById(R.id.adv_num)).getText().toString());
    }

    @Test
    public void switchOpensTheOtherCameraAndTheNextLaunchKeepsIt() {
        launch();
        click(R.id.switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera().isPreviewing());
        // The chosen camera outlives the destroyed activity: the new launch opens camera 0 again
        // rather than the front camera.
        controller.pause().stop().destroy();
        launch();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void oneCameraHidesSwitchAndIsOpened() {
        // Drops both cameras from setUp and lists only a back camera. CameraIds still holds the
        // front id read earlier, yet launch must open camera 0 and hide the switch button.
        ShadowCamera.clearCameraInfo();
        CameraDevice.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_camera).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void backClosesTheFilterBarFirstThenExits() {
        launch();
        click(R.id.btn_camera_filter);
        idle(500);
        // An open filter bar is moved up by more than its own height; 500 ms covers the animation.
        assertTrue(tabs().getTranslationY() < -tabs().getHeight());
        activity.onBackPressed();
        idle(500);
        assertEquals(0, tabs().getTranslationY(), 0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsAndRandomPickFilters() {
        launch();
        tabs().getTabAt(3).select();
        assertEquals(3, EffectSettings.getFilter());
        Set<Integer> shown = new HashSet<>();
        // The set reaching 25 means the 25 presses hit all 25 filters, none twice.
        for (int i = 0; i < 25; i++) {
            click(R.id.iv_random_filter_btn);
            shown.add(EffectSettings.getFilter());
        }
        assertEquals(25, shown.size());
        TextView name = (TextView) activity.findViewById(R.id.filter_text);
        assertEquals(activity.getString(FilterResources.getNameRes(EffectSettings.getFilter())), name.getText().toString());
        assertEquals(EffectSettings.getFilter(), tabs().getSelectedTabPosition());
        // The filter name label hides about 2 s after a pick; 2100 ms gives some margin.
        idle(2100);
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void vignetteAndLensBlurLevels() {
        launch();
        click(R.id.iv_vignette);
        assertTrue(EffectSettings.isVignetteEnabled());
        assertEquals(R.drawable.icon_vignette_on, icon(R.id.iv_vignette));
        click(R.id.iv_vignette);
        assertFalse(EffectSettings.isVignetteEnabled());
        assertEquals(R.drawable.icon_vignette, icon(R.id.iv_vignette));

        // The first press only shows the blur panel (alpha 1) without enabling blur. A level
        // button turns blur on, high as level 1 and low as level 0, and pressing the icon again
        // turns it off.
        click(R.id.iv_lens_blur);
        assertFalse(EffectSettings.isLensBlurEnabled());
        assertEquals(1, activity.findViewById(R.id.lens_blur_layout).getAlpha(), 0);
        click(R.id.high);
        assertTrue(EffectSettings.isLensBlurEnabled());
        assertEquals(1, EffectSettings.getLensBlurLevel());
        assertEquals(R.drawable.icon_lensblur_on, icon(R.id.iv_lens_blur));
        click(R.id.low);
        assertEquals(0, EffectSettings.getLensBlurLevel());
        click(R.id.iv_lens_blur);
        assertFalse(EffectSettings.isLensBlurEnabled());
        assertEquals(R.drawable.icon_lensblur, icon(R.id.iv_lens_blur));
    }

    @Test
    public void tappingThePreviewClosesTheBarAndShowsTheBlurPanel() {
        launch();
        click(R.id.iv_lens_blur);
        click(R.id.high);
        click(R.id.btn_camera_filter);
        // 3 s after the filter bar opens, the blur panel's level buttons are disabled.
        idle(3000);
        View high = activity.findViewById(R.id.high);
        assertFalse(high.isEnabled());
        // A tap at y = 300 with no movement between down and up closes the bar and brings the blur
        // panel back, enabled.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_UP, 300);
        idle(500);
        assertTrue(high.isEnabled());
        assertEquals(1, activity.findViewById(R.id.lens_blur_layout).getAlpha(), 0);
        assertEquals(0, tabs().getTranslationY(), 0);
    }

    @Test
    public void timerCyclesAndCountsDownToAPhoto() throws InterruptedException {
        launch();
        // Each delay press steps through 2 s, 5 s, 10 s, then off; the extra press after the loop
        // selects 2 s again.
        int[] icons = {R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer};
        for (int expected : icons) {
            click(R.id.iv_delay);
            assertEquals(expected, icon(R.id.iv_delay));
        }
        click(R.id.iv_delay);
        click(R.id.ivShutter);
        idle(0);
        TextView countdown = (TextView) activity.findViewById(R.id.tv_counting_down);
        assertEquals("2", countdown.getText().toString());
        // A press during the countdown only shows a toast; it neither restarts the count nor takes
        // an extra photo.
        click(R.id.ivShutter);
        assertEquals(activity.getText(R.string.count_down), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals("1", countdown.getText().toString());
        // One second in, no photo has been started yet. The photo comes only after the second
        // second, when the label hides.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1000);
        assertEquals(View.GONE, countdown.getVisibility());
        assertNotNull(awaitPhoto());
    }

    @Test
    public void coversCycleAndPhotoIsCroppedFilteredAndSavedOnce() throws InterruptedException {
        launch();
        View topCover = activity.findViewById(R.id.top_view_cover);
        // From the launch state, rate presses cycle 4:3 (icon_rate_rect, 23 px covers), then 1:1
        // (icon_rate_squre, 75 px = (470 − 320) / 2), then full (0 px); 400 ms lets each change
        // finish.
        click(R.id.iv_show_rate);
        idle(400);
        assertEquals(R.drawable.icon_rate_rect, icon(R.id.iv_show_rate));
        assertEquals(23, topCover.getLayoutParams().height);
        click(R.id.iv_show_rate);
        idle(400);
        assertEquals(R.drawable.icon_rate_squre, icon(R.id.iv_show_rate));
        assertEquals(75, topCover.getLayoutParams().height);

        tabs().getTabAt(2).select(); // mono
        // At 1:1 the 470x320 picture comes out 320x320. The mono filter must bring red and blue
        // within 8 of each other, and red within 8 of 133.
        Bitmap photo = takePhoto();
        assertEquals(320, photo.getWidth());
        assertEquals(320, photo.getHeight());
        int pixel = photo.getPixel(160, 160);
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
        assertTrue(Math.abs(Color.red(pixel) - 133) < 8);
        // A second press within 2 s takes no photo.
        click(R.id.ivShutter);
        // The real sleep gives a worker thread time to run, and idle lets any result reach the
        // main thread before checking that no activity was started.
        Thread.sleep(300);
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Camera");
        // Only the first photo was written to Pictures/Camera.
        assertEquals(1, folder.list().length);

        click(R.id.iv_show_rate);
        idle(400);
        assertEquals(R.drawable.icon_rate_full, icon(R.id.iv_show_rate));
        assertEquals(0, topCover.getLayoutParams().height);
    }

    @Test
    public void photoTakesTheEffectsAndFourToThreeCrop() throws InterruptedException {
        launch();
        click(R.id.iv_show_rate);
        click(R.id.iv_vignette);
        click(R.id.iv_lens_blur);
        click(R.id.high);
        Bitmap photo = takePhoto();
        assertEquals(320, photo.getWidth());
        // One rate press gives 4:3: 470 − 2 × 23 = 424 px high, at the full 320 px width.
        assertEquals(470 - 46, photo.getHeight());
        // The vignette darkens the corner: its red must be more than 60 below the centre's, and
        // (160, 212) is the middle of 320x424.
        assertTrue(Color.red(photo.getPixel(2, 2)) < Color.red(photo.getPixel(160, 212)) - 60);
    }

    @Test
    public void draggingZoomsOneStepPer60PxWithinRange() {
        launch();
        // Launch leaves zoom at 5, although CameraDevice starts the parameters at 0.
        assertEquals(5, CameraDevice.lastOpened.getParameters().getZoom());
        // Dragging up 61 px, from 400 to 339, raises zoom one step and shows the bar. Moving back
        // toward the start lowers it: at 350 zoom stays 6, and at 400 it returns to 5.
        touch(MotionEvent.ACTION_DOWN, 400);
        touch(MotionEvent.ACTION_MOVE, 339);
        assertEquals(6, CameraDevice.lastOpened.getParameters().getZoom());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vsb).getVisibility());
        touch(MotionEvent.ACTION_MOVE, 350);
        assertEquals(6, CameraDevice.lastOpened.getParameters().getZoom());
        touch(MotionEvent.ACTION_MOVE, 400);
        assertEquals(5, CameraDevice.lastOpened.getParameters().getZoom());
        // Moves to 339, 278, 217, 156, 95 and 34. Six more steps from 5 would pass 10, so zoom
        // stops at CameraDevice's max-zoom of 10.
        for (int y = 339; y > 0; y -= 61) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        assertEquals(10, CameraDevice.lastOpened.getParameters().getZoom());
        // The bar becomes INVISIBLE, not GONE, within 3 s of the last drag.
        idle(3000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vsb).getVisibility());
    }

    @Test
    public void albumOpensTheGallery() {
        launch();
        // The gallery is opened by a MAIN intent with the APP_GALLERY category.
        click(R.id.btn_camera_album);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void beautyIsRestoredTwoSecondsAfterTheNextLaunch() {
        launch();
        // Tab 1 is picked only after the launch's own 2 s delay has passed.
        idle(2100);
        tabs().getTabAt(1).select();
        controller.pause().stop().destroy();
        // Destroying leaves the filter at 0. The new launch shows 0 at first, and only after about
        // 2 s puts filter 1 back and selects its tab.
        assertEquals(0, EffectSettings.getFilter());
        launch();
        assertEquals(0, EffectSettings.getFilter());
        idle(2100);
        assertEquals(1, EffectSettings.getFilter());
        assertEquals(1, tabs().getSelectedTabPosition());
    }

    @Test
    public void accelerometerTurnsPhotosUpright() throws InterruptedException {
        // Built without setup, so the accelerometer exists before create registers the activity's
        // listener.
        controller = Robolectric.buildActivity(CameraActivity.class);
        activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.setup();
        // Each row is x, y, z in m/s². A flat reading (0, 0, 9.8) and the diagonal (−7, 7, 0) keep
        // the previous 90, while (0.5, 9.8, 0) gives 0.
        float[][] events = {{-9.8f, 0, 0}, {-7, 7, 0}, {0, 0, 9.8f}, {0, -9.8f, 0}, {9.8f, 0, 0}, {0.5f, 9.8f, 0}};
        int[] rotations = {90, 90, 90, 180, 270, 0};
        for (int i = 0; i < events.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(events[i]).build());
            idle(0);
            assertEquals(rotations[i], CameraActivity.rotation);
            if (i == 0) {
                // At rotation 90 the photo keeps the picture's landscape 470x320, while the other
                // tests, at rotation 0, get 320-wide photos.
                Bitmap photo = takePhoto();
                assertEquals(470, photo.getWidth());
                assertEquals(320, photo.getHeight());
            }
        }
        // The listener is let go while paused and registered again on resume.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }
}
