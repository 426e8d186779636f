/*
 * Runs a full-screen camera barcode scanner and hands the first decoded text back to the caller.
 * The camera starts right away if permission is held; otherwise it starts only after the
 * permission request succeeds. A scan sets RESULT_OK with the text under EXTRA_SCAN_RESULT and
 * finishes; the home button sets RESULT_CANCELED.
 */
package be.alvato.addons.warehouse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.core.support.OdooCompatActivity;
import be.branovex.core.tools.permissions.DevicePermissionHelper;
import be.branovex.core.utils.OAppBarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends OdooCompatActivity implements ZXingScannerView.ResultHandler {
    public static final String TAG = "ScannerActivity";
    /**
     * Intent extra key under which handleResult stores the scanned text; callers read the result
     * with it.
     */
    protected static final String EXTRA_SCAN_RESULT = "EXTRA_SCAN_RESULT";

    private ZXingScannerView mScannerView;

    @BindView(R.id.layout_container)
    LinearLayout layoutContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_scanner);

        ButterKnife.bind(this);

        OAppBarUtils.setAppBar(this, true);
        getSupportActionBar().setTitle(R.string.title_barcode_scanner);

        final DevicePermissionHelper devicePermissionHelper = new DevicePermissionHelper(this);
        mScannerView = new ZXingScannerView(this);
        layoutContainer.addView(mScannerView);

        // When permission is missing, the camera is started from onPermissionGranted instead, so
        // the scanner view stays blank until the user grants it.
        if (devicePermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            devicePermissionHelper.requestToGrantPermission(new DevicePermissionHelper.PermissionGrantListener() {
                @Override
                public void onPermissionGranted() {
                    startCamera();
                }

                @Override
                public void onPermissionDenied() {
                    // On denial only a toast is shown and the activity stays open without a
                    // camera.
                    Toast.makeText(ScannerActivity.this, R.string.toast_permission_download_storage, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPermissionRationale() {
                    Toast.makeText(ScannerActivity.this, R.string.toast_permission_download_storage_help, Toast.LENGTH_LONG).show();
                }
            }, Manifest.permission.CAMERA);
        }
    }

    private void startCamera() {
        // The handler is set before the camera starts so the first decode reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The camera is released whenever the activity stops being visible, and taken again when
        // it comes back.
        mScannerView.stopCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (new DevicePermissionHelper(this).hasPermission(Manifest.permission.CAMERA)) {
            startCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Finishing right after setResult limits each launch to one scan.
        Intent result = new Intent();
        result.putExtra(EXTRA_SCAN_RESULT, rawResult.getText());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
