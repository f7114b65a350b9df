/*
 * Shows a one-button alert whose title, message and button label come from fragment arguments, and
 * can close the hosting activity when the button is pressed. Two factories fill the argument
 * Bundle, one with a message resource id and one with ready text. onCreateDialog reads those
 * arguments back to build the dialog.
 */
package pt.brileza.android.gestechfieldservice.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    public static ErrorDialogFragment newInstance(int title, int message, int button, boolean finishFlag) {

        ErrorDialogFragment frag = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("button", button);
        args.putBoolean("finishFlag",finishFlag);

        frag.setArguments(args);

        return frag;
    }

    /**
     * Stores the text under a separate key, so onCreateDialog can tell it apart from a resource
     * id.
     */
    public static ErrorDialogFragment newInstance(int title, String message, int button, boolean finishFlag) {

        ErrorDialogFragment frag = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("messageStr", message);
        args.putInt("button", button);
        args.putBoolean("finishFlag",finishFlag);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        String messageStr = getArguments().getString("messageStr");
        int button = getArguments().getInt("button");
        final boolean finishFlag = getArguments().getBoolean("finishFlag");

        String messageToDisplay;

        // Ready text wins when present: newInstance(t, "Timeout", b, false) shows "Timeout". The
        // int factory leaves messageStr null, so message is resolved as a string resource.
        if (messageStr==null) {
            messageToDisplay = getString(message);
        } else {
            messageToDisplay = messageStr;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(messageToDisplay).setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // With finishFlag true, the hosting activity is closed after the dialog is
                // dismissed.
                if (finishFlag)
                    getActivity().finish();
            }
        });

        return builder.create();
    }

}
