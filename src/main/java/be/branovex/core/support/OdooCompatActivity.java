package be.branovex.core.support;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens.
 */
public class OdooCompatActivity extends AppCompatActivity {
}
