/*
 * Runs the home screen: it builds the navigation drawer, posts the user id and a token to the
 * items endpoint, and counts items per category code. onResponse receives both the item fetch
 * reply (code 1) and the logout reply (code 12), and tells them apart by that code. Each fetched
 * item not already in the DBhelper store goes through addReminderTODB, which schedules a one-shot
 * AlarmManager broadcast to Notifier and saves the row. Before opening a list screen, the code
 * writes a category code into the "category" SharedPreferences file. A rotating icon spins from
 * each fetch until its reply is handled.
 */
package valrenex.threebeavers.com.valrenex;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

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

public class HomeScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,JsonListener{

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Tiles of the home grid. openList switches on these same view ids, and only addNewRemLayout
     * gets a click listener in onCreate.
     */
    private RelativeLayout todoLayout,meetingLayout,annLayout,bdayLayout,billLayout,addNewRemLayout,impDocsLayout;
    /**
     * Login and user-detail helper built in onCreate. Most navigation below checks its isLoggedIn
     * before starting another screen.
     */
    SharedPreferenceClass preferenceClass;
    /**
     * Per-category totals. Each non-empty reply that reaches the parsing step resets them to "0",
     * and they rise as items with codes "1" to "5" are counted.
     */
    private TextView todoCount,meetingCount,anniversaryCount,bdayCount,billsCount;
    /**
     * Items endpoint. getItemsApi posts a form with userid and token here.
     */
    private static final String Url = "https://api.example/qreminders/items/getitems";
    ImageView imageView;
    /**
     * Rotation animator for imageView, loaded once in onCreate. Its end listener starts it again,
     * so it loops until the icon is hidden.
     */
    AnimatorSet set;
    /**
     * Request code handed to SendReqAsync for the item fetch and returned in onResponse. The
     * logout call uses 12 instead.
     */
    private final int GET_REMINDER_RESPONSE_CODE = 1;
    /**
     * Set when the first empty fetch reply triggers a second fetch. Nothing in this class sets it
     * back to false, so each activity instance retries at most once.
     */
    private boolean retried = false;
    /**
     * Request code of the last alarm this instance scheduled. It starts at 0 for each new activity
     * and only grows, so codes handed out during one sync stay distinct.
     */
    private int lastAlarmId = 0;

