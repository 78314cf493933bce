/*
 * Activity screen that either adds a new document record (picture, title, category, document type
 * and expiry date) or shows a stored one read-only and lets it be edited, posting each change as a
 * form request to a remote service. The mode is chosen in onCreate: a stored document JSON in
 * shared preferences makes updateUIComponents fill and lock the form and makes save send an
 * update, while an empty one means save sends an add. The picture comes from the camera or the
 * gallery, ends in the shared bitmap field, and is uploaded as a Base64 JPEG string. Categories
 * are fetched from the server into a dialog list. Every server reply returns through onResponse,
 * where the request code tells the replies apart.
 */
package valrenex.threebeavers.com.valrenex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.Adapter.DocCatAdapter;
import valrenex.threebeavers.com.valrenex.Database.DBhelper;
import valrenex.threebeavers.com.valrenex.ModelClass.DocCat;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

/**
 * Acts as the JsonListener handed to every SendReqAsync. The int constants are the request codes
 * that onResponse branches on, and the string constants select the request built inside
 * ServerApis.
 */
public class AddImpDocs extends AppCompatActivity  implements JsonListener{
    private static final int RESPONSE_CODE_Add = 1;
    private static final String ADDIMPDOC ="addDoc" ;
    private static final String UPDATEIMPDC = "updateDoc";
    private static final String GETDOCCAT = "getDocCat";
    private static final int UPDATE_RESPONSE = 2;
    private static final String ADDDOCCAT = "addDocCat";
    private static final int ADDDOCCAT_RESPONSE = 3;
    private static final int GETDOCCAT_RESPONSE = 4;
    /**
     * Set by captureImage before the camera opens and read by previewCapturedImage when it
     * returns. The instance-state methods carry it across the activity being recreated while the
     * camera app is in front.
     */
    private Uri fileUri; // file url to store image, video
    private ImageView imageView;
    private EditText category, title, exipryDate;
    private ImageView editImage, editBtn;
    private CustomTextView captureCameraImage;
    private Toolbar toolbar;
    /**
     * The picture to upload. It is set by a camera decode, by a gallery pick, or in edit mode from
     * the view once Picasso has loaded it. While null it blocks an add and sends an empty image on
     * update.
     */
    Bitmap bitmap;
    int hour,min;
     int final_day,final_month,final_year;
    String newCategTxt;
    byte[] image;
    TextInputLayout expiryDate_layout, tittle_layout,expornot_layout,categorySpinner_layout;
    private Spinner exornot;
    /**
     * Index 0 is a prompt that the adapter disables. The texts at indexes 1 and 2 are sent as
     * doc_type and compared in updateUIComponents and the spinner listener, so all three places
     * must use the same strings.
     */
    String[] askExpiryoption = {"Select Options","Expiry Doc","Non-Expiry Doc"};
    /**
     * Request code for the gallery chooser. It differs from the camera's 100 so onActivityResult
     * can tell the two results apart.
     */
    private int PICK_IMAGE_REQUEST = 1;
     SharedPreferenceClass sharedPreferenceClass;
    String addReminderUrl = "https://reminders-api.example/qreminders/items/";
    private final static String  editUrl="https://reminders-api.example/qreminders/items/edititem";
    private final static String addDocCatUrl="https://reminders-api.example/qreminders/items/addcat";
    private final static String getDocCatUrl="https://reminders-api.example/qreminders/items/getcats";
    /**
     * json holds the stored document read in onCreate, and a non-empty value makes save send an
     * update instead of an add. itemId is filled from that JSON and stays empty in add mode.
     */
    String json,itemId="";
    private Button saveButton;
    private String categoryTxt, titleTxt, expiryDateTxt;
    ArrayList<DocCat> doccategList;
    List<String>categoryList;
    ListView listview;
    /**
     * Set only in the Picasso success callback, so the update path copies the view's drawable only
     * when it holds the downloaded picture.
     */
    boolean imageLoaded;
    /**
     * Assigned by the spinner listener, including the selection callback the spinner makes on its
     * own, so it holds the option text currently shown and is sent as doc_type.
     */
    private String expornotTxt ="";
    /**
     * Builds and starts one asynchronous form post chosen by type. Each post carries the user id
     * and a token from CommonClass.getToken under a route-specific name. The reply arrives later
     * in onResponse under the matching request code. An unknown type sends nothing.
     */
    private void ServerApis(String type) throws JSONException {
        String userid=sharedPreferenceClass.getKeyUserid();
         if (type.equals(ADDIMPDOC)) {
            // The fields are read at send time, so the form as it stands when save is tapped is
            // what goes out. The expiry text is not trimmed because it is only ever set by
            // showDate or from stored JSON.
            titleTxt = title.getText().toString().trim();
            categoryTxt = category.getText().toString().trim();
            expiryDateTxt = exipryDate.getText().toString();
            String token= CommonClass.getToken("items");
            // item_date, item_time and item_desc are sent empty, so only the document fields are
            // filled. getStringImage needs a non-null bitmap, which the save listener checks
            // before it chooses this branch.
            FormBody requestBody = new FormBody.Builder()
                    .add("image",getStringImage(bitmap))
                    .add("userid",userid)
                    .add("item_cat", categoryTxt)
                    .add("item_title", titleTxt)
                    .add("item_expiry", expiryDateTxt)
                    .add("item_date", "")
                    .add("item_time","")
                    .add("item_desc", "")
                    .add("doc_type", expornotTxt)
                    .add("token",token)
                    .build();
            SendReqAsync sendReqAsync = new SendReqAsync(addReminderUrl, requestBody, AddImpDocs.this, AddImpDocs.this, true, RESPONSE_CODE_Add);
            sendReqAsync.execute();
        }
        else if (type.equals(UPDATEIMPDC)) {
                titleTxt = title.getText().toString().trim();
                categoryTxt = category.getText().toString().trim();
                expiryDateTxt = exipryDate.getText().toString();
                // In edit mode with no new picture, the image sent is the stored one once Picasso
                // has shown it. Until then the view holds the placeholder, and an empty image
                // keeps the stored picture.
                if(bitmap==null && imageLoaded){
                    BitmapDrawable bitmapDrawable=(BitmapDrawable)imageView.getDrawable();
                    bitmap=bitmapDrawable.getBitmap();
                }
                String token=CommonClass.getToken("edititem");
                // item_id ties the update to the record whose fields updateUIComponents loaded.
                FormBody requestBody = new FormBody.Builder()
                        .add("item_id",itemId)
                        .add("image",bitmap==null ? "" : getStringImage(bitmap))
                        .add("userid",userid)
                        .add("item_cat", categoryTxt)
                        .add("item_title", titleTxt)
                        .add("item_expiry", expiryDateTxt)
                        .add("item_date", "")
                        .add("item_time","")
                        .add("item_desc", "")
                        .add("doc_type", expornotTxt)
                        .add("token",token)
                        .build();
            SendReqAsync sendReqAsync = new SendReqAsync(editUrl, requestBody, AddImpDocs.this, AddImpDocs.this, true, UPDATE_RESPONSE);
                sendReqAsync.execute();
        }
        else if(type.equals(ADDDOCCAT)){
            String token= CommonClass.getToken("addcat");
            // newCategTxt must already hold the trimmed name; the add-category button assigns it
            // just before calling this.
            FormBody requestBody= new FormBody.Builder()
                    .add("userid",userid)
                    .add("doc_cat",newCategTxt)
                    .add("token",token)
                    .build();
            SendReqAsync sendReqAsync = new SendReqAsync(addDocCatUrl, requestBody, AddImpDocs.this, AddImpDocs.this, true, ADDDOCCAT_RESPONSE);
            sendReqAsync.execute();
        }
        else if(type.equals(GETDOCCAT)){
            // Only the user id and token are sent; the reply fills doccategList and the dialog's
            // list in onResponse.
            String token= CommonClass.getToken("getcats");
            FormBody requestBody= new FormBody.Builder()
                    .add("userid",userid)
                    .add("token",token)
                    .build();
            SendReqAsync sendReqAsync = new SendReqAsync(getDocCatUrl, requestBody, AddImpDocs.this, AddImpDocs.this, true, GETDOCCAT_RESPONSE);
            sendReqAsync.execute();
        }
    }

