/*
 * Writes the bitmap as a PNG into the app's cache and exposes it through a FileProvider content
 * URI. It then offers it to other apps through a chooser for ACTION_SEND.
 */
package be.alvato.addons.partners.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture with the app the user chooses.
 */
public class ShareUtil {

    public static void shareBitmap(Activity context, Bitmap bitmap) {
        File directory = new File(context.getCacheDir(), "shared");
        // Each call uses the same file name, so a new share overwrites the previous picture.
        File file = new File(directory, "chart.png");
        try {
            directory.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // On a write failure nothing is shared.
            e.printStackTrace();
            return;
        }
        // The authority must match a FileProvider declared for this package whose paths cover the
        // cache's shared folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // The read grant lets the receiving app open the URI.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, null));
    }
}
