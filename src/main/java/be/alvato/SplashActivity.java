/*
 * Opens the app by starting OdooActivity and then finishing itself, so it leaves the back stack
 * and back never returns to it.
 */
package be.alvato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OdooActivity.class));
        finish();
    }
}
