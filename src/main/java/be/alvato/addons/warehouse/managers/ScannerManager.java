/*
 * Listens for barcode scan broadcasts with a fixed intent action and hands the scanned string to a
 * ScannerCallback. registerScanner must come before unregisterScanner on the same Context, since
 * unregistering a receiver that was never registered throws.
 */
package be.alvato.addons.warehouse.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScannerManager {

    private static String ourIntentAction = "org.bhc.stock.codeScanBHC.RECVR";
    private final static String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after unregisterScanner has cleared the callback are dropped.
            if (callback != null) {
                // read the string data
                String barcode = intent.getStringExtra(DATA_STRING_TAG);

                // The barcode is null if the broadcast carries no extra under DATA_STRING_TAG.
                callback.onBarcodeReceived(barcode);
            }
        }
    };

    private ScannerCallback callback;

    public void registerScanner(Context context, ScannerCallback callback) {
        this.callback = callback;
        IntentFilter intentFilter = new IntentFilter(ourIntentAction);
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregisterScanner(Context context) {
        callback = null;
        context.unregisterReceiver(receiver);
    }

    public interface ScannerCallback {
        void onBarcodeReceived(String barcode);
    }
}
