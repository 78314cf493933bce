/*
 * Robolectric tests for the important-documents screens: the passcode LockScreen, the tabbed
 * DisplayImpDocs lists, and AddImpDocs, which adds, views, edits and deletes documents and their
 * categories. Each test seeds data on the server through post(), drives the activities by clicking
 * their views, and then checks what the screens show and what the server or local database holds.
 * A screen that another screen starts is followed with next(), which reuses the started Intent so
 * its extras reach the new activity. openDocs() sets the shared "category" preference to ImpDoc
 * before it opens DisplayImpDocs. Several helpers read the newest dialog or toast that Robolectric
 * recorded, so the order of clicks matters.
 */
package valrenex.threebeavers.com.valrenex;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import valrenex.threebeavers.com.valrenex.Database.DBhelper;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test first calls loggedIn(); where its result is kept, it is the userid under which
 * documents are posted and read back.
 */
public class DocumentTest extends AppTest {

    /** The device's media scanner, which the platform asks about a camera intent's file Uri: it keeps the file. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores the method name and extras, and answers with a file Uri for the given path under
         * EXTRA_STREAM; the other overrides answer nothing, and onCreate returns true so the
         * provider counts as created once it is registered.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds the activity with the given Intent (null for a plain launch) and drives it through
     * create, start and resume with setup(); it then calls frame() once, so work waiting on the
     * next frame has run before the caller looks at it.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        frame();
        return c;
    }

    /**
     * Takes the next started Intent from the activity's shadow, which also removes it from the
     * queue, and asserts that it targets type; it then opens type with that same Intent so its
     * extras arrive. If nothing was started, the Intent is null and getComponent() throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent).get();
    }

    static ActivityController<DisplayImpDocs> openDocs() {
        // commit() writes synchronously, so the value is stored before DisplayImpDocs is created
        // on the next line.
        app().getSharedPreferences("category", 0).edit().putString("category", "ImpDoc").commit(); // as HomeScreen does
        return open(DisplayImpDocs.class, null);
    }

    /**
     * Selects the tab, then polls the ViewPager's page for that position until its reminderList
     * has an adapter; the lambda yields null until then and the filled ListView afterwards, which
     * waitFor hands back.
     */
    static ListView list(Activity docs, int tab) throws Exception {
        ((TabLayout) docs.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ViewPager pager = docs.findViewById(R.id.viewPager);
        return waitFor(() -> {
            ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.reminderList);
            return list.getAdapter() != null ? list : null;
        });
    }

