/*
 * Stores and reads string values in the default shared preferences of the activity given to the
 * constructor, so a Shared object must be constructed before add or getIt can reach storage.
 */
package com.tallevex.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Servicio para guardar datos en las preferencias del telefono
public class Shared {

    /**
     * Static, so every Shared object uses the preferences set by the most recent constructor call.
     */
    public static SharedPreferences almacen;
    public Context screen;
    public Activity act;


    // OBJETO QUE INICIALIZA LOS DATOS SEGUN LA APLICACION
    public Shared(Activity activity) {
        almacen = PreferenceManager.getDefaultSharedPreferences(activity);

    }



    public void add(String dato, String value) {

        try {

            // commit writes synchronously; any exception, including a missing almacen, is
            // swallowed and nothing is stored.
            SharedPreferences.Editor editor = almacen.edit();
            editor.putString(dato, value);
            editor.commit();
        } catch (Exception ex) {

        }

    }

    public String getIt(String dato) {
        String val = "";

        try {
            // A missing key makes getString return null, so toString throws and the method returns
            // "ERROR" instead.
            val = almacen.getString(dato, null).toString();
        } catch (Exception ex) {
            val = "ERROR";
        }

        return val;
    }

}
