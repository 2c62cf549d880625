/*
 * Reports connection trouble and shows short messages. A lost connection is broadcast
 * application-wide as an ACTION_DISCONNECTED intent that carries the peer address and, when
 * available, the exception class name and message. Toasts go through a Handler bound to the thread
 * that created the manager, so callers on other threads can request them.
 */
package com.quararix.android.apps.battleship.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.quararix.android.apps.battleship.BattleShipApplication;

public class NotifyManager {

    public static final String ACTION_DISCONNECTED = "ACTION_DISCONNECTED";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_EXCEPTION = "exception";
    public static final String KEY_MESSAGE = "message";

    private Context context;
    /**
     * A no-argument Handler attaches to the constructing thread's Looper, so this object must be
     * created on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    public NotifyManager(Context context) {
        this.context = context;
    }

    /**
     * Nothing is sent when address is null. A null exception still sends the address alone, and an
     * empty or null message leaves KEY_MESSAGE out of the intent.
     */
    public void sendConnectionException(Exception exception, String address) {
        if (address != null) {
            Intent intent = new Intent(ACTION_DISCONNECTED);
            intent.putExtra(KEY_ADDRESS, address);
            if (exception != null) {
                String className = exception.getClass().getName();
                intent.putExtra(KEY_EXCEPTION, className);
                String message = exception.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    intent.putExtra(KEY_MESSAGE, message);
                }
            }
            BattleShipApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Resolves the string resource on the calling thread, then posts it in the same way as the
     * String overload.
     */
    public void showToast(int stringId) {
        showToast(context.getString(stringId));
    }

    public void showToast(final String message) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
