/*
 * A modal spinner dialog: an icon turning without end and an optional line of text on a dark
 * rounded panel. The views and the animation are made in onCreate, which runs on the first show,
 * so show and setContent first check whether they exist yet. dismiss stops and detaches the
 * animation, and the next show restarts it.
 */
package com.ixnevik.viewcustom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.tool.log.Logger;

public class LoadingDialog extends Dialog {
    private Context mContext = null;

    private LinearLayout llLoadingMain = null;
    private TextView tvLoadingContent = null;
    /**
     * Holds text given before the views exist. initStyle applies it once they do.
     */
    private String content = null;
    private ImageView ivLoadingIcon = null;
    private RotateAnimation mAnim = null;

    public LoadingDialog(Context context) {
        super(context);
        Logger.log("lhe", "LoadingDialog LoadingDialog");
        this.mContext = context;
    }

    /**
     * @param context  context
     * @param theme    style
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        Logger.log("lhe", "LoadingDialog LoadingDialog");
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("lhe", "LoadingDialog onCreate");
        initView();
        initStyle();
        initAnim();
        startAnimation();
    }

    private void initStyle() {
        /** 设置window背景为透明 */
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        llLoadingMain.setBackgroundResource(R.drawable.kkh_rounded_rectangle_black_5r);
        // 204 of 255 makes the panel 80% opaque.
        llLoadingMain.getBackground().setAlpha(204);
        tvLoadingContent.setTextColor(mContext.getResources().getColor(R.color.white));
        setContent(content);
        // Taps outside the panel do not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kkh_loading_dialog);
        llLoadingMain = (LinearLayout) findViewById(R.id.llLoadingMain);
        ivLoadingIcon = (ImageView) findViewById(R.id.ivLoadingIcon);
        tvLoadingContent = (TextView) findViewById(R.id.tvLoadingContent);
    }

    private void initAnim() {
        // One full turn about the icon's centre every 2000 ms at constant speed. A repeat count of
        // -1 is Animation.INFINITE, and a start time of -1 starts it on the first frame drawn.
        mAnim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setDuration(2000);
        mAnim.setRepeatCount(-1);
        mAnim.setRepeatMode(Animation.RESTART);
        mAnim.setStartTime(-1);
    }

    public void showDialog(String content) {
        Logger.log("lhe", "LoadingDialog showDialog content== " + content);
        setContent(content);
        show();
    }

    /**
     * Writes straight to the view when it exists, hiding the view for empty or null text.
     * Otherwise it keeps the text in the field for initStyle.
     */
    private void setContent(String content) {
        if (tvLoadingContent != null) {
            if (TextUtils.isEmpty(content)) {
                tvLoadingContent.setVisibility(View.GONE);
            } else {
                tvLoadingContent.setVisibility(View.VISIBLE);
                tvLoadingContent.setText(content);
            }
        } else {
            this.content = content;
        }
    }

    @Override
    public void dismiss() {
        // Before the first show there is no animation or icon yet. Clearing the icon's animation
        // detaches it, so the next show starts it again.
        if (mAnim != null) {
            mAnim.cancel();
        }
        if (ivLoadingIcon != null) {
            ivLoadingIcon.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Before the first show the icon is still null and this does nothing. super.show then runs
        // onCreate, which starts the animation itself.
        startAnimation();
        super.show();
    }

    private void startAnimation() {
        // An icon that still has an animation attached is left alone, so a running spin is not
        // restarted.
        if (ivLoadingIcon != null && mAnim != null && ivLoadingIcon.getAnimation() == null) {
            Logger.log("lhe", "LoadingDialog startAnimation");
            ivLoadingIcon.startAnimation(mAnim);
        }
    }

    /**
     * After this call, setContent no longer reaches the text view and only stores the text in the
     * field.
     */
    public void freeDialog() {
        mContext = null;
        tvLoadingContent = null;
    }
}
