package cn.bmob.v3;

import android.util.Log;

import java.util.Locale;
import java.util.Random;

import cn.bmob.v3.listener.QueryListener;

/**
 * Stand-in for Bmob's SMS service (no SMS gateway can be had here). requestSMSCode makes a random
 * six-digit code for the number, keeps it in the backend (see Bmob) for BmobUser.signOrLogin and
 * BmobUser.resetPasswordBySMSCode, and "sends" it by writing it to the Android log, tag BmobSMS.
 */
public class BmobSMS {

    private static final Random random = new Random();

    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        Bmob.data.smsCodes.put(phone, code);
        Bmob.save();
        Log.i("BmobSMS", "SMS code for " + phone + ": " + code);
        Bmob.reply(listener, random.nextInt(Integer.MAX_VALUE), null);
    }
}
