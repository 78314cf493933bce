package valrenex.threebeavers.com.valrenex;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import valrenex.threebeavers.com.valrenex.Database.DBhelper;
import valrenex.threebeavers.com.valrenex.Fragments.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Conscrypt, Robolectric's default TLS, gets no reply from the stand-in's https side; the JDK's own TLS does. */
public class ReminderTest extends AppTest {

    /**
     * Set from loggedIn() at the start of each test; item() and serverItems() post under it, so
     * they must run after it is set.
     */
    String userid;

    /**
     * Today shifted by days, at hour:minute on a 24-hour clock, with seconds and milliseconds
     * zeroed so getTimeInMillis() matches alarms set to the minute; day(3, 0, 30) is 00:30 three
     * days ahead, which the app shows as 12:30 AM.
     */
    static Calendar day(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** As the app writes dates: d/m/yyyy, or d/m for anniversaries and birthdays. */
    static String date(Calendar c, boolean withYear) {
        // MONTH is 0-based, hence the + 1, and neither part is zero-padded.
        return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + (withYear ? "/" + c.get(Calendar.YEAR) : "");
    }

    void item(String cat, String title, int days, boolean withYear, String time) throws Exception {
        // The date is midnight of the shifted day, written with or without the year; the
        // description is the title plus " notes", which the detail popup later shows.
        post("items/", "items", "userid", userid, "item_cat", cat, "item_title", title, "item_date", date(day(days, 0, 0), withYear),
                "item_time", time, "item_desc", title + " notes", "item_expiry", "", "image", "", "doc_type", "");
    }

    JSONArray serverItems() throws Exception {
        return post("items/getitems", "getitems", "userid", userid).getJSONArray("itemslist");
    }

    static JSONArray rows() {
        // Opens a new DBhelper on each call and returns every stored reminder as a JSONArray whose
        // objects carry keys such as title, time, ID and alaramId.
        return new DBhelper(app()).getAllReminders();
    }

    static String fields(JSONObject o, String... keys) throws Exception {
        StringBuilder b = new StringBuilder();
        // Joins values with single spaces; the separator depends on the builder's length, so an
        // empty first value makes the second follow with no space.
        for (String key : keys) b.append(b.length() == 0 ? "" : " ").append(o.getString(key));
        return b.toString();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static ScheduledAlarm onlyAlarm() {
        // Asserts exactly one scheduled alarm before peeking, so a leftover or duplicate alarm
        // fails here.
        assertEquals(1, alarms().getScheduledAlarms().size());
        return alarms().peekNextScheduledAlarm();
    }

    /**
     * One frame. With the Choreographer paused, a window's layout pass (spinner selection, view pager pages) waits
     * for it, and so do the AsyncTask replies queued behind that pass's sync barrier.
     */
    static ActivityController<HomeScreen> home(int storedRows) throws Exception {
        // Creates and fully sets up a new HomeScreen, then polls until the local table holds
        // exactly storedRows reminders and the progress icon is hidden.
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        waitFor(() -> rows().length() == storedRows && !home.get().findViewById(R.id.progressIcon).isShown());
        return home;
    }

    static String started() {
        // Consumes the next Intent from the application-wide queue, so it sees activities started
        // from any activity.
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    static Activity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Builds whichever activity the Intent names, passing that Intent so its extras arrive,
        // then runs one frame.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        frame();
        return a;
    }

    static String category() {
        // Empty when no screen has written the preference yet.
        return app().getSharedPreferences("category", Context.MODE_PRIVATE).getString("category", "");
    }

    /** The list of a tab (or of TodayReminder: null) once filled. */
    static Adapter list(Activity a, Class<?> tab) throws Exception {
        return waitFor(() -> {
            // For TodayReminder (tab null), the whole window is searched; otherwise the fragment
            // whose class is exactly tab is used, compared with == so subclasses don't match. The
            // lambda yields null until the list and its adapter exist.
            View root = tab == null ? a.getWindow().getDecorView() : null;
            for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.getClass() == tab) root = f.getView();
            }
            ListView list = root == null ? null : (ListView) root.findViewById(R.id.reminderList);
            return list == null ? null : list.getAdapter();
        });
    }

