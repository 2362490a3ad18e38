/*
 * A dialog that asks for a line of text, with a title and a left and a right button. Setters may
 * be called before the dialog is first shown. Each one stores its value, and also writes it to the
 * view if onCreate has already built the views. onCreate copies the stored values over. The left
 * button reports a tap, and the right one passes the trimmed input to the listener.
 */
package com.ixnevik.viewcustom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevik.R;

public class AddressDetailInputDialog extends Dialog {
    private Context mContext = null;

    private TextView tvTitleContent = null;
    private TextView tvLeftContent = null;
    private TextView tvRightContent = null;
    private EditText etAddressDetailInput = null;

    private String titleContent = null;
    private String leftContent = null;
    private String rightContent = null;
    private String editTextHintContent = null;

    /**
     * Must be set before either button is tapped, because the click handlers call it without a
     * null test.
     */
    private OnDialogAddressDetailInputClickListener mOnDialogAddressDetailInputClickListener = null;

    public AddressDetailInputDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * @param context  context
     * @param theme    style
     */
    public AddressDetailInputDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initStyle and initEvent use the views it looks up.
        initView();
        initStyle();
        initEvent();
    }

    private void initView() {
        // requestWindowFeature has to come before setContentView, so it sits here ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kkh_address_detail_input_dialog);
        tvTitleContent = (TextView) findViewById(R.id.tvTitleContent);
        tvLeftContent = (TextView) findViewById(R.id.tvLeftContent);
        tvRightContent = (TextView) findViewById(R.id.tvRightContent);
        etAddressDetailInput = (EditText) findViewById(R.id.etAddressDetailInput);
    }

    private void initStyle() {
        /** 设置window背景为透明 */
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Null values are skipped so that the layout's own text stays. Values set before onCreate
        // are applied here.
        if (titleContent != null) {
            tvTitleContent.setText(titleContent);
        }
        if (leftContent != null) {
            tvLeftContent.setText(leftContent);
        }
        if (rightContent != null) {
            tvRightContent.setText(rightContent);
        }
        // The stored value goes in as the field's text, not its hint, so it can be edited and is
        // what the right tap returns if left unchanged.
        if (editTextHintContent != null) {
            etAddressDetailInput.setText(editTextHintContent);
        }
    }

    private void initEvent() {
        tvLeftContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDialogAddressDetailInputClickListener.onLeftClick();
            }
        });
        tvRightContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before it is passed on. For example, "  Room 3 " arrives as
                // "Room 3", and blank input arrives as an empty string.
                mOnDialogAddressDetailInputClickListener.onRightClick(etAddressDetailInput.getText().toString().trim());
            }
        });
    }

    /**
     * Unlike initStyle, a null here is written to the view once the view exists, which clears its
     * text.
     */
    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
        if (tvTitleContent != null) {
            tvTitleContent.setText(titleContent);
        }
    }

    public void setLeftContent(String leftContent) {
        this.leftContent = leftContent;
        if (tvLeftContent != null) {
            tvLeftContent.setText(leftContent);
        }
    }

    public void setEditTextHintContent(String editTextHintContent) {
        this.editTextHintContent = editTextHintContent;
        if (etAddressDetailInput != null) {
            etAddressDetailInput.setText(editTextHintContent);
        }
    }

    public void setRightContent(String rightContent) {
        this.rightContent = rightContent;
        if (tvRightContent != null) {
            tvRightContent.setText(rightContent);
        }
    }

    public void setOnDialogAddressDetailInputClickListener(OnDialogAddressDetailInputClickListener onDialogAddressDetailInputClickListener) {
        this.mOnDialogAddressDetailInputClickListener = onDialogAddressDetailInputClickListener;
    }

    public interface OnDialogAddressDetailInputClickListener {
        void onLeftClick();

        void onRightClick(String content);
    }
}
