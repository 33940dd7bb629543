/*
 * Builds and posts one local notification. Fluent setters store the title, message, icons, sound,
 * tap intent and style; show then turns them into resources and posts the notification. Each show
 * call creates a new notification channel, with an id made from a counter kept in preferences.
 * Every notification is posted under the static NOTIFICATION_ID. Any exception in show is logged,
 * and then nothing is shown.
 */
package vng.com.gtsdk.core.notification.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

import java.io.InputStream;

public class NotificationUIHelper {
    /**
     * Static, so it is shared by every instance. A notification posted under the same id replaces
     * the one already showing.
     */
    private static int NOTIFICATION_ID = 100;
    private static final String TAG = "NotificationUIHelper";
    /** The preference key of the channel counter (not a channel id). */
    private String CHANNEL_COUNTER_KEY = "CHANNEL_ID";

    /**
     * Names of drawable resources in the app package, looked up when show runs.
     */
    private String mSmallIcon = "", mLargeIcon = "";
    /**
     * Used only when no drawable was found for mLargeIcon.
     */
    private Uri mUriLargeIcon = null;
    private String mSound = "";
    private String mTitle;
    private String mMessage;
    private boolean mBigText = false;
    private Intent mNotificationIntent = null;

    public NotificationUIHelper(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public NotificationUIHelper setSmallIcon(String smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(String largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(Uri largeIcon) {
        mUriLargeIcon = largeIcon;
        return this;
    }

    public NotificationUIHelper setSound(String sound) {
        mSound = sound;
        return this;
    }

    public NotificationUIHelper setNotificationIntent(Intent intent) {
        this.mNotificationIntent = intent;
        return this;
    }

    public NotificationUIHelper setBigTextStyle(boolean bigText) {
        this.mBigText = bigText;
        return this;
    }

    /**
     * Changes the static id, so it also affects later notifications from other instances.
     */
    public NotificationUIHelper setNotificationId(int notificationId) {
        NOTIFICATION_ID = notificationId;
        return this;
    }

    public void show(Context context) {
        try {
            // Also skips a message that is the literal text "null", in any case.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null"))
                return;

            Intent notificationIntent;
            // With a current activity, a tap reopens that activity's class. Without one, the tap
            // uses the app's launch intent; if there is none, the return below means no
            // notification is shown.
            if (Utils.getActivity() == null) {
                String packageName = context.getPackageName();
                notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                notificationIntent = new Intent(context, Utils.getActivity().getClass());
            }

            if (notificationIntent == null)
                return;

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent;
            // A custom intent replaces the one built above and does not get these flags. Request
            // code 0 with FLAG_UPDATE_CURRENT means matching intents share one PendingIntent,
            // whose extras are replaced by the newest call.
            if (mNotificationIntent == null) {
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, mNotificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Bitmap largeIcon = null;
            if (!TextUtils.isEmpty(mLargeIcon)) {
                int largeIconRes = context.getResources().getIdentifier(mLargeIcon, "drawable", context.getPackageName());
                if (largeIconRes != 0) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
                }
            }

            int smallIcon = R.drawable.gt_ic_vng;
            if (!TextUtils.isEmpty(mSmallIcon)) {
                // getIdentifier returns 0 for an unknown name, which falls back to the SDK icon.
                smallIcon = context.getResources().getIdentifier(mSmallIcon, "drawable", context.getPackageName());
                if (smallIcon == 0) {
                    smallIcon = R.drawable.gt_ic_vng;
                }
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (!TextUtils.isEmpty(mSound)) {
                int soundId = context.getResources().getIdentifier(mSound, "raw", context.getPackageName());
                if (soundId != 0) {
                    // The raw resource is addressed by its numeric id inside an android.resource
                    // URI.
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            String id = context.getString(R.string.default_notification_channel_id);

            // If the stored counter reads 0, the channel suffix is 1. Otherwise it is the stored
            // value plus one: a stored 4 gives base id + "5", and 5 is saved. On O and later a
            // channel's sound cannot be changed once created, so each call builds a fresh channel
            // with the current sound, and every call adds another channel to the app.
            int next_id = 1;
            if (Utils.loadInt(context, CHANNEL_COUNTER_KEY) != 0) {
                next_id = Utils.loadInt(context, CHANNEL_COUNTER_KEY) + 1;
            }
            Utils.saveInt(context, next_id, CHANNEL_COUNTER_KEY);
            id = id + next_id;
            // Before O there are no channels, and the builder's own sound setting below applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(id, mTitle, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(mMessage);
                // Configure the notification channel.
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                // getDefaultUri can return null, for example when no default sound is set.
                if (soundUri != null)
                    mChannel.setSound(soundUri, (new AudioAttributes.Builder()).build());
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, id)
                    .setSmallIcon(smallIcon)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(mMessage)
                    .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                    .setContentTitle(mTitle)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            if (largeIcon == null && mUriLargeIcon != null) {
                // The stream is closed by try-with-resources. An IOException here reaches the
                // outer catch, and the whole notification is dropped.
                try (InputStream in = context.getContentResolver().openInputStream(mUriLargeIcon)) {
                    largeIcon = BitmapFactory.decodeStream(in);
                }
            }
            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon);
            }
            // Lets the full message expand instead of being cut to one line.
            if (mBigText) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));
            }

            if (soundUri != null) {
                notificationBuilder.setSound(soundUri);
            }

            Notification notification = notificationBuilder.build();
            // Posting under an id already in use updates that notification instead of adding a new
            // one.
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.w(TAG, "NotificationUIHelper failed to show notification. Message: " + e.getMessage());
        }
    }
}
