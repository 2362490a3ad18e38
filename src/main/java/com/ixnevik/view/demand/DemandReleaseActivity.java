/*
 * Collects a demand listing (title, description, maximum price, images, service type and address)
 * and passes it to a presenter for release. initConfig builds a DemandReleasePresenter with an
 * anonymous View. That View's setPresenter callback is the only place the presenter field is
 * assigned, so every later handler depends on that callback having run. Presenter-driven refreshes
 * of the image grid, the detail fields and back navigation are wrapped in runnables handed to
 * ThreadScheduler under the "main" key. Choosing a service type or address starts another activity
 * for a result, and each result is forwarded unchanged to the presenter. Release goes through a
 * confirmation dialog whose right-button click sends the trimmed text fields.
 */
package com.ixnevik.view.demand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.adapter.ImageAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.contract.demand.DemandReleaseContract;
import com.ixnevik.presenter.demand.DemandReleasePresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.view.map.MapSelectActivity;
import com.ixnevik.view.serverType.ServerTypeSelectActivity;
import com.ixnevik.viewcustom.GridViewInsideSV;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;

public class DemandReleaseActivity extends BaseActivity {

    /**
     * Assigned only through the View's bindPresenter and cleared in onDestroy. The null checks in
     * onActivityResult, onDestroy and cancelLoadingDialog keep calls made after destruction from
     * reaching it.
     */
    private DemandReleaseContract.Presenter presenter = null;

    /**
     * Created on the first updateAdapter call and reused afterwards, so the grid has its adapter
     * set only once.
     */
    private ImageAdapter mImageAdapter = null;

    private TitleCommon mTitleCommon = null;
    private TextView tvRelease = null;
    private GridViewInsideSV gvImage = null;
    private LinearLayout llServerType = null, llAddress = null;
    private TextView tvServerType = null, tvAddress = null;
    private EditText etTitle = null, etContent = null, etPriceMax = null;

    /**
     * Passed to showDialog and compared in rightClickDialog, so a right-button click counts as a
     * release only for this confirmation.
     */
    private final int DIALOG_FLAG_RELEASE = 0;

