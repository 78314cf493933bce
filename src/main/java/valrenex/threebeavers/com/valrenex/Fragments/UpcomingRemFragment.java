/*
 * Shows the user's reminders of the saved category whose day count from now is ten or less.
 * Creating the view copies the saved category into CommonClass.category. getItemsApi then starts
 * the spinning progress icon and posts the user id and token in a background request. The reply
 * comes back on the UI thread through onResponse, tagged with displayReminderCode; it filters the
 * item list, stops and hides the icon, and rebuilds the list adapter. Each resume checks the
 * network and fetches again when CommonClass.updatestatus is set.
 */
package valrenex.threebeavers.com.valrenex.Fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.Adapter.CustomAdapter;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class UpcomingRemFragment extends Fragment implements JsonListener {

    View view;
    boolean mGetReminderCalled = false;
    CustomAdapter adapter;
    ListView listView;
    SharedPreferenceClass preferenceClass;
    /**
     * Request id passed to SendReqAsync and handed back to onResponse; replies carrying any other
     * id are ignored.
     */
    int displayReminderCode = 1;
    private static final String Url = "https://api.example/qreminders/items/getitems";
    SharedPreferences preferences;
    /**
     * Items kept by the latest onResponse; it is replaced by a new array on each reply, so a
     * re-fetch never appends to old results.
     */
    JSONArray reminderListArray;
    String mSaveCategory;
    ImageView imageView;
    AnimatorSet set;
    /**
     * Day, month and year of the item being processed in onResponse; each item overwrites them.
     */
    int d, m, y;

    /**
     * The view, icon, animator and preferenceClass are all set up before getItemsApi runs, because
     * it uses the icon, the animator and the stored user id at once. An absent category preference
     * becomes the empty string, which then matches only items whose item_cat is empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                view = inflater.inflate(R.layout.reminder_list_fragment, container, false);
                imageView = (ImageView) view.findViewById(R.id.progressIcon);
        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.rotate);
        set.setTarget(imageView);
        // The rotate animator plays once; this listener starts it again after each end, so the
        // icon keeps spinning until onResponse ends the set and hides the icon.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // set.end() comes before the icon is hidden: spin on only while it still shows
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView.getVisibility() == View.VISIBLE) set.start();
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
                preferenceClass = new SharedPreferenceClass(getActivity());
                preferences = getActivity().getSharedPreferences("reminderCount",Context.MODE_PRIVATE);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("category",Context.MODE_PRIVATE);
                mSaveCategory = sharedPreferences.getString("category", "");
                // onResponse filters by this shared CommonClass.category, not by mSaveCategory.
                CommonClass.category=mSaveCategory;
                getItemsApi();
        return view;
    }

    /**
     * Only warns. The dialog cannot be cancelled by tapping outside it, and neither button stops
     * or retries the fetch. The positive button opens the system settings screen.
     */
    private void checkConnectivity() {
        if (!CommonClass.haveNetworkConnection(getActivity())) {
            // Show PopUp of No Internet Connection
            AlertDialog.Builder alet = new AlertDialog.Builder(getActivity());
            alet.setCancelable(false);
            alet.setTitle("Internet Connection Alert!!");
            alet.setMessage("Please connect to internet before moving forward...");
            alet.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alet.show();
        }
    }

    /**
     * Runs on the UI thread after SendReqAsync finishes. A reply that is not valid JSON, or that
     * lacks success, makes the JSON calls throw, and the method leaves before the icon is hidden
     * or the list is set.
     */
    @Override
    public void onResponse(String response, int id) throws JSONException {
        if (id == displayReminderCode) {
            reminderListArray = new JSONArray();
            JSONObject jsonResponse = new JSONObject(response.trim());
            String success = jsonResponse.getString("success");
            // Any success value other than "1" skips the loop, so the list below is set with no
            // items and shows the empty view.
            if (success.equals("1")) {
                set.end();
                imageView.setVisibility(View.GONE);
                JSONArray jsonArray = jsonResponse.getJSONArray("itemslist");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject singleObject = jsonArray.getJSONObject(i);
                    String itemDate = singleObject.getString("item_date");
                    String itemCat = singleObject.getString("item_cat");

                    // Only items of the current category go further; the others are skipped
                    // without their date being read.
                    if (itemCat.equals(CommonClass.category)) {
                    try {
                        // Items in categories 3 and 4 recur each year, so only day and month are
                        // read and the year is replaced. With today as day 15 of month 6, an item
                        // dated 10/6 gets next year and one dated 20/6 gets this year.
                        if(singleObject.getString("item_cat").equals("3") || singleObject.getString("item_cat").equals("4")){
                            Calendar c = Calendar.getInstance();
                            String[] itemDateArray = itemDate.split("/");
                            d = Integer.parseInt(itemDateArray[0]);
                            m = Integer.parseInt(itemDateArray[1]);
                            // a day and month already past this year come next year
                            y = c.get(Calendar.YEAR) + (m < c.get(Calendar.MONTH) + 1 || m == c.get(Calendar.MONTH) + 1 && d < c.get(Calendar.DATE) ? 1 : 0);
                            itemDate= d+"/"+ m +"/"+ y;
                        }
                        // Both this and dateToday are midnights in the default zone, so an item
                        // due today is not before today and is kept.
                        Date date1 = new SimpleDateFormat("dd/MM/yyyy").parse(itemDate);
                        Date dateToday = DateTime.now().withTimeAtStartOfDay().toDate();

                        if(date1.before(dateToday)){
                            // Outdated Reminder
                        } else {
                            Calendar c = Calendar.getInstance();
                            String[] itemDateArray = itemDate.split("/");
                            d = Integer.parseInt(itemDateArray[0]);
                            m = Integer.parseInt(itemDateArray[1]);
                            DateTime start = DateTime.now();
                            DateTime end = new DateTime(date1);
                            // PeriodType.dayTime has no years or months, so the whole gap lands in
                            // days: an item 40 days away gives 40, not 1 month and 10 days. The
                            // start is now rather than midnight, so the count is whole days with
                            // leftover hours.
                            Period period = new Period(start, end, PeriodType.dayTime());
                            // Only the days field is printed, such as "3 days "; hours and smaller
                            // fields are left out.
                            String nearestReminders = new PeriodFormatterBuilder()
                                    .appendDays()
                                    .appendSuffix(" day ", " days ")
                                    .toFormatter()
                                    .print(period);
                            // An empty day string is treated as due soon, and the item is kept.
                            if(nearestReminders.isEmpty() || nearestReminders==null){
                                String id1 = (singleObject.getString("item_id"));
                                String userid = (singleObject.getString("userid"));
                                itemCat = (singleObject.getString("item_cat"));
                                String itemName = (singleObject.getString("item_title"));
                                String itemDescription = (singleObject.getString("item_desc"));
                                itemDate = singleObject.getString("item_date");
                                String itemTime = singleObject.getString("item_time");
                                // The whole JSON object is added, not the strings read just above.
                                reminderListArray.put(singleObject);
                        }else {
                                // The first token is the day count: "12 days " gives 12, above 10,
                                // so the item is dropped; "3 days " gives 3, and it is kept.
                                String[] splited = nearestReminders.split("\\s+");
                                if(Integer.parseInt(splited[0]) > 10){
                                    // Reminder Date Greater than 10
                                } else {
                                    String id1 = (singleObject.getString("item_id"));
                                    String userid = (singleObject.getString("userid"));
                                    itemCat = (singleObject.getString("item_cat"));
                                    String itemName = (singleObject.getString("item_title"));
                                    String itemDescription = (singleObject.getString("item_desc"));
                                    itemDate = singleObject.getString("item_date");
                                    String itemTime = singleObject.getString("item_time");
                                    reminderListArray.put(singleObject);
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    }
                }
            } else {
                set.end();
                imageView.setVisibility(View.GONE);
            }
            // Reached on both outcomes, so a failed request still replaces the list with an empty
            // one.
            listView = (ListView) view.findViewById(R.id.reminderList);
            CustomTextView textView;
            // The reply can arrive after the fragment has left its activity; then no adapter is
            // built, since it needs a context.
            if (getActivity() != null) {
                // A new adapter is built on every reply rather than the old one being refreshed.
                adapter = new CustomAdapter(getActivity(), reminderListArray);
                textView = (CustomTextView) view.findViewById(R.id.emptyView);
                textView.setVisibility(View.VISIBLE);
                // The list shows the emptyView text while the adapter holds no items.
                listView.setEmptyView(textView);
                listView.setDivider(null);
                listView.setDividerHeight(0);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Shows and starts the spinner before sending, so only onResponse hides it again. The user id
     * comes from SharedPreferenceClass and the token from CommonClass.getToken with the key
     * "getitems". isDialog is false, so SendReqAsync shows no dialog of its own. A new task is
     * made on each call, because an AsyncTask can run only once.
     */
    private void getItemsApi() {
        imageView.setVisibility(View.VISIBLE);
        set.start();

        String token = CommonClass.getToken("getitems");
        String userId = preferenceClass.getKeyUserid();
        FormBody requestBody = new FormBody.Builder().add("userid", userId).add("token", token)
                .build();
        SendReqAsync sendPostAsync = new SendReqAsync(Url, requestBody, this,getActivity(), false, displayReminderCode);
        sendPostAsync.execute();
    }

    /**
     * Runs after onCreateView each time the fragment shows, so the first showing fetches twice
     * when CommonClass.updatestatus is already true. The connectivity dialog can appear while that
     * first fetch is still in flight.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkConnectivity();
        if(CommonClass.updatestatus){
            getItemsApi();
        }
    }
}
