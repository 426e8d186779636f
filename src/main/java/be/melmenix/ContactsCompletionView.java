/*
 * Provides a token-style text field for picking contacts, built on TokenCompleteTextView. Each
 * selected Contact is drawn as a chip showing its email, or its name when there is no email, plus
 * a rounded picture decoded from base64 when one is present. Typed text that is not a selected
 * item is turned into a Contact by defaultObject.
 */
package be.melmenix;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.addons.partners.Contact;
import be.beldelix.Base64Helper;

public class ContactsCompletionView extends TokenCompleteTextView {
    public ContactsCompletionView(Context context) {
        super(context);
    }



    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    @Override
    protected View getViewForObject(Object object) {


        // Assumes every token object is a Contact; any other type fails this cast.
        Contact p = (Contact)object;

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters; attachToRoot is false, so the chip is
        // returned unattached.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.field_contact_token, (ViewGroup)ContactsCompletionView.this.getParent(), false);

        // The chip layout's background must be a GradientDrawable for this cast; it is recoloured
        // on each call.
        GradientDrawable bg = ((GradientDrawable)view.getBackground());
        bg.setColor(getResources().getColor(R.color.secondary_divider));

        // The email is preferred over the name as the chip label.
        if(p.getEmail() != null) {
            ((TextView)view.findViewById(R.id.name)).setText(p.getEmail());
        }else {
            ((TextView)view.findViewById(R.id.name)).setText(p.getName());
        }

        // The picture is skipped when the image value is null, empty or the literal text "false".
        if(p.getImage_medium()!= null && !p.getImage_medium().isEmpty() && !p.getImage_medium().equals("false")) {
            ((ImageView)view.findViewById(R.id.picture)).setImageBitmap(Base64Helper.getRoundedCornerBitmap(getContext(), Base64Helper.getBitmapImage(getContext(), p.getImage_medium()),true));
        }
        return view;
    }


    @Override
    protected Object defaultObject(String completionText) {
        // Simple guess whether the text is an email address or a name
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new Contact(completionText, completionText.replace(" ", "")+"@example.com");
        } else {
            return new Contact(completionText.substring(0, index), completionText);
        }
    }
}
