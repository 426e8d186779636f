/*
 * Floating action button that, when tapped, launches ScannerActivity for a result under
 * REQUEST_CODE, so the hosting Activity receives the outcome in its onActivityResult. All three
 * constructors go through init, which only installs the click listener.
 */
package be.alvato.addons.warehouse.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import be.alvato.addons.warehouse.ScannerActivity;

public class OButtonScan extends FloatingActionButton {

    public static final String TAG = OButtonScan.class.getSimpleName();

    private Context mContext;

    /**
     * The host Activity must match this value in onActivityResult to pick out the scan result.
     */
    public static final int REQUEST_CODE = 1001;

    public OButtonScan(Context context) {
        super(context);
        init(context, null, 0);
    }

    public OButtonScan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OButtonScan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivityForResult exists only on Activity; with any other context the tap
                // is logged and nothing is launched.
                if (mContext instanceof Activity) {
                    Intent intent = new Intent(mContext, ScannerActivity.class);
                    ((Activity)mContext).startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Log.e(TAG, "Context should be an instanceof Activity.");
                }
            }
        });

    }
}
