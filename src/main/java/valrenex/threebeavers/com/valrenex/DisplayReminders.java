/*
 * Reminder list screen for one category, with three pages (all, expired, upcoming) under custom
 * tabs and a navigation drawer. The category is kept in the "category" preferences file: drawer
 * items for a category write it and then restart this activity, whose onCreate reads it back, so
 * the stored value is what carries the user's choice into the title, the pages and the add button.
 * Other drawer items open other screens, share the app, open its store page, show a report pop-up
 * or log out. onResume shows a blocking dialog when offline and rebuilds the pages and tabs when
 * CommonClass.updatestatus is true. Back closes the drawer first and otherwise goes to HomeScreen.
 */
package valrenex.threebeavers.com.valrenex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import valrenex.threebeavers.com.valrenex.Adapter.ViewPagerAdapter;
import valrenex.threebeavers.com.valrenex.Fragments.AllReminderFragment;
import valrenex.threebeavers.com.valrenex.Fragments.ExpiredRemFragment;
import valrenex.threebeavers.com.valrenex.Fragments.UpcomingRemFragment;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class DisplayReminders extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Links the toolbar's menu icon to the drawer; its icon state is synced in onPostCreate.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    CustomTextView tabOne, tabTwo, tabThree;
    SharedPreferences preferences;

    boolean mGetReminderCalled = false;
    int displayReminderCode = 1;

    AdView mAdView;
    SharedPreferenceClass preferenceClass;
    /**
     * Category read once in onCreate; a different category is shown only by starting a new
     * instance of this activity.
     */
    String mSaveCategory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_reminders);

        //Initialise and Assign toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Hide advertisement
        mAdView = (AdView) findViewById(R.id.adView);
        // GONE keeps the hidden ad from taking layout space.
        mAdView.setVisibility(View.GONE);
        preferences = getSharedPreferences("reminderCount", Context.MODE_PRIVATE);

        //Initialising NavigationView and Toolbar
        drawerLayout = (DrawerLayout) findViewById(R.id.navDrawer);
        navigationView = (NavigationView) findViewById(R.id.NavView);
        // This activity handles every drawer item in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        // The two string resources describe the open and close actions for accessibility.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as drawer listener lets the menu icon follow the drawer as it
        // opens and closes.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        //Initialise and get pop up category saved in shared preference
        SharedPreferences category = getSharedPreferences("category", Context.MODE_PRIVATE);
        // Empty string when no category has been stored yet.
        mSaveCategory = category.getString("category", "");

        //Assign pop up category value to static variable inside CommonClass
        CommonClass.category = mSaveCategory;

        //Initialising SharedPreferenceClass and checking user log in status
        preferenceClass = new SharedPreferenceClass(getApplicationContext());
        preferenceClass.checkLogin();

        //Get email of logged in user
        String email = "";
        HashMap<String, String> map = new HashMap<String, String>();
        map = preferenceClass.getUserDetails();
        // Picks the value stored under the "email" key; email stays as initialised if the map has
        // no such key.
        for (Map.Entry<String, String> entry : map.entrySet()) {

            if (entry.getKey().equals("email")) {
                email = entry.getValue();
            }
        }

        View headerView = navigationView.getHeaderView(0);
        CustomTextView navUserEmail = (CustomTextView) headerView.findViewById(R.id.userEmail);
        // The drawer header shows the logged-in user's email taken from the loop above.
        navUserEmail.setText(email);

        //Floating action button for adding reminders
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "ImpDoc" opens the document form; every other category opens the reminder form.
                if (mSaveCategory.equals("ImpDoc")) {
                    mGetReminderCalled = false;
                    startActivity(new Intent(getApplicationContext(), AddImpDocs.class));
                } else {
                    mGetReminderCalled = false;
                    startActivity(new Intent(getApplicationContext(), AddNewReminder.class));
                }
            }
        });


        //Initialise and assign view pager with 3 fragment of reminders like upcoming, expire and total reminders
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages are added in the order All, Expired, Upcoming, which fixes the tab positions used
        // by setUpTabIcons.
        addPages(viewPager);

        //Initialise and assign the tab layout and view adapter
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Creates the tabs from the adapter pages; setUpTabIcons below needs them to exist.
        tabLayout.setupWithViewPager(viewPager);

        setUpTabIcons();

        // Works only after setUpTabIcons has set the custom views.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);

        //Implement OnSelectedListener so that it can move the view pager with the tab layout selected
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //Set the toolbar title based on category
        getReminderList(mSaveCategory);
    }

    //Checking onResume if internet is connected
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, e.g. after returning from the settings screen.
        checkConnectivity();

        //If reminders changed then rebuild the pages and tabs
        if (CommonClass.updatestatus == true) {
            // A fresh adapter with new fragments replaces the old one, and setUpTabIcons then puts
            // custom views on the tabs for the new pages.
            getReminderList(mSaveCategory);
            addPages(viewPager);
            setUpTabIcons();
        }

    }

    //Function to add 3 fragment
    private void addPages(ViewPager viewPager) {
        // Every call creates a new adapter and new fragment instances.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragments(new AllReminderFragment(), "All");
        adapter.addFragments(new ExpiredRemFragment(), "Expired");
        adapter.addFragments(new UpcomingRemFragment(), "Upcoming");

        viewPager.setAdapter(adapter);
    }

    //Check if internet connection is present or not
    private void checkConnectivity() {

        if (CommonClass.haveNetworkConnection(this) == false) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Only the two buttons can close this dialog.
            builder.setCancelable(false);

            builder.setTitle("Internet Connection Alert!!");
            builder.setMessage("Please connect to internet before moving forward...");

            builder.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens the device's main settings screen.
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    dialogInterface.dismiss();
                }
            })

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.show();
        }
    }

    //Function to set the toolbar title based on category
    private void getReminderList(String categoryData) {


        // Marks that the title has been set; the add button sets it back to false.
        mGetReminderCalled = true;
        CustomTextView toolbar_title = (CustomTextView) toolbar.findViewById(R.id.toolbar_text);

        // For example a stored "3" gives the title "Anniversary", while "Today" or "ImpDoc" match
        // no code and are shown unchanged.
        if (categoryData.equals("1")) {
            toolbar_title.setText("ToDo List");
        } else if (categoryData.equals("2")) {
            toolbar_title.setText("Meeting");
        } else if (categoryData.equals("3")) {
            toolbar_title.setText("Anniversary");
        } else if (categoryData.equals("4")) {
            toolbar_title.setText("Birthday");
        } else if (categoryData.equals("5")) {
            toolbar_title.setText("Bills");
        } else {
            toolbar_title.setText(categoryData);
        }


    }

    //Function to set custom tab views in tab layout
    public void setUpTabIcons() {

        tabOne = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("All");
        tabOne.setGravity(Gravity.CENTER);
        // The first tab's view is marked selected when it is made, so after a rebuild in onResume
        // the All tab still looks selected.
        tabOne.setSelected(true);
        // Positions 0 to 2 rely on the three pages added in addPages.
        tabLayout.getTabAt(0).setCustomView(tabOne);

        tabTwo = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("Expired");
        tabTwo.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        tabThree = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText("Upcoming");
        tabThree.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(2).setCustomView(tabThree);

    }


    //Override onNavigationItemsSelected for navigation drawer action
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        //Get editor in order to edit the data in shared preference
        SharedPreferences preferences = getSharedPreferences("category", Context.MODE_PRIVATE);
        // The editor is committed only by the branches that change the stored category.
        SharedPreferences.Editor editor = preferences.edit();

        //ID to identify the user selected item
        if (itemId == R.id.navHome) {
            // HomeScreen is started without finishing this activity.
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        } else if (itemId == R.id.navDocs) {

            // The documents area needs a login: without one this screen closes and LoginScreen
            // opens; with one, "ImpDoc" is stored and LockScreen opens, which after a correct
            // passcode starts DisplayImpDocs, and that screen reads the same key.
            if (!preferenceClass.isLoggedIn()) {
                finish();
                startActivity(new Intent(getApplicationContext(), LoginScreen.class));
            } else {
                editor.putString("category", "ImpDoc");
                // commit writes at once, so the new category is stored before the next screen
                // reads it in its onCreate.
                editor.commit();
                startActivity(new Intent(getApplicationContext(), LockScreen.class));
                finish();
            }


        } else if (itemId == R.id.navToday) {
            // "Today" is stored before TodayReminder opens, so a screen that reads the key later
            // sees it.
            editor.putString("category", "Today");
            editor.commit();
            startActivity(new Intent(getApplicationContext(), TodayReminder.class));
        } else if (itemId == R.id.navtodo) {
            // Codes "1" to "5" match the ones getReminderList turns into titles; recreateActivity
            // then restarts this screen so onCreate reads the new code.
            editor.putString("category", "1");
            editor.commit();
            recreateActivity();
        } else if (itemId == R.id.navMeeting) {
            editor.putString("category", "2");
            editor.commit();
            recreateActivity();
        } else if (itemId == R.id.navAnn) {
            editor.putString("category", "3");
            editor.commit();
            recreateActivity();
        } else if (itemId == R.id.navBirthday) {
            editor.putString("category", "4");
            editor.commit();
            recreateActivity();
        } else if (itemId == R.id.navBills) {
            editor.putString("category", "5");
            editor.commit();
            recreateActivity();
        } else if (itemId == R.id.navShare) {

            // Plain text shared through the system chooser, so the user picks the target app.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Reminders");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Now don't bother to remember all your daily tasks, " +
                    "birthdays, meetings or any important event.\n" +
                    "https://play.google.com/store/apps/details?id=valrenex.threebeavers.com.valrenex");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } else if (itemId == R.id.navRate) {
            //Open the link available in google play store for the application of the app
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent GoToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it in a separate task.
            GoToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(GoToMarket);
            } catch (ActivityNotFoundException e) {
                // When no app handles the market URI, ActivityNotFoundException is caught and the
                // store page opens over HTTP instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }


        } else if (itemId == R.id.navReport) {

            //Create pop up
            final Dialog popupDialog = new Dialog(DisplayReminders.this);
            // No title bar, and a touch outside does not close it; only the close icon, Cancel or
            // a send attempt dismiss it.
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCanceledOnTouchOutside(false);

            popupDialog.setContentView(R.layout.report_pop_up);
            Button send = (Button) popupDialog.findViewById(R.id.sendBtn);
            Button cancel = (Button) popupDialog.findViewById(R.id.cancelBtn);
            final EditText reportEmailID = (EditText) popupDialog.findViewById(R.id.emailTotext);
            final EditText reportEmailSubject = (EditText) popupDialog.findViewById(R.id.emailSubjectText);
            final EditText reportEmailMessage = (EditText) popupDialog.findViewById(R.id.emailMessageText);

            ImageView closePopUp = (ImageView) popupDialog.findViewById(R.id.closePopupBtn);
            closePopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupDialog.dismiss();
                }
            });


            // The recipient field can be neither edited nor focused, so the user cannot change its
            // text.
            reportEmailID.setEnabled(false);
            reportEmailID.setFocusable(false);


            //Show pop up
            popupDialog.show();

            //Send the report by mail
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle mail;
                    // EXTRA_EMAIL takes an array of recipients.
                    mailIntent.setType("message/rfc822");
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{reportEmailID.getText().toString()});
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, reportEmailSubject.getText().toString());
                    mailIntent.putExtra(Intent.EXTRA_TEXT, reportEmailMessage.getText().toString());

                    try {
                        startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                        popupDialog.dismiss();
                    } catch (android.content.ActivityNotFoundException ex) {
                        popupDialog.dismiss();
                        Toast.makeText(DisplayReminders.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            //Cancel the pop up
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupDialog.dismiss();
                }
            });

        } else if (itemId == R.id.navLogout) {

            // Clears the login through SharedPreferenceClass, then closes this screen.
            preferenceClass.logoutUser();

            finish();
        }
        // Runs after every item, closing the drawer even when the screen has just been finished.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navDrawer);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as handled and shows it as selected.
        return true;
    }

    //Sync the drawer toggle state
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state is restored, so the menu icon matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    //Function to refresh the activity
    private void recreateActivity() {
        // Finishing and starting a new instance makes onCreate read the category that was just
        // committed.
        finish();
        Intent intent = new Intent(getApplicationContext(), DisplayReminders.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    //Check if back button clicked
    @Override
    public void onBackPressed() {
        // Back only closes an open drawer; otherwise HomeScreen is started and this screen
        // finishes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
            finish();
        }
    }

}
