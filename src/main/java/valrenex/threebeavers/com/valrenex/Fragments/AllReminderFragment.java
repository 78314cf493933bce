/*
 * A fragment that fetches every item for the stored user from the getitems endpoint and lists only
 * the items whose item_cat equals CommonClass.category. That static is filled in onCreateView from
 * the "category" preferences that Notifier writes. getItemsApi shows a spinning icon and posts
 * userid and token through SendReqAsync. onResponse stops the spin, filters the items, and
 * installs a new adapter. onResume checks connectivity and fetches again when
 * CommonClass.updatestatus is set, clearing the flag first.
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

public class AllReminderFragment extends Fragment implements JsonListener {

    private static final String Url = "https://reminders-api.example/qreminders/items/getitems";
    ListView listView;
    View view;
    CustomAdapter adapter;
    String mSaveCategory;
    SharedPreferences preferences;
    boolean mGetReminderCalled = false;
    /**
     * Passed to SendReqAsync and checked in onResponse; a response with any other code is ignored.
     */
    int displayReminderCode = 1 ;
    ImageView imageView;
    AnimatorSet set ;
    /**
     * Replaced by a new array on each matching response and handed to a new adapter, so it always
     * holds the latest filtered list.
     */
    JSONArray reminderListArray;
    SharedPreferenceClass preferenceClass ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view= inflater.inflate(R.layout.reminder_list_fragment,container,false);

        imageView = (ImageView)view.findViewById(R.id.progressIcon);
        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.rotate);
        set.setTarget(imageView);
        // Each time the animation ends it posts a restart, so the icon keeps spinning until
        // onResponse hides it.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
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
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        preferenceClass = new SharedPreferenceClass(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
        // Gives "" when Notifier has never saved a category.
        mSaveCategory = prefs.getString("category","");
        // The static is shared with AllImpDocs, so whichever fragment was created last wrote it.
        CommonClass.category = mSaveCategory;
        preferences=getActivity().getSharedPreferences("reminderCount",
                Context.MODE_PRIVATE);

        getItemsApi();
        return view;
    }

    @Override
    public void onResponse(String res, int statusCode) throws JSONException {
        Log.d("Reminders:", res);
        String cat = CommonClass.category ;
        // There is no empty-response check here, so an empty body makes new JSONObject throw
        // JSONException out of onResponse.
        if(statusCode == displayReminderCode){
            reminderListArray = new JSONArray();
            JSONObject obj = new JSONObject(res.trim());
            if(obj.getString("success").equals("1")){
                set.end();
                imageView.setVisibility(View.GONE);
                JSONArray array = obj.getJSONArray("itemslist");
                for(int i = 0 ; i < array.length() ; i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    String itemCat = jsonObject.getString("item_cat");
                    // Example: with category "2", only items whose item_cat is "2" are kept; with
                    // "" only items whose item_cat is the empty string match.
                    if(itemCat.equals(CommonClass.category)){
                        // fails with JSONException if a required field is missing
                        jsonObject.getString("item_id");
                        jsonObject.getString("userid");
                        jsonObject.getString("item_cat");
                        jsonObject.getString("item_title");
                        jsonObject.getString("item_desc");
                        jsonObject.getString("item_date");
                        jsonObject.getString("item_time");
                        reminderListArray.put(jsonObject);

                    }
                }
            }else{
                set.end();
                imageView.setVisibility(View.GONE);
            }
            listView = (ListView) view.findViewById(R.id.reminderList);
            // getActivity() is null once the fragment has detached during the request; the list is
            // then left unchanged.
            if(getActivity() != null){
                adapter = new CustomAdapter(getActivity(), reminderListArray);
                CustomTextView tv = (CustomTextView)view.findViewById(R.id.emptyView);
                tv.setVisibility(View.VISIBLE);
                // The ListView shows this text view by itself whenever the adapter has no items.
                listView.setEmptyView(tv);
                listView.setDivider(null);
                listView.setDividerHeight(0);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }
    }

    private void getItemsApi() { // make the api call to fetch all pending items i.e reminders and important docs

        // The icon must be visible before the spin starts, because the end listener restarts only
        // while it shows.
        imageView.setVisibility(View.VISIBLE);
        set.start();

        String token = CommonClass.getToken("getitems");
        String userId = preferenceClass.getKeyUserid();
        FormBody request = new FormBody.Builder()
                .add("userid", userId)
                .add("token", token)
                .build();
        SendReqAsync asyn = new SendReqAsync(Url, request, this, getActivity(),false,displayReminderCode);
        asyn.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnectivity();
        // The flag is cleared before fetching, so a single change causes only one refetch.
        if(CommonClass.updatestatus){
            CommonClass.updatestatus = false;
            getItemsApi();
        }
    }

    private void checkConnectivity() { // check if internet connection is on or not
        if(!CommonClass.haveNetworkConnection(getActivity())){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog can't be dismissed by tapping outside; it closes only through the two
            // buttons, and neither fetches again.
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
}
