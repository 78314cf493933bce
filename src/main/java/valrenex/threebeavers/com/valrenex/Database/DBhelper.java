/*
 * Manages an SQLite database with two tables: reminders, where every column is TEXT and the _id is
 * supplied by the app, and a category table with an integer primary key. Most methods open the
 * database, run one statement, and close it again. getAllReminders returns the rows as JSONObjects
 * under the keys "ID", "category", "title", "description", "date", "time" and "alaramId", which
 * Notifier reads. Raising the version makes onUpgrade drop both tables, so all stored data is
 * lost.
 */
package valrenex.threebeavers.com.valrenex.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.DataModel.ReminderData;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;

public class DBhelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "MyDbase";

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Table Name
    private static final String TABLE_NAME = "reminders";

    //Category Table Name
    private static final String CATEGORY_TABLE_NAME = "impDocTable";

    //Table Columns names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_REM_CATG = "category";
    private static final String COLUMN_REM_TITLE = "title";
    private static final String COLUMN_REM_DATE = "date";
    private static final String COLUMN_REM_TIME = "time";
    private static final String COLUMN_REM_DESC = "description";
    /**
     * Stored as text; Notifier turns it back into a request code with Integer.parseInt.
     */
    private static final String COLUMN_ALARM_ID = "alarmid";

    //Reminder table create statement
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "( " + COLUMN_ID + " TEXT, " +COLUMN_REM_CATG + " TEXT, " + COLUMN_REM_TITLE +
            " TEXT, " +COLUMN_REM_DATE+ " TEXT, "+COLUMN_REM_TIME+
            " TEXT," +COLUMN_REM_DESC+" TEXT,"+COLUMN_ALARM_ID+" TEXT)";

    //Category table create statement
    String CREATE_CATEGORY_TABLE = "CREATE TABLE " + CATEGORY_TABLE_NAME +
            "( " + CATEGORY_COLUMN_ID + " INTEGER PRIMARY KEY, " + CATEGORY_COLUMN_CATG + " TEXT)";

    //Initializinf variable
    SQLiteDatabase db;
    Cursor cursor;
    Context context;

    //category table columns
    private static final String CATEGORY_COLUMN_ID = "_id";
    private static final String CATEGORY_COLUMN_CATG = "category";

    public DBhelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The context is kept only for the Toast shown in addCaegories.
        this.context = context;
    }

    public void addCaegories(String category){ // add new category name to the DB
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // COLUMN_REM_CATG has the same value, "category", as the category table's column. Since
        // _id is left out, SQLite assigns the INTEGER PRIMARY KEY automatically.
        values.put(COLUMN_REM_CATG,category);
        db.insert(CATEGORY_TABLE_NAME,null,values);
        db.close();
        Toast.makeText(context,"New Category created",Toast.LENGTH_SHORT).show();
        // The flag is set after every call, whatever insert returned.
        CommonClass.isAdded=true;
    }

    public void addReminder(ReminderData data){ // add new reminder data to the DB

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, data.get_id());
        values.put(COLUMN_REM_CATG,data.getCategory());
        values.put(COLUMN_REM_TITLE,data.getTitle());
        values.put(COLUMN_REM_DATE,data.getDate());
        values.put(COLUMN_REM_TIME,data.getTime());
        values.put(COLUMN_REM_DESC,data.getDescription());
        values.put(COLUMN_ALARM_ID,data.getAlarmId());
        db.insert(TABLE_NAME,null,values);
        db.close();
    }

    public void deleteReminder(String id){ //delete the selcted reminder by its ID
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf on a null id gives the text "null", so the statement then matches only
        // rows whose id is that text.
        db.execSQL("DELETE FROM "+ TABLE_NAME + " WHERE "+ COLUMN_ID + "= ?", new Object[]{String.valueOf(id)});
        db.close();
    }


    /**
     * An empty table returns an empty array. JSONObject.put with a null value leaves the key out,
     * so a NULL column makes a later getString on that key throw.
     */
    public JSONArray getAllReminders(){ // get all the reminders from DB
        JSONArray arrayList = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * From "+ TABLE_NAME, null);
        if(cursor.moveToFirst()){
            do{
                JSONObject reminderData = new JSONObject();
                try {
                    reminderData.put("ID",cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
                    reminderData.put("category",cursor.getString(cursor.getColumnIndex(COLUMN_REM_CATG)));
                    reminderData.put("title",cursor.getString(cursor.getColumnIndex(COLUMN_REM_TITLE)));
                    reminderData.put("description",cursor.getString(cursor.getColumnIndex(COLUMN_REM_DESC)));
                    reminderData.put("date",cursor.getString(cursor.getColumnIndex(COLUMN_REM_DATE)));
                    reminderData.put("time",cursor.getString(cursor.getColumnIndex(COLUMN_REM_TIME)));
                    reminderData.put("alaramId",cursor.getString(cursor.getColumnIndex(COLUMN_ALARM_ID)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The object is added even when a put failed, so it may be missing some keys.
                arrayList.put(reminderData);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return arrayList;
    }

    /**
     * Returns true when at least one row has this id; the loop only sets the flag.
     */
    public boolean isReminderExist(String id){ //check if this reminer exist or not
        boolean isExist = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery ("Select * FROM "+ TABLE_NAME + " WHERE "+ COLUMN_ID + "= ?" ,
                new String[]{String.valueOf(id)} );
        if(cursor.moveToFirst()){
            do {
                isExist = true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return isExist;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created, so both tables are built
        // together.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " +TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " +CATEGORY_TABLE_NAME);
        onCreate(db);
    }

    public boolean updateReminder (ReminderData data) { //update the reminder
        String id = data.get_id();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, data.get_id());
        values.put(COLUMN_REM_CATG,data.getCategory());
        values.put(COLUMN_REM_TITLE,data.getTitle());
        values.put(COLUMN_REM_DATE,data.getDate());
        values.put(COLUMN_REM_TIME,data.getTime());
        values.put(COLUMN_REM_DESC,data.getDescription());
        values.put(COLUMN_ALARM_ID,data.getAlarmId());
        // Every column is rewritten, including _id with its own value. Returns true if at least
        // one row changed.
        return db.update(TABLE_NAME, values,COLUMN_ID+"=?",new String[]{String.valueOf(id)})>0;
    }
}
