/*
 * Drives the master application form around three ID card images: hand-held, front and back.
 * detail() loads an existing application and copies its image urls into the three path fields. The
 * picture selector fills the same fields through onActivityResult, keyed by request code. submit()
 * and update() send the three paths with the typed ID number. Every UI effect goes through the
 * view, which destroy() clears, so each view helper checks it for null. Only one network handle is
 * kept, and each new call cancels the held one before replacing it.
 */
package com.ixnevik.presenter.masterApply;

import static com.ixnevik.session.ApiConstants.STATUS_SUCCESS;
import static com.ixnevik.session.ApiConstants.STATUS_FAILURE;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevik.R;
import com.ixnevik.bean.MasterApplyBean;
import com.ixnevik.contract.masterApply.MasterOperateContract;
import com.ixnevik.request.masterapply.MasterApplyDetailRequest;
import com.ixnevik.request.masterapply.MasterApplyRequest;
import com.ixnevik.request.masterapply.MasterApplyUpdateRequest;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetHandle.NetReturn;
import com.ixnevik.tool.net.NetHandle.NetReturn.Error;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.viewcustom.ToastCommon.ToastType;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br/> <strong>Application:</strong> ixnevik<br/> <strong>Class:</strong> MasterApplyPresenter.java<br/> <strong>Desc:</strong> 大师申请
 * 
 */
public class MasterApplyPresenter implements MasterOperateContract.Presenter {

	/** idCard hand type **/
	public static final int IDCARD_HAND = 0;
	/** idCard front type **/
	public static final int IDCARD_FRONT = 1;
	/** idCard back type **/
	public static final int IDCARD_BACK = 2;

	/**
	 * Read for string resources by detail, submit, update, toUpdate and checkPrecondition, and by
	 * the picture selector, so those calls expect it to be set, that is, made before destroy().
	 */
	private Activity activity = null;
	private MasterOperateContract.View view = null;
	/**
	 * The single in-flight request; detail, submit and update each call cancelRequest before
	 * assigning a new handle here, so only the latest one is held.
	 */
	private NetHandle request = null;
	/**
	 * Each path field holds either a local file from the picture selector or a url from the loaded
	 * bean; the lists sent to the server and read back in detail() use the order hand, front,
	 * back.
	 */
	private String idCardHandPath = null;
	private String idCardFrontPath = null;
	private String idCardBackPath = null;
	private MasterApplyBean masterApplyBean = null;
	/**
	 * Set only by toUpdate() and reported to the view through isUpdate().
	 */
	private boolean updating = false;

	/**
	 * A null view leaves the field null, so every view helper below does nothing.
	 */
	public MasterApplyPresenter(Activity activity, MasterOperateContract.View view) {
		this.activity = activity;
		if (view != null) {
			this.view = view;
			this.view.setPresenter(this);
		}
	}

	@Override
	public void cancelRequest(int requestType) {
		// requestType is ignored; the one held handle is cancelled and cleared.
		if (request != null) {
			NetScheduler.getInstance().cancel(request);
			request = null;
		}
	}

	@Override
	public void destroy() {
		// Cancels first, then drops the view and activity, after which the view helpers become
		// no-ops.
		cancelRequest(-1);
		this.view = null;
		this.activity = null;
	}

	@Override
	public void onBackPressed() {
		if (view != null) {
			view.onBackPressed();
		}
	}

	@Override
	public void detail() {
		// Passing false skips the image checks, and a missing network is shown as a load tip
		// instead of a toast.
		if (checkPrecondition(false)) {
			// The loading tip uses autoLoad false, while every failure tip in this method passes
			// true.
			showTips(activity.getResources().getString(R.string.tips_loading), false);
			cancelRequest(-1);
			request = NetScheduler.getInstance().requestWithPriority(new MasterApplyDetailRequest(GlobalState.account.getId()), NetPriority.normal).setCallback(new NetReturn() {

				@Override
				public void onSuccessful(Object obj) {
					// The reply is an array: [0] is the result code, [1] is the tip text, and [2]
					// is the bean on success. A null obj leaves code at STATUS_FAILURE, which is
					// handled as a failure.
					Object[] res = null;
					int code = STATUS_FAILURE;
					String tip = null;
					if (obj != null) {
						res = (Object[]) obj;
						code = (int) res[0];
						tip = (String) res[1];
						if (code == STATUS_SUCCESS) {
							// success
							masterApplyBean = (MasterApplyBean) res[2];
						}
					}
					// If the reply succeeds without a bean, the paths and click state keep their
					// current values and only refreshDetail runs.
					if (code == STATUS_SUCCESS) {
						// success
						if (masterApplyBean != null) {
							// Expects at least three urls, in the same hand, front, back order
							// that submit and update build.
							idCardHandPath = masterApplyBean.getIdCardUrlsList().get(0);
							idCardFrontPath = masterApplyBean.getIdCardUrlsList().get(1);
							idCardBackPath = masterApplyBean.getIdCardUrlsList().get(2);
							// 设置不可点击和标题
							setClickEnabled(false);
							// A loaded application locks the images and shows the edit prompt on
							// the button; toUpdate() reverses both.
							setSubmitText(activity.getResources().getString(R.string.click_to_edit));
						}
						refreshDetail();
					} else {
						// The server's tip is preferred; a null tip falls back to the generic
						// failed text.
						showTips(tip == null ? ApiConstants.getLoadErrorText(activity, Error.failed) : tip, true);
					}
				}

				@Override
				public void onError(NetReturn.Error type, int tag) {
					showTips(ApiConstants.getLoadErrorText(activity, type), true);
				}
			});
		}
	}

