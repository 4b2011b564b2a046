/*
 * Decodes the file named by the "filePath" extra into a bitmap, shows it, and plays a slide-out
 * animation when the screen closes.
 */
package net.prisario.camera.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import camera.lggnine.paulolw.R;

/**
 * Shows the photo that CameraActivity saved at the "filePath" extra.
 */
public class ShowImgActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        ImageView imageView = findViewById(R.id.iv_show_img);
        // The file is decoded at full size on the main thread; decodeFile returns null for a
        // missing or unreadable file, which leaves the view without an image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filePath")));
    }

    @Override
    public void finish() {
        super.finish();
        // This call comes after super.finish so that the exit uses these animations instead of the
        // default ones.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
