package be.branovex.base.addons.ir.feature;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import be.branovex.core.orm.OValues;
import be.branovex.core.support.OdooCompatActivity;

/**
 * Takes a picture with the camera app for a screen, and turns the answer into the file's values.
 */
public class OFileManager {
    public enum RequestType {
        CAPTURE_FOR_CROP
    }

    public static final int REQUEST_CAMERA = 8001;
    private final OdooCompatActivity mActivity;
    private Uri mFile;

    public OFileManager(OdooCompatActivity activity) {
        mActivity = activity;
    }

    public void requestForFile(RequestType type) {
        File directory = new File(mActivity.getCacheDir(), "shared");
        directory.mkdirs();
        mFile = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider",
                new File(directory, "capture_" + System.currentTimeMillis() + ".jpg"));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mFile)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(capture, REQUEST_CAMERA);
    }

    /**
     * The picture's values (file_type, file_uri), or null when the answer is not this request's or has none.
     * An answer without data or without the picture's address means the file the camera was given.
     */
    public OValues handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK) return null;
        Uri file = data != null && data.getData() != null ? data.getData() : mFile;
        if (file == null) return null;
        OValues values = new OValues();
        values.put("file_type", "image/jpeg");
        values.put("file_uri", file.toString());
        return values;
    }
}
