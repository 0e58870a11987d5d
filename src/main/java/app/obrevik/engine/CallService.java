/*
 * Foreground service for an ongoing call. A start without the close action posts or refreshes
 * notification 1, which shows the calling number and opens CallActivity when tapped. The
 * notification's "Hang up" action starts this service again with ACTION_CLOSE. That start is
 * turned into a local broadcast and not handled here. onDestroy takes the service out of the
 * foreground.
 */
package app.obrevik.engine;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.obrevik.activity.CallActivity;
import app.obrevik.application.MyApplication;
import app.obrevik.call.R;

/**
 * Runs while a call is on, in the foreground with an ongoing notification. Its "Hang up" action
 * comes back here and is passed on as the local "com.durga.action.close" broadcast that
 * CallActivity listens for.
 */
public class CallService extends Service {
    /**
     * Used both as the action of the service intent and as the action of the broadcast.
     */
    public static final String ACTION_CLOSE = "com.durga.action.close";

    public static Intent createIntent(Context context) {
        return new Intent(context, CallService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked first, so a Hang up tap sends the broadcast without rebuilding the notification.
        // A null intent is treated as a normal start.
        if (intent != null && ACTION_CLOSE.equals(intent.getAction())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
            return START_NOT_STICKY;
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, CallActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Request codes 0 and 1 keep the two PendingIntents distinct.
        PendingIntent close = PendingIntent.getService(this, 1, createIntent(this).setAction(ACTION_CLOSE), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, MyApplication.CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_outgoing_call)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(ZemProfile.getInstance().getCallingNumber())
                .setOngoing(true)
                .setContentIntent(open)
                .addAction(0, "Hang up", close)
                .build();
        // The same id on every start, so repeated starts update one notification instead of adding
        // more.
        startForeground(1, notification);
        // If the process is killed, the service is not restarted until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
