/*
 * Reads and writes rows of the users table through the db handle inherited from SQLDb, keyed
 * either by the numeric id column or by the user_id text. Lookups return a User built from the
 * first matching row, or null when none matches; the two-argument lookup also requires the entered
 * password to equal the stored one.
 */
package draronix.posg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

public class UserDb extends SQLDb {

    public UserDb(Context context) {
        super(context);
    }

    public boolean insertUser(String userId, String password, String name) {
        ContentValues data = new ContentValues();

        data.put("user_id", userId);
        data.put("name", name);
        data.put("password", password);
        // Returns true whatever db.insert reports, so callers cannot tell from this result whether
        // a row was added.
        db.insert("users", null, data);
        return true;
    }

    public boolean updateUser(Integer id, String userId, String password, String name) {
        ContentValues data = new ContentValues();

        data.put("user_id", userId);
        data.put("name", name);
        data.put("password", password);
        // Matches on the numeric id, not user_id, and rewrites all three columns, so a null
        // argument stores null.
        db.update("users", data, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    public int numberOfRows() {
        // queryNumEntries yields a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, "users");
    }

    public Integer deleteUser(Integer id) {
        // Returns the count of deleted rows, 0 when no row has that id.
        return db.delete("users", "id = ? ", new String[]{Integer.toString(id)});
    }

    public User getUser(String find_userid) {
        String password, name;
        int id;
        User user = null;

        // look up the user by user id
        Cursor res =  db.rawQuery( "select * from users where user_id= ?", new String[]{String.valueOf(find_userid)} );
        // Only the first matching row is read; with no match user stays null.
        if (res.moveToFirst()){
            id = res.getInt(res.getColumnIndex("id"));
            password =  res.getString(res.getColumnIndex("password"));
            name =  res.getString(res.getColumnIndex("name"));
            user = new User(id, find_userid, password, name);
        }
        res.close();
        return user;
    }

    public User getUser(String find_userid, String entered_pw) {
        String password, name;
        int id;
        User user = null;

        // look up the user by user id
        Cursor res =  db.rawQuery( "select * from users where user_id= ?", new String[]{String.valueOf(find_userid)} );
        if (res.moveToFirst()){
            id = res.getInt(res.getColumnIndex("id"));
            password =  res.getString(res.getColumnIndex("password"));
            name =  res.getString(res.getColumnIndex("name"));
            // entered_pw must be non-null or equals throws; a stored null password never matches.
            if (entered_pw.equals(password)) {
                Log.d("***", "UserDb: getUser Login.. password OK");
                user = new User(id, find_userid, password, name);
            } else {
                Log.d("***", "UserDb: getUser Login.. password FAILED.");
            }
        } else {
            Log.d("***", "User " + find_userid + " does not exist in database.");
        }
        res.close();
        return user;
    }
}
