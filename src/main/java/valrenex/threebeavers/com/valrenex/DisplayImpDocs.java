/*
 * Shows the important-documents list as three swipeable pages (all, expired, upcoming) under a tab
 * strip, titled from the category stored in the "category" preferences file. onCreate reads that
 * category, copies it into CommonClass.category, checks the login, wires the add button, builds
 * the pager and then puts custom views on the tabs. The tab views can only be set after
 * setupWithViewPager has created the tabs, so that order matters. Each onResume shows a blocking
 * dialog when there is no network, and when the shared flag CommonClass.impDocStatus is true it
 * sets the title again and clears the flag.
 */
package valrenex.threebeavers.com.valrenex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import valrenex.threebeavers.com.valrenex.Adapter.ViewPagerAdapter;
import valrenex.threebeavers.com.valrenex.Fragments.AllImpDocs;
import valrenex.threebeavers.com.valrenex.Fragments.ExpiredImpDocs;
import valrenex.threebeavers.com.valrenex.Fragments.UpcomingImpDocs;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class DisplayImpDocs extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    CustomTextView tabOne, tabTwo, tabThree;
    SharedPreferences preferences;
    /**
     * Set true by getReminderList and back to false just before the add button starts another
     * screen.
     */
    boolean mGetReminderCalled = false;
    AdView mAdView;
    SharedPreferenceClass preferenceClass;
    /**
     * Category read once in onCreate; it decides both the toolbar title and which add screen the
     * button opens.
     */
    String mSaveCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_important_docs);

        //Initialise and Assign tool bar with back navigation
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon behaves like the hardware back button.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Hide advertisement
        preferences = getSharedPreferences("reminderCount", Context.MODE_PRIVATE);
        mAdView = (AdView) findViewById(R.id.adView);
        // GONE rather than INVISIBLE, so the ad view takes no layout space.
        mAdView.setVisibility(View.GONE);

        //Initialise and get pop up category saved in shared preference
        SharedPreferences category = getSharedPreferences("category", Context.MODE_PRIVATE);
        // Falls back to an empty string when no category has been saved under this key.
        mSaveCategory = category.getString("category", "");

        //Assign pop up category value to static variable inside CommonClass
        CommonClass.category = mSaveCategory;

        //Initialising SharedPreferenceClass and checking user log in status
        preferenceClass = new SharedPreferenceClass(getApplicationContext());
        // The login check runs before the user details are read below.
        preferenceClass.checkLogin();

        //Get email of logged in user
        String email = "";
        HashMap<String, String> map = new HashMap<String, String>();
        map = preferenceClass.getUserDetails();
        // Scans the returned map for the "email" key; if the key is missing, email keeps its
        // initial value.
        for (Map.Entry<String, String> entry : map.entrySet()) {

            if (entry.getKey().equals("email")) {
                email = entry.getValue();
            }
        }

        //Floating action button for adding Important Docs
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the exact value "ImpDoc" opens AddImpDocs; any other category, including an
                // empty one, opens AddNewReminder.
                if (mSaveCategory.equals("ImpDoc")) {
                    mGetReminderCalled = false;
                    startActivity(new Intent(getApplicationContext(), AddImpDocs.class));
                } else {
                    mGetReminderCalled = false;
                    startActivity(new Intent(getApplicationContext(), AddNewReminder.class));
                }
            }
        });


        //Initialise and assign view pager with 3 fragment of Important docs list based on expire, upcoming and all Important Docs
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The order of addFragments fixes the tab positions (0 All, 1 Expired, 2 Upcoming), and
        // setUpTabIcons relies on that order.
        addPages(viewPager);

        //Initialise and assign the tab layout and view adapter
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Creates one tab per adapter page, so this must run before setUpTabIcons looks tabs up by
        // position.
        tabLayout.setupWithViewPager(viewPager);

        setUpTabIcons();

        // The custom view only exists after setUpTabIcons, so this line must come after it; it
        // makes the first tab look selected on start.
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

    //checking onResume if internet is connected
    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including coming back from the
        // settings screen the dialog opens.
        checkConnectivity();

        //If Important Docs changed then refresh the toolbar title and reset the flag
        if (CommonClass.impDocStatus == true) {
            getReminderList(mSaveCategory);
            // Clearing the flag stops later resumes from setting the title again until the flag is
            // raised once more.
            CommonClass.impDocStatus = false;
        }
    }

    //Function to add 3 fragment
    private void addPages(ViewPager viewPager) {
        // Each call builds a new adapter with new fragment instances for the three pages.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragments(new AllImpDocs(), "All");
        adapter.addFragments(new ExpiredImpDocs(), "Expired");
        adapter.addFragments(new UpcomingImpDocs(), "Upcoming");

        viewPager.setAdapter(adapter);
    }

    //Check if internet connection is present or not
    private void checkConnectivity() {

        if (CommonClass.haveNetworkConnection(this) == false) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back or an outside touch does not dismiss it; only the two
            // buttons do.
            builder.setCancelable(false);

            builder.setTitle("Internet Connection Alert!!");
            builder.setMessage("Please connect to internet before moving forward...");

            builder.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // ACTION_SETTINGS opens the device's main settings screen, from which the user
                    // can reach the network options.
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

        mGetReminderCalled = true;
        Log.d("methocCalled", "getReminder");

        // The title view is looked up inside the toolbar, not the whole layout.
        CustomTextView toolbar_title = (CustomTextView) toolbar.findViewById(R.id.toolbar_text);

        // Codes "1" to "5" map to fixed names; any other value is shown as is, e.g. the stored
        // category "ImpDoc" becomes the title "ImpDoc".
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
        }
        else{
            toolbar_title.setText(categoryData);
        }
    }

    //Function to set custom tab views in tab layout
    public void setUpTabIcons() {

        // Inflated without a parent view; the tab layout becomes its parent once it is set as the
        // tab's custom view.
        tabOne = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("All");
        tabOne.setGravity(Gravity.CENTER);
        tabOne.isSelected();
        // getTabAt(0), (1) and (2) expect the three tabs made from the pages added in addPages.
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
}
