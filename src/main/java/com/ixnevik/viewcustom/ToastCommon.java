/*
 * Shows a custom toast with a message and, for some types, a status icon, through one static entry
 * point. One Toast object is kept in a static field and reused across calls. The lock serialises
 * callers so that creation, view inflation and show run as one step. Each call inflates a fresh
 * view for the chosen type, sets it on the shared toast and shows it.
 */
package com.ixnevik.viewcustom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.R;

public class ToastCommon {
    //为true时复用同一个toast对象，否则先取消上一个toast再显示
    public static boolean reuseToast = true;

    public static enum ToastType { //定制toast的类型
        SHOW_JUST_TXT, //toast中只有文字，没有图标
        SHOW_SUCCESS,
        SHOW_FAILURE,
        SHOW_WARN,
        SHOW_HALF_TRANSLUCENT_CENTER
    }

    private static final String TAG = ToastCommon.class.getSimpleName();

    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The shared toast, built on first use with the application context and kept for later calls.
     */
    private static Toast toast = null;
    private static Object lock = new Object();

    /**
     * A null context returns at once. type must not be null, because the switch below dereferences
     * it. With reuseToast true, time only takes effect when the toast is first created: a later
     * LENGTH_LONG call keeps a first call's LENGTH_SHORT.
     */
    public static void show(Context context, String quiz, ToastType type, int time) {
        if (context == null) {
            return;
        }
        // The shared toast outlives screens, so it is built on the application, not the caller.
        context = context.getApplicationContext();
        synchronized (lock) {
            if (reuseToast) {
                if (toast == null) {
                    toast = Toast.makeText(context, "", time);
                }

            } else {
                // Cancels the toast on screen so that the new message replaces it, then applies
                // this call's duration.
                if (toast != null) {
                    toast.cancel();
                    toast.setDuration(time);
                } else {
                    toast = Toast.makeText(context, "", time);
                }
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = null;
            // This type uses its own layout with only a text view, so the icon and text colour
            // steps below are skipped.
            if (type == ToastType.SHOW_HALF_TRANSLUCENT_CENTER) {//显示半透明toast，居中
                toast.setGravity(Gravity.CENTER, 0, 0);
                toastView = inflater.inflate(R.layout.kkh_toast_common_translucent_view, null);
                TextView tvTranslucentMessage = (TextView) toastView.findViewById(R.id.tvTranslucentMessage);
                // Alpha 120 of 255 leaves the background about 47% opaque.
                tvTranslucentMessage.getBackground().setAlpha(120);//背景半透明
                tvTranslucentMessage.setText(quiz);
            } else {
                toast.setGravity(Gravity.CENTER, 0, 0);//居中
                toastView = inflater.inflate(R.layout.kkh_toast_common_black_view, null);
                toastView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kkh_rounded_rectangle_black_5r));//黑色圆角背景
                toastView.getBackground().setAlpha(204);//4/5不透明
                ImageView ivToastQuiz = (ImageView) toastView.findViewById(R.id.iv_toast_quiz);
                TextView tvToastQuiz = (TextView) toastView.findViewById(R.id.tv_toast_quiz);
                // 0 stands for no icon. SHOW_JUST_TXT keeps it, and the icon view is then hidden.
                int quizResId = 0;
                switch (type) {
                    case SHOW_FAILURE:
                        quizResId = R.drawable.kkh_toast_failure;
                        break;
                    case SHOW_SUCCESS:
                        quizResId = R.drawable.kkh_toast_success;
                        break;
                    case SHOW_WARN:
                        quizResId = R.drawable.kkh_toast_warn;
                        break;
                    case SHOW_JUST_TXT:
                        break;
                }
                if (quizResId != 0) {
                    ivToastQuiz.setBackgroundDrawable(context.getResources().getDrawable(quizResId));
                } else {
                    ivToastQuiz.setVisibility(View.GONE);
                }
                tvToastQuiz.setText(quiz);
                tvToastQuiz.setTextColor(context.getResources().getColor(R.color.white));
            }
            // The view is replaced on every call, so a reused toast always shows the latest
            // message and type.
            toast.setView(toastView);
            toast.show();
        }
    }
}
