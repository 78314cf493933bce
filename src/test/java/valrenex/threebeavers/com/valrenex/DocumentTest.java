package valrenex.threebeavers.com.valrenex;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import valrenex.threebeavers.com.valrenex.Database.DBhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentTest extends AppTest {

    /** The device's media scanner, asked by the platform about a camera intent's file Uri: it keeps the file. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** One frame (frames are paused): windows lay out, tab pages are made, a new window lets the looper go on. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** waitFor with a frame each round: a newly shown window (a dialog) holds back replies until it is laid out. */
    static <T> T until(Callable<T> condition) throws Exception {
        return waitFor(() -> {
            frame();
            return condition.call();
        });
    }

    /** The activity that `from` started, of the given class, brought up. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        frame();
        return c;
    }

    static ActivityController<DisplayImpDocs> openDocs() {
        app().getSharedPreferences("category", 0).edit().putString("category", "ImpDoc").commit(); // as HomeScreen does
        ActivityController<DisplayImpDocs> c = Robolectric.buildActivity(DisplayImpDocs.class).setup();
        frame();
        return c;
    }

    static ListView list(Activity docs, int tab) throws Exception {
        ((TabLayout) docs.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ViewPager pager = docs.findViewById(R.id.viewPager);
        return until(() -> {
            ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.reminderList);
            return list.getAdapter() != null ? list : null;
        });
    }

    /** A tab's rows, "title: label" each. */
    static List<String> rows(Activity docs, int tab) throws Exception {
        ListView list = list(docs, tab);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText() + ": " + ((TextView) row.findViewById(R.id.daysLeft)).getText());
        }
        return rows;
    }

    static String day(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DATE, days);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** A picture as the camera or gallery hands it over. */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void doc(String userid, String title, String expiry, String docType, String image) throws Exception {
        post("items/", "items", "userid", userid, "item_cat", "Travel", "item_title", title, "item_date", "", "item_time", "",
                "item_desc", "", "item_expiry", expiry, "image", image, "doc_type", docType);
    }

    static JSONObject firstItem(String userid) throws Exception {
        return post("items/getitems", "getitems", "userid", userid).getJSONArray("itemslist").getJSONObject(0);
    }

    /** Types the digits on the passcode keypad, then OK. */
    static void enter(Activity lock, String digits) {
        ViewGroup keyboard = lock.findViewById(R.id.keyboardLayout);
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            keyboard.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            for (View key : keys) {
                if (key instanceof Button && ((Button) key).getText().toString().equals(String.valueOf(digit))) key.performClick();
            }
        }
        lock.findViewById(R.id.ok_btn).performClick();
    }

    /** The newest showing dialog that holds the view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    static ListView categories(Activity add) throws Exception {
        add.findViewById(R.id.docCategorySpinner).performClick();
        return until(() -> {
            ListView list = dialogWith(R.id.categList).findViewById(R.id.categList);
            return list.getAdapter() != null ? list : null;
        });
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passcodeIsChosenTwiceThenAsked() throws Exception {
        loggedIn();
        Activity home = launch(HomeScreen.class.getName());
        home.findViewById(R.id.impDocsLayout).performClick();
        Activity lock = next(home, LockScreen.class).get();
        TextView title = lock.findViewById(R.id.lockScreenTitle);
        assertEquals("Choose Password", title.getText().toString());
        enter(lock, "1234");
        assertEquals("Re-enter Password", title.getText().toString());
        enter(lock, "1234");
        next(lock, DisplayImpDocs.class);

        ((NavigationView) home.findViewById(R.id.NavView)).getMenu().performIdentifierAction(R.id.navDocs, 0);
        lock = next(home, LockScreen.class).get();
        EditText field = lock.findViewById(R.id.password_field);
        assertEquals("Enter Password", ((TextView) lock.findViewById(R.id.lockScreenTitle)).getText().toString());
        enter(lock, "1243");
        assertEquals("Password Incorrect!!", toast());
        assertEquals(R.drawable.erro_lock_bg, shadowOf(field.getBackground()).getCreatedFromResId());
        assertNotNull(field.getAnimation());
        field.clearAnimation();
        enter(lock, "");
        assertNotNull(field.getAnimation());
        assertNull(shadowOf(lock).getNextStartedActivity());
        enter(lock, "1234");
        next(lock, DisplayImpDocs.class);
    }

    @Test
    public void listsShowDocumentsByExpiry() throws Exception {
        String userid = loggedIn();
        doc(userid, "Passport", day(0, -3), "Expiry Doc", "");
        doc(userid, "Visa", day(0, 5), "Expiry Doc", "");
        doc(userid, "Deed", "", "Non-Expiry Doc", "");
        post("items/", "items", "userid", userid, "item_cat", "2", "item_title", "Standup", "item_date", day(0, 1),
                "item_time", "9:00 AM", "item_desc", "", "item_expiry", "", "image", "", "doc_type", "");
        Activity docs = openDocs().get();

        List<String> all = rows(docs, 0);
        assertEquals(3, all.size());
        assertEquals("Passport: Expired", all.get(0));
        assertTrue(all.get(1), all.get(1).matches("Visa: \\d days left"));
        assertEquals("Deed: Non-Expiry Doc", all.get(2));
        assertEquals("[Passport: Expired]", rows(docs, 1).toString());
        List<String> upcoming = rows(docs, 2);
        assertEquals(1, upcoming.size());
        assertEquals(all.get(1), upcoming.get(0));
    }

    @Test
    public void addDocumentWithCameraPicture() throws Exception {
        String userid = loggedIn();
        post("items/addcat", "addcat", "userid", userid, "doc_cat", "Travel");
        ActivityController<DisplayImpDocs> docs = openDocs();
        assertEquals(0, rows(docs.get(), 0).size());
        docs.get().findViewById(R.id.fab).performClick();
        AddImpDocs add = next(docs.get(), AddImpDocs.class).get();

        add.findViewById(R.id.saveImpDocBtn).performClick();
        assertEquals("Please Add an Image!!", toast());
        add.findViewById(R.id.camText).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        add.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(40, 20));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(10, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.captureDocImage)).getDrawable()).getBitmap().getWidth());

        ListView cats = categories(add);
        cats.performItemClick(cats.getAdapter().getView(0, null, cats), 0, 0);
        ((EditText) add.findViewById(R.id.input_docTitle)).setText("Passport");
        ((Spinner) add.findViewById(R.id.expornotSpinner)).setSelection(1);
        frame();
        add.findViewById(R.id.input_expiryDate).performClick();
        String[] expiry = day(1, -1).split("/"); // next year, a day before today
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Integer.parseInt(expiry[2]), Integer.parseInt(expiry[1]) - 1, Integer.parseInt(expiry[0]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        add.findViewById(R.id.saveImpDocBtn).performClick();
        until(() -> "Item added".equals(toast()));
        assertTrue(add.isFinishing());

        JSONObject item = firstItem(userid);
        assertEquals("Travel Passport Expiry Doc " + day(1, -1), item.getString("item_cat") + " " + item.getString("item_title")
                + " " + item.getString("doc_type") + " " + item.getString("item_expiry"));
        assertFalse(item.getString("item_image").isEmpty());
        docs.pause().resume();
        assertEquals("Passport", until(() -> rows(docs.get(), 0).size() == 1 ? rows(docs.get(), 0).get(0).split(":")[0] : null));
    }

    @Test
    public void addDocumentFromHomeWithGalleryPicture() throws Exception {
        String userid = loggedIn();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = launch(HomeScreen.class.getName());
        home.findViewById(R.id.addNewLayout).performClick();
        dialogWith(R.id.openGallery).findViewById(R.id.openGallery).performClick();
        AddImpDocs add = next(home, AddImpDocs.class).get();

        add.findViewById(R.id.camText).performClick();
        dialogWith(R.id.openGallery).findViewById(R.id.openGallery).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(30, 20)));
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, add.findViewById(R.id.editImageButton).getVisibility()); // shown once the picture is read
        ((EditText) add.findViewById(R.id.input_docTitle)).setText("Deed");
        ((Spinner) add.findViewById(R.id.expornotSpinner)).setSelection(2);
        frame();
        assertEquals(View.GONE, add.findViewById(R.id.expirydateLayout).getVisibility());
        add.findViewById(R.id.saveImpDocBtn).performClick();
        until(() -> "Item added".equals(toast()));

        JSONObject item = firstItem(userid);
        assertEquals("Deed Non-Expiry Doc ", item.getString("item_title") + " " + item.getString("doc_type") + " " + item.getString("item_expiry"));
        try (Response picture = new OkHttpClient().newCall(new Request.Builder().url(item.getString("item_image")).build()).execute()) {
            assertTrue(picture.body().bytes().length > 0);
        }
    }

    @Test
    public void documentOpensLockedWithItsPictureThenIsEdited() throws Exception {
        String userid = loggedIn();
        doc(userid, "Passport", "", "Non-Expiry Doc", Base64.encodeToString(jpeg(24, 16), Base64.DEFAULT));
        Activity docs = openDocs().get();
        ListView list = list(docs, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.reminderRow).performClick();
        AddImpDocs edit = next(docs, AddImpDocs.class).get();

        EditText title = edit.findViewById(R.id.input_docTitle);
        assertEquals("Passport", title.getText().toString());
        assertEquals("Travel", ((EditText) edit.findViewById(R.id.docCategorySpinner)).getText().toString());
        assertEquals("Non-Expiry Doc", ((Spinner) edit.findViewById(R.id.expornotSpinner)).getSelectedItem());
        assertFalse(title.isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.saveImpDocBtn).getVisibility());
        ImageView image = edit.findViewById(R.id.captureDocImage);
        until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 16);

        edit.findViewById(R.id.editBtn).performClick();
        assertTrue(title.isEnabled());
        title.setText("Passport 2");
        edit.findViewById(R.id.saveImpDocBtn).performClick();
        until(() -> "Item Updated".equals(toast()));
        JSONObject item = firstItem(userid);
        assertEquals("Passport 2 Non-Expiry Doc", item.getString("item_title") + " " + item.getString("doc_type"));
    }

    @Test
    public void deleteDocumentFromItsRow() throws Exception {
        String userid = loggedIn();
        doc(userid, "Passport", "", "Non-Expiry Doc", "");
        Activity docs = openDocs().get();
        ListView list = list(docs, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "Deleted!!".equals(toast()));
        assertEquals(0, post("items/getitems", "getitems", "userid", userid).getJSONArray("itemslist").length());
    }

    @Test
    public void categoriesAreListedAddedAndDeleted() throws Exception {
        String userid = loggedIn();
        post("items/addcat", "addcat", "userid", userid, "doc_cat", "Travel");
        Activity add = launch(AddImpDocs.class.getName());
        ListView cats = categories(add);
        assertEquals(1, cats.getAdapter().getCount());
        Dialog popup = dialogWith(R.id.categList);
        popup.findViewById(R.id.addCategory_layout).performClick();
        EditText name = popup.findViewById(R.id.input_category);
        popup.findViewById(R.id.addNewCategBtn).performClick();
        assertEquals(R.drawable.error_background, shadowOf(name.getBackground()).getCreatedFromResId());
        name.setText("Visa");
        popup.findViewById(R.id.addNewCategBtn).performClick();
        assertEquals("Visa", ((EditText) add.findViewById(R.id.docCategorySpinner)).getText().toString());
        assertFalse(popup.isShowing());
        try (DBhelper db = new DBhelper(app()); Cursor local = db.getReadableDatabase().rawQuery("SELECT category FROM impDocTable", null)) {
            assertTrue(local.moveToFirst());
            assertEquals("Visa", local.getString(0));
        }

        cats = until(() -> categories(add).getAdapter().getCount() == 2 ? dialogWith(R.id.categList).findViewById(R.id.categList) : null);
        cats.getAdapter().getView(0, null, cats).findViewById(R.id.deleteRow).performClick();
        assertEquals(1, cats.getAdapter().getCount());
        until(() -> post("items/getcats", "getcats", "userid", userid).getJSONArray("itemslist").toString().equals("[{\"cat_id\":\"2\",\"cat_name\":\"Visa\"}]"));
    }
}
