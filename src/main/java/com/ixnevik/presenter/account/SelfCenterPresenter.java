/*
 * Lets the user edit their own profile: nickname, sex, introduction, an avatar picked through
 * PictureSelector and an address returned by MapSelectActivity. The picker results arrive in
 * onActivityResult and are held in avatarLocalPath, selectedPoi and addressDetail until update
 * sends them, with the text fields, as one UpdateRequest. On STATUS_SUCCESS the stored
 * GlobalState.account is updated and saved, the activity result is set to RESULT_OK with isUpdate,
 * and the screen goes back through the view. Each call to the view is guarded by a null check, so
 * these calls do nothing after destroy.
 */
package com.ixnevik.presenter.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.ixnevik.R;
import com.ixnevik.contract.account.SelfCenterContract;
import com.ixnevik.request.account.UpdateRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.view.map.MapSelectActivity;
import com.ixnevik.viewcustom.ToastCommon;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class SelfCenterPresenter implements SelfCenterContract.Presenter {
    /**
     * Request codes 0 and 1, matched in onActivityResult. Only the avatar code starts an activity
     * in this class; the address code must be the one used to launch MapSelectActivity.
     */
    public static final int REQUEST_PICK_AVATAR = 0;
    public static final int REQUEST_PICK_ADDRESS = REQUEST_PICK_AVATAR + 1;

    /**
     * Extra put into the result intent, always true, after a successful update.
     */
    public static final String KEY_IS_UPDATE = "isUpdate";

    private SelfCenterContract.View view = null;
    private Activity activity = null;

    /**
     * Handle of the update in flight, or null when there is none; only one update is tracked at a
     * time.
     */
    private NetHandle updateRequest = null;

    /**
     * The picked POI and detail text stay set after a failed or offline update, so a retry sends
     * them again.
     */
    private PoiItem selectedPoi = null;
    private String avatarLocalPath = null;
    private String addressDetail = null;//详细位置

    /**
     * The activity is stored even when view is null; it supplies string resources, the picture
     * selector and setResult.
     */
    public SelfCenterPresenter(Activity activity, SelfCenterContract.View view) {
        this.activity = activity;
        if (view != null) {
            this.view = view;

            this.view.setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int requestType) {
        if (updateRequest != null) {
            NetScheduler.getInstance().cancel(updateRequest);
            updateRequest = null;
        }
    }

    @Override
    public void destroy() {
        cancelRequest(-1);

        view = null;
        activity = null;
    }

    @Override
    public void onBackPressed() {
        if (view != null) {
            view.onBackPressed();
        }
    }

    @Override
    public void update(String accountId, String nickName, String sex, String introduction) {
        // The account id is not part of this check. A request goes out only if nickName, sex,
        // introduction, a picked address or a picked avatar is set.
        if (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(sex) && TextUtils.isEmpty(introduction)
                && selectedPoi == null && TextUtils.isEmpty(avatarLocalPath)) {
            showToast(activity.getResources().getString(R.string.change_info_first_please), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        } else if (NetStateController.isConnected()) {
            // The dialog is shown before the earlier request is cancelled; the new callbacks hide
            // it again.
            showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));

            // Drops any earlier update so that updateRequest refers only to the request started
            // here.
            cancelRequest(-1);

            // The request carries the current pick state. The success result is read as an
            // Object[] of status code, message and avatar URL.
            updateRequest = NetScheduler.getInstance().requestWithPriority(new UpdateRequest(accountId, nickName, sex, introduction, selectedPoi, addressDetail, avatarLocalPath), NetPriority.normal).
                setCallback(new NetHandle.NetReturn() {
                    @Override
                    public void onSuccessful(Object object) {
                        // A null result keeps these defaults: STATUS_FAILURE with no message,
                        // which shows the generic failed text and changes nothing locally.
                        int code = ApiConstants.STATUS_FAILURE;
                        String msg = null;
                        String pic = null;

                        if (object != null) {
                            Object[] result = (Object[]) object;
                            code = (int) result[0];
                            msg = (String) result[1];
                            pic = (String) result[2];
                        }

                        // The dialog is hidden before the toast, on success and on failure.
                        hideLoadingDialog();
                        showToast(msg == null?ApiConstants.getLoadErrorText(activity, Error.failed):msg, code == ApiConstants.STATUS_SUCCESS ? ToastCommon.ToastType.SHOW_SUCCESS : ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);

                        // The local account changes only after the server reports STATUS_SUCCESS.
                        // Fields left empty in the form keep their stored values.
                        if (code == ApiConstants.STATUS_SUCCESS) {//修改成功
                            //同步本地信息
                            if (GlobalState.account != null) {
                                if (!TextUtils.isEmpty(nickName)) {
                                    GlobalState.account.setName(nickName);
                                }

                                if (!TextUtils.isEmpty(sex)) {
                                    // sex must be a decimal integer string; for example "1" is
                                    // stored as 1.
                                    GlobalState.account.setSex(Integer.parseInt(sex));
                                }

                                if (!TextUtils.isEmpty(introduction)) {
                                    GlobalState.account.setIntroduction(introduction);
                                }

                                if (selectedPoi != null) {
                                    // Province, city and district are copied from the POI as code
                                    // and name pairs.
                                    GlobalState.account.setProvinceId(selectedPoi.getProvinceCode());
                                    GlobalState.account.setProvinceName(selectedPoi.getProvinceName());

                                    GlobalState.account.setCityId(selectedPoi.getCityCode());
                                    GlobalState.account.setCityName(selectedPoi.getCityName());

                                    GlobalState.account.setDistrictId(selectedPoi.getAdCode());
                                    GlobalState.account.setDistrictName(selectedPoi.getAdName());

                                    if (!TextUtils.isEmpty(addressDetail)) {
                                        GlobalState.account.setLocationPrecise(addressDetail);
                                    }

                                    // Coordinates are stored as strings; a longitude of 116.4
                                    // becomes "116.4".
                                    GlobalState.account.setLongitude(selectedPoi.getLatLonPoint().getLongitude() + "");
                                    GlobalState.account.setLatitude(selectedPoi.getLatLonPoint().getLatitude() + "");
                                }

                                // The avatar URL comes from index 2 of the server result, not from
                                // avatarLocalPath, and is set only when non-empty.
                                if (!TextUtils.isEmpty(pic)) {
                                    GlobalState.account.setAvatarUrl(pic);
                                }

                                // Saved once, after all the setters have run.
                                GlobalState.account.saveData();
                            }

                            Intent intent = new Intent();
                            intent.putExtra(KEY_IS_UPDATE, true);

                            // The result is set before the view closes the screen, so the caller
                            // receives isUpdate = true.
                            activity.setResult(Activity.RESULT_OK, intent);

                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Error error, int requestType) {
                        hideLoadingDialog();
                        // On a request error no local data changes and the picks stay for a retry.
                        showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                    }
                });
        } else {
            // Offline: no request is made and the dialog is never shown.
            showToast(activity.getResources().getString(R.string.tips_net_problem), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showToast(String text, ToastCommon.ToastType type, int duration) {
        if (view != null) {
            view.showToast(text, type, duration);
        }
    }

    @Override
    public void showLoadingDialog(String text) {
        if (view != null) {
            view.showLoadingDialog(text);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (view != null) {
            view.hideLoadingDialog();
        }
    }

    @Override
    public void jumpToSelectPicture() {
        // Opens an image-only gallery with single selection, a camera button, cropping and
        // compression; the chosen image returns under REQUEST_PICK_AVATAR.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(1) // 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath(FileUtil.getFilePath("", FileType.img))// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .hideBottomControls(true)// 是否显示uCrop工具栏
                .isGif(true)// 是否显示gif图片 true or false
                .compressSavePath(FileUtil.getFilePath("", FileType.img))//压缩图片保存地址
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(false)//同步true或异步false 压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(REQUEST_PICK_AVATAR);//结果回调onActivityResult code
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not RESULT_OK, or that has null data, is ignored and earlier picks
        // remain.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case REQUEST_PICK_AVATAR:
                        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                        if (result != null && result.size() > 0) {
                            LocalMedia media = result.get(0);
                            if (media != null) {
                                // The path is chosen in order compressed, then cropped, then
                                // original. A cropped and compressed image gives the compress
                                // path.
                                if (media.isCompressed()) {
                                    avatarLocalPath = media.getCompressPath();
                                } else if (media.isCut()) {
                                    avatarLocalPath = media.getCutPath();
                                } else {
                                    avatarLocalPath = media.getPath();
                                }

                                if (view != null) {
                                    view.updateAvatar();
                                }
                            }
                        }
                        break;

                    case REQUEST_PICK_ADDRESS:
                        // Both values are overwritten from the same intent; a missing extra yields
                        // null and clears the earlier value.
                        selectedPoi = (PoiItem) data.getParcelableExtra(MapSelectActivity.POI_ITEM_SELECT);
                        addressDetail = data.getStringExtra(MapSelectActivity.ADDRESS_DETAIL);
                        if (view != null) {
                            view.updateAddress();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public String getAddressDetail() {
        // The province is written once when it equals the city name. Province "P", city "C",
        // district "D" and detail "5 Road" give "P C D 5 Road"; no detail gives "P C D". With no
        // POI, only the detail is returned, which may be null.
        return selectedPoi != null ? (selectedPoi.getProvinceName().equals(selectedPoi.getCityName()) ? selectedPoi.getProvinceName() : (selectedPoi.getProvinceName() + " " + selectedPoi.getCityName())) + " " + selectedPoi.getAdName() + (addressDetail == null ? "" : " " + addressDetail) : addressDetail;
    }

    @Override
    public void updateSex(int sex) {
        if (view != null) {
            view.updateSex(sex);
        }
    }

    @Override
    public String getAvatarLocalPath() {
        // Null until an avatar has been picked.
        return avatarLocalPath;
    }
}
