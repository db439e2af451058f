/*
 * Stand-in for the cocos2d-x engine's edit box dialog: shows the title and an edit field with the
 * text given, and keeps the maximum length.
 */
package org.cocos2dx.editorbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Ignores input mode, flag and return type and only stores the maximum length; the cocos2d-x
 * dialog applies all four to its field.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
    private final String mTitle;
    private final String mMessage;
    private final int mMaxLength;
    private EditText mInput;

    public Cocos2dxEditBoxDialog(Context context, String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
        super(context);
        mTitle = title;
        mMessage = message;
        mMaxLength = maxLength;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        layout.addView(title);
        mInput = new EditText(getContext());
        mInput.setText(mMessage);
        layout.addView(mInput);
        setContentView(layout);
    }

    public String getTitle() {
        return mTitle;
    }

    public EditText getInput() {
        return mInput;
    }

    public int getMaxLength() {
        return mMaxLength;
    }
}