    @Override
    protected void initConfig() {
        super.initConfig();
        // The presenter receives this anonymous View, and each UI-facing callback on it delegates
        // to the activity.
        new DemandReleasePresenter(this, new DemandReleaseContract.View() {
            @Override
            public void setPresenter(DemandReleaseContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void showLoadingDialog(String content) {
                DemandReleaseActivity.this.showLoadingDialog(content);
            }

            @Override
            public void hideLoadingDialog() {
                DemandReleaseActivity.this.hideLoadingDialog();
            }

            public void bindPresenter(DemandReleaseContract.Presenter presenter) {
                DemandReleaseActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String text, ToastCommon.ToastType toastFlag, int timeDuration) {
                DemandReleaseActivity.this.showToast(text, toastFlag, timeDuration);
            }

            @Override
            public void onBackPressed() {
                // Back navigation is wrapped in a runnable for ThreadScheduler's "main" key
                // instead of being called directly.
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    public void run() {
                        DemandReleaseActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void updateAdapter() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    public void run() {
                        // The first call builds the adapter with delete buttons and the add-image
                        // icon enabled, then attaches it to the grid. Later calls only push the
                        // presenter's current list into the existing adapter.
                        if (mImageAdapter==null) {
                            mImageAdapter = new ImageAdapter(DemandReleaseActivity.this, presenter.getImgList());
                            mImageAdapter.setShowDeleteBt(true);
                            mImageAdapter.setShowImgAddIcon(true);
                            mImageAdapter.setOnDeleteListener(new ImageAdapter.OnDeleteListener() {
                                @Override
                                public void delete(int position) {
                                    // Removal is delegated to the presenter, which owns the image
                                    // list; the adapter does not drop the entry itself here.
                                    presenter.deleteImg(position);
                                }
                            });
                            gvImage.setAdapter(mImageAdapter);
                        } else {
                            mImageAdapter.notifyDataSetChanged(presenter.getImgList());
                        }
                    }
                }, "main");
            }

            @Override
            public void updateDetail(final boolean isUpdateItem) {
                // The bean is read before posting, and a null bean skips the whole refresh.
                final DemandBean demandBean = presenter.getDemandBean();
                if (demandBean!=null) {
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        public void run() {
                            // Only true overwrites the editable title, content and price; false
                            // keeps what the user typed and refreshes just the labels below. The
                            // price becomes text by string concatenation, so 500 shows as "500".
                            if (isUpdateItem) {
                                etTitle.setText(demandBean.getTitle());
                                etContent.setText(demandBean.getContent());
                                etPriceMax.setText(demandBean.getPriceMax()+"");
                            }
                            // The service type label changes only when both the group and the
                            // child are set.
                            if (demandBean.getStGroup()!=null&&demandBean.getStChild()!=null) {
                                tvServerType.setText(CommonUtil.joinServerTypeNames(demandBean.getStGroup(), demandBean.getStChild()));
                            }
                            // When the province and city names are equal, the name is shown once.
                            // Province "A", city "A", district "D" and precise "P" give "A D P",
                            // while city "B" gives "A B D P".
                            if (demandBean.getLocationPrecise()!=null) {
                                tvAddress.setText((demandBean.getProvinceName().equals(demandBean.getCityName())?demandBean.getProvinceName():(demandBean.getProvinceName()+" "+demandBean.getCityName()))
                                        +" "+demandBean.getDistrictName()+" "+demandBean.getLocationPrecise());
                            }
                        }
                    }, "main");
                }
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before the lookups below; every widget used by the handlers and
        // View callbacks is bound here.
        setContentView(R.layout.kkh_demand_release_activity);
        this.mTitleCommon = findViewById(R.id.tcTitle);
        this.tvRelease = findViewById(R.id.tvRelease);
        this.gvImage = findViewById(R.id.gvImage);
        this.llServerType = findViewById(R.id.llServerType);
        this.llAddress = findViewById(R.id.llAddress);
        this.tvServerType = findViewById(R.id.tvServerType);
        this.tvAddress = findViewById(R.id.tvAddress);
        this.etTitle = findViewById(R.id.etTitle);
        this.etContent = findViewById(R.id.etContent);
        this.etPriceMax = findViewById(R.id.etPriceMax);
    }

    @Override
    public void initStyle() {
        mTitleCommon.setTextContent(mContext.getResources().getString(R.string.release));
        mTitleCommon.setIconLeft(R.drawable.kkh_back_icon);
    }

    @Override
    public void initData() {
        // The grid gets its adapter through the presenter's callback even when there are no images
        // yet.
        presenter.updateAdapter();
        // Only operate type 2 prefills the editable fields, by asking for a full detail update;
        // for any other type the form starts blank.
        if (presenter.getOperateType() == 2) {
            presenter.updateDetail(true);
        }
    }

    @Override
    public void initEvent() {
        mTitleCommon.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });

        tvRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Release is not sent here; the dialog is tagged DIALOG_FLAG_RELEASE, and
                // rightClickDialog performs the actual release.
                showDialog(mContext.getResources().getString(R.string.demand_release_confirm), null,
                        mContext.getResources().getString(R.string.cancel), mContext.getResources().getString(R.string.confirm), true, false, DIALOG_FLAG_RELEASE);
            }
        });

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null list, or a position at or past its end, is treated as the add cell and
                // opens the picker. For example, position 3 with 3 images opens the picker, while
                // position 1 previews the second image.
                if (presenter.getImgList() == null || position >= presenter.getImgList().size()) {
                    presenter.jumpToSelectPicture();// 选择图片
                } else {
                    presenter.jumpToPreviewPicture(position);// 预览图片
                }
            }

        });

        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address map uses request code 1 and the service type screen uses code 2.
                // onActivityResult passes both codes to the presenter without inspecting them
                // here.
                startActivityForResult(new Intent(DemandReleaseActivity.this, MapSelectActivity.class), 1);
            }
        });

        llServerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DemandReleaseActivity.this, ServerTypeSelectActivity.class), 2);
            }
        });
    }

    @Override
    protected void rightClickDialog(int flag) {
        super.rightClickDialog(flag);
        // The dialog is hidden for every flag, before the release check.
        hideDialog();
        if (flag == DIALOG_FLAG_RELEASE) {
            // Inputs are trimmed here; any checking or parsing of the price text is left to the
            // presenter.
            presenter.release(etTitle.getText().toString().trim(), etContent.getText().toString().trim(), etPriceMax.getText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying and nulling the presenter means later onActivityResult or cancelLoadingDialog
        // calls skip it.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    protected void cancelLoadingDialog() {
        super.cancelLoadingDialog();
        if (presenter != null) {
            // Cancelling the loading dialog asks the presenter to cancel requests, passing -1 as
            // the argument.
            presenter.cancelRequest(-1);
        }
    }
}
