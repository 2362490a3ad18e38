/*
 * Lets the user choose between two account types, records the choice with AppConfig.setLoginStatus
 * and opens LoginActivity, but on API 23 and later only once storage, camera and fine location
 * permissions are granted. initData requests them, and onRequestPermissionsResult removes each
 * granted one from permissionList, then re-requests, stops, or calls autoLogin. While any
 * permission remains, a tile tap opens the app's system settings, and returning from there
 * triggers another request.
 */
package com.ixnevik.view.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixnevik.R;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.tool.AppManager;
import com.ixnevik.viewcustom.ToastCommon;

import java.util.ArrayList;
import java.util.List;

public class AccountTypeActivity extends BaseActivity {

    private LinearLayout llHouseHoldMain;
    private LinearLayout llMasterMain;
    private TextView tvFeedAndHelp;

    /**
     * Starts at 0, so the first Back press is always more than 2000 ms after it and shows the exit
     * tip.
     */
    private long mPressedTime = 0;/* 定义按下 back 键的时间 */
    private static int PERMISSION_REQUEST = 0;
    private static int PERMISSION_REQUEST_SETTING = 1;
    /**
     * Holds the permissions not yet granted, in request order; it stays null below API 23, which
     * jumpToLogin and permissionRequest treat as nothing outstanding.
     */
    private List<String> permissionList = null;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_account_type_activity);

        llHouseHoldMain = (LinearLayout) findViewById(R.id.llHouseHoldMain);
        llMasterMain = (LinearLayout) findViewById(R.id.llMasterMain);
        tvFeedAndHelp = (TextView) findViewById(R.id.tvFeedAndHelp);

    }

    @Override
    public void initStyle() {
        setCanBack(false);
    }

    @Override
    public void initData() {
        if (Build.VERSION.SDK_INT >= 23) {
            //初始化
            permissionList = new ArrayList<String>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.CAMERA);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // The warning shows only while one of them is still missing.
            for (String permission : permissionList) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    showToast(mContext.getResources().getString(R.string.permission_request_open), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
                    break;
                }
            }
            // The request is made even when everything is already granted, so on these versions
            // autoLogin is reached only through the result callback.
            permissionRequest();
        } else {
            autoLogin();
        }
    }

    private void permissionRequest() {
        // The array keeps list order, so result index i matches list index i in
        // onRequestPermissionsResult.
        if (permissionList != null && permissionList.size() > 0) {
            String[] permissions = new String[permissionList.size()];
            int size = permissionList.size();
            for (int i = 0; i < size; i++) {
                permissions[i] = permissionList.get(i);
            }
            ActivityCompat.requestPermissions(AccountTypeActivity.this,
                    permissions,
                    PERMISSION_REQUEST);
        }
    }

    private void autoLogin() {
        if (GlobalState.account != null &&
                !TextUtils.isEmpty(GlobalState.account.getId())) {
            jumpToLogin(GlobalState.account.getAccountType());
        }
    }

    private void jumpToSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, PERMISSION_REQUEST_SETTING);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isNeverRequest = false;
        if (requestCode == PERMISSION_REQUEST) {
            // Walks backwards so that removing index i leaves the lower indices still to be
            // visited aligned with the results. Example: [write, read, camera, location] with only
            // read denied (rationale still allowed) removes 3, 2 and 0, leaving [read], which is
            // requested again.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //说明该权限被拒绝
                    // 用户拒绝并选择了“不再提示” 返回:false
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        // Denied with "don't ask again", so the loop stops here and no new request
                        // is made.
                        isNeverRequest = true;
                        break;
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //该权限被允许授权
                    permissionList.remove(i);
                }
            }
            // Any remaining permission blocks auto-login; a new request is made only when none was
            // permanently denied.
            if (permissionList != null && permissionList.size() != 0) {
                if (!isNeverRequest) {
                    permissionRequest();
                }
                return;
            }
            autoLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQUEST_SETTING) {
            permissionRequest();
        }
    }

    @Override
    public void initEvent() {
        llHouseHoldMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToLogin(0);
            }
        });
        llMasterMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToLogin(1);
            }
        });
        tvFeedAndHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAPI.openFeedbackActivity();
            }
        });

    }

    private void jumpToLogin(int accountType) {
        // Blocks navigation while permissions are outstanding and opens this app's details page in
        // system settings instead.
        if (permissionList != null && permissionList.size() != 0) {
            showToast(mContext.getResources().getString(R.string.permission_request_open), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
            jumpToSetting();
            return;
        }
        // The type is 0 from llHouseHoldMain, 1 from llMasterMain, or the stored account's type
        // from autoLogin; LoginActivity compares it with the stored account.
        AppConfig.setLoginStatus(accountType);
        startActivity(new Intent(AccountTypeActivity.this, LoginActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        long mNowTime = System.currentTimeMillis();/* 获取按下返回键时的时间：毫秒 */
        // Two presses within 2000 ms exit the app. For example, presses at 5000 and 6500 exit,
        // while a second press at 7500 only shows the tip again and restarts the window.
        if (mNowTime - mPressedTime > 2000) {
            showToast(mContext.getResources().getString(R.string.tips_exit_app), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
            mPressedTime = mNowTime;
        } else {
            AppManager.getInstance().exitApp(mContext);
        }
    }
}
