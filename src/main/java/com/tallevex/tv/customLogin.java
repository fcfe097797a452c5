/*
 * Runs the login and activation-code screen: it loads a full-screen background, sends username and
 * password logins, and guides a user through redeeming an activation code, either onto an existing
 * account or by registering a new one. Every server call goes through a Request whose delegate is
 * this activity. Every reply arrives in processFinish, which branches on the tag string passed to
 * execute and then on the "c" field of the JSON reply. The steps pass data to each other through
 * static fields and one shared Dialog whose layout is replaced at each step, so the call order
 * verifyCode, then verifyUser or createNewUser, then an activation call, matters.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;

import org.json.JSONException;
import org.json.JSONObject;

public class customLogin extends Activity implements Respuestas {

    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    private Drawable mDefaultBackground;
    /**
     * Code is set by the activation prompt and must hold a value before verifyCode, verifyUser,
     * activateExistingCode or sendactivationNewUser builds its query. CodeID and userID are filled
     * only by a successful verifyUser reply. userExist comes from the user-name prompt.
     * usernameLGN and passwordLGN keep the new account's credentials for the automatic login after
     * registration.
     */
    public static String Code, CodeID,userID, usernameLGN, passwordLGN, userExist;
    /**
     * Holds the most recent activation-step request; each step replaces it with a new Request, so
     * only the latest one stays referenced here.
     */
    public static Request rOnLoad;
    /**
     * A single dialog shared by every activation step. Each step calls setContentView on it before
     * looking up views, so dialog.findViewById only finds views from the layout set last.
     */
    public static Dialog dialog;
    public static AlertDialog.Builder builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_login);
        // Built once, with no title and not cancelable, so the back key cannot dismiss it halfway
        // through the activation flow; only the final result layouts make it cancelable.
        dialog = new Dialog(customLogin.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        mBackgroundManager = BackgroundManager.getInstance(this);
        // The manager must be attached to this window before setBitmap in the Glide callback can
        // draw anything.
        mBackgroundManager.attach(getWindow());
        mMetrics = new DisplayMetrics();
        // The screen size becomes the Glide target size, so the image is decoded at screen
        // resolution; with centerCrop a 1920x1080 display gets a 1920x1080 bitmap that covers the
        // whole screen, with any excess cropped.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        int w = mMetrics.widthPixels;
        int h = mMetrics.heightPixels;

        mDefaultBackground = getResources().getDrawable(R.drawable.default_background, null);
        RequestOptions options = new RequestOptions()
                .centerCrop();

        Glide.with(this)
                .asBitmap()
                .load("https://media.example/TVPLUS/img/frontlp.png")
                .apply(options)
                .into(new SimpleTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Runs only after the image has loaded; until then the window keeps its
                        // previous background, and nothing here handles a failed load.
                        mBackgroundManager.setBitmap(resource);
                    }
                });

        Button btn_send = (Button) findViewById(R.id.login_btn);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText username = (EditText) findViewById(R.id.username);
                EditText pass = (EditText) findViewById(R.id.pass);

                // The username goes into the query string URL-encoded, so characters such as
                // spaces or & cannot break the query. The password is passed separately as the
                // third execute argument instead of in the URL.
                final String url = "/auth.php?u="+ Uri.encode(username.getText().toString());

                Request r = new Request(customLogin.this, true);
                // The tag "login" sends the reply to the login branch of processFinish.
                r.delegate = customLogin.this;
                r.execute(url,"login", "p="+ Uri.encode(pass.getText().toString()));
            }
        });

        Button Btnshowactivationcode = (Button) findViewById(R.id.login_activatecode);
        Btnshowactivationcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder = new AlertDialog.Builder(customLogin.this);
                builder.setTitle(getString(R.string.enter_activationcode));
                final EditText input = new EditText(customLogin.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText("");
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed text is stored in Code before verifyCode runs, because
                        // verifyCode reads the static field, not the EditText; empty text is still
                        // sent.
                        Code = input.getText().toString();
                        verifyCode();
                    }});
                builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closes only this prompt; the shared activation dialog is not touched.
                        dialog.cancel();
                    }});
                builder.show();
            }
        });


    }
    /**
     * Asks the server whether Code is valid. The reply is handled under "verifyCode", where state
     * "1" shows the code-info layout. The cancel buttons of later steps also call this method:
     * that sends the request again and redraws the info screen, and does not close the dialog.
     */
    public void verifyCode() {
        final String CODE_Verify = "activateCode.php?acc=verify&code="+Uri.encode(Code);
        rOnLoad = new Request(customLogin.this, true);
        rOnLoad.delegate = customLogin.this;
        rOnLoad.execute(CODE_Verify,"verifyCode");
    }

    public void verifyUser() {
        // Sends the code together with the typed user name. On state "1" the reply supplies WCG
        // and WUG, which activateExistingCode needs, so this call must succeed before activation.
        final String CODE_UserVerify = "activateCode.php?acc=verifyUser&code="+Uri.encode(Code)+"&u="+Uri.encode(userExist);
        rOnLoad = new Request(customLogin.this, true);
        rOnLoad.delegate = customLogin.this;
        rOnLoad.execute(CODE_UserVerify,"verifyUser");
    }

    public void searchUserExist() {
        // Opens a separate prompt on top of the shared dialog; OK stores the name in userExist
        // before calling verifyUser, which reads that field.
        builder = new AlertDialog.Builder(customLogin.this);
        builder.setTitle("Activar Código a Usuario");
        builder.setMessage("Escribe tu Usuario:");
        final EditText input = new EditText(customLogin.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText("");
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                userExist = input.getText().toString();
                verifyUser();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    public void activateExistingCode() {
        // Builds its query from CodeID and userID stored by the last successful verifyUser reply,
        // plus Code and userExist. If called before that reply arrives, it sends whatever values
        // those fields hold.
        final String User_ExtCode = "activateCode.php?acc=activateCodeUser&WCG="+Uri.encode(CodeID)+"&WUG="+Uri.encode(userID)+"&code="+Uri.encode(Code)+"&u="+Uri.encode(userExist);
        rOnLoad = new Request(customLogin.this, true);
        rOnLoad.delegate = customLogin.this;
        rOnLoad.execute(User_ExtCode,"activateToUser");
    }

    public void createNewUser() {
        // Swaps the shared dialog to the registration form without calling show, so it relies on
        // the dialog still being visible from the verifyCode step.
        dialog.setContentView(R.layout.activatecode_newuser);
        TextView code = (TextView) dialog.findViewById(R.id.code_act);
        code.setText(Code);
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel2);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back re-runs verifyCode, which reloads the code-info layout into the same
                // dialog.
                verifyCode();
            }
        });
        Button btnActivar = (Button) dialog.findViewById(R.id.btnactivarNewUser);
        btnActivar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateNewUser();
            }
        });
    }

    public void activateNewUser() {
        EditText et_nombre = (EditText) dialog.findViewById(R.id.txt_nombre);
        EditText et_phone = (EditText) dialog.findViewById(R.id.txt_phone);
        EditText et_email = (EditText) dialog.findViewById(R.id.txt_email);
        EditText et_user = (EditText) dialog.findViewById(R.id.txt_user);
        EditText et_pass = (EditText) dialog.findViewById(R.id.txt_pass);

        // A submission passes only if the name is non-empty, the phone has at least 9 characters,
        // the user is non-empty and the password has at least 4 characters. Email is never checked
        // and may be sent empty.
        if(!et_nombre.getText().toString().equals("") && et_phone.length() >= 9 && !et_user.getText().toString().equals("") && et_pass.length() >= 4) {

            sendactivationNewUser(et_nombre.getText().toString(),et_phone.getText().toString(), et_email.getText().toString(), et_user.getText().toString(),et_pass.getText().toString());
        }
        else {
            // Every failing check runs, so a field can have its error replaced and focus ends on
            // the last failing field. For example, an empty phone first gets "Telefono Invalido"
            // (length 0 < 9), and the empty check then replaces it with "Telefono es Obligatorio".
            // With both name and password empty, focus ends on the password field.
            if (et_nombre.getText().toString().equals("")) {
                et_nombre.requestFocus();
                et_nombre.setError("Nombre es Obligatorio.");
            }
            if(et_phone.length() < 9) {
                et_phone.requestFocus();
                et_phone.setError("Telefono Invalido.");
            }
            if (et_phone.getText().toString().equals("")) {
                et_phone.requestFocus();
                et_phone.setError("Telefono es Obligatorio.");
            }
            if (et_user.getText().toString().equals("")) {
                et_user.requestFocus();
                et_user.setError("Usuario es Obligatorio.");
            }
            if (et_pass.length() < 4) {
                et_pass.requestFocus();
                et_pass.setError("La clave debe contener al menos 4 caracteres.");
            }
            if (et_pass.getText().toString().equals("")) {
                et_pass.requestFocus();
                et_pass.setError("Clave es Obligatoria.");
            }

        }

    }

    public void sendactivationNewUser(String nombre,String telefono, String email, String user, String pass) {
        // The credentials are stored so the "activateToNewUser" success branch can log in
        // automatically with them.
        usernameLGN = user;
        passwordLGN = pass;
        final String URL_NuevoUsuario = "activateCode.php?acc=activateCodeNewUser&code="+Uri.encode(Code)+"&nombre="+Uri.encode(nombre)+"&telefono="+Uri.encode(telefono)+"&email="+Uri.encode(email)+"&user="+Uri.encode(user);
        rOnLoad = new Request(customLogin.this, true);
        rOnLoad.delegate = customLogin.this;
        // As with login, the password goes as the separate third argument, not in the query URL.
        rOnLoad.execute(URL_NuevoUsuario,"activateToNewUser", "pass="+Uri.encode(pass));
    }

    @Override
    public void processFinish(String result, String taskID) {
        // The tags are distinct, so at most one of these independent if blocks runs per reply. In
        // each block, a JSONException from a malformed reply or a missing key shows the same
        // generic error toast.
        if (taskID.equals("login")) {
            try {
                JSONObject datos = new JSONObject(result);
                String state = datos.getString("c");
                if(state.equals("0")) {
                    Toast toast = Toast.makeText(this, "Usuario / Clave no encontrado", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("4")) {
                    Toast toast = Toast.makeText(this, "No posee suscripcion activa", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("5")) {
                    Toast toast = Toast.makeText(this, "No quedan licencias disponibles para este usuario", Toast.LENGTH_SHORT);
                    toast.show();
                } else if(state.equals("1")) {
                    // Only state "1" opens the panel; states not listed here do nothing. finish is
                    // not called, so this activity stays below the panel.
                    startActivity(new Intent(this, panel.class));
                }
            } catch (JSONException e) {
                Toast toast = Toast.makeText(this, "Error interno, comuniquese con su proveedor", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
        if(taskID.equals("verifyUser")) {
            try {
                JSONObject datos = new JSONObject(result);
                String state = datos.getString("c");
                if(state.equals("3")) {
                    Toast toast = Toast.makeText(this, "Este Código no existe", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("2")) {
                    Toast toast = Toast.makeText(this, "Esta Código ya ha sido utilizado", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("4")) {
                    Toast toast = Toast.makeText(this, "Usuario No Encontrado, Verifica tu nombre de Usuario", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("1")) {
                    // The IDs are stored first, so they are already set even if a later getString
                    // for a missing display key throws.
                    CodeID = datos.getString("WCG");
                    userID = datos.getString("WUG");
                    dialog.setContentView(R.layout.codeactivate_user);
                    TextView code = (TextView) dialog.findViewById(R.id.code_act);
                    TextView cod_plan = (TextView) dialog.findViewById(R.id.cod_plan);
                    TextView durationext = (TextView) dialog.findViewById(R.id.code_duracion);
                    // The server value gets a day suffix, so "30" is shown as "30 Dias".
                    String duration = datos.getString("duracion") + " Dias";
                    TextView nombre = (TextView) dialog.findViewById(R.id.txtnombre);
                    TextView planactual = (TextView) dialog.findViewById(R.id.txtplanactual);
                    TextView txtvence = (TextView) dialog.findViewById(R.id.txtvence);
                    code.setText(datos.getString("code"));
                    cod_plan.setText(datos.getString("plan"));
                    durationext.setText(duration);
                    nombre.setText(datos.getString("cli"));
                    planactual.setText(datos.getString("planActual"));
                    txtvence.setText(datos.getString("dateExp"));
                    Button btncancelar = (Button) dialog.findViewById(R.id.btncancel);
                    btncancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Returns to the code-info screen by sending a fresh verifyCode
                            // request.
                            verifyCode();
                        }
                    });
                    Button btnactivar = (Button) dialog.findViewById(R.id.btnactivarExistente);
                    btnactivar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activateExistingCode();
                        }
                    });
                }
            } catch (JSONException e) {
                Toast toast = Toast.makeText(this, "Error interno, comuniquese con su proveedor", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
        if(taskID.equals("verifyCode")) {
            try {
                JSONObject datos = new JSONObject(result);
                String state = datos.getString("c");
                if(state.equals("3")) {
                    Toast toast = Toast.makeText(this, "Este Código no existe", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("2")) {
                    Toast toast = Toast.makeText(this, "Esta Código ya ha sido utilizado", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (state.equals("1")) {
                    // The layout is set before the lookups below, because findViewById only
                    // searches the current layout. The show call at the end of this branch is what
                    // makes the dialog visible for the later steps.
                    dialog.setContentView(R.layout.codeactivate_info);
                    TextView code = (TextView) dialog.findViewById(R.id.code_act);
                    TextView cod_plan = (TextView) dialog.findViewById(R.id.cod_plan);
                    TextView durationext = (TextView) dialog.findViewById(R.id.code_duracion);
                    String duration = datos.getString("duracion") + " Dias";
                    TextView WEB = (TextView) dialog.findViewById(R.id.web);
                    String web = datos.getString("web") + " Web";
                    TextView ANDROID = (TextView) dialog.findViewById(R.id.txtandroid);
                    String android = datos.getString("android") + " Android";
                    TextView FIRETV = (TextView) dialog.findViewById(R.id.txttv);
                    String firetv = datos.getString("firetv") + " Firestick, TvBox";
                    code.setText(datos.getString("code"));
                    cod_plan.setText(datos.getString("plan"));
                    durationext.setText(duration);
                    WEB.setText(web);
                    ANDROID.setText(android);
                    FIRETV.setText(firetv);
                    Button btnExist = (Button) dialog.findViewById(R.id.btnExistente);
                    btnExist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchUserExist();
                        }
                    });
                    Button btnNewUser = (Button) dialog.findViewById(R.id.btnNewUser);
                    btnNewUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createNewUser();
                        }
                    });
                    dialog.show();
                }
                else {
                    // Any other state value is shown as the raw string.
                    Toast toast = Toast.makeText(this, state, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } catch (JSONException e) {
                Toast toast = Toast.makeText(this, "Error interno, comuniquese con su proveedor", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
        if(taskID.equals("activateToNewUser")) {
            try {
                JSONObject datos = new JSONObject(result);
                String state = datos.getString("c");
                if(state.equals("3")) {
                    Toast toast = Toast.makeText(this, "Este Código no existe", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("2")) {
                    Toast toast = Toast.makeText(this, "Esta Código ya ha sido utilizado", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (state.equals("6")) {
                    // State "6" keeps the registration form open and marks the user field, which
                    // is still in the current layout, so the user can pick another name and submit
                    // again.
                    EditText error = (EditText) dialog.findViewById(R.id.txt_user);
                    error.requestFocus();
                    error.setError("Este Usuario ya esta en uso.");
                }
                else if(state.equals("0")) {
                    // Both outcome layouts make the dialog cancelable so the user can close it,
                    // and both put the server message into a view with the id msgGood.
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.codeactivate_error);
                    TextView msg = (TextView) dialog.findViewById(R.id.msgGood);
                    msg.setText(datos.getString("msg"));
                    dialog.show();
                    Toast toast = Toast.makeText(this, "Ha ocurrido un Problema", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("1")) {
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.codeactivate_good);
                    TextView msg = (TextView) dialog.findViewById(R.id.msgGood);
                    msg.setText(datos.getString("msg"));
                    dialog.show();
                    // Logs in automatically with the stored credentials; that reply goes through
                    // the "login" branch, which opens the panel on state "1".
                    final String url = "/auth.php?u="+ Uri.encode(usernameLGN);

                    Request rLogin = new Request(customLogin.this, true);
                    rLogin.delegate = customLogin.this;
                    rLogin.execute(url,"login", "p="+ Uri.encode(passwordLGN));
                }

            } catch (JSONException e) {
                Toast toast = Toast.makeText(this, "Error interno, comuniquese con su proveedor", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
        if(taskID.equals("activateToUser")) {
            try {
                JSONObject datos = new JSONObject(result);
                String state = datos.getString("c");
                if(state.equals("3")) {
                    Toast toast = Toast.makeText(this, "Este Código no existe", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("2")) {
                    Toast toast = Toast.makeText(this, "Esta Código ya ha sido utilizado", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("0")) {
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.codeactivate_error);
                    TextView msg = (TextView) dialog.findViewById(R.id.msgGood);
                    msg.setText(datos.getString("msg"));
                    dialog.show();
                    Toast toast = Toast.makeText(this, "Ha ocurrido un Problema", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(state.equals("1")) {
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.codeactivate_good);
                    TextView msg = (TextView) dialog.findViewById(R.id.msgGood);
                    msg.setText(datos.getString("msg"));
                    dialog.show();

                }
                else {
                    // Unlisted states show the server's msg; if msg is missing, the JSONException
                    // path shows the generic error instead.
                    Toast toast = Toast.makeText(this, datos.getString("msg"), Toast.LENGTH_SHORT);
                    toast.show();
                }

            } catch (JSONException e) {
                Toast toast = Toast.makeText(this, "Error interno, comuniquese con su proveedor", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Salir de la Aplicacion")
                .setMessage("Deseas salir de la aplicacion?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                    finishAffinity();
                }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
                }})
                .show();
    }
}
