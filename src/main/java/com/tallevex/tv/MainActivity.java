/*
 * Acts as the launch screen: it opens the local database, shows a loading dialog and chooses the
 * server before routing the user. A background thread fetches a text file with Jsoup and uses its
 * text as the main server if that text is a valid URL, otherwise a fixed default. Back on the UI
 * thread it stores the chosen servers through DBHelper and starts initApp. initApp sends a delayed
 * "check" request. processFinish reads the JSON array reply and opens Updating, customLogin or
 * panel, setting the locale first for panel.
 */
package com.tallevex.tv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallevex.helpers.DBHelper;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends Activity implements  Respuestas {

    public Request r;
    /**
     * Refers to this activity so the Runnable in initApp can set it as delegate; inside that
     * Runnable, "this" is the Runnable.
     */
    public MainActivity main;
    /**
     * Static so the handle can be reached without an instance; each onCreate reassigns it.
     */
    public static SQLiteDatabase db;
    public DBHelper dbHelper;
    Dialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dbHelper = new DBHelper(this);
        db = dbHelper.getWritableDatabase();


        Shared sh = new Shared(this);
        ((TextView) findViewById(R.id.versionlbl)).setText("ver 3.1.0");
        // When reading c1 or c2 raises NullPointerException, both are seeded with defaults; the
        // values read are otherwise discarded.
        try {
            String c = sh.getIt("c1");
            String d = sh.getIt("c2");
        } catch (NullPointerException e) {
            sh.add("c1","Nothing");
            sh.add("c2","nothing");
        }
        // Storage permission is requested at startup and again later when an update is offered.
        if (!checkIfAlreadyhavePermission()) {
            requestForSpecificPermission();
        }
        // Loading dialog that stays on screen while the server is chosen and checked; it is
        // dismissed only in onDestroy.
        dialog = new Dialog(this);

        dialog.setContentView(R.layout.custom_loading_home);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // 150 dp square; for example, at density 2.0 this is 300 by 300 pixels.
        dialog.getWindow().setLayout(
                convertDpToPx(this,150),
                convertDpToPx(this,150)
        );
        dialog.show();

        this.main = this;
        // Makes sure the config table holds at least one row, inserting an empty host and "0" on
        // first run, so the later updateMain call has a row to act on.
        Cursor confs = db.rawQuery("SELECT _id FROM config ORDER BY _id DESC LIMIT 1", null);
        if (!confs.moveToFirst() ) {
            DBHelper.insertConfig(db, "","0");
        }
        confs.close();
        // Fetch the main server address, falling back to the default one
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document doc;
                StringBuilder servs = new StringBuilder();
                try {

                    // The source URL can be overridden with the system property
                    // "tallevex.servers"; the request runs on this worker thread because Android
                    // forbids network access on the main thread.
                    doc = Jsoup.connect(System.getProperty("tallevex.servers", "https://cdn.tvservice.example/kdlsj.txt")).get();
                    String text = doc.text();
                    servs.append(text);
                    String main_server = servs.toString();
                    // Any text that is not a valid URL, including an empty page, falls back to the
                    // default server.
                    if (!URLUtil.isValidUrl(main_server)) {
                        main_server = "https://api.tvservice.example/WS31/";
                    }
                    // Copied into an effectively final local so the inner Runnable can capture it.
                    String finalHostP = main_server;
                    Log.v("REDM:::",main_server);
                    // The database update and initApp run on the UI thread; initApp's Handler
                    // binds to the current thread's Looper, which a plain worker thread does not
                    // have.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DBHelper.updateMain(db,"1", finalHostP, "https://api.tvservice.example/WS31/");
                            initApp();
                        }
                    });
                } catch (IOException e) {
                    // On a network failure, both server entries are set to the default.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DBHelper.updateMain(db,"1","https://api.tvservice.example/WS31/","https://api.tvservice.example/WS31/");
                            initApp();
                        }
                    });
                }

            }
        }).start();
    }

    public void initApp() {
        r = new Request(this, false, 1);
        // Sends the check 1500 ms after the server is stored.
        new Handler().postDelayed(  new Runnable() {
            @Override
            public void run() {
                r.delegate = main;
                // The app version is sent as a query parameter, and the reply arrives in
                // processFinish with task "check".
                r.execute("check.php?ver=" + "3.1.0", "check");
            }
        }, 1500);
    }
    @Override
    public void processFinish(String output, String task) {
        if(task.equals("check")) {
            JSONArray reader;
            try {
                // Expected layout: [0] status, [2] an updater array whose [0] is "0" when an
                // update is offered and whose [1] is passed on, [3] a language code, and [4] an id
                // read only on status "1". Index 3 is read before the branch, so a reply without
                // it throws even for an update.
                reader = new JSONArray(output);
                String c = reader.getString(0);
                String config_lang = reader.getString(3);
                JSONArray updater = reader.getJSONArray(2);
                // An offered update takes precedence over the status code, which is not checked on
                // this path.
                if (updater.getString(0).equals("0")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!checkIfAlreadyhavePermission()) {
                            requestForSpecificPermission();
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    new AlertDialog.Builder(this)
                            .setTitle("Nueva Actualizacion!")
                            .setMessage("Tenemos una nueva actualizacion de la apliacion, que nos gustaria que instales.")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("SI, Actualizar!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent i;
                                    i = new Intent(getBaseContext(), Updating.class);
                                    try {
                                        // Updating receives updater[1] as the "param" extra; if
                                        // that value cannot be read, the user is sent to
                                        // customLogin instead.
                                        i.putExtra("param", "" + updater.getString(1));
                                        MainActivity.this.startActivity(i);
                                    } catch (JSONException e) {
                                        MainActivity.this.startActivity(new Intent(getBaseContext(), customLogin.class));
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Declining the update closes every activity in this task.
                                    finishAffinity();
                                }
                            }).show();
                } else {
                    // Status "0" goes to login and "1" configures and opens panel; any other value
                    // does nothing, leaving the loading dialog shown.
                    if (c.equals("0")) {
                        startActivity(new Intent(this, customLogin.class));
                    } else if (c.equals("1")) {
                        // Works on a copy so the locale can change without mutating the live
                        // configuration object.
                        Configuration override = new Configuration(getResources().getConfiguration());
                        String id = reader.getString(4);
                        Shared sh = new Shared(this);
                        // "en" selects English, "es" selects Spanish for Spain, and any other code
                        // keeps the device default.
                        if (config_lang.equals("en")) {
                            override.locale=Locale.ENGLISH;
                        } else if (config_lang.equals("es")) {
                            override.locale=new Locale("es", "ES");
                        } else {
                            override.locale=Locale.getDefault();
                        }
                        DBHelper.updateUserData(db,"1",id,"",0,0,0,0);
                        sh.add("language",config_lang);
                        sh.add("show_p","panel");
                        // The locale is applied to the base context's resources before panel
                        // starts.
                        getBaseContext().getResources().updateConfiguration(override, getBaseContext().getResources().
                                getDisplayMetrics());
                        startActivity(new Intent(this, panel.class));
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only printed, which leaves the user on the loading screen with
                // no navigation.
                e.printStackTrace();
            }
        }
    }

    public void uknowSource() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final boolean canInstall = getPackageManager().canRequestPackageInstalls();
        }
    }

    private boolean checkIfAlreadyhavePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForSpecificPermission() {
        // Request code 101 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // The result is ignored whether or not the permission was granted.
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the showing dialog from leaking its window when the activity is
        // destroyed.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: yes closes the whole task through finishAffinity, and no
        // only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getApplicationContext().getResources().getString(R.string.salirAplicacion))
                .setMessage(getApplicationContext().getResources().getString(R.string.deseassalir))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                              finishAffinity();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
    public int convertDpToPx(Context context, float sizeInDp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The result is truncated, not rounded: 150 dp at density 1.33 gives 199.5, which becomes
        // 199 px.
        int sizeInPx = (int) (sizeInDp * scale);
        return sizeInPx;
    }
}
