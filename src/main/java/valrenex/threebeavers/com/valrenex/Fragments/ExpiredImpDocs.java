/*
 * Lists items whose expiry date has already passed and whose category is outside "1" to "5".
 * onCreateView copies the saved category into CommonClass.category, starts a spinning progress
 * icon and posts the user id and a token to the getitems endpoint through SendReqAsync, passing
 * this fragment as the JsonListener. The reply arrives in onResponse with request code 1.
 * onResponse filters the items, stops the spinner and binds the kept JSON objects to an
 * ImportantDocAdapter. onResume warns when there is no network and reloads once each time
 * CommonClass.impDocStatus is set.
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
import android.util.Log;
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

import valrenex.threebeavers.com.valrenex.Adapter.ImportantDocAdapter;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class ExpiredImpDocs extends Fragment implements JsonListener{
    View view;
    ImageView imageView;
    AnimatorSet set;
    ListView listView;
    ImportantDocAdapter adapter;
    SharedPreferenceClass preferenceClass;
    /**
     * Day, month (1-based, as written in the date) and year of the item last parsed in onResponse;
     * each item overwrites them.
     */
    int month,day,year;
    String mSaveCategory;
    SharedPreferences preferences;
    /**
     * Request code sent with the getitems call; onResponse ignores replies that carry any other
     * code.
     */
    int displayReminderCode = 1;
    private static final String Url = "https://api.example/qreminders/items/getitems";

    /**
     * When CommonClass reports no network, shows a dialog that back presses and outside taps
     * cannot dismiss. The positive button opens the system Settings screen, and both buttons close
     * the dialog. Because onResume calls this, the dialog appears again each time the fragment
     * resumes while offline.
     */
    private void checkConnectivity() {
        if (!CommonClass.haveNetworkConnection(getActivity())) {
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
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
     * Shows the progress icon and starts it spinning, then sends the POST asynchronously. The spin
     * loops through onAnimationEnd until onResponse ends it and hides the icon. onCreateView must
     * already have set imageView, set and preferenceClass.
     */
    private void getItemsApi() {
        imageView.setVisibility(View.VISIBLE);
        set.start();
        // The token comes from CommonClass.getToken called with the string "getitems" and is sent
        // as a form field next to the stored user id.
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
        view = inflater.inflate(R.layout.reminder_list_fragment,container,false);
        imageView = (ImageView)view.findViewById(R.id.progressIcon);
        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.rotate);
        set.setTarget(imageView);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Restarting the set on every end keeps the rotation going while a request is pending.
            // Posting the restart defers it until this end callback has returned.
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
        SharedPreferences categoryPreferences = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
        // With nothing stored the category is an empty string. It is copied into the shared
        // CommonClass.category, which onResponse reads back.
        mSaveCategory = categoryPreferences.getString("category", "");
        CommonClass.category = mSaveCategory;

        preferences = getActivity().getSharedPreferences("reminderCount",Context.MODE_PRIVATE);

        // The first load starts here, so every creation of the view sends a request.
        getItemsApi();

        return view;
    }

    @Override
    public void onResponse(String result, int requestCode) throws JSONException {
        Log.d("Reminders:",result);
        String category = CommonClass.category;
        // An empty reply resends the same request and leaves the spinner running. The next reply
        // comes back through this method, with no limit on how many times this repeats.
        if(result.isEmpty()){
            getItemsApi();
            return;
        }
        if(requestCode == displayReminderCode){

            JSONArray reminderListArray = new JSONArray();
            // A non-empty body that is not a JSON object throws JSONException out of this method.
            JSONObject obj = new JSONObject(result.trim());
            // Only a success value of "1" reads itemslist. Any other value also stops the spinner
            // and falls through to bind an empty list.
            if(obj.getString("success").equals("1")){
                set.end();
                imageView.setVisibility(View.GONE);
                JSONArray itemsListArray = obj.getJSONArray("itemslist");
                for (int i = 0; i < itemsListArray.length(); i++) {
                    JSONObject json = itemsListArray.getJSONObject(i);
                    // This tests the saved category, not the item. When the saved category is any
                    // of "1" to "5", no item is kept; with the default "", every item goes on to
                    // the next test.
                    if(!category.equals("1") && !category.equals("2") && !category.equals("3") && !category.equals("4") && !category.equals("5")){
                        String cat = json.getString("item_cat");
                        // Items whose own item_cat is "1" to "5" are skipped. Any other value, an
                        // empty one included, goes on.
                        if(!cat.equals("1") && !cat.equals("2") && !cat.equals("3") && !cat.equals("4") && !cat.equals("5")){
                            String dateTime = json.getString("item_expiry");
                            // An empty item_expiry skips the item, but a missing key throws
                            // JSONException from getString.
                            if(dateTime != null && !dateTime.isEmpty()){
                                // Expects dd/MM/yyyy. Fewer than three parts, or a part that is
                                // not a number, throws an unchecked exception that the
                                // ParseException catch below does not handle.
                                String split[] = dateTime.split("/");
                                day = Integer.parseInt(split[0]);
                                month = Integer.parseInt(split[1]);
                                year = Integer.parseInt(split[2]);

                                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                                Calendar c1 = Calendar.getInstance();
                                int sday = c1.get(Calendar.DAY_OF_MONTH);
                                int smonth = c1.get(Calendar.MONTH);
                                int syear = c1.get(Calendar.YEAR);

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    Date expiryDate = simpleDateFormat.parse(dateTime);

                                    // The parsed date is midnight at the start of the expiry day,
                                    // so an item expiring today also counts as before now; the
                                    // next test removes that case.
                                    if (expiryDate.before(new Date())) {
                                        // Calendar.MONTH is zero-based, hence month-1. Example: if
                                        // today is day 5 and MONTH is 2, an expiry of 05/03 this
                                        // year matches all three fields and is dropped, while
                                        // 04/03 differs in the day and is kept.
                                        if(!String.valueOf(sday).equals(String.valueOf(day)) || !String.valueOf(smonth).equals(String.valueOf(month-1)) || !String.valueOf(syear).equals(String.valueOf(year))){
                                            String itemId = json.getString("item_id");
                                            String job_cat = json.getString("item_cat");
                                            String title = json.getString("item_title");
                                            String description = json.getString("item_desc");
                                            String date = json.getString("item_date");
                                            String time = json.getString("item_time");
                                            String expiry = json.getString("item_expiry");
                                            String image = json.getString("item_image");
                                            String docType = json.getString("doc_type");
                                            // The whole item object is added unchanged, so the
                                            // adapter sees every field the server sent.
                                            reminderListArray.put(json);
                                        }

                                    }
                                } catch (ParseException e) {
                                    // A date that SimpleDateFormat cannot parse only logs the
                                    // stack trace, and the item is left out.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                }

            }
            else{

                set.end();
                imageView.setVisibility(View.GONE);

            }
            // Both the success and the failure path reach this point, so a failed reply still
            // binds an empty list and shows the empty view.
            listView = (ListView)view.findViewById(R.id.reminderList);
            // The reply can arrive after the fragment is detached, when getActivity returns null;
            // the list is then left unbound.
            if(getActivity() != null){
                adapter = new ImportantDocAdapter(getActivity(),reminderListArray);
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
        // The flag is cleared before reloading, so setting it once causes one reload. The load in
        // onCreateView does not depend on it.
        if(CommonClass.impDocStatus){
            CommonClass.impDocStatus = false;
            getItemsApi();
        }
    }
}
