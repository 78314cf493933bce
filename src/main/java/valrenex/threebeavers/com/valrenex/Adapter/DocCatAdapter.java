/*
 * Shows a list of document categories, each row with its name and a delete control. A tap on
 * delete shows a toast, removes the category from the list at once and then posts the removal to
 * the server through deleteItemAPI. onResponse ignores the server's reply.
 */
package valrenex.threebeavers.com.valrenex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import valrenex.threebeavers.com.valrenex.ModelClass.DocCat;
import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.R;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class DocCatAdapter extends BaseAdapter implements JsonListener {

    /**
     * Held by reference, so removals here also change the list the caller passed in.
     */
    private ArrayList<DocCat> docList;
    private Context context;
    SharedPreferenceClass sharedpreference;
    private static final String deleteCat = "https://reminders-backend.example/qreminders/items/deletecat";

    public DocCatAdapter(Context context, ArrayList<DocCat> items) {
        this.context = context;
        this.docList = items;
        sharedpreference = new SharedPreferenceClass(context);
    }

    /**
     * The row is removed and the list redrawn before the request is sent, so the user does not
     * wait for the server. position must still be a valid index when the tap arrives.
     */
    private void deleteItemAPI(int position, String catId) {
        //SendReqAsync
        docList.remove(position);
        notifyDataSetChanged();
        String keyUserid = sharedpreference.getKeyUserid();
        String token = CommonClass.getToken("deletecat");
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", keyUserid)
                .add("cat_id", catId)
                .add("token", token)
                .build();

        // Request code 1 is passed through to onResponse, which does nothing with it.
        SendReqAsync sendReqAsync = new SendReqAsync(deleteCat,
                requestBody, this, context, false, 1);
        sendReqAsync.execute();
    }

    @Override
    public int getCount() {
        return docList.size();
    }

    @Override
    public DocCat getItem(int i) {
        return docList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when rows above are removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        final View itemView = mInflater.inflate(R.layout.custom_doccat_row, viewGroup, false);

        CustomTextView docTitle = itemView.findViewById(R.id.docTitle);
        ImageView deleteView = itemView.findViewById(R.id.deleteRow);

        final DocCat docCat = docList.get(position);
        docTitle.setText(docCat.getCatName());

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Deleted!!", Toast.LENGTH_SHORT).show();
                String catId = docCat.getCatId();
                deleteItemAPI(position, catId);
            }
        });

        return itemView;
    }

    /**
     * Left empty, so the reply to the delete request is discarded.
     */
    @Override
    public void onResponse(String response, int responseCode) throws JSONException {

    }
}
