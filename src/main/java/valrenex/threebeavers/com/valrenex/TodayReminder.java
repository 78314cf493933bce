/*
 * Fetches the logged-in user's reminders from the server and lists only those dated today, behind
 * a navigation drawer that switches to the app's other screens. onCreate wires up the toolbar,
 * drawer, a rotating progress icon and the add button, then calls getItemsApi, which shows the
 * spinner and posts the user id and a token in the background. The reply comes back through
 * onResponse, which hides the spinner, keeps the items whose date matches today and binds them to
 * the list. Drawer choices write a category code to the "category" preferences before opening the
 * next screen. onResume only checks connectivity.
 */
package valrenex.threebeavers.com.valrenex;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.Adapter.CustomAdapter;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class TodayReminder extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, JsonListener {
    /**
     * Supplies the login check, the user id for the request, the user details for the drawer
     * header, and logout.
     */
    SharedPreferenceClass preferenceClass;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    SharedPreferences preferences;
    AdView mAdView;
    /**
     * Read from the "category" preferences in onCreate. It is an empty string when nothing is
     * stored, and is shown as the toolbar title.
     */
    String mSaveCategory;
    boolean mGetReminderCalled = false;
    ListView listView;
    /**
     * Rebuilt from scratch on every item-list response, so it only ever holds the items that
     * matched today on the latest fetch.
     */
    JSONArray reminderListArray;
    /**
     * Together with imageView, forms the loading spinner; the icon's visibility decides whether
     * the animation keeps restarting.
     */
    AnimatorSet set;
    ImageView imageView;
    /**
     * Request code passed to SendReqAsync and checked in onResponse, so only the item-list reply
     * is parsed there.
     */
    int displayReminderCode = 1;
    private static final String Url = "https://api.example/qreminders/items/getitems";

    //Method to check for internet availability of mobile device
    private void checkConnectivity() {
        // Nothing happens when a connection exists; the dialog is built only when there is none.
        if (!CommonClass.haveNetworkConnection(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // Not cancelable, so the user has to pick one of the two buttons to close it.
            dialog.setCancelable(false);
            dialog.setTitle("Internet Connection Alert!!");
            dialog.setMessage("Please connect to internet before moving forward...");
            dialog.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens the general system settings screen, not a Wi-Fi panel, despite the
                    // button label.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }

            });
            dialog.show();
        }
    }

    //Method to call API for fetching today's reminders
    private void getItemsApi() {
        // The icon is made visible before the animation starts, because the end listener restarts
        // the animation only while the icon is visible. That keeps it spinning until onResponse
        // hides it.
        imageView.setVisibility(View.VISIBLE);
        set.start();
        // Called with true here; onResponse calls it with false as its first step when the reply
        // arrives.
        CommonClass.userInteractionMode(this, true);
        // The token is built by CommonClass for the "getitems" call and sent as a form field next
        // to the user id.
        String token = CommonClass.getToken("getitems");
        String userId = preferenceClass.getKeyUserid();
        FormBody requestBody = new FormBody.Builder()
                .add("userid", userId)
                .add("token", token).build();
        // This activity is passed both as the context and as the JsonListener, so the reply
        // arrives in onResponse tagged with displayReminderCode.
        SendReqAsync sendReqAsync = new SendReqAsync(Url, requestBody, this, this, false, displayReminderCode);
        sendReqAsync.execute();
    }

    //Method to close this screen and open the reminder list for the selected category
    private void recreateActivity() {
        // Finishing first keeps this screen out of the back stack. The category code was already
        // committed by the caller before this runs.
        this.finish();
        Intent refresh = new Intent(getApplicationContext(), DisplayReminders.class);
        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(refresh);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navDrawer);
        // Back closes an open drawer first; otherwise it opens HomeScreen explicitly and finishes,
        // instead of returning to whatever screen was underneath.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_reminder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Log.d("methocCalled", "OnCreate");
        preferences = getSharedPreferences("reminderCount", Context.MODE_PRIVATE);
        preferenceClass = new SharedPreferenceClass(getApplicationContext());
        // Runs before the user details are read below.
        preferenceClass.checkLogin();
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        SharedPreferences preferences1 = getSharedPreferences("category", MODE_PRIVATE);
        // Defaults to an empty string, which leaves the toolbar title blank.
        mSaveCategory = preferences1.getString("category", "");

        CommonClass.category = mSaveCategory;
        CustomTextView toolbarText = (CustomTextView) toolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText(mSaveCategory);

        drawerLayout = (DrawerLayout) findViewById(R.id.navDrawer);
        navigationView = (NavigationView) findViewById(R.id.NavView);
        navigationView.setNavigationItemSelectedListener(this);

        // Ties the toolbar's drawer button to the drawer; its icon is synced later in
        // onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(TodayReminder.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);


        imageView = (ImageView) findViewById(R.id.progressIcon);
        // The cast requires the rotate animator resource to have a set as its root; otherwise it
        // throws ClassCastException.
        set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.rotate);
        set.setTarget(imageView);
        // Restarting on an end while the icon still shows keeps the one-shot rotate animation
        // looping for as long as the spinner is visible.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // set.end() comes before the icon is hidden: spin on only while it still shows
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView.getVisibility() == View.VISIBLE) set.start();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        // Stays empty if the user details have no "email" key; the loop below overwrites it only
        // on that key.
        String userEmail = "";
        HashMap<String, String> user = new HashMap<String, String>();
        user = preferenceClass.getUserDetails();
        Set<Map.Entry<String, String>> set1 = user.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set1.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> mentry = iterator.next();
            if (mentry.getKey().equals("email")) {
                userEmail = mentry.getValue();
            }
        }

        // The drawer header is header view 0; the email is shown there.
        CustomTextView txtView = (CustomTextView) navigationView.getHeaderView(0).findViewById(R.id.userEmail);
        txtView.setText(userEmail);
        FloatingActionButton addReminder = (FloatingActionButton) findViewById(R.id.fab);
        addReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen stays on the back stack under AddNewReminder.
                mGetReminderCalled = false;
                Intent intent = new Intent(getApplicationContext(), AddNewReminder.class);
                startActivity(intent);
            }
        });
        // The fetch runs from onCreate, not onResume, so coming back to this same instance does
        // not reload the list.
        getItemsApi();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Created for every menu item, but only the category branches and the documents branch
        // write through it.
        SharedPreferences.Editor editor = getSharedPreferences("category", MODE_PRIVATE).edit();
        if (id == R.id.navHome) {

            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        } else if (id == R.id.navDocs) {
            // Documents require a login. Without one, this screen finishes and the login screen
            // opens.
            if (!preferenceClass.isLoggedIn()) {
                this.finish();
                startActivity(new Intent(getApplicationContext(), LoginScreen.class));

            } else {

                // commit writes synchronously, so the value is stored before LockScreen starts.
                editor.putString("category", "ImpDoc");
                editor.commit();
                startActivity(new Intent(getApplicationContext(), LockScreen.class));
            }
        } else if (id == R.id.navToday) {
            // Today is this screen, so only the drawer closes; it is closed again at the end of
            // this method anyway.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navDrawer);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }

        } else if (id == R.id.navtodo) {

            // Category codes are "1" to "5" in menu order: to-do, meeting, anniversary, birthday,
            // bills. onResponse treats "3" and "4" as yearly.
            editor.putString("category", "1");
            editor.commit();
            recreateActivity();
        } else if (id == R.id.navMeeting) {

            editor.putString("category", "2");
            editor.commit();
            recreateActivity();

        } else if (id == R.id.navAnn) {

            editor.putString("category", "3");
            editor.commit();
            recreateActivity();

        } else if (id == R.id.navBirthday) {

            editor.putString("category", "4");
            editor.commit();
            recreateActivity();


        } else if (id == R.id.navBills) {

            editor.putString("category", "5");
            editor.commit();
            recreateActivity();

        } else if (id == R.id.navShare) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Reminders");
            shareIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "Now don't bother to remember all your daily tasks, birthdays, meetings or any important event.\n"
                                    + "https://play.google.com/store/apps/details?id=valrenex.threebeavers.com.valrenex");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } else if (id == R.id.navRate) {

            // The store app's market URI is tried first. If no app handles it,
            // ActivityNotFoundException falls through to the web store URL below.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        } else if (id == R.id.navReport) {

            // Report dialog with no title, which touches outside do not close. The close icon,
            // Cancel and Send each dismiss it.
            final Dialog dialog = new Dialog(TodayReminder.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.report_pop_up);
            final Button sendBtn = (Button) dialog.findViewById(R.id.sendBtn);

            final Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

            final EditText toText = (EditText) dialog.findViewById(R.id.emailTotext);
            final EditText subjectText = (EditText) dialog.findViewById(R.id.emailSubjectText);
            final EditText messageText = (EditText) dialog.findViewById(R.id.emailMessageText);
            ImageView popUpClose = (ImageView) dialog.findViewById(R.id.closePopupBtn);

            popUpClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The recipient field is disabled and not focusable, so the user cannot edit the
            // address the layout provides.
            toText.setEnabled(false);
            toText.setFocusable(false);

            dialog.show();

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            toText.getText().toString()
                    });

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText.getText().toString());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, messageText.getText().toString());

                    // The dialog is dismissed on both paths; when no email app exists, a toast
                    // explains why nothing opened.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        dialog.dismiss();
                    } catch (android.content.ActivityNotFoundException ex) {
                        dialog.dismiss();
                        Toast.makeText(TodayReminder.this,
                                "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else if (id == R.id.navLogout) {
            // Logout is followed only by finishing this screen; no next screen is started here.
            preferenceClass.logoutUser();
            this.finish();
        }
        // Runs after every item, including those that already finished the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navDrawer);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state once the activity
        // has been created.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResponse(String response, int requestCode) throws JSONException {
        // Runs before any parsing. If the JSON below throws, interaction has already been
        // restored.
        CommonClass.userInteractionMode(this, false);

        if (requestCode == displayReminderCode) {
            reminderListArray = new JSONArray();
            JSONObject jsonObject = new JSONObject(response.trim());
            // Success is compared as the string "1". getString throws JSONException if the key is
            // missing.
            if (jsonObject.getString("success").equals("1")) {
                set.end();
                imageView.setVisibility(View.GONE);
                JSONArray jsonArray = jsonObject.getJSONArray("itemslist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject respObject = jsonArray.getJSONObject(i);
                    String itemDate = respObject.getString("item_date");
                    String itemCat = respObject.getString("item_cat");
                    Calendar cal = Calendar.getInstance();
                    // Anniversaries and birthdays recur yearly, so compare them against the current year
                    if (itemCat.equals("3") || itemCat.equals("4")) {
                        // Expects day/month/year split by "/". For example, a birthday stored as
                        // 14/2 with any year becomes 14/2 plus the current year. parseInt also
                        // removes leading zeros, so 05/03 becomes 5/3.
                        String[] dates = itemDate.split("/");
                        int day = Integer.parseInt(dates[0]);
                        int month = Integer.parseInt(dates[1]);
                        int year = cal.get(Calendar.YEAR);
                        itemDate = String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
                    }
                    int curDay = cal.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH counts from 0, so 1 is added. Today's string has no leading
                    // zeros, so a non-yearly item stored as 05/03/year never equals 5/3/year.
                    int curMonth = cal.get(Calendar.MONTH) + 1;
                    int curYear = cal.get(Calendar.YEAR);
                    String curDateString = String.valueOf(curDay) + "/" + String.valueOf(curMonth) + "/" + String.valueOf(curYear);
                    if (itemDate.equals(curDateString)) {
                        // Each getString throws JSONException if its key is absent, so one
                        // incomplete matching item ends the whole response before the list is
                        // bound.
                        String itemId = respObject.getString("item_id");
                        String userId = respObject.getString("userid");
                        String category = respObject.getString("item_cat");
                        String ittemTitle = respObject.getString("item_title");
                        String itemDesc = respObject.getString("item_desc");
                        String itemRemDate = respObject.getString("item_date");
                        String itemTime = respObject.getString("item_time");
                        // The raw JSON object is stored, and CustomAdapter receives these objects
                        // as they are.
                        reminderListArray.put(respObject);
                    }
                }
            } else {
                // On failure the spinner stops and the list is left empty, so the empty view
                // shows.
                set.end();
                imageView.setVisibility(View.GONE);
            }
            // Reached on both the success and failure paths, so the list is always rebound with a
            // new adapter.
            listView = (ListView) findViewById(R.id.reminderList);
            final CustomAdapter customAdapter = new CustomAdapter(this, reminderListArray);
            CustomTextView emptyView = (CustomTextView) findViewById(R.id.emptyView);
            // Once set as the empty view, the ListView shows it when the adapter has no rows and
            // hides it otherwise.
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setAdapter(customAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the alert can appear while the
        // first request is already running.
        checkConnectivity();
    }
}
