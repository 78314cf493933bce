/*
 * Runs the form for creating or editing a reminder: the user picks a category, types a title and
 * description, and fills the date and time with pickers. Save validates the inputs and posts them
 * to the server (add or edit), and onResponse, on a "success" of "1", stores the reminder through
 * DBhelper, schedules a Notifier broadcast alarm with AlarmManager, and finishes. Edit mode is
 * chosen by a non-empty "id" in the "editReminder" SharedPreferences, which also fills the form
 * and is cleared on back or after a successful update. The save click fills titleTxt, descTxt,
 * dateTxt and timTxt, and every later step reads those fields together with categoryText, so the
 * click must run before the request and the storing methods.
 */
package valrenex.threebeavers.com.valrenex;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.BroadcastReciever.Notifier;
import valrenex.threebeavers.com.valrenex.DataModel.ReminderData;
import valrenex.threebeavers.com.valrenex.Database.DBhelper;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class AddNewReminder extends AppCompatActivity implements JsonListener{

    /**
     * Endpoint for edits; only requests tagged with updateResponseId go here, while new items go
     * to addReminderUrl.
     */
    private static final String editUrl = "https://reminders.example/qreminders/items/edititem";

    private Spinner category;
    private EditText title,date,time,description;
    private TextInputLayout category_layout,title_layout,time_layout,date_layout;
    private CustomTextView savetxtBtn;
    /**
     * Filled from the trimmed input fields on each save click, then read by addReminderAPI, the
     * check methods and the storing methods; descTxt starts as "" so an untouched description is
     * sent empty.
     */
    private String titleTxt,descTxt="",dateTxt,timTxt,alarmID;
    String catg,categoryText="",categoryList[]= { "Select Category", "ToDo List", "Meeting", "Anniversary", "Birthday", "Bills" };
    private TimePicker timepicker;
    private DatePicker datePicker;
    private Toolbar toolbar;
    SharedPreferenceClass preferenceClass;
    /**
     * Passed to SendReqAsync and handed back to onResponse, which uses them to tell an add answer
     * from an edit answer.
     */
    int addResponseId=1 , updateResponseId=2;
    String addReminderService="addreminder", updateReminderService="updatereminder";
    String addReminderUrl="https://reminders.example/qreminders/items/";
    /**
     * The "editReminder" preferences; a non-empty "id" switches save to the edit request and
     * supplies item_id for it.
     */
    SharedPreferences editReminderPref;
    ImageView progressImg;
    /**
     * Rotation animation for progressImg; the listener set in onCreate restarts it after each run
     * for as long as the icon is visible.
     */
    AnimatorSet set;
    /**
     * Category to preselect, read from the "category" preferences in onCreate as a spinner
     * position string.
     */
    String mSaveCategory = "";

    AdView mAdView;

    /**
     * Shows the progress icon, starts its animation and calls CommonClass.userInteractionMode with
     * true, which onResponse later undoes with false. Both branches post the same form fields, and
     * the edit branch adds item_id from the edit preferences, asks for its token with "edititem"
     * instead of "items", and targets editUrl. A service string matching neither constant sends
     * nothing. The reply comes back asynchronously to onResponse through the JsonListener passed
     * as this.
     */
    private void addReminderAPI(String service){
        if(service.equals(addReminderService)){
            progressImg.setVisibility(View.VISIBLE);
            set.start();
            CommonClass.userInteractionMode(AddNewReminder.this, true);
            String userid=preferenceClass.getKeyUserid();
            String token=CommonClass.getToken("items");
            final FormBody requestBody=new FormBody.Builder()
                    .add("userid",userid)
                    .add("item_cat",categoryText)
                    .add("item_title",titleTxt)
                    .add("item_date",dateTxt)
                    .add("item_time",timTxt)
                    .add("item_desc",descTxt)
                    .add("item_expiry","")
                    .add("image","")
                    .add("doc_type","")
                    .add("token",token)
                    .build();
            // addResponseId makes onResponse route a success to addReminderTODB.
            SendReqAsync sendReqAsync=new SendReqAsync(addReminderUrl,requestBody,this,AddNewReminder.this,false,addResponseId);
            sendReqAsync.execute();
        } else if(service.equals(updateReminderService)){
            progressImg.setVisibility(View.VISIBLE);
            set.start();
            CommonClass.userInteractionMode(AddNewReminder.this, true);
            String item_id = editReminderPref.getString("id", "");
            String userid=preferenceClass.getKeyUserid();
            String token=CommonClass.getToken("edititem");
            final FormBody requestBody=new FormBody.Builder()
                    .add("userid",userid)
                    .add("item_id",item_id)
                    .add("item_cat",categoryText)
                    .add("item_title",titleTxt)
                    .add("item_date",dateTxt)
                    .add("item_time",timTxt)
                    .add("item_desc",descTxt)
                    .add("item_expiry","")
                    .add("image","")
                    .add("doc_type","")
                    .add("token",token)
                    .build();
            // updateResponseId makes onResponse route a success to updateReminderTODB.
            SendReqAsync sendReqAsync=new SendReqAsync(editUrl,requestBody,this,AddNewReminder.this,false,updateResponseId);
            sendReqAsync.execute();
        }

    }

    /**
     * Only the edit path runs checkDate and then checkTime before sending; each rejects a moment
     * already past and sets the matching field error, and the request goes out only when both
     * pass. Both parse dateTxt and timTxt, so they depend on the "d/m[/yyyy]" and "h:mm AM"
     * formats that the pickers write.
     */
    private void updatedReminder(){
        if(!checkDate()){
            date_layout.setError("Please Select Date");
        } else if(!checkTime()){
            time_layout.setError("Please Select Time");
        } else {
            addReminderAPI(updateReminderService);
        }
    }

    /**
     * Called with the server's item_id after a successful add: parses the date and time texts,
     * schedules a Notifier alarm at that moment, saves the reminder with the alarm's request code,
     * then closes the activity.
     */
    private void addReminderTODB(String id){
        Calendar calendar = Calendar.getInstance();

        int di = 0;
        int mi = 0;
        int yi = 0;

        if (!categoryText.equals("3") && !categoryText.equals("4"))
        {
            // Non-yearly dates come from showDate as "d/m/yyyy" with no zero padding, so parts 0,
            // 1 and 2 are day, month and year.
            String[] dateParts = dateTxt.split("/");

            di = Integer.parseInt(dateParts[0]);
            mi = Integer.parseInt(dateParts[1]);
            yi = Integer.parseInt(dateParts[2]);
        }
        else
        {
            // anniversaries and birthdays carry no year, the current one is used (the next once past, below)
            String[] dateParts = dateTxt.split("/");

            di = Integer.parseInt(dateParts[0]);
            mi = Integer.parseInt(dateParts[1]);
            yi = calendar.get(Calendar.YEAR);
        }

        // Splits on a colon or a space, so "9:05 PM" gives ["9", "05", "PM"]; hi=9 and mii=5,
        // since parseInt reads "05" as 5.
        String[] timeParts = timTxt.split(":|\\ ");

        int hi = Integer.parseInt(timeParts[0]);
        int mii = Integer.parseInt(timeParts[1]);

        // The second space-separated token is the AM/PM marker, e.g. "PM" from "9:05 PM".
        String t_type = timTxt.split(" ")[1];

        // This converts the 12-hour text back to a 24-hour value. For example, 1 PM becomes 13; 12
        // PM stays 12 and 12 AM becomes 0.
        if(t_type.equals("PM") && hi<12)
        {
            hi = hi+12;
        }
        else if(t_type.equals("AM") && hi==12)
        {
            hi = 0;
        }

        // request code of the alarm, kept so the alarm can be cancelled later
        int requestId = (int) System.currentTimeMillis() & 0xfffffff;
        // The mask keeps the low 28 bits of the truncated clock, so the request code is never
        // negative; the same code is stored as the alarm id so updateReminderTODB can rebuild a
        // matching PendingIntent to cancel this alarm.
        Intent intent = new Intent(AddNewReminder.this, Notifier.class);
        intent.putExtra("Id",id);
        PendingIntent sender = PendingIntent.getBroadcast(AddNewReminder.this, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // clear() wipes every field, including the time just set, so only the values set below
        // define the alarm moment and no leftover seconds or milliseconds remain.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.clear();
        calendar.set(Calendar.YEAR, yi);
        // Calendar months run from zero while the text month runs from one, so month 3 in the text
        // is stored as 2.
        calendar.set(Calendar.MONTH, mi-1);
        calendar.set(Calendar.DAY_OF_MONTH, di);
        // After clear() the AM_PM field is AM, so HOUR acts as the hour of the day here. For
        // example, "9:05 PM" becomes hi=21, giving 21:05, and "12:05 AM" becomes hi=0, giving 00:05.
        calendar.set(Calendar.HOUR, hi);
        calendar.set(Calendar.MINUTE, mii);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // an anniversary or birthday already past this year comes next year
        if((categoryText.equals("3") || categoryText.equals("4")) && calendar.before(Calendar.getInstance())) calendar.add(Calendar.YEAR, 1);
        // RTC_WAKEUP fires at the wall-clock time even if the device is asleep; the Notifier
        // broadcast carries the reminder id in the "Id" extra.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

        // The stored alarm id lets a later edit find and cancel this alarm.
        DBhelper helper = new DBhelper(getApplicationContext());

        ReminderData data = new ReminderData();
        data.set_id(id);
        data.setCategory(categoryText);
        data.setTitle(titleTxt);
        data.setDescription(descTxt);
        data.setDate(dateTxt);
        data.setTime(timTxt);
        data.setAlarmId(String.valueOf(requestId));
        helper.addReminder(data);

        // The activity closes only after the alarm and the database row are both in place.
        finish();
    }

    /**
     * Called with the item_id after a successful edit: cancels the alarm stored for this reminder,
     * schedules a new one from the edited date and time in the same way as addReminderTODB, and
     * overwrites the row with the new alarm id before finishing. A reminder with no matching row
     * cancels nothing but is still scheduled and updated.
     */
    private void updateReminderTODB(String id){
        DBhelper helper = new DBhelper(AddNewReminder.this);
        Calendar calendar = Calendar.getInstance();
        JSONArray array = helper.getAllReminders();

        // cancel the alarm currently scheduled for this reminder
        for (int i = 0; i < array.length(); i++)
        {
            try
            {
                JSONObject object = array.getJSONObject(i);

                // "ID" and "alaramId" are the keys under which getAllReminders returns each row,
                // spelled as stored.
                String uid = object.getString("ID");

                if (uid.equals(id))
                {
                    // Cancelling works because the rebuilt PendingIntent has the same request code
                    // and the same Notifier target as the one scheduled; AlarmManager matching
                    // ignores the extras.
                    String alarmId = object.getString("alaramId");

                    Intent intent = new Intent(AddNewReminder.this, Notifier.class);
                    intent.putExtra("Id", id);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AddNewReminder.this, Integer.parseInt(alarmId), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    manager.cancel(pendingIntent);
                }
            }
            catch (JSONException e)
            {
                // A row that fails to parse is skipped and the scan goes on with the next one.
                e.printStackTrace();
            }
        }

        int di = 0;
        int mi = 0;
        int yi = 0;

        if (!categoryText.equals("3") && !categoryText.equals("4"))
        {
            String[] dateParts = dateTxt.split("/");

            di = Integer.parseInt(dateParts[0]);
            mi = Integer.parseInt(dateParts[1]);
            yi = Integer.parseInt(dateParts[2]);
        }
        else
        {
            String[] dateParts = dateTxt.split("/");

            di = Integer.parseInt(dateParts[0]);
            mi = Integer.parseInt(dateParts[1]);
            yi = calendar.get(Calendar.YEAR);
        }

        String[] timeParts = timTxt.split(":|\\ ");

        int hi = Integer.parseInt(timeParts[0]);
        int mii = Integer.parseInt(timeParts[1]);

        String t_type = timTxt.split(" ")[1];

        if(t_type.equals("PM") && hi<12)
        {
            hi = hi+12;
        }
        else if(t_type.equals("AM") && hi==12)
        {
            hi = 0;
        }

        // A fresh request code replaces the cancelled one, and it is what setAlarmId stores below.
        int requestId = (int) System.currentTimeMillis() & 0xfffffff;
        Intent intent = new Intent(AddNewReminder.this, Notifier.class);
        intent.putExtra("Id",id);
        PendingIntent sender = PendingIntent.getBroadcast(AddNewReminder.this, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.clear();
        calendar.set(Calendar.YEAR, yi);
        calendar.set(Calendar.MONTH, mi-1);
        calendar.set(Calendar.DAY_OF_MONTH, di);
        calendar.set(Calendar.HOUR, hi);
        calendar.set(Calendar.MINUTE, mii);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // an anniversary or birthday already past this year comes next year
        if((categoryText.equals("3") || categoryText.equals("4")) && calendar.before(Calendar.getInstance())) calendar.add(Calendar.YEAR, 1);
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

        ReminderData data = new ReminderData();
        data.set_id(id);
        data.setCategory(categoryText);
        data.setTitle(titleTxt);
        data.setDescription(descTxt);
        data.setDate(dateTxt);
        data.setTime(timTxt);

        data.setAlarmId(String.valueOf(requestId));
        // The row is matched on its id, so updateReminder replaces the stored fields and the alarm
        // id of the existing reminder.
        helper.updateReminder(data);

        finish();
    }

    /**
     * Empties the "editReminder" preferences so the next opening of this screen starts in add
     * mode; commit writes synchronously.
     */
    private void removePreferences()
    {
        SharedPreferences.Editor ed = editReminderPref.edit();
        ed.remove("id");
        ed.clear().commit();
    }

    /**
     * Runs on every onResume; without a network it shows a dialog that cannot be dismissed by
     * tapping outside and offers the system settings screen, but it blocks nothing else on the
     * form.
     */
    private void checkConnectivity()
    {
        boolean network = CommonClass.haveNetworkConnection(AddNewReminder.this);
        if(!network)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(AddNewReminder.this);
            b.setCancelable(false);
            b.setTitle("Internet Connection Alert!!");
            b.setMessage("Please connect to internet before moving forward...");
            b.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

            b.show();
        }

    }

    /**
     * Fills the form from the edit preferences. The description is skipped when it holds the
     * literal text "null", and a category code "1" to "5" selects the spinner position with the
     * same number, so the selection listener, not this method, then sets categoryText; any other
     * code leaves the spinner as it is.
     */
    private void setInputFields()
    {
        title.setText(editReminderPref.getString("title", ""));
        date.setText(editReminderPref.getString("date",""));
        time.setText(editReminderPref.getString("time",""));
        String desc = editReminderPref.getString("desc","");

        if(!desc.equals("null"))
            description.setText(desc);

        catg = editReminderPref.getString("cat","");
        if(catg.equals("1"))
        {
            category.setSelection(1);
        }
        else if(catg.equals("2"))
        {
            category.setSelection(2);
        }
        else if(catg.equals("3"))
        {
            category.setSelection(3);
        }
        else if(catg.equals("4"))
        {
            category.setSelection(4);
        }
        else if(catg.equals("5"))
        {
            category.setSelection(5);
        }
    }

    /**
     * Dialog id for the time picker in onCreateDialog; 999 is the date picker.
     */
    private static final int TIME_DIALOG_ID = 1111;

    /**
     * hour and min hold the last picked 24-hour time, and hr holds its 12-hour hour after
     * updateTime converts it.
     */
    int hour;
    int min,hr;
    int f_hour,f_min;
    /**
     * The last picked date with a month from 1 to 12; updateTime compares it with today, and it
     * stays 0 until a date is picked in this session.
     */
    int final_day,final_month,final_year;

    /**
     * Callback for showDialog; the activity keeps a dialog built here and reuses it, so the
     * starting date and time are those of the first time each dialog is opened.
     */
    protected Dialog onCreateDialog(int id) {
        final Calendar cal = Calendar.getInstance();
        int cyear = cal.get(Calendar.YEAR);
        int cday = cal.get(Calendar.DATE);
        int cmonth = cal.get(Calendar.MONTH);
        int chrs = cal.get(Calendar.HOUR_OF_DAY);
        int cmins = cal.get(Calendar.MINUTE);

        switch (id) {
            case 999:
                DatePickerDialog dia = new DatePickerDialog(this,
                        MyDateListener, cyear, cmonth, cday);
                cal.add( Calendar.DATE, 0 );
                Date newDate = cal.getTime();
                // earliest selectable date is the start of the current day
                newDate = new Date(newDate.getTime() - newDate.getTime()
                        % (24 * 60 * 60 * 1000));
                // The remainder is taken of the epoch milliseconds, with 86,400,000 per day, so
                // the cut-off is midnight UTC; e.g. 129,600,000 ms becomes 86,400,000.
                dia.getDatePicker().setMinDate( newDate.getTime() );
                return dia;
            // false selects a 12-hour picker, starting at the current hour and minute.
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this,
                        timePickerListener, chrs, cmins, false);
        }
        return null;
    }

    /**
     * Receives a month already shifted to 1..12 by MyDateListener, records the date in the final_*
     * fields and writes "d/m/yyyy", or only "d/m" for Anniversary ("3") and Birthday ("4"), which
     * repeat yearly; day 5 of month 3 becomes "5/3" for a birthday.
     */
    private void showDate(int year, int month, int day) {

        Calendar cal = Calendar.getInstance();
        String date1;

        final_day = day;
        final_month = month;
        final_year = year;

        if(!categoryText.equals("3") && !categoryText.equals("4"))
        {
            date1 = final_day+"/"+final_month+"/"+final_year;
        }
        else
        {
            date1 = final_day+"/"+final_month;
        }
        date.setText(date1);
    }

    /**
     * If the picked date is today, a time earlier than now is refused with a toast and the field
     * is emptied. Otherwise the 24-hour values become "h:mm AM|PM": 21 and 5 give "9:05 PM", 0 and
     * 30 give "12:30 AM", and 12 and 0 give "12:00 PM".
     */
    private void updateTime(int hours, int mins) {
        Calendar cal = Calendar.getInstance();
        // Compares the last picked date with today; with no date picked this session final_* are
        // 0, so the check is skipped.
        if (final_day == cal.get(Calendar.DATE)
                && (final_month == (cal.get(Calendar.MONTH) + 1))
                && (final_year == cal.get(Calendar.YEAR))) {
            if (hours < cal.get(Calendar.HOUR_OF_DAY)) {
                Toast.makeText(AddNewReminder.this, "Passed Time can not be set",
                        Toast.LENGTH_SHORT).show();
                time.setText("");
                return;
            } else {
                if (hours == cal.get(Calendar.HOUR_OF_DAY)
                        && mins < cal.get(Calendar.MINUTE)) {
                    Toast.makeText(AddNewReminder.this,
                            "Passed Time can not be set", Toast.LENGTH_SHORT)
                            .show();
                    time.setText("");
                    return;
                }
            }
        }
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String min = "";
        // Pads single-digit minutes so 5 reads "05" and the text keeps the "h:mm" shape that the
        // later splits parse.
        if (mins < 10)
        {min = "0" + mins;} else {
            min = String.valueOf(mins);
        }

        hr=hours;
        String aTime = new StringBuilder().append(hours).append(':')
                .append(min).append(" ").append(timeSet).toString();
        time.setText(aTime);


    }

    /**
     * Receives the picker's 24-hour time and passes it to updateTime for checking and formatting.
     */
    TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    hour = hourOfDay;
                    min = minute;
                    updateTime(hour, min);
                }
            };

    /**
     * DatePicker months run from 0, so one is added before showDate builds the text.
     */
    final DatePickerDialog.OnDateSetListener MyDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            showDate(year, month + 1,day);
        }
    };

    /**
     * The parent call finishes the activity; clearing the preferences afterwards means an edit
     * left by going back is not resumed on the next opening.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removePreferences();
    }

    /**
     * Builds a full-screen layout, hides the ad view, wires the toolbar back arrow to
     * onBackPressed, preselects a saved category and sets up the spinner, the pickers and the save
     * button. The edit preferences are read last so that setInputFields runs after the spinner
     * listener exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_new_reminder);

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        CustomTextView mToolbarText = (CustomTextView)toolbar.findViewById(R.id.toolbar_text);
        mToolbarText.setText("Add New Reminder");

        // A stored category of "Today" or an empty one is ignored; any other value is parsed as a
        // spinner position below.
        SharedPreferences pref = getSharedPreferences("category",MODE_PRIVATE);
        mSaveCategory = pref.getString("category","");

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        preferenceClass=new SharedPreferenceClass(getApplicationContext());
        preferenceClass.checkLogin();

        category=(Spinner)findViewById(R.id.inputCatg);
        title=(EditText)findViewById(R.id.inputTitle);
        date=(EditText)findViewById(R.id.inputDate);
        time=(EditText)findViewById(R.id.inputTime);
        description=(EditText)findViewById(R.id.inputDesc);

        category_layout=(TextInputLayout)findViewById(R.id.input_layout_category);
        title_layout=(TextInputLayout)findViewById(R.id.input_layout_title);
        time_layout=(TextInputLayout)findViewById(R.id.input_layout_time);
        date_layout=(TextInputLayout)findViewById(R.id.input_layout_date);

        savetxtBtn=(CustomTextView)findViewById(R.id.saveRemTxtBtn);
        progressImg=(ImageView)findViewById(R.id.progressIcon);

        // onAnimationEnd posts a restart, so the rotation loops until the icon is hidden; the post
        // lets a hide done right after set.end() take effect first.
        set= (AnimatorSet) AnimatorInflater.loadAnimator(this,R.animator.rotate);
        set.setTarget(progressImg);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // set.end() comes before the icon is hidden: spin on only while it still shows
                progressImg.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressImg.getVisibility() == View.VISIBLE) set.start();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // With no key listener the date and time fields cannot be typed in, so only the pickers
        // write their text.
        date.setKeyListener(null);
        time.setKeyListener(null);

        // Position 0 is drawn grey in the drop-down and reported as disabled, so it cannot be
        // chosen again once the user picks a real category.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,R.layout.custom_spinner_row,categoryList) { //selected item will look like a spinner set from XML
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                CustomTextView tv = (CustomTextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.parseColor("#424243"));
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_row); //drop-down item layout
        category.setAdapter(spinnerArrayAdapter);

        // The saved value is used as a spinner position, which under the categoryList layout is
        // also the category code.
        if (mSaveCategory != null && !mSaveCategory.isEmpty() && !mSaveCategory.equals("Today"))
        {
            int i = Integer.parseInt(mSaveCategory);
            category.setSelection(i);
        }

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The reference comparison works because the adapter returns the array element,
                // the same interned literal; the initial "Select Category" selection leaves
                // categoryText as "".
                if(category.getSelectedItem()!="Select Category"){
                    categoryText = category.getSelectedItem().toString();

                    // Turns the label into the numeric code that the server, the database and the
                    // yearly checks use.
                    if(categoryText.equals("ToDo List"))
                    {
                        categoryText = "1";
                    }
                    else if(categoryText.equals("Meeting"))
                    {
                        categoryText = "2";
                    }
                    else if(categoryText.equals("Anniversary"))
                    {
                        categoryText = "3";
                    }
                    else if(categoryText.equals("Birthday"))
                    {
                        categoryText = "4";
                    }
                    else if(categoryText.equals("Bills"))
                    {
                        categoryText = "5";
                    }

                    // a date picked under the other kind of category ("d/m" or "d/m/yyyy") is picked again
                    if(date.getText().toString().split("/").length != (categoryText.equals("3") || categoryText.equals("4") ? 2 : 3))
                        date.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A category is needed first because it decides whether the picked date is written with or
        // without a year.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryText.isEmpty()){
                    Toast.makeText(AddNewReminder.this, "Please Select a Category First!!", Toast.LENGTH_SHORT).show();
                }
                else{
                    showDialog(999);
                }
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryText.isEmpty()){
                    Toast.makeText(AddNewReminder.this, "Please Select a Category First!!", Toast.LENGTH_SHORT).show();
                }
                else{
                    showDialog(TIME_DIALOG_ID);
                }
            }
        });
        // A non-empty id means this screen edits an existing reminder, so the form is prefilled.
        editReminderPref=getSharedPreferences("editReminder", MODE_PRIVATE);
        if(!editReminderPref.getString("id","").isEmpty())
        {
            setInputFields();
        }
        // Reads and trims all inputs, then stops at the first empty one and sets an error on its
        // layout. With everything filled, edit mode sends the edit after the date and time checks,
        // while add mode stores the category in CommonClass.category and sends the add request
        // without those checks.
        savetxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleTxt =title.getText().toString().trim();
                descTxt =description.getText().toString().trim();
                dateTxt =date.getText().toString().trim();
                timTxt =time.getText().toString().trim();
                if (!isValidateCatg(categoryText)){
                    category_layout.setError("Please Select a Category");

                } else if (!isValidateTitle(titleTxt)){
                    title_layout.setError("Please Select Title");
                    title.requestFocus();

                } else if(!isValidateDate(dateTxt)){
                    date_layout.setError("Please Select Date");

                } else if (!isValidateTime(timTxt)){
                    time_layout.setError("Please select Time");

                } else {
                    if (!editReminderPref.getString("id","").isEmpty()) {
                        updatedReminder();
                    }
                    else if (editReminderPref.getString("id","").isEmpty()){
                        CommonClass.category=categoryText;

                        addReminderAPI(addReminderService);
                    }
                }
            }
        });
    }

    /**
     * Each validator fails only on null or empty text; the inputs are already trimmed, so
     * whitespace-only text also fails.
     */
    public boolean isValidateCatg(String catg) {
        return catg != null && !catg.isEmpty();
    }
    public boolean isValidateTitle(String title) {
        return title != null && !title.isEmpty();
    }
    public boolean isValidateDate(String date) {
        return date != null && !date.isEmpty();
    }
    public boolean isValidateTime(String time) {
        return time != null && !time.isEmpty();
    }

    /**
     * Refuses a date before today. For yearly categories a day and month already past this year is
     * moved to next year first, so with today as day 10 of month 6, "5/6" gets next year's year
     * and passes. For other dates, "12/5/yyyy" in the current year fails on the month test, and
     * "3/7/yyyy" passes.
     */
    private boolean checkDate()
    {
        Calendar cal = Calendar.getInstance();

        int d1 = 0;
        int m1 = 0;
        int y1 = 0;

        int d2 = 0;
        int m2 = 0;
        int y2 = 0;

        if (!categoryText.equals("3") && !categoryText.equals("4"))
        {
            String[] dateParts = dateTxt.split("/");

            d1 = Integer.parseInt(dateParts[0]);
            m1 = Integer.parseInt(dateParts[1]);
            y1 = Integer.parseInt(dateParts[2]);
        }
        else
        {
            String[] dateParts = dateTxt.split("/");

            d1 = Integer.parseInt(dateParts[0]);
            m1 = Integer.parseInt(dateParts[1]);
            y1 = cal.get(Calendar.YEAR);
            // a yearly date earlier this year comes again next year, so it is not past
            if(m1<cal.get(Calendar.MONTH)+1 || (m1==cal.get(Calendar.MONTH)+1 && d1<cal.get(Calendar.DATE))) y1 = y1+1;
        }
        d2 = cal.get(Calendar.DATE);
        m2 = cal.get(Calendar.MONTH)+1;
        y2 = cal.get(Calendar.YEAR);

        // The first test catches an earlier day in the current month and year, the second an
        // earlier month in the current year, and the third any earlier year.
        if((d1<d2 && m2==m1 && y2==y1))
        {
            Toast.makeText(AddNewReminder.this, "Passed Date Can not be selected",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(m2>m1 && y2==y1)
        {
            Toast.makeText(AddNewReminder.this, "Passed Date Can not be selected", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(y2>y1)
        {
            Toast.makeText(AddNewReminder.this, "Passed Date Can not be selected", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Matters only when the picked date is today, with yearly dates taking the current year and no
     * move to next year here. The time text is turned into 24-hour values and compared with now,
     * e.g. "9:05 AM" at 10:30 gives hi=9, which is less than 10, so a toast is shown, the time
     * field is emptied and false is returned.
     */
    private boolean checkTime()
    {
        int d1 = 0;
        int m1 = 0;
        int y1 = 0;

        int d2 = 0;
        int m2 = 0;
        int y2 = 0;

        Calendar cal = Calendar.getInstance();

        if (!categoryText.equals("3") && !categoryText.equals("4"))
        {
            String[] dateParts = dateTxt.split("/");

            d1 = Integer.parseInt(dateParts[0]);
            m1 = Integer.parseInt(dateParts[1]);
            y1 = Integer.parseInt(dateParts[2]);
        }
        else
        {
            String[] dateParts = dateTxt.split("/");

            d1 = Integer.parseInt(dateParts[0]);
            m1 = Integer.parseInt(dateParts[1]);
            y1 = cal.get(Calendar.YEAR);
        }

        String[] timeParts = timTxt.split(":|\\ ");

        int hi = Integer.parseInt(timeParts[0]);
        int mi = Integer.parseInt(timeParts[1]);

        String t_type = timTxt.split(" ")[1];

        if(t_type.equals("PM") && hi<12)
        {
            hi = hi+12;
        }
        else if(t_type.equals("AM") && hi==12)
        {
            hi = 0;
        }

        d2 = cal.get(Calendar.DATE);
        m2 = cal.get(Calendar.MONTH)+1;
        y2 = cal.get(Calendar.YEAR);


        // On any other day the time is not compared, so every time passes.
        if(d1==d2 && m1==m2 && y1==y2)
        {
            int h2 = cal.get(Calendar.HOUR_OF_DAY);
            int mi2 = cal.get(Calendar.MINUTE);

            if(hi<h2)
            {
                Toast.makeText(AddNewReminder.this, "Passed Time can not be set", Toast.LENGTH_SHORT).show();
                time.setText("");
                return false;
            }
            else if(hi==h2 && mi<mi2)
            {
                Toast.makeText(AddNewReminder.this, "Passed Time can not be set", Toast.LENGTH_SHORT).show();
                time.setText("");
                return false;
            }
        }

        return true;
    }

    /**
     * Checking in onResume repeats the network prompt whenever the user comes back, including from
     * the settings screen.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        checkConnectivity();
    }

    /**
     * Handles both requests; a reply without "success" or "item_id" throws JSONException to the
     * caller. On a "success" other than "1" only the progress indicator stops and the form stays
     * as it is.
     */
    @Override
    public void onResponse(String response, int responseCode) throws JSONException {
        // Interaction is restored before parsing, so it comes back even if parsing throws.
        CommonClass.userInteractionMode(this, false);
        if(responseCode == addResponseId) {
            JSONObject jsonObject = new JSONObject(response.trim());
            String status = jsonObject.getString("success");

            if(status.equals("1")){
                // end() triggers onAnimationEnd, whose posted restart runs after this method
                // returns, when the icon is already GONE, so the loop stops.
                set.end();
                progressImg.setVisibility(View.GONE);
                preferenceClass.newItemAdded(true);
                CommonClass.updatestatus = true;
                addReminderTODB(jsonObject.getString("item_id"));
            } else {
                set.end();
                progressImg.setVisibility(View.GONE);
            }
        } else if(responseCode == updateResponseId) {
            JSONObject jsonObject = new JSONObject(response.trim());
            String status = jsonObject.getString("success");

            if(status.equals("1")){
                set.end();
                progressImg.setVisibility(View.GONE);
                preferenceClass.newItemAdded(true);
                // The edit preferences are cleared before updateReminderTODB finishes the
                // activity, so the next opening starts in add mode.
                removePreferences();
                CommonClass.updatestatus = true;
                updateReminderTODB(jsonObject.getString("item_id"));
            } else {
                set.end();
                progressImg.setVisibility(View.GONE);
            }
        }
    }
}
