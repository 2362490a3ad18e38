/*
 * Shows the current account's service type applications in a SmartRefreshLayout with pull to
 * refresh and load more. The presenter owns the list and loading state, and it drives the layout
 * through View callbacks: loadType or type 2 means load more, and any other value means refresh.
 * The list adapter is built the first time the presenter asks for an update. The title's right
 * action opens ServerTypeOperateActivity in apply mode with request code 1. Tapping a row opens
 * the same screen in update mode with that row's bean and request code 0. Both results go back to
 * the presenter. onDestroy destroys the presenter and sets the field to null, and the callbacks
 * check for that.
 */
package com.ixnevik.view.serverType;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.adapter.ServerTypeStateAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.serverType.ServerTypeListOfMasterContract;
import com.ixnevik.presenter.serverType.ServerTypeListOfMasterPresenter;
import com.ixnevik.presenter.serverType.ServerTypeOperatePresenter;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


public class ServerTypeListOfMasterActivity extends BaseActivity{
    private TitleCommon tcTitle = null;

    private SmartRefreshLayout slMain = null;

    private TextView tvLoadState = null;

    private ListView lvStState = null;

    /**
     * Created lazily by updateAdapter from the presenter's list. It stays null until the first
     * update.
     */
    private ServerTypeStateAdapter mServerTypeStateAdapter = null;

    /**
     * Set through setPresenter and cleared to null in onDestroy, so posted work and listeners must
     * check it.
     */
    private ServerTypeListOfMasterContract.Presenter presenter = null;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_server_type_list_of_master_activity);
        tcTitle = (TitleCommon)findViewById(R.id.tcTitle);
        slMain = (SmartRefreshLayout)findViewById(R.id.slMain);
        tvLoadState = (TextView)findViewById(R.id.tvLoadState);
        lvStState = (ListView)findViewById(R.id.lvStState);
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        new ServerTypeListOfMasterPresenter(this, new ServerTypeListOfMasterContract.View() {
            @Override
            public void setPresenter(ServerTypeListOfMasterContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            public void bindPresenter(ServerTypeListOfMasterContract.Presenter presenter){
                ServerTypeListOfMasterActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(final String msg, final ToastCommon.ToastType type, final int time) {
                ServerTypeListOfMasterActivity.this.showToast(msg,type,time);
            }

            @Override
            public void onBackPressed() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        ServerTypeListOfMasterActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void finishLoad(final int loadType) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadType == 2){
                            slMain.finishLoadmore();
                        }else{
                            slMain.finishRefresh();
                        }
                    }
                }, "main");
            }

            @Override
            public void showLoadTips(final String content) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLoadState.setText(content);
                    }
                }, "main");
            }

            @Override
            public void autoLoad(final int type) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if(type == 2){
                            slMain.autoLoadmore();
                        }else{
                            slMain.autoRefresh();
                        }
                    }
                }, "main");
            }

            @Override
            public void setEnableLoad(final int type, final boolean enable) {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if(type == 2){
                            slMain.setEnableLoadmore(enable);
                        }else{
                            slMain.setEnableRefresh(enable);
                        }
                    }
                }, "main");
            }

            @Override
            public void updateAdapter() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if(presenter == null){
                            return; // the screen closed since the post
                        }
                        // The first call builds the adapter from the presenter's list. Later calls
                        // give the latest list to the adapter's notifyDataSetChanged overload
                        // instead of replacing it.
                        if(mServerTypeStateAdapter == null){
                            mServerTypeStateAdapter = new ServerTypeStateAdapter(ServerTypeListOfMasterActivity.this,presenter.getApplyList());
                            lvStState.setAdapter(mServerTypeStateAdapter);
                        }else{
                            mServerTypeStateAdapter.notifyDataSetChanged(presenter.getApplyList());
                        }
                    }
                }, "main");
            }
        });
    }

    @Override
    public void initStyle() {
        tcTitle.setTextContent(mContext.getResources().getString(R.string.server_list));
        tcTitle.setIconLeft(R.drawable.kkh_back_icon);
        tcTitle.setTextRight(mContext.getResources().getString(R.string.apply));

        // The screen starts with refresh on and load more off. Load more can only begin after the
        // presenter enables it.
        slMain.setEnableRefresh(true);
        slMain.setEnableLoadmore(false);
    }

    @Override
    public void initData() {
        // Hands the first load to the presenter. It uses presenter without a null check, so
        // initConfig must have bound it already.
        presenter.autoLoad();
    }

    @Override
    public void initEvent() {
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.onBackPressed();
                }
            }
        });
        tcTitle.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerTypeListOfMasterActivity.this,ServerTypeOperateActivity.class);
                intent.putExtra(ServerTypeOperatePresenter.EXTRA_OPERATE_TYPE, ServerTypeOperatePresenter.OPERATE_TYPE_APPLY);
                // Request code 1 marks an apply result, and 0, set below, marks an update. The
                // presenter's onActivityResult receives both codes.
                startActivityForResult(intent,1);
            }
        });

        slMain.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(presenter != null) {
                    // Passes null as the last argument, where load more passes the id of the last
                    // loaded item.
                    presenter.requestList(GlobalState.account.getId(), -1,null);
                }
            }
        });
        slMain.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if(presenter != null) {
                    // Needs a non-empty list. With 5 items loaded, it passes the id of the item at
                    // index 4, the last one. This relies on the presenter enabling load more only
                    // when items exist.
                    presenter.requestList(GlobalState.account.getId(), -1,presenter.getApplyList().get(presenter.getApplyList().size() - 1).getId());
                }
            }
        });
        lvStState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check skips taps on positions the list does not hold, for example
                // after the list has shrunk.
                if(presenter.getApplyList()!=null && presenter.getApplyList().size() > position){
                    Intent intent = new Intent(ServerTypeListOfMasterActivity.this,ServerTypeOperateActivity.class);
                    intent.putExtra(ServerTypeOperatePresenter.EXTRA_OPERATE_TYPE, ServerTypeOperatePresenter.OPERATE_TYPE_UPDATE);
                    intent.putExtra(ServerTypeOperatePresenter.EXTRA_APPLY_BEAN, presenter.getApplyList().get(position));
                    startActivityForResult(intent,0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(presenter != null){
            presenter.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys and clears the presenter after the super call. A posted updateAdapter that runs
        // later then sees null and returns early.
        super.onDestroy();
        if(presenter != null){
            presenter.destroy();
            presenter = null;
        }
    }
}
