/*
 * Gates entry to the phone-number screen on storage permissions. If read and write storage are
 * already granted, it opens PhoneNumber and finishes; otherwise it requests them along with phone
 * calling. A button opens this app's system settings page so the user can grant them by hand. Only
 * the result of the read request moves the user on.
 */
package edu.alvivik.zarurat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManagement extends AppCompatActivity {

    Button btnPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_management);

        // Get permission link button
        btnPermission = findViewById(R.id.btn_permission);
        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI scopes the settings screen to this app rather than the general
                // app list.
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            }
        });

        // Checking permissions
        if (ContextCompat.checkSelfPermission( getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {        // Permission is granted
            startActivity(new Intent(PermissionManagement.this, PhoneNumber.class));
            finish();
        }else{

            // Requesting permissions
            ActivityCompat.requestPermissions( this, new String[] {  android.Manifest.permission.READ_EXTERNAL_STORAGE  },6);
            ActivityCompat.requestPermissions( this, new String[] {  android.Manifest.permission.WRITE_EXTERNAL_STORAGE  },2);
            ActivityCompat.requestPermissions( this, new String[] {  android.Manifest.permission.CALL_PHONE  },4);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6) {
            // An empty grantResults means the request was interrupted, so nothing happens and the
            // user stays on this screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startActivity(new Intent(PermissionManagement.this, PhoneNumber.class));
                finish();
            }
        }
    }
}
