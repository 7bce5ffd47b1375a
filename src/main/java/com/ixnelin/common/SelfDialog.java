/*
 * Dialog with a title, a message and two buttons, all found once from selfdialog_layout in the
 * constructor. Callers fill in the text and attach yes and no callbacks through the setters, then
 * show the dialog. The buttons do not dismiss the dialog themselves, so each listener decides
 * whether to close it.
 */
package com.ixnelin.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixnelin.milizu.R;

/**
 * 自定义对话框：标题、内容、确定和取消按钮
 */
public class SelfDialog extends Dialog {
    TextView title;
    TextView message;
    Button yes;
    Button no;

    public SelfDialog(Context context) {
        super(context);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selfdialog_layout);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
        yes = (Button) findViewById(R.id.dialog_yes);
        no = (Button) findViewById(R.id.dialog_no);
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
     * into the layout's own title view, since the window title bar is hidden.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * Sets the button's label and its click action together.
     */
    public void setYesOnclickListener(String buttonText, final onYesOnclickListener listener) {
        yes.setText(buttonText);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String buttonText, final onNoOnclickListener listener) {
        no.setText(buttonText);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
