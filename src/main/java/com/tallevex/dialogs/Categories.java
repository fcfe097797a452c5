/*
 * Builds a dialog with a fixed message and two buttons. Both click handlers are empty, so either
 * button only closes the dialog, which is AlertDialog's default behavior.
 */
package com.tallevex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class Categories extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getActivity() is non-null here only while the fragment is attached, which holds when the
        // framework calls onCreateDialog.
        builder.setMessage("Hello")
                .setPositiveButton("Acptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