    /** A tab's rows as "title: label". */
    static List<String> rows(Activity docs, int tab) throws Exception {
        ListView list = list(docs, tab);
        List<String> rows = new ArrayList<>();
        // Each row is inflated fresh with no recycled view, giving a string such as "Visa: 5 days
        // left".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText() + ": " + ((TextView) row.findViewById(R.id.daysLeft)).getText());
        }
        return rows;
    }

    /**
     * Adds the years before the days to today's date, then prints day/month/year without zero
     * padding; Calendar.MONTH is 0-based, so month index 5 prints as 6, and day(0, -3) may fall in
     * the previous month or year.
     */
    static String day(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DATE, days);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /**
     * Compresses a blank ARGB_8888 bitmap of the given size to JPEG at quality 90, giving real
     * image bytes whose size the tests can check after the app decodes them.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Posts one item in category Travel with an empty date, time and description; expiry is a
     * day() string or empty, docType is "Expiry Doc" or "Non-Expiry Doc" in these tests, and image
     * is Base64 JPEG data or empty.
     */
    static void doc(String userid, String title, String expiry, String docType, String image) throws Exception {
        post("items/", "items", "userid", userid, "item_cat", "Travel", "item_title", title, "item_date", "", "item_time", "",
                "item_desc", "", "item_expiry", expiry, "image", image, "doc_type", docType);
    }

    static String item(String userid, String... fields) throws Exception {
        // Reads only the first entry of the user's itemslist; with an empty list, getJSONObject(0)
        // throws a JSONException.
        JSONObject item = post("items/getitems", "getitems", "userid", userid).getJSONArray("itemslist").getJSONObject(0);
        StringBuilder values = new StringBuilder();
        // Every value is followed by '|', so two fields give "a|b|" with a trailing bar, as the
        // expected strings in the tests show.
        for (String field : fields) values.append(item.getString(field)).append('|');
        return values.toString();
    }

    /** Types on the passcode keypad (the last view showing a digit is its key), then OK. */
    static void enter(Activity lock, String digits) {
        // An empty string presses no key, only OK, which is how passcodeIsChosenTwiceThenAsked
        // tests an empty entry.
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            ((ViewGroup) lock.findViewById(R.id.keyboardLayout)).findViewsWithText(keys, "" + digit, View.FIND_VIEWS_WITH_TEXT);
            keys.get(keys.size() - 1).performClick();
        }
        lock.findViewById(R.id.ok_btn).performClick();
    }

    static Dialog dialogWith(int id) {
        // Scans from the newest shown dialog backwards and returns the first one that is still
        // showing and holds a view with this id; if none does, i drops below zero and get() throws
        // IndexOutOfBoundsException.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
    }

    static ListView categories(Activity add) throws Exception {
        // The view with id docCategorySpinner opens the category dialog, and its list is polled
        // until it has an adapter.
        add.findViewById(R.id.docCategorySpinner).performClick();
        return waitFor(() -> {
            ListView list = dialogWith(R.id.categList).findViewById(R.id.categList);
            return list.getAdapter() != null ? list : null;
        });
    }

    static void waitForToast(String text) throws Exception {
        // Calling equals on the expected text keeps a null latest toast from throwing; a null
        // toast simply reads as false.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passcodeIsChosenTwiceThenAsked() throws Exception {
        loggedIn();
        Activity home = launch(HomeScreen.class.getName());
        // With no passcode stored yet, the documents tile leads to LockScreen in choose mode;
        // entering the same four digits twice then opens DisplayImpDocs.
        home.findViewById(R.id.impDocsLayout).performClick();
        Activity lock = next(home, LockScreen.class);
        TextView title = lock.findViewById(R.id.lockScreenTitle);
        assertEquals("Choose Password", title.getText().toString());
        enter(lock, "1234");
        assertEquals("Re-enter Password", title.getText().toString());
        enter(lock, "1234");
        next(lock, DisplayImpDocs.class);

        ((NavigationView) home.findViewById(R.id.NavView)).getMenu().performIdentifierAction(R.id.navDocs, 0);
        lock = next(home, LockScreen.class);
        EditText field = lock.findViewById(R.id.password_field);
        assertEquals("Enter Password", ((TextView) lock.findViewById(R.id.lockScreenTitle)).getText().toString());
        enter(lock, "1243");
        assertEquals("Password Incorrect!!", ShadowToast.getTextOfLatestToast());
        // A wrong entry shows a toast, swaps the field to the error background and starts an
        // animation on the field.
        assertEquals(R.drawable.erro_lock_bg, shadowOf(field.getBackground()).getCreatedFromResId());
        assertNotNull(field.getAnimation());
        // The animation is cleared so that the next assertion proves the empty entry starts a new
        // animation, instead of seeing the old one.
        field.clearAnimation();
        enter(lock, "");
        assertNotNull(field.getAnimation());
        // Neither the wrong entry nor the empty entry started an activity; only the right passcode
        // does.
        assertNull(shadowOf(lock).getNextStartedActivity());
        enter(lock, "1234");
        next(lock, DisplayImpDocs.class);
    }

    @Test
    public void listsShowDocumentsByExpiry() throws Exception {
        String userid = loggedIn();
        // The seeded documents expired three days ago, are due in five days, or have no expiry; a
        // category "2" reminder is added as well and must not appear among the documents.
        doc(userid, "Passport", day(0, -3), "Expiry Doc", "");
        doc(userid, "Visa", day(0, 5), "Expiry Doc", "");
        doc(userid, "Deed", "", "Non-Expiry Doc", "");
        post("items/", "items", "userid", userid, "item_cat", "2", "item_title", "Standup", "item_date", day(0, 1),
                "item_time", "9:00 AM", "item_desc", "", "item_expiry", "", "image", "", "doc_type", "");
        Activity docs = openDocs().get();

        List<String> all = rows(docs, 0);
        // The pattern lets Visa's day count be any single digit, and the rows keep the order in
        // which they were posted.
        assertTrue(all.toString(), all.toString().matches("\\[Passport: Expired, Visa: \\d days left, Deed: Non-Expiry Doc]"));
        // Tab 1 holds only the expired document; tab 2 holds only the one with a future expiry,
        // with the same row text as in tab 0.
        assertEquals("[Passport: Expired]", rows(docs, 1).toString());
        assertEquals(all.subList(1, 2), rows(docs, 2));
        Object allPage = ((FragmentPagerAdapter) ((ViewPager) docs.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        // Reads the page fragment's private Animator field named set by reflection; after three
        // frames it must have stopped.
        Field set = allPage.getClass().getDeclaredField("set");
        set.setAccessible(true);
        for (int i = 0; i < 3; i++) frame();
        assertFalse("the spinner stops with the reply", ((Animator) set.get(allPage)).isRunning());
    }

    @Test
    public void addDocumentWithCameraThenGalleryPicture() throws Exception {
        String userid = loggedIn();
        // Gives the user one category, Travel, which sits at position 0 of the category list later
        // on.
        post("items/addcat", "addcat", "userid", userid, "doc_cat", "Travel");
        ActivityController<DisplayImpDocs> docs = openDocs();
        assertEquals(0, rows(docs.get(), 0).size());
        docs.get().findViewById(R.id.fab).performClick();
        AddImpDocs add = next(docs.get(), AddImpDocs.class);

        add.findViewById(R.id.saveImpDocBtn).performClick();
        // Saving before any picture has been added is refused.
        assertEquals("Please Add an Image!!", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.camText).performClick();
        PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        // Tapping the camera option first asks for permissions with request code 100.
        assertEquals(100, asked.requestCode);
        // The grant and the MediaScanner provider are both in place before
        // onRequestPermissionsResult is called with code 100 and result 0
        // (PackageManager.PERMISSION_GRANTED); after that call, the camera Intent has been
        // started.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        add.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{0});
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 40x20 JPEG to the file named by EXTRA_OUTPUT, as a camera app would, then
        // returns RESULT_OK with no data Intent, so the picture reaches the app only through that
        // file.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(40, 20));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView image = add.findViewById(R.id.captureDocImage);
        Bitmap shot = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap is 10 pixels wide, although the file is 40 pixels wide.
        assertEquals(10, shot.getWidth());
        add.findViewById(R.id.editImageButton).performClick(); // another picture, from the gallery
        // The dialog opened by the edit button is found by its openGallery view; the picked
        // picture is served through the shadow ContentResolver for that content Uri.
        dialogWith(R.id.openGallery).findViewById(R.id.openGallery).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(30, 20)));
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // A different Bitmap object shows that the gallery picture replaced the camera picture.
        assertNotSame(shot, ((BitmapDrawable) image.getDrawable()).getBitmap());

        ListView cats = categories(add);
        // Position 0 is Travel, the only category posted.
        cats.performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.input_docTitle)).setText("Passport");
        add.findViewById(R.id.saveImpDocBtn).performClick();
        assertEquals("Please Select Document Type!!", ShadowToast.getTextOfLatestToast());
        ((Spinner) add.findViewById(R.id.expornotSpinner)).setSelection(1);
        frame();
        add.findViewById(R.id.input_expiryDate).performClick();
        String[] expiry = day(1, -1).split("/"); // next year, a day before today
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so the 1-based month from day() is lowered by one.
        picker.updateDate(Integer.parseInt(expiry[2]), Integer.parseInt(expiry[1]) - 1, Integer.parseInt(expiry[0]));
        picker.getButton(BUTTON_POSITIVE).performClick();
        frame();
        add.findViewById(R.id.saveImpDocBtn).performClick();
        // The toast and the finishing activity mark the end of the save.
        waitForToast("Item added");
        assertTrue(add.isFinishing());

        // The server keeps the category, title, type and expiry as entered, plus a URL to the
        // uploaded image.
        assertEquals("Travel|Passport|Expiry Doc|" + day(1, -1) + "|http://api.example/qreminders/images/1.jpg|",
                item(userid, "item_cat", "item_title", "doc_type", "item_expiry", "item_image"));
        // The list screen is paused and resumed, then its first tab is polled until the first row
        // is the new Passport.
        docs.pause().resume();
        waitFor(() -> rows(docs.get(), 0).toString().startsWith("[Passport: "));
    }

    @Test
    public void documentOpensLockedWithItsPictureThenIsEdited() throws Exception {
        String userid = loggedIn();
        // A 24x16 picture is stored as Base64, so the image view can be checked by its height once
        // it loads.
        doc(userid, "Passport", "", "Non-Expiry Doc", Base64.encodeToString(jpeg(24, 16), Base64.DEFAULT));
        Activity docs = openDocs().get();
        ListView list = list(docs, 0);
        // Clicking the row view opens AddImpDocs for that document.
        list.getAdapter().getView(0, null, list).performClick();
        AddImpDocs edit = next(docs, AddImpDocs.class);

        EditText title = edit.findViewById(R.id.input_docTitle);
        assertEquals("Passport", title.getText().toString());
        assertEquals("Travel", ((EditText) edit.findViewById(R.id.docCategorySpinner)).getText().toString());
        assertEquals("Non-Expiry Doc", ((Spinner) edit.findViewById(R.id.expornotSpinner)).getSelectedItem());
        // Opened from a row, the form is read-only: the title is disabled and the save button is
        // gone.
        assertFalse(title.isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.saveImpDocBtn).getVisibility());
        ImageView image = edit.findViewById(R.id.captureDocImage);
        // The picture appears some time after the screen opens, so the test polls for a bitmap 16
        // pixels high.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 16);

        // The edit button enables the fields; saving then changes the server item's title and
        // keeps its type.
        edit.findViewById(R.id.editBtn).performClick();
        assertTrue(title.isEnabled());
        title.setText("Passport 2");
        edit.findViewById(R.id.saveImpDocBtn).performClick();
        waitForToast("Item Updated");
        assertEquals("Passport 2|Non-Expiry Doc|", item(userid, "item_title", "doc_type"));
    }

    @Test
    public void editKeepsAStoredPictureThatCouldNotBeShown() throws Exception {
        String userid = loggedIn();
        byte[] stored = jpeg(24, 16);
        doc(userid, "Passport", "", "Non-Expiry Doc", Base64.encodeToString(stored, Base64.DEFAULT));
        Activity docs = openDocs().get();
        ListView list = list(docs, 0);
        list.getAdapter().getView(0, null, list).performClick();
        // Clicking the row stores the document's JSON through SharedPreferenceClass. It is
        // rewritten here, before next() creates AddImpDocs, so the picture URL it names no longer
        // loads; replace changes every ".jpg" in it.
        SharedPreferenceClass opened = new SharedPreferenceClass(app());
        opened.saveJSon(opened.getImpDocJson().replace(".jpg", "-unreachable.jpg")); // its picture fails to load
        AddImpDocs edit = next(docs, AddImpDocs.class);
        edit.findViewById(R.id.editBtn).performClick();
        ((EditText) edit.findViewById(R.id.input_docTitle)).setText("Passport 2");
        edit.findViewById(R.id.saveImpDocBtn).performClick();
        waitForToast("Item Updated");
        // After the update, the server's image URL must still serve exactly the bytes first
        // stored; they are read over HTTP with OkHttp, and try-with-resources closes the Response.
        String url = post("items/getitems", "getitems", "userid", userid).getJSONArray("itemslist").getJSONObject(0).getString("item_image");
        try (Response picture = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(stored, picture.body().bytes());
        }
    }

    @Test
    public void toolbarArrowLeavesAViewedDocumentSoPlusAddsANewOne() throws Exception {
        doc(loggedIn(), "Passport", "", "Non-Expiry Doc", Base64.encodeToString(jpeg(24, 16), Base64.DEFAULT));
        Activity docs = openDocs().get();
        ListView list = list(docs, 0);
        list.getAdapter().getView(0, null, list).performClick();
        ViewGroup toolbar = next(docs, AddImpDocs.class).findViewById(R.id.toolbar);
        // Taps each ImageButton in the toolbar to leave the viewed document; the next tap on fab
        // must then open an empty, editable form that shows its save button.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        docs.findViewById(R.id.fab).performClick();
        AddImpDocs add = next(docs, AddImpDocs.class);
        EditText title = add.findViewById(R.id.input_docTitle);
        assertEquals("", title.getText().toString());
        assertTrue(title.isEnabled());
        assertEquals(View.VISIBLE, add.findViewById(R.id.saveImpDocBtn).getVisibility());
    }

    @Test
    public void deleteDocumentFromItsRow() throws Exception {
        String userid = loggedIn();
        doc(userid, "Passport", "", "Non-Expiry Doc", "");
        ListView list = list(openDocs().get(), 0);
        // The row's own delete button asks for confirmation, and the positive button carries out
        // the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitForToast("Deleted!!");
        // The same adapter object now counts zero rows, and the server has no items left for the
        // user.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, post("items/getitems", "getitems", "userid", userid).getJSONArray("itemslist").length());
    }

    @Test
    public void categoriesAreListedAddedAndDeleted() throws Exception {
        String userid = loggedIn();
        post("items/addcat", "addcat", "userid", userid, "doc_cat", "Travel");
        Activity add = launch(AddImpDocs.class.getName());
        // One posted category gives one row when the dialog opens.
        assertEquals(1, categories(add).getCount());
        Dialog popup = dialogWith(R.id.categList);
        // The add-category layout reveals the name field; an empty name gets the error background.
        popup.findViewById(R.id.addCategory_layout).performClick();
        EditText name = popup.findViewById(R.id.input_category);
        popup.findViewById(R.id.addNewCategBtn).performClick();
        assertEquals(R.drawable.error_background, shadowOf(name.getBackground()).getCreatedFromResId());
        name.setText("Visa");
        popup.findViewById(R.id.addNewCategBtn).performClick();
        // A valid name becomes the chosen category, closes the dialog and is written to the local
        // impDocTable; stringForQuery reads only the first column of the first row, and the
        // DBhelper is closed afterwards.
        assertEquals("Visa", ((EditText) add.findViewById(R.id.docCategorySpinner)).getText().toString());
        assertFalse(popup.isShowing());
        try (DBhelper local = new DBhelper(app())) {
            assertEquals("Visa", DatabaseUtils.stringForQuery(local.getReadableDatabase(), "SELECT category FROM impDocTable", null));
        }

        String cats = "items/getcats";
        // The test polls until the server lists two categories for the user.
        waitFor(() -> post(cats, "getcats", "userid", userid).getJSONArray("itemslist").length() == 2);
        ListView list = categories(add);
        // Deleting row 0, Travel, drops it from the list at once; after polling, the server holds
        // only Visa, whose cat_id is "2".
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteRow).performClick();
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> post(cats, "getcats", "userid", userid).getJSONArray("itemslist").toString().equals("[{\"cat_id\":\"2\",\"cat_name\":\"Visa\"}]"));
    }
}
