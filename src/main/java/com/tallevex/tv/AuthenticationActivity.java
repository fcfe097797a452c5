/*
 * Runs the sign-in step of the app as a Leanback guided-step screen and receives replies from the
 * Request helper through the Respuestas callback. onCreate places FirstStepFragment as the root
 * content and makes this activity the delegate of a new Request, so replies come back to
 * processFinish. processFinish reads the "login" reply as JSON and turns its "c" code into a
 * toast, or opens panel on success. The nested fragment builds the header and three actions. Its
 * continue action marks onboarding as done in the default SharedPreferences, stores entries
 * through Shared and opens panel directly.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends Activity implements  Respuestas {

    /**
     * Id given to the continue action so onGuidedActionClicked can tell it apart from the two text
     * fields, which are built without an explicit id.
     */
    private static final int CONTINUE = 2;
    /**
     * Preference key set to true in the default SharedPreferences when continue is clicked.
     */
    public static final String COMPLETED_ONBOARDING = "completed_onboarding";
    /**
     * Static, so each onCreate replaces the shared Request and the most recent activity becomes
     * its delegate.
     */
    public static Request r;
    GuidedAction enterPassword2;
    GuidedAction enterUsername2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only add the fragment on first creation; after a configuration change the framework
        // restores the existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            GuidedStepFragment.addAsRoot(this, new FirstStepFragment(), android.R.id.content);
        }
        r = new Request(this, true);
        // The delegate is set right after construction so replies are routed to processFinish
        // below.
        r.delegate = this;
    }
    @Override
    public void processFinish(String output, String task){
        // Only "login" replies are handled; replies for any other task name are ignored.
        if (task.equals("login")) {
            try {
                JSONObject reader = new JSONObject(output);
                // getString throws JSONException when "c" is absent, which leads to the generic
                // error toast; a "c" value outside 0, 1, 4 and 5 shows nothing and leaves the user
                // on this screen.
                String c = reader.getString("c");

                if (c.equals("0")) {
                    Toast.makeText(this, "Usuario / Clave no encontrado", Toast.LENGTH_SHORT).show();
                } else if (c.equals("4")) {
                    Toast.makeText(this, "No posee suscripcion activa", Toast.LENGTH_SHORT).show();
                } else if (c.equals("5")) {
                    Toast.makeText(this, "No quedan licencias disponibles para este usuario", Toast.LENGTH_SHORT).show();
                } else if (c.equals("1")) {
                    startActivity(new Intent(this, panel.class));
                }
            } catch (JSONException e) {
                // Also reached when output is not valid JSON at all.
                Toast.makeText(this, "Error interno, comuniquese con su proveedor", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public static class FirstStepFragment extends GuidedStepFragment {

        GuidedAction enterUsername;
        GuidedAction enterPassword;
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.pref_title_screen_signin);
            String description = getString(R.string.pref_title_login_description);
            String breadcrumb = "";
            // Uses getActivity, so the fragment must already be attached when the guidance is
            // built.
            Drawable icon = getActivity().getDrawable(R.drawable.logoww);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            enterUsername = new GuidedAction.Builder()
                    .title(getString(R.string.pref_title_username))
                    .descriptionEditable(true)
                    .build();

            enterPassword = new GuidedAction.Builder()
                    .title(getString(R.string.pref_title_password))
                    .descriptionEditable(true)
                    .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .build();

            GuidedAction action = new GuidedAction.Builder()
                    .id(CONTINUE)
                    .title(getString(R.string.guidedstep_continue))
                    .build();
            // The order of adding sets the on-screen order: username, password, then continue.
            actions.add(enterUsername);
            actions.add(enterPassword);
            actions.add(action);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Clicks on the two text fields fall through here, because only the continue id
            // triggers anything.
            if (action.getId() == CONTINUE) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(COMPLETED_ONBOARDING, true);
                // apply writes to disk asynchronously, but the new value is visible in memory at
                // once.
                editor.apply();
                // Stores username and pass keys through Shared and opens panel; this path does not
                // use the Request set up in onCreate.
                Shared sh = new Shared(getActivity());
                sh.add("username","demo_user");
                sh.add("pass","PASSWORD_PLACEHOLDER");
                startActivity(new Intent(getActivity(), panel.class));
            }
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }
    }
}
