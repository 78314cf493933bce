/*
 * A fragment that fetches every item for the stored user from the getitems endpoint and lists
 * those whose item_cat is not "1" to "5". onCreateView sets up a spinning progress icon, copies
 * the saved category into CommonClass.category, and calls getItemsApi. That posts userid and token
 * through SendReqAsync, which answers through onResponse. While CommonClass.category is any of "1"
 * to "5", every item is skipped and only the empty view shows. onResume checks connectivity and
 * fetches again when preferenceClass.isImpDocChanged() is true.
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

import valrenex.threebeavers.com.valrenex.Adapter.ImportantDocAdapter;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class AllImpDocs extends Fragment implements JsonListener {

    private static final String Url = "https://reminders-api.example/qreminders/items/getitems";
    ListView listView;
    ImportantDocAdapter adapter;
    View view;
    String mSaveCategory;
    SharedPreferences preferences;
    /**
     * Passed to SendReqAsync and checked in onResponse; a response that arrives with any other
     * code is ignored.
     */
    int displayReminderCode = 1;
    ImageView imageView;
    AnimatorSet set ;
    SharedPreferenceClass preferenceClass ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.reminder_list_fragment,container,false);
        imageView = (ImageView)view.findViewById(R.id.progressIcon);
        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.rotate);
        set.setTarget(imageView);
        // Restarting on end loops the rotate animation while the icon shows. The icon is hidden
        // once a response arrives.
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
        // Gives "" when the preferences were never written, for example before any notification
        // has fired.
        mSaveCategory = prefs.getString("category","");
        // The static is shared with AllReminderFragment, and onResponse reads the static, so the
        // fragment created last decides its value.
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
        // An empty response starts another request at once, with no limit on the number of
        // retries.
        if(res.isEmpty()){
            getItemsApi();
            return;
        }
        if(statusCode == displayReminderCode){
            JSONArray reminderListArray = new JSONArray();
            JSONObject obj = new JSONObject(res.trim());
            // The icon stops on both branches; only a success of "1" fills the list, and any other
            // value leaves it empty.
            if(obj.getString("success").equals("1")){
                set.end();
                imageView.setVisibility(View.GONE);
                JSONArray array = obj.getJSONArray("itemslist");
                for(int i = 0 ; i < array.length() ; i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Example: with cat "" an item whose item_cat is "7" is kept and one with "2"
                    // is skipped; with cat "3" every item is skipped.
                    if(cat.equals("1") || cat.equals("2") || cat.equals("3") || cat.equals("4") || cat.equals("5")){
                        continue;
                    }
                    else {
                        String itemCat = jsonObject.getString("item_cat");
                        if (itemCat.equals("1") || itemCat.equals("2") || itemCat.equals("3") || itemCat.equals("4") || itemCat.equals("5")) {
                            continue;
                        } else {
                            // fails with JSONException if a required field is missing
                            jsonObject.getString("item_id");
                            jsonObject.getString("item_cat");
                            jsonObject.getString("item_title");
                            jsonObject.getString("item_desc");
                            jsonObject.getString("item_date");
                            jsonObject.getString("item_time");
                            jsonObject.getString("item_expiry");
                            jsonObject.getString("item_image");
                            jsonObject.getString("doc_type");
                            reminderListArray.put(jsonObject);

                        }
                    }
                }
            }else{
                set.end();
                imageView.setVisibility(View.GONE);
            }
            listView = (ListView) view.findViewById(R.id.reminderList);
            // getActivity() is null once the fragment has detached while the request was running;
            // the list is then left unchanged.
            if(getActivity() != null){
                // A new adapter is built on each response, so the list shows only the latest
                // fetch.
                adapter = new ImportantDocAdapter(getActivity(), reminderListArray);
                CustomTextView tv = (CustomTextView)view.findViewById(R.id.emptyView);
                tv.setVisibility(View.VISIBLE);
                // setEmptyView lets the ListView switch the text view's visibility by itself
                // according to the adapter's item count.
                listView.setEmptyView(tv);
                listView.setDivider(null);
                listView.setDividerHeight(0);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }
}

    private void getItemsApi() { // make the api call to fetch all pending items i.e reminders and important docs

        // The icon is made visible first, because the animation listener restarts the spin only
        // while the icon shows.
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
        // The flag is cleared before the request, so later resumes don't fetch again unless it is
        // set anew.
        if (preferenceClass.isImpDocChanged()) { //get updated item from the server
            preferenceClass.newIMpDocAdded(false);
            getItemsApi();
        }
    }

    private void checkConnectivity() { // check if internet connection is on or not
        if (!CommonClass.haveNetworkConnection(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With cancel disabled, only the two buttons close the dialog; returning from settings
            // does not refetch by itself.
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
