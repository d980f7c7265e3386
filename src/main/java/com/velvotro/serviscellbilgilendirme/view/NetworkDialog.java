package com.velvotro.serviscellbilgilendirme.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;

/**
 * Tells the user there is no network. "Retry" closes the dialog and calls the listener, which
 * repeats the request; "Cancel" only closes it. The listener may be set after show(), because it
 * is read when the button is pressed.
 */
public class NetworkDialog extends AlertDialog {

    private networkListener listener;

    public NetworkDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.network_needed));
        setButton(BUTTON_POSITIVE, context.getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    listener.onEvent();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    public void setCustomEventListener(networkListener listener) {
        this.listener = listener;
    }
}
