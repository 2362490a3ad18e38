/*
 * Runs the screen where a user writes an application reason, attaches images in a grid and picks a
 * service type, then submits or deletes the application. initConfig builds a
 * ServerTypeOperatePresenter, and the presenter field is filled only through the view's
 * setPresenter callback. initData and the click handlers then use presenter without null checks,
 * so that binding must already have happened. User actions go to the presenter, and the presenter
 * answers through the anonymous Contract.View, whose widget-touching methods post their work to
 * the "main" thread. onDestroy destroys and clears the presenter, which is why the later callbacks
 * null-check it.
 */
package com.ixnevik.view.serverType;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.adapter.ImageAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.contract.serverType.ServerTypeOperateContract;
import com.ixnevik.presenter.serverType.ServerTypeOperatePresenter;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.GridViewInsideSV;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;

public class ServerTypeOperateActivity extends BaseActivity {
    /**
     * Assigned only in bindPresenter, and reset to null in onDestroy after destroy() is called.
     */
    private ServerTypeOperateContract.Presenter presenter;

    /**
     * Created on the first updateAdapter call; every later call only hands the adapter the current
     * image list.
     */
    private ImageAdapter mImageAdapter = null;

    //控件
    private TitleCommon tcTitle;
    private GridViewInsideSV gvImage;
    private EditText etContent;
    private LinearLayout llServerType;
    private TextView tvServerType;
    private TextView tvSubmit;

    /**
     * 初始化配置信息
     * 创建P层，P层通过setPresenter回调绑定到本页面
     */
    @Override
    protected void initConfig(){
        super.initConfig();
        new ServerTypeOperatePresenter(this, getServerTypeOperateView());
    }

    @Override
    protected void cancelLoadingDialog() {
        super.cancelLoadingDialog();
        if (presenter != null) {
            // Dismissing the loading dialog also cancels the presenter's pending request; the null
            // check covers a dialog cancelled after onDestroy has cleared presenter.
            presenter.cancelRequest(-1);
        }
    }

    /**
     * 初始化View
     * 控制显示布局文件
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_server_type_operate_activity);
        tcTitle = findViewById(R.id.tcTitle);
        etContent = findViewById(R.id.etContent);
        gvImage = findViewById(R.id.gvImage);
        llServerType = findViewById(R.id.llServerType);
        tvServerType = findViewById(R.id.tvServerType);
        tvSubmit = findViewById(R.id.tvSubmit);
    }

    /**
     * 初始化View样式
     */
    @Override
    public void initStyle() {
        tcTitle.setTextContent(mContext.getResources().getString(R.string.server_type_apply));
        tcTitle.setIconLeft(R.drawable.kkh_back_icon);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Operate type 0 fills the form from the stored application, with edit layout and
        // state-based locking; for any other type only the image grid is set up.
        if(presenter.getOperateType() == 0){
            presenter.updateDetail(true);
        }
        presenter.updateAdapter();
    }