    /**
     * Sets up the toolbar, drawer, header email, tiles, add button and spinner, then starts the
     * first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Setting title of toolbar here
        CustomTextView tx = (CustomTextView)toolbar.findViewById(R.id.toolbar_text);
        tx.setText("Home");

        preferenceClass = new SharedPreferenceClass(getApplicationContext());

        preferenceClass.checkLogin();

        drawerLayout = (DrawerLayout) findViewById(R.id.navDrawer);
        navigationView = (NavigationView) findViewById(R.id.NavView);

        navigationView.setNavigationItemSelectedListener(this);

        // The toggle ties the toolbar's drawer icon to drawerLayout. Registering it as the drawer
        // listener lets the icon follow open and close, and onPostCreate syncs its starting state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,
                                                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        String email = "";

        // The map returned by getUserDetails replaces the empty one and is scanned for the key
        // "email". When that key is missing, the header shows an empty string.
        HashMap<String,String> hashMap = new HashMap<String, String>();

        hashMap = preferenceClass.getUserDetails();

        for(Map.Entry<String,String> map : hashMap.entrySet())
        {
            String key = map.getKey();
            if(key.equals("email"))
            {
                email = map.getValue();
            }
        }

        // The drawer header is child 0 of the NavigationView, and its userEmail view shows the
        // address found above.
        View headerLayout = navigationView.getHeaderView(0);
        CustomTextView textview = (CustomTextView)headerLayout.findViewById(R.id.userEmail);
        textview.setText(email);

        //Getting all layouts for home screen here
        todoLayout = (RelativeLayout)findViewById(R.id.todoLayout);
        meetingLayout = (RelativeLayout)findViewById(R.id.meetingLayout);
        annLayout = (RelativeLayout)findViewById(R.id.annLayout);
        bdayLayout = (RelativeLayout)findViewById(R.id.bdayLayout);
        billLayout = (RelativeLayout)findViewById(R.id.billsLayout);
        addNewRemLayout = (RelativeLayout)findViewById(R.id.addNewLayout);
        impDocsLayout = (RelativeLayout)findViewById(R.id.impDocsLayout);

        todoCount = (TextView)findViewById(R.id.todoCount);
        meetingCount = (TextView)findViewById(R.id.meetingCount);
        anniversaryCount = (TextView)findViewById(R.id.anniversaryCount);
        bdayCount = (TextView)findViewById(R.id.bdayCount);
        billsCount = (TextView)findViewById(R.id.billsCount);

        // The add tile is made visible in code, whatever visibility the layout file gives it.
        addNewRemLayout.setVisibility(View.VISIBLE);

        addNewRemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A logged-in user has the category file emptied before the chooser opens, so no
                // category from an earlier list stays stored when an add screen starts. Anyone
                // else is sent to LoginScreen with this screen finished, so back from login does
                // not return here.
                if(preferenceClass.isLoggedIn())
                {
                    SharedPreferences categoryPrefs = getSharedPreferences("category",MODE_PRIVATE);
                    SharedPreferences.Editor editor = categoryPrefs.edit();

                    // commit() writes synchronously, so the removal is stored before
                    // chooseAddRemiderType can start another activity.
                    editor.remove("category");
                    editor.clear();
                    editor.commit();

                    chooseAddRemiderType();
                }
                else
                {
                   finish();
                   startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                }

            }
        });

        // Progress icon, shown by getItemsApi and hidden in onResponse.
        imageView = (ImageView)findViewById(R.id.progressIcon);

        //AnimatorSet for rotation
        set = (AnimatorSet) AnimatorInflater.loadAnimator(HomeScreen.this, R.animator.rotate);
        set.setTarget(imageView);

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
                        // The check runs from the view's message queue, so it sees the visibility
                        // set after set.end() returned. A natural end with the icon still shown
                        // starts another turn, which gives a continuous spin.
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

        // Items load once per creation. onResume loads them again only when isAdded on the
        // preference helper reports true.
        getItemsApi();

    }

    /**
     * Handles drawer taps. Every branch falls through to the drawer close at the end, and true is
     * returned so the item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // One editor serves whichever branch runs. A branch that writes a category commits it
        // before its startActivity, so the new screen can read the value at once.
        SharedPreferences categoryPrefs = getSharedPreferences("category",MODE_PRIVATE);
        SharedPreferences.Editor editor = categoryPrefs.edit();

        if(id == R.id.navHome) {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                // This screen is already showing, so Home only closes the drawer when it is open.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
        else if(id == R.id.navDocs) {

            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                // Important documents open LockScreen rather than a list, with "ImpDoc" stored as
                // the category.
                editor.putString("category","ImpDoc");
                editor.commit();
                startActivity(new Intent(getApplicationContext(), LockScreen.class));
            }

        }
        else if(id == R.id.navToday)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                editor.putString("category", "Today");
                editor.commit();
                startActivity(new Intent(getApplicationContext(), TodayReminder.class));
            }
        }
        else if(id == R.id.navtodo)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                editor.putString("category","1");
                editor.commit();
                startActivity(new Intent(getApplicationContext(),DisplayReminders.class));
            }
        }
        else if(id == R.id.navMeeting)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                editor.putString("category","2");
                editor.commit();
                startActivity(new Intent(getApplicationContext(),DisplayReminders.class));
            }
        }
        else if(id == R.id.navAnn)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                editor.putString("category", "3");
                editor.commit();
                startActivity(new Intent(getApplicationContext(), DisplayReminders.class));
            }
        }
        else if(id == R.id.navBirthday)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                editor.putString("category", "4");
                editor.commit();
                startActivity(new Intent(getApplicationContext(), DisplayReminders.class));
            }
        }
        else if(id == R.id.navBills)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                editor.putString("category","5");
                editor.commit();
                startActivity(new Intent(getApplicationContext(),DisplayReminders.class));
            }
        }
        else if(id == R.id.navShare) {

            // Share and rate call checkLogin but have no isLoggedIn branch. The share text goes
            // through a chooser, so the user picks the app that sends it.
            preferenceClass.checkLogin();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT,"Reminders");
            share.putExtra(Intent.EXTRA_TEXT, "Now don't bother to remember all your daily tasks, birthdays, meetings or any important event.\nhttps://play.google.com/store/apps/details?id=valrenex.threebeavers.com.valrenex");

            startActivity(Intent.createChooser(share, "Share via"));

        }
        else if(id == R.id.navRate)
        {
            preferenceClass.checkLogin();

            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // To count with Play market backstack, After pressing back button,
            // to taken back to our application, we need to add following flags to intent.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        else if(id == R.id.navReport)
        {
            if(!preferenceClass.isLoggedIn())
            {
                finish();
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            }
            else
            {
                // Report dialog with no title bar that outside taps do not close. Its To field is
                // disabled and unfocusable, so the user cannot edit the address.
                final Dialog dialog = new Dialog(HomeScreen.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.report_pop_up);

                final Button sendBtn = (Button)dialog.findViewById(R.id.sendBtn);
                final Button cancelBtn = (Button)dialog.findViewById(R.id.cancelBtn);
                final EditText toText = (EditText)dialog.findViewById(R.id.emailTotext);
                final EditText subjectText = (EditText)dialog.findViewById(R.id.emailSubjectText);
                final EditText messageText = (EditText)dialog.findViewById(R.id.emailMessageText);

                ImageView closePopupBtn = (ImageView)dialog.findViewById(R.id.closePopupBtn);

                closePopupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                toText.setEnabled(false);
                toText.setFocusable(false);

                dialog.show();

                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // message/rfc822 narrows the chooser toward mail apps. EXTRA_EMAIL expects
                        // a String array, hence the one-element array.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);

                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{toText.getText().toString()});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText.getText().toString());
                        emailIntent.putExtra(Intent.EXTRA_TEXT   , messageText.getText().toString());

                        // The dialog is dismissed whether or not an app can take the intent; when
                        // none can, a toast reports it.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            dialog.dismiss();
                        }
                        catch (android.content.ActivityNotFoundException e) {
                            dialog.dismiss();
                            Toast.makeText(HomeScreen.this, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        else if(id == R.id.navLogout)
        {
            // Logout asks first, and back or an outside tap cannot dismiss the question. Yes calls
            // logoutApi, whose reply with code 12 completes the logout in onResponse.
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
            builder.setCancelable(false);
            builder.setTitle("Logout Alert!!");
            builder.setMessage("Do you really want to Logout?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutApi();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }

        // This local DrawerLayout is the same view as the field. The drawer closes after every
        // item, even when another activity has already been started.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.navDrawer);
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Calling syncState after restore makes the toggle icon match whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a back press with the drawer shut leaves, and
        // finish() then ends this activity explicitly.
        if(drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
            HomeScreen.this.finish();
        }
    }

    /**
     * Has the (View) signature that an XML onClick attribute requires.
     */
    public void openList(View v)
    {
        SharedPreferences categoryPrefs = getSharedPreferences("category",MODE_PRIVATE);
        SharedPreferences.Editor editor = categoryPrefs.edit();

        // Tile taps map to the same category codes as the drawer, and a logged-out user is sent to
        // LoginScreen with this screen finished. Views whose ids are not listed fall through and
        // do nothing.
        switch (v.getId())
        {
            case R.id.todoLayout:

                                if(preferenceClass.isLoggedIn())
                                {
                                    editor.putString("category","1");
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(),DisplayReminders.class));
                                }
                                else
                                {
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                                }
                                break;

