/*
 * Drives a screen that creates, edits or deletes a server-type application made of a text, a group
 * and child type, and a list of image paths. The constructor reads the operate type and an
 * optional existing ServerTypeApplyBean from the launching Intent, and mirrors the bean's image
 * paths into LocalMedia items. From then on imgList and mediaList are kept index-aligned as the
 * picker returns results or images are deleted. submit and delete validate input, check
 * connectivity, show a loading dialog and send one request through NetScheduler, holding its
 * handle so that a newer request or destroy can cancel it. On success the bean and the performed
 * operation are put into the activity result, and the screen is closed through the view.
 */
package com.ixnevik.presenter.serverType;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.servertype.ServerTypeApplyRequest;
import com.ixnevik.servertype.ServerTypeDeleteRequest;
import com.ixnevik.servertype.ServerTypeUpdateRequest;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.contract.serverType.ServerTypeOperateContract;
import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.viewcustom.ToastCommon;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeOperatePresenter implements ServerTypeOperateContract.Presenter{

    /**
     * Intent extra key carrying one of the OPERATE_TYPE_* values, both when this screen is
     * launched and in the result it returns.
     */
    public static final String EXTRA_OPERATE_TYPE = "server_type_operate_type";
    /**
     * Only OPERATE_TYPE_UPDATE changes behaviour in submit; every other value sends an apply
     * request, while OPERATE_TYPE_MODIFY and OPERATE_TYPE_DELETE are only written into results.
     */
    public static final int OPERATE_TYPE_UPDATE = 0;
    public static final int OPERATE_TYPE_APPLY = 1;
    public static final int OPERATE_TYPE_MODIFY = 2 ;
    public static final int OPERATE_TYPE_DELETE = 3;

    /**
     * Request codes matched in onActivityResult to tell picked pictures apart from a selected
     * group and child type.
     */
    public static final int REQUEST_PICTURE = 0;
    public static final int REQUEST_SELECT_TYPE = 1;
    /**
     * Upper bound on how many pictures the gallery picker lets the user hold in one selection.
     */
    public static final int MAX_IMAGE_COUNT = 10;

    public static final String EXTRA_APPLY_BEAN = "apply_bean";

    private Activity activity = null;
    private ServerTypeOperateContract.View view = null;

    /**
     * Handle of the request in flight, or null; only one is tracked, so cancelRequest runs before
     * each new request is stored here.
     */
    private NetHandle netHandle = null;
    /**
     * Image paths sent with the request; entry i belongs to entry i of mediaList, which deleteImg
     * relies on.
     */
    private List<String> imgList = null;
    /**
     * LocalMedia items handed to the picker as the current selection and to the preview; stays
     * null until an image exists.
     */
    private List<LocalMedia> mediaList = null;
    private ServerTypeApplyBean applyBean = null;
    /**
     * Becomes true after any successful return from the picture picker, is passed with the update
     * request and is never reset.
     */
    private boolean imgChanged = false;
    /**
     * Stays OPERATE_TYPE_UPDATE only when the activity has no Intent; with an Intent but no extra,
     * the constructor falls back to OPERATE_TYPE_APPLY.
     */
    private int operateType = OPERATE_TYPE_UPDATE;

    public ServerTypeOperatePresenter(Activity activity, ServerTypeOperateContract.View view){
        this.activity = activity;
        Intent intent = this.activity.getIntent();
        if(intent != null){
            operateType = intent.getIntExtra(EXTRA_OPERATE_TYPE,OPERATE_TYPE_APPLY);
            applyBean = (ServerTypeApplyBean)intent.getSerializableExtra(EXTRA_APPLY_BEAN);
            // When an Intent is present, a missing bean is replaced by a fresh one, so applyBean
            // is non-null afterwards and both image lists stay null until pictures are picked.
            if(applyBean == null){
                applyBean = new ServerTypeApplyBean();
            }else{
                // Existing paths are wrapped as LocalMedia with only the path set, so the picker
                // shows them as already selected and the preview can open them; an empty list
                // leaves mediaList null.
                imgList = applyBean.getImgList();
                for(int i=0;i<(imgList == null ? 0 :imgList.size()); i++){
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(imgList.get(i));
                    if(mediaList == null){
                        mediaList = new ArrayList<>();
                    }
                    mediaList.add(localMedia);
                }
            }
        }

        // The presenter registers with the view only when one is given; every forwarding method
        // below checks view for null, so UI calls without a view are dropped.
        if(view != null){
            this.view = view;
            this.view .setPresenter(this);
        }
    }

    @Override
    public void cancelRequest(int requestType) {
        //requestType is ignored; any pending request is cancelled
        if(netHandle != null){
            NetScheduler.getInstance().cancel(netHandle);
            netHandle = null;
        }
    }

    @Override
    public void destroy() {
        // Cancels any pending request before the references are dropped, since the network
        // callbacks use activity to build error text and to set the result.
        cancelRequest(-1);
        view = null;
        activity = null;
    }

    @Override
    public void onBackPressed() {
        if(view != null){
            view.onBackPressed();
        }
    }

    @Override
    public void showToast(String txt, ToastCommon.ToastType toastType, int duration) {
        if(view != null){
            view.showToast(txt,toastType,duration);
        }
    }

    @Override
    public void showLoadingDialog(String text) {
        if(view != null){
            view.showLoadingDialog(text);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if(view != null){
            view.hideLoadingDialog();
        }
    }

    @Override
    public void updateAdapter() {
        if(view != null){
            view.updateAdapter();
        }
    }

    @Override
    public List<String> getImgList() {
        return imgList;
    }

    @Override
    public void deleteImg(int position) {
        // The size checks keep an out-of-range position from throwing, and removing the same index
        // from both lists keeps them paired; e.g. with three images, deleteImg(1) leaves the
        // former entries 0 and 2.
        if(imgList != null && imgList.size()>position){
            imgList.remove(position);
        }

        if(mediaList != null && mediaList.size()>position){
            mediaList.remove(position);
        }
        updateAdapter();
    }

    @Override
    public void jumpToSelectPicture() {
        // Opens the gallery with mediaList preselected, so a new pick replaces the whole selection
        // rather than adding to it; camera shots, crops and compressed copies go under the app's
        // image directory, and the outcome arrives in onActivityResult as REQUEST_PICTURE.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(MAX_IMAGE_COUNT)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .setOutputCameraPath(FileUtil.getFilePath("", FileType.img))
                .enableCrop(true)
                .compress(true)
                .hideBottomControls(true)
                .isGif(true)
                .compressSavePath(FileUtil.getFilePath("", FileType.img))
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .selectionMedia(mediaList)
                .previewEggs(true)
                .minimumCompressSize(100)
                .synOrAsy(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(REQUEST_PICTURE);
    }

    @Override
    public void jumpToPreviewPicture(int position) {
        // Preview starts at position within mediaList, whose indices match those of imgList.
        PictureSelector.create(activity).externalPicturePreview(position, mediaList);
    }

    @Override
    public void submit(String accountId, String content) {
        // Checks run in a fixed order (content, at least one image, a chosen group and child type,
        // then connectivity), and the first failure shows its warning and stops before any request
        // is built.
        if(TextUtils.isEmpty(content)){
            showToast(activity.getResources().getString(R.string.st_apply_content_input_tips), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
            return;
        }

        if(imgList == null || imgList.size() == 0){
            showToast(activity.getResources().getString(R.string.image_add_tips), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
            return;
        }

        if(applyBean.getStGroup() == null || applyBean.getStChild() == null){
            showToast(activity.getResources().getString(R.string.server_type_select_tips), ToastCommon.ToastType.SHOW_WARN,Toast.LENGTH_SHORT);
            return;
        }

        //if no network,show toast
        if(!NetStateController.isConnected()){
            showToast(ApiConstants.getLoadErrorText(activity,NetHandle.NetReturn.Error.no_net), ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            return;
        }

        // The loading dialog is shown before the old request is cancelled; every callback path of
        // the new request hides it again.
        showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
        cancelRequest(-1);

        // Content and images are written into applyBean first, because the request builders read
        // them back from the bean.
        applyBean.setContent(content);
        applyBean.setImgList(imgList);

        if(operateType == OPERATE_TYPE_UPDATE){
            sendUpdateRequest(accountId);
        }else{
            sendApplyRequest(accountId);
        }
    }

    private void sendApplyRequest(String accountId){
        //send request to server
        ServerTypeApplyRequest request = new ServerTypeApplyRequest(accountId,applyBean.getStGroup().getId(),applyBean.getStChild().getId(),applyBean.getContent(),applyBean.getImgList());

        // The callback receives an Object[] holding the Integer result code at index 0 and the
        // message at 1, and on success the new id at 2 and the state time at 3; a null response
        // keeps resultCode at STATUS_FAILURE and so takes the failure branch.
        netHandle = NetScheduler.getInstance().requestWithPriority(request, NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object json) {
                hideLoadingDialog();

                int resultCode = ApiConstants.STATUS_FAILURE;
                String tips = null;
                Object[] params = null;
                if(json != null) {
                    params = (Object[])json;
                    resultCode = (Integer)params[0];
                    tips = (String)params[1];
                }

                if(resultCode == ApiConstants.STATUS_SUCCESS){
                    // On success the bean gets state 2 plus the server id and time, and is
                    // returned tagged OPERATE_TYPE_APPLY before the view handles back navigation.
                    applyBean.setState(2);
                    applyBean.setId((String)params[2]);
                    applyBean.setStateTime((String)params[3]);
                    showToast(tips, ToastCommon.ToastType.SHOW_SUCCESS,Toast.LENGTH_SHORT);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_OPERATE_TYPE,OPERATE_TYPE_APPLY);
                    data.putExtra(EXTRA_APPLY_BEAN,applyBean);
                    activity.setResult(Activity.RESULT_OK, data);
                    onBackPressed();
                }else{
                    // A failure response without a message falls back to the generic failed text.
                    if(tips == null){
                        tips = ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed);
                    }
                    showToast(tips, ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int errCode) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity,error), ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            }
        });
    }

    private void sendUpdateRequest(String accountId) {
        // The update request differs from apply by sending the bean's existing id and imgChanged;
        // on success only params[2], the state time, is read, and the result is tagged
        // OPERATE_TYPE_MODIFY.
        ServerTypeUpdateRequest request = new ServerTypeUpdateRequest(accountId,applyBean.getId(),applyBean.getStGroup().getId(),applyBean.getStChild().getId(),applyBean.getContent(),applyBean.getImgList(),imgChanged);
        netHandle = NetScheduler.getInstance().requestWithPriority(request, NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object json) {
                hideLoadingDialog();

                int resultCode = ApiConstants.STATUS_FAILURE;
                String tips = null;
                Object[] params = null;
                if(json != null) {
                    params = (Object[])json;
                    resultCode = (Integer)params[0];
                    tips = (String)params[1];
                }

                if(resultCode == ApiConstants.STATUS_SUCCESS){
                    showToast(tips, ToastCommon.ToastType.SHOW_SUCCESS,Toast.LENGTH_SHORT);
                    Intent data = new Intent();
                    applyBean.setStateTime((String)params[2]);
                    data.putExtra(EXTRA_APPLY_BEAN,applyBean);
                    data.putExtra(EXTRA_OPERATE_TYPE,OPERATE_TYPE_MODIFY);
                    activity.setResult(Activity.RESULT_OK, data);
                    onBackPressed();
                }else{
                    if(tips == null){
                        tips = ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed);
                    }
                    showToast(tips, ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int errCode) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity,error), ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void delete(String accountId) {
        //if no network,show toast
        if(!NetStateController.isConnected()){
            showToast(ApiConstants.getLoadErrorText(activity,NetHandle.NetReturn.Error.no_net), ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            return;
        }

        showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
        cancelRequest(-1);

        //send request to server
        ServerTypeDeleteRequest request = new ServerTypeDeleteRequest(accountId,applyBean.getId(),applyBean.getStGroup().getId(),applyBean.getStChild().getId());
        netHandle = NetScheduler.getInstance().requestWithPriority(request, NetPriority.normal).setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object json) {
                hideLoadingDialog();

                int resultCode = ApiConstants.STATUS_FAILURE;
                String tips = null;
                Object[] params = null;
                if(json != null) {
                    params = (Object[])json;
                    resultCode = (Integer)params[0];
                    tips = (String)params[1];
                }

                if(resultCode == ApiConstants.STATUS_SUCCESS){
                    showToast(tips, ToastCommon.ToastType.SHOW_SUCCESS,Toast.LENGTH_SHORT);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_APPLY_BEAN,applyBean);
                    data.putExtra(EXTRA_OPERATE_TYPE,OPERATE_TYPE_DELETE);
                    activity.setResult(Activity.RESULT_OK, data);
                    onBackPressed();
                }else{
                    if(tips == null){
                        tips = ApiConstants.getLoadErrorText(activity, NetHandle.NetReturn.Error.failed);
                    }
                    showToast(tips, ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(NetHandle.NetReturn.Error error, int errCode) {
                hideLoadingDialog();
                showToast(ApiConstants.getLoadErrorText(activity,error), ToastCommon.ToastType.SHOW_FAILURE,Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results leave all state unchanged.
        if(resultCode != Activity.RESULT_OK || data == null){
            return;
        }
        switch(requestCode){
            case REQUEST_PICTURE:
                // imgChanged is set even when the picker returns no items; in that case imgList
                // keeps its old paths while mediaList takes the returned value.
                imgChanged = true;
                mediaList = PictureSelector.obtainMultipleResult(data);
                if (mediaList != null && mediaList.size()>0) {
                    if(imgList == null){
                        imgList = new ArrayList<>();
                    }else{
                        imgList.clear();
                    }

                    for(int i=0;i<mediaList.size(); i++){
                        LocalMedia localMedia = mediaList.get(i);
                        // For each path, the compressed file wins over the cropped one, and the
                        // cropped one over the original; e.g. an item that was both cropped and
                        // compressed contributes its compress path.
                        if(localMedia.isCompressed()){
                            imgList.add(localMedia.getCompressPath());
                        }else if(localMedia.isCut()){
                            imgList.add(localMedia.getCutPath());
                        }else{
                            imgList.add(localMedia.getPath());
                        }
                    }
                }
                updateAdapter();
                break;
            case REQUEST_SELECT_TYPE:
                // Group and child are stored as returned, even if null, which submit later
                // rejects; the view is then refreshed with isOperate false.
                ServerTypeBean group = (ServerTypeBean)data.getSerializableExtra(ServerTypeSelectPresenter.GROUP_SELECT_KEY);
                ServerTypeBean child = (ServerTypeBean)data.getSerializableExtra(ServerTypeSelectPresenter.CHILD_SELECT_KEY);
                applyBean.setStGroup(group);
                applyBean.setStChild(child);
                updateDetail(false);
                break;
        }
    }

    @Override
    public void updateDetail(boolean isOperate) {
        if(view != null){
            view.updateDetail(isOperate);
        }
    }

    @Override
    public ServerTypeApplyBean getApplyBean() {
        return applyBean;
    }

    @Override
    public int getOperateType(){
        return operateType;
    }
}
