/*
 * Lists the applicants for a demand in a pull-to-refresh ListView, driven by a presenter that
 * reaches this screen through an anonymous DemandApplyListContract.View whose callbacks post all
 * view changes to ThreadScheduler's "main" thread. Load type 1 means refresh and 2 means load
 * more: initStyle enables refresh and disables load more, initData starts an automatic refresh,
 * and the refresh listener asks the presenter for the list. The adapter is built on the first
 * updateAdapter and reused afterwards. A row's butt button stores that row and opens a confirm
 * dialog whose right button sends the row to presenter.butt; tapping a row opens
 * DemandListActivity for that applicant.
 */
package com.ixnevik.view.demand;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.adapter.demand.DemandApplyAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.DemandApplyBean;
import com.ixnevik.contract.demand.DemandApplyListContract;
import com.ixnevik.presenter.demand.DemandApplyListPresenter;
import com.ixnevik.presenter.demand.DemandListPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class DemandApplyListActivity extends BaseActivity {
    //自定义标题栏
    private TitleCommon tcTitle;

    private SmartRefreshLayout srlMain;

    //申请者列表
    private ListView lvMaster;

    //数据缺失显示
    private LinearLayout llNoData;

    //显示加载提示
    private TextView tvLoadState;

    /**
     * Passed to showDialog as the dialog's flag, which comes back to rightClickDialog.
     */
    private final int DIALOG_FLAG_BUTT = 0;

    /**
     * Used without null checks in initStyle, initData, the dialog handler and the listeners, so
     * setPresenter must already have run from initConfig.
     */
    private DemandApplyListContract.Presenter presenter = null;

    /**
     * Null until the first updateAdapter; it is then created once and refreshed in place.
     */
    private DemandApplyAdapter demandApplyAdapter = null;

    //选中的需求
    private DemandApplyBean mDemandApplyBean = null;

    @Override
    protected void initConfig() {
        super.initConfig();

        new DemandApplyListPresenter(this, new DemandApplyListContract.View() {
            @Override
            public void setPresenter(DemandApplyListContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void showLoadingDialog(String text) {
                DemandApplyListActivity.this.showLoadingDialog(text);
            }

            @Override
            public void hideLoadingDialog() {
                DemandApplyListActivity.this.hideLoadingDialog();
            }

            @Override
            public void updateAdapter() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first call builds the adapter over the presenter's list and attaches
                        // the button listener; later calls pass the current list to the adapter's
                        // notifyDataSetChanged overload.
                        if (null == demandApplyAdapter) {
                            demandApplyAdapter = new DemandApplyAdapter(DemandApplyListActivity.this, presenter.getApplyList());
                            lvMaster.setAdapter(demandApplyAdapter);
                            demandApplyAdapter.setOnButtListener(new DemandApplyAdapter.OnButtListener() {
                                @Override
                                public void onButt(DemandApplyBean demandApplyBean) {
                                    // Kept until the dialog's right button is pressed; tapping
                                    // another row's button first replaces it.
                                    mDemandApplyBean = demandApplyBean;
                                    // DIALOG_FLAG_BUTT is what rightClickDialog receives when the
                                    // user confirms.
                                    showDialog(
                                            mContext.getResources().getString(R.string.demand_butt_master_tips),
                                            mContext.getResources().getString(R.string.demand_end_by_cash_tips),
                                            mContext.getResources().getString(R.string.cancel),
                                            mContext.getResources().getString(R.string.confirm),
                                            false,
                                            false,
                                            DIALOG_FLAG_BUTT
                                    );
                                }
                            });
                        } else {
                            demandApplyAdapter.notifyDataSetChanged(presenter.getApplyList());
                        }
                    }
                }, "main");
            }

            @Override
            public void showLoadTips(String loadTips) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null or empty tips hide the no-data panel; any other text shows the
                        // panel with that text.
                        llNoData.setVisibility(TextUtils.isEmpty(loadTips) ? View.GONE : View.VISIBLE);
                        tvLoadState.setText(loadTips);
                    }
                }, "main");
            }

            public void bindPresenter(DemandApplyListContract.Presenter presenter) {
                DemandApplyListActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String text, ToastCommon.ToastType toastType, int duration) {
                DemandApplyListActivity.this.showToast(text, toastType, duration);
            }

            @Override
            public void onBackPressed() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        DemandApplyListActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void finishLoad(int loadType) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 2 finishes load more; any other value, including 1, finishes the
                        // refresh.
                        if (loadType == 2) {
                            //1、加载更多
                            srlMain.finishLoadmore();
                        } else {
                            //2、刷新
                            srlMain.finishRefresh();
                        }
                    }
                }, "main");
            }

            @Override
            public void setEnableLoad(int loadType, boolean enabled) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same mapping as finishLoad: 2 toggles load more and every other value
                        // toggles refresh.
                        if (loadType == 2) {
                            //1、加载更多
                            srlMain.setEnableLoadmore(enabled);
                        } else {
                            //2、刷新
                            srlMain.setEnableRefresh(enabled);
                        }
                    }
                }, "main");
            }

            @Override
            public void autoLoad(int loadType) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here the test is reversed: 1 means refresh and any other value loads
                        // more, so a 0 refreshes in finishLoad but loads more here.
                        if (loadType == 1) {
                            //1、刷新
                            srlMain.autoRefresh();
                        } else {
                            //2、加载更多
                            srlMain.autoLoadmore();
                        }
                    }
                }, "main");
            }
        });
    }

    @Override
    protected void rightClickDialog(int flag) {
        super.rightClickDialog(flag);

        // flag is not checked because DIALOG_FLAG_BUTT is the only dialog raised here. The row
        // stored in onButt is what gets sent.
        hideDialog();
        presenter.butt(mDemandApplyBean);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_demand_apply_list_activity);

        //2、标题栏
        tcTitle = findViewById(R.id.tcTitle);

        //3、刷新控件
        srlMain = findViewById(R.id.slMain);

        //4、申请者列表
        lvMaster = findViewById(R.id.lvMaster);

        //5、数据缺失展示
        llNoData = findViewById(R.id.llNoData);

        //6、加载显示
        tvLoadState = findViewById(R.id.tvLoadState);
    }

    @Override
    public void initStyle() {
        //标题文本
        tcTitle.setTextContent(getResources().getString(R.string.applied_master_list));

        //设置标题左侧图标
        tcTitle.setIconLeft(R.drawable.kkh_back_icon);

        //可以下拉刷新
        presenter.setEnableLoad(1, true);

        //不可以加载更多
        presenter.setEnableLoad(2, false);
    }

    @Override
    public void initData() {
        // Type 1 makes autoLoad start an automatic pull-down refresh.
        presenter.autoLoad(1);
    }

    @Override
    public void initEvent() {
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });

        //1、刷新
        srlMain.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.applyListRequest();
            }
        });

        lvMaster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is null or shorter than the tapped position, as when
                // the list shrank after a refresh.
                if (null == presenter.getApplyList() || presenter.getApplyList().size() <= position) {
                    return;
                }

                //跳转到申请者的需求
                Intent intent = new Intent(DemandApplyListActivity.this, DemandListActivity.class);
                // The applicant's master id and an account type of 1 are passed under
                // DemandListPresenter's keys.
                intent.putExtra(DemandListPresenter.ACCOUNT_ID_KEY, presenter.getApplyList().get(position).getMasterId());
                intent.putExtra(DemandListPresenter.ACCOUNT_TYPE_KEY, 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys and drops the presenter so posted updateAdapter and load callbacks stop using
        // it.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
