/*
 * A confirm-style dialog with a title, a message and up to two buttons, shown through showDialog.
 * showDialog stores the four strings and applies them. On the first show the views do not exist
 * yet, so onCreate applies the stored strings again through initData. setContent only turns parts
 * on, while dismiss hides them all and clears the strings, so each showDialog starts from a blank
 * dialog. The flag from setFlag is handed back with each button tap, so one listener can tell
 * dialogs apart.
 */
package com.ixnevik.viewcustom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.tool.log.Logger;

public class CommonDialog extends Dialog {
    private Context mContext = null;

    private TextView tvTitle = null;
    private TextView tvContent = null;
    private View vLine = null;
    private TextView tvButtonLeft = null;
    private TextView tvButtonRight = null;
    private OnCommonDialogClickListener mOnCommonDialogClickListener = null;

    private String title = null;
    private String content = null;
    private String leftBtStr = null;
    private String rightBtStr = null;
    /**
     * Caller-chosen value passed back unchanged in both click callbacks. It defaults to 0.
     */
    private int flag = 0;

    public CommonDialog(Context context) {
        super(context);
        Logger.log("lhe", "LoadingDialog LoadingDialog");
        this.mContext = context;
    }

    /**
     * @param context  context
     * @param theme    style
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
        Logger.log("lhe", "LoadingDialog LoadingDialog");
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initStyle();
        initEvent();
        // Runs last because setContent needs the views from initView. Before this point,
        // showDialog's own setContent call found the views null and skipped them.
        initData();
    }

    private void initData() {
        setContent(title, content, leftBtStr, rightBtStr);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kkh_common_dialog);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvButtonLeft = (TextView) findViewById(R.id.tvButtonLeft);
        tvButtonRight = (TextView) findViewById(R.id.tvButtonRight);
        vLine = findViewById(R.id.vLine);
    }

    private void initStyle() {
        /** 设置window背景为透明 */
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setOnCommonDialogClickListener(OnCommonDialogClickListener onCommonDialogClickListener) {
        this.mOnCommonDialogClickListener = onCommonDialogClickListener;
    }

    private void initEvent() {
        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener does nothing. The dialog is not dismissed here, so the
                // listener decides what happens.
                if (mOnCommonDialogClickListener != null) {
                    mOnCommonDialogClickListener.onLeftClick(flag);
                }
            }
        });
        tvButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommonDialogClickListener != null) {
                    mOnCommonDialogClickListener.onRightClick(flag);
                }
            }
        });
    }

    /**
     * A part is set and made visible only when its text is non-empty. An empty or null string
     * leaves that part as it was.
     */
    private void setContent(String title, String content, String leftBtStr, String rightBtStr) {
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
        if (tvButtonLeft != null && !TextUtils.isEmpty(leftBtStr)) {
            tvButtonLeft.setVisibility(View.VISIBLE);
            tvButtonLeft.setText(leftBtStr);
            // The divider follows the left button: it is shown with it and hidden when there is no
            // left text. For example, showDialog(t, c, null, "OK") hides the line.
            if (vLine != null) {
                vLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (vLine != null) {
                vLine.setVisibility(View.GONE);
            }
        }
        if (tvButtonRight != null && !TextUtils.isEmpty(rightBtStr)) {
            tvButtonRight.setVisibility(View.VISIBLE);
            tvButtonRight.setText(rightBtStr);
        }
    }

    public void showDialog(String title, String content, String leftBtStr, String rightBtStr) {
        this.title = title;
        this.content = content;
        this.leftBtStr = leftBtStr;
        this.rightBtStr = rightBtStr;
        // Before the first show the views are still null, so this applies nothing and show() then
        // creates them. On later calls it updates the live views.
        setContent(title, content, leftBtStr, rightBtStr);
        show();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        title = null;
        content = null;
        leftBtStr = null;
        rightBtStr = null;
        // A dialog never shown has no views yet.
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            tvButtonLeft.setVisibility(View.GONE);
            tvButtonRight.setVisibility(View.GONE);
        }
    }

    public interface OnCommonDialogClickListener {
        void onLeftClick(int flag);

        void onRightClick(int flag);
    }
}
