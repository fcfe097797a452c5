/*
 * Builds a TV settings screen out of leanback guided steps. onCreate adds the root menu step and
 * starts a Request for the user record; the reply arrives in processFinish and is kept in the
 * static userInfo, which every step reads when it builds its actions. Menu clicks push steps for
 * account data, content mode and tools, or open dialogs for language and terms. Each step sends
 * its own update requests with itself as delegate, and routes each reply in processFinish by the
 * string id passed as execute's second argument, reading "c" as the outcome flag and "m" as the
 * message. Static fields share the activity, the latest request and the content-mode flags across
 * the nested step classes, so onCreate must run before any step uses them.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the guided steps and receives the initial userInfo reply through the
 * Respuestas callback.
 */
public class Config extends Activity implements Respuestas {

    private static final String TAG = "Config";

    /**
     * Static so the nested static fragments can use it as the context for dialogs, requests and
     * toasts. It is assigned in onCreate, so it always points at the most recently created Config
     * instance.
     */
    public static Activity PrincipalActivity;
    /**
     * Application context of the activity, assigned in onCreate together with PrincipalActivity.
     */
    public static Context PrincipalContex;
    /**
     * Request that loads the user record when the activity starts. It belongs to this instance and
     * delivers its reply to this activity's processFinish.
     */
    public Request rOutLoad;
    /**
     * Holds the latest update request sent by any step. Each send method replaces it, so only the
     * most recent request stays reachable through this field.
     */
    public static Request rOnLoad;
    /**
     * Parsed userInfo.php reply. It stays null until the first reply arrives and is an empty
     * JSONObject when the reply does not parse. In both cases the steps' getString calls throw,
     * and their catch blocks fall back to defaults.
     */
    public static JSONObject userInfo;
    /**
     * Language code read from userInfo when the language dialog opens; it falls back to "es" when
     * that read fails.
     */
    static String Lang;
    /**
     * Filled from the "aCode" key of userInfo when the content-mode step builds its actions.
     */
    static String aCode = "";

