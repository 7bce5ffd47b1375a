/*
 * Disables a button and counts down 60 seconds on its label, then restores the given text and
 * enables it again.
 */
package com.ixnelin.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的 60 秒倒计时，倒计时期间按钮不可点击
 */
public class TimeUtils {
    TextView button;
    String text;

    public TimeUtils(TextView button, String text) {
        this.button = button;
        this.text = text;
    }

    public void RunTimer() {
        button.setEnabled(false);
        // Ticks every second for 60 s; onFinish puts back the original label and re-enables the
        // button.
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. For example, 59400 ms left gives (59400+999)/1000 =
                // 60, not 59.
                button.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }
}
