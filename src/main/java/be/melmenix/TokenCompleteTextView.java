/*
 * Turns each comma-ended entry in the field into a drawn token. The text watcher added in the
 * constructor finds the text back to the previous comma or token and asks the subclass for an
 * object through defaultObject. It then asks for a view of that object through getViewForObject,
 * draws the view into a bitmap with tokenDrawable, and covers the entry and its comma with an
 * ImageSpan. The comma tokenizer drives the dropdown's completion over the same comma-separated
 * entries.
 */
package be.melmenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

/**
 * A text field whose entries, ended by a comma, become objects shown as token views.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {
    public TokenCompleteTextView(Context context) {
        this(context, null);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                int end = text.length();
                // Acts only when the last character is a comma, so a token forms only when typing
                // at the end, as with "ann," where end is 4.
                if (end == 0 || text.charAt(end - 1) != ',') return;
                int start = end - 1;
                while (start > 0 && text.charAt(start - 1) != ',' && text.getSpans(start - 1, start, ImageSpan.class).length == 0) start--;
                String entry = text.subSequence(start, end - 1).toString().trim();
                // A blank entry such as " ," makes no token.
                if (entry.isEmpty()) return;
                Object object = defaultObject(entry);
                // The span covers the comma too, and being exclusive at both ends it does not
                // stretch over text typed after it.
                text.setSpan(new ImageSpan(tokenDrawable(getViewForObject(object))), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
    }

    private BitmapDrawable tokenDrawable(View view) {
        // An unspecified size lets the view take its natural size; layout must follow measure
        // before the view can draw.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap throws on a zero width or height, so an empty view still gets a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // ImageSpan sizes the token from the drawable's bounds, so they are set to the bitmap
        // size.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }


    protected abstract View getViewForObject(Object object);

    protected abstract Object defaultObject(String completionText);
}
