/*
 * Runs the camera screen: it builds a CameraEngine over a GL preview surface, routes the control
 * buttons through one onClick switch, and writes effect choices (filter, vignette, lens blur) into
 * EffectSettings before calling camera.refresh. Drags on the preview step the zoom seek bar and
 * the camera zoom together, while tabs and a shuffled index list choose among 25 filters. Shooting
 * passes a 2-second shutter cooldown and an optional Handler-driven countdown, then opens
 * ShowImgActivity with the saved file path. Lifecycle methods pause and resume the preview and the
 * accelerometer listener, and onDestroy resets the shared effect state, saving only whether filter
 * 1 was active so a later onResume can restore it.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import camera.lggnine.paulolw.R;

import com.analytics.agent.Analytics;
import com.prisario.ads.AdLauncher;
import com.prisario.appwall.AdManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.data.filter.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.engine.camera.BitmapLogger;
import net.prisario.engine.camera.CameraEngine;
import net.prisario.engine.camera.CameraIds;
import net.prisario.engine.storage.PhotoStorage;
import net.prisario.settings.EffectSettings;
import net.prisario.settings.RateHelper;
import net.prisario.settings.RateListener;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Camera ids start at -1 and are read from CameraIds only on the first switch toward that
     * facing; later switches reuse the cached value.
     */
    private int backCameraId = -1;
    private int frontCameraId = -1;
    private ImageButton appwallButton;
    private ImageButton timerButton;
    private ImageButton vignetteButton;
    private ImageButton lensBlurButton;
    private ImageButton rateButton; // 评分按钮显示比例
    private TabLayout filterTabs;
    private TextView filterText; // 滤镜名
    private TextView advNumText;// 定制数字
    private ProgressBar shutterProgress;
    private TextView countdownText;
    private AdManager adManager;
    private RelativeLayout appwallLayout;
    private View bottomCover;
    private View topCover;
    /**
     * Extra distance, beyond the tabs' own height, that the filter tabs travel when shown. It is
     * measured after layout in initCamera as the bottom bar height plus 10 px, so it stays 0 until
     * that posted runnable runs.
     */
    private int filterBarHeight;
    /**
     * Filter indexes still to be handed out by the random button. Each press consumes the head,
     * and the list is rebuilt only when empty, so all 25 filters come up once per round before any
     * repeats.
     */
    private List<Integer> randomFilterOrder;    // 随机滤镜顺序表
    /**
     * Set in onCreate from the physical screen diagonal; it picks both the activity layout and the
     * tab item layout.
     */
    private boolean smallScreen = false;

    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationListener orientationListener;

    /**
     * Total heights of the masking covers for 1:1 and 4:3 framing; each show*Cover method splits
     * the value evenly between the top cover view and the bottom cover view.
     */
    private int squareOffset;
    private int rectOffset;
    private int screenWidth;
    private int screenHeight;

    private SharedPreferences preferences;

    private boolean frontCamera;
    private boolean filterBarShown;

    private VerticalSeekBar zoomSeekBar;
    /**
     * maxZoom and zoomOffset come from the engine's max and min zoom. The seek bar spans maxZoom -
     * zoomOffset steps, and progress p is sent to the camera as p - |zoomOffset|.
     */
    private int zoomValue;
    private int maxZoom;
    private int zoomOffset;

    // 重力传感器
    public static int rotation;

    // 当前运行的相机引擎
    private CameraEngine camera;

    /**
     * countdownTotal holds the chosen delay in seconds. countdownLeft counts it down and is
     * restored from countdownTotal after each shot and in onStop. countingDown blocks new shutter
     * presses, and timerEnabled is true when the delay is above zero.
     */
    private int countdownLeft;
    private int countdownTotal;
    private Handler countdownHandler;
    private boolean countingDown;
    private boolean timerEnabled;

    private boolean vignetteOn;

    private boolean lensBlurOn;
    private LinearLayout lensBlurLayout;
    private TextView highLensText;
    private TextView lowLensText;


    /**
     * Raw screen position used as the reference for zoom steps; ACTION_DOWN sets it, and each zoom
     * step moves touchY to the current finger position.
     */
    float touchX = 0;
    float touchY = 0;

    // 上一次zoom值
    public static int lastZoom;

    /**
     * Any tab selection, by touch or by select(), goes into selectFilter without showing the name;
     * reselecting the current tab does nothing.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectFilter(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Applies the filter position to EffectSettings and refreshes the engine, optionally flashing
     * the filter name for 2 seconds. Removing the pending hide task first restarts the full
     * 2-second window when names are shown in quick succession. Selecting the tab here fires
     * tabListener, which calls this method again with showName false and writes the same filter.
     */
    private void selectFilter(int position, boolean showName) {

        if (showName) {
            hideHandler.removeCallbacks(hideFilterTextTask);
            String filterName = getString(FilterResources.getNameRes(position));
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(filterName);
            hideHandler.postDelayed(hideFilterTextTask, 2000);
        }
        if (filterTabs.getTabAt(position) != null) {
            filterTabs.getTabAt(position).select();// 选中该tab
        }
        // Settings are written only when the engine exists, so a call made before initCamera moves
        // the tab but changes no effect.
        if (camera != null) {
            EffectSettings.setFilter(position);
            camera.refresh();
        }
    }

    /**
     * Runs once per second on countdownHandler. With a 2-second delay it shows "2", shows "1" one
     * second later, and on the third run hides the text, restores countdownLeft from
     * countdownTotal and shoots, so the photo is taken about 2 seconds after the first run.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownLeft > 0) {
                countingDown = true;
                countdownText.setText(String.valueOf(countdownLeft));
                countdownLeft--;
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                countdownText.setVisibility(View.GONE);
                countdownLeft = countdownTotal;

                takePicture();

                countingDown = false;
            }
        }
    };

    /**
     * Shoots only when the engine exists and the cooldown allows it; a press within 2 seconds of
     * the last accepted shot is dropped without any message.
     */
    private void takePicture() {
        if (camera != null && !isShutterCoolingDown()) {
            lastShutterTime = System.currentTimeMillis();
            Log.e("!", "点击 开始计时:" + lastShutterTime);
            File photoFile = PhotoStorage.createPhotoFile();
            // The photo file may be null. In that case a null save path goes to the engine and to
            // ShowImgActivity as the "filePath" extra.
            String savedPath = photoFile == null ? null : photoFile.getAbsolutePath();

            camera.setSavePath(savedPath);

            camera.takePicture(new CameraEngine.CaptureCallback() {

                @Override
                public void onCaptured(Bitmap captureBitmap) {
                    BitmapLogger.log("bitmap", captureBitmap);
                    Intent intent = new Intent();
                    intent.setClass(CameraActivity.this, ShowImgActivity.class);
                    intent.putExtra("filePath", savedPath);
                    startActivity(intent);
                    // 切换动画效果
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    shutterProgress.setVisibility(View.GONE);
                }
            }, frontCamera);
        }
    }

    /**
     * 初始化相机引擎
     */
    private void initCamera() {
        // Builds the engine, reads its zoom range, attaches the preview touch handlers and binds
        // every control. It needs the layout inflated and preferences loaded first, which onCreate
        // does before calling it.
        SwitchGLSurfaceView cameraPreviewGlSurfaceView = findViewById(R.id.glsurfaceview_camera);
        // 获取屏幕尺寸（宽）
        screenWidth = App.getScreenWidth();
        // 获取屏幕尺寸（高）
        screenHeight = App.getScreenHeight();
        // 1:1 图片高度
        squareOffset = screenHeight - screenWidth;
        // 4:3 图片高度
        rectOffset = screenHeight - screenWidth / 3 * 4;
        // 1.相机准备
        camera = new CameraEngine(this, cameraPreviewGlSurfaceView, screenWidth, screenHeight, squareOffset, rectOffset, preferences);
        // 2.显示摄像头
        camera.refresh();

        camera.startPreview();

        maxZoom = camera.getMaxZoom();
        zoomOffset = camera.getMinZoom();
        // Starting progress is |minZoom|, which maps to camera zoom 0 under p - |zoomOffset|.
        zoomValue = Math.abs(zoomOffset);
        // 3.点击 不同区域,zoom,美颜显示
        cameraPreviewGlSurfaceView.setSwitchFilter(new SwitchGLSurfaceView.SwitchListener() {
            @Override
            public void onSwitch() {
                hideFilterBar();
                hideZoomBar();
                if (EffectSettings.isLensBlurEnabled()) {
                    showLensBlur();
                }
            }
        });
        // 4.滑动效果
        cameraPreviewGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps this view receiving the whole gesture, so
                // later MOVE events reach this handler.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideFilterBar();
                        hideZoomBar();
                        if (EffectSettings.isLensBlurEnabled()) {
                            showLensBlur();
                        }

                        // Raw coordinates keep the reference point in screen space, independent of
                        // the view's position.
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;

                    // 5.滑动 显示进度条
                    case MotionEvent.ACTION_MOVE:
                        hideZoomBar();
                        if (EffectSettings.isLensBlurEnabled()) {
                            showLensBlur();
                        }
                        // Steps continue from the seek bar's current progress, so a drag picks up
                        // wherever the bar already is.
                        int currentZoom = zoomSeekBar.getProgress();

                        float newY = event.getRawY();
                        // A finger moving more than 60 px below the reference lowers zoom by one
                        // step, and the reference then jumps to the finger. For example, with
                        // touchY 500, a MOVE at 561 gives one step down and touchY becomes 561.
                        // Each event yields at most one step per direction.
                        if (newY > touchY + 60) {
                            Log.i("changle-actionMove", "----");
                            currentZoom -= 1;
                            if (currentZoom < 0) {
                                currentZoom = 0;
                            }

                            zoomSeekBar.setProgress(currentZoom);
                            // With min zoom -3, progress 0 sends setZoom(-3) and progress 3 sends
                            // setZoom(0). Here zoomValue receives the mapped camera value rather
                            // than the progress.
                            camera.setZoom(currentZoom - Math.abs(zoomOffset));
                            zoomValue = currentZoom - Math.abs(zoomOffset);
                            touchY = newY;
                        }

                        // A finger moving more than 60 px above the reference raises zoom by one
                        // step, capped at the seek bar maximum.
                        if (newY + 60 < touchY) {
                            Log.i("changle-actionMove", "++++");
                            currentZoom += 1;
                            if (currentZoom > zoomSeekBar.getMax()) {
                                currentZoom = zoomSeekBar.getMax();
                            }

                            zoomSeekBar.setProgress(currentZoom);
                            camera.setZoom(currentZoom - Math.abs(zoomOffset));
                            zoomValue = currentZoom - Math.abs(zoomOffset);
                            touchY = newY;
                        }
                        break;
                }
                return true;
            }
        });
        // 6.前后置摄像头 切换
        ImageButton switchCameraButton = findViewById(R.id.switch_camera);
        // The switch button is hidden on devices that report a single camera.
        if (camera.getCameraCount() > 1) {
            switchCameraButton.setOnClickListener(this);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }
        // 7.滤镜图标
        ImageButton showFilterButton = findViewById(R.id.btn_camera_filter);
        showFilterButton.setOnClickListener(this);
        // 8.图片浏览
        ImageButton gotoAlbumButton = findViewById(R.id.btn_camera_album);
        gotoAlbumButton.setOnClickListener(this);

        appwallButton = findViewById(R.id.btn_appwall);
        appwallButton.setOnClickListener(this);
        // 10.相机快门
        ImageButton takePhotoButton = findViewById(R.id.ivShutter);
        takePhotoButton.setOnClickListener(this);
        shutterProgress = findViewById(R.id.pb_taking_pic);
        // 11.垂直进度条
        zoomSeekBar = findViewById(R.id.vsb);
        zoomSeekBar.setClickable(false);
        zoomSeekBar.setFocusable(false);
        // 12.延迟拍摄
        timerButton = findViewById(R.id.iv_delay);
        timerButton.setOnClickListener(this);
        // vignette
        vignetteButton = findViewById(R.id.iv_vignette);
        vignetteButton.setOnClickListener(this);
        // lens blur
        lensBlurButton = findViewById(R.id.iv_lens_blur);
        lensBlurButton.setOnClickListener(this);

        // 13. filter name text
        filterText = findViewById(R.id.filter_text);
        filterText.setVisibility(View.GONE);
        // 14.设置底部相机滤镜选择tab
        filterTabs = findViewById(R.id.tab_filter_list);
        // 15.一共25个滤镜
        for (int i = 0; i < 25; i++) {
            TabLayout.Tab tab = filterTabs.newTab();
            if (smallScreen) {
                tab.setCustomView(R.layout.item_tab);
            } else {
                tab.setCustomView(R.layout.item_tab_xl);
            }
            tab.setText(FilterResources.getNameRes(i));
            tab.setIcon(FilterResources.getIconRes(i));
            filterTabs.addTab(tab);
        }
        // 16.滤镜tab选中，根据位置切换滤镜
        filterTabs.addOnTabSelectedListener(tabListener);
        // 17.相机随机滤镜图标
        ImageButton randomFilterButton = findViewById(R.id.iv_random_filter_btn);
        randomFilterButton.setOnClickListener(this);
        countdownText = findViewById(R.id.tv_counting_down);
        // 19.显示拍摄比例 - ImageButton
        rateButton = findViewById(R.id.iv_show_rate);
        rateButton.setOnClickListener(this);
        bottomCover = findViewById(R.id.bottom_view_cover);
        topCover = findViewById(R.id.top_view_cover);
        final RelativeLayout bottomLayout = findViewById(R.id.rl_bottom);
        // The height is read in a posted runnable because the bottom layout has no measured size
        // yet during onCreate.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                filterBarHeight = bottomLayout.getHeight() + 10;
            }
        });
        lensBlurLayout = findViewById(R.id.lens_blur_layout);
        // The blur panel starts transparent but laid out; hideLensBlur makes it opaque when it is
        // needed.
        lensBlurLayout.setAlpha(0);
        highLensText = findViewById(R.id.high);
        lowLensText = findViewById(R.id.low);
        highLensText.setOnClickListener(this);
        lowLensText.setOnClickListener(this);

        appwallLayout = findViewById(R.id.appwall_layout);
        AdLauncher.getInstance().show(this, 0, 3000);
    }

    /**
     * Time in milliseconds of the last accepted shutter press. It starts at 0, so the first press
     * is never in cooldown.
     */
    private long lastShutterTime;

    /**
     * Returns true within 2000 ms of the last accepted press. Otherwise it records now as the new
     * press time and returns false. For example, after a press accepted at 10000, a press at 11500
     * returns true and is ignored, and one at 12100 returns false. The method is synchronized, so
     * the check and the update happen as one step.
     */
    private synchronized boolean isShutterCoolingDown() {
        long now = System.currentTimeMillis();
        boolean shutterCoolingDown;
        if (now - lastShutterTime < 2000) {
            shutterCoolingDown = true;
        } else {
            shutterCoolingDown = false;
            lastShutterTime = now;
        }
        return shutterCoolingDown;
    }

    // 隐藏滤镜tab
    private void hideFilterBar() {
        // Animates only when the bar is marked shown. The flag changes only when the animation
        // ends or is cancelled, so during the 100 ms slide it still holds the old value.
        if (filterBarShown) {
            // Slides the tabs from their raised offset back to translationY 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", -filterTabs.getHeight() - filterBarHeight, 0);
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterBarShown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    filterBarShown = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    // 显示滤镜tab
    private void showFilterBar() {
        Log.i("changle", (-filterTabs.getHeight() - filterBarHeight + ""));
        // Raises the tabs by their own height plus filterBarHeight. Unlike hideFilterBar, this
        // runs whether or not the bar is already marked shown.
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", 0, -filterTabs.getHeight() - filterBarHeight);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterBarShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterBarShown = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    /**
     * Grows both covers from 0 to half of rectOffset over 300 ms. The bottom cover gets a top
     * margin of screenHeight minus its height, so its lower edge stays at the screen bottom. With
     * rectOffset 480, each cover ends 240 px tall.
     */
    private void showRectCover() {
        ValueAnimator animator = ValueAnimator.ofInt(0, rectOffset / 2).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer; parsing its text gives the int height used for
                // the layout params.
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, value);
                para.setMargins(0, screenHeight - value, 0, 0);
                bottomCover.setLayoutParams(para);
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofInt(0, rectOffset / 2).setDuration(300);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, value);
                topCover.setLayoutParams(para);
            }
        });

        animator.start();
        animator2.start();
    }

    /**
     * Grows both covers from the 4:3 half height to the 1:1 half height, for example from 240 to
     * 420 px on a 1080 x 1920 screen. It starts from the 4:3 size, not from the covers' current
     * size.
     */
    private void showSquareCover() {
        ValueAnimator animator = ValueAnimator.ofInt(rectOffset / 2, squareOffset / 2).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, value);
                para.setMargins(0, screenHeight - value, 0, 0);
                bottomCover.setLayoutParams(para);
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofInt(rectOffset / 2, squareOffset / 2).setDuration(300);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, value);
                topCover.setLayoutParams(para);
            }
        });

        animator.start();
        animator2.start();
    }

    /**
     * Shrinks both covers from the 4:3 half height to 0, uncovering the full preview; the top
     * cover's margins are zeroed explicitly.
     */
    private void showFullCover() {
        ValueAnimator animator = ValueAnimator.ofInt(rectOffset / 2, 0).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, value);
                para.setMargins(0, screenHeight - value, 0, 0);
                bottomCover.setLayoutParams(para);
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofInt(rectOffset / 2, 0).setDuration(300);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, value);
                para.setMargins(0, 0, 0, 0);
                topCover.setLayoutParams(para);
            }
        });
        animator.start();
        animator2.start();
    }

    /**
     * A bar that is GONE is left alone; setupZoomBar sets that state for cameras without zoom.
     */
    private void hideZoomBar() {
        if (zoomSeekBar.getVisibility() != View.GONE) {
            zoomSeekBar.updateVisibility(true);
        }
    }

    /**
     * When the engine reports zoom, sizes the bar to maxZoom - zoomOffset steps, sends zoomValue
     * to the camera unless it equals |zoomOffset|, and shows zoomValue as progress; with maxZoom 0
     * the bar is removed. For example, max 10 and min -3 give 13 steps, and onResume's zoomValue
     * of 6 sends setZoom(3). The listener set here reacts to nothing, so zoom changes come only
     * from preview drags.
     */
    private void setupZoomBar() {
        if (maxZoom != 0) {
            zoomSeekBar.setMax(maxZoom - zoomOffset);
            if (zoomValue != Math.abs(zoomOffset)) {
                camera.setZoom(zoomValue - Math.abs(zoomOffset));// 设置相机变焦
            }
            zoomSeekBar.setProgress(zoomValue);
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        } else {
            zoomSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables both level labels. Unless the panel is GONE, it also makes the panel opaque and
     * schedules its fade 2 seconds later.
     */
    private void showLensBlur() {
        highLensText.setEnabled(true);
        lowLensText.setEnabled(true);
        if (lensBlurLayout.getVisibility() != View.GONE) {
            hideLensBlur(true);
        }
    }

    /**
     * Cancels a pending fade and any running one, then shows the panel fully opaque. With
     * needDelay true it fades again after 2000 ms; otherwise it stays up.
     */
    public void hideLensBlur(boolean needDelay) {
        lensBlurLayout.removeCallbacks(hideLensBlurTask);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1);
        if (needDelay) {
            lensBlurLayout.postDelayed(hideLensBlurTask, 2000);
        }
    }

    /**
     * Fades the panel to transparent over 1 second and keeps that end state. The labels are
     * disabled so taps on the faded panel do not change the blur level.
     */
    private Runnable hideLensBlurTask = new Runnable() {
        @Override
        public void run() {
            lensBlurLayout.clearAnimation();
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(1000);
            alphaAnim.setFillAfter(true);
            lensBlurLayout.setAnimation(alphaAnim);
            alphaAnim.start();
            highLensText.setEnabled(false);
            lowLensText.setEnabled(false);
        }
    };

    // 切换下一界面 关闭此界面时候 切换动画
    @Override
    public void finish() {
        // Every close of this screen uses the slide-right animation pair, the reverse of the
        // slide-left pair used when it opens.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Same as hideLensBlur, except the fade is posted with no delay, so it starts on the next turn
     * of the message loop.
     */
    public void hideLensBlurNow() {
        lensBlurLayout.removeCallbacks(hideLensBlurTask);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1);
        lensBlurLayout.postDelayed(hideLensBlurTask, 0);
    }

    /**
     * Counts presses of the delay button; its value mod 4 picks the timer step.
     */
    private int timerClickCount = 0;// 记录点击次数
    Handler hideHandler = new Handler();

    /**
     * Hides the name text shown by selectFilter and by the effect toggles.
     */
    private Runnable hideFilterTextTask = new Runnable() {
        @Override
        public void run() {
            if (filterText != null) {
                filterText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns the indexes 0 to 24 in random order.
     */
    public List<Integer> createShuffledIndexes() {
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < 25; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);// 打乱顺序
        return indexes;
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open filter bar. Otherwise the exit ad runs, and finish
        // follows in its callback.
        if (filterBarShown) {
            hideFilterBar();
        } else {
            AdLauncher.getInstance().showOnExit(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * 切换图标变换
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_camera:
                if (camera != null) {
                    // Falls back to the facing constant as the camera id when the cached id is not
                    // available. The chosen facing is saved under "isFront", so onCreate opens the
                    // same side next time.
                    if (frontCamera) {
                        if (backCameraId == -1)
                            backCameraId = CameraIds.backCameraId;
                        camera.switchCamera(camera.isCameraAvailable(backCameraId) ? backCameraId : Camera.CameraInfo.CAMERA_FACING_BACK);
                        frontCamera = false;
                    } else {
                        if (frontCameraId == -1)
                            frontCameraId = CameraIds.frontCameraId;
                        camera.switchCamera(camera.isCameraAvailable(frontCameraId) ? frontCameraId : Camera.CameraInfo.CAMERA_FACING_FRONT);
                        frontCamera = true;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isFront", frontCamera);
                    editor.apply();
                }
                // Each camera has its own zoom range, so the range is read again, progress is
                // reset to the zero-zoom point and the bar is rebuilt.
                maxZoom = camera.getMaxZoom();
                zoomOffset = camera.getMinZoom();
                zoomValue = Math.abs(zoomOffset);
                setupZoomBar();
                camera.refresh();
                break;
            case R.id.iv_vignette:
                // The toggle state is read from EffectSettings, not from vignetteOn, and the
                // effect name is flashed only when turning the vignette on.
                if (EffectSettings.isVignetteEnabled()) {
                    vignetteButton.setImageResource(R.drawable.icon_vignette);
                    vignetteOn = false;
                    if (camera != null) {
                        EffectSettings.setVignetteEnabled(false);
                        camera.refresh();
                    }
                } else {
                    vignetteButton.setImageResource(R.drawable.icon_vignette_on);
                    vignetteOn = true;
                    if (camera != null) {
                        filterText.setVisibility(View.VISIBLE);
                        filterText.setText(getResources().getText(R.string.filter_vignette));
                        hideHandler.postDelayed(hideFilterTextTask, 2000);
                        EffectSettings.setVignetteEnabled(true);
                        camera.refresh();
                    }
                }
                break;
            case R.id.iv_lens_blur:
                // Turning blur off resets both level labels. Turning it on only brings up the
                // level panel; the blur itself is enabled when a level is picked.
                if (EffectSettings.isLensBlurEnabled()) {
                    lensBlurButton.setImageResource(R.drawable.icon_lensblur);
                    lensBlurOn = false;
                    if (camera != null) {
                        EffectSettings.setLensBlurEnabled(false);
                        camera.refresh();
                    }
                    highLensText.setTextColor(Color.parseColor("#ffffff"));
                    lowLensText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    showLensBlur();
                }
                break;

            case R.id.iv_delay:
                // The handler is created here, and timerEnabled becomes true only in this case, so
                // the shutter's countdown path always finds a handler.
                if (countdownHandler == null) {
                    countdownHandler = new Handler();
                }
                // 点击次数
                timerClickCount++;
                // Press cycle: 1 gives 2 s, 2 gives 5 s, 3 gives 10 s, 4 turns the timer off, and
                // the cycle then repeats. countdownTotal keeps the choice so later countdowns can
                // restart from it.
                switch (timerClickCount % 4) {
                    // 0,1,2,3
                    case 0:
                        timerButton.setImageResource(R.drawable.icon_timer);
                        countdownLeft = 0;// 0秒拍摄
                        break;
                    case 1:
                        timerButton.setImageResource(R.drawable.icon_timer2);
                        countdownLeft = 2;
                        break;
                    case 2:
                        timerButton.setImageResource(R.drawable.icon_timer5);
                        countdownLeft = 5;
                        break;
                    case 3:
                        timerButton.setImageResource(R.drawable.icon_timer10);
                        countdownLeft = 10;
                        break;
                    default:
                        countdownLeft = 0;
                        break;

                }
                countdownTotal = countdownLeft;
                timerEnabled = countdownLeft > 0;
                break;
            case R.id.iv_show_rate:
                // RateHelper decides which framing comes next and calls back; each callback swaps
                // the icon and animates the covers to match.
                RateHelper.switchRate(new RateListener() {
                    // 定义 显示拍摄 比例 图标
                    @Override
                    public void onSquare() {
                        rateButton.setImageResource(R.drawable.icon_rate_squre);
                        showSquareCover();
                    }

                    @Override
                    public void onRect() {
                        rateButton.setImageResource(R.drawable.icon_rate_rect);
                        showRectCover();
                    }

                    @Override
                    public void onFull() {
                        rateButton.setImageResource(R.drawable.icon_rate_full);
                        showFullCover();
                    }
                });
                break;

            // Picks blur level 1: marks this label, flashes the effect name, fades the panel at
            // once and enables blur in EffectSettings.
            case R.id.high:
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(getResources().getText(R.string.filter_lens));
                hideHandler.postDelayed(hideFilterTextTask, 2000);
                highLensText.setTextColor(Color.parseColor("#fa9c14"));
                lowLensText.setTextColor(Color.parseColor("#ffffff"));
                hideLensBlurNow();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (camera != null) {
                    EffectSettings.setLensBlurEnabled(true);
                    EffectSettings.setLensBlurLevel(1);
                    camera.refresh();
                }
                break;
            // Same as the high label, but with level 0 and the mark on the low label.
            case R.id.low:
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(getResources().getText(R.string.filter_lens));
                hideHandler.postDelayed(hideFilterTextTask, 2000);
                highLensText.setTextColor(Color.parseColor("#ffffff"));
                lowLensText.setTextColor(Color.parseColor("#fa9c14"));
                hideLensBlurNow();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (camera != null) {
                    EffectSettings.setLensBlurEnabled(true);
                    EffectSettings.setLensBlurLevel(0);
                    camera.refresh();
                }
                break;

            case R.id.btn_camera_album: // 查看图片存储
                hideFilterBar();
                // Opens the device gallery app through the gallery category rather than a screen
                // of this app.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                startActivity(intent);
                break;
            case R.id.btn_appwall:
                AppWall.show(this);
                break;
            case R.id.ivShutter: // 点击 拍照 计时器
                hideFilterBar();
                // While a countdown runs, further presses only show a toast. With a delay set, the
                // countdown task starts at once; otherwise the progress bar appears and the shot
                // is taken directly.
                if (!countingDown) {
                    if (timerEnabled) {
                        countdownText.setVisibility(View.VISIBLE);
                        countdownHandler.post(countdownTask);
                    } else {
                        shutterProgress.setVisibility(View.VISIBLE);
                        takePicture();
                    }
                } else {
                    Toast.makeText(this, getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_camera_filter:
                if (!filterBarShown) {
                    showFilterBar();
                } else {
                    hideFilterBar();
                }
                break;
            case R.id.iv_random_filter_btn: // 随机滤镜
                hideFilterBar();
                // Refills the shuffled order when it is empty; the head index is selected with its
                // name shown and then removed.
                if (randomFilterOrder == null || randomFilterOrder.size() <= 0) {
                    randomFilterOrder = createShuffledIndexes();
                }
                int position = randomFilterOrder.get(0);
                Log.i("changle-random", position + "");
                selectFilter(position, true);
                randomFilterOrder.remove(0);
                break;
            default:
                break;
        }
    }

    /**
     * 打开相机activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1.获取当前手机屏幕大小,手机径,分辨率（densityDpi）
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 2.计算手机屏幕尺寸
        float width = dm.widthPixels / dm.xdpi;
        float height = dm.heightPixels / dm.ydpi;
        // 3.对角线 算小屏和大屏
        double diagonalPixels = Math.sqrt((Math.pow(width, 2) + Math.pow(height, 2)));
        smallScreen = diagonalPixels < 6.5;
        if (smallScreen) {
            setContentView(R.layout.activity_camera);
        } else {
            setContentView(R.layout.activity_camera_xl);
        }
        // 4.AppWall
        AppWall.init(getApplicationContext(), new AppWallOptions()
                .setCloseAds(false)
                .setStyle(0)
                .setChangeColor(false)
        );
        advNumText = findViewById(R.id.adv_num);
        advNumText.setText(AppWall.getAdNumber(this));
        // Updates the count text whenever the ad manager reports a new number; the manager is
        // unregistered in onDestroy.
        adManager = new AdManager(new AdManager.AdCallback() {

            @Override
            public void onNumberChanged(String num) {
                advNumText.setText("" + num);
            }
        });
        adManager.register(this);
        // 切换动画效果
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // Preferences must be loaded before initCamera because the engine is built with them; the
        // facing defaults to front when nothing is saved.
        preferences = getSharedPreferences("front_rear", MODE_PRIVATE);
        // 5.前置摄像头
        frontCamera = preferences.getBoolean("isFront", true);
        EffectSettings.init(this);
        // 6.初始化相机
        initCamera();
        // 7.重力传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener is registered in onResume and let go in onPause.
        orientationListener = new OrientationListener(sensorHandler);
        // Each creation starts a fresh shuffled round of filters.
        randomFilterOrder = createShuffledIndexes();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine, detaches the tab listener and resets the shared effect state, so
        // the next launch starts with filter 0, no blur, no vignette and rate 0. If filter 1 was
        // active, "isBeauty" is saved so beautyResetTask can restore it.
        super.onDestroy();
        // 销毁应用程序事件就销毁广告管理器
        adManager.unregister(this);
        if (camera != null) {
            camera.release();
            camera.closeCamera();
        }
        if (filterTabs != null) {
            filterTabs.removeOnTabSelectedListener(tabListener);// 解除监听
        }
        if (EffectSettings.getFilter() == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isBeauty", true);
            editor.apply();
        }
        EffectSettings.setLensBlurEnabled(false);
        EffectSettings.setVignetteEnabled(false);
        EffectSettings.setFilter(0);
        RateHelper.currentRate = 0;
        timerButton.setImageResource(R.drawable.icon_timer);
        countdownLeft = 0;
        timerEnabled = false;
    }

    @Override
    protected void onPause() {
        // The preview and the accelerometer are stopped while paused and restarted in onResume.
        super.onPause();
        Analytics.onPause(CameraActivity.this);
        sensorManager.unregisterListener(orientationListener);
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the appwall layout animation on each resume.
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.cl);
        appwallLayout.setAnimation(animation1);
        animation1.start();

        Analytics.onResume(CameraActivity.this);
        // Registered here and removed in onPause, so each resume is paired with one pause.
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        if (camera != null) {
            // Zoom resets to the middle of the seek bar on every resume; a range of 13 steps, for
            // example, gives progress 6.
            zoomValue = (maxZoom - zoomOffset) / 2;
            camera.startPreview();
            setupZoomBar();
        }
        shutterProgress.setVisibility(View.GONE);
        // Two seconds after resume, beautyResetTask restores filter 1 if the last destroy left
        // "isBeauty" set.
        delayHandler.postDelayed(beautyResetTask, 2000);
    }

    Handler delayHandler = new Handler();
    /**
     * Selects tab 1, applies filter 1 through EffectSettings.applyFilter with both flags false,
     * refreshes the engine, then clears "isBeauty" so the restore happens only once.
     */
    Runnable beautyResetTask = new Runnable() {

        @Override
        public void run() {
            if (preferences.getBoolean("isBeauty", false)) {
                filterTabs.getTabAt(1).select();
                EffectSettings.applyFilter(CameraActivity.this, 1, false, false);
                camera.refresh();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isBeauty", false);
                editor.apply();
            }
        }
    };

    // 当活性结束其动作时被调用
    @Override
    protected void onStop() {
        // Stops a running countdown and restores its start value, so the next shutter press begins
        // the full delay again; the current zoomValue is kept in lastZoom.
        super.onStop();
        countdownText.setVisibility(View.GONE);
        countingDown = false;
        countdownLeft = countdownTotal;
        if (countdownHandler != null && countdownTask != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }

        lastZoom = zoomValue;
    }

    /**
     * Maps accelerometer orientation degrees from messages with what 888 to a rotation of 0, 90,
     * 180 or 270. Exact boundaries (0, 45, 135, 225, 315) match no range and keep the previous
     * rotation; for example, 100 gives 90, while 135 leaves it unchanged.
     */
    private Handler sensorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int orientation = msg.arg1;
                    if (orientation > 45 && orientation < 135) {
                        rotation = 90;
                    } else if (orientation > 135 && orientation < 225) {
                        rotation = 180;
                    } else if (orientation > 225 && orientation < 315) {
                        rotation = 270;
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                        rotation = 0;
                    }
                    break;
            }
        }

    };

}
