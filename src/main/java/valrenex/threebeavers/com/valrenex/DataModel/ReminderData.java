/*
 * Carries one reminder as a mutable bean whose fields are all strings, even the id, date, time and
 * alarm id. Nothing in it checks or parses their format, and it has no constructor beyond the
 * default.
 */
package valrenex.threebeavers.com.valrenex.DataModel;

/** One reminder as the local database stores it. */
public class ReminderData {

    /**
     * Each field is null until its setter runs, and the getters return it unchanged, null
     * included.
     */
    private String _id, category, title, description, date, time, alarmId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }
}
