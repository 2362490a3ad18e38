/*
 * Lets the user pick an address on an AMap 2D map, choose one of the listed points of interest,
 * type a detail line, and return both to the caller in a RESULT_OK Intent. initConfig builds an
 * anonymous contract view and hands it to MapSelectPresenter. The presenter field is set only
 * through that view's setPresenter, and initData, the click handlers and the lifecycle methods all
 * work through it. Presenter callbacks that touch widgets post Runnables to ThreadScheduler under
 * the "main" tag. The ListView rows come from presenter.getPoiItemList(), and picking a row moves
 * the camera and opens a reused AddressDetailInputDialog, whose confirm button builds the result
 * extras.
 */
package com.ixnevik.view.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixnevik.R;
import com.ixnevik.adapter.MapPoiAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.map.MapSelectContract;
import com.ixnevik.presenter.map.MapSelectPresenter;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.ixnevik.viewcustom.dialog.AddressDetailInputDialog;

import java.util.List;

/**
 * 地图选择地址 Activity
 */

public class MapSelectActivity extends BaseActivity {
    private TitleCommon tcTitleMain;
    private MapView mMapView;// 定义一个地图
    private TextView tvKeyWord;
    private ListView lvPoiItemSelect;
    private Button btMLLocate;
    private Button btMapZoomIn;
    private Button btMapZoomOut;
    private TextView tvShowLocation;
    private TextView tvLoadState;
    // 数据
    public static final String POI_ITEM_SELECT = "poi_item_select";// 获取地址Intent 中的 Key
    public static final String ADDRESS_DETAIL = "address_detail";// 获取地址Intent 中的 Key
    /**
     * Assigned only by the contract view's bindPresenter and set back to null in onDestroy, so
     * posted runnables and result handling check it before use.
     */
    private MapSelectContract.Presenter presenter = null;// Presenter 对象
    /**
     * Created lazily on the first updateAdapter run; later runs keep the same adapter and pass it
     * the current list through notifyDataSetChanged.
     */
    private MapPoiAdapter mMapPoiAdapter = null;// 地址 数据 Adapter
    /**
     * Created on the first row pick and reused for every later pick; dismissed in onDestroy.
     */
    private AddressDetailInputDialog mDialogAddressDetailInput = null;// 地址详情输入 对话框
    private String TAG = "MapSelectActivity";

