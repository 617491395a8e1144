/*
 * A custom-themed dialog with a title, a message, up to two labelled buttons, an optional SNS
 * button and an optional edit field, all looked up once in the constructor. The title falls back
 * to the app name, and only the exit-confirm message makes the dialog uncancelable. Callers set up
 * buttons after construction: an empty label hides a button and a null listener makes it just
 * dismiss. changeMessage rewrites the texts later but leaves empty values unchanged.
 */
package jp.co.alnevo.arivia;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogCommon extends Dialog {
    private TextView mTextTitle;
    private TextView mTextMessage;
    private LinearLayout mButtonLeft;
    private LinearLayout mButtonRight;
    private TextView mButtonLeftText;
    private TextView mButtonRightText;
    private Button mButtonSns;
    private EditText mEditText;

    public DialogCommon(Context context, String message) {
        this(context, null, message);
    }

    public DialogCommon(Context context, String title, String message) {
        super(context, R.style.Theme_CustomDialog);
        setContentView(R.layout.dialog_common);
        // Outside touches never close it, so only the buttons, or back when cancelable, can
        // dismiss it.
        setCanceledOnTouchOutside(false);

        // 終了確認メッセージの場合はキャンセル不可にする
        if (context.getString(R.string.dlg_exit_message2).equals(message)) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        mTextTitle = (TextView)findViewById(R.id.dialog_common_text_title);
        // A null title shows the app name, but an empty string is shown as given.
        if (title == null) {
            mTextTitle.setText(R.string.app_name);
        } else {
            mTextTitle.setText(title);
        }

        mTextMessage = (TextView)findViewById(R.id.dialog_common_text_message);
        mTextMessage.setText(message);

        mButtonLeft = (LinearLayout)findViewById(R.id.dialog_common_layout_btn_left);
        mButtonRight = (LinearLayout)findViewById(R.id.dialog_common_layout_btn_right);
        mButtonLeftText = (TextView)findViewById(R.id.dialog_common_text_btn_left);
        mButtonRightText = (TextView)findViewById(R.id.dialog_common_text_btn_right);
        mButtonSns = (Button)findViewById(R.id.dialog_common_button_sns);
        mEditText = (EditText)findViewById(R.id.dialog_common_edit);
    }

    public void setButtonLeft(String name, View.OnClickListener clickListener) {
        // name must not be null here, since equals runs before setButton's emptiness check. The
        // side image is shown only for the exact "yes" label and is never hidden again here.
        if (name.equals(getContext().getString(R.string.yes))) {
            findViewById(R.id.dialog_common_image_btn_left).setVisibility(View.VISIBLE);
        }

        setButton(mButtonLeft, mButtonLeftText, name, clickListener);
    }

    public void setButtonRight(String name, View.OnClickListener clickListener) {
        if (name.equals(getContext().getString(R.string.no))) {
            findViewById(R.id.dialog_common_image_btn_right).setVisibility(View.VISIBLE);
        }
        setButton(mButtonRight, mButtonRightText, name, clickListener);
    }

    private void setButton(LinearLayout button, TextView buttonText, String name, View.OnClickListener clickListener) {
        // A null or empty label hides the button with GONE, so it takes no space. Any earlier
        // listener stays attached.
        if (!TextUtils.isEmpty(name)) {
            button.setVisibility(View.VISIBLE);
            buttonText.setText(name);
            if (clickListener != null) {
                button.setOnClickListener(clickListener);
            } else {
                // Without a listener, the button just dismisses the dialog.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the SNS button and sets its listener. The int overload changes only visibility and
     * keeps any listener.
     */
    public void visibleSnsButton(View.OnClickListener clickListener) {
        mButtonSns.setVisibility(View.VISIBLE);
        mButtonSns.setOnClickListener(clickListener);
    }

    public void visibleSnsButton(int visibility) {
        mButtonSns.setVisibility(visibility);
    }

    /**
     * Shows the edit field with the given text; getEditText later returns whatever the user left
     * in it.
     */
    public void visibleEditText(String snsNote) {
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setText(snsNote);
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    public void changeMessage(String message) {
        changeMessage(null, message);
    }

    /**
     * Empty values are skipped, so this can change the texts but cannot clear them.
     */
    public void changeMessage(String title, String message) {
        if (!TextUtils.isEmpty(title)) {
            mTextTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            mTextMessage.setText(message);
        }
    }
}