    /**
     * The fragment manager restores the step stack when the activity is recreated. The root step
     * is therefore added only on a fresh start, so a restored stack does not get a duplicate root
     * step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            GuidedStepFragment.add(getFragmentManager(), new FirstStepFragment());
        }
        PrincipalActivity = this;
        PrincipalContex = this.getApplicationContext();
        // The id "userInfo" passed to execute is what processFinish checks before it stores the
        // reply.
        rOutLoad = new Request(PrincipalActivity, false);
        rOutLoad.delegate = this;
        rOutLoad.execute("userInfo.php", "userInfo");
    }

    /**
     * Overload that also sets an explicit action id; it takes a raw List.
     */
    private static void addAction(List actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder().id(id).title(title).description(desc).build());
    }

    /**
     * Every menu entry built by addCheckedAction gets this same check set id. The entries then
     * form one radio group, in which leanback keeps at most one of them checked.
     */
    private static final int FIRST_CHECK_SET_ID = 10;

    /**
     * Builds a menu entry with an icon resolved through the given context, places it in the shared
     * check set, and applies the initial checked state after build().
     */
    private static void addCheckedAction(List<GuidedAction> actions, int iconResId, Context context,
            String title, String desc, boolean checked) {
        GuidedAction action = new GuidedAction.Builder()
                .title(title)
                .description(desc)
                .checkSetId(FIRST_CHECK_SET_ID)
                .iconResourceId(iconResId, context)
                .build();
        action.setChecked(checked);
        actions.add(action);
    }

    /**
     * Plain title-and-description action with no id. Callers therefore identify it by its position
     * in the list.
     */
    private static void addAction(List<GuidedAction> actions, Context context, String title, String desc) {
        actions.add(new GuidedAction.Builder().title(title).description(desc).build());
    }

    /**
     * Same as the plain overload, plus a ready-made Drawable icon.
     */
    private static void addAction(List<GuidedAction> actions, Context context, String title, String desc, Drawable icon) {
        actions.add(new GuidedAction.Builder().title(title).description(desc).icon(icon).build());
    }

    /**
     * Builds an action that can be disabled; the account step uses it for the user-name row, which
     * cannot be edited.
     */
    private static void addAction(List<GuidedAction> actions, Context context, String title, String desc, boolean isEnabled) {
        actions.add(new GuidedAction.Builder().title(title)
                .description(desc)
                .enabled(isEnabled)
                .build());
    }

    /**
     * The root menu uses ACTION_CONTINUE as case 0 of its position switch. After the header shift,
     * case 0 is the account entry.
     */
    private static final int ACTION_CONTINUE = 0;
    private static final int ACTION_BACK = 1;

    /**
     * If parsing fails, js stays an empty object, so userInfo becomes empty rather than null.
     * Replies with any other id are ignored here.
     */
    @Override
    public void processFinish(String output, String id) {
        JSONObject js = new JSONObject();
        try {
            js = new JSONObject(output);
        } catch (Exception ex) {
        }
        if (id.equals("userInfo")) {
            userInfo = js;
        }
    }


    /**
     * Tools step. It shows the current Wi-Fi signal level as an info row and offers a download
     * speed test whose result is displayed in a dialog and reported to the server.
     */
    public static class Tools extends GuidedStepFragment implements Respuestas {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.c_tools);
            String breadcrumb = getString(R.string.selecopcion);
            Drawable icon = getActivity().getDrawable(R.drawable.ic_build_black_24dp);

            return new GuidanceStylist.Guidance(title, breadcrumb, "", icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Buckets the RSSI in dBm. For example, -65 falls in the second range and shows "4/5".
            // Readings above 0 or below -100 fall to the last bucket.
            int wifiSignal = getWifiInfo();
            String signal = "";
            if (wifiSignal <= 0 && wifiSignal >= -50) {
                signal = "5/5 Excelente";
            } else if (wifiSignal < -50 && wifiSignal >= -70) {
                signal = "4/5 Buena Señal";
            } else if (wifiSignal < -70 && wifiSignal >= -80) {
                signal = "3/5  Debil";
            } else if (wifiSignal < -80 && wifiSignal >= -100) {
                signal = "2/5 Señal MUY DEBIL";
            } else {
                signal = "1/5 Señal MUY MALA";
            }


            // Info-only and disabled, so it cannot be clicked. It occupies position 0, which
            // places the speed-test action at position 1.
            actions.add(new GuidedAction.Builder().title("Nivel de Señal Wifi").description(signal).multilineDescription(true).icon(getActivity().getDrawable(R.drawable.ic_network_wifi_black_24dp)).infoOnly(true).enabled(false).build());
            addAction(actions, getActivity(), getString(R.string.testSpeed), getString(R.string.youspeedinternet), getActivity().getDrawable(R.drawable.ic_network_check_black_24dp));

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            // The actions were built without ids, so the click is identified by its position.
            // Position 1 is the speed-test entry.
            int position = getSelectedActionPosition();

            if (position == 1) {
                // Horizontal progress dialog; onProgress fills it from 0 to 100 while the download
                // runs.
                ProgressDialog progress = new ProgressDialog(PrincipalActivity);
                progress.setIcon(R.drawable.ic_network_check_black_24dp);
                progress.setTitle(getString(R.string.testSpeed));
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                // Result dialog without a title that cannot be cancelled. It closes only through
                // its own OK button.
                Dialog resultDialog = new Dialog(PrincipalActivity);
                resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                resultDialog.setCancelable(false);
                resultDialog.setContentView(R.layout.result_speedtest);
                Button ok = resultDialog.findViewById(R.id.btn_dialog);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                    }
                });

                // An AsyncTask can run only once, so each click creates a new task, tied to this
                // click's progress and result dialogs.
                speed = new SpeedTestTask(progress, resultDialog);

                // This listener is a placeholder. The real start handler is attached to the button
                // after show(), where it overrides this default behaviour.
                progress.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.initSpeed),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // Cancelling the dialog triggers the OnCancelListener below, which stops the task
                // and the socket.
                progress.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Toast.makeText(PrincipalActivity.getApplicationContext(), "Cancel clicked", Toast.LENGTH_SHORT).show();
                            }
                        });
                // Cancel and Back stop the test; its forced end still reaches onCompletion
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) makes isCancelled() true, so the completion listener
                        // returns early and shows no result for the aborted run.
                        speed.cancel(true);
                        speed.speedTestSocket.forceStopTask();
                    }
                });

                progress.setProgress(0);
                progress.show();

                // replaced after show() so the dialog stays open while the test runs
                progress.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Hiding the start button prevents a second press from calling execute
                        // again on the same task. AsyncTask would throw IllegalStateException in
                        // that case.
                        view.setVisibility(View.GONE);
                        execSpeedTest();
                    }
                });
            }
        }

        /**
         * The task for the most recently opened speed-test dialog. The cancel listener and
         * execSpeedTest both refer to this field, so opening a new dialog retargets them.
         */
        public SpeedTestTask speed;

        /**
         * Starts the background task. It must be called at most once per SpeedTestTask.
         */
        public void execSpeedTest() {
            speed.execute();
        }

        /**
         * Replaces the default guidance panel layout with guide_configinit; every step in this
         * activity does the same.
         */
        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guide_configinit;
                }
            };
        }

        /**
         * Asks for a numeric, masked code, keeps it in the shared saCode, and sends it with mode
         * "on". The server reply is handled by this fragment's processFinish under the id
         * "changeMode".
         */
        public void adultModeOn() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity);
            alertDialog.setTitle(R.string.digitcodi);
            final EditText input = new EditText(PrincipalActivity);
            input.setInputType(
                    InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            alertDialog.setView(input);
            alertDialog.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saCode = input.getText().toString();
                            sendChangeAdultMode(saCode, "on");
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }


        /**
         * Same prompt as adultModeOn, but it sends mode "off" with the entered code.
         */
        public void adultModeOff() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity);

            alertDialog.setTitle(getString(R.string.incodesecurity));

            final EditText input = new EditText(PrincipalActivity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            alertDialog.setView(input);
            alertDialog.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saCode = input.getText().toString();
                            sendChangeAdultMode(saCode, "off");
                        }
                    });

            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        }

        /**
         * Reads the RSSI of the current connection through the application context's WifiManager.
         * The value is in dBm, so it is 0 or negative for the buckets in onCreateActions.
         */
        public int getWifiInfo() {
            WifiManager wifiManager = (WifiManager) PrincipalActivity.getBaseContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            return wifiInfo.getRssi();
        }


        /**
         * Dialog with two masked numeric fields, one for the current code and one for the new
         * code, stacked vertically. Both values are passed to sendChangeCode.
         */
        public void changeAdultCode() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity);

            alertDialog.setTitle(getString(R.string.changecodesecurity));

            LinearLayout linLayout = new LinearLayout(PrincipalActivity);
            linLayout.setOrientation(LinearLayout.VERTICAL);

            final EditText input = new EditText(PrincipalActivity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            input.setHint(getString(R.string.codeActual));
            linLayout.addView(input);

            final EditText inputNueva = new EditText(PrincipalActivity);
            inputNueva.setHint(getString(R.string.codenew));
            inputNueva.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            linLayout.addView(inputNueva);

            alertDialog.setView(linLayout);
            alertDialog.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String actual = input.getText().toString();
                            String nueva = inputNueva.getText().toString();
                            sendChangeCode(actual, nueva);
                        }
                    });

            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        }


        /**
         * Puts the mode and code into the query for the adultM field. The id "changeMode" routes
         * the reply in processFinish.
         */
        public void sendChangeAdultMode(String code, String mode) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultM&v=" + mode + "&code=" + code, "changeMode");
        }


        /**
         * The new code goes into v and the current code into code, so swapping the arguments would
         * send them the wrong way round.
         */
        public void sendChangeCode(String actual, String nueva) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultC&v=" + nueva + "&code=" + actual, "changeCode");
        }

        /**
         * speed arrives already formatted with a dot as decimal separator. wifiSignal is the raw
         * RSSI. The reply comes back under the id "sendSpeedTest", which processFinish does not
         * branch on.
         */
        public void sendSpeedTest(String speed, int wifiSignal) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("speedTest.php?speed=" + speed + "&wifiSignal=" + wifiSignal, "sendSpeedTest");
        }

        /**
         * Unparseable output leaves js empty, so the first getString("c") throws JSONException.
         * That exception is printed and the reply is otherwise dropped.
         */
        @Override
        public void processFinish(String output, String id) {
            JSONObject js = new JSONObject();
            try {
                js = new JSONObject(output);
            } catch (Exception ex) {
            }
            // When "c" is "1", this branch compares the first action's title with the active and
            // inactive strings, updates the title and isAdult, shows the server message and
            // refreshes row 0. When "c" is "0", it only shows the message.
            if (id.equals("changeMode")) {
                try {
                    if (js.getString("c").equals("1")) {

                        GuidedAction modeAction = getActions().get(0);
                        if (modeAction.getTitle().equals(getString(R.string.desact))) {
                            modeAction.setTitle(getString(R.string.active));
                            isAdult = "1";
                        }
                        if (modeAction.getTitle().equals(getString(R.string.active))) {
                            modeAction.setTitle(getString(R.string.desact));
                            isAdult = "0";
                        }

                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                        notifyActionChanged(0);
                    }
                    if (js.getString("c").equals("0"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // Both outcomes show the server's "m" text; no local state changes.
            if (id.equals("changeCode")) {
                try {
                    if (js.getString("c").equals("1"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                    if (js.getString("c").equals("0"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Background task for the speed test. doInBackground only registers the listener and
         * starts the download; progress, result and errors all arrive through the listener
         * callbacks.
         */
        public class SpeedTestTask extends AsyncTask<Void, Void, String> {

            /**
             * Progress dialog fed by onProgress and dismissed on completion or error.
             */
            public ProgressDialog progress;
            /**
             * Result dialog whose views are filled when the download completes.
             */
            public Dialog dialog;
            /**
             * One socket per task. The cancel listener calls forceStopTask on this same instance.
             */
            public SpeedTestSocket speedTestSocket = new SpeedTestSocket();

            public SpeedTestTask(ProgressDialog progress, Dialog dialog) {
                this.progress = progress;
                this.dialog = dialog;
            }

            @Override
            protected String doInBackground(Void... voids) {
                speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                    @Override
                    public void onCompletion(SpeedTestReport report) {
                        // A run stopped through the dialog's cancel path is discarded here, before
                        // any UI change or report.
                        if (isCancelled()) {
                            return;
                        }
                        // The transfer rate is in bits per second. It is converted to a float
                        // through its string form and divided by 1024. For example, 10,485,760
                        // bit/s becomes 10240, which is shown as 10.24 Mb/s.
                        float downloadRate = Float.parseFloat(String.valueOf(report.getTransferRateBit()));
                        float downloadRateKb = (downloadRate / 1024);

                        progress.dismiss();
                        // View updates and the follow-up request are posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView icon = dialog.findViewById(R.id.checkspeedIcon);
                                icon.setImageDrawable(PrincipalActivity.getDrawable(R.drawable.ic_network_check_black_24dp));

                                TextView downSpeed = dialog.findViewById(R.id.speedNow);

                                // Reports the measured rate with two decimals in the US locale,
                                // together with a fresh RSSI reading.
                                sendSpeedTest(String.format(Locale.US, "%.02f", downloadRateKb), getWifiInfo());

                                // Colour thresholds on the same value: 8000 or more gets the
                                // search colour, below 5000 the error colour, and 5000 to 7499 the
                                // selected background. A value from 7500 to 7999 keeps the
                                // layout's default colour.
                                if (downloadRateKb >= 8000) {
                                    downSpeed.setTextColor(getResources().getColor(R.color.lb_default_search_color));
                                } else if (downloadRateKb < 5000) {
                                    downSpeed.setTextColor(getResources().getColor(R.color.design_default_color_error));
                                } else if (downloadRateKb < 7500) {
                                    downSpeed.setTextColor(getResources().getColor(R.color.selected_background));
                                }

                                // Above 1000 the value is divided by 1000, not 1024, to show Mb/s;
                                // for example, 1500 is shown as "1.50 Mb/s". These two strings use
                                // the default locale, so the decimal separator can differ from the
                                // reported value.
                                if (downloadRateKb > 1000) {
                                    float downloadRateMb = downloadRateKb / 1000;
                                    downSpeed.setText(String.format("%.02f", downloadRateMb) + " Mb/s");
                                } else {
                                    downSpeed.setText(String.format("%.02f", downloadRateKb) + " Kb/s");
                                }

                                // Guards against showing the same dialog twice if completion fires
                                // again.
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(float percent, SpeedTestReport report) {
                        float downloadRate = Float.parseFloat(String.valueOf(report.getTransferRateBit()));
                        float downloadRateKb = (downloadRate / 1024);
                        Log.v("speedtest", "[PROGRESS] rate in Kb/s   : " + downloadRateKb);
                        progress.setProgress((int) percent);
                    }

                    @Override
                    public void onError(SpeedTestError speedTestError, String errorMessage) {
                        progress.dismiss();
                        PrincipalActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PrincipalActivity, PrincipalActivity.getString(R.string.probleretrymore), Toast.LENGTH_LONG).show();
                            }
                        });
                    }


                });

                // The download source can be overridden with the system property
                // "tallevex.speedtest"; otherwise the built-in file is fetched. The method returns
                // null immediately after this call.
                speedTestSocket.startDownload(System.getProperty("tallevex.speedtest", "https://lg.fmt02us.vsys.cloud/100.mb"));

                return null;
            }
        }
    }

    /**
     * Account step. It lists the stored user fields and lets name, password, email and phone be
     * edited through small dialogs, each saved by its own request.
     */
    public static class SecondStepFragment extends GuidedStepFragment implements Respuestas {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.c_account);
            String breadcrumb = getString(R.string.c_pressToChange);
            String description = "";
            Drawable icon = getActivity().getDrawable(R.drawable.account_62);

            return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Fields default to empty. The reads run in order, so if one key is missing or
            // userInfo is null, that field and every later one stay empty. For example, a missing
            // "pass" key blanks password, email and phone.
            String name = "", usuario = "", pass = "", email = "", telefono = "";

            try {
                name = userInfo.getString("name");
                usuario = userInfo.getString("user");
                pass = userInfo.getString("pass");
                email = userInfo.getString("email");
                telefono = userInfo.getString("telefono");
            } catch (Exception ex) {
            }
            addAction(actions, getActivity(), name, getString(R.string.name));
            // The user-name row is disabled, so position 1 has no handler in
            // onGuidedActionClicked.
            addAction(actions, getActivity(), usuario, getString(R.string.user), false);
            // replaceAll takes a regex, so every character except line breaks becomes "*". For
            // example, "abc1" shows as "****".
            addAction(actions, getActivity(), pass.replaceAll(".", "*"), getString(R.string.pass));
            addAction(actions, getActivity(), email, getString(R.string.email));
            addAction(actions, getActivity(), telefono, getString(R.string.phone));

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Positions map to the rows built above: 0 name, 1 user, 2 password, 3 email, 4 phone.
            int optSelect = getSelectedActionPosition();

            if (optSelect < 1) {
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opt_one_field);

                TextView tv_title = dialog.findViewById(R.id.title);
                tv_title.setText(getString(R.string.changeName));
                final EditText edit = dialog.findViewById(R.id.q);
                Button go = dialog.findViewById(R.id.go);
                // Submission is bound to key-down of D-pad centre or Enter on the go button, which
                // matches remote-control input; the key-up event is ignored.
                go.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                String value = edit.getText().toString();
                                // The field name doubles as the request id, so processFinish knows
                                // which field the reply belongs to.
                                saveUserData("name", value);
                                getFragmentManager();
                                // The row title is updated locally before the server replies. A
                                // failed save only shows a toast and does not restore the old
                                // title.
                                getActions().get(optSelect).setTitle(value);
                                notifyActionChanged(optSelect);
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog.show();
            }

            // Password dialog with two fields, for the current and the new password. The list row
            // is not retitled, because it shows only the mask.
            if (optSelect == 2) {
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opt_tewo_field);

                TextView tv_title = dialog.findViewById(R.id.titulo);
                tv_title.setText(getString(R.string.changePassword));

                TextView title = dialog.findViewById(R.id.title);
                title.setText(getString(R.string.digitPassActual));
                TextView title2 = dialog.findViewById(R.id.title2);
                title2.setText(getString(R.string.digitnewpass));
                final EditText edit = dialog.findViewById(R.id.q);
                final EditText editNueva = dialog.findViewById(R.id.q2);
                Button go = dialog.findViewById(R.id.go);
                go.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN){
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                String actual = edit.getText().toString();
                                String nueva = editNueva.getText().toString();
                                // The argument order is new then current, matching the parameter
                                // order of saveUserPassword.
                                saveUserPassword(nueva, actual);
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog.show();
            }

            // Email dialog; it works the same way as the name dialog but saves under the field
            // "email".
            if (optSelect == 3) {
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opt_one_field);

                TextView tv_title = dialog.findViewById(R.id.title);
                tv_title.setText(getString(R.string.changeEmail));
                final EditText edit = dialog.findViewById(R.id.q);
                Button go = dialog.findViewById(R.id.go);
                go.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                String value = edit.getText().toString();
                                saveUserData("email", value);
                                getFragmentManager();
                                getActions().get(optSelect).setTitle(value);
                                notifyActionChanged(optSelect);
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog.show();
            }

            // Phone dialog; it works the same way as the name dialog but saves under the field
            // "telefono".
            if (optSelect == 4) {
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opt_one_field);

                TextView tv_title = dialog.findViewById(R.id.title);
                tv_title.setText(getString(R.string.changeTelefono));
                final EditText edit = dialog.findViewById(R.id.q);
                Button go = dialog.findViewById(R.id.go);
                go.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
                                String value = edit.getText().toString();
                                saveUserData("telefono", value);
                                getFragmentManager();
                                getActions().get(optSelect).setTitle(value);
                                notifyActionChanged(optSelect);
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog.show();
            }
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guide_configinit;
                }
            };
        }

        /**
         * The value is encoded before it is appended to the query. The field name f is also the
         * request id, which the name, telefono and email branch of processFinish matches.
         */
        public void saveUserData(String f, String value) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=" + f + "&v=" + Request.encodeValue(value), f);
        }

        /**
         * The new and current passwords go as N and A in the third execute argument rather than in
         * the query string. The reply comes back under the id "password".
         */
        public void saveUserPassword(String nueva, String actual) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=password", "password", "N=" + Request.encodeValue(nueva) + "&A=" + Request.encodeValue(actual));
        }

        /**
         * Unparseable output leaves js empty, so the "c" reads below throw JSONException, which is
         * printed.
         */
        @Override
        public void processFinish(String output, String id) {
            JSONObject js = new JSONObject();
            try {
                js = new JSONObject(output);
            } catch (Exception ex) {
            }
            if (id.equals("userInfo")) {
                userInfo = js;
            }

            // When "c" is "1", a local success string is shown; when "c" is "0", the server's own
            // message is shown.
            if (id.equals("password")) {
                try {
                    if (js.getString("c").equals("1"))
                        Toast.makeText(PrincipalActivity, getString(R.string.datasuccess), Toast.LENGTH_LONG).show();
                    if (js.getString("c").equals("0"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Field updates show the local success string when "c" is "1" and a generic retry
            // string when "c" is "0"; the server message is not shown.
            if (id.equals("name") || id.equals("telefono") || id.equals("email")) {
                getFragmentManager();
                try {
                    if (js.getString("c").equals("1"))
                        Toast.makeText(PrincipalActivity, getString(R.string.datasuccess), Toast.LENGTH_LONG).show();
                    if (js.getString("c").equals("0"))
                        Toast.makeText(PrincipalActivity, getString(R.string.probleretrymore), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Content-mode flags shared by the Tools and adult steps. They hold "1" or "0" as read from
     * userInfo or from a changeMode reply, and stay empty until the adult step first loads them.
     */
    static String isAdult = "";
    static String isKids = "";
    static String isKids2 = "";
    /**
     * The last code typed into an adult-mode prompt; it is overwritten on each submission.
     */
    static String saCode = "";

    /**
     * Content-mode step. Row 0 shows the current mode and opens a single-choice dialog to switch
     * modes; row 1 opens the dialog that changes the security code.
     */
    public static class adult extends GuidedStepFragment implements Respuestas {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.content_config);
            String breadcrumb = getString(R.string.selecopcion);
            Drawable icon = getActivity().getDrawable(R.drawable.parentalcontrol_white_120);

            return new GuidanceStylist.Guidance(title, breadcrumb, "", icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Reloads the flags each time the actions are built. A missing key stops the reads
            // there, so flags read earlier keep their new values and later ones keep their
            // previous values.
            try {
                isAdult = userInfo.getString("adult");
                isKids = userInfo.getString("kids");
                isKids2 = userInfo.getString("kids2");
                aCode = userInfo.getString("aCode");
            } catch (Exception ex) {
            }

            String mode = "";

            // Normal is chosen only when all three flags are "0". Otherwise the first "1" wins, in
            // the order adult, kids, kids2. If the flags were never loaded, no branch matches and
            // the row title is empty.
            if (isAdult.equals("0") && isKids.equals("0") && isKids2.equals("0")) {
                mode = getString(R.string.mode_normal);
            } else if (isAdult.equals("1")) {
                mode = getString(R.string.mode_adult);
            } else if (isKids.equals("1")) {
                mode = getString(R.string.mode_kids);
            } else if (isKids2.equals("1")) {
                mode = getString(R.string.mode_kids2);
            }

            addAction(actions, getActivity(), mode, getString(R.string.change));
            // Fixed mask for the security-code row at position 1; the code itself is not shown.
            addAction(actions, getActivity(), "****", getString(R.string.securitycode));

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            int position = getSelectedActionPosition();

            if (position < 1) {
                // The order fixes the option indices: 0 normal, 1 kids, 2 kids2, 3 adult. The
                // checks below depend on this order.
                final String[] mode = {getString(R.string.mode_txt_normal), getString(R.string.mode_txt_kids), getString(R.string.mode_txt_kids2), getString(R.string.mode_txt_adult)};

                // Preselection starts at kids, then later checks override earlier ones: kids2
                // gives 2, adult gives 3, and all flags "0" gives 0. If the flags are empty, kids
                // stays preselected.
                int choice = 1;
                if (isKids2.equals("1")) {
                    choice = 2;
                }
                if (isAdult.equals("1")) {
                    choice = 3;
                }
                if (isAdult.equals("0") && isKids.equals("0") && isKids2.equals("0")) {
                    choice = 0;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity);
                builder.setTitle(getString(R.string.mode_txt_configContentl));
                // Runs on every tap. The selected index is read from the list's checked position
                // rather than from which.
                builder.setSingleChoiceItems(mode, choice, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        ListView lw = alert.getListView();
                        if (lw.getCheckedItemCount() > 0) {
                            int opc = lw.getCheckedItemPosition();

                            // Picking the mode that is already active only closes the dialog and
                            // sends nothing.
                            if (isAdult.equals("0") && isKids.equals("0") && isKids2.equals("0") && opc == 0) {
                                dialog.dismiss();
                            }

                            if (isKids.equals("1") && opc == 1) {
                                dialog.dismiss();
                            }

                            if (isKids2.equals("1") && opc == 2) {
                                dialog.dismiss();
                            }

                            if (isAdult.equals("1") && opc == 3) {
                                dialog.dismiss();
                            }

                            // turn on normal mode
                            if ((isAdult.equals("1") || isKids.equals("1") || isKids2.equals("1")) && opc == 0) {
                                dialog.dismiss();
                                adult.this.normalModeOn();
                            }

                            // turn on kids mode
                            if (isKids.equals("0") && opc == 1) {
                                dialog.dismiss();
                                adult.this.kidsModeOn();
                            }

                            // turn on kids 2 mode
                            if ((isKids2.equals("0")) && opc == 2) {
                                dialog.dismiss();
                                adult.this.kids2ModeOn();
                            }

                            // turn on adult mode
                            if (isAdult.equals("0") && opc == 3) {
                                dialog.dismiss();
                                adult.this.adultModeOn();
                            }

                        }
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();
            }
            // The security-code row opens the two-field change dialog.
            if (position == 1) {
                changeAdultCode();
            }
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guide_configinit;
                }
            };
        }

        /**
         * Asks for the code before asking the server to switch to adult mode; the reply is routed
         * by the id "changeMode".
         */
        public void adultModeOn() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity);
            alertDialog.setTitle(R.string.digitcodi);
            final EditText input = new EditText(PrincipalActivity);
            input.setInputType(
                    InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            alertDialog.setView(input);
            alertDialog.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saCode = input.getText().toString();
                            sendChangeAdultMode(saCode,"on");
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }


        /**
         * Sends the mode "normal" with an empty code parameter. Kids and kids2 below follow the
         * same pattern with their own value.
         */
        public void normalModeOn(){
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultM&v=normal&code=", "changeMode");
        }

        public void kidsModeOn(){
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultM&v=kids&code=", "changeMode");
        }

        public void kids2ModeOn(){
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultM&v=kids2&code=", "changeMode");
        }


        /**
         * Code prompt that sends mode "off" through the same changeMode path.
         */
        public void adultModeOff() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity);

            alertDialog.setTitle(getString(R.string.incodesecurity));

            final EditText input = new EditText(PrincipalActivity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            alertDialog.setView(input);
            alertDialog.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saCode = input.getText().toString();
                            sendChangeAdultMode(saCode,"off");
                        }
                    });

            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        }


        /**
         * Same two-field dialog as in Tools, for the current and new codes. The reply is routed to
         * this fragment's changeCode branch.
         */
        public void changeAdultCode() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity);

            alertDialog.setTitle(getString(R.string.changecodesecurity));

            LinearLayout linLayout = new LinearLayout(PrincipalActivity);
            linLayout.setOrientation(LinearLayout.VERTICAL);

            final EditText input = new EditText(PrincipalActivity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            input.setHint(getString(R.string.codeActual));
            linLayout.addView(input);

            final EditText inputNueva = new EditText(PrincipalActivity);
            inputNueva.setHint(getString(R.string.codenew));
            inputNueva.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
            );
            linLayout.addView(inputNueva);

            alertDialog.setView(linLayout);
            alertDialog.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String actual = input.getText().toString();
                            String nueva = inputNueva.getText().toString();
                            sendChangeCode(actual, nueva);
                        }
                    });

            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        }


        /**
         * Shared sender for the code-gated mode changes; mode is put into v and the typed code
         * into code.
         */
        public void sendChangeAdultMode(String code, String mode) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultM&v=" + mode + "&code=" + code, "changeMode");
        }


        /**
         * The new code goes into v and the current code into code, as in the Tools version.
         */
        public void sendChangeCode(String actual, String nueva) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=adultC&v=" + nueva + "&code=" + actual, "changeCode");
        }

        /**
         * Unparseable output leaves js empty, so the first "c" read throws JSONException. The
         * exception is printed and no UI changes.
         */
        @Override
        public void processFinish(String output, String id) {
            JSONObject js = new JSONObject();
            try {
                js = new JSONObject(output);
            } catch (Exception ex) {
            }
            // When "c" is "1", the reply's adult, kids, kids2 and normal flags are checked in that
            // order. Each "1" retitles row 0 and sets the flags exclusively, so a later "1"
            // overrides an earlier one. All four keys must be present, because a missing key
            // throws before the toast and the refresh of row 0.
            if (id.equals("changeMode")) {
                try {
                    if (js.getString("c").equals("1")) {

                        GuidedAction modeAction = getActions().get(0);

                        if (js.getString("adult").equals("1")) {
                            modeAction.setTitle(getString(R.string.mode_adult));
                            isAdult = "1";
                            isKids = "0";
                            isKids2 = "0";
                        }

                        if (js.getString("kids").equals("1")) {
                            modeAction.setTitle(getString(R.string.mode_kids));
                            isAdult = "0";
                            isKids = "1";
                            isKids2 = "0";
                        }

                        if (js.getString("kids2").equals("1")) {
                            modeAction.setTitle(getString(R.string.mode_kids2));
                            isAdult = "0";
                            isKids = "0";
                            isKids2 = "1";
                        }

                        if (js.getString("normal").equals("1")) {
                            modeAction.setTitle(getString(R.string.mode_normal));
                            isAdult = "0";
                            isKids = "0";
                            isKids2 = "0";
                        }

                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                        notifyActionChanged(0);
                    }
                    if (js.getString("c").equals("0"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // Both outcomes show the server's "m" message; the masked row is left as it is.
            if (id.equals("changeCode")) {
                try {
                    if (js.getString("c").equals("1"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                    if (js.getString("c").equals("0"))
                        Toast.makeText(PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    static String[] OPTION_NAMES = new String[]{};
    static String[] OPTION_DESCRIPTIONS = new String[]{};
    static int[] OPTION_DRAWABLES = new int[]{};
    static boolean[] OPTION_CHECKED = new boolean[]{};

    /**
     * Root menu step. It shows a welcome header, five option rows and a back row. Clicks push the
     * account, content-mode and tools steps, open the language and terms dialogs, or close the
     * activity.
     */
    public static class FirstStepFragment extends GuidedStepFragment implements Respuestas {

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guide_configinit;
                }
            };
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.configuracion);
            String breadcrumb = getString(R.string.selecopcion);
            String description = "";
            Drawable icon = getActivity().getDrawable(R.drawable.logo_w);

            return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
        }

        @Override
        public void onCreateActions(List actions, Bundle savedInstanceState) {
            // These four arrays are read in parallel by index, and the loop bound of 5 assumes
            // that each has exactly five entries.
            String[] optionNames = new String[]{getString(R.string.c_account), getString(R.string.content_config), getString(R.string.c_lang), getString(R.string.c_term), getString(R.string.c_tools)};
            String[] optionDescriptions = new String[]{getString(R.string.cd_account), getString(R.string.cd_parental), getString(R.string.cd_lang), getString(R.string.cd_term), getString(R.string.cd_tools)};
            int[] optionDrawables = new int[]{R.drawable.account_62, R.drawable.parentalcontrol_white, R.drawable.ic_language_black_24dp, R.drawable.parentalcontrol_white, R.drawable.ic_build_black_24dp};
            boolean[] optionChecked = new boolean[]{false, false, false, false, false};
            // Disabled header at position 0, which is why onGuidedActionClicked subtracts one from
            // the position.
            actions.add(new GuidedAction.Builder().title("Bienvenid@").multilineDescription(true).infoOnly(true).enabled(false).build());
            for (int i = 0; i < 5; i++) {
                // All five options share one check set and start unchecked.
                addCheckedAction(actions, optionDrawables[i], getActivity(), optionNames[i], optionDescriptions[i], optionChecked[i]);
            }
            // The back row sits at position 6, which becomes case 5 after the shift and finishes
            // the activity.
            actions.add(new GuidedAction.Builder()
                    .title(getString(R.string.c_back))
                    .description(null)
                    .iconResourceId(R.drawable.back_61, getActivity().getApplicationContext())
                    .enabled(true)
                    .build());
        }

        /**
         * Sends the chosen code for the lang field; the reply is handled under the id
         * "changeLanguage".
         */
        public void changeLanguage(String lang) {
            rOnLoad = new Request(PrincipalActivity, true);
            rOnLoad.delegate = this;
            rOnLoad.execute("userInfo.php?acc=upd&f=lang&v=" + lang, "changeLanguage");
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Positions shift down by one: the header becomes -1 and hits the default branch,
            // account becomes 0, the content step 1, language 2, terms 3, tools 4 and back 5.
            int position = getSelectedActionPosition();
            // the first action is the welcome header
            position = position - 1;
            FragmentManager fm = getFragmentManager();

            switch (position) {
                case ACTION_CONTINUE:
                    GuidedStepFragment.add(fm, new SecondStepFragment());
                    break;
                case 1:
                    GuidedStepFragment.add(fm, new adult());
                    break;
                case 2:
                    try {
                        // A null userInfo or a missing "lang" key falls back to "es".
                        Lang = userInfo.getString("lang");
                    } catch (Exception ex) {
                        Lang = "es";
                    }

                    final String[] lang = {getString(R.string.espanol), getString(R.string.ingles)};
                    // Any stored value other than "es" preselects English.
                    final boolean chlang = !Lang.equals("es");

                    int choice = 0;
                    if (chlang) {
                        choice = 1;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity);
                    builder.setTitle(getString(R.string.change_language));
                    builder.setSingleChoiceItems(lang, choice, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alert = (AlertDialog) dialog;
                            ListView lw = alert.getListView();
                            if (lw.getCheckedItemCount() > 0) {
                                int opc = lw.getCheckedItemPosition();

                                // Index 1 maps to "en" and anything else to "es". The request is
                                // sent on the first tap, even when the current language is picked
                                // again.
                                String finalLang = "es";
                                if (opc == 1) {
                                    finalLang = "en";
                                }
                                changeLanguage(finalLang);
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();

                    break;
                case 3:
                    // No-op listener; the neutral button closes the dialog on its own.
                    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    };
                    // The terms page is loaded into a WebView, which is used as the dialog's
                    // content view.
                    WebView wv = new WebView(PrincipalActivity);
                    wv.loadUrl("http://tvprovider.example/Terms.php");

                    AlertDialog.Builder termsBuilder = new AlertDialog.Builder(PrincipalActivity);
                    termsBuilder.setTitle(getString(R.string.c_term))
                            .setView(wv)
                            .setNeutralButton("OK", okListener)
                            .show();
                    break;
                case 4:
                    GuidedStepFragment.add(fm, new Tools());
                    break;

                case 5:
                    // Closing the activity returns to whatever started it.
                    getActivity().finish();
                    break;

                default:
                    Log.w(TAG, "Action is not defined");
                    break;
            }
        }

        /**
         * On success, the locale is set from the reply's "lang" key, applied to the base context's
         * resources, and the panel activity is started so its screens load in the new language. A
         * "lang" value other than "en" or "es" keeps the current locale. Any exception, including
         * a missing key, is silently dropped.
         */
        @Override
        public void processFinish(String output, String id) {
            JSONObject js = new JSONObject();
            try {
                js = new JSONObject(output);
            } catch (Exception ex) {
            }

            try {
                if (id.equals("changeLanguage")) {
                    if (js.getString("c").equals("1")) {
                        Toast.makeText(Config.PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                        Configuration config = new Configuration(getResources().getConfiguration());
                        if (js.getString("lang").equals("en")) {
                            config.locale = Locale.ENGLISH;
                        }

                        if (js.getString("lang").equals("es")) {
                            config.locale = new Locale("es", "ES");
                        }
                        Config.PrincipalActivity.getBaseContext().getResources()
                                .updateConfiguration(config, Config.PrincipalActivity.getBaseContext()
                                        .getResources()
                                        .getDisplayMetrics());
                        startActivity(new Intent(PrincipalActivity, panel.class));

                    }
                    if (js.getString("c").equals("0")) {
                        Toast.makeText(Config.PrincipalActivity, js.getString("m"), Toast.LENGTH_LONG).show();
                    }

                }
            } catch (Exception ex) {
            }


        }

    }
}
