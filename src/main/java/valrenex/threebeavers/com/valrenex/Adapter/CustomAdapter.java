/*
 * Renders each reminder in a JSON array as a list row with its title, date, time and either a
 * category label or a countdown, and lets the user open details, edit or delete it. getView builds
 * each row and attaches the click handlers. Deletion goes through getServices, which cancels the
 * matching alarm, removes the local database record and posts a delete request whose reply comes
 * back to onResponse. The rows all read from and remove from the same jsonArray. The countdown
 * reuses the day, month, year and birthDate fields, which every getView call overwrites. Editing
 * hands the reminder's fields to AddNewReminder through shared preferences.
 */
package valrenex.threebeavers.com.valrenex.Adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.AddNewReminder;
import valrenex.threebeavers.com.valrenex.BroadcastReciever.Notifier;
import valrenex.threebeavers.com.valrenex.Database.DBhelper;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class CustomAdapter extends ArrayAdapter implements JsonListener{



  /**
   * Endpoint for the delete form post; its reply is parsed in onResponse under deleteResponseCode.
   */
  public static final String deleteUrl = "https://reminders-backend.example/qreminders/items/deleteItem";
  Activity activity;
  /**
   * Working copy of the row's date, rewritten by getView for every row drawn; for anniversaries
   * and birthdays it becomes the next occurrence as d/m/yyyy.
   */
  String birthDate;
  String birthTime;
  SharedPreferenceClass preferenceClass;
  /**
   * day, month and year hold the last date parsed in getView, with month 1-based as written in the
   * item string.
   */
  int day;
  String expiryDate;
  /**
   * Request code passed to SendReqAsync and checked in onResponse; it is the only code onResponse
   * handles.
   */
  int deleteResponseCode = 1;
  int updateResponseCode = 2;
  int month;
  /**
   * Backing data for the list, held by reference: getCount reads its length and the delete
   * handlers remove from it.
   */
  private JSONArray jsonArray;
  int year;

  public CustomAdapter(@NonNull Activity activity, JSONArray jsonArray) {
    super(activity, R.layout.custom_list_row);
    this.jsonArray=jsonArray;
    this.activity = activity;
    preferenceClass = new SharedPreferenceClass(activity);
  }

  /**
   * Acts only when metod is "delete"; any other value does nothing. The order is: cancel the
   * alarm, delete the local record, then ask the server to delete the item.
   */
  private void getServices(String itemId,String metod){

    if (metod.equals("delete")){

      DBhelper dBhelper = new DBhelper(activity);
      JSONArray newArray = dBhelper.getAllReminders();

      // Scans every stored reminder for the one whose "ID" equals itemId; an entry that fails to
      // parse is logged and skipped, so the loop still finishes.
      for (int i=0;i<newArray.length();i++){

        try {
          JSONObject object = newArray.getJSONObject(i);
          String Id=object.getString("ID");

          if (Id.equals(itemId)){
            String alarmId = object.getString("alaramId");

            // AlarmManager.cancel only removes an alarm whose PendingIntent has the same request
            // code and an equivalent intent (same component, action and data; extras are ignored),
            // so the target class and alaramId here must match how the alarm was scheduled.
            Intent intent = new Intent(activity,Notifier.class);
            intent.putExtra("Id",itemId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(alarmId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

          }

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
      //deleteDB
      dBhelper.deleteReminder(itemId);

      String userId = preferenceClass.getKeyUserid();
      String token = CommonClass.getToken("deleteItem");

      RequestBody requestBody = new FormBody.Builder()
              .add("item_id", itemId)
              .add("userid", userId)
              .add("token", token)
              .build();

      // Sent asynchronously; nothing here waits for the reply, which arrives in onResponse tagged
      // with deleteResponseCode.
      new SendReqAsync(deleteUrl, requestBody, this, activity, true, deleteResponseCode).execute();

    }

  }

  @Override
  public int getCount() {
    // The count comes from jsonArray, not from the ArrayAdapter's own list, so removing from
    // jsonArray and calling notifyDataSetChanged shortens the list.
    return jsonArray.length();
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    // A new row is inflated on every call and the recycled view argument is ignored, so each row's
    // listeners are rebuilt from its position.
    final LayoutInflater layoutInflater= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /*
        Inflate the row view
     */
    final View customView=layoutInflater.inflate(R.layout.custom_list_row, viewGroup, false);

    CustomTextView rowTitle = customView.findViewById(R.id.rowTitle);
    TextView reminderDate = customView.findViewById(R.id.reminderDate);
    TextView reminderTime = customView.findViewById(R.id.reminderTime);

    TextView daysLeft = customView.findViewById(R.id.daysLeft);
    LinearLayout deleteRow = customView.findViewById(R.id.deleteRow);
    final LinearLayout reminderRow = customView.findViewById(R.id.reminderRow);

    /*
        get value from json array
     */

    try {
      JSONObject jsonObject = jsonArray.getJSONObject(position);
      String title=jsonObject.getString("item_title");
      String date=jsonObject.getString("item_date");
      String time=jsonObject.getString("item_time");

      rowTitle.setText(title);
      reminderDate.setText(date);
      reminderTime.setText(time);

      // When the static CommonClass.category is "Today", the label shows the category name for
      // item_cat codes 1 to 5, and any other code leaves it as inflated. Otherwise the label shows
      // a countdown.
      if (CommonClass.category.equals("Today")){

        String cat = jsonObject.getString("item_cat");

        if (cat.equals("1")){

          daysLeft.setText("ToDo List");

        }else if (cat.equals("2")){

          daysLeft.setText("Meeting");
        }else if (cat.equals("3")){

          daysLeft.setText("Anniversary");
        }else if (cat.equals("4")){

          daysLeft.setText("Birthday");
        }else if (cat.equals("5")){

          daysLeft.setText("Bills");
        }


      }else{

        //Days left until the reminder date
        birthDate = jsonObject.getString("item_date");
        birthTime = jsonObject.getString("item_time");

        // An empty item_date skips the countdown and leaves the label as inflated.
        if (birthDate!=null && !birthDate.isEmpty()){

          String cat = jsonObject.getString("item_cat");
          Calendar calander = Calendar.getInstance();

          // Codes 3 and 4 (Anniversary, Birthday) recur yearly, so only day and month are read and
          // the year is set to the next occurrence.
          if (cat.equals("3") || cat.equals("4")){

            //Anniversaries and birthdays are counted in the current year, or the next once past
            String[] dateParts = birthDate.split("/");
            day = Integer.parseInt(dateParts[0]);
            month = Integer.parseInt(dateParts[1]);
            // && binds tighter than ||, so the year moves on by one when the month is already
            // past, or when it is this month and the day is past. Example: on 15 June, "10/6/1990"
            // gives next year, while "15/6/1990" and "20/6/1990" give this year.
            year = calander.get(Calendar.YEAR) + (month < calander.get(Calendar.MONTH) + 1 || month == calander.get(Calendar.MONTH) + 1 && day < calander.get(Calendar.DATE) ? 1 : 0);
            // Rebuilt without zero padding; SimpleDateFormat still parses single-digit fields
            // against dd/MM/yyyy.
            birthDate=day+"/"+month+"/"+year;

          }else{
            String[] dateParts = birthDate.split("/");
            day = Integer.parseInt(dateParts[0]);
            month = Integer.parseInt(dateParts[1]);
            year = Integer.parseInt(dateParts[2]);

          }

          //get Year from Calander Instance
          int actualYear=calander.get(Calendar.YEAR);

          DateTime datetimeRighNOW= DateTime.now();

          Calendar calender = Calendar.getInstance();
          int calendar_date = calender.get(Calendar.DATE);
          int calendar_month = calender.get(Calendar.MONTH);

          // Calendar.MONTH is zero-based, hence month-1. Today's date is checked first because its
          // parsed midnight already lies before now and would otherwise show Expired.
          if (String.valueOf(calendar_date).equals(String.valueOf(day))
                  && String.valueOf(calendar_month).equals(String.valueOf(month-1))
                  && String.valueOf(actualYear).equals(String.valueOf(year))){

            daysLeft.setText("Today");
            daysLeft.setTextColor(Color.parseColor("#11B683"));

          }else{

            //                Getting Days Left
            DateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
            // Parses to local midnight of the target date; text not matching dd/MM/yyyy throws
            // ParseException, which is caught below and leaves the label as inflated.
            Date d = formater.parse(birthDate);
            Date currentYear = new Date();

            if (d.before(currentYear)){
              daysLeft.setText("Expired");
              daysLeft.setTextColor(Color.parseColor("#596376"));
            }else {
              DateTime datetimeEndMonthEnd = new DateTime(d);

              // Period from now to midnight of the target date in day and time units, so a partial
              // day stays in the hours and is not counted as a day.
              Period daysPeriod = new Period(datetimeRighNOW, datetimeEndMonthEnd, PeriodType.dayTime()); //Difference between two dates

              PeriodFormatter Days = new PeriodFormatterBuilder()
                      .appendDays()
                      .appendSuffix(" day ", " days ")
                      .toFormatter();

              String daysLeftValue = Days.print(daysPeriod);
              // A period with no whole days prints as empty here. Today and past dates were
              // handled above, so in this case the target is the next midnight.
              if (daysLeftValue.isEmpty() || daysLeftValue == null){

                daysLeft.setText("Tomorrow");
                daysLeft.setTextColor(Color.parseColor("#11B683"));

              }else {
                // Printed text looks like "2 days ", so the first token is the whole-day count.
                // One is added for the partial day: at 10:00 on 5 March, a target of 8 March gives
                // 2 days 14 hours, printed "2 days ", shown as "3 days left".
                String[] partsDaysLeft = daysLeftValue.split("\\s+");
                int days = Integer.parseInt(partsDaysLeft[0]);
                days=days+1;
                String postfix=days==1?"day":"days";

                daysLeft.setText(String.valueOf(days)+" "+postfix+" left");
              }
            }

          }

        }

      }

    } catch (JSONException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    /**
     * Delete Click listener
     */

    deleteRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Deletion only happens after confirmation. The dialog is not cancelable, so it closes
        // only through Yes or No.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setCancelable(false);
        alertDialog.setTitle("Alert Message!!");
        alertDialog.setMessage("Do you really want to delete this?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            try {
              // item_id is read before the entry is removed, because remove shifts later entries
              // down and position would then point at the next item.
              JSONObject jsonObject = jsonArray.getJSONObject(position);
              String itemId=jsonObject.getString("item_id");

              // Hides the row at once; notifyDataSetChanged then redraws the list from the
              // shortened jsonArray.
              reminderRow.setVisibility(View.GONE);
              getServices(itemId,"delete");
              jsonArray.remove(position);
              notifyDataSetChanged();

            } catch (JSONException e) {
              e.printStackTrace();
            }

          }


        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }


        });

        alertDialog.show();

      }
    });

    /**
     * Pop up and show details
     */

    reminderRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Detail popup for this row. Outside touches do not close it; it closes through the close
        // button, a confirmed delete or edit.
        final Dialog dialog= new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.reminder_detail_popup);

        CustomTextView reminderTitle = dialog.findViewById(R.id.reminderTitle);
        CustomTextView reminderDate = dialog.findViewById(R.id.reminderDateText);
        CustomTextView reminderTime = dialog.findViewById(R.id.reminderTimeText);
        CustomTextView reminderDesc = dialog.findViewById(R.id.reminderDesc);
        CustomTextView categoryName = dialog.findViewById(R.id.categoryTitleText);
        ImageView closeBtn = dialog.findViewById(R.id.closePopupBtn);
        Button editBTN = dialog.findViewById(R.id.editBtn);
        Button deleteBtn = dialog.findViewById(R.id.deleteBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });

        // A missing item_cat gives an empty string from optString, which falls through to showing
        // CommonClass.category.
        String itemCat = jsonArray.optJSONObject(position).optString("item_cat");
        if (itemCat.equals("1")){

          categoryName.setText("ToDo List");

        }else if (itemCat.equals("2")){

          categoryName.setText("Meeting");
        }else if (itemCat.equals("3")){

          categoryName.setText("Anniversary");

        }else if (itemCat.equals("4")){

          categoryName.setText("Birthday");

        }else if (itemCat.equals("5")){

          categoryName.setText("Bills");

        }else {
          categoryName.setText(CommonClass.category);
        }

        try {

          JSONObject jsonObject = jsonArray.getJSONObject(position);

          String title = jsonObject.getString("item_title");
          String date = jsonObject.getString("item_date");
          String time = jsonObject.getString("item_time");
          String desc = jsonObject.getString("item_desc");

          reminderTitle.setText(title);
          reminderDate.setText(date);
          reminderTime.setText(time);

          // org.json's getString returns the text "null" for a JSON null, so that value hides the
          // description view.
          if (desc.equals("null")){
            reminderDesc.setVisibility(View.GONE);
          }else {
            reminderDesc.setText(desc);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }

        deleteBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            alertDialog.setCancelable(false);
            alertDialog.setTitle("Alert Message!!");
            alertDialog.setMessage("Do you really want to delete this?");

            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogInterface, int which) {

                try {

                  JSONObject jsonObject = jsonArray.getJSONObject(position);
                  String itemId=jsonObject.getString("item_id");

                  // reminderRow belongs to the row that opened this popup; the popup is dismissed
                  // only after the delete steps have run.
                  reminderRow.setVisibility(View.GONE);
                  getServices(itemId,"delete");
                  jsonArray.remove(position);
                  notifyDataSetChanged();
                  dialog.dismiss();

                } catch (JSONException e) {
                  e.printStackTrace();
                }

              }

            });

            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

            alertDialog.show();

          }
        });

        editBTN.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            try {

              JSONObject jsonObject = jsonArray.getJSONObject(position);

              String itemId=jsonObject.getString("item_id");
              String cat=jsonObject.getString("item_cat");
              String title=jsonObject.getString("item_title");
              String desc=jsonObject.getString("item_desc");
              String date=jsonObject.getString("item_date");
              String time=jsonObject.getString("item_time");
              String userId=jsonObject.getString("userid");

              // Hands the reminder to the edit screen through the "editReminder" preferences.
              // commit writes synchronously, so the values are stored before AddNewReminder is
              // started.
              SharedPreferences sharedPreferences = activity.getSharedPreferences("editReminder"
                      , Context.MODE_PRIVATE);

              SharedPreferences.Editor editor = sharedPreferences.edit();

              editor.putString("id",itemId);
              editor.putString("cat",cat);
              editor.putString("title",title);
              editor.putString("desc",desc);
              editor.putString("date",date);
              editor.putString("time",time);
              editor.putString("userid",userId);
              editor.commit();

              dialog.dismiss();

              activity.startActivity(new Intent(activity, AddNewReminder.class));


            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });


        dialog.show();

      }
    });

    return customView;
  }

  @Override
  public void onResponse(String response, int requestCode) throws JSONException {

    if (requestCode == deleteResponseCode){

      // Trimmed so surrounding whitespace in the reply does not break parsing; a reply without
      // "success" throws JSONException to the caller.
      JSONObject jsonObject = new JSONObject(response.trim());

      String success = jsonObject.getString("success");

      if (success.equals("1")) {

        // Runs only when the server reports "1". It sets the newItemAdded flag and shows a toast;
        // any other value passes silently.
        preferenceClass.newItemAdded(true);
        Toast.makeText(activity, "Reminder Deleted Successfully", Toast.LENGTH_SHORT).show();

      }

    }

  }
}
