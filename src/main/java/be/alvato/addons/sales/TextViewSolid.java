/*
 * Builds a chip in two steps. createTextView gives a TextView with a rounded, filled background,
 * and convertViewToDrawable measures it at its natural size and draws it into a bitmap drawable.
 * The edit text, when given, supplies only the text size.
 */
package be.alvato.addons.sales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Tag chips: a rounded label, turned into a picture that an edit text shows in place of the tag's text.
 */
public class TextViewSolid {
    private final Context mContext;
    private final EditText mEditText;

    public TextViewSolid(Context context) {
        this(context, null);
    }

    public TextViewSolid(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
    }

    public TextView createTextView(String text) {
        return createTextView(text, "#BDBDBD");
    }

    public TextView createTextView(String text, String colour) {
        TextView chip = new TextView(mContext);
        chip.setText(text);
        // The padding and the corner radius below are in pixels, not dp.
        chip.setPadding(16, 6, 16, 6);
        // getTextSize returns pixels, so the size is set in pixels to match the edit text exactly.
        if (mEditText != null) chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEditText.getTextSize());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24);
        // parseColor throws IllegalArgumentException for a colour string it cannot read.
        background.setColor(Color.parseColor(colour));
        chip.setBackground(background);
        return chip;
    }

    public static Drawable convertViewToDrawable(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // The view must be measured and laid out before draw, or it renders at zero size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
