/*
 * The constructor opens the camera chosen by the "isFront" preference and installs
 * PreviewRenderer. On the GL thread the renderer creates the external texture and its
 * SurfaceTexture, and then attaches them to the camera on the main thread. Each camera frame
 * requests a render, and onDrawFrame draws one full-screen quad through the shader, using the
 * orientation, colour matrix, offset, vignette and blur that refresh() publishes through volatile
 * fields. takePicture decodes the JPEG on a worker thread, rotates and crops it in makePhoto, and
 * paints the same effects with Canvas in applyEffects. It then hands the bitmap back on the main
 * thread.
 */
package net.prisario.engine.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.settings.EffectSettings;
import net.prisario.settings.RateHelper;

/**
 * Runs the camera: the preview drawn through one GLES 2 shader with the current effects, zoom,
 * switching cameras, and photos made with the same effects.
 */
public class CameraEngine {
    private static final String TAG = "CameraEngine";

    /**
     * Called on the main thread with the finished photo, whether or not saving it succeeded.
     */
    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);
    }

    // Each filter as saturation, contrast, brightness, then red, green and blue gains, in the
    // order of FilterResources. The preview and the photos both use it through colorMatrix().
    private static final float[][] FILTERS = {
            {1, 1, 0, 1, 1, 1}, // normal
            {1, 0.9f, 0.08f, 1.08f, 1, 0.95f}, // beauty: brighter, softer, warmer
            {0, 1, 0, 1, 1, 1}, // mono
            {0, 1, 0, 1.2f, 1, 0.75f}, // sepia
            {1, 1, 0, 1.2f, 1.05f, 0.85f}, // warm
            {1, 1, 0, 0.85f, 1, 1.2f}, // cool
            {1.8f, 1.1f, 0, 1, 1, 1}, // vivid
            {0.5f, 0.75f, 0.05f, 1, 1, 1}, // faded
            {0, 1.5f, -0.05f, 1, 1, 1}, // noir
            {0.6f, 0.9f, 0.03f, 1.1f, 1, 0.8f}, // vintage
            {1, 1, 0.02f, 1.2f, 0.9f, 1}, // rose
            {1.2f, 1, 0.02f, 0.9f, 1.15f, 0.9f}, // fresh
            {1, 1, 0, 0.7f, 0.95f, 1.25f}, // ocean
            {1.3f, 1.05f, 0, 1.3f, 0.9f, 0.7f}, // sunset
            {1, 1, 0.15f, 1, 1, 1}, // bright
            {0.8f, 1.1f, -0.12f, 1, 1, 1}, // moody
            {1.1f, 1.6f, 0, 1, 1, 1}, // dramatic
            {1, 0.7f, 0.06f, 1, 1, 1}, // soft
            {0.6f, 0.8f, 0.12f, 1.05f, 1, 1.05f}, // pastel
            {1.1f, 1, 0.03f, 1.25f, 1.1f, 0.7f}, // golden
            {1, 1, 0, 0.8f, 1.1f, 1.1f}, // teal
            {1, 1, 0, 1.1f, 0.8f, 1.2f}, // violet
            {1, 1, -0.03f, 0.85f, 1.15f, 0.85f}, // forest
            {1, -1, 0, 1, 1, 1}, // negative
            {0, 1, 0, 0.7f, 0.9f, 1.3f}}; // cyanotype

    /**
     * The quad's corners run from -1 to 1. aPosition * 0.5 + 0.5 turns them into 0..1 screen
     * coordinates before uTexMatrix maps them into the camera texture, and vPosition keeps the raw
     * -1..1 value for the edge weight.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPosition;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying vec2 vPosition;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "    vTexCoord = (uTexMatrix * vec4(aPosition * 0.5 + 0.5, 0.0, 1.0)).xy;\n"
            + "    vPosition = aPosition;\n"
            + "}\n";

    // The edge weight grows from half way to the corners, as in applyEffects().
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform mat4 uColor;\n"
            + "uniform vec4 uOffset;\n"
            + "uniform float uVignette;\n"
            + "uniform float uBlur;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying vec2 vPosition;\n"
            + "void main() {\n"
            + "    float edge = smoothstep(0.5, 1.0, length(vPosition) / 1.4142);\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    if (uBlur > 0.0) {\n"
            + "        vec4 sum = vec4(0.0);\n"
            + "        for (int x = -2; x <= 2; x++) {\n"
            + "            for (int y = -2; y <= 2; y++) {\n"
            + "                sum += texture2D(uTexture, vTexCoord + vec2(float(x), float(y)) * uBlur * 0.006);\n"
            + "            }\n"
            + "        }\n"
            + "        color = mix(color, sum / 25.0, edge);\n"
            + "    }\n"
            + "    color = uColor * vec4(color.rgb, 1.0) + uOffset;\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 - uVignette * 0.75 * edge), 1.0);\n"
            + "}\n";

    private final Activity activity;
    private final SwitchGLSurfaceView view;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * These are counts of screen rows that makePhoto removes from the photo, half at the top and
     * half at the bottom: squareOffset for the 1:1 mode and rectOffset for 4:3.
     */
    private final int squareOffset;
    private final int rectOffset;
    /**
     * openCamera fills this again each time; makePhoto reads its orientation, so after
     * switchCamera the photos follow the new camera.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Every method that uses the camera assumes that openCamera has run after the last
     * closeCamera.
     */
    private Camera camera;
    /**
     * When this is null, takePicture still makes the photo but writes no file.
     */
    private String savePath;

    // Set on the GL thread, which draws from them.
    private volatile SurfaceTexture surfaceTexture;
    /**
     * The texture name from glGenTextures; it is valid only in the GL context that
     * onSurfaceCreated ran in, and release() deletes it there.
     */
    private int texture;
    // What the shader draws with, set on the main thread.
    private final float[] orientationMatrix = new float[16];
    /**
     * A column-major 4x4 matrix, as glUniformMatrix4fv expects with transpose set to false. It
     * starts as all zeros, which makes every pixel black, so refresh() must run before the preview
     * shows the image.
     */
    private volatile float[] shaderColor = new float[16];
    /**
     * The colour matrix's fifth column divided by 255, because the shader works with colours in
     * the range 0..1.
     */
    private volatile float[] shaderOffset = new float[4];
    private volatile float vignette;
    /**
     * 0 means off, 1 is lens blur level 0 and 2 is level 1; the shader multiplies its sampling
     * step by this value.
     */
    private volatile float blur;

    public CameraEngine(Activity activity, SwitchGLSurfaceView view, int screenWidth, int screenHeight,
                        int squareOffset, int rectOffset, SharedPreferences preferences) {
        this.activity = activity;
        this.view = view;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.squareOffset = squareOffset;
        this.rectOffset = rectOffset;
        // If the preferred facing has no camera (id -1), isCameraAvailable fails and the other
        // facing is opened. The renderer then draws only when requestRender is called.
        boolean front = preferences.getBoolean("isFront", true);
        int id = front ? CameraIds.frontCameraId : CameraIds.backCameraId;
        openCamera(isCameraAvailable(id) ? id : front ? CameraIds.backCameraId : CameraIds.frontCameraId);
        view.setEGLContextClientVersion(2);
        view.setRenderer(new PreviewRenderer());
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Preview and picture sizes both come from nearestSize, so they have the screen's shape.
     * Camera.open throws for an id that cannot be opened.
     */
    private void openCamera(int id) {
        camera = Camera.open(id);
        Camera.getCameraInfo(id, cameraInfo);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        size = nearestSize(parameters.getSupportedPictureSizes());
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
        // Screen coordinates to texture coordinates: turned by the sensor's orientation, and
        // mirrored first for the front camera.
        android.opengl.Matrix.setIdentityM(orientationMatrix, 0);
        // Each Matrix call multiplies on the right, so for a coordinate the last step acts first:
        // the centre moves to the origin, the image is mirrored for the front camera, rotated by
        // the sensor orientation, and moved back.
        android.opengl.Matrix.translateM(orientationMatrix, 0, 0.5f, 0.5f, 0);
        android.opengl.Matrix.rotateM(orientationMatrix, 0, cameraInfo.orientation, 0, 0, 1);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            android.opengl.Matrix.scaleM(orientationMatrix, 0, -1, 1, 1);
        }
        android.opengl.Matrix.translateM(orientationMatrix, 0, -0.5f, -0.5f, 0);
        // This is null before onSurfaceCreated and after release(); in that case onSurfaceCreated
        // does the attaching later.
        if (surfaceTexture != null) {
            setPreviewTexture();
        }
    }

    // The size whose shape is nearest the screen's (camera sizes are landscape), the larger on a tie.
    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        // Example: on a 1080x1920 screen the ratio is 1.778, so 1920x1080 and 1280x720 both match
        // exactly and 1920x1080 wins the tie, while 1440x1080 (1.333) loses. An empty list throws
        // at get(0).
        float screenRatio = (float) screenHeight / screenWidth;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            float bestDiff = Math.abs((float) best.width / best.height - screenRatio);
            if (diff < bestDiff || diff == bestDiff && size.width > best.width) {
                best = size;
            }
        }
        return best;
    }

    private void setPreviewTexture() {
        // An IOException is only logged, and callers carry on as if the texture had been attached.
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e(TAG, "preview texture", e);
        }
    }

    /**
     * Saturation is applied first, and the contrast and gain matrix is concatenated after it.
     * shift keeps mid-grey fixed under contrast and adds brightness. For noir (contrast 1.5,
     * brightness -0.05), shift is (-0.25 - 0.05) * 255 = -76.5, so 127.5 becomes 114.75. For
     * negative (contrast -1), shift is 255, so each channel becomes 255 minus itself. refresh()
     * and applyEffects() both use this.
     */
    static ColorMatrix colorMatrix(int filter) {
        float[] f = FILTERS[filter];
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(f[0]);
        float contrast = f[1];
        float shift = (0.5f * (1 - contrast) + f[2]) * 255;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * f[3], 0, 0, 0, shift,
                0, contrast * f[4], 0, 0, shift,
                0, 0, contrast * f[5], 0, shift,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /**
     * Reads the effects from EffectSettings into the preview and draws a frame.
     */
    public void refresh() {
        // getArray gives a row-major 4x5 array. The loop copies the 4x4 part into column-major
        // order for GL and divides the fifth column by 255, so the negative filter's offset of 255
        // becomes 1.0.
        float[] matrix = colorMatrix(EffectSettings.getFilter()).getArray();
        float[] color = new float[16];
        float[] offset = new float[4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                color[col * 4 + row] = matrix[row * 5 + col];
            }
            offset[row] = matrix[row * 5 + 4] / 255;
        }
        // Each array is stored only once it is fully built, so onDrawFrame never reads a
        // half-filled one.
        shaderColor = color;
        shaderOffset = offset;
        vignette = EffectSettings.isVignetteEnabled() ? 1 : 0;
        // Level 1 doubles the shader's step, so samples spread to ±2 × 2 × 0.006 = ±0.024 of the
        // texture, against ±0.012 at level 0.
        blur = !EffectSettings.isLensBlurEnabled() ? 0 : EffectSettings.getLensBlurLevel() == 1 ? 2 : 1;
        view.requestRender();
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public int getMaxZoom() {
        // Returns 0 when zoom is not supported; with getMinZoom also 0, the zoom range is then
        // just 0.
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public int getMinZoom() {
        return 0;
    }

    public void setZoom(int zoom) {
        // The value is clamped to 0..max: with a maximum of 30, 45 becomes 30 and -3 becomes 0.
        // Without zoom support the call does nothing.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean isCameraAvailable(int id) {
        // This is only a range check, so the -1 that CameraIds keeps for a missing facing returns
        // false.
        return id >= 0 && id < Camera.getNumberOfCameras();
    }

    public void switchCamera(int id) {
        // The id is not checked here; openCamera reattaches an existing SurfaceTexture before the
        // preview restarts.
        closeCamera();
        openCamera(id);
        camera.startPreview();
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Takes a picture and makes the photo from it off the main thread: upright, cropped to what the
     * covers leave visible, with the current effects, saved to the save path if there is one. The
     * callback gets it on the main thread, and the preview starts again.
     */
    public void takePicture(final CaptureCallback callback, final boolean front) {
        // The path is copied now, so a setSavePath call made before the picture arrives does not
        // change where this photo is written.
        final String path = savePath;
        // Only the JPEG callback is passed. The camera stops its preview after taking a picture,
        // which is why the main-thread step below starts it again.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera c) {
                // Decoding, rotating, filtering and compressing a full-size photo happen on a new
                // thread, so the thread that receives the camera callback is not held up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap photo = makePhoto(BitmapFactory.decodeByteArray(data, 0, data.length), front);
                        if (path != null) {
                            // try-with-resources closes the stream; a failed write is logged, and
                            // the photo still goes to the callback.
                            try (FileOutputStream out = new FileOutputStream(path)) {
                                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                            } catch (IOException e) {
                                Log.e(TAG, "saving " + path, e);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCaptured(photo);
                                camera.startPreview();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private Bitmap makePhoto(Bitmap picture, boolean front) {
        // First as the preview shows it on the screen, so the covers' rows can be cut off.
        Matrix matrix = new Matrix();
        // front comes from the caller rather than from cameraInfo; here the mirroring follows the
        // rotation.
        matrix.postRotate(cameraInfo.orientation);
        if (front) {
            matrix.postScale(-1, 1);
        }
        Bitmap screen = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        // RateHelper mode 2 uses squareOffset, mode 1 uses rectOffset, and full screen cuts
        // nothing.
        int offset = RateHelper.currentRate == 2 ? squareOffset : RateHelper.currentRate == 1 ? rectOffset : 0;
        // Converts screen rows into photo rows. With squareOffset 840, a 1920-row screen and a
        // 4032-row photo, 840 / 2 = 420 and 420 × 4032 / 1920 = 882 rows are cut from both the top
        // and the bottom. Multiplying before dividing keeps integer precision.
        int cut = offset / 2 * screen.getHeight() / screenHeight;
        // Then turned the way the device is held.
        matrix.setRotate(CameraActivity.rotation);
        // setRotate has replaced the first transform, so only the device rotation is applied, and
        // the rows are cropped before the turn; the cut therefore always runs along the screen's
        // top and bottom.
        return applyEffects(Bitmap.createBitmap(screen, 0, cut, screen.getWidth(), screen.getHeight() - 2 * cut, matrix, true));
    }

    private Bitmap applyEffects(Bitmap source) {
        // Draws the source through the filter's ColorMatrixColorFilter into a new ARGB_8888 bitmap
        // of the same size, then layers the blur and vignette on top.
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(EffectSettings.getFilter())));
        if (EffectSettings.isLensBlurEnabled()) {
            // A shrunk copy drawn at full size is the blurred background; the sharp photo is drawn
            // over it through a mask that fades out towards the edges.
            int scale = EffectSettings.getLensBlurLevel() == 1 ? 24 : 12;
            // A 4000x3000 picture shrinks to 333x250 at scale 12 and to 166x125 at scale 24, and
            // Math.max keeps at least 1 pixel. Filtered stretching back to full size gives the
            // blur.
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / scale), Math.max(1, height / scale), true);
            canvas.drawBitmap(small, null, new Rect(0, 0, width, height), paint);
            // The layer limits DST_IN to the sharp copy; restore then composites the faded sharp
            // photo over the blurred one.
            canvas.saveLayer(null, null);
            // The colour filter is applied to both draws, so the sharp and blurred layers match in
            // colour.
            canvas.drawBitmap(source, 0, 0, paint);
            Paint mask = edgePaint(width, height, Color.BLACK, Color.TRANSPARENT);
            // DST_IN keeps the layer's pixels scaled by the mask's alpha: opaque black in the
            // middle keeps the sharp photo, and transparency towards the corners lets the blur
            // show through.
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, width, height, mask);
            canvas.restore();
        } else {
            canvas.drawBitmap(source, 0, 0, paint);
        }
        if (EffectSettings.isVignetteEnabled()) {
            // 0xc0000000 is black at alpha 192 of 255, so the corners darken by about three
            // quarters, the same as the shader's 0.75.
            canvas.drawRect(0, 0, width, height, edgePaint(width, height, Color.TRANSPARENT, 0xc0000000));
        }
        return photo;
    }

    // A paint that keeps centreColor half way to the corners, then turns into edgeColor.
    private static Paint edgePaint(int width, int height, int centreColor, int edgeColor) {
        Paint paint = new Paint();
        // The radius is half the diagonal, so stop 1 falls on the corners; for 3000x4000 the
        // radius is 2500, and centreColor holds out to 1250 px. CLAMP keeps edgeColor beyond the
        // radius.
        paint.setShader(new RadialGradient(width / 2f, height / 2f, (float) Math.hypot(width, height) / 2,
                new int[]{centreColor, centreColor, edgeColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP));
        return paint;
    }

    /**
     * Frees the preview's texture and SurfaceTexture on the GL thread.
     */
    public void release() {
        // Queued on the GL thread because the texture can only be deleted in its own context. The
        // null check makes a second call do nothing, and the camera stays open.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                }
            }
        });
    }

    /**
     * Stops the preview, then releases the camera; the field keeps the released object, so
     * openCamera must run before any other camera call.
     */
    public void closeCamera() {
        camera.stopPreview();
        camera.release();
    }

    /**
     * Draws on the GL thread; onFrameAvailable may arrive on another thread and only requests a
     * render.
     */
    private class PreviewRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        /**
         * Four corners as a triangle strip covering the whole viewport: 8 floats of 4 bytes each
         * make 32 bytes, held in a direct, native-order buffer that GL can read.
         */
        private final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
        private final float[] transform = new float[16];
        private final float[] texMatrix = new float[16];
        /**
         * Linked again each time the GL context is created.
         */
        private int program;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            // The SurfaceTexture is created on the texture just set up, so camera frames stream
            // into that texture name.
            surfaceTexture = new SurfaceTexture(texture);
            surfaceTexture.setOnFrameAvailableListener(this);
            // The camera is only used on the main thread, so the new texture is handed over there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new texture (a new GL context) can only be handed over with the preview off.
                    camera.stopPreview();
                    setPreviewTexture();
                    camera.startPreview();
                }
            });
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The quad always fills the viewport, so the preview stretches to the view; the shapes
            // match only because of nearestSize.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Null before the first onSurfaceCreated and after release(); nothing is drawn then.
            if (surfaceTexture == null) {
                return;
            }
            // updateTexImage latches the newest camera frame, and getTransformMatrix is read after
            // it because the matrix belongs to that frame.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
            // texMatrix equals transform × orientationMatrix, so a screen coordinate is first
            // turned and mirrored, then mapped by the SurfaceTexture's own transform.
            android.opengl.Matrix.multiplyMM(texMatrix, 0, transform, 0, orientationMatrix, 0);
            GLES20.glUseProgram(program);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            // The put in the initializer left the position at the end of the buffer, so it is
            // rewound before GL reads from it.
            quad.position(0);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, false, shaderColor, 0);
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uOffset"), 1, shaderOffset, 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVignette"), vignette);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBlur"), blur);
            // Four strip vertices make two triangles that cover the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture texture) {
            // Called for each new camera frame; with RENDERMODE_WHEN_DIRTY, this is what keeps the
            // preview moving.
            view.requestRender();
        }
    }
}
