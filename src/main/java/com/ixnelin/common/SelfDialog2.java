package com.ixnelin.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixnelin.milizu.R;

/**
 * 自定义对话框：标题、内容和一个确定按钮
 */
public class SelfDialog2 extends Dialog {
    TextView title;
    TextView message;
    Button yes;

    public SelfDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selfdialog2_layout);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
        yes = (Button) findViewById(R.id.dialog_yes);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setYesOnclickListener(String buttonText, final onYesOnclickListener listener) {
        yes.setText(buttonText);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
