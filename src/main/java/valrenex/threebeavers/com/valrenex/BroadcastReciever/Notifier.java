/*
 * Receives an alarm broadcast carrying a reminder id, finds the matching row among all rows from
 * DBhelper, and posts a notification showing the category label and title. For category codes "3"
 * and "4" it also arms a new alarm for the same day and month in the next calendar year. onReceive
 * has to set _id and the preferences editor before sendNotification runs, because the row lookup
 * compares against _id and every category branch writes through editor. The date, time and alarm
 * id of the matched row pass to setReminder through shared fields, and the last matched category
 * code is left in the "category" preferences file.
 */
package valrenex.threebeavers.com.valrenex.BroadcastReciever;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.Database.DBhelper;
import valrenex.threebeavers.com.valrenex.DisplayReminders;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;

public class Notifier extends BroadcastReceiver{

    /**
     * Holds the "Id" extra of the broadcast being handled; sendNotification matches rows against
     * this field, which onReceive also passes in as the id argument.
     */
    private String _id = "";
    private String itemCat = "";
    /**
     * Created in onReceive from the "category" preferences; it is null until then, so
     * sendNotification must not run first.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Filled from the matched row; setReminder takes date and time as arguments but reads alarmId
     * straight from this field.
     */
    String date, time, alarmId;

    /*
   * Send the notifications
   */
    private void sendNotification(Context context, String id) {
        // These stay "" when no row matches, so the notification text becomes just ": ".
        String title = "" ;
        String reminderCat = "";
        DBhelper db = new DBhelper(context);
        JSONArray arrayList = db.getAllReminders();
        // Every row is scanned with no break, so if several rows share the id, the last one's
        // values win. A JSONException on one row is caught inside the loop, so the scan goes on to
        // the next row.
        for (int i = 0 ; i < arrayList.length() ; i++){
            try {
                JSONObject object = arrayList.getJSONObject(i);
                if(object.getString("ID").equals(_id)){
                    title = object.getString("title");
                    reminderCat = object.getString("category");
                    date = object.getString("date");
                    time = object.getString("time");
                    alarmId = object.getString("alaramId");
                    // Codes "1" to "5" map to labels and are saved to preferences; any other code
                    // is shown as its raw string and nothing is saved.
                    if(reminderCat.equals("1")) {
                        reminderCat = "TODO List";
                        editor.putString("category","1");
                        editor.commit();

                    }else if(reminderCat.equals("2")){
                        reminderCat = "Meeting";
                        editor.putString("category","2");
                        editor.commit();

                    }else if(reminderCat.equals("3")){
                        reminderCat = "Anniversary";
                        // Anniversaries and birthdays recur, so the alarm is re-armed for next
                        // year before the notification is posted.
                        setReminder(context,id,date,time);
                        editor.putString("category","3");
                        editor.commit();

                    }else if(reminderCat.equals("4")){
                        reminderCat = "Birthday";
                        setReminder(context,id,date,time);
                        editor.putString("category","4");
                        editor.commit();

                    }else if(reminderCat.equals("5")){
                        reminderCat = "Bills";
                        editor.putString("category","5");
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(context, DisplayReminders.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null or empty id gives 0; a non-numeric id makes parseInt throw NumberFormatException.
        int notificationId = 0;
        if(id != null && !id.isEmpty()){
            notificationId = Integer.parseInt(id);
        }
        // With the same request code and FLAG_UPDATE_CURRENT, a later notification for this id
        // reuses the existing PendingIntent instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The first value is the delay and the rest alternate on and off, so this gives four 500
        // ms pulses over 4.5 s in all.
        long[] pattern = {500,500,500,500,500,500,500,500,500};

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notify)
                .setLargeIcon(icon)
                .setContentTitle("Reminder App")
                .setContentText(reminderCat + ": " + title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderCat+": "+title))
                .setSound(soundUri)
                .setVibrate(pattern)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =(NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing the parsed id (0 when empty) as the notification id replaces an earlier
        // notification for the same reminder.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /*
      * Setting the reminder for next year
      */
    private void setReminder(Context context, String reminderID, String dateString, String timeString) {
        // dateString must start with day then month separated by "/"; any stored year is ignored,
        // because yy is always the current year plus one.
        AlarmManager alaramClient;
        PendingIntent pendingIntentSetter;
        Calendar cal = Calendar.getInstance();
        String[] items = dateString.split("/");
        int dd = Integer.parseInt(items[0]);
        int mm = Integer.parseInt(items[1]);
        int yy = cal.get(Calendar.YEAR)+1; // reset for next year

        // Splits on a colon or a space: "7:30 PM" gives ["7","30","PM"], so h = 7 and min = 30,
        // and the PM branch makes h 19. For "12:15 AM" h becomes 0. A time with no space makes
        // split(" ")[1] throw ArrayIndexOutOfBoundsException.
        String[] items1 = timeString.split(":|\\ ");
        int h = Integer.parseInt(items1[0]);
        int min = Integer.parseInt(items1[1]);
        String am_pm = timeString.split(" ")[1];
        if(am_pm.equals("PM")) {
            if (h < 12) {
                h = h + 12;
            }
        }else if(am_pm.equals("AM")) {
            if (h == 12) {
                h = 0;
            }
        }
        // The row's stored request code is kept, so an edit or delete of the reminder still cancels
        // the alarm, and two reminders firing in the same millisecond don't replace each other.
        int mUniqueAlarmId = Integer.parseInt(alarmId);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.clear();

        cal.set(Calendar.YEAR, yy);
        cal.set(Calendar.MONTH, mm-1);
        cal.set(Calendar.DATE, dd);
        // HOUR is the 12-hour field, but AM_PM was cleared to AM and the calendar is lenient, so h
        // = 19 counts as 19 hours past midnight, which is 7 PM.
        cal.set(Calendar.HOUR, h);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        //sets the data for broadcast receiver
        Intent alaramIntent = new Intent(context.getApplicationContext(), Notifier.class);
        // onReceive reads this same "Id" key back, so next year's alarm posts this reminder again.
        alaramIntent.putExtra("Id",reminderID);

        //creates a pending intet
        pendingIntentSetter = PendingIntent.getBroadcast(context.getApplicationContext(), mUniqueAlarmId,
                alaramIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //set alaram service
        alaramClient = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the alarm is delivered when the device is next awake.
        alaramClient.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntentSetter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        _id = intent.getStringExtra("Id");
        CommonClass.NOTIFY_ME = true;

        // The editor must exist before sendNotification, because each category branch commits
        // through it.
        prefs = context.getSharedPreferences("category", Context.MODE_PRIVATE);
        editor = prefs.edit();

        sendNotification(context,_id);
    }
}
