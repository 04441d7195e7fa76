/*
 * Receives Firebase Cloud Messaging pushes and drops each one unless system notifications are on,
 * the PushYn preference is not "N" and the message type's bit is set in NotiTypeSum. A message
 * that passes goes to showNotification, and its fields are then broadcast to a web listener.
 * showNotification picks a tap target from the chat flag, the stored profile values and the
 * pushType, posts the notification in a form that depends on the OS version, and may play a
 * ringtone or vibrate. It then either hands a chat message to an open chat screen, or may start
 * MessageAlert directly and report receipt to the server. The group id field and the audio fields
 * are overwritten on every message.
 */
package net.belvano.s0.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.app.browser.MainWeb;
import net.belvano.s0.data.ReceiveData;
import net.belvano.notice.NoticeChatList;
import net.belvano.notice.NoticeChatting;
import net.belvano.notice.NoticeMain;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fixed group notification ids; MessageIds starts above 3002, so a per-message id never
     * replaces a group summary.
     */
    int chatGroupId = 3001;
    int noticeGroupId = 3002;
    /**
     * Set to chatGroupId or noticeGroupId on each message (O and later); it serves as both the
     * summary's notification id and its group key.
     */
    int notificationGroupId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Returning here means nothing is shown, broadcast or reported to the server.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return;
        }

        // Only the exact value "N" blocks pushes; an empty or any other stored value lets them
        // through.
        String push_yn= AppUtil.GetSharedPreferences(this, "PushYn");
        if ("N".equals(push_yn)) {
            return;
        }

        if (remoteMessage.getNotification() != null) {
            AppUtil.PrintLogInfo("Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData() != null) {
            String notiTypeNo= remoteMessage.getData().get("notiTypeNo");
            // A missing or empty type is treated as type 1, which maps to bit 1.
            if (notiTypeNo == null || "".equals(notiTypeNo)) {
                notiTypeNo = "1";
            }
            int notiTypeNoInt = Integer.valueOf(notiTypeNo);
            // Type n maps to bit 2^(n-1): for notiTypeNo "3" the bit is 4. With NotiTypeSum "5"
            // (binary 101), 5 & 4 = 4 and the message is shown; with "3", 3 & 4 = 0 and it is
            // dropped.
            int notiTypeBit = (int)Math.pow(2, (notiTypeNoInt - 1) );

            // NotiTypeSum is a bit mask of the notification types the user has enabled
            String notiTypeSum= AppUtil.GetSharedPreferences(this, "NotiTypeSum");
            // An empty NotiTypeSum means no type filter has been saved, so every type passes.
            if (!"".equals(notiTypeSum)) {
                if ((Integer.valueOf(notiTypeSum) & notiTypeBit) != notiTypeBit) {
                    return;
                }
            }

            // Notifying comes first, then the web broadcast; both run for every message that
            // passes the filters, chat messages included.
            showNotification(remoteMessage.getData());
            sendReceiveInfoToWeb(remoteMessage.getData());
            AppUtil.PrintLogInfo("Data Message Body: " + remoteMessage.getData().get("contentTitle") + " / " + remoteMessage.getData().get("message") + " / " + remoteMessage.getData().get("tickerText"));
        }
    }

    private Ringtone ringtone;
    private Vibrator vibrator;
    private AudioManager audioManager;

    /**
     * Builds the tap intent, posts the notification (unless the user is already in chat and the
     * message is a chat), plays sound or vibration, then either broadcasts to the chat screen or
     * triggers the non-chat follow-ups.
     */
    private void showNotification(Map<String, String> data) {
        String isChatting= AppUtil.GetSharedPreferences(this, "IsChatting");
        String messageType = data.get("messageType");
        String isChat = data.get("isChat");

        Bitmap bitmap = null;
        Intent intent;
        // Drawn once per message and used as the PendingIntent request code, the child
        // notification id and the NotiId extra. The distinct request code keeps each message's
        // PendingIntent and extras separate.
        int notiId = MessageIds.getID();

        Uri soundUri;

        if ("Y".equals(isChat)) {
            String nickName = AppUtil.GetSharedPreferences(this, "ProfileNickName");
            String profileImagePath = AppUtil.GetSharedPreferences(this, "ProfileImagePath");
            String clientAdminID = AppUtil.GetSharedPreferences(this, "ClientAdminID");

            // If any of the three stored profile values is empty, a chat push opens the notice
            // main screen instead of a chat screen.
            if ("".equals(profileImagePath) || "".equals(nickName) || "".equals(clientAdminID)) {
                intent = new Intent(this, NoticeMain.class);
            } else {
                // When the stored nickname equals the admin id, the chat list opens. Otherwise a
                // chat with clientAdminID opens, passed as target_user_id.
                if (nickName.equals(clientAdminID)) {
                    intent = new Intent(this, NoticeChatList.class);
                } else {
                    intent = new Intent(this, NoticeChatting.class);
                    intent.putExtra("target_user_id",clientAdminID);
                }
            }
        } else {
            // Above P, a pushType "1" message opens MessageAlert only when the notification is
            // tapped. On P and below, the MessageAlert start further down opens it at once
            // instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if ("1".equals(data.get("pushType"))) {
                    intent = new Intent(this, MessageAlert.class);
                    intent.putExtra("Title", data.get("contentTitle"));
                    intent.putExtra("Message", data.get("message"));
                    intent.putExtra("SeqNo", data.get("seqNo"));
                    intent.putExtra("ImageUrl", data.get("imageUrl"));
                    intent.putExtra("MsgPath", data.get("msgPath"));
                    intent.putExtra("PushType", data.get("pushType"));
                    intent.putExtra("IsChat", isChat);
                    intent.putExtra("CustomNo", data.get("customNo"));
                    intent.putExtra("NotiId", String.valueOf(notiId));

                } else {
                    intent = new Intent(this, MainWeb.class);
                    String target_url = data.get("msgPath");
                    // A missing or empty msgPath falls back to the site's base URL, so MainWeb
                    // always receives a target_url.
                    if (target_url == null || "".equals(target_url)) {
                        target_url = AppUtil.getSiteUrl(this);
                    }
                    intent.putExtra("target_url", target_url);
                    intent.putExtra("from", "message");
                    intent.putExtra("seq_no", data.get("seqNo"));
                }
            } else {
                intent = new Intent(this, MainWeb.class);
                String target_url = data.get("msgPath");
                if (target_url == null || "".equals(target_url)) {
                    target_url = AppUtil.getSiteUrl(this);
                }
                intent.putExtra("target_url", target_url);
                intent.putExtra("from", "message");
                intent.putExtra("seq_no", data.get("seqNo"));
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notiId, intent, PendingIntent.FLAG_ONE_SHOT);

        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            String description = getString(R.string.app_number);
            // The channel id is the app_number string, so each message registers the same channel
            // again instead of adding a new one.
            NotificationChannel channel = new NotificationChannel(description, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.parseColor("#281c5c"));
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            noti.createNotificationChannel(channel);

            // Chat and notice messages are stacked under separate group keys, "3001" and "3002".
            if ("Y".equals(isChat)) {
                notificationGroupId = chatGroupId;
            } else {
                notificationGroupId = noticeGroupId;
            }

            // group summary notification
            String CHANNEL_ID = channel.getId();
            // Builds the group summary. Posted under notificationGroupId, it replaces the earlier
            // summary of the same group rather than adding one.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

            if (data.get("imageUrl") != null && !"".equals(data.get("imageUrl"))) {
                try {
                    URL url;
                    // Only a value beginning with "http" is used as-is.
                    if (data.get("imageUrl").startsWith("http")) {
                        url = new URL(data.get("imageUrl"));
                    } else {
                        // A relative path such as "/img/a.png" is resolved against the app's server
                        // (site_url); any value starting with "http" is used as a full URL.
                        url = new URL(AppUtil.getSiteUrl(this) + data.get("imageUrl"));
                    }
                    // The image is fetched on the calling thread before anything is posted. If the
                    // fetch throws, the catch leaves this builder with no expanded style at all,
                    // not the text style.
                    try (InputStream in = url.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // Constructing the style with the builder attaches it to that builder, so
                    // setStyle repeats what the constructor already did.
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(mBuilder);
                    style.bigPicture(bitmap)
                            .setBigContentTitle(data.get("contentTitle"))
                            .setSummaryText(data.get("message"));
                    mBuilder.setStyle(style);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mBuilder);
                style.bigText(data.get("message")).setBigContentTitle(data.get("contentTitle"));
                mBuilder.setStyle(style);
            }

            mBuilder.setSmallIcon(getNotificationIcon());
            mBuilder.setColor(Color.parseColor("#281c5c"));
            mBuilder.setColorized(true);
            mBuilder.setContentTitle(data.get("contentTitle"));
            // A message over 72 characters shows the help string when collapsed. For example, an
            // 80-character message shows the help text, while the full message still appears in
            // the expanded style.
            if (data.get("message").length() > 72) {
                mBuilder.setContentText(getString(R.string.message_push_help));
            } else {
               mBuilder.setContentText(data.get("message"));
            }
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(soundUri);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setGroup(String.valueOf(notificationGroupId));
            // Only this builder is marked as the summary; the child below shares the group key
            // without it.
            mBuilder.setGroupSummary(true);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            // the individual notification shown inside the group
            String CHANNEL_ID2 = channel.getId();
            // Builds the child notification for this message, posted under its own notiId so each
            // message stays visible in the group.
            NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(this, CHANNEL_ID2);

            if (data.get("imageUrl") != null && !"".equals(data.get("imageUrl"))) {
                try {
                    URL url;
                    if (data.get("imageUrl").startsWith("http")) {
                        url = new URL(data.get("imageUrl"));
                    } else {
                        url = new URL(AppUtil.getSiteUrl(this) + data.get("imageUrl"));
                    }
                    // The image is downloaded a second time for the child; bitmap now holds the
                    // second copy.
                    try (InputStream in = url.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder2);
                    bigPictureStyle.bigPicture(bitmap)
                            .setBigContentTitle(data.get("contentTitle"))
                            .setSummaryText(data.get("message"));
                    mBuilder2.setStyle(bigPictureStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mBuilder2);
                style.bigText(data.get("message")).setBigContentTitle(data.get("contentTitle"));
                mBuilder2.setStyle(style);
            }

            mBuilder2.setSmallIcon(getNotificationIcon());
            mBuilder2.setColor(Color.parseColor("#281c5c"));
            mBuilder2.setColorized(true);
            mBuilder2.setContentTitle(data.get("contentTitle"));
            if (data.get("message").length() > 72) {
                mBuilder2.setContentText(getString(R.string.message_push_help));
            } else {
               mBuilder2.setContentText(data.get("message"));
            }
            mBuilder2.setAutoCancel(true);
            mBuilder2.setSound(soundUri);
            // The child uses the same one-shot PendingIntent as a full-screen intent instead of a
            // content intent, so it may launch or pop up on arrival.
            mBuilder2.setFullScreenIntent(pendingIntent, true);
            mBuilder2.setGroup(String.valueOf(notificationGroupId));
            mBuilder2.setPriority(Notification.PRIORITY_HIGH);

            // A chat message that arrives while the user is in chat posts nothing; its contents go
            // to the chat screen by broadcast below.
            if (!("Y".equals(isChatting) && "Y".equals(isChat))) {
                noti.notify(notificationGroupId,mBuilder.build());
                noti.notify(notiId, mBuilder2.build());
            }

        } else {
            // Before O there are no channels. A single notification is posted under notiId,
            // grouped by the app_number string and marked as summary.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(getNotificationIcon());
            mBuilder.setColor(Color.parseColor("#281c5c"));
            mBuilder.setColorized(true);
            mBuilder.setContentTitle(data.get("contentTitle"));
            if (data.get("message").length() > 72) {
                mBuilder.setContentText(getString(R.string.message_push_help));
            } else {
               mBuilder.setContentText(data.get("message"));
            }
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(soundUri);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setGroup(getString(R.string.app_number));
            mBuilder.setGroupSummary(true);

            if (data.get("imageUrl") != null && !"".equals(data.get("imageUrl"))) {
                try {
                    URL url;
                    if (data.get("imageUrl").startsWith("http")) {
                        url = new URL(data.get("imageUrl"));
                    } else {
                        url = new URL(AppUtil.getSiteUrl(this) + data.get("imageUrl"));
                    }
                    try (InputStream in = url.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(mBuilder);
                    style.bigPicture(bitmap)
                            .setBigContentTitle(data.get("contentTitle"))
                            .setSummaryText(data.get("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The style above is set on mBuilder, so a failed fetch posts the text alone.
                if (!("Y".equals(isChatting) && "Y".equals(isChat))) {
                    noti.notify(notiId, mBuilder.build());
                }
            } else {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mBuilder);
                style.bigText(data.get("message")).setBigContentTitle(data.get("contentTitle"));

                if (!("Y".equals(isChatting) && "Y".equals(isChat))) {
                    // The style's build() produces the notification from the builder it is
                    // attached to.
                    noti.notify(notiId, style.build());
                }
            }
        }

        // From P on, this plays sound or vibration on top of the notification's own sound, chosen
        // by the current ringer mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                // Re-applies the current ring volume with FLAG_PLAY_SOUND: the level does not
                // change, but a feedback sound plays.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_PLAY_SOUND);
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(this, notification);
                ringtone.play();
            }

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                // Apps whose app_number is one of these two values vibrate for 1000 ms; all others
                // vibrate for 2000 ms.
                if ("7412".equals(getString(R.string.app_number)) || "7438".equals(getString(R.string.app_number))) {
                    vibrator.vibrate(1000);
                } else {
                    vibrator.vibrate(2000);
                }
            }
        }

        if (bitmap != null) {
            bitmap.recycle();
        }

        // The chat screen receives the message contents through this app-defined broadcast action,
        // sent to this app's own package only.
        if ("Y".equals(isChatting) && "Y".equals(isChat)) {
            Intent broad_intent = new Intent("net.belvano.s0.chat_refresh");
            broad_intent.setPackage(getPackageName());
            broad_intent.putExtra("Title", data.get("contentTitle"));
            broad_intent.putExtra("Message", data.get("message"));
            broad_intent.putExtra("SeqNo", data.get("seqNo"));
            broad_intent.putExtra("ImageUrl", data.get("imageUrl"));
            broad_intent.putExtra("MsgPath", data.get("msgPath"));
            broad_intent.putExtra("PushType", data.get("pushType"));
            broad_intent.putExtra("IsChat", isChat);
            broad_intent.putExtra("CustomNo", data.get("customNo"));
            broad_intent.putExtra("NotiId", String.valueOf(notiId));
            sendBroadcast(broad_intent);
        } else {
           // On P and older, a non-chat pushType "1" message opens MessageAlert immediately as
           // well as posting the notification. The extras match the ones the above-P tap intent
           // carries.
           if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if ("1".equals(data.get("pushType"))) {
                    Intent message_intent = new Intent(this, MessageAlert.class);
                    message_intent.putExtra("Title", data.get("contentTitle"));
                    message_intent.putExtra("Message", data.get("message"));
                    message_intent.putExtra("SeqNo", data.get("seqNo"));
                    message_intent.putExtra("ImageUrl", data.get("imageUrl"));
                    message_intent.putExtra("MsgPath", data.get("msgPath"));
                    message_intent.putExtra("PushType", data.get("pushType"));
                    message_intent.putExtra("IsChat", isChat);
                    message_intent.putExtra("CustomNo", data.get("customNo"));
                    message_intent.putExtra("NotiId", String.valueOf(notiId));
                    message_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(message_intent);
                }
            }

            // Receipt is reported only for messageType "1", and never for a chat message handed to
            // the open chat screen.
            if ("1".equals(messageType)) {
                sendReceiveInfo(data.get("seqNo"));
            }
        }
    }

    /**
     * From Lollipop on, ic_noti is used as the small icon; older versions use the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_noti : R.mipmap.ic_launcher;
    }

    /**
     * Sends the device UUID and seqNo as two multipart form parts through the Retrofit service.
     * enqueue returns at once, and the callback runs later.
     */
    public void sendReceiveInfo(String seqNo){
        ServiceAPI service = new RetrofitServiceFactory(this)
                .createService(ServiceAPI.class);

        DeviceId deviceId = new DeviceId(this);

        RequestBody uuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceId.getDeviceUuid().toString());
        RequestBody bodySeqNo = RequestBody.create(MediaType.parse("multipart/form-data"), seqNo);

        // Each call builds a new Retrofit service and DeviceId, so nothing is kept between
        // messages.
        Call<ReceiveData> req = service.receivePushMessage(uuid, bodySeqNo);
        req.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                ReceiveData result = response.body();

                if(result != null) {
                    if ("Y".equals(result.getResult())) {

                    } else {

                    }
                } else {

                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // A network failure is only logged; the receipt is not retried.
                AppUtil.PrintLogInfo("sendReceiveInfo error:"+t.getMessage());
            }
        });
    }

    /**
     * Broadcasts the message fields under the send_web action for a web view listener in this app.
     */
    public void sendReceiveInfoToWeb(Map<String, String> data){
        Intent intent = new Intent("net.belvano.s0.send_web");
        // Limiting the broadcast to this package keeps other apps from receiving the message
        // fields.
        intent.setPackage(getPackageName());
        intent.putExtra("Title", data.get("contentTitle"));
        intent.putExtra("Message", data.get("message"));
        intent.putExtra("SeqNo", data.get("seqNo"));
        intent.putExtra("ImageUrl", data.get("imageUrl"));
        intent.putExtra("MsgPath", data.get("msgPath"));
        intent.putExtra("PushType", data.get("pushType"));
        intent.putExtra("CustomNo", data.get("customNo"));
        sendBroadcast(intent);
    }
}
