/*
 * Shows service types as an expandable list with pull-to-refresh and reports the user's choice to
 * the presenter through setResult. Tapping group 0, any child or the title's right-hand text each
 * count as a choice. The presenter is a shared singleton from getInstance, attached in initConfig,
 * and it binds back through setPresenter. initStyle and initData then call it without null checks.
 * When getServerTypeConfig already holds data it is shown at once; otherwise presenter.autoLoad()
 * is called. All widget changes requested by the presenter are posted to the "main" thread.
 */
package com.ixnevik.view.serverType;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.ixnevik.R;
import com.ixnevik.adapter.ServerTypeAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.serverType.ServerTypeSelectContract;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ServerTypeSelectActivity extends BaseActivity {
    //P层&adapter适配器
    private ServerTypeSelectContract.Presenter presenter = null;
    /**
     * Built once on the first updateAdapter call; later calls only pass it new configuration data.
     */
    private ServerTypeAdapter mServerTypeAdapter = null;
    //控件
    private TitleCommon tcTitle = null;
    private SmartRefreshLayout slMain = null;
    private FloatingGroupExpandableListView lvServerType = null;
    private TextView tvLoadState;

    /**
     * 初始化配置信息
     * P层通过setPresenter回调绑定到本页面
     */
    @Override
    protected void initConfig() {
        super.initConfig();
        ServerTypeSelectPresenter.getInstance().attach(this, getServerTypeSelectView());
    }

    /**
     * 初始化View
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_server_type_listview);
        tcTitle = this.findViewById(R.id.tcTitle);
        slMain = this.findViewById(R.id.slMain);
        tvLoadState = this.findViewById(R.id.tvLoadState);
        lvServerType = this.findViewById(R.id.lvServerType);
    }

    /**
     * 初始化View样式
     */
    @Override
    public void initStyle() {
        tcTitle.setTextContent(mContext.getResources().getString(R.string.server_type_select));
        tcTitle.setIconLeft(R.drawable.kkh_back_icon);
        //显示“全部”按钮
        presenter.showTotalSelect();
        // A null indicator removes the list's default expand arrows.
        lvServerType.setGroupIndicator(null);
        slMain.setEnableRefresh(true);
        // Only pull-down refresh is enabled; the list is not paged.
        slMain.setEnableLoadmore(false);
        tvLoadState.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        //展示加载动画
        if(presenter.getServerTypeConfig() == null){
            // With no cached configuration the presenter starts loading. With a cache, the load
            // tip is cleared to "" and the cached list is shown without a request.
            presenter.autoLoad();
        }else{
            presenter.showLoadTips("");
            //显示数据
           presenter.updateAdapter();
        }
    }

    @Override
    protected void cancelLoadingDialog() {
        super.cancelLoadingDialog();
        if (presenter != null) {
            // Dismissing the loading dialog also cancels the presenter's pending request.
            presenter.cancelRequest(-1);
        }
    }

    /**
     * 初始化View事件
     * 用于绑定View点击事件
     */
    @Override
    public void initEvent() {
        //顶部返回按钮事件
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.onBackPressed();
                }
            }
        });
        //下拉刷新
        slMain.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //请求服务类型配置列表
                if(presenter != null){
                    // The refresh spinner keeps turning until the view's finishLoad is called.
                    presenter.requestServerTypeList(null, true);
                }
            }
        });
        //设置item点击事件
        lvServerType.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only the group 0 header is a choice, reported as (0, 0). Returning false keeps
                // the list's normal expand and collapse handling for every group.
                if(groupPosition == 0 && presenter != null){
                    presenter.setResult(groupPosition, 0);
                }
                return false;
            }
        });
        lvServerType.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if(presenter != null){
                    // Reports the tapped indices, so the second child of the third group gives (2,
                    // 1).
                    presenter.setResult(groupPosition, childPosition);
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            // destroy() is called on the shared presenter before this activity drops its
            // reference.
            presenter.destroy();
            presenter = null;
        }
    }

    /**
     * 视图更新接口实例
     */
    private ServerTypeSelectContract.View serverTypeSelectView = new ServerTypeSelectContract.View(){
        /**
         * 绑定presenter
         */
        @Override
        public void setPresenter(ServerTypeSelectContract.Presenter presenter) {
            bindPresenter(presenter);
        }

        /**
         * 绑定presenter
         */
        public void bindPresenter(ServerTypeSelectContract.Presenter mPresenter) {
            presenter = mPresenter;
        }

        /**
         * 更新适配器
         * 运行于主线程
         */
        @Override
        public void updateAdapter() {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is wrapped for the floating-group list, and every group except
                    // index 0 is then expanded. With 4 groups, groups 1 to 3 open and group 0
                    // stays collapsed, since its header click is itself a choice.
                    if(mServerTypeAdapter == null){
                        mServerTypeAdapter = new ServerTypeAdapter(ServerTypeSelectActivity.this, presenter.getServerTypeConfig());
                        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mServerTypeAdapter);
                        lvServerType.setAdapter(wrapperAdapter);
                        for(int i=0;i < wrapperAdapter.getGroupCount();i++){
                            if(i > 0){
                                lvServerType.expandGroup(i);
                            }
                        }
                    }else{
                        mServerTypeAdapter.notifyDataSetChanged(presenter.getServerTypeConfig());
                    }
                }
            }, "main");
        }

        @Override
        public void showToast(String text, ToastCommon.ToastType type, int length) {
            ServerTypeSelectActivity.this.showToast(text, type, length);
        }


        /**
         * 返回上一页
         * 运行于主线程
         */
        @Override
        public void onBackPressed() {
            ThreadScheduler.getInstance().runOnThread(new Runnable(){
                @Override
                public void run() {
                    ServerTypeSelectActivity.this.onBackPressed();
                }
            }, "main");
        }

        /**
         * 显示全部选择
         * 运行于主线程
         */
        @Override
        public void showTotalSelect() {
            // If this runs before initView, tcTitle is null and neither the "total" text nor its
            // listener is set.
            if(tcTitle != null){
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        tcTitle.setTextRight(mContext.getResources().getString(R.string.total));
                        //注册监听器
                        tcTitle.setOnClickRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(presenter != null){
                                    // (-1, -1) marks the "total" choice and can never match a list
                                    // position, since those are 0 or more.
                                    presenter.setResult(-1, -1);
                                }
                            }
                        });
                    }
                }, "main");
            }
        }

        /**
         * 显示加载提示
         * 运行于主线程
         */
        @Override
        public void showLoadTips(final String text) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    tvLoadState.setText(text);
                }
            }, "main");
        }

        @Override
        public void finishLoad(int loadType) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    // loadType 2 finishes load-more; any other value finishes refresh.
                    if(loadType == 2){
                        slMain.finishLoadmore();
                    }else{
                        slMain.finishRefresh();
                    }
                }
            }, "main");
        }

        @Override
        public void autoLoad(int loadType) {
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same mapping as finishLoad: 2 starts load-more and anything else
                    // starts refresh.
                    if(loadType == 2){
                        slMain.autoLoadmore();
                    }else{
                        slMain.autoRefresh();
                    }
                }
            }, "main");
        }
    };

    /**
     * Field initializers run at construction, so this is already non-null when initConfig calls
     * it.
     */
    private ServerTypeSelectContract.View getServerTypeSelectView(){
        return serverTypeSelectView;
    }
}