	private void showTips(String text, boolean autoLoad) {
		if (view != null) {
			view.showLoadTips(text, autoLoad);
		}
	}

	@Override
	public void submit(String idCardNumber) {
		// checkPrecondition(true) tests the images and the network first, so the ID number is
		// checked only after those pass.
		if (checkPrecondition(true)) {
			if (TextUtils.isEmpty(idCardNumber)) {
				showToast(activity.getResources().getString(R.string.input_identification_card_number), ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
			} else {
				showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
				cancelRequest(-1);
				// Index order must match the IDCARD constants so the server stores the images in
				// the order detail() reads them back.
				List<String> listIDCards = new ArrayList<>();
				listIDCards.add(idCardHandPath);
				listIDCards.add(idCardFrontPath);
				listIDCards.add(idCardBackPath);
				request = NetScheduler.getInstance().requestWithPriority(new MasterApplyRequest(GlobalState.account.getId(), idCardNumber, listIDCards), NetPriority.normal).setCallback(new NetReturn() {

					@Override
					public void onSuccessful(Object obj) {
						// Hidden before any branch, so every reply path closes the dialog.
						hideLoadingDialog();
						Object[] res = null;
						int code = STATUS_FAILURE;
						String tip = null;
						if (obj != null) {
							res = (Object[]) obj;
							code = (int) res[0];
							tip = (String) res[1];
						}
						if (code == STATUS_SUCCESS) {
							// success
							showToast(tip, ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
							// On success the screen is closed through the view's back handling.
							onBackPressed();
						} else {
							// error
							showToast(tip == null ? ApiConstants.getLoadErrorText(activity, Error.failed) : tip, ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onError(NetReturn.Error type, int tag) {
						hideLoadingDialog();
						showToast(ApiConstants.getLoadErrorText(activity, type), ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
					}
				});
			}
		}
	}

	@Override
	public void update(String idCardNumber) {
		if (checkPrecondition(true)) {
			// As in submit, the number is needed too.
			if (TextUtils.isEmpty(idCardNumber)) {
				showToast(activity.getResources().getString(R.string.input_identification_card_number), ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
				return;
			}
			// The steps follow submit; the update request also carries the loaded application's
			// id.
			showLoadingDialog(activity.getResources().getString(R.string.tips_submiting));
			cancelRequest(-1);
			List<String> listIDCards = new ArrayList<>();
			listIDCards.add(idCardHandPath);
			listIDCards.add(idCardFrontPath);
			listIDCards.add(idCardBackPath);
			// This uses the id of the bean loaded by detail(), so a bean must be present.
			request = NetScheduler.getInstance().requestWithPriority(new MasterApplyUpdateRequest(masterApplyBean.getId(), GlobalState.account.getId(), idCardNumber, listIDCards, true), NetPriority.normal).setCallback(new NetReturn() {

				@Override
				public void onSuccessful(Object obj) {
					hideLoadingDialog();
					Object[] res = null;
					int code = STATUS_FAILURE;
					String tip = null;
					if (obj != null) {
						res = (Object[]) obj;
						code = (int) res[0];
						tip = (String) res[1];
					}
					if (code == STATUS_SUCCESS) {
						showToast(tip, ToastType.SHOW_SUCCESS, Toast.LENGTH_SHORT);
						onBackPressed();
					} else {
						showToast(tip == null ? ApiConstants.getLoadErrorText(activity, Error.failed) : tip, ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onError(NetReturn.Error type, int tag) {
					hideLoadingDialog();
					showToast(ApiConstants.getLoadErrorText(activity, type), ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	@Override
	public void showLoadingDialog(String tip) {
		if (view != null) {
			view.showLoadingDialog(tip);
		}
	}

	@Override
	public void hideLoadingDialog() {
		if (view != null) {
			view.hideLoadingDialog();
		}
	}

	/**
	 * checkPrecondition.
	 * <br/> <strong>Title:</strong><br/><strong>Description:</strong> 检查身份证图片、网络等前提条件
	 * @param check 是否检查身份证图片
	 * @return 是否满足前提条件
	 */
	private boolean checkPrecondition(boolean check) {
		// res stays false unless the network check passes; each missing image returns early.
		// Example: check is true and the front path is empty, so the front prompt is toasted and
		// false returns without testing the network.
		boolean res = false;
		if (check) {
			if (TextUtils.isEmpty(idCardHandPath)) {
				showToast(activity.getResources().getString(R.string.master_apply_idcard_inhand), ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
				return res;
			} else if (TextUtils.isEmpty(idCardFrontPath)) {
				showToast(activity.getResources().getString(R.string.master_apply_idcard_front), ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
				return res;
			} else if (TextUtils.isEmpty(idCardBackPath)) {
				showToast(activity.getResources().getString(R.string.master_apply_idcard_back), ToastType.SHOW_WARN, Toast.LENGTH_SHORT);
				return res;
			}
		}
		if (!NetStateController.isConnected()) {
			// A toast is shown for submit and update, while the load area with autoLoad true is
			// used for detail().
			if (check) {
				showToast(ApiConstants.getLoadErrorText(activity, Error.no_net), ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
			} else {
				showTips(ApiConstants.getLoadErrorText(activity, Error.no_net), true);
			}
		} else {
			res = true;
		}
		return res;
	}

	@Override
	public void showToast(String tip, ToastType type, int duration) {
		if (view != null) {
			view.showToast(tip, type, duration);
		}
	}

	@Override
	public void jumpToSelectPicture(int requestType) {
		// requestType is passed to forResult and comes back as requestCode in onActivityResult,
		// where it selects which of the three paths to fill.
		PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).imageSpanCount(4)
				// 每行显示个数 int
				.selectionMode(1).previewImage(true).isCamera(true).imageFormat(".png")// 拍照保存图片格式后缀
				.isZoomAnim(true) // 图片列表点击 缩放效果
				.setOutputCameraPath(FileUtil.getDirPath("", FileType.img))// 自定义拍照保存路径
				.enableCrop(true)// 是否裁剪
				.compress(true)// 是否压缩
				.hideBottomControls(true)// 是否隐藏uCrop工具栏
				.isGif(true)// 是否显示gif图片
				.compressSavePath(FileUtil.getDirPath("", FileType.img))// 压缩图片保存地址
				.freeStyleCropEnabled(true)// 裁剪框是否可拖拽
				.showCropFrame(false)// 是否显示裁剪矩形边框
				.showCropGrid(false)// 是否显示裁剪矩形网格
				.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
				.minimumCompressSize(100)// 小于100kb的图片不压缩
				.synOrAsy(false)// 压缩图片开启同步/异步线程
				.rotateEnabled(true)// 裁剪是否可旋转图片
				.scaleEnabled(true)// 裁剪是否可放大缩小图片
				.forResult(requestType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results change nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
			if (selectList != null && selectList.size() > 0) {
				// Only the first selected item is used.
				LocalMedia media = selectList.get(0);
				if (media != null) {
					// 是否裁剪过
					String path = "";
					// Preference order is compressed path, then cropped path, then the original
					// path.
					if (media.isCompressed()) {
						// 压缩
						path = media.getCompressPath();
					} else if (media.isCut()) {
						// 裁剪
						path = media.getCutPath();
					} else {
						// 原图
						path = media.getPath();
					}
					// A request code that matches no IDCARD constant leaves all three paths
					// unchanged, but the view is still refreshed below.
					if (requestCode == IDCARD_HAND) {
						idCardHandPath = path;
					} else if (requestCode == IDCARD_FRONT) {
						idCardFrontPath = path;
					} else if (requestCode == IDCARD_BACK) {
						idCardBackPath = path;
					}
				}
				refreshDetail();
			}
		}
	}

	@Override
	public String getIDCardImg(int type) {
		// Any type other than FRONT or BACK returns the hand path; for example, getIDCardImg(7)
		// gives idCardHandPath.
		return type == IDCARD_FRONT ? idCardFrontPath : type == IDCARD_BACK ? idCardBackPath : idCardHandPath;
	}

	@Override
	public void jumpToPreviewPicture(int index) {

	}

	@Override
	public void toUpdate() {
		// Clearing the paths means all three images must be picked again before
		// checkPrecondition(true) passes, while masterApplyBean is kept so update() can send its
		// id.
		idCardHandPath = null;
		idCardFrontPath = null;
		idCardBackPath = null;
		refreshDetail();
		setSubmitText(activity.getResources().getString(R.string.submit));
		setClickEnabled(true);
		updating = true;
	}

	private void setSubmitText(String text) {
		if (view != null) {
			view.setBtSubmitContent(text);
		}
	}

	private void refreshDetail() {
		if (view != null) {
			view.updateDetail();
		}
	}

	private void setClickEnabled(boolean enable) {
		if (view != null) {
			view.setClickEnable(enable);
		}
	}

	@Override
	public MasterApplyBean getMasterApplyInfo() {
		// Holds the bean from the last successful detail() that carried one, and null before that.
		return masterApplyBean;
	}

	@Override
	public boolean isUpdate() {
		return updating;
	}

}
