/*
 * Couples the account center View with its Presenter. The View refreshes avatar, address and sex
 * when told to. The Presenter supplies the local avatar path and address detail as strings, opens
 * picture selection and receives activity results. It sends the account fields through update.
 */
package com.ixnevik.contract.account;

import android.content.Intent;

import com.ixnevik.base.BasePresenter;
import com.ixnevik.base.BaseView;
import com.ixnevik.viewcustom.ToastCommon;

/**
 * 功 能：账户中心界面的contract
 */
public interface SelfCenterContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        void updateAvatar();

        void updateAddress();

        void updateSex(int sex);
    }

    interface Presenter extends BasePresenter {

        void showLoadingDialog(String text);

        void hideLoadingDialog();

        String getAvatarLocalPath();

        String getAddressDetail();

        void jumpToSelectPicture();

        void showToast(String text, ToastCommon.ToastType type, int duration);

        void updateSex(int sex);

        /**
         * sex is a String here, while updateSex on both View and Presenter takes an int, so the
         * two forms are not interchangeable without conversion.
         */
        void update(String accountId, String nickName, String sex, String introduction);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
