/*
 * Collects a subject, name and notes for a photo in an editable alert and hands them back to the
 * hosting activity once subject and name are non-empty. newInstance stores the initial values as
 * arguments, and onAttach captures the activity as the listener. onCreateDialog builds and
 * pre-fills the form, and onStart rewires the OK button. The OK button and Enter or Done in any
 * field all route through gatherValue, which either reveals the error text or dismisses the dialog
 * and calls the listener.
 */
package pt.brileza.android.gestechfieldservice.fragments.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import pt.brileza.android.gestechfieldservice.activities.R;
import pt.brileza.android.gestechfieldservice.utils.Log;

public class PhotosDialog extends DialogFragment {

    private static final String TAG = "PhotosDialog";

    //to be able to create this fragment, the arguments specified in newInstance function must be passed


    public interface PhotosAssignedListener {
        /**
         * Receives the field values once they are gathered and valid, by the OK button or by an
         * editor action.
         */
        public void PhotosAssigned(String subject, String name, String notes);
    }

    /**
     * Set in onAttach from the hosting activity and called by gatherValue, so the dialog must be
     * attached to an activity that implements PhotosAssignedListener.
     */
    private PhotosAssignedListener mListener;

    private EditText nameField;
    private EditText subjectField;
    private EditText notesField;
    private TextView errorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //verify if the activity that created this fragment implements the callback interface
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // activity, rather than later when values are delivered.
            mListener = (PhotosAssignedListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PhotosAssignedListener");
        }
    }

    /**
     * The three strings are stored as arguments so the dialog can be rebuilt from them, and
     * onCreateDialog copies them into the fields.
     */
    public static PhotosDialog newInstance(String name, String subject, String notes) {

        PhotosDialog frag = new PhotosDialog();

        Bundle args = new Bundle();
        args.putString("name",name);
        args.putString("subject",subject);
        args.putString("notes",notes);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String name = getArguments().getString("name");
        String subject = getArguments().getString("subject");
        String notes = getArguments().getString("notes");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_photo, null);

        subjectField = customView.findViewById(R.id.subjectField);
        nameField = customView.findViewById(R.id.nameField);
        notesField = customView.findViewById(R.id.notesField);
        errorView = customView.findViewById(R.id.errorView);

        // The error message is set up front; gatherValue only changes its visibility when input is
        // rejected.
        errorView.setText(R.string.invalid_subject_or_name);

        nameField.setText(name);
        subjectField.setText(subject);
        notesField.setText(notes);

        subjectField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Fires on a hardware Enter key event or the keyboard's Done action; returning
                // false leaves the default editor handling in place.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                { gatherValue(); }

                return false;
            }
        });

        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                { gatherValue(); }

                return false;
            }
        });

        notesField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                { gatherValue(); }

                return false;
            }
        });

        // The empty positive listener only creates the OK button; its click handling is replaced
        // in onStart.
        builder.setView(customView)
                .setTitle(R.string.photo)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        //Get the AlertDialog from the DialogFragment and set the dismiss listener on the positive button
        AlertDialog d = (AlertDialog)getDialog();
        if(d!= null)
        {
            // The button exists only once the dialog is shown, which is why this runs in onStart.
            // A listener set directly on the button replaces the dialog's default handler, so a
            // click with invalid input leaves the dialog open.
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gatherValue();
                }
            });
        }
    }

    private void gatherValue(){


        String subject = subjectField.getText().toString();
        String name = nameField.getText().toString();
        String notes = notesField.getText().toString();

        // Checks run in the order subject, name, notes and stop at the first failure. For example,
        // an empty subject with a filled name shows the error and delivers nothing.
        if(subject==null || subject.length()==0) {
            Log.w(TAG, "Inserted value is not valid: " + subject);
            errorView.setVisibility(View.VISIBLE);
        }

        else if(name==null || name.length()==0) {
            Log.w(TAG, "Inserted value is not valid: " + name);
            errorView.setVisibility(View.VISIBLE);
        }

        else if(notes==null) {
            Log.w(TAG, "Inserted value is not valid: " + notes);
            errorView.setVisibility(View.VISIBLE);
        }

        else {
            // Dismisses before notifying, so the listener receives the values while the dialog is
            // closing.
            dismiss();
            mListener.PhotosAssigned(subject, name, notes);
        }
    }
}