    /**
     * The camera writes its full-size photo to fileUri instead of returning a thumbnail. Request
     * code 100 routes the return to previewCapturedImage.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent
        fileUri = getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 100);
    }
/**
 * Opens the category dialog and asks the server for the list to show in it. The user then either
 * taps an existing category or types a new one, and in both cases the chosen name is written into
 * the category field.
 */
private void categoryListPopup(){
    final Dialog dialog=new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.category_pop_up);
    // Tapping outside does not close the dialog; only the close button or a completed choice
    // dismisses it.
    dialog.setCanceledOnTouchOutside(false);
    listview = (ListView)dialog.findViewById(R.id.categList);
    ImageView closeBtn=(ImageView)dialog.findViewById(R.id.closePopupBtn);
    TextView addNewCategBtn=(TextView)dialog.findViewById(R.id.addNewCategBtn);
    final LinearLayout layout=(LinearLayout) dialog.findViewById(R.id.addCategory_layout);
    final LinearLayout EditCategLayout=(LinearLayout)dialog.findViewById(R.id.EditCategory_layout);
    final EditText inputCateg=(EditText)dialog.findViewById(R.id.input_category);

    dialog.show();
    try {
        // listview is assigned above, before this request, so onResponse can attach the category
        // adapter to the list inside this dialog.
        ServerApis(GETDOCCAT);
    } catch (JSONException e) {
        e.printStackTrace();
    }

