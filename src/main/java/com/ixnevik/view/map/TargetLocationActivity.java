/*
 * Shows a target position on an AMap 2D map and offers to hand it to an external navigation app.
 * initConfig builds a contract view and passes it to TargetLocationPresenter, and the presenter
 * field is set only through that view's setPresenter. initData then gives the presenter the map
 * and registers this activity as the marker info window adapter. The title's right icon opens a
 * bottom popup whose two map entries pass the presenter's target latitude, longitude and location
 * text to MapNavigator. Marker info windows reuse a single inflated view that shows the marker's
 * snippet.
 */
package com.ixnevik.view.map;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ixnevik.R;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.contract.map.TargetLocationContract;
import com.ixnevik.presenter.map.TargetLocationPresenter;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.tool.util.MapNavigator;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.ixnevik.viewcustom.popupwindow.CommonPopupWindow;

/**
 * 查看 扣扣的位置 地图界面
 */

public class TargetLocationActivity extends BaseActivity implements AMap.InfoWindowAdapter {
    /**
     * Root layout, used as the anchor view when the navigation popup is shown.
     */
    private LinearLayout llTargetLocationMain;
    private TitleCommon tcTitle;
    private MapView mMapView;// 定义一个地图
    private Button btMLLocate;
    private Button btMapZoomIn;
    private Button btMapZoomOut;
    // 数据
    private TargetLocationContract.Presenter presenter;// Presenter 对象
    /**
     * Inflated on the first getInfoContents call and reused for every marker after that.
     */
    View infoWindow = null;
    // 底部导航栏 更多选项 选择弹窗
    private CommonPopupWindow popupWindow = null;