    /**
     * 初始化View事件
     * 用于绑定View点击事件
     */
    @Override
    public void initEvent() {
        //顶部返回按钮监听事件
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });
        //顶部删除按钮监听事件
        tcTitle.setOnClickIconRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown with flag -1; its right button leads to rightClickDialog, which sends the
                // delete request.
                showDialog(mContext.getResources().getString(R.string.st_apply_content_delete_tips), null, mContext.getResources().getString(R.string.cancel), mContext.getResources().getString(R.string.delete), true, false,-1);
            }
        });
        //图片集按钮监听事件
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions inside the image list open a preview of that image, and any position
                // past its end, such as the add cell, opens the picker. With 2 images, positions 0
                // and 1 preview and position 2 selects. A null list sends every tap to the picker.
                if(presenter.getImgList() != null && position < presenter.getImgList().size()){
                    presenter.jumpToPreviewPicture(position);
                }else{
                    presenter.jumpToSelectPicture();
                }
            }
        });
        //选择服务类型按钮事件
        llServerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is keyed by the select presenter's own constant, so both screens use
                // the same name for it.
                Intent intent = new Intent(ServerTypeOperateActivity.this, ServerTypeSelectActivity.class);
                intent.putExtra(ServerTypeSelectPresenter.SHOW_TOTAL_KEY, false);
                // The request code comes back through onActivityResult, which forwards it to the
                // presenter unchanged.
                startActivityForResult(intent, ServerTypeOperatePresenter.REQUEST_SELECT_TYPE);
            }
        });
        //确认提交按钮事件
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed, so whitespace-only input reaches submit as an empty
                // string. GlobalState.account is dereferenced directly and must be set before this
                // click.
                presenter.submit(GlobalState.account.getId(), etContent.getText().toString().trim());
            }
        });
    }

    /**
     * 对话框右侧按钮点击方法
     */
    @Override
    protected void rightClickDialog(int flag) {
        // The flag is not checked, so any right-button click deletes. The only dialog
        // shown here is the delete confirmation with flag -1.
        super.rightClickDialog(flag);
        // The confirmation dialog is closed before the delete request is started.
        hideDialog();
        if(presenter != null){
            presenter.delete(GlobalState.account.getId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            // destroy() runs before the field is cleared; onActivityResult, cancelLoadingDialog
            // and rightClickDialog then see null and skip the presenter.
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(presenter != null){
            // Every result is passed on, including the type picker's REQUEST_SELECT_TYPE reply,
            // and the presenter is left to tell them apart by request code.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 视图更新接口实例
     */
    private ServerTypeOperateContract.View serverTypeOperateView = new ServerTypeOperateContract.View(){
        @Override
        public void setPresenter(ServerTypeOperateContract.Presenter presenter) {
            // This is the only path that writes the activity's presenter field.
            bindPresenter(presenter);
        }

        @Override
        public void showToast(String text, ToastCommon.ToastType type, int length) {
            ServerTypeOperateActivity.this.showToast(text, type, length);
        }

        @Override
        public void onBackPressed() {
            // Posted to the "main" thread so the presenter can ask for it from any thread.
            ThreadScheduler.getInstance().runOnThread(new Runnable(){
                @Override
                public void run() {
                    ServerTypeOperateActivity.this.onBackPressed();
                }
            }, "main");
        }

        @Override
        public void showLoadingDialog(String text) {
            ServerTypeOperateActivity.this.showLoadingDialog(text);
        }

        @Override
        public void hideLoadingDialog() {
            ServerTypeOperateActivity.this.hideLoadingDialog();
        }

        /**
         * 绑定P层
         */
        public void bindPresenter(ServerTypeOperateContract.Presenter mPresenter) {
            presenter = mPresenter;
        }

        /**
         * 更新适配器方法
         * 运行于主线程
         */
        @Override
        public void updateAdapter() {
            // On the first call the adapter is built from the presenter's image list. Application
            // state 4 turns off both the per-image delete buttons and the add icon, so the images
            // of an approved application cannot be changed. Later calls pass the list again
            // through the adapter's notifyDataSetChanged(list).
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    if(mImageAdapter == null){
                        mImageAdapter = new ImageAdapter(ServerTypeOperateActivity.this, presenter.getImgList());
                        ServerTypeApplyBean applyBean = presenter.getApplyBean();
                        mImageAdapter.setShowDeleteBt(applyBean.getState() != 4);
                        mImageAdapter.setShowImgAddIcon(applyBean.getState() != 4 ? true : false);
                        //设置item删除按钮监听器
                        mImageAdapter.setOnDeleteListener(new ImageAdapter.OnDeleteListener() {
                            @Override
                            public void delete(int position) {
                                presenter.deleteImg(position);
                            }
                        });
                        gvImage.setAdapter(mImageAdapter);
                    }else{
                        mImageAdapter.notifyDataSetChanged(presenter.getImgList());
                    }
                }
            },  "main");
        }

        /**
         * 显示申请详情的方法
         * 运行于主线程
         * @param isOperate 是否修改布局
         */
        @Override
        public void updateDetail(boolean isOperate) {
            // The bean is read on the calling thread and captured as final; a null bean makes the
            // whole call do nothing.
            final ServerTypeApplyBean applyBean = presenter.getApplyBean();
            if(applyBean != null){
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // State 4 and state 3 both lock the type picker, the reason field and the
                        // submit button, and they relabel the button. Any other state re-enables
                        // only the type picker, and the reason and submit widgets keep whatever
                        // enabled state they had.
                        if(isOperate){
                            //显示删除按钮
                            tcTitle.setIconRight(R.drawable.kkh_delete_icon);
                            //设置申请理由
                            etContent.setText(applyBean.getContent());
                           if(applyBean.getState() == 4){  //通过审核
                                llServerType.setEnabled(false);
                                etContent.setEnabled(false);
                                tvSubmit.setEnabled(false);
                                tvSubmit.setText(mContext.getResources().getString(R.string.audit_success));
                            }else if(applyBean.getState() == 3){   //审核中
                                llServerType.setEnabled(false);
                                etContent.setEnabled(false);
                               tvSubmit.setEnabled(false);
                                tvSubmit.setText(mContext.getResources().getString(R.string.auditing));
                            }else{
                                llServerType.setEnabled(true);
                            }
                        }

                        // The label is the group name alone when the group and child names match,
                        // and "group_child" otherwise. For example, group "Repair" with child
                        // "Pipes" gives "Repair_Pipes", and "Repair" with "Repair" gives "Repair".
                        if(applyBean.getStGroup() != null && applyBean.getStChild() != null){
                            //设置服务类子级标签文本
                            tvServerType.setText(applyBean.getStChild() == null || TextUtils.equals(applyBean.getStGroup().getName(), applyBean.getStChild().getName()) ? applyBean.getStGroup().getName(): applyBean.getStGroup().getName()+"_"+applyBean.getStChild().getName());
                        }
                    }
                }, "main");
            }
        }

    };

    /**
     * 获取视图更新接口实例
     */
    private ServerTypeOperateContract.View getServerTypeOperateView(){
        // Returns the single instance made when the activity is constructed; being an inner class,
        // it writes the activity's fields directly.
        return serverTypeOperateView;
    }

}
