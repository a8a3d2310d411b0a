/*
 * Stores the signed-in account's id, user type, mobile phone and password as strings in one
 * private preferences file named "account". Every method here opens that same file. saveAccount
 * writes all four keys and loadAccount rebuilds an Account from them. The other methods read or
 * replace single keys, such as clearing the password or changing the phone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldero.pojo.Account;
import com.taldero.util.MyApplication;

public class AccountPrefs {

    /**
     * Uses the application-wide context, so no caller context is needed. commit writes
     * synchronously before returning. Removing only the password makes loadAccount return null
     * afterwards, while the phone stays readable through getSavedPhone.
     */
    public static void clearPassword(){
        SharedPreferences.Editor editor = MyApplication.getContext()
                .getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.remove("password");
        editor.commit();
    }
    /**
     * apply queues the disk write in the background, so the method returns true whatever the
     * outcome of that write.
     */
    public static boolean saveAccount(Context context, String accountId, String userType, String mobilePhone, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("accountId", accountId);
        editor.putString("userType", userType);
        editor.putString("mobilePhone", mobilePhone);
        editor.putString("password", password);
        editor.apply();
        return true;
    }
    /**
     * Returns null unless both accountId and password are stored. userType and mobilePhone may
     * still be null inside a returned Account. For example, after clearPassword this yields null
     * even though the id is still saved.
     */
    public static Account loadAccount(Context context) {
        Account account = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        String accountId = sharedPreferences.getString("accountId", null);
        String userType = sharedPreferences.getString("userType", null);
        String mobilePhone = sharedPreferences.getString("mobilePhone", null);
        String password = sharedPreferences.getString("password", null);
        if(accountId != null && password != null) {
            account = new Account();
            account.setAccountId(accountId);
            account.setUserType(userType);
            account.setMobilePhone(mobilePhone);
            account.setPassword(password);
        }
        return account;
    }
    /**
     * Falls back to an empty string, not null, when no phone was ever saved.
     */
    public static String getSavedPhone() {
        SharedPreferences sharedPreferences = MyApplication.getContext()
                .getSharedPreferences("account", Context.MODE_PRIVATE);
        return sharedPreferences.getString("mobilePhone", "");
    }
    public static boolean savePhone(Context context, String phone) {
        SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putString("mobilePhone", phone);
        editor.commit();
        return true;
    }
    public static boolean savePassword(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putString("password", password);
        editor.commit();
        return true;
    }
}