    @Override
    protected void initConfig() {
        super.initConfig();
        // Bridge from presenter to screen: each method either forwards to the activity or posts
        // widget work, and none of them holds state of its own.
        MapSelectContract.View view = new MapSelectContract.View() {

            @Override
            public void setPresenter(MapSelectContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void updateAdapter() {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == presenter) {
                            return; // the screen closed since the post
                        }
                        if (null == mMapPoiAdapter) {
                            // The adapter and onItemClick both read presenter.getPoiItemList(), so
                            // a clicked position maps to the same entry the row shows as long as
                            // the presenter returns the current list.
                            mMapPoiAdapter = new MapPoiAdapter(MapSelectActivity.this, presenter.getPoiItemList());
                            lvPoiItemSelect.setAdapter(mMapPoiAdapter);
                        } else {
                            mMapPoiAdapter.notifyDataSetChanged(presenter.getPoiItemList());
                        }
                    }
                }, "main");
            }

            @Override
            public void showLoadTips(final String tips) {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // No presenter check is needed here because only the captured tips string
                        // and tvLoadState are used.
                        tvLoadState.setText(tips);
                    }
                }, "main");
            }

            public void bindPresenter(MapSelectContract.Presenter presenter) {
                MapSelectActivity.this.presenter = presenter;
            }

            @Override
            public void showToast(String msg, ToastCommon.ToastType toastType, int time) {
                MapSelectActivity.this.showToast(msg, toastType, time);
            }

            @Override
            public void showDialogAddressDetailInput(final PoiItem poiItem) {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        MapSelectActivity.this.showDialogAddressDetailInput(poiItem);
                    }
                }, "main");
            }

            @Override
            public void showLocationPrecise() {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter may have been destroyed and nulled between posting and
                        // running, so the text is only read while it is still bound.
                        if (null != presenter) {
                            tvShowLocation.setText(presenter.getLocationPreciseStr());
                        }
                    }
                }, "main");
            }

            @Override
            public void onBackPressed() {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Goes back through the activity, so a presenter-initiated close takes the
                        // same path as the system back key.
                        MapSelectActivity.this.onBackPressed();
                    }
                }, "main");
            }

            @Override
            public void searchBack(final String locationPrecise, final String keyWord) {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both the location line and the search box text are replaced with the
                        // values the search handed back.
                        tvShowLocation.setText(locationPrecise);
                        tvKeyWord.setText(keyWord);
                    }
                }, "main");
            }

            @Override
            public void showLoadingDialog(String tip) {
                // Unlike the widget callbacks above, these two loading-dialog calls are not posted
                // through ThreadScheduler, so they run on whatever thread the presenter calls
                // from.
                MapSelectActivity.this.showLoadingDialog(tip);
            }

            @Override
            public void hideLoadingDialog() {
                MapSelectActivity.this.hideLoadingDialog();
            }
        };
        // 初始化presenter
        new MapSelectPresenter(MapSelectActivity.this, view);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_map_select_activity);
        tcTitleMain = (TitleCommon) findViewById(R.id.tcTitleMain);
        mMapView = (MapView) findViewById(R.id.mvASMap);
        // Passing savedInstanceState lets the map restore what onSaveInstanceState stored for it.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        tvKeyWord = (TextView) findViewById(R.id.tvKeyWord);
        lvPoiItemSelect = (ListView) findViewById(R.id.lvPoiItem);
        btMLLocate = (Button) findViewById(R.id.btMLLocate);
        btMapZoomIn = (Button) findViewById(R.id.btMapZoomIn);
        btMapZoomOut = (Button) findViewById(R.id.btMapZoomOut);
        tvShowLocation = (TextView) findViewById(R.id.tvShowLocation);
        tvLoadState = (TextView) findViewById(R.id.tvLoadState);
    }

    @Override
    public void initStyle() {
        tcTitleMain.setTextContent(mContext.getResources().getString(R.string.address_select));
        tcTitleMain.setIconLeft(R.drawable.kkh_back_icon);
    }

    @Override
    public void initData() {
        // Needs the presenter to be bound already; the presenter receives the AMap instance owned
        // by the MapView.
        presenter.initAMap(mMapView.getMap());
    }

    @Override
    public void initEvent() {
        tcTitleMain.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon goes through the presenter instead of finishing directly, so the
                // presenter can run its own back handling first.
                presenter.onBackPressed();
            }
        });
        // 重新定位
        btMLLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.startLocation();
            }
        });
        // 地图 放大
        btMapZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The zoom-click flag is raised before the camera move is issued, so it is already
                // set when that move is processed.
                presenter.setZoomClick(true);
                presenter.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        // 地图 缩小
        btMapZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setZoomClick(true);
                presenter.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
        // ListView Item 点击
        lvPoiItemSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PoiItem> data = presenter.getPoiItemList();
                // Skips the click when the list is null or shorter than the clicked position, for
                // instance if the rows shown are older than the presenter's data.
                if (null != data && position < data.size()) {
                    PoiItem poiItem = data.get(position);
                    LatLonPoint latLonPoint = poiItem.getLatLonPoint();

                    // Order matters: the title is stored before showLocationPrecise so the label
                    // shows it, and the poi-click flag is raised before the camera moves.
                    presenter.setLocationPreciseStr(poiItem.getTitle());
                    presenter.showLocationPrecise();
                    presenter.setPoiItemClick(true);
                    // Centres on the point's coordinates at the current zoom from
                    // presenter.getAMapZoom(), with tilt and bearing of 30.
                    presenter.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()),
                            presenter.getAMapZoom(), 30, 30)));
                    // 显示地址详情输入 对话框
                    presenter.showDialogAddressDetailInput(poiItem);
                }
            }
        });
        // 高德地图最顶部搜索框 设置 点击事件监听
        tvKeyWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with request code 0; its result arrives in onActivityResult, which passes
                // it on to the presenter.
                startActivityForResult(new Intent(MapSelectActivity.this, MapSearchActivity.class), 0);
            }
        });
    }

    @Override
    // 方法必须重写
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Zoom gestures are switched back on when the screen returns if the presenter reports them
        // off.
        if (null != presenter && !presenter.isZoomGesturesEnabled()) {
            presenter.setZoomGesturesEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        // Dismissing here keeps the dialog window from staying attached to an activity that is
        // being destroyed.
        if (null != mDialogAddressDetailInput) {
            mDialogAddressDetailInput.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != presenter) {
            // Results are dropped once the presenter has been destroyed.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示地址详情输入 对话框
     */
    private void showDialogAddressDetailInput(final PoiItem poiItem) {
        if (null == mDialogAddressDetailInput) {
            mDialogAddressDetailInput = new AddressDetailInputDialog(MapSelectActivity.this);
        }

        // The listener is replaced on every call, so confirm always uses the poiItem of the latest
        // pick and not of the pick that created the dialog.
        mDialogAddressDetailInput.setOnDialogAddressDetailInputClickListener(new AddressDetailInputDialog.OnDialogAddressDetailInputClickListener() {
            @Override
            public void onRightClick(String addressDetail) {
                // A null or empty detail only shows a toast; the dialog stays open and no result
                // is set.
                if (null == addressDetail || "".equals(addressDetail)) {
                    showToast(mContext.getResources().getString(R.string.address_detail_input_tips),
                            ToastCommon.ToastType.SHOW_FAILURE, Toast.LENGTH_SHORT);
                } else {
                    if (null != mDialogAddressDetailInput) {
                        mDialogAddressDetailInput.dismiss();
                    }

                    Intent intent = new Intent();
                    // 添加数据
                    intent.putExtra(POI_ITEM_SELECT, poiItem);
                    // Example: adName "D" and snippet "D" with title "Park" and detail "Room 3"
                    // give "Park-Room 3"; a snippet "S" that differs from adName gives "S-Room 3".
                    intent.putExtra(ADDRESS_DETAIL, (TextUtils.equals(poiItem.getAdName(), poiItem.getSnippet()) ?
                            poiItem.getTitle() : poiItem.getSnippet()) + "-" + addressDetail);
                    // 设置返回数据
                    setResult(RESULT_OK, intent);

                    if (null != presenter) {
                        presenter.onBackPressed();
                    }
                }
            }

            @Override
            public void onLeftClick() {
                if (null != mDialogAddressDetailInput) {
                    mDialogAddressDetailInput.dismiss();
                }
            }
        });

        // Example: province "P", city "P", adName "D", snippet "S" give "P D S"; a city "C"
        // different from the province gives "P C D S".
        mDialogAddressDetailInput.setTitleContent((poiItem.getProvinceName().equals(poiItem.getCityName()) ?
                poiItem.getProvinceName() : poiItem.getProvinceName() + " " + poiItem.getCityName())
                + " " + poiItem.getAdName() + " "
                + (TextUtils.equals(poiItem.getAdName(), poiItem.getSnippet()) ?
                poiItem.getTitle() : poiItem.getSnippet()));
        mDialogAddressDetailInput.setLeftContent(mContext.getResources().getString(R.string.cancel));
        mDialogAddressDetailInput.setRightContent(mContext.getResources().getString(R.string.confirm));
        // The hint is empty when adName equals the snippet, because the title already sits in the
        // dialog title then; otherwise the title is offered as the hint.
        mDialogAddressDetailInput.setEditTextHintContent(TextUtils.equals(poiItem.getAdName(), poiItem.getSnippet()) ?
                "" : poiItem.getTitle());
        mDialogAddressDetailInput.show();
    }

}
