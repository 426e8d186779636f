/*
 * Converts between images and base64 text. It decodes a base64 string into a bitmap, reads a
 * content URI into unwrapped base64, and masks a bitmap to rounded corners or a circle. Decoding
 * and reading failures give null rather than an exception.
 */
package be.beldelix;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images as the server keeps them: base64 text.
 */
public class Base64Helper {

    public static Bitmap getBitmapImage(Context context, String base64) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below. decodeByteArray itself returns null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The picture with rounded corners, or as a circle.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, boolean circle) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: a 100×60 picture with circle set gives radius min(100, 60) / 2 = 30, so the
        // shape is round-ended rather than a true circle. Only square pictures come out exactly
        // round.
        float radius = circle ? Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f : 8f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the picture's pixels only where the rounded shape was already drawn, so the
        // mask must be drawn before the bitmap and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static String fileUriToBase64(Uri uri, ContentResolver resolver) {
        try (InputStream in = resolver.openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The NullPointerException catch covers openInputStream returning null, because read
            // is then called on a null stream.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
