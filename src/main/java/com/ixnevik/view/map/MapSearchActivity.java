/*
 * Searches map points of interest by keyword and returns the chosen one to the calling activity.
 * Each text change clears the list and starts a page-1 search through the presenter.
 * Pull-to-refresh repeats page 1 for the presenter's stored keyword, and load-more requests the
 * page after getPageCurrent. The presenter reports back through an anonymous View, whose list,
 * spinner and tip updates run inside runnables for ThreadScheduler's "main" key. Throughout the
 * file, load flag 2 means load-more and any other value means refresh. Tapping a result sets
 * RESULT_OK with the PoiItem and the typed keyword, then navigates back.
 */
package com.ixnevik.view.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixnevik.R;
import com.ixnevik.adapter.MapPoiAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.map.MapSearchContract;
import com.ixnevik.presenter.map.MapSearchPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class MapSearchActivity extends BaseActivity {

    /**
     * Extra keys for the result intent, under which the caller finds the selected PoiItem and the
     * search text.
     */
    public static final String POI_ITEM_SEARCH = "poi_item_search";
    public static final String KEY_WORD_SEARCH = "key_word_search";

    /**
     * Set only through the View's bindPresenter; destroyed and cleared in onDestroy.
     */
    private MapSearchContract.Presenter presenter = null;

    /**
     * Kept in a field so onDestroy can detach this same watcher from the search box.
     */
    private TextWatcher mTextWatcher = null;

    /**
     * Created on the first updateAdapter call; later calls only replace its data.
     */
    private MapPoiAdapter mMapPoiAdapter = null;

    private TitleCommon tcTitleMain = null;
    private EditText etSearch = null;
    private SmartRefreshLayout srlPoiItemSearch = null;
    private ListView lvPoiItemSearch = null;
    private TextView tvLoadState = null;

    private String TAG = "MapSearchActivity";

    @Override
    protected void initConfig() {
        super.initConfig();
        new MapSearchPresenter(this, new MapSearchContract.View() {
            @Override
            public void setPresenter(MapSearchContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void updateAdapter() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    public void run() {
                        if (mMapPoiAdapter == null) {
                            // The first call creates the adapter and attaches it to the list.
                            // After that, only its data is replaced with the presenter's current
                            // POI list.
                            mMapPoiAdapter = new MapPoiAdapter(MapSearchActivity.this, presenter.getPoiItemList());
                            lvPoiItemSearch.setAdapter(mMapPoiAdapter);
                        } else {
                            mMapPoiAdapter.notifyDataSetChanged(presenter.getPoiItemList());
                        }
                    }
                }, "main");
            }

            @Override
            public void finishLoad(int loadFlag) {
                final int type = loadFlag;
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    public void run() {
                        // Flag 2 stops the load-more spinner; any other value, including 1, ends
                        // the refresh.
                        if (type == 2) {
                            srlPoiItemSearch.finishLoadmore();
                        } else {
                            srlPoiItemSearch.finishRefresh();
                        }
                    }
                }, "main");
            }

            @Override
            public void setEnableLoad(int loadFlag, boolean enable) {
                final int type = loadFlag;
                final boolean flag = enable;
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    public void run() {
                        // Follows the same flag rule as finishLoad: 2 toggles load-more, and
                        // anything else toggles refresh.
                        if (type == 2) {
                            srlPoiItemSearch.setEnableLoadmore(flag);
                        } else {
                            srlPoiItemSearch.setEnableRefresh(flag);
                        }
                    }
                }, "main");
            }

            public void bindPresenter(MapSearchContract.Presenter presenter) {
                MapSearchActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String text, ToastCommon.ToastType toastFlag, int timeDuration) {
                MapSearchActivity.this.showToast(text, toastFlag, timeDuration);
            }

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
            public void onBackPressed() {
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    public void run() {
                        MapSearchActivity.this.onBackPressed();
                    }
                }, "main");
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_map_search_activity);
        this.tcTitleMain = this.findViewById(R.id.tcTitleMain);
        this.etSearch = this.findViewById(R.id.etSearch);
        this.srlPoiItemSearch = this.findViewById(R.id.srPoiItemSearch);
        this.lvPoiItemSearch = this.findViewById(R.id.lvPoiItemSearch);
        this.tvLoadState = this.findViewById(R.id.tvLoadState);
    }

    @Override
    public void initStyle() {
        // Both pull-to-refresh and load-more start disabled, and turning them back on is left to
        // the presenter through setEnableLoad.
        presenter.setEnableLoad(1, false);
        presenter.setEnableLoad(2, false);
        tcTitleMain.setTextContent(mContext.getResources().getString(R.string.address_search));
        tcTitleMain.setIconLeft(R.drawable.kkh_back_icon);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        tcTitleMain.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, even one that empties the box, shows the loading tip, clears and
                // redraws the list, and then requests page 1 with refresh flag 1 for the new text.
                // The empty and null arguments are passed through as they are.
                presenter.showLoadTips(mContext.getResources().getString(R.string.tips_loading));
                presenter.clearPoiItemList();
                presenter.updateAdapter();
                presenter.getLocationPoi(editable.toString(), "", null, 1, 1);
            }
        };
        etSearch.addTextChangedListener(mTextWatcher);

        srlPoiItemSearch.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The keyword comes from the presenter, not from the edit box. With no stored
                // keyword, the spinner is ended at once instead of searching.
                String keyWord = presenter.getKeyWord();
                if (keyWord == null || "".equals(keyWord)) {
                    presenter.finishLoad(1);
                    return;
                }
                presenter.showLoadTips(mContext.getResources().getString(R.string.tips_loading));
                presenter.getLocationPoi(keyWord, "", null, 1, 1);
            }
        });

        srlPoiItemSearch.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                String keyWord = presenter.getKeyWord();
                if (keyWord == null || "".equals(keyWord)) {
                    presenter.finishLoad(2);
                    return;
                }
                // The next page is one past the presenter's current page, so a current page of 3
                // requests page 4 with load-more flag 2.
                int page = presenter.getPageCurrent() + 1;
                presenter.getLocationPoi(keyWord, "", null, 2, page);
            }
        });

        lvPoiItemSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                List<PoiItem> poiItemList = presenter.getPoiItemList();
                // Ignores taps on a null list or at a position past its end, either of which would
                // make get fail.
                if (poiItemList == null || position >= poiItemList.size()) {
                    return;
                }
                PoiItem poiItem = poiItemList.get(position);

                Intent intent = new Intent();
                intent.putExtra(POI_ITEM_SEARCH, poiItem);
                // The returned keyword is the trimmed box text, which can differ from the keyword
                // the presenter stored.
                intent.putExtra(KEY_WORD_SEARCH, etSearch.getText().toString().trim());
                MapSearchActivity.this.setResult(RESULT_OK, intent);
                // The result is set before navigating back so that the caller receives it.
                MapSearchActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the watcher stops later text changes from calling into the presenter, which is
        // cleared just below.
        if (mTextWatcher != null) {
            etSearch.removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
