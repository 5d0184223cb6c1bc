/*
 * Runs the storage-permission gate before a subclass does any screen work. The grant reaches
 * onPermissionGranted by one of two paths: synchronously inside onCreate, or later through the
 * system's answer to a single request for both permissions, matched by its request code.
 */
package com.github.zalratec.pdf.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.farshghshapps.reader.pdf.viewer.R;

/**
 * Checks the storage permission when created. onPermissionGranted runs once it is held; when it
 * is refused the user is told and the screen goes no further.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_STORAGE = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public abstract void onPermissionGranted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When both permissions are already held, onPermissionGranted fires inside super.onCreate,
        // so it runs before any code a subclass puts after its own super.onCreate call.
        super.onCreate(savedInstanceState);
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // On the first missing permission both are requested together and the loop stops;
                // the answer arrives asynchronously in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_STORAGE);
                return;
            }
        }
        onPermissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to any other request code are ignored here and left to the subclass.
        if (requestCode != PERMISSION_REQUEST_STORAGE) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.toast_insufficient_permissions, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // An empty result array, which the platform delivers when the request is interrupted,
        // calls nothing and shows no toast.
        if (grantResults.length > 0) onPermissionGranted();
    }
}
