/*
 * Builds its screen in code, a picture above a text, then asks the platform for the listed
 * permissions. If every one is already held, it finishes at once with RESULT_OK and no prompt. The
 * platform's answer arrives in onRequestPermissionsResult, which checks the permissions again. On
 * a refusal the screen stays open with the denial text, and no result is set.
 */
package com.velvolio;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user for the runtime permissions in the "permissions" extra, showing the picture
 * "drawable_id" and the text "message_id" (or "perm_denial_message_id" after a refusal). Its
 * result is RESULT_OK once all are granted.
 */
public class RequestPermissionActivity extends Activity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(this);
        picture.setImageResource(getIntent().getIntExtra("drawable_id", 0));
        messageView = new TextView(this);
        messageView.setText(getIntent().getIntExtra("message_id", 0));
        layout.addView(picture);
        layout.addView(messageView);
        setContentView(layout);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (allGranted(permissions)) {
            setResult(RESULT_OK);
            finish();
        } else {
            requestPermissions(permissions, 0);
        }
    }

    private boolean allGranted(String[] permissions) {
        // An empty array passes this loop, so asking for no permissions gives RESULT_OK at once.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This checks what the app holds now rather than reading grantResults, so a permission
        // granted earlier also counts.
        if (allGranted(permissions)) {
            setResult(RESULT_OK);
            finish();
        } else {
            messageView.setText(getIntent().getIntExtra("perm_denial_message_id", 0));
        }
    }
}
