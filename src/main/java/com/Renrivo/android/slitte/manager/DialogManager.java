/*
 * Builds and shows the app's alert dialogs on a given activity. The one-button, OK and yes/no
 * variants all lead into the two-button show, which checks the activity first and adds a negative
 * button only when its label is given. The progress and card-assign dialogs build their own
 * dialogs without that check.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.TobitCardAssign;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Shows the app's dialogs. A null listener lets its button just close the dialog; nothing is
 * shown (and null returned) when the activity is gone.
 */
public class DialogManager {

    /**
     * Dialog with one button.
     */
    public static Dialog show(Activity _activity, String _title, String _text, String _button,
                              DialogInterface.OnClickListener _listener, boolean _cancelable) {
        return show(_activity, _title, _text, _button, _listener, null, null, _cancelable);
    }

    /**
     * Dialog with a positive and, when _negative is not null, a negative button.
     */
    public static Dialog show(Activity _activity, String _title, String _text, String _positive,
                              DialogInterface.OnClickListener _positiveListener, String _negative,
                              DialogInterface.OnClickListener _negativeListener, boolean _cancelable) {
        Logger.enter();
        // Returns null without building anything when the activity is null or finishing, so
        // callers must handle a null dialog.
        if (_activity == null || _activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setTitle(_title).setMessage(_text)
                .setPositiveButton(_positive, _positiveListener).setCancelable(_cancelable);
        // Without a label no negative button is added, which gives the one-button form; a label
        // with a null _negativeListener still adds a button that just closes the dialog.
        if (_negative != null) {
            builder.setNegativeButton(_negative, _negativeListener);
        }
        return builder.show();
    }

    public static ProgressDialog showProgressDialog(Activity _activity, String _title, String _text) {
        Logger.enter();
        // Indeterminate and not cancelable, so the user cannot dismiss it and the caller has to
        // dismiss the returned dialog itself.
        return ProgressDialog.show(_activity, _title, _text, true, false);
    }

    public static Dialog showOkDialog(Activity _activity, String _text,
                                      DialogInterface.OnClickListener _listener, boolean _cancelable) {
        // A null activity gives a null button label here, and show then returns null before that
        // label is ever used.
        return show(_activity, null, _text, _activity == null ? null : _activity.getString(android.R.string.ok),
                _listener, _cancelable);
    }

    public static Dialog showYesNoDialog(Activity _activity, int _title, String _text,
                                         DialogInterface.OnClickListener _yes,
                                         DialogInterface.OnClickListener _no, boolean _cancelable) {
        // Checked before getString, which would otherwise be called on null; a finishing activity
        // is still caught inside show.
        if (_activity == null) {
            return null;
        }
        return show(_activity, _activity.getString(_title), _text, _activity.getString(R.string.yes), _yes,
                _activity.getString(R.string.no), _no, _cancelable);
    }

    /**
     * Asks for card id and password; OK hands them to the callback.
     */
    public static Dialog showTobitCardAssignDialog(Activity _activity, int _text,
                                                   final IValueCallback<TobitCardAssign> _callback) {
        Logger.enter();
        final View view = _activity.getLayoutInflater().inflate(R.layout.dialog_assign_card, null);
        return new AlertDialog.Builder(_activity).setTitle(R.string.account_assign_card_dialog_title)
                .setMessage(_text).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The card id is trimmed and the password is taken as typed; both are read
                        // from the inflated view only when OK is pressed, while Cancel just
                        // closes.
                        _callback.callback(new TobitCardAssign(
                                ((EditText) view.findViewById(R.id.etCardID)).getText().toString().trim(),
                                ((EditText) view.findViewById(R.id.etCardPassword)).getText().toString()));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
