/*
 * Auto-complete field that starts filtering after three typed characters and routes each filter
 * request through a Handler, so a new keystroke cancels a request that is still queued. The
 * optional progress bar is shown when a request is queued and hidden when filtering completes.
 */
package be.alvato.addons.warehouse.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class ODelayAutoCompleteTextView extends AutoCompleteTextView{

    private static final int THRESHOLD = 3;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 0;
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private ProgressBar mLoadingIndicator;


    public ODelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(THRESHOLD);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the view,
     * normally the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ODelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator !=  null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // With a delay of 0 the message runs on the next loop turn; removing pending messages
        // first means only the latest text is filtered.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), DEFAULT_AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator !=  null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
};
