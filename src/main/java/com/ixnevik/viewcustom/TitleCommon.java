/*
 * Builds a title bar by inflating one layout at construction and keeping references to its text,
 * icon and badge views. Callers then use the setters to fill in and reveal parts of the bar, and
 * the listener setters to attach click handlers to those parts. Most setters only turn a part on
 * and leave it unchanged on empty text or a non-positive id. setIconSecRight(int) and setRedPoint
 * also hide their part. The setters test a view for null before use, so a layout lacking an id
 * makes that setter do nothing.
 */
package com.ixnevik.viewcustom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.tool.glide.GlideUtil;

public class TitleCommon extends LinearLayout {

    /**
     * Kept from construction to inflate the layout and to resolve dimensions and drawables.
     */
    private Context mContext = null;

    /**
     * Root of the inflated bar. Every other view field is looked up inside it.
     */
    private FrameLayout flTitleMain = null;
    private TextView tvTitleLeft = null;
    private TextView tvTitleRight = null;
    private TextView tvTitleContent = null;
    private FrameLayout flIconLeft = null;
    private ImageView ivIconLeft = null;
    private LinearLayout llIconRight = null;
    private ImageView ivIconRight = null;
    private LinearLayout llIconSecRight = null;
    private ImageView ivIconSecRight = null;
    private TextView tvSmallRedPoint = null;
    private TextView tvRedPoint = null;
    private View vTitleBg = null;

    public TitleCommon(Context context) {
        super(context);
        init(context);
    }

