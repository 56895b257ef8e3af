package com.jalvador.hawes.utils;

import android.content.Context;
import android.content.Intent;

import com.jalvador.hawes.BroadcastReceiver;

/**
 * This receiver helper class is used to attach a {@link ReceiverListener} which obtains intents
 * and broadcast.
 * This makes the receiver more reusable and less concrete
 */
public class DelegatingReceiver extends BroadcastReceiver {

    public ReceiverListener listener;

    /**
     * Attaches the given context, which must implement {@link ReceiverListener}, to receive intents
     * @param context
     */
    public void attach(Context context) {
        // Throws ClassCastException if the context does not implement ReceiverListener.
        listener = (ReceiverListener) context;
    }


    /**
     * This is invoked when the receiver receives an intent; it is passed on to the listener
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The PendingResult from goAsync() is finished once the listener has handled the intent.
        final PendingResult pendingResult = goAsync();

        try {
            if(listener != null)
                listener.onIntentReceived(context, intent);
        } finally {
            if(pendingResult != null)
                pendingResult.finish();
        }
    }


    /**
     * Listener that is handed the received intents
     */
    public interface ReceiverListener {
        void onIntentReceived(Context context, Intent intent);
    }
}
