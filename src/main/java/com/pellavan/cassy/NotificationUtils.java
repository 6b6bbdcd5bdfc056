/*
 * Builds and posts status-bar notifications for a friend joining, a match invitation, a game
 * start, a match update and a chat message, and can clear them all. Each sender first checks its
 * notification preference and, except for the friend notice, returns while the app is in the
 * foreground. It then fills the shared static bitmap and manager on first use and builds an
 * auto-cancelling notification. It adds a tap intent to MainMenuActivity, carrying a "matchID"
 * extra where a match is known, posts it and vibrates. Exceptions inside the try blocks are
 * swallowed, so a failure there means no notification and no vibration.
 */
package com.pellavan.cassy;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

public class NotificationUtils {
    /**
     * Friend notices use ID 2, while invitation, game-start, match-update and chat notices all
     * share ID 1, so a newer one of those replaces the one already shown.
     */
    public static final int MOVE_NOTIFICATION_ID = 1;
    public static final int FRIEND_NOTIFICATION_ID = 2;
    /**
     * Launcher bitmap and system manager, kept after first use and shared by every method here.
     */
    private static Bitmap bitmap;
    private static NotificationManager notificationManager;


    public static void cancelAll(Context context){
        try{
            // Clears every notification this app has posted, under either ID; failures are
            // ignored.
            if(notificationManager == null)notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch(Exception e){

        }
    }

    public static void sendFriendNotification(Context context, String name){
        // There is no foreground check here, so this notice is posted even while the app is
        // visible; an empty name returns early.
        if(!SharedPrefs.isFriendsNotifyOn(context)) return;
        if(name.equals("")) return;
        try {

            if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String opponentName = SinoUtils.getLastNameAbbreviated(name);

            String text;
            text = opponentName + " has started playing Sino. Challenge them to a match!";


            NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle("Sino")
                    .setContentText(text)
                    // Automatically dismiss the notification when it is touched.
                    .setAutoCancel(true);

            Intent resultIntent = new Intent(context, MainMenuActivity.class);

            // No extra is attached, so tapping just opens the menu.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);


            notificationManager.notify(FRIEND_NOTIFICATION_ID, mBuilder.build());

            SinoUtils.performNotificationVibration(context);
        } catch(Exception e){

        }
    }

    /**
     * Sent only while the app is in the background and invitation notifications are on. No match
     * extra is attached, so tapping opens the menu without selecting a match.
     */
    public static void sendInviteNotification(Context context, FirebaseMatch firebaseMatch){
        if(Globals.isInForeground) return;
        if(!SharedPrefs.isInviteNotifyOn(context)) return;
        if(firebaseMatch == null) return;
        try {

            if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // If the opponent lookup fails inside the try, the notice is skipped silently.
            FirebasePlayer opponent = firebaseMatch.getOpponent();
            String opponentName = opponent.getDisplayName();

            String text;
            text = opponentName + " challenged you to a match!";


            NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle("Sino")
                    .setContentText(text)
                    // Automatically dismiss the notification when it is touched.
                    .setAutoCancel(true);

            Intent resultIntent = new Intent(context, MainMenuActivity.class);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);


            // Shares the ID 1 slot, so it replaces any pending game-start, match-update or chat
            // notice.
            notificationManager.notify(MOVE_NOTIFICATION_ID, mBuilder.build());

            SinoUtils.performNotificationVibration(context);
        } catch(Exception e){

        }
    }

    public static void sendGameStartNotification(Context context, FirebaseMatch firebaseMatch){
        if(Globals.isInForeground) return;
        if(!SharedPrefs.isMoveNotifyOn(context)) return;
        if(firebaseMatch == null) return;
        try {

            if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            FirebasePlayer opponent = firebaseMatch.getOpponent();
            String opponentName = opponent.getDisplayName();

            String text;
            text = "Your game with " + opponentName + " has started.";


            NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle("Sino")
                    .setContentText(text)
                    // Automatically dismiss the notification when it is touched.
                    .setAutoCancel(true);

            Intent resultIntent = new Intent(context, MainMenuActivity.class);
            // Carries the match ID into MainMenuActivity when the notice is tapped.
            resultIntent.putExtra("matchID", firebaseMatch.getMatchId());

            // A request code taken from the current time keeps this PendingIntent distinct from
            // earlier ones. Pending intents that differ only in extras otherwise match, and flag 0
            // would hand back the old one with its old matchID.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);


            notificationManager.notify(MOVE_NOTIFICATION_ID, mBuilder.build());

            SinoUtils.performNotificationVibration(context);
        } catch(Exception e){

        }
    }

    public static void sendNotification(Context context, FirebaseMatch firebaseMatch, boolean[] dif){
        if(Globals.isInForeground) return;
        if(!SharedPrefs.isMoveNotifyOn(context)) return;
        if(firebaseMatch == null) return;
        // dif holds flags, judging by the texts below: index 0 is your turn, 1 is a nudge and 2 is
        // match ended.
        if(dif == null) return;
        try {

            if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            FirebasePlayer opponent = firebaseMatch.getOpponent();
            String opponentName = opponent.getDisplayName();

            String text = "";
            // Later checks overwrite earlier text, so the priority is ended, then turn, then
            // nudge: {true, true, false} gives the turn message. Each index is read in its own
            // try, so a shorter array just skips the missing flags.
            try{
                if(dif[1])text = opponentName + " nudged you!";
            }catch(Exception e){

            }

            try{
                if(dif[0])text = "It's your turn with " + opponentName + ".";
            }catch(Exception e){

            }

            try{
                if(dif[2])text = "Your match with " + opponentName + " has ended. See who won.";
            }catch(Exception e){

            }
            // With no flag set there is nothing to announce, so it returns without posting or
            // vibrating.
            if(text.equals("")) return;



            NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle("Sino")
                    .setContentText(text)
                    // Automatically dismiss the notification when it is touched.
                    .setAutoCancel(true);

            Intent resultIntent = new Intent(context, MainMenuActivity.class);
            resultIntent.putExtra("matchID", firebaseMatch.getMatchId());

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);


            notificationManager.notify(MOVE_NOTIFICATION_ID, mBuilder.build());

            SinoUtils.performNotificationVibration(context);
        } catch(Exception e){

        }
    }

    public static void sendChatNotification(Context context, ChatMessage chatMessage){
        if(Globals.isInForeground)return;
        if(!SharedPrefs.isChatNotifyOn(context)) return;

        // These run before the try, so an exception here reaches the caller instead of being
        // swallowed.
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        if (notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // The sender's name comes from the local database by the message's sender ID; an
            // unknown sender means nothing is posted.
            FirebasePlayer player = DatabaseHelper.getPlayer(context, chatMessage.getFrom());
            if(player == null)return;
            String whoText = player.getDisplayName();

            String text = whoText + " sent you a message.";


            NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle("Sino")
                    .setContentText(text)
                    // Automatically dismiss the notification when it is touched.
                    .setAutoCancel(true);

            Intent resultIntent = new Intent(context, MainMenuActivity.class);
            // Tapping opens the match the message belongs to.
            resultIntent.putExtra("matchID", chatMessage.getMatchId());

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);


            notificationManager.notify(MOVE_NOTIFICATION_ID, mBuilder.build());

            SinoUtils.performNotificationVibration(context);
        }catch(Exception e){

        }

    }
}
