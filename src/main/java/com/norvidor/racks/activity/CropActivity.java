/*
 * Lets the user crop an image at a fixed aspect ratio, rotate it in 90-degree steps and save the
 * crop. The image comes from a file path or a content Uri in the launching intent. On confirm, the
 * cropped bitmap is written as a PNG into the cache folder and its path is returned in the result
 * extra data. Cancel closes the screen without setting a result.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norvidor.racks.R;
import com.norvidor.racks.common.BitmapUtil;
import com.norvidor.racks.common.FileUtils;
import com.norvidor.racks.common.Settings;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends TitleActivity {

    private ImageButton mCancelButton;
    private ImageButton mRotateButton;
    private ImageButton mConfimButton;

    private CropImageView mCropImageView;
    private Uri           mImageUri;
    private String        mImagePath;

    private static final int ROTATE_NINETY_DEGREES = 90;
    private int                     mAspectRatioX;
    private int                     mAspectRatioY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);

        mImageUri = (Uri) getIntent().getParcelableExtra("INTENT_IMAGE_URI");
        mImagePath = getIntent().getStringExtra("INTENT_IMAGE_PATH");
        // Ratio extras read as 0 when absent; the ratio is locked either way before any image is
        // set.
        mAspectRatioX = getIntent().getIntExtra("INTENT_CROP_X", 0);
        mAspectRatioY = getIntent().getIntExtra("INTENT_CROP_Y", 0);
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);

        // The path extra wins when both are given, and the Uri is first resolved to a file path.
        // Both are loaded against half of Settings.P_WIDTH and P_HEIGHT; with neither, no image is
        // set.
        if (mImagePath != null) {
            mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(mImagePath),
                    Settings.P_WIDTH / 2, Settings.P_HEIGHT / 2));
        } else if (mImageUri != null) {
            mCropImageView.setImageBitmap( BitmapUtil.getBitmapFromFile(
                    new File(BitmapUtil.getPath(this, mImageUri)), Settings.P_WIDTH / 2,
                    Settings.P_HEIGHT / 2));
        }
        findView();
        setListener();

    }

    private void findView() {
        mCancelButton = (ImageButton) findViewById(R.id.btn_cancel);
        mRotateButton = (ImageButton) findViewById(R.id.btn_rotate);
        mConfimButton = (ImageButton) findViewById(R.id.btn_save);
    }

    private void setListener() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });

        mConfimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A millisecond timestamp names the file, so each save writes a new file under
                    // CACHE_PATH.
                    String imagePath = Settings.CACHE_PATH + File.separator
                            + System.currentTimeMillis() + ".png";
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    Bitmap bitmap = mCropImageView.getCroppedImage();
                    // PNG is lossless, so the quality argument 0 does not lower the output
                    // quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
                    File file = new File(imagePath);
                    FileUtils.saveBytesToFile(os.toByteArray(), file);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", imagePath);
                    setResult(RESULT_OK, resultIntent);
                } catch (Exception e) {
                }
                // Reached on success and failure alike. When an exception skipped setResult, the
                // caller receives RESULT_CANCELED and no data.
                finish();
            }
        });

    }

}
