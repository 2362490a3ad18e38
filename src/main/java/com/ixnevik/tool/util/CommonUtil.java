/*
 * Static helpers for the app's screens that build display text from account, server-type, gender
 * and price data using string resources. They also start dialer, market, browser and
 * account-screen intents, compare dotted version strings and check installed packages. The class
 * keeps no state of its own; exitAccount resets the account held in GlobalState, and
 * jumpToAppMarket falls back to openInBrowser with GlobalState's store URL when the market intent
 * cannot start.
 */
package com.ixnevik.tool.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.ixnevik.KkHereApplication;
import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.session.GlobalState;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.AppManager;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.view.account.AccountTypeActivity;

import java.util.List;

public class CommonUtil {
    public static void measureView(View view) {
        // Size 0 with mode 0 (UNSPECIFIED) lets the view take its preferred size, which can then
        // be read from getMeasuredWidth and getMeasuredHeight.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
    }

    public static void dialPhone(Context pActivity, String pPhoneNo) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + pPhoneNo));
        pActivity.startActivity(intent);
    }

    /**
     * A null s1 gives an empty string; s2 is appended after an underscore only when it is present
     * and named differently, so names A and B give "A_B", while A and A give "A".
     */
    public static String joinServerTypeNames(ServerTypeBean s1, ServerTypeBean s2) {
        String name = "";
        if (s1 != null) {
            if (s2 != null && !TextUtils.equals(s1.getName(), s2.getName())) {
                name = s1.getName() + "_" + s2.getName();
            } else {
                name = s1.getName();
            }
        }
        return name;
    }

    public static String getAccountAddress(Context pActivity, AccountBean accountBean) {
        String address = "";
        // All four parts are required; if the bean is null or any part is empty, the address_none
        // resource is returned instead.
        if (accountBean == null || TextUtils.isEmpty(accountBean.getProvinceName()) || TextUtils.isEmpty(accountBean.getCityName()) ||
                TextUtils.isEmpty(accountBean.getDistrictName()) || TextUtils.isEmpty(accountBean.getLocationPrecise())) {
            address = pActivity.getResources().getString(R.string.address_none);
        } else {
            String locationPrecise = accountBean.getLocationPrecise();
            // When the province and city names match, the name is written once: province P, city
            // P, district D and detail L give "PD L", while city C gives "PCD L".
            String area = TextUtils.equals(accountBean.getProvinceName(), accountBean.getCityName()) ? accountBean.getProvinceName() :
                    accountBean.getProvinceName() + accountBean.getCityName();
            String location = area + accountBean.getDistrictName() + " " + locationPrecise;
            address = location;
        }
        return address;
    }

    public static Drawable getScaledDrawable(Context pContext, int pResId) {
        Drawable drawable = ContextCompat.getDrawable(pContext, pResId);
        // Bounds are one eighth of the intrinsic size using integer division, so 100x60 becomes
        // 12x7.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 8, drawable.getIntrinsicHeight() / 8);
        return drawable;
    }

    /**
     * serverTypeIds is a comma list of "first-nested" pairs. Nested id "1" names the top-level
     * type itself, and any other nested id is looked up under its first id. For example, "3-1,3-7"
     * gives the name of type 3, a comma, then the name of nested type 7 under 3.
     */
    public static String getServerTypeNames(Context pActivity, ServerTypeData serverTypeData, String serverTypeIds) {
        String serverTypeNames = "";
        if (serverTypeData == null || TextUtils.isEmpty(serverTypeIds)) {
            serverTypeNames = pActivity.getResources().getString(R.string.server_type_none);
        } else {
            String[] serverTypeIdList = serverTypeIds.split(",");
            for (int i = 0; i < serverTypeIdList.length; i++) {
                String serverTypeIds2 = serverTypeIdList[i];
                // Empty entries, such as one after a trailing comma, are skipped; every other
                // entry must contain a '-', and both of its ids must be present in the maps.
                if (TextUtils.isEmpty(serverTypeIds2)) {
                    continue;
                }
                String[] serverTypeIdArr = serverTypeIds2.split("-");
                String firstServerTypeId = serverTypeIdArr[0];
                String nestServerTypeId = serverTypeIdArr[1];
                String serverTypeName;
                if (TextUtils.equals("1", nestServerTypeId)) {
                    serverTypeName = serverTypeData.getServerTypeMap().get(firstServerTypeId).getName();
                } else {
                    ServerTypeBean serverTypeBean = serverTypeData.getNestedServerTypeMap().get(firstServerTypeId).get(nestServerTypeId);
                    serverTypeName = serverTypeBean.getName();
                }
                // A comma is added only after a name has been collected, so the result has no
                // leading separator.
                serverTypeNames = TextUtils.isEmpty(serverTypeNames) ? serverTypeNames : serverTypeNames + ",";
                serverTypeNames = serverTypeNames + serverTypeName;
            }
        }
        return serverTypeNames;
    }

    public static String getGenderText(Context pActivity, int pGender) {
        String genderText;
        // Gender 1 is male and 2 is female; any other value, including 0, shows the secret text.
        if (pGender == 1) {
            genderText = pActivity.getResources().getString(R.string.male);
        } else if (pGender == 2) {
            genderText = pActivity.getResources().getString(R.string.female);
        } else {
            genderText = pActivity.getResources().getString(R.string.secret);
        }
        return genderText;
    }

    public static void exitAccount(Context pActivity) {
        Logger.log("kkhere", "CommonUtil exitAccount");
        // Open activities are finished and the global account reset before the account-type screen
        // starts; FLAG_ACTIVITY_NEW_TASK lets that start succeed from a non-activity context.
        AppManager.getInstance().finishAllActivities();
        if (GlobalState.account != null) {
            GlobalState.account.resetDate();
        }
        Intent register = new Intent(KkHereApplication.getInstance(), AccountTypeActivity.class);
        register.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pActivity.startActivity(register);
    }

    /**
     * Returns 1 when versionTarget is newer, -1 when it is older, and 0 when they are equal or
     * either is empty. Parts split on dots are compared as integers, so "1.2.10" against "1.2.9"
     * gives 1, and a non-numeric part throws NumberFormatException.
     */
    public static int compareVersion(String versionTarget, String versionCurrent) {
        Logger.log("kkhere", "CommonUtil compareVersion versionTarget== " + versionTarget + " versionCurrent== " + versionCurrent);
        int versionCompare;
        if (TextUtils.isEmpty(versionTarget) || TextUtils.isEmpty(versionCurrent)) {
            versionCompare = 0;
        } else {
            if (versionTarget.equals(versionCurrent)) {
                versionCompare = 0;
            } else {
                String[] versionTargetArr = versionTarget.split("\\.");
                String[] versionCurrentArr = versionCurrent.split("\\.");
                int minLen = Math.min(versionTargetArr.length, versionCurrentArr.length);
                int diff = 0;
                int index = 0;
                for (index = 0; index < minLen; index++) {
                    diff = Integer.parseInt(versionTargetArr[index]) - Integer.parseInt(versionCurrentArr[index]);
                    if (diff != 0) {
                        break;
                    }
                }
                if (diff != 0) {
                    versionCompare = diff > 0 ? 1 : -1;
                } else {
                    // equal common prefix: any non-zero extra part decides
                    for (index = index; index < versionTargetArr.length; index++) {
                        if (Integer.parseInt(versionTargetArr[index]) > 0) {
                            return 1;
                        }
                    }
                    // The previous loop leaves index at the target length, which equals minLen
                    // whenever current is the longer array, so only current's extra parts are
                    // checked: "1.2" against "1.2.1" gives -1, and against "1.2.0" gives 0.
                    for (index = index; index < versionCurrentArr.length; index++) {
                        if (Integer.parseInt(versionCurrentArr[index]) > 0) {
                            return -1;
                        }
                    }
                    versionCompare = 0;
                }
            }
        }
        return versionCompare;
    }

    public static void jumpToAppMarket(Context pContext, String packageName) {
        Logger.log("kkhere", "ScoreCommon jumpToAppMarket packageName== " + packageName);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start the market intent, such as no app handling the market scheme, falls
        // back to opening GlobalState.appStoreUrl in a browser.
        try {
            pContext.startActivity(goToMarket);
        } catch (Exception e) {
            openInBrowser(pContext, GlobalState.appStoreUrl);
        }
    }

    public static void openInBrowser(Context pContext, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Failures are not caught here, so they reach the caller, including when this runs as
        // jumpToAppMarket's fallback.
        pContext.startActivity(intent);
    }

    public static boolean isAppInstalled(Context pContext, String appPackageName) {
        PackageManager pm = pContext.getPackageManager();
        boolean installed;
        // Flag 0 requests plain package info; the whole list is scanned and names are compared
        // ignoring case.
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        installed = false;
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packageInfo = packList.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(appPackageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    public static String getPriceText(Context pContext, long price) {
        String textVal;
        // A price of -1 selects the price_face_deal text; any other value, zero or negative
        // included, is printed unchanged after price_max and the yuan sign, so 200 gives price_max
        // followed by "¥：200".
        if (price != -1) {
            textVal = pContext.getResources().getString(R.string.price_max) + "\u00a5：" + price;
        } else {
            textVal = pContext.getResources().getString(R.string.price_face_deal);
        }
        return textVal;
    }
}