    // Tapping the add row reveals the input area for a new category, which stays hidden until
    // then.
    layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditCategLayout.setVisibility(View.VISIBLE);

        }
    });

    closeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    });
    addNewCategBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty or whitespace-only entry saves nothing; the input gets an error background
            // and a hint instead.
            newCategTxt =inputCateg.getText().toString().trim();
            if (!newCategTxt.isEmpty() && newCategTxt != null) {
                // The new name is stored locally through DBhelper and also posted to the server.
                // The field is filled and the dialog closed only when CommonClass.isAdded is true;
                // otherwise a toast asks the user to try again.
                DBhelper dBhelper=new DBhelper(AddImpDocs.this);
                dBhelper.addCaegories(newCategTxt);
                try {
                    ServerApis(ADDDOCCAT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(CommonClass.isAdded) {
                    category.setText(newCategTxt);
                    dialog.dismiss();
                }else {
                    Toast.makeText(AddImpDocs.this,"Category not Added, Try Again!!",Toast.LENGTH_SHORT).show();
                }
            } else {
                inputCateg.setBackgroundResource(R.drawable.error_background);
                inputCateg.setHint("Enter new Category");
            }
        }
    });

    DBhelper dBhelper=new DBhelper(this);

    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tap position indexes doccategList, which is filled only by a GETDOCCAT reply
            // with success "1". A tap must match the adapter built from that same list in onResponse.
            DocCat docCat=doccategList.get(i);
            category.setText(docCat.getCatName());
            dialog.dismiss();
        }
    });
}
    /**
     * Files go in an "Imp Docs" folder under the public Pictures directory. MEDIA_TYPE_IMAGE
     * gives a .jpg name, MEDIA_TYPE_VIDEO an .mp4 name, and any other type returns null. The
     * timestamp is to the second, so two captures within one second get the same name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Imp Docs");
        // If the folder is missing and cannot be created, null is returned, the same as for an
        // unknown media type.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Imp Docs", "Oops! Failed create Imp Docs directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }
        else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }else {
            return null;
        }
        return mediaFile;
    }
    /**
     * Shows a dialog offering the camera or the gallery. Each choice starts its activity and
     * closes the dialog, and both paths end in onActivityResult.
     */
    private void imageUploadChooser() {
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.imagechooser_popup);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog is 80 percent of the screen width: on a 1080-pixel-wide display,
        // (int)(1080*0.80) gives 864 pixels.
        int width = (int)(metrics.widthPixels*0.80);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ImageView openCameraBtn = (ImageView) dialog.findViewById(R.id.openCamera);
        ImageView openGalleryBtn = (ImageView) dialog.findViewById(R.id.openGallery);
        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.closePopupBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        openCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureImage();
                dialog.dismiss();
            }
        });

        openGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
                dialog.dismiss();
            }
        });
    }

    /**
     * Creating file uri to store image/video
     */
    public Uri getOutputMediaFileUri(int type) {
        // Turns the file path into a file URI, the form passed to the camera as EXTRA_OUTPUT.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Must run after setContentView and after toolbar is assigned, because editBtn is looked up
     * inside the toolbar.
     */
    private void init() {
        captureCameraImage = (CustomTextView) findViewById(R.id.camText);
        imageView = (ImageView) findViewById(R.id.captureDocImage);
        editImage = (ImageView) findViewById(R.id.editImageButton);
        exornot=(Spinner)findViewById(R.id.expornotSpinner);
        category = (EditText) findViewById(R.id.docCategorySpinner);
        title = (EditText) findViewById(R.id.input_docTitle);
        exipryDate = (EditText) findViewById(R.id.input_expiryDate);
        saveButton = (Button) findViewById(R.id.saveImpDocBtn);
        editBtn = (ImageView) toolbar.findViewById(R.id.editBtn);
        // With no key listener, expiry date and category cannot be typed into but still receive
        // clicks, so they change only through the date picker and the category dialog.
        exipryDate.setKeyListener(null);
        category.setKeyListener(null);
        // Unlocks the fields that updateUIComponents disabled and shows the save and image-edit
        // controls.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exornot.setEnabled(true);
                title.setEnabled(true);
                exipryDate.setEnabled(true);

                category.setEnabled(true);
                saveButton.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);
                editImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Two independent checks: code 100 is the camera and PICK_IMAGE_REQUEST is the gallery. A
     * gallery result with no data or no URI is ignored without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // display it in image view
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "Image capturing Cancelled", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // here is call to get image bitmap from gallery and set to image view.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                // The gallery image is loaded at full resolution through the content resolver.
                // Unlike previewCapturedImage, this path does not hide the camera prompt text.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                imageView.setImageBitmap(bitmap);

                editImage.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
            }
        }
    }

     /**
     * Here we store the file url as it will be null after returning from camera
     * app
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }
     @Override
    public void onBackPressed() {
        // Clearing the stored JSON means the next opening starts in add mode. The toolbar arrow
        // calls this too.
        super.onBackPressed();
        sharedPreferenceClass.removeJson();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_imp_docs);
        sharedPreferenceClass=new SharedPreferenceClass(this);
// calling tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView visitorToolbarTittle = (CustomTextView) toolbar.findViewById(R.id.toolbar_text);
        visitorToolbarTittle.setText("Add Document");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // back button listener on action bar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Asks for external storage access up front, because captured photos are written to the
        // public Pictures folder.
        CommonClass.checkPermissionExternalStorage(AddImpDocs.this);
        init();
            captureCameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The chooser opens only when CommonClass.checkPermission returns true.
                        if(CommonClass.checkPermission(AddImpDocs.this)) {
                            imageUploadChooser();
                        }
                }
            });

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                imageUploadChooser();
            }
        });

        // Position 0, the prompt, is grey in the dropdown and disabled, so it can be displayed but
        // not picked from the list. In add mode the save check rejects it if it is still selected.
        final ArrayAdapter<String> NoOfTermAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,askExpiryoption){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View mView=super.getDropDownView(position,convertView,parent);
                TextView mTextView=(TextView)mView;
                if(position==0){
                    mTextView.setTextColor(Color.GRAY);
                }
                else{
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position==0){
                    return false;
                }
                else{
                    return true;
                }
            }
        };
        NoOfTermAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exornot.setAdapter(NoOfTermAdapter);
        // The adapter is attached before this call because updateUIComponents selects spinner
        // positions 1 and 2, which need the adapter's items.
        json = sharedPreferenceClass.getImpDocJson();
        if (json != null && !json.isEmpty()) {
            try {
                updateUIComponents(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        exornot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Non-Expiry Doc hides the expiry field and Expiry Doc shows it again. The prompt
                // at position 0 changes nothing.
                expornotTxt=exornot.getSelectedItem().toString();
                if (expornotTxt.equals("Non-Expiry Doc")){
                    findViewById(R.id.expirydateLayout).setVisibility(View.GONE);
                }else if (expornotTxt.equals("Expiry Doc")){
                    if(findViewById(R.id.expirydateLayout).getVisibility()==View.GONE)
                        findViewById(R.id.expirydateLayout).setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryListPopup();
            }
        });
        exipryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Id 999 makes onCreateDialog build the date picker.
               showDialog(999);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                // In edit mode the update is sent without the image and document-type checks that
                // add mode makes.
                if (json != null && !json.isEmpty()) {

                        ServerApis(UPDATEIMPDC);

                } else {
                    // Add mode needs an image first and then a document type other than the
                    // prompt. Each missing piece shows its own toast, and nothing is sent.
                    if ( bitmap == null) {
                        Toast.makeText(AddImpDocs.this,"Please Add an Image!!" ,Toast.LENGTH_SHORT).show();
                    }else if (exornot.getSelectedItemPosition() == 0) {
                        Toast.makeText(AddImpDocs.this,"Please Select Document Type!!" ,Toast.LENGTH_SHORT).show();
                    }else {
                        ServerApis(ADDIMPDOC);
                    }

                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        });
}

    //converting image to base64 string
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Id 999 returns a date picker opened on today's date that reports to MyDateListener; any
     * other id returns null. showDialog keeps the dialog after it is first created, so later taps
     * reuse the same picker.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(calendar.YEAR);
        int mm = calendar.get(calendar.MONTH);
        int dd = calendar.get(calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        switch (id) {
            case 999:
                return new DatePickerDialog(this, MyDateListener, yy, mm, dd);

        }
        return null;
    }

    /**
     * Hides the camera prompt, shows the image-edit button and decodes the file the camera wrote.
     * If fileUri is null, the NullPointerException is caught and printed and the image is left as
     * it was.
     */
    private void previewCapturedImage() {
        try {
            captureCameraImage.setVisibility(View.GONE);
            editImage.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            // Decoding with inSampleSize 4 keeps every fourth pixel in each direction, so a
            // 4000x3000 photo becomes 1000x750, one sixteenth of the pixels. Only camera shots are
            // shrunk this way; gallery picks in onActivityResult keep full size.
            bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
            imageView.setImageBitmap(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
/* method to open gallery */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }
    /*  date picker dialog method implement here */
    final DatePickerDialog.OnDateSetListener MyDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            final Calendar cal = Calendar.getInstance();
            // DatePicker months run 0 to 11. Adding 1 gives 1 to 12, the same scale as the
            // Calendar.MONTH+1 in showDate, so its comparisons line up.
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };
    /**
     * Stores the chosen date in the fields and formats it as day/month/year without zero padding,
     * so 5 July of year Y reads "5/7/Y". The text goes into the expiry field only if the date is
     * today or later; any earlier date shows a toast instead.
     */
    private void showDate(int final_year, int final_month, int final_day) {
        Calendar cal=Calendar.getInstance();
        this.final_day=final_day;
        this.final_month=final_month;
        this.final_year=final_year;
        String calenderString = this.final_day + "/" + this.final_month + "/" + this.final_year;
        int date=cal.get(Calendar.DATE);
        int month=cal.get(Calendar.MONTH)+1;
        int year=cal.get(Calendar.YEAR);
        // A later year is accepted outright. Same month: the day must be today or later. A later
        // month in the same year is accepted outright.
        if (this.final_year>year){
            exipryDate.setText(calenderString);
        }
        else if (this.final_month==month&& this.final_year>=year){
            if (this.final_day>=date){
                exipryDate.setText(calenderString);
            }else {
                Toast.makeText(this,"Passed Date Can not be selected",Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.final_month> month&& this.final_year>=year){
            exipryDate.setText(calenderString);
        }
        else if (this.final_day>=date&& this.final_year>=year){
            if (this.final_month>=month){
                exipryDate.setText(calenderString);
            }else {
                Toast.makeText(this,"Passed Date Can not be selected",Toast.LENGTH_SHORT).show();

            }
        }
        else if (this.final_day>=date&& this.final_month>=month){
            if (this.final_year>=year){
                exipryDate.setText(calenderString);
            }else {
                Toast.makeText(this,"Passed Date Can not be selected",Toast.LENGTH_SHORT).show();
            }
                }
        else {
            Toast.makeText(this,"Passed Date Can not be selected",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * For request code 100, a grant starts the camera, while a denial or an empty result closes
     * the screen. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                }else {
                    finish();
                }
        }
    }

    /**
     * Fills the form from a JSON array of stored items and locks it read-only. With more than one
     * item each pass overwrites the last, so the final item wins. A missing key makes getString
     * throw and stops the fill part-way, and onCreate catches that.
     */
    private void updateUIComponents(String json) throws JSONException {
        JSONArray jsonArray=new JSONArray(json);
        for (int i=0;i<jsonArray.length();i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            itemId=jsonObject.getString("item_id");
            String tittle=jsonObject.getString("item_title");
            String expornot=jsonObject.getString("doc_type");
            String expiryDate=jsonObject.getString("item_expiry");
            String categ = jsonObject.getString("item_cat");
            String imageUrl=jsonObject.getString("item_image");

            // A doc_type matching neither option leaves the spinner on the prompt.
            if (expornot.equals("Expiry Doc")){
                exornot.setSelection(1);
            }else if (expornot.equals("Non-Expiry Doc")){
                exornot.setSelection(2);
            }
            title.setText(tittle);
            exipryDate.setText(expiryDate);
            category.setText(categ);
            // Picasso loads asynchronously and shows the camera drawable until the download is
            // done. The callback fires on the main thread, so the flag is set before any later
            // save tap can read it.
            Picasso.with(this).load(imageUrl).placeholder(R.drawable.camera).into(imageView, new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    imageLoaded = true;
                }
            });
            // Everything stays disabled, and save hidden, until the toolbar edit button re-enables
            // them.
            exornot.setEnabled(false);
            title.setEnabled(false);
            exipryDate.setEnabled(false);
            category.setEnabled(false);
            saveButton.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
            }
    }
    /**
     * Branches on the request code given to SendReqAsync. Each branch parses the reply as a JSON
     * object with a string success field, and only "1" counts as success. A reply without that
     * field throws a JSONException to the caller.
     */
    @Override
    public void onResponse(String jsonMessage, int requestcode) throws JSONException {
        if (requestcode == UPDATE_RESPONSE) {
            JSONObject jsonObject = new JSONObject(jsonMessage);
            String sucsess1 = jsonObject.getString("success");
            if (sucsess1.equals("1")) {
                // finish closes the screen without going through onBackPressed, so the stored JSON
                // is removed here directly; the flag marks that the list of documents has changed.
                sharedPreferenceClass.newIMpDocAdded(true);
                Toast.makeText(AddImpDocs.this, "Item Updated", Toast.LENGTH_SHORT).show();
                sharedPreferenceClass.removeJson();
                finish();
            }else {
                Toast.makeText(AddImpDocs.this, "Item not Updated!!", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestcode == RESPONSE_CODE_Add) {
            JSONObject jsonObject = new JSONObject(jsonMessage);
            String sucsess1 = jsonObject.getString("success");
            if (sucsess1.equals("1")) {
                // Add mode is only reached with no stored JSON, so there is nothing to clear
                // before closing.
                sharedPreferenceClass.newIMpDocAdded(true);
                Toast.makeText(AddImpDocs.this, "Item added", Toast.LENGTH_SHORT).show();
                finish();
            }else {
                Toast.makeText(AddImpDocs.this, "Item not Updated!!", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestcode==GETDOCCAT_RESPONSE) {
            JSONObject jsonObject = new JSONObject(jsonMessage);
            String sucsess = jsonObject.getString("success");
            if (sucsess.equals("1")) {
                // A fresh list replaces any earlier one, so item taps index the rows of the
                // adapter built here. An empty itemslist gives an empty list. listview must
                // already be set by categoryListPopup before this reply arrives.
                doccategList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("itemslist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String catId = jsonObject1.getString("cat_id");
                    String categoryName = jsonObject1.getString("cat_name");
                    DocCat docCat=new DocCat(catId,categoryName);
                    doccategList.add(docCat);
                }
                DocCatAdapter dataAdapter=new DocCatAdapter(this,doccategList);
                listview.setAdapter(dataAdapter);
            }
        }
    }
}
