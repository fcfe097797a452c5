/*
 * Downloads on AsyncTask's background thread and raises the install prompt on the main thread in
 * onPostExecute. setContext must be called before execute, because both steps use the stored
 * context.
 */
package com.tallevex.tv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the given URL to update.apk in the app's external cache and starts the
 * package installer on it.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... args) {
        try {
            // args[0] is the APK URL. Any failure here, from a bad URL to a missing context or a
            // full disk, is logged and becomes a null result.
            HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
            File file = new File(context.getExternalCacheDir(), "update.apk");
            // Both streams close whether the copy ends or fails. Each pass writes exactly len
            // bytes, so a short final read doesn't append stale buffer contents.
            try (InputStream is = connection.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            return file;
        } catch (Exception e) {
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Null means the download failed, so no installer is started.
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