            case R.id.meetingLayout:

                                if(preferenceClass.isLoggedIn())
                                {
                                    editor.putString("category","2");
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(),DisplayReminders.class));
                                }
                                else
                                {
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                                }
                                break;

            case R.id.annLayout:

                                if(preferenceClass.isLoggedIn())
                                {
                                    editor.putString("category", "3");
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(), DisplayReminders.class));
                                }
                                else
                                {
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                                }
                                break;

            case R.id.bdayLayout:

                                if(preferenceClass.isLoggedIn())
                                {
                                    editor.putString("category", "4");
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(), DisplayReminders.class));
                                }
                                else
                                {
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                                }
                                break;

            case R.id.billsLayout:

                                if(preferenceClass.isLoggedIn())
                                {
                                    editor.putString("category", "5");
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(), DisplayReminders.class));
                                }
                                else
                                {
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                                }
                                break;

            case R.id.impDocsLayout:

                                if(!preferenceClass.isLoggedIn())
                                {
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                                }
                                else
                                {
                                    editor.putString("category","ImpDoc");
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(), LockScreen.class));
                                }

                                break;


        }
    }


    /**
     *      Render the popup for displaying imp todays reminders
     */

    private void displayTodaysReminder()
    {
        // Shows the popup for today's reminders, opened from onResponse when checkTodaysReminder
        // finds a match.
        final Dialog dialog = new Dialog(HomeScreen.this);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.today_popup);
        dialog.setCanceledOnTouchOutside(false);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog takes 90% of the screen width and 70% of its height, truncated to whole
        // pixels: a 1080 by 1920 display gives 972 by 1344.
        int width = (int) (metrics.widthPixels * 0.9);

        int height = (int) (metrics.heightPixels * 0.7);

        dialog.getWindow().setLayout(width,height);

        ImageView cancelPopupBtn = (ImageView)dialog.findViewById(R.id.closePopupBtn);

        cancelPopupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        CommonClass.category = "Today";

        dialog.show();

    }



    /**
     *      Use for adding new reminders,category choose here
     */

    private void chooseAddRemiderType()
    {
        // Offers two add options in a dialog. It is reached from the add tile only after the
        // category file has been emptied.
        final Dialog dialog = new Dialog(HomeScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.imagechooser_popup);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is 90% of the screen, so 720 pixels gives 648; the height wraps the content.
        int width = (int) (metrics.widthPixels * 0.9);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView popuptitle = (TextView)dialog.findViewById(R.id.categoryTitleText);
        CustomTextView useCamera = (CustomTextView)dialog.findViewById(R.id.text1);
        CustomTextView useGallery = (CustomTextView)dialog.findViewById(R.id.text2);
        ImageView cameraAction = (ImageView)dialog.findViewById(R.id.openCamera);
        ImageView galleryAction = (ImageView)dialog.findViewById(R.id.openGallery);
        ImageView closeAction = (ImageView)dialog.findViewById(R.id.closePopupBtn);

        // The image-chooser layout is reused here: its camera and gallery slots become the two add
        // options, with their texts and icons replaced.
        useCamera.setVisibility(View.VISIBLE);
        useGallery.setVisibility(View.VISIBLE);

        //Change the texts,title and icon according to popup
        useCamera.setText("Add Reminders");
        useGallery.setText("Add Important Docs");
        cameraAction.setImageResource(R.drawable.reminderoption);
        galleryAction.setImageResource(R.drawable.docsoption);

        closeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        popuptitle.setText("Select Option");

        // The first option opens AddNewReminder and the second opens AddImpDocs, each after
        // dismissing the dialog.
        cameraAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(),AddNewReminder.class));
            }
        });

        galleryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(),AddImpDocs.class));
            }
        });

    }


    /**
     *  Get Todos from server
     */


    private void getItemsApi()
    {
        // Shows and spins the icon and passes true to userInteractionMode. onResponse passes false
        // for any reply except the logout reply and the first empty fetch reply, which calls this
        // method again instead.
        imageView.setVisibility(View.VISIBLE);
        set.start();
        CommonClass.userInteractionMode(this,true);

        // The token is built by CommonClass for the "getitems" action and posted with the user id
        // stored in preferences.
        String token = CommonClass.getToken("getitems");

        String id = preferenceClass.getKeyUserid();


        RequestBody formBody = new FormBody.Builder()
                .add("userid",id)
                .add("token",token)
                .build();

        // SendReqAsync carries GET_REMINDER_RESPONSE_CODE and this activity as listener, so the
        // reply arrives in onResponse with code 1.
        SendReqAsync sendReqAsync = new SendReqAsync(Url,formBody,this,HomeScreen.this,false,GET_REMINDER_RESPONSE_CODE);
        sendReqAsync.execute();


    }


    private void logoutApi()
    {
        // Posts the user id, the value from getfcmToken as machine_token, and a "logout" token.
        // Code 12 routes the reply to the logout branch of onResponse, which runs whatever the
        // reply contains.
        SharedPreferenceClass sharedPreferenceClass = new SharedPreferenceClass(this);

        String token = CommonClass.getToken("logout");

        String fcmToken = sharedPreferenceClass.getfcmToken();

        String userid = sharedPreferenceClass.getKeyUserid();

        RequestBody formBody = new FormBody.Builder()
                .add("userid",userid)
                .add("machine_token",fcmToken)
                .add("token",token)
                .build();

        SendReqAsync sendReqAsync = new SendReqAsync("https://api.example/qreminders/login/logout",formBody,this,this,false,12);
        sendReqAsync.execute();

    }

    /**
     *  Checks wheather today's reminder required
     * @return true if todays reminder occurs
     */

    public boolean checkTodaysReminder()
    {
        // Scans every stored reminder and returns true at the first one dated today. A row whose
        // date cannot be read is logged and skipped.
        boolean checkReminder = false;
        DBhelper dBhelper = new DBhelper(this);

        JSONArray jsonArray = dBhelper.getAllReminders();

        Calendar calendar = Calendar.getInstance();

        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;  //Calendar months are zero-based
        int year = calendar.get(Calendar.YEAR);

        // The date is built as day/month/year without leading zeros, so stored dates must use the
        // same form: a stored 05 for day 5 does not match.
        String todaysDate = String.valueOf(today)+"/"+String.valueOf(month)+"/"+String.valueOf(year);

        for(int j=0;j<jsonArray.length();j++)
        {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                String date = jsonObject.getString("date");

                // The second test covers rows saved with only day and month, the form
                // addReminderTODB reads for codes "3" and "4". Appending the current year lets
                // such a row match in any year.
                if(date.equals(todaysDate) || (date+"/"+year).equals(todaysDate))
                {
                    checkReminder = true;
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return checkReminder;
    }


    /**
     *  Add required reminder to database and set alarms
     * @param id - id of reminder from server
     * @param cat -category of reminder
     * @param title - title of reminder(not required)
     * @param date - date of reminder
     * @param time - time of reminder
     * @param description - any description(If any)
     * @throws ParseException
     */

    private void addReminderTODB(String id,String cat,String title,String date,String time,String description) throws ParseException {

        // Turns one server item into an alarm time, schedules a Notifier broadcast when that time
        // qualifies, and saves the item with its request code through DBhelper.
        Calendar cal = Calendar.getInstance();

        int day,month,year;

        int hour,minute;

        // Codes "3" and "4" read only day and month and take the current year. Other codes read
        // day, month and year, in that order.
        if(cat.equals("3") || cat.equals("4"))
        {
            String[] recurringDate = date.split("/");
            day = Integer.parseInt(recurringDate[0]);
            month = Integer.parseInt(recurringDate[1]);
            year = cal.get(Calendar.YEAR);
        }
        else
        {
            String dateSplit[] = date.split("/");

            day = Integer.parseInt(dateSplit[0]);
            month = Integer.parseInt(dateSplit[1]);
            year = Integer.parseInt(dateSplit[2]);

        }

        // Time is expected as "h:mm AM" or "h:mm PM". The regex splits on a colon or a space, so
        // "07:30 PM" gives hour 7 and minute 30; splitting on the space alone gives the AM/PM
        // marker.
        String arr[] = time.split(":|\\ ");

        hour = Integer.parseInt(arr[0]);
        minute = Integer.parseInt(arr[1]);

        String amPm = time.split(" ")[1];


        //Converting 12 to 24 hour format
        if(amPm.equals("PM") && hour<12)
        {
            hour = hour + 12;
        }
        else if(amPm.equals("AM") && hour == 12)
        {
            hour = 0;
        }

        // a reminder added in the same millisecond as the one before takes the next code, so its alarm replaces none
        int unique = Math.max((int)(System.currentTimeMillis() & 0xfffffff), lastAlarmId + 1);
        lastAlarmId = unique;

        cal.setTimeInMillis(System.currentTimeMillis());

        // clear() wipes the fields filled from the current time, so fields left unset, such as
        // AM_PM, read as zero.
        cal.clear();
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month-1);
        cal.set(Calendar.DAY_OF_MONTH,day);
        // HOUR receives the 0-23 value from above. With AM_PM cleared to AM and the calendar
        // lenient, hour 19 resolves to 7 PM.
        cal.set(Calendar.HOUR,hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);

        //Getting day,month and year from calendar for verification
        int setDay = cal.get(Calendar.DAY_OF_MONTH);

        int setMonth = cal.get(Calendar.MONTH);

        int setYear = cal.get(Calendar.YEAR);

        if(String.valueOf(setDay).equals(String.valueOf(day)) && String.valueOf(setMonth+1).equals(String.valueOf(month)) && String.valueOf(setYear).equals(String.valueOf(year)))
        {
            //Setting Alarms

            // an anniversary or birthday already past this year comes next year; other past reminders ring no more
            if((cat.equals("3") || cat.equals("4")) && cal.before(Calendar.getInstance())) cal.add(Calendar.YEAR,1);

            Intent intent = new Intent(HomeScreen.this,Notifier.class);
            intent.putExtra("Id",id);

            // A distinct request code per reminder keeps each PendingIntent separate, so a new
            // alarm does not replace an earlier one. FLAG_UPDATE_CURRENT refreshes the Id extra if
            // a code is reused.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(HomeScreen.this,unique,
                    intent,PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

            // Only a time not yet past gets an alarm, and an RTC alarm does not wake a sleeping
            // device. The row below is saved either way, with the request code as its alarm id.
            if(!cal.before(Calendar.getInstance())) alarmManager.set(AlarmManager.RTC,cal.getTimeInMillis(),pendingIntent);

            DBhelper dBhelper = new DBhelper(getApplicationContext());

            ReminderData reminderData = new ReminderData();

            reminderData.set_id(id);
            reminderData.setCategory(cat);
            reminderData.setTitle(title);
            reminderData.setDescription(description);
            reminderData.setDate(date);
            reminderData.setTime(time);
            reminderData.setAlarmId(String.valueOf(unique));

            dBhelper.addReminder(reminderData);

        }
        else
        {
            // Reached only when the fields rolled over. SimpleDateFormat, lenient by default,
            // parses the same overflowed date, and if that day is not before now the alarm is set
            // for the rolled-over time. A date with only day and month fails to parse here, and
            // the ParseException goes to the caller.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date reminderDate = simpleDateFormat.parse(date);

            if(!reminderDate.before(new Date()))
            {
                Intent intent = new Intent(HomeScreen.this,Notifier.class);
                intent.putExtra("Id",id);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(HomeScreen.this,unique,
                        intent,PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

                alarmManager.set(AlarmManager.RTC,cal.getTimeInMillis(),pendingIntent);

                DBhelper dBhelper = new DBhelper(getApplicationContext());

                ReminderData reminderData = new ReminderData();

                reminderData.set_id(id);
                reminderData.setCategory(cat);
                reminderData.setTitle(title);
                reminderData.setDescription(description);
                reminderData.setDate(date);
                reminderData.setTime(time);
                reminderData.setAlarmId(String.valueOf(unique));

                dBhelper.addReminder(reminderData);

            }
        }

    }

    /**
     * Handles replies for both request codes. Retry, logout and empty-reply exits come before any
     * parsing.
     */
    @Override
    public void onResponse(String result,int responseCode) throws JSONException {

        Log.d("response",result);

        // Only the fetch code retries. An empty logout reply falls through to the code 12 branch.
        if(result.isEmpty() && responseCode == GET_REMINDER_RESPONSE_CODE && !retried)
        {
            // the first empty reply gets one more try; a later one ends the load as failed, below
            retried = true;
            getItemsApi();
            return;
        }

        // Code 12 is the logout reply: it logs out of the Facebook SDK, calls logoutUser on the
        // preference helper and closes this screen.
        if(responseCode == 12)
        {
            LoginManager.getInstance().logOut();
            preferenceClass.logoutUser();
            finish();
            return;
        }

        // Passing false here pairs with the true passed in getItemsApi.
        CommonClass.userInteractionMode(this,false);

        // With the codes used in this class, an empty reply here is a fetch that has already been
        // retried. The spinner stops and the counts keep their old values. set.end() runs the end
        // listener, whose posted check then finds the icon gone and does not restart it.
        if(result.isEmpty())
        {
            set.end();
            imageView.setVisibility(View.GONE);
            return;
        }

        int todos = 0;
        int meeting = 0;
        int ann = 0;
        int bday = 0;
        int bills = 0;

        // Counts are zeroed before parsing, so a reply whose success is not "1" shows zeros. A
        // malformed body throws JSONException out of this method after the zeroing.
        todoCount.setText("0");
        meetingCount.setText("0");
        anniversaryCount.setText("0");
        bdayCount.setText("0");
        billsCount.setText("0");

        JSONObject jsonObject = new JSONObject(result);

        if(jsonObject.getString("success").equals("1"))
        {
            set.end();
            imageView.setVisibility(View.GONE);

            JSONArray jsonArray = jsonObject.getJSONArray("itemslist");

            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject jobj2 = jsonArray.getJSONObject(i);

                String category = jobj2.getString("item_cat");

                if(category.equals("1"))
                {
                    todos = todos + 1;
                    todoCount.setText(String.valueOf(todos));

                    DBhelper dBhelper = new DBhelper(this);

                    if(!dBhelper.isReminderExist(jobj2.getString("item_id")))
                    {
                        try {
                            // A ParseException from one item is printed, and the loop goes on with
                            // the next item.
                            addReminderTODB(jobj2.getString("item_id"),jobj2.getString("item_cat"),jobj2.getString("item_title"),jobj2.getString("item_date"),jobj2.getString("item_time"),jobj2.getString("item_desc"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else if(category.equals("2"))
                {
                    meeting = meeting + 1;
                    meetingCount.setText(String.valueOf(meeting));

                    DBhelper dBhelper = new DBhelper(this);

                    if(!dBhelper.isReminderExist(jobj2.getString("item_id")))
                    {
                        try {
                            addReminderTODB(jobj2.getString("item_id"),jobj2.getString("item_cat"),jobj2.getString("item_title"),jobj2.getString("item_date"),jobj2.getString("item_time"),jobj2.getString("item_desc"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else if(category.equals("3"))
                {
                    ann = ann + 1;
                    anniversaryCount.setText(String.valueOf(ann));

                    DBhelper dBhelper = new DBhelper(this);

                    if(!dBhelper.isReminderExist(jobj2.getString("item_id")))
                    {
                        try {
                            addReminderTODB(jobj2.getString("item_id"),jobj2.getString("item_cat"),jobj2.getString("item_title"),jobj2.getString("item_date"),jobj2.getString("item_time"),jobj2.getString("item_desc"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                }
                else if(category.equals("4"))
                {
                    bday = bday + 1;
                    bdayCount.setText(String.valueOf(bday));

                    DBhelper dBhelper = new DBhelper(this);

                    if(!dBhelper.isReminderExist(jobj2.getString("item_id")))
                    {
                        try {
                            addReminderTODB(jobj2.getString("item_id"),jobj2.getString("item_cat"),jobj2.getString("item_title"),jobj2.getString("item_date"),jobj2.getString("item_time"),jobj2.getString("item_desc"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                }
                else if(category.equals("5"))
                {
                    bills = bills + 1;

                    billsCount.setText(String.valueOf(bills));

                    DBhelper dBhelper = new DBhelper(this);

                    if(!dBhelper.isReminderExist(jobj2.getString("item_id")))
                    {
                        try {
                            addReminderTODB(jobj2.getString("item_id"),jobj2.getString("item_cat"),jobj2.getString("item_title"),jobj2.getString("item_date"),jobj2.getString("item_time"),jobj2.getString("item_desc"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }



            }

            // After the sync, the whole local store is checked, and the today popup opens when any
            // reminder falls on today's date.
            if(checkTodaysReminder()) displayTodaysReminder();
        }
        else
        {
            // A reply whose success is not "1" stops the spinner and leaves every count at zero.
            set.end();
            imageView.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so a missing connection is reported at launch
        // as well as on each return.
        checkConnectivity();

        // When isAdded reports true, items are fetched again and the flag is cleared, so the
        // counts include the new item.
        if(preferenceClass.isAdded())
        {
            getItemsApi();
            preferenceClass.newItemAdded(false);
        }
    }

    /**
     *  Checks for the internet availability.If not then shows an alert
     *
     */

    private void checkConnectivity()
    {
        boolean connection = CommonClass.haveNetworkConnection(this);

        // Without a network, a non-cancelable alert offers the general settings screen or Cancel.
        // Nothing else is blocked, and the fetch from onCreate still runs.
        if(!connection)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Internet Connection Alert!!");
            builder.setMessage("Please connect to internet before moving forward...");
            builder.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HomeScreen.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    dialog.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.show();
        }
    }

}
