/*
 * Builds a focusable PopupWindow from one layout through Builder. The constructor inflates the
 * layout at the chosen size and clears the background. It applies the touch and animation options
 * and hands the inflated view once to ViewInterface. When the background alpha is below 1 and the
 * context is an Activity, it dims that activity's window until the popup is dismissed.
 */
package com.ixnevik.viewcustom.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made from one layout. While it shows, the activity behind it can be dimmed.
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * Called once with the inflated layout, to find its views and set their listeners.
     */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private CommonPopupWindow(final Builder builder) {
        // Because the layout is inflated with a null parent, its root layout params are ignored,
        // and the size comes only from builder.width and builder.height.
        super(LayoutInflater.from(builder.context).inflate(builder.layoutResId, null), builder.width, builder.height);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(builder.outsideTouchable);
        // A value of 0 means no style was chosen, so the platform's default animation is kept.
        if (builder.animationStyle != 0) {
            setAnimationStyle(builder.animationStyle);
        }
        if (builder.viewInterface != null) {
            builder.viewInterface.getChildView(getContentView(), builder.layoutResId);
        }
        // Dimming starts here at build time, not when the popup is shown. With alpha 1 or more, or
        // with a context that is not an Activity, the window is left alone and no dismiss listener
        // is set.
        if (builder.backgroundAlpha < 1 && builder.context instanceof Activity) {
            final Activity activity = (Activity) builder.context;
            setWindowAlpha(activity, builder.backgroundAlpha);
            // This listener is what restores alpha 1, so an OnDismissListener set later on the
            // popup takes its place.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(activity, 1f);
                }
            });
        }
    }

    /**
     * The changed params have to be written back with setAttributes for the new alpha to take
     * effect.
     */
    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width = -2;
        private int height = -2;
        /**
         * The default of 1 turns dimming off in the constructor.
         */
        private float backgroundAlpha = 1f;
        private int animationStyle;
        private boolean outsideTouchable = true;
        private ViewInterface viewInterface;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This must be called before build, because layoutResId otherwise stays 0 and inflating
         * resource 0 throws.
         */
        public Builder setContentView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        /**
         * -1 is MATCH_PARENT, -2 WRAP_CONTENT.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * 0 (black) to 1 (unchanged): how much of the activity behind shows while the popup is up.
         */
        public Builder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setViewInterface(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        /**
         * Each call makes a new window, inflating the layout again and, when dimming, lowering the
         * activity's alpha again.
         */
        public CommonPopupWindow build() {
            return new CommonPopupWindow(this);
        }
    }
}
