/*
 * Reads and writes rows of the settings table through the db handle inherited from SQLDb, and
 * turns each row into a Setting that carries its id, keyName, value and displayName. Rows are
 * found either by numeric id or by keyName. Lookups by keyName bind the key as a query argument
 * and return null when nothing matches, while lookups by id expect the row to exist. List reads
 * sort rows by keySeq, and one list variant hides rows with an empty displayName unless the caller
 * passes one of two cashier ids.
 */
package draronix.posg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SettingDb extends SQLDb {

    public SettingDb(Context context) {
        super(context);
    }

    /**
     * keySeq sets the row's place in the getSettings ordering. Nothing here checks for an existing
     * keyName, so callers such as SplashScreenActivity look the key up first. The result of
     * db.insert is not read, and the method returns true regardless.
     */
    public boolean insert(String displayName, String keyName, String value, int keySeq) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("keyName", keyName);
        contentValues.put("value", value);
        contentValues.put("keySeq", keySeq);
        contentValues.put("displayName", displayName);

        db.insert("settings", null, contentValues);
        return true;
    }

    /**
     * The first-row result of moveToFirst is not checked before columns are read, so the id passed
     * in has to belong to an existing row.
     */
    public Setting getData(int id) {
        Cursor res =  db.rawQuery( "select * from settings where id=" + id, null );
        res.moveToFirst();

        String keyName = res.getString(res.getColumnIndex("keyName"));
        String value = res.getString(res.getColumnIndex("value"));
        String displayName = res.getString(res.getColumnIndex("displayName"));


        Setting setting = new Setting(keyName, value);
        setting.setId(id);
        setting.setDisplayName(displayName);
        res.close();

        return setting;
    }

    /**
     * Returns null when no row has this keyName. If several rows share the key, only the first row
     * the cursor returns is used.
     */
    public Setting getData(String skey) {
        Cursor res =  db.rawQuery( "select * from settings where keyName=?", new String[] { String.valueOf(skey) } );
        Setting setting = null;

        if(res.moveToFirst()) {
            int id = res.getInt(res.getColumnIndex("id"));
            String value = res.getString(res.getColumnIndex("value"));
            String displayName = res.getString(res.getColumnIndex("displayName"));

            setting = new Setting(skey, value);
            setting.setId(id);
            setting.setDisplayName(displayName);
        }
        res.close();

        return setting;
    }

    /**
     * Overwrites both keyName and value of the row with this id, and leaves displayName and keySeq
     * unchanged. It returns true whether or not a row matched.
     */
    public boolean update(Integer id, String key, String value)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("keyName", key);
        contentValues.put("value", value);

        db.update("settings", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }


    /**
     * Finds the first row with this keyName and updates it by id. When the key is absent, nothing
     * is written, but the method still returns true.
     */
    public boolean update(String skey, String value)
    {
        Cursor res =  db.rawQuery( "select * from settings where keyName=?", new String[] { String.valueOf(skey) } );

        if(res.moveToFirst()) {
            int id_To_Update = res.getInt(res.getColumnIndex("id"));

            ContentValues contentValues = new ContentValues();
            contentValues.put("keyName", skey);
            contentValues.put("value", value);

            db.update("settings", contentValues, "id = ? ", new String[]{Integer.toString(id_To_Update)});
        }
        res.close();

        return true;
    }

    /**
     * Returns the number of rows removed, which is 0 when the id does not exist.
     */
    public Integer delete(Integer id)
    {
        return db.delete("settings",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }


    /**
     * With a null where clause, every settings row is deleted. SplashScreenActivity calls this on
     * first launch, before reseeding the defaults.
     */
    public void clearSettings() {
        db.delete("settings", null, null);
    }

    public List<Setting> getSettings() {
        List<Setting> settings = new ArrayList<Setting>();
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        Cursor res =  db.rawQuery( "select * from settings order by keySeq", null );
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            int id = res.getInt(res.getColumnIndex("id"));
            String keyName = res.getString(res.getColumnIndex("keyName"));
            String value = res.getString(res.getColumnIndex("value"));
            String displayName = res.getString(res.getColumnIndex("displayName"));

            Setting s = new Setting(keyName, value);
            s.setId(id);
            s.setDisplayName(displayName);

            settings.add(s);
            res.moveToNext();
        }
        res.close();

        return settings;
    }

    /**
     * Chooses the query from cashierId. For example, "user1" keeps the default query and drops
     * rows such as cashier_id or receipt_number, whose displayName is empty, while "290665" or
     * "admin" get every row. In SQL, a NULL displayName also fails the <> '' test, so such rows
     * are hidden too.
     */
    public List<Setting> getSettings(String cashierId) {
        List<Setting> settings = new ArrayList<Setting>();

        String sql = "select * from settings where displayName <> '' order by keySeq";
        if("290665".equals(cashierId)) {
            sql = "select * from settings order by keySeq";

        } else if("admin".equals(cashierId)) {
            sql = "select * from settings order by keySeq";
        }


        Cursor res =  db.rawQuery(sql, null );
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            int id = res.getInt(res.getColumnIndex("id"));
            String keyName = res.getString(res.getColumnIndex("keyName"));
            String value = res.getString(res.getColumnIndex("value"));
            String displayName = res.getString(res.getColumnIndex("displayName"));

            Setting s = new Setting(keyName, value);
            s.setId(id);
            s.setDisplayName(displayName);

            settings.add(s);
            res.moveToNext();
        }
        res.close();

        return settings;
    }


    /**
     * Reads the same columns as getData(int) and has the same requirement that the id must exist.
     */
    public Setting getSetting(int id) {
        Cursor res =  db.rawQuery( "select * from settings where id=" + id, null );
        res.moveToFirst();

        String keyName = res.getString(res.getColumnIndex("keyName"));
        String value = res.getString(res.getColumnIndex("value"));
        String displayName = res.getString(res.getColumnIndex("displayName"));


        Setting s = new Setting(keyName, value);
        s.setId(id);
        s.setDisplayName(displayName);
        res.close();

        return s;
    }

}
