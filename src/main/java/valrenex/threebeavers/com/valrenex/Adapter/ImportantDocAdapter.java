/*
 * Lists important documents from a JSON array. Each row shows the title and either a countdown to
 * the expiry date or, when there is no expiry, the document type. Tapping a row saves that
 * document as a one-element JSON array through preferenceClass.saveJSon and opens AddImpDocs. The
 * delete control asks for confirmation, removes the entry from jsonArray and posts a delete
 * request whose reply arrives in onResponse. day, month, year and expiryDateTxt are scratch fields
 * that every getView call rewrites.
 */
package valrenex.threebeavers.com.valrenex.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

import valrenex.threebeavers.com.valrenex.AddImpDocs;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class ImportantDocAdapter extends ArrayAdapter implements JsonListener{



  Activity activity;
  String birthDate;
  String birthTime;
  SharedPreferenceClass preferenceClass;
  int day;
  String expiryDateTxt;
  /**
   * Request code passed to SendReqAsync; it is the only code onResponse handles.
   */
  int deleteResponseCode = 1;
  int month;
  private JSONArray jsonArray;
  int year;
  /**
   * Delete endpoint; this adapter only sends the server request, with no alarm or local database
   * step.
   */
  public static final String deleteUrl = "https://reminders-backend.example/qreminders/items/deleteItem";

  public ImportantDocAdapter(@NonNull Activity activity, JSONArray jsonArray) {
    super(activity, R.layout.custom_list_row);
    this.jsonArray=jsonArray;
    this.activity = activity;
    preferenceClass = new SharedPreferenceClass(activity);
  }

  /**
   * Only "delete" does anything: it posts item_id, userid and a token requested for the deleteItem
   * action, and the reply comes back to onResponse.
   */
  private void getServices(String itemId,String method){

    if (method.equals("delete")){

      String userId = preferenceClass.getKeyUserid();
      String token = CommonClass.getToken("deleteItem");

      RequestBody requestBody = new FormBody.Builder()
              .add("item_id", itemId)
              .add("userid", userId)
              .add("token", token)
              .build();

      new SendReqAsync(deleteUrl, requestBody, this, activity, true, deleteResponseCode).execute();

    }

  }

  @Override
  public int getCount() {
    // The count comes from jsonArray, so removing from it and calling notifyDataSetChanged
    // shortens the list.
    return jsonArray.length();
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    final LayoutInflater layoutInflater= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /*
        Inflate the row view
     */
    final View customView=layoutInflater.inflate(R.layout.custom_list_row, viewGroup, false);

    CustomTextView rowTitle = customView.findViewById(R.id.rowTitle);
    TextView reminderDate = customView.findViewById(R.id.reminderDate);
    TextView reminderTime = customView.findViewById(R.id.reminderTime);

    TextView daysLeft = customView.findViewById(R.id.daysLeft);
    final LinearLayout deleteRow = customView.findViewById(R.id.deleteRow);
    final LinearLayout reminderRow = customView.findViewById(R.id.reminderRow);
    // Documents carry no time, so the time field is hidden on every row.
    reminderTime.setVisibility(View.GONE);

    /*
        get value from json array
     */

    try {
      JSONObject jsonObject = jsonArray.getJSONObject(position);
      String title=jsonObject.getString("item_title");

      rowTitle.setText(title);

      expiryDateTxt = jsonObject.getString("item_expiry");

      // An empty item_expiry takes the else branch: the date is hidden and the label shows
      // doc_type. A missing key makes getString throw; the exception is logged and the listeners
      // below are still attached.
      if (expiryDateTxt != null && !expiryDateTxt.isEmpty()) {

        reminderDate.setText(expiryDateTxt);

        String[] dateParts = expiryDateTxt.split("/");
        day = Integer.parseInt(dateParts[0]);
        month = Integer.parseInt(dateParts[1]);
        year = Integer.parseInt(dateParts[2]);

        //get Year from Calander Instance
        int actualYear=Calendar.getInstance().get (Calendar.YEAR);

        DateTime datetimeRighNOW= DateTime.now();

        Calendar calender = Calendar.getInstance();

        int calendar_date = calender.get(Calendar.DATE);
        int calendar_month = calender.get(Calendar.MONTH);

        // Calendar months are zero-based, hence month-1. Today is checked before parsing because
        // its midnight is already past and would otherwise read as Expired.
        if (String.valueOf(calendar_date).equals(String.valueOf(day))
                && String.valueOf(calendar_month).equals(String.valueOf(month-1))
                && String.valueOf(actualYear).equals(String.valueOf(year))){

          daysLeft.setText("Today");
          daysLeft.setTextColor(Color.parseColor("#11B683"));

        }else{

          //                Getting Days Left
          DateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
          Date d = formater.parse(expiryDateTxt);
          Date currentYear = new Date();

          if (d.before(currentYear)){
            daysLeft.setText("Expired");
            daysLeft.setTextColor(Color.parseColor("#596376"));
          }else {
            // Joda months are 1-based, so the parsed month is used as is; the target is midnight
            // of the expiry date in the default time zone.
            DateTime datetimeEndMonthEnd = new DateTime(year,month,day,0,0);

            Period daysPeriod = new Period(datetimeRighNOW, datetimeEndMonthEnd, PeriodType.dayTime()); //Difference between two dates

            PeriodFormatter Days = new PeriodFormatterBuilder()
                    .appendDays()
                    .appendSuffix(" day ", " days ")
                    .toFormatter();

            // An empty print means no whole day remains before the target midnight, which is shown
            // as Tomorrow.
            String daysLeftValue = Days.print(daysPeriod);
            if (daysLeftValue.isEmpty() || daysLeftValue == null){

              daysLeft.setText("Tomorrow");
              daysLeft.setTextColor(Color.parseColor("#11B683"));

            }else {
              // Text is like "4 days ". The count is raised by one for the partial day, so 4 days
              // 6 hours shows "5 days left", and the unit word is taken from the printed text.
              String[] partsDaysLeft = daysLeftValue.split("\\s+");
              int days = Integer.parseInt(partsDaysLeft[0]);
              days=days+1;
              String postfix=partsDaysLeft[1];

              daysLeft.setText(String.valueOf(days)+" "+postfix+" left");
            }
          }

        }

      } else {

        reminderDate.setVisibility(View.GONE);
        daysLeft.setText(jsonObject.getString("doc_type"));

      }


    } catch (JSONException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    /**
     * View Click listener
     */

    reminderRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        try {
          JSONObject jsonObject = jsonArray.getJSONObject(position);
          // Each key must be present before the document is opened
          String itemId=jsonObject.getString("item_id");
          String title=jsonObject.getString("item_title");
          String expiry=jsonObject.getString("item_expiry");
          String image=jsonObject.getString("item_image");
          String documentType=jsonObject.getString("doc_type");
          String documentCat=jsonObject.getString("item_cat");

          // The values read above are not used further. The whole object is saved through
          // preferenceClass as a one-element JSON array before AddImpDocs starts.
          JSONArray docArray = new JSONArray();
          docArray.put(jsonObject);

          preferenceClass.saveJSon(docArray.toString());
          activity.startActivity(new Intent(activity.getApplicationContext(), AddImpDocs.class));

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });

    /**
     * Delete Click listener
     */

    deleteRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Not cancelable, so the dialog closes only through Yes or No.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setCancelable(false);
        alertDialog.setTitle("Alert Message!!");
        alertDialog.setMessage("Do you really want to delete this?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            try {
              // item_id is read before the entry is removed. Here the list is shortened and
              // redrawn before the request is sent.
              JSONObject jsonObject = jsonArray.getJSONObject(position);
              String itemId=jsonObject.getString("item_id");

              reminderRow.setVisibility(View.GONE);
              jsonArray.remove(position);
              notifyDataSetChanged();
              getServices(itemId,"delete");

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


    return customView;
  }

  @Override
  public void onResponse(String response, int requestCode) throws JSONException {
    if (requestCode == deleteResponseCode){

      // Parsed as received, without trimming; a missing "success" key throws JSONException to the
      // caller. Only "1" shows a toast, and other values pass silently.
      JSONObject jsonObject = new JSONObject(response);

      String success = jsonObject.getString("success");

      if (success.equals("1")) {

        Toast.makeText(activity, "Deleted!!", Toast.LENGTH_SHORT).show();

      }

    }
  }
}
