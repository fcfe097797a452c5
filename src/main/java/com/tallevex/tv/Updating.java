/*
 * Screen shown while the app updates itself. On Android 8.0 and later, if the app may not install
 * packages, it reveals an explanation and a button that opens the system setting for this
 * package's unknown-source permission. Each onResume starts an UpdateApp with the param extra from
 * the Intent, so coming back from that setting runs the update again. Back asks for confirmation
 * and, on yes, closes the task's activities through finishAffinity.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.app.BackgroundManager;

public class Updating extends Activity {
    public String param;
    private BackgroundManager mBackgroundManager;

    private Drawable mDefaultBackground;

    private DisplayMetrics mMetrics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updating);
        Button permissionButton = findViewById(R.id.permiss);
        TextView explanation = findViewById(R.id.debug);
        param = getIntent().getStringExtra("param");

        // canRequestPackageInstalls exists only from API 26, so older versions leave the
        // explanation and button at their layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if(!canInstall){
                explanation.setVisibility(View.VISIBLE);
                permissionButton.setVisibility(View.VISIBLE);
            }
        }
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result under 1234 is not read here; returning from the settings screen
                // triggers onResume, which starts the update again.
                Updating.this.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(
                        String.format("package:%s", Updating.this.getPackageName()
                        ))), 1234);
            }
        });

    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(getApplicationContext().getResources().getString(R.string.salirAplicacion))
                .setMessage(getApplicationContext().getResources().getString(R.string.deseassalir))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // finishAffinity closes this activity and the activities below it in the
                        // current task that share its affinity.
                        Updating.this.finishAffinity();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume and on every later one, including the return from the
        // permission screen; param is null if the Intent carried no "param" extra.
        UpdateApp atualizaApp = new UpdateApp();
        atualizaApp.setContext(getApplicationContext());
        atualizaApp.execute(param);
    }
}
