/*
 * Drives the screen that creates a demand or republishes an existing one. It collects pictures, a
 * map location and a two-level service type into the DemandBean and the picture path list,
 * validates them, then sends either a create request or an update request. The constructor reads
 * the operate type and any existing bean from the launching Intent, and turns the bean's image
 * URLs into LocalMedia entries so the picture picker can show them as already selected. Results
 * from the picker, map selection and service-type selection come back through onActivityResult,
 * keyed by the REQUEST_ constants. These results change the shared imgList, localMediaList and
 * demandBean and refresh the view. Every view call is guarded, so once destroy clears the view
 * they do nothing.
 */
package com.ixnevik.presenter.demand;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.ixnevik.R;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.contract.demand.DemandReleaseContract;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.request.demand.DemandReleaseRequest;
import com.ixnevik.request.demand.DemandUpdateRequest;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 显示类Activity,基于 MVP模式 Presenter类 - 发布治愈需求Presenter类
 */

public class DemandReleasePresenter implements DemandReleaseContract.Presenter {

    private Activity                    activity                = null;                 //Activity
    private DemandReleaseContract.View  view                    = null;                 //View

    /**
     * Paths that are sent to the server. The code keeps this list in the same order and at the
     * same length as localMediaList, so deleteImg can remove one position from both.
     */
    private List<String>                imgList                 = null;                 //照片列表
    /**
     * The picker's selection. It is handed back to the picker as the preselection and used for
     * preview. It stays null until an existing bean has images or the picker returns a result.
     */
    private List<LocalMedia>            localMediaList          = null;                 //选择的本地照片列表
    public static final int MAX_SELECT_COUNT = 10;                                      //最大照片选择数量
    /**
     * Handle of the one outstanding request. cancelRequest cancels it, and each release replaces
     * it.
     */
    private NetHandle                   requestHandle           = null;                 //网络请求句柄
    private DemandBean                  demandBean              = null;                 //需求

    public static final String          EXTRA_OPERATE_TYPE      = "demand_operate_type";//操作类型
    /**
     * Set to true whenever the picker returns a result, and passed to DemandUpdateRequest.
     * createDemand does not use it.
     */
    private boolean picturesChanged = false;

    public static final int  OPERATE_NEW                   = 0;                    //操作类型-新建
    public static final int  OPERATE_EDIT                  = 1;                    //操作类型-编辑(基本信息)
    public static final int OPERATE_REPUBLISH = 2;//操作类型-重新发布
    public static final int REQUEST_PICTURE = 0;//请求码
    /**
     * Only OPERATE_REPUBLISH changes behaviour here: release sends an update for it and a create
     * for every other value. The field keeps OPERATE_NEW only when the activity has no Intent.
     */
    private int operateType = OPERATE_NEW;//操作类型
    public static final int REQUEST_POI = 1;// 请求码
    public static final int REQUEST_SERVER_TYPE = 2;// 请求码
    public static final String EXTRA_DEMAND_BEAN = "demand_bean";//Intent传递的数据

