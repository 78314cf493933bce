/*
 * Lists past items of the saved category. onCreateView copies the category into
 * CommonClass.category, starts the spinning icon and posts the user id and token to getitems with
 * request code 1. onResponse keeps items whose item_cat equals that category and whose item_date
 * lies before today, then binds them to a CustomAdapter. For categories "3" and "4", only day and
 * month are read and the current year is used. onResume warns when offline and reloads once each
 * time CommonClass.updatestatus is set.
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

public class ExpiredRemFragment extends Fragment implements JsonListener {
    View view;
    ImageView imageView;
    AnimatorSet set;
    ListView listView;
    CustomAdapter adapter;
    /**
     * Rebuilt on each reply, so the list shows only the latest result.
     */
    JSONArray reminderListArray;
    SharedPreferenceClass preferenceClass;
    /**
     * Parts of the item_date last read in onResponse. month is 1-based, and for categories "3" and
     * "4" year holds the current year.
     */
    int month, day, year;
    String mSaveCategory;
    SharedPreferences preferences;
    boolean mGetReminderCalled = false;
    /**
     * Request code passed to SendReqAsync and checked in onResponse before any parsing.
     */
    int displayReminderCode = 1;
    private static final String Url = "https://api.example/qreminders/items/getitems";

    /**
     * Shows a dialog that cannot be cancelled when CommonClass finds no network. It runs on every
     * resume, so it returns each time the fragment comes back while offline.
     */
    private void checkConnectivity() {
        if (!CommonClass.haveNetworkConnection(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("Internet Connection Alert!!");
            builder.setMessage("Please connect to internet before moving forward...");
            builder.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    dialog.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Makes the icon visible before starting the set, so the restart check in onAnimationEnd keeps
     * the spin looping until onResponse hides the icon.
     */
    private void getItemsApi() {
        imageView.setVisibility(View.VISIBLE);
        set.start();
        String token = CommonClass.getToken("getitems");
        String userid = preferenceClass.getKeyUserid();
        FormBody body = new FormBody.Builder().add("userid", userid)
                .add("token", token)
                .build();
        SendReqAsync async = new SendReqAsync(Url, body, this, getActivity(), false, displayReminderCode);
        async.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reminder_list_fragment, container, false);
        imageView = (ImageView) view.findViewById(R.id.progressIcon);
        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.rotate);
        set.setTarget(imageView);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Each end posts a restart, and the restart runs only while the icon is still visible.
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

        preferences = getActivity().getSharedPreferences("reminderCount", Context.MODE_PRIVATE);
        preferenceClass = new SharedPreferenceClass(getActivity());
        // This local variable named preferences shadows the field. The field keeps the
        // "reminderCount" store, and only the local reads the category.
        SharedPreferences preferences = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
        // With nothing saved the category is "", which matches only items whose item_cat is also
        // empty.
        mSaveCategory = preferences.getString("category", "");
        CommonClass.category = mSaveCategory;
        getItemsApi();
        return view;

    }

    @Override
    public void onResponse(String result, int requestCode) throws JSONException {
        // An empty reply is not retried here. new JSONObject on an empty string throws
        // JSONException out of this method, and the spinner keeps running.
        if (requestCode == displayReminderCode) {
            reminderListArray = new JSONArray();
            JSONObject obj = new JSONObject(result.trim());
            // Any success value other than "1" stops the spinner and binds an empty list further
            // down.
            if (obj.getString("success").equals("1")) {
                set.end();
                imageView.setVisibility(View.GONE);
                JSONArray itemsListArray = obj.getJSONArray("itemslist");
                for (int i = 0; i < itemsListArray.length(); i++) {
                    JSONObject object = itemsListArray.getJSONObject(i);
                    String cat = object.getString("item_cat");
                    // Only items of exactly the saved category are considered; the comparison is
                    // on strings.
                    if (cat.equals(CommonClass.category)) {
                        // This fragment reads item_date rather than item_expiry.
                        String time = object.getString("item_date");
                        Calendar c1 = Calendar.getInstance();
                        // For item_cat "3" or "4" the year in item_date is ignored. Example: if
                        // today is day 10 of MONTH 5, day 25 of month 12 becomes a later date this
                        // year and is dropped, while day 2 of month 1 falls before today and is
                        // kept.
                        if (object.getString("item_cat").equals("3") || object.getString("item_cat").equals("4")) {
                            String[] split = time.split("/");
                            day = Integer.parseInt(split[0]);
                            month = Integer.parseInt(split[1]);
                            year = c1.get(Calendar.YEAR);
                            // Rebuilt without zero padding, for example "7/3/" followed by the
                            // year. Parsing still works because SimpleDateFormat ignores the count
                            // of pattern letters for numeric fields that are not adjacent.
                            time = day + "/" + month + "/" + year;
                        } else {
                            // Other categories use all three parts. Fewer than three parts throws
                            // an unchecked exception that the catch below does not handle.
                            String[] split = time.split("/");
                            day = Integer.parseInt(split[0]);
                            month = Integer.parseInt(split[1]);
                            year = Integer.parseInt(split[2]);
                        }
                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        int sday = c1.get(Calendar.DAY_OF_MONTH);
                        int smonth = c1.get(Calendar.MONTH);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            // The result is midnight at the start of that day, so an item dated
                            // today is already before now.
                            Date expiryDate = simpleDateFormat.parse(time);

                            if (expiryDate.before(new Date())) {
                                // Drops an item dated today (MONTH is zero-based, hence month-1).
                                // For "3" and "4", year always equals currentYear, so only day and
                                // month decide.
                                if (!String.valueOf(sday).equals(String.valueOf(day)) || !String.valueOf(smonth).equals(String.valueOf(month - 1)) || !String.valueOf(currentYear).equals(String.valueOf(year))) {
                                    String itemId = object.getString("item_id");
                                    String id = object.getString("userid");
                                    String category = object.getString("item_cat");
                                    String title = object.getString("item_title");
                                    String description = object.getString("item_desc");
                                    String date = object.getString("item_date");
                                    String time1 = object.getString("item_time");
                                    // The unchanged item object is what CustomAdapter receives.
                                    reminderListArray.put(object);
                                }
                            }
                        } catch (ParseException e) {
                            // An unparsable date logs the stack trace and leaves the item out.
                            e.printStackTrace();
                        }
                    }

                }

            } else {
                // Failure only stops the spinner; the empty array is still bound below, so the
                // empty view appears.
                set.end();
                imageView.setVisibility(View.GONE);
            }
            // Looked up on every reply and given a fresh adapter each time.
            listView = (ListView) view.findViewById(R.id.reminderList);
            // Skipped when the fragment is no longer attached by the time the reply arrives.
            if (getActivity() != null) {
                adapter = new CustomAdapter(getActivity(), reminderListArray);
                CustomTextView emptyTv = (CustomTextView)view.findViewById(R.id.emptyView);
                emptyTv.setVisibility(View.VISIBLE);
                listView.setEmptyView(emptyTv);
                listView.setDivider(null);
                listView.setDividerHeight(0);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnectivity();
        // A one-shot flag: it is reset before reloading, so each time it is set causes one extra
        // request.
        if (CommonClass.updatestatus) {
            CommonClass.updatestatus = false;
            getItemsApi();
        }
    }
}