    static View row(Adapter list, int i) {
        // Inflates row i afresh, with no recycled view and no parent.
        return list.getView(i, null, null);
    }

    static String labels(Adapter list) {
        StringBuilder b = new StringBuilder();
        // Rows are "title daysLeft" joined by '|', such as "Soon 3 days left|Now Today".
        for (int i = 0; i < list.getCount(); i++) b.append(i == 0 ? "" : "|").append(text(row(list, i), R.id.rowTitle, R.id.daysLeft));
        return b.toString();
    }

    /** The texts (or errors) of views in a view, activity or dialog. */
    static String text(Object in, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            View v = in instanceof View ? ((View) in).findViewById(id) : in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
            // A TextInputLayout contributes its error instead of any text; with no error set,
            // StringBuilder appends the word null.
            b.append(b.length() == 0 ? "" : " ").append(v instanceof TextInputLayout ? ((TextInputLayout) v).getError() : ((TextView) v).getText());
        }
        return b.toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void pick(Activity a, int field, Calendar c) {
        a.findViewById(field).performClick();
        Dialog d = dialog();
        // A date picker takes the 0-based month as Calendar gives it, and a time picker takes the
        // 24-hour hour; both are platform AlertDialogs, hence the cast for the positive button.
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        else ((TimePickerDialog) d).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        ((AlertDialog) d).getButton(BUTTON_POSITIVE).performClick();
        frame();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The confirmations clicked here are support-library AlertDialogs, unlike the platform
     * pickers, hence the fully qualified cast.
     */
    static void yes() {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(BUTTON_POSITIVE).performClick();
    }

    /**
     * Performs the menu item's action as a tap would, so the activity's drawer handling runs.
     */
    static void drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.NavView)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void homeSetsNoAlarmInThePastAndAPastAnniversaryForNextYear() throws Exception {
        userid = loggedIn();
        item("1", "Milk", -1, true, "9:00 AM"); // past: stored, rings no more
        item("3", "Wedding", -1, false, "9:00 AM"); // yesterday's anniversary rings next year
        item("2", "Standup", 2, true, "9:00 AM");
        item("5", "Rent", 3, true, "9:00 AM");

        // Waits until all four items are stored locally.
        home(4);

        // Three alarms, sorted by trigger time: Standup in two days and Rent in three, both at
        // 9:00, then the anniversary a year after yesterday at 9:00.
        Calendar wedding = day(-1, 9, 0);
        wedding.set(Calendar.YEAR, wedding.get(Calendar.YEAR) + 1);
        assertEquals(java.util.Arrays.asList(day(2, 9, 0).getTimeInMillis(), day(3, 9, 0).getTimeInMillis(), wedding.getTimeInMillis()).toString(),
                alarms().getScheduledAlarms().stream().map(a -> a.triggerAtTime).sorted().collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void homeTriesAnEmptyReplyOnceMoreAndEndsOnTheLogoutReply() throws Exception {
        userid = loggedIn();
        item("1", "Milk", 2, true, "9:00 AM");
        HomeScreen home = home(1).get();
        // One more frame after the sync before the spinner's public set Animator is checked.
        frame();
        assertFalse(home.set.isRunning()); // the spinner stops with the reply
        item("1", "Bread", 3, true, "9:00 AM");

        home.onResponse("", 1); // a failed request: asked again
        waitFor(() -> text(home, R.id.todoCount).equals("2") && !home.findViewById(R.id.progressIcon).isShown());
        home.onResponse("", 1); // failed again: the load ends
        assertFalse(home.findViewById(R.id.progressIcon).isShown());

        home.onResponse("{\"success\":\"1\"}", 12); // the logout reply
        assertTrue(home.isFinishing());
        assertFalse(new valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass(app()).isLoggedIn());
    }

    @Test
    public void addAsksForTheDateAgainWhenTheCategoryChangesItsFormatAndStopsItsSpinner() throws Exception {
        userid = loggedIn();
        Activity add = launch(AddNewReminder.class.getName());
        Spinner category = add.findViewById(R.id.inputCatg);
        category.setSelection(4); // Birthday: d/m
        frame();
        pick(add, R.id.inputDate, day(3, 0, 0));
        category.setSelection(1); // ToDo: d/m/yyyy
        frame();
        type(add, R.id.inputTitle, "Milk");
        pick(add, R.id.inputTime, day(3, 9, 0));
        add.findViewById(R.id.saveRemTxtBtn).performClick();
        assertEquals("Please Select Date", text(add, R.id.input_layout_date));

        pick(add, R.id.inputDate, day(3, 0, 0));
        add.findViewById(R.id.saveRemTxtBtn).performClick();
        waitFor(add::isFinishing);
        // Two frames after the activity finishes, before the check on its set Animator.
        frame();
        frame();

        // The server holds the re-picked date with its year, and a single alarm is set for 9:00
        // that day.
        assertEquals(date(day(3, 0, 0), true), serverItems().getJSONObject(0).getString("item_date"));
        assertEquals(day(3, 9, 0).getTimeInMillis(), onlyAlarm().triggerAtTime);
        assertFalse(((AddNewReminder) add).set.isRunning());
    }

    @Test
    public void birthdayEarlierThisYearIsAddedAndEditedForNextYear() throws Exception {
        userid = loggedIn();
        // Yesterday's date one year on, at 9:00, feeds both pickers below.
        Calendar next = day(-1, 9, 0);
        next.set(Calendar.YEAR, next.get(Calendar.YEAR) + 1);
        Activity add = launch(AddNewReminder.class.getName());
        ((Spinner) add.findViewById(R.id.inputCatg)).setSelection(4);
        frame();
        type(add, R.id.inputTitle, "Bob");
        pick(add, R.id.inputDate, next);
        pick(add, R.id.inputTime, next);
        add.findViewById(R.id.saveRemTxtBtn).performClick();
        waitFor(add::isFinishing);
        assertEquals(next.getTimeInMillis(), onlyAlarm().triggerAtTime);

        // The reminder is reopened through the birthday tile, its first row and the popup's edit
        // button; renaming it must keep the single alarm at the same time.
        home(1).get().findViewById(R.id.bdayLayout).performClick();
        row(list(next(), AllReminderFragment.class), 0).performClick();
        dialog().findViewById(R.id.editBtn).performClick();
        Activity edit = next();
        type(edit, R.id.inputTitle, "Bobby");
        edit.findViewById(R.id.saveRemTxtBtn).performClick();
        waitFor(edit::isFinishing);

        assertEquals("Bobby", serverItems().getJSONObject(0).getString("item_title"));
        assertEquals(next.getTimeInMillis(), onlyAlarm().triggerAtTime);
    }

    @Test
    public void firedBirthdayKeepsItsAlarmCodeAndAnAlarmWithoutIdStillNotifies() throws Exception {
        userid = loggedIn();
        item("4", "Bob", 5, false, "7:00 AM");
        home(1);

        // One frame runs after the alarm fires and before the checks.
        alarms().fireAlarm(onlyAlarm());
        frame();
        // next year's alarm keeps the row's code, so editing or deleting the birthday cancels it
        assertEquals(rows().getJSONObject(0).getString("alaramId"), String.valueOf(shadowOf(onlyAlarm().operation).getRequestCode()));

        // Notifier given an empty Id extra still posts, giving two notifications: the fired
        // alarm's and this one.
        new valrenex.threebeavers.com.valrenex.BroadcastReciever.Notifier().onReceive(app(), new Intent().putExtra("Id", ""));
        assertEquals(2, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void homeStoresNewServerRemindersWithAlarmsAndOpensListsAndAdders() throws Exception {
        userid = loggedIn();
        item("5", "Rent", 5, true, "9:30 PM");

        Activity home = home(1).get();

        // Rent, five days ahead at 9:30 PM, is stored locally and has one alarm at 21:30.
        assertEquals("Rent", rows().getJSONObject(0).getString("title"));
        assertEquals(day(5, 21, 30).getTimeInMillis(), onlyAlarm().triggerAtTime);
        assertNull(dialog()); // no today popup
        int[] tiles = {R.id.todoLayout, R.id.meetingLayout, R.id.annLayout, R.id.bdayLayout, R.id.billsLayout};
        // Each tile starts DisplayReminders and writes its category code: tile i gives code i + 1,
        // which is checked by appending the preference to the started class name.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(DisplayReminders.class.getName() + (i + 1), started() + category());
        }
        home.findViewById(R.id.addNewLayout).performClick();
        // The option with id openCamera starts AddNewReminder and the one with id openGallery
        // starts AddImpDocs, matching the labels Add Reminders and Add Important Docs.
        Dialog options = dialog();
        assertEquals("Add Reminders Add Important Docs", text(options, R.id.text1, R.id.text2));
        options.findViewById(R.id.openCamera).performClick();
        assertEquals(AddNewReminder.class.getName(), started());
        home.findViewById(R.id.addNewLayout).performClick();
        dialog().findViewById(R.id.openGallery).performClick();
        assertEquals(AddImpDocs.class.getName(), started());
    }

    @Test
    public void homeShowsTodayPopupWhenAReminderIsDatedToday() throws Exception {
        userid = loggedIn();
        item("4", "Bob", 0, false, "11:59 PM"); // a birthday today, stored as d/m as AddNewReminder writes it

        home(1);

        Dialog popup = dialog();
        // The popup's title is the first child of the close button's parent.
        assertEquals("Today's Reminders", ((TextView) ((ViewGroup) popup.findViewById(R.id.closePopupBtn).getParent()).getChildAt(0)).getText());
        popup.findViewById(R.id.closePopupBtn).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void addReminderAsksForEachMissingFieldThenStoresItWithAlarmAndHomeCountsIt() throws Exception {
        userid = loggedIn();
        ActivityController<HomeScreen> home = home(0);
        // The add screen is reached as a user would reach it: the add tile, then the reminder
        // option.
        home.get().findViewById(R.id.addNewLayout).performClick();
        dialog().findViewById(R.id.openCamera).performClick();
        Activity add = next();
        View save = add.findViewById(R.id.saveRemTxtBtn);
        Calendar due = day(3, 0, 30);

        // Tapping the date before a category is chosen is refused with a toast.
        add.findViewById(R.id.inputDate).performClick();
        assertEquals("Please Select a Category First!!", ShadowToast.getTextOfLatestToast());
        // Saves are tried as fields are filled one at a time: first with no category, then with no
        // title, then with no date.
        save.performClick();
        ((Spinner) add.findViewById(R.id.inputCatg)).setSelection(2);
        frame();
        save.performClick();
        type(add, R.id.inputTitle, "Standup");
        save.performClick();
        pick(add, R.id.inputDate, due);
        save.performClick();
        // At this point the four layouts carry the error texts below, and nothing has reached the
        // server.
        assertEquals("Please Select a Category Please Select Title Please Select Date Please select Time",
                text(add, R.id.input_layout_category, R.id.input_layout_title, R.id.input_layout_date, R.id.input_layout_time));
        frame();
        assertEquals(0, serverItems().length());
        // With the time also picked, the save goes through.
        pick(add, R.id.inputTime, due);
        type(add, R.id.inputDesc, "room 4");
        save.performClick();
        waitFor(add::isFinishing);

        JSONObject sent = serverItems().getJSONObject(0);
        // Spinner index 2 is sent as category "2", with the date and its year and 00:30 as 12:30
        // AM; the server's item_id becomes the local row's ID.
        assertEquals("2 Standup " + date(due, true) + " 12:30 AM room 4", fields(sent, "item_cat", "item_title", "item_date", "item_time", "item_desc"));
        assertEquals(sent.getString("item_id"), rows().getJSONObject(0).getString("ID"));
        assertEquals(due.getTimeInMillis(), onlyAlarm().triggerAtTime); // 12:30 AM rings at 00:30 that day, not a day later
        // After HomeScreen is paused and resumed, the meeting tile's count reaches 1.
        home.pause().resume();
        waitFor(() -> text(home.get(), R.id.meetingCount).equals("1"));
    }

    @Test
    public void editFromTheDetailPopupReplacesRowAndAlarm() throws Exception {
        userid = loggedIn();
        item("2", "Standup", 4, true, "9:00 AM");
        // The form opened through the meeting tile, the first row and the popup's edit button
        // shows the stored title, date and time.
        home(1).get().findViewById(R.id.meetingLayout).performClick();
        row(list(next(), AllReminderFragment.class), 0).performClick();
        dialog().findViewById(R.id.editBtn).performClick();
        Activity edit = next();
        assertEquals("Standup " + date(day(4, 0, 0), true) + " 9:00 AM", text(edit, R.id.inputTitle, R.id.inputDate, R.id.inputTime));

        type(edit, R.id.inputTitle, "Retro");
        // Moving the time to 00:15 must replace the reminder, not add one: one local row and one
        // alarm at 00:15 whose request code is the row's alaramId.
        pick(edit, R.id.inputTime, day(4, 0, 15));
        edit.findViewById(R.id.saveRemTxtBtn).performClick();
        waitFor(edit::isFinishing);

        assertEquals("Retro 12:15 AM", fields(serverItems().getJSONObject(0), "item_title", "item_time"));
        assertEquals("Retro 12:15 AM 1", fields(rows().getJSONObject(0), "title", "time") + " " + rows().length());
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(day(4, 0, 15).getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(rows().getJSONObject(0).getString("alaramId"), String.valueOf(shadowOf(alarm.operation).getRequestCode()));
    }

    @Test
    public void deleteFromRowAndFromPopupDropsRowAlarmAndServerItem() throws Exception {
        userid = loggedIn();
        // The first HomeScreen stores Milk; Bread is posted afterwards and stored by a second
        // HomeScreen, giving two rows and two alarms.
        item("1", "Milk", 2, true, "8:00 AM");
        home(1);
        item("1", "Bread", 3, true, "8:00 AM");
        home(2).get().findViewById(R.id.todoLayout).performClick();
        Adapter list = list(next(), AllReminderFragment.class);
        assertEquals(2, alarms().getScheduledAlarms().size());

        row(list, 0).findViewById(R.id.deleteRow).performClick();
        yes();
        waitFor(() -> "Reminder Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The product of the server, local and alarm counts is 1 only when each count is 1, so a
        // leftover or duplicate anywhere fails the check.
        assertEquals("Bread Bread 1", serverItems().getJSONObject(0).getString("item_title") + " " + rows().getJSONObject(0).getString("title")
                + " " + serverItems().length() * rows().length() * alarms().getScheduledAlarms().size());
        assertEquals("Bread", labels(list).split(" ")[0]); // the deleted row is gone from the list too

        // Deleting Bread from its detail popup closes the popup; the sum of local rows, alarms and
        // list rows is 0 only when all three are empty.
        row(list, 0).performClick();
        Dialog popup = dialog();
        popup.findViewById(R.id.deleteBtn).performClick();
        yes();
        waitFor(() -> serverItems().length() == 0);
        assertFalse(popup.isShowing());
        assertEquals(0, rows().length() + alarms().getScheduledAlarms().size() + list.getCount());
    }

    @Test
    public void listsShowOneCategoryByTabWithDaysLeftDetailsAndDrawer() throws Exception {
        userid = loggedIn();
        // Four meetings, due five days ago, in three days, in 368 days and today at 11:59 PM, plus
        // a bill that must stay out of the meeting lists.
        item("2", "Old", -5, true, "9:00 AM");
        item("2", "Soon", 3, true, "9:00 AM");
        item("2", "Later", 368, true, "9:00 AM");
        item("2", "Now", 0, true, "11:59 PM");
        item("5", "Rent", 6, true, "9:00 AM");
        app().getSharedPreferences("category", Context.MODE_PRIVATE).edit().putString("category", "2").commit();
        Activity meetings = launch(DisplayReminders.class.getName());

        Adapter all = list(meetings, AllReminderFragment.class);
        // All keeps the posting order, Expired holds only Old, and Upcoming holds Soon and Now but
        // not Later.
        assertEquals("Old Expired|Soon 3 days left|Later 368 days left|Now Today", labels(all));
        row(all, 1).performClick();
        // The detail popup shows the category name Meeting, then the row's title, date, time and
        // notes.
        assertEquals("Meeting Soon " + date(day(3, 0, 0), true) + " 9:00 AM Soon notes", text(dialog(),
                R.id.categoryTitleText, R.id.reminderTitle, R.id.reminderDateText, R.id.reminderTimeText, R.id.reminderDesc));
        TabLayout tabs = meetings.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        assertEquals("Old Expired", labels(list(meetings, ExpiredRemFragment.class)));
        tabs.getTabAt(2).select();
        assertEquals("Soon 3 days left|Now Today", labels(list(meetings, UpcomingRemFragment.class)));

        // The drawer's bills item closes this screen and opens another DisplayReminders, titled
        // Bills, that lists only Rent.
        drawer(meetings, R.id.navBills);
        assertTrue(meetings.isFinishing());
        Activity bills = next();
        assertEquals("Bills", text(bills, R.id.toolbar_text));
        assertEquals("Rent 6 days left", labels(list(bills, AllReminderFragment.class)));
    }

    @Test
    public void yearlyRemindersShowTodayAndComingInUpcomingAndPastInExpiredAndTheSpinnerStops() throws Exception {
        userid = loggedIn();
        item("4", "Bob", 0, false, "9:00 AM");
        item("4", "Amy", 10, false, "9:00 AM"); // next year's date from 22 December on
        item("4", "Eve", -1, false, "9:00 AM");
        // Leap is stored as 29/2, without a year.
        post("items/", "items", "userid", userid, "item_cat", "4", "item_title", "Leap", "item_date", "29/2", "item_time", "9:00 AM",
                "item_desc", "", "item_expiry", "", "image", "", "doc_type", "");
        app().getSharedPreferences("category", Context.MODE_PRIVATE).edit().putString("category", "4").commit();
        Activity birthdays = launch(DisplayReminders.class.getName());

        assertTrue(labels(list(birthdays, AllReminderFragment.class)).startsWith("Bob Today|Amy 10 days left|Eve "));
        TabLayout tabs = birthdays.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Eve counts as expired only if yesterday fell in the current year; on the first day of a
        // year it belongs to the previous one.
        boolean eveWasThisYear = day(-1, 0, 0).get(Calendar.YEAR) == day(0, 0, 0).get(Calendar.YEAR);
        assertEquals(eveWasThisYear, labels(list(birthdays, ExpiredRemFragment.class)).contains("Eve "));
        tabs.getTabAt(2).select();
        assertTrue(labels(list(birthdays, UpcomingRemFragment.class)).startsWith("Bob Today|Amy 10 days left"));
        // UpcomingRemFragment's private Animator field set is read after two frames from the
        // instance in the activity's fragment manager.
        java.lang.reflect.Field set = UpcomingRemFragment.class.getDeclaredField("set");
        set.setAccessible(true);
        frame();
        frame();
        Fragment upcoming = ((AppCompatActivity) birthdays).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpcomingRemFragment).findFirst().get();
        assertFalse(((android.animation.Animator) set.get(upcoming)).isRunning()); // the spinner stops with the reply
    }

    @Test
    public void todayListsItemsDatedTodayOfEveryCategoryWithTheirCategory() throws Exception {
        userid = loggedIn();
        // Milk and Bob are dated today and Standup tomorrow; TodayReminder's rows show the
        // category name where the tabs show days left.
        item("1", "Milk", 0, true, "11:59 PM");
        item("2", "Standup", 1, true, "9:00 AM");
        item("4", "Bob", 0, false, "11:59 PM");

        drawer(launch(HomeScreen.class.getName()), R.id.navToday);

        assertEquals("Milk ToDo List|Bob Birthday", labels(list(next(), null)));
    }

    @Test
    public void firedAlarmNotifiesAndSetsABirthdayAgainForNextYear() throws Exception {
        userid = loggedIn();
        item("4", "Bob", 5, false, "7:00 AM");
        home(1);

        // Firing Bob's alarm posts "Birthday: Bob", whose tap opens DisplayReminders with category
        // 4, and schedules 7:00 on the same day next year, read as the last scheduled alarm.
        alarms().fireAlarm(onlyAlarm());
        frame();

        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Birthday: Bob", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DisplayReminders.class.getName() + "4", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName() + category());
        Calendar next = day(5, 7, 0);
        next.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(next.getTimeInMillis(), alarms().getScheduledAlarms().get(alarms().getScheduledAlarms().size() - 1).triggerAtTime);
    }
}