    public TitleCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with a null parent drops the layout's own root size, so addView below supplies
        // full width and the height from R.dimen.title_height.
        flTitleMain = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kkh_title_common_view, null);
        // findViewById returns null when the id is not in the layout, and the setters below test
        // for that.
        tvTitleLeft = flTitleMain.findViewById(R.id.tvTitleLeft);
        tvTitleRight = flTitleMain.findViewById(R.id.tvTitleRight);
        tvTitleContent = flTitleMain.findViewById(R.id.tvTitleContent);
        flIconLeft = flTitleMain.findViewById(R.id.flIconLeft);
        ivIconLeft = flTitleMain.findViewById(R.id.ivIconLeft);
        llIconRight = flTitleMain.findViewById(R.id.llIconRight);
        ivIconRight = flTitleMain.findViewById(R.id.ivIconRight);
        llIconSecRight = flTitleMain.findViewById(R.id.llIconSecRight);
        ivIconSecRight = flTitleMain.findViewById(R.id.ivIconSecRight);
        tvSmallRedPoint = flTitleMain.findViewById(R.id.tvSmallRedPoint);
        tvRedPoint = flTitleMain.findViewById(R.id.tvRedPoint);
        vTitleBg = flTitleMain.findViewById(R.id.vTitleBg);
        // Clears any child first so that the inflated bar ends up as this layout's only child at
        // this point.
        removeAllViews();
        addView(flTitleMain, new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelOffset(R.dimen.title_height)));
    }

    public void setOnClickLeftListener(OnClickListener onClickListener) {
        if (tvTitleLeft != null) {
            tvTitleLeft.setOnClickListener(onClickListener);
        }
    }

    public void setOnClickContentListener(OnClickListener onClickListener) {
        if (tvTitleContent != null) {
            tvTitleContent.setOnClickListener(onClickListener);
        }
    }

    public void setOnClickRightListener(OnClickListener onClickListener) {
        if (tvTitleRight != null) {
            tvTitleRight.setOnClickListener(onClickListener);
        }
    }

    /**
     * Registers on the FrameLayout around the left icon rather than on the ImageView, so a tap
     * anywhere in that frame reaches the handler.
     */
    public void setOnClickIconLeftListener(OnClickListener onClickListener) {
        if (flIconLeft != null) {
            flIconLeft.setOnClickListener(onClickListener);
        }
    }

    public void setOnClickIconRightListener(OnClickListener onClickListener) {
        if (llIconRight != null) {
            llIconRight.setOnClickListener(onClickListener);
        }
    }

    public void setOnClickIconSecRightListener(OnClickListener onClickListener) {
        if (llIconSecRight != null) {
            llIconSecRight.setOnClickListener(onClickListener);
        }
    }

    /**
     * Empty or null text is ignored, and the current text and visibility stay as they were.
     */
    public void setTextLeft(String content) {
        if (tvTitleLeft != null && !TextUtils.isEmpty(content)) {
            tvTitleLeft.setVisibility(View.VISIBLE);
            tvTitleLeft.setText(content);
        }
    }

    /**
     * A resource id of 0 or less is ignored. A positive id reveals the left frame and sets the
     * drawable as the image view's background, not its source.
     */
    public void setIconLeft(int id) {
        if (ivIconLeft != null && id > 0) {
            flIconLeft.setVisibility(View.VISIBLE);
            ivIconLeft.setBackgroundDrawable(mContext.getResources().getDrawable(id));
        }
    }

    public void setIconRight(int id) {
        if (ivIconRight != null && id > 0) {
            llIconRight.setVisibility(View.VISIBLE);
            ivIconRight.setBackgroundDrawable(mContext.getResources().getDrawable(id));
        }
    }

    /**
     * Loads a remote image through GlideUtil and shows the round default avatar while loading and
     * on failure. An empty url is ignored.
     */
    public void setIconRight(Activity activity, String url) {
        if (ivIconRight != null && !TextUtils.isEmpty(url)) {
            llIconRight.setVisibility(View.VISIBLE);
            GlideUtil.display(activity, ivIconRight).prepare().placeholder(R.drawable.kkh_default_avatar_circle_icon).error(R.drawable.kkh_default_avatar_circle_icon).load(new String[]{url});
        }
    }

    /**
     * Unlike setIconRight, an id of 0 or less hides the second right icon's container, so passing
     * 0 removes it from the bar.
     */
    public void setIconSecRight(int id) {
        if (ivIconSecRight != null) {
            if (id > 0) {
                llIconSecRight.setVisibility(View.VISIBLE);
                ivIconSecRight.setBackgroundDrawable(mContext.getResources().getDrawable(id));
            } else {
                llIconSecRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The url form only reveals and loads, and never hides. It uses the generic default image both
     * as placeholder and as error image.
     */
    public void setIconSecRight(Activity activity, String url) {
        if (ivIconSecRight != null && !TextUtils.isEmpty(url)) {
            llIconSecRight.setVisibility(View.VISIBLE);
            GlideUtil.display(activity, ivIconSecRight).prepare().placeholder(R.drawable.kkh_img_default_icon).error(R.drawable.kkh_img_default_icon).load(new String[]{url});
        }
    }

    public void setTextContent(String content) {
        if (tvTitleContent != null && !TextUtils.isEmpty(content)) {
            tvTitleContent.setVisibility(View.VISIBLE);
            tvTitleContent.setText(content);
        }
    }

    public void setTextRight(String content) {
        if (tvTitleRight != null && !TextUtils.isEmpty(content)) {
            tvTitleRight.setVisibility(View.VISIBLE);
            tvTitleRight.setText(content);
        }
    }

    /**
     * Empty or null text hides the badge. Any other text shows it; for example, "3" makes the
     * badge visible showing 3.
     */
    public void setRedPoint(String content) {
        if (tvRedPoint != null) {
            if (TextUtils.isEmpty(content)) {
                tvRedPoint.setVisibility(View.GONE);
            } else {
                tvRedPoint.setVisibility(View.VISIBLE);
                tvRedPoint.setText(content);
            }
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it unchanged
     * to the small dot.
     */
    public void setSmallRedPointVisibility(int visibility) {
        if (tvSmallRedPoint != null) {
            tvSmallRedPoint.setVisibility(visibility);
        }
    }

    /**
     * Hands out the background view so callers can style it directly. It is null if the layout has
     * no vTitleBg.
     */
    public View getvTitleBg() {
        return vTitleBg;
    }

    /**
     * Returns the right icon container, the same view that setOnClickIconRightListener attaches
     * to.
     */
    public LinearLayout getLlIconRight() {
        return llIconRight;
    }
}
