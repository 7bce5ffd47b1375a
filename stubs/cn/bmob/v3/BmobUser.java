package cn.bmob.v3;

import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for Bmob's SDK user: rows of the BmobUser table of the in-process backend (see Bmob).
 * The logged-in user is kept in the backend's file, so it survives restarts. The password is
 * stored as the app hands it over (the app sends an MD5 string). SMS codes come from BmobSMS.
 */
public class BmobUser extends BmobObject {

    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public static BmobUser getCurrentUser() {
        HashMap<String, Object> row = Bmob.data.currentUser == null ? null : Bmob.table(BmobUser.class).get(Bmob.data.currentUser);
        return row == null ? null : Bmob.fromRow(row, BmobUser.class);
    }

    public static void logOut() {
        Bmob.data.currentUser = null;
        Bmob.save();
    }

    /** The account is the username or the mobile number. */
    public static void loginByAccount(String account, String password, LogInListener<BmobUser> listener) {
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        for (HashMap<String, Object> row : Bmob.table(BmobUser.class).values()) {
            if ((account.equals(row.get("username")) || account.equals(row.get("mobilePhoneNumber")))
                    && password.equals(row.get("password"))) {
                Bmob.reply(listener, logIn(row), null);
                return;
            }
        }
        Bmob.reply(listener, null, new BmobException("wrong account or password"));
    }

    /**
     * With the last code sent to this user's number: saves this user (username, password and
     * number as set), or, if a user has that number already, logs that one in.
     */
    public void signOrLogin(String smsCode, SaveListener<BmobUser> listener) {
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        if (smsCode == null || !smsCode.equals(Bmob.data.smsCodes.get(mobilePhoneNumber))) {
            Bmob.reply(listener, null, new BmobException("wrong sms code"));
            return;
        }
        HashMap<String, Object> row = withNumber(mobilePhoneNumber);
        if (row == null) {
            row = insert();
        }
        Bmob.reply(listener, logIn(row), null);
    }

    /** The code names the number it was sent to; that number's user gets the new password. */
    public static void resetPasswordBySMSCode(String smsCode, String newPassword, UpdateListener listener) {
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        for (Map.Entry<String, String> sent : Bmob.data.smsCodes.entrySet()) {
            HashMap<String, Object> row = withNumber(sent.getKey());
            if (sent.getValue().equals(smsCode) && row != null) {
                row.put("password", newPassword);
                row.put("updatedAt", Bmob.now());
                Bmob.save();
                Bmob.reply(listener, null, null);
                return;
            }
        }
        Bmob.reply(listener, null, new BmobException("wrong sms code"));
    }

    private static HashMap<String, Object> withNumber(String number) {
        for (HashMap<String, Object> row : Bmob.table(BmobUser.class).values()) {
            if (number != null && number.equals(row.get("mobilePhoneNumber"))) {
                return row;
            }
        }
        return null;
    }

    private static BmobUser logIn(HashMap<String, Object> row) {
        Bmob.data.currentUser = (String) row.get("objectId");
        Bmob.save();
        return Bmob.fromRow(row, BmobUser.class);
    }
}