    @Override
    protected void initConfig() {
        super.initConfig();
        // Only onBackPressed is posted through ThreadScheduler; the toast and loading-dialog calls
        // run on the presenter's calling thread.
        TargetLocationContract.View view = new TargetLocationContract.View() {

            @Override
            public void setPresenter(TargetLocationContract.Presenter presenter) {
                bindPresenter(presenter);
            }

            @Override
            public void showToast(String msg, ToastCommon.ToastType toastType, int time) {
                TargetLocationActivity.this.showToast(msg, toastType, time);
            }

            @Override
            public void showLoadingDialog(String tip) {
                TargetLocationActivity.this.showLoadingDialog(tip);
            }

            @Override
            public void hideLoadingDialog() {
                TargetLocationActivity.this.hideLoadingDialog();
            }

            @Override
            public void onBackPressed() {
                // 跟新UI必须要在 主线程操作，不然会报错
                ThreadScheduler.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        TargetLocationActivity.this.onBackPressed();
                    }
                }, "main");
            }

            public void bindPresenter(TargetLocationContract.Presenter presenter) {
                TargetLocationActivity.this.presenter = presenter;
            }
        };
        // 初始化presenter
        new TargetLocationPresenter(TargetLocationActivity.this, view);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.kkh_target_location_activity);
        llTargetLocationMain = (LinearLayout) findViewById(R.id.llTargetLocationMain);
        tcTitle = (TitleCommon) findViewById(R.id.tcTitle);
        mMapView = (MapView) findViewById(R.id.mMapView);
        // Passing savedInstanceState lets the map view restore its own saved state.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        btMLLocate = (Button) findViewById(R.id.btMLLocate);
        btMapZoomIn = (Button) findViewById(R.id.btMapZoomIn);
        btMapZoomOut = (Button) findViewById(R.id.btMapZoomOut);
    }

    @Override
    public void initStyle() {
        tcTitle.setTextContent(mContext.getResources().getString(R.string.location));
        tcTitle.setIconLeft(R.drawable.kkh_back_icon);
        tcTitle.setIconRight(R.drawable.kkh_navigate_icon);
    }

    @Override
    public void initData() {
        presenter.initAMap(mMapView.getMap());
        // getAMap must return the map just handed to initAMap; registering this activity makes
        // AMap call getInfoWindow and getInfoContents below for marker windows.
        presenter.getAMap().setInfoWindowAdapter(this);
    }

    @Override
    public void initEvent() {
        tcTitle.setOnClickIconLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackPressed();
            }
        });
        // 导航
        tcTitle.setOnClickIconRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the root layout so it can sit at the bottom of the
                // whole screen.
                showNavigatePopupWindow(llTargetLocationMain);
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
                // These zoom buttons only move the camera; no zoom-click flag is set on this
                // screen.
                presenter.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        // 地图 缩小
        btMapZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No null check: mMapView is assigned in initView and never cleared in this class.
        mMapView.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    /**
     * 去导航 弹窗选择
     */
    public void showNavigatePopupWindow(View view) {
        // A new popup is built each time it is opened, but only when none exists or the last one
        // is closed, so taps while it is open do nothing.
        if (null == popupWindow || !popupWindow.isShowing()) {
            // 测量View 宽高只设定了一个，另外一个需要手动测量
            View width = LayoutInflater.from(this).inflate(R.layout.kkh_navigation_method_select_popup, null);
            // The layout is inflated here only to be measured: the width is MATCH_PARENT, so this
            // measured height is what setSize receives.
            CommonUtil.measureView(width);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setContentView(R.layout.kkh_navigation_method_select_popup)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, width.getMeasuredHeight())
                    .setBackgroundAlpha(0.5f)
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewInterface(new CommonPopupWindow.ViewInterface() {
                        @Override
                        public void getChildView(View view, int layoutResId) {
                            TextView tvMapGaode = (TextView) view.findViewById(R.id.tvMapGaode);
                            // Both entries fill the same format string, once with each map name.
                            tvMapGaode.setText(String.format(mContext.getResources().getString(R.string.navigate_by_map_fromat),
                                    mContext.getResources().getString(R.string.gaode)));
                            TextView tvMapBaidu = (TextView) view.findViewById(R.id.tvMapBaidu);
                            tvMapBaidu.setText(String.format(mContext.getResources().getString(R.string.navigate_by_map_fromat),
                                    mContext.getResources().getString(R.string.baidu)));
                            TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

                            tvMapGaode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup closes first, then navigation starts with the
                                    // presenter's target coordinates and location text.
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }
                                    // 高德地图导航
                                    MapNavigator.openGaodeNavigation(mContext, presenter.getLatTarget(),
                                            presenter.getLonTarget(), presenter.getLocationPrecise());
                                }
                            });

                            tvMapBaidu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }
                                    // 百度地图导航
                                    MapNavigator.openBaiduNavigation(mContext, presenter.getLatTarget(),
                                            presenter.getLonTarget(), presenter.getLocationPrecise());
                                }
                            });

                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }
                                }
                            });

                            // A touch on the popup's root layout dismisses it and returns true to
                            // consume the event; taps on the three entries are taken by their own
                            // click listeners.
                            view.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (null != popupWindow) {
                                        popupWindow.dismiss();
                                    }
                                    return true;
                                }
                            });
                        }
                    })
                    .build();

            // Shown at the bottom of the window that holds the anchor view, with no offset.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The view is inflated once here and only its text changes on later calls.
        if (infoWindow == null) {
            //生成视图对象
            infoWindow = LayoutInflater.from(this).inflate(R.layout.kkh_infowindow_location_precise, null);
        }
        //更新视图内容
        render(marker, infoWindow);
        //返回显示视图实例
        return infoWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes AMap keep its default window frame and ask getInfoContents for the
        // inner view.
        return null;
    }

    // 把标记的 Snippet 显示到 InfoWindow 中
    public void render(Marker marker, View view) {
        // The whole inflated view is cast, so the root of kkh_infowindow_location_precise must be
        // a TextView or this throws ClassCastException.
        TextView tvAddressTag = ((TextView) view);
        tvAddressTag.setText(marker.getSnippet());
    }
}