    /**
     * 初始化Presenter
     * @param activity  上下文
     * @param view View(可空)
     */
    public DemandReleasePresenter(Activity activity, DemandReleaseContract.View view){

        this.activity = activity;
        Intent intent = this.activity.getIntent();
        if (intent != null){
            // An Intent without the extra gives OPERATE_EDIT, not the field's OPERATE_NEW default.
            operateType = intent.getIntExtra(EXTRA_OPERATE_TYPE, OPERATE_EDIT);
            demandBean = (DemandBean) intent.getSerializableExtra(EXTRA_DEMAND_BEAN);
            // When no bean is passed, an empty one is created so the setters in onActivityResult
            // and the checks in release have an object to work on. imgList and localMediaList then
            // stay null.
            if (demandBean == null) {
                demandBean = new DemandBean();
            } else {
                imgList = demandBean.getImgList();
                int imgCount = imgList == null ? 0 : imgList.size();
                LocalMedia localMedia;
                // Each image URL becomes a LocalMedia holding only its path. For example, two
                // saved images give a two-element localMediaList that matches imgList position by
                // position.
                for (int i = 0; i < imgCount; i++) {
                    localMedia = new LocalMedia();//转化为LocalMedia类型，去适配遗留的图片选择功能
                    localMedia.setPath(imgList.get(i));
                    if (localMediaList == null) {
                        localMediaList = new ArrayList<>();
                    }
                    localMediaList.add(localMedia);
                }
            }
        }
        // The view may be null. It is stored and linked back to this presenter only when present.
        if (view != null) {
            this.view = view;
            this.view.setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int function) {

        // The function argument is ignored. Whatever request is outstanding is cancelled and the
        // handle is dropped, so a second call does nothing.
        if (requestHandle != null) {
            NetScheduler.getInstance().cancel(requestHandle);
            requestHandle = null;
        }
    }

    @Override
    public void destroy() {

        // Cancels any pending request, then drops the references to the view and the activity.
        cancelRequest(-1);
        view = null;
        activity = null;
    }

    @Override
    public List<String> getImgList() {
        return imgList;
    }

    @Override
    public void onBackPressed() {

        if (view != null) {
            view.onBackPressed();
        }
    }

    @Override
    public void showToast(String message, ToastCommon.ToastType toastType, int duration) {

        if (view != null) {
            view.showToast(message, toastType, duration);
        }
    }

    @Override
    public void showLoadingDialog(String message) {

        if (view != null) {
            view.showLoadingDialog(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK, or that come with null data, are ignored and leave all
        // state as it was.
        if (resultCode == Activity.RESULT_OK){
            if (data != null){
                if (requestCode == REQUEST_PICTURE) {
                    // Marked as changed even when the returned selection is empty.
                    picturesChanged = true;
                    localMediaList = PictureSelector.obtainMultipleResult(data);
                    if (localMediaList != null && localMediaList.size() > 0) {
                        if (imgList == null) {
                            imgList = new ArrayList<>();
                        } else {
                            imgList.clear();
                        }
                        LocalMedia localMedia;
                        for (int i = 0; i < localMediaList.size(); i++) {
                            localMedia = localMediaList.get(i);
                            // Each entry adds exactly one path: the compressed file first, then
                            // the cropped file, then the original. This keeps imgList the same
                            // length and order as localMediaList. For example, a photo that was
                            // both cropped and compressed adds its compress path.
                            if (localMedia.isCompressed()) {
                                imgList.add(localMedia.getCompressPath());
                            } else if (localMedia.isCut()) {
                                imgList.add(localMedia.getCutPath());
                            }else {
                                imgList.add(localMedia.getPath());
                            }
                        }
                    }
                    updateAdapter();
                } else if (requestCode == REQUEST_POI) {
                    // Copies the chosen POI's province, city and district names and codes into the
                    // bean, along with the detail address from the extras. Coordinates are stored
                    // as strings by concatenation, so a longitude of 116.4 becomes "116.4".
                    PoiItem poiItem = data.getParcelableExtra(MapSelectActivity.POI_ITEM_SELECT);
                    demandBean.setProvinceName(poiItem.getProvinceName());
                    demandBean.setProvinceId(poiItem.getProvinceCode());
                    demandBean.setCityName(poiItem.getCityName());
                    demandBean.setCityId(poiItem.getCityCode());
                    demandBean.setDistrictName(poiItem.getAdName());
                    demandBean.setDistrictId(poiItem.getAdCode());
                    demandBean.setLongitude("" + poiItem.getLatLonPoint().getLongitude());
                    demandBean.setLatitude("" + poiItem.getLatLonPoint().getLatitude());
                    String detailAddress = data.getStringExtra(MapSelectActivity.ADDRESS_DETAIL);
                    demandBean.setLocationPrecise(detailAddress);
                    updateDetail(false);
                } else if (requestCode == REQUEST_SERVER_TYPE) {
                    // Both levels are stored even if the extras hold null. release later rejects
                    // the form unless both levels are set.
                    ServerTypeBean stGroup = (ServerTypeBean) data.getSerializableExtra(ServerTypeSelectPresenter.GROUP_SELECT_KEY);
                    demandBean.setStGroup(stGroup);
                    ServerTypeBean stChild = (ServerTypeBean) data.getSerializableExtra(ServerTypeSelectPresenter.CHILD_SELECT_KEY);
                    demandBean.setStChild(stChild);
                    updateDetail(false);
                }
            }
        }
    }

    @Override
    public void updateAdapter() {

        if (view != null) {
            view.updateAdapter();
        }
    }

    @Override
    public void hideLoadingDialog() {

        if (view != null) {
            view.hideLoadingDialog();
        }
    }

    @Override
    public void release(final String title, String content, String priceMax) {

        // The checks run in order and only the first failure is shown: title, content, at least
        // one picture, both service-type levels, then the precise address. priceMax is not
        // checked. For example, empty content with no pictures shows only the content tip.
        if (TextUtils.isEmpty(title)) {
            showToast(activity.getResources().getString(R.string.demand_title_input_tips), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(content)) {
            showToast(activity.getResources().getString(R.string.demand_content_input_tips), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        } else if (imgList == null || imgList.size() == 0){
            showToast(activity.getResources().getString(R.string.image_add_tips), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        } else if (demandBean.getStGroup() == null || demandBean.getStChild() == null){
            showToast(activity.getResources().getString(R.string.server_type_select_tips), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(demandBean.getLocationPrecise())){
            showToast(activity.getResources().getString(R.string.address_detail_input_tips), ToastCommon.ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
        } else {

            // When offline, nothing is sent and only the no-network message appears.
            if (NetStateController.isConnected()){

                showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
                // Any earlier request is cancelled before the new one starts, so requestHandle
                // refers to a single request.
                cancelRequest(-1);

                if (operateType == OPERATE_REPUBLISH) {
                    updateDemand(title, content, priceMax);//更新需求
                } else {
                    createDemand(title, content, priceMax);//创建需求
                }
            } else {

                showToast(ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.no_net), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 更新需求(重新发布需求)
     */
    private void updateDemand(final String title, final String content, final String priceMax){

        // GlobalState.account is dereferenced without a null check.
        final String userId = GlobalState.account.getId();
        DemandUpdateRequest request = new DemandUpdateRequest(userId, title, content, priceMax, imgList, picturesChanged, demandBean);
        requestHandle = NetScheduler.getInstance().requestWithPriority(request, NetPriority.normal)
                .setCallback(new NetHandle.NetReturn() {
                    @Override
                    public void onSuccessful(Object data) {

                        hideLoadingDialog();

                        String message;
                        // The code starts as failure, so a null response is reported as a failed
                        // submission.
                        int code = ApiConstants.STATUS_FAILURE;

                        List<String> pictureList = null;

                        if (data != null) {

                            // The response array is [code, message, demandId, pictureList].
                            // Indexes 2 and 3 are read only when code is STATUS_SUCCESS.
                            Object[] dataArray = (Object[]) data;
                            code = (int) dataArray[0];
                            message = (String) dataArray[1];

                            if (code == ApiConstants.STATUS_SUCCESS) {
                                String demandId = (String) dataArray[2];
                                pictureList = (List<String>) dataArray[3];
                            }
                        } else {
                            message = null;
                        }

                        if (code == ApiConstants.STATUS_SUCCESS) {

                            // On success, the edited values and the server's picture list are
                            // written into the bean. The bean is then returned as the activity
                            // result, and the screen closes through onBackPressed.
                            demandBean.setTitle(title);
                            demandBean.setContent(content);
                            // The priceMax string is parsed as a long, for example
                            // "300" becomes 300. An empty priceMax keeps the previous price.
                            if (!TextUtils.isEmpty(priceMax)){
                                demandBean.setPriceMax(Long.parseLong(priceMax));
                            }
                            demandBean.setImgList(pictureList);
                            Intent intent = new Intent();
                            intent.putExtra(DemandReleasePresenter.EXTRA_DEMAND_BEAN, demandBean);
                            activity.setResult(Activity.RESULT_OK, intent);

                            showToast(message, ToastCommon.ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
                            onBackPressed();
                        } else {


                            // A failure that carries no server message falls back to the generic
                            // failed text.
                            showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed) :
                                    message, ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(NetHandle.NetReturn.Error error, int responseCode) {

                        // Transport errors also hide the dialog first, then show the text that
                        // ApiConstants gives for that error.
                        hideLoadingDialog();

                        showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 创建需求
     */
    private void createDemand(final String title, String content, String priceMax){

        String userId = GlobalState.account.getId();
        DemandReleaseRequest request = new DemandReleaseRequest(userId, title, content, priceMax, imgList, demandBean);
        requestHandle = NetScheduler.getInstance().requestWithPriority(request, NetPriority.normal)
                .setCallback(new NetHandle.NetReturn() {
                    @Override
                    public void onSuccessful(Object data) {

                        hideLoadingDialog();

                        String message = null;
                        int code = ApiConstants.STATUS_FAILURE;

                        String demandId;
                        List<String> pictureList = null;

                        if (data != null) {

                            Object[] dataArray = (Object[]) data;
                            code = (int) dataArray[0];
                            message = (String) dataArray[1];

                            if (code == ApiConstants.STATUS_SUCCESS) {
                                demandId = (String) dataArray[2];
                                pictureList = (List<String>) dataArray[3];
                            }
                        }

                        // Unlike updateDemand, success here does not change demandBean or set an
                        // activity result. It only shows the server message and goes back.
                        if (code == ApiConstants.STATUS_SUCCESS) {

                            showToast(message, ToastCommon.ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
                            onBackPressed();
                        } else {

                            // As in updateDemand, a null message falls back to the generic failed
                            // text.
                            showToast(message == null ? ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed)
                                    : message, ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(NetHandle.NetReturn.Error error, int responseCode) {

                        hideLoadingDialog();
                        showToast(ApiConstants.getLoadErrorText(activity, error), ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void jumpToSelectPicture() {
        // Opens the gallery for up to MAX_SELECT_COUNT images, with camera, cropping and
        // compression turned on. The current localMediaList is passed as the preselection. Camera
        // shots and compressed files are saved in the same img folder from FileUtil. The result
        // arrives in onActivityResult with REQUEST_PICTURE.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(MAX_SELECT_COUNT)// 最大图片选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath(FileUtil.getFilePath("", FileType.img))// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .hideBottomControls(true)// 隐藏uCrop工具栏
                .isGif(true)// 是否显示gif图片
                .compressSavePath(FileUtil.getFilePath("", FileType.img))//压缩图片保存地址
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .selectionMedia(localMediaList)// 是否传入已选图片
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .minimumCompressSize(100)// 小于多少kb的图片不压缩
                .synOrAsy(false)//同步true或异步false 压缩 默认同步
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(REQUEST_PICTURE);//结果回调onActivityResult code
    }

    @Override
    public void jumpToPreviewPicture(int position) {
        // Preview reads localMediaList, so position is an index into that list.
        PictureSelector.create(activity).externalPicturePreview(position, localMediaList);
    }

    @Override
    public void deleteImg(int position) {

        // The same position is removed from both lists. A position past the end of a list leaves
        // that list unchanged; for example, position 3 with two images changes nothing.
        if (imgList != null && imgList.size() > position) {
            imgList.remove(position);
        }
        if (localMediaList != null && localMediaList.size() > position) {
            localMediaList.remove(position);
        }
        // The adapter is refreshed even when nothing was removed.
        updateAdapter();
    }

    @Override
    public void updateDetail(boolean isUpdateItem) {

        if (view != null) {
            view.updateDetail(isUpdateItem);
        }
    }

    @Override
    public DemandBean getDemandBean() {
        return demandBean;
    }
    @Override
    public int getOperateType() {
        return operateType;
    }
}
