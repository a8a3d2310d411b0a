/*
 * Inserts a row into the TelRecord table through a DatabaseManager created from the given context.
 * The row holds a producer's figure, account, user type, name and phone, plus a random UUID id and
 * the current time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TelRecordStore {
    private DatabaseManager dbHelper;
    public TelRecordStore(Context context){
        dbHelper = new DatabaseManager(context);
    }
    // insert a new tel record
    public boolean insertTelRecord(String producerFigure, String producerAccount,String accountType, String producerName, String producerMobilePhone){
        ContentValues values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("figure",producerFigure);
        values.put("account",producerAccount);
        values.put("userType",accountType);
        values.put("name",producerName);
        values.put("phone",producerMobilePhone);
        // Formats the time as a year-month-day hour:minute:second string in the device's default
        // time zone, so values sort as text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("telTime",sdf.format(new Date()));
        return dbHelper.insert("TelRecord", values);
    }
}
