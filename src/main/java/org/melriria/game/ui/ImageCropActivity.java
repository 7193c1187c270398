/*
 * Lets the user crop an image given by the intent's data URI, rotate it in 90-degree steps and
 * save the crop to the app cache. The requestCode extra chooses a fixed square or 3:2 frame and is
 * echoed back in the result. Pressing crop starts SaveImageTask, which takes the cropped bitmap in
 * onPreExecute, writes it as a JPEG in doInBackground and returns its path with RESULT_OK. Going
 * back, missing extras and a failed save all return RESULT_CANCELED with a failed flag.
 */
package org.melriria.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.canhub.cropper.CropImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;

import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.FileUtils;
import unnamed.Logger4;

public class ImageCropActivity extends DataDroidActivity implements View.OnClickListener {

    public static final String LOG_TAG = AppUtils.getClassName(ImageCropActivity.class);

    /**
     * The request code passed in; 1 selects a square crop, anything else 3:2.
     */
    public int aspectType = 1;

    public CropImageView cropView;

    public SaveImageTask saveTask;

    /**
     * The image URI goes in the intent data and the code in the extras; onCreate reads both of
     * them back.
     */
    public static Intent createCropIntentWithRequest(final Context context, final Uri imageUri, int requestCode) {
        final Bundle b = new Bundle();
        b.putInt("requestCode", requestCode);
        final Intent intent = new Intent(context, ImageCropActivity.class);
        intent.putExtras(b);
        intent.setData(imageUri);

        return intent;
    }

    public static Intent createCropIntent(final Context context, final Uri imageUri) {
        return createCropIntentWithRequest(context, imageUri, 1);
    }

    @Override
    public void onBackPressed() {
        // Sets the cancel result before super finishes; failed=false marks a user cancel rather
        // than an error.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        // Any button press cancels a save in progress, so a rotate during a save drops that save.
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        final int id = v.getId();
        if (id == R.id.img_crop_rotate_left) {
            cropView.rotateImage(-90);
        } else if (id == R.id.img_crop_rotate_right) {
            cropView.rotateImage(90);
        } else if (id == R.id.btn_crop) {
            saveTask = new SaveImageTask(this);
            saveTask.execute();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();
        // With no extras there is no request code, so the screen finishes at once as failed.
        if (extras == null) {
            finishWithResult(true);
            return;
        }

        aspectType = extras.getInt("requestCode", 1);
        cropView = (CropImageView)findViewById(R.id.crop_image_new);
        if (aspectType == 1) {
            cropView.setAspectRatio(1, 1);
        } else {
            cropView.setAspectRatio(3, 2);
        }

        // Locks the frame to the ratio chosen above, so the user cannot resize it freely.
        cropView.setFixedAspectRatio(true);
        final Uri inputUri = getIntent().getData();
        cropView.setImageUriAsync(inputUri);

        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.img_crop_rotate_right).setOnClickListener(this);
        findViewById(R.id.img_crop_rotate_left).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running save so it does not finish after the activity is gone.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void finishWithResult(boolean failed) {
        Intent out = new Intent();
        out.putExtra("failed", failed);
        // Both a user cancel and a failure use RESULT_CANCELED; callers tell them apart by the
        // failed extra.
        setResult(RESULT_CANCELED, out);
        finish();
    }

    /**
     * Saves the image in background.
     */
    public static class SaveImageTask extends BackgroundTask<Void, Void, Boolean> {

        /**
         * The Activity this task was created for.
         */
        public final WeakReference<ImageCropActivity> activityRef;

        /**
         * Set in doInBackground and read in onPostExecute only when the save succeeded.
         */
        public File croppedFile;

        public Dialog progressDialog;

        /**
         * Cropped in onPreExecute, before doInBackground runs, so doInBackground only writes a
         * ready bitmap.
         */
        private Bitmap croppedBitmap;

        /**
         * Set when taking the crop threw, so that doInBackground returns false without writing
         * anything.
         */
        private boolean cropFailed;

        public SaveImageTask(final ImageCropActivity activity) {
            super(getLogTag());
            // A weak reference, so the task does not keep a closed activity alive; each step
            // returns early once it is cleared.
            activityRef = new WeakReference<ImageCropActivity>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            final ImageCropActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            progressDialog = DialogHelper.createEmptyDialog(activity);
            try {
                croppedBitmap = activity.cropView.getCroppedImage();
            } catch (Exception ex) {
                Logger4.logError(getLogTag(), "Handled - SaveImageAsync.onPreExecute:" + ex, ex);
                cropFailed = true;
            }
        }

        @Override
        public Boolean doInBackground(final Void... params) {
            final File cacheDir = MelriRiaApplication.getInstance().getCacheDir();
            final ImageCropActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }

            if (cropFailed) {
                return false;
            }
            final Bitmap cropped = croppedBitmap;

            // Uses a fixed name, so each save replaces the previous crop in the cache directory.
            croppedFile = new File(cacheDir, "cropped_image.jpeg");

            return FileUtils.saveBitmap(cropped, croppedFile);
        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            final ImageCropActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            AppUtils.dismissDialog(progressDialog);
            // On success, returns the request code and the absolute file path with RESULT_OK;
            // otherwise the screen finishes as failed.
            if (success) {
                Intent out = new Intent();
                out.putExtra("requestCode", activity.aspectType);
                out.putExtra("imagePath", croppedFile.getAbsolutePath());
                activity.setResult(RESULT_OK, out);
                activity.finish();
            } else {
                activity.finishWithResult(true);
            }
        }
    }

    public final static String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public String getScreenName() {
        return LOG_TAG;
    }
}
