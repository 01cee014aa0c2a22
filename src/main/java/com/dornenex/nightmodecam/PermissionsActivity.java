/*
 * Asks for CAMERA when btnGrant is tapped and moves on to MainActivity from two places. One is
 * onRequestPermissionsResult after the dialog; the other is onResume, which also covers a return
 * from the system settings. openCamera finishes this screen, so Back from the camera screen does
 * not come back here.
 */
package com.dornenex.nightmodecam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown instead of the camera screen while the camera permission is missing. Once it is granted,
 * here or in the settings, the camera screen opens.
 */
public class PermissionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // Only one permission is asked, so index 0 of the result is CAMERA; the request code 1 is
        // not read back in the result handler.
        findViewById(R.id.btnGrant).setOnClickListener(view -> ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA}, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, leaves the user on this
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
