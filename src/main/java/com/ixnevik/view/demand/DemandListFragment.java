/*
 * Shows one tab's demand list: a pull-to-refresh ListView whose index selects which of the shared
 * presenter's lists it displays. The activity creates it through newInstance and gives it the
 * presenter with setPresenter, and initConfig restores the index from the arguments. The refresh
 * and load-more gestures call presenter.requestDemandList. The presenter answers through the
 * activity's View, which calls updateAdapter, setEnableLoad, finishLoad and showLoadTips here, and
 * each of these posts its UI work to "main". lazyLoad either shows cached data or starts an
 * automatic refresh the first time the tab is seen.
 */
package com.ixnevik.view.demand;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.adapter.demand.DemandListHhAdapter;
import com.ixnevik.adapter.demand.DemandListMtAdapter;
import com.ixnevik.base.BaseFragment;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.contract.demand.DemandListContract;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * DemandListFragment
 * <p>
 * 每一类的需求列表
 */
public class DemandListFragment extends BaseFragment
{
	
	//需求列表
	private SmartRefreshLayout slMain = null;
	private ListView lvDemand = null;
	
	//暂无需求显示
	private LinearLayout llNoData = null;
	private TextView tvLoadState = null;
	
	//presenter
	private DemandListContract.Presenter presenter = null;
	
	//每一类需求列表的index下标
	private int index = 0;
	//适配器
	private DemandListHhAdapter mDemandListHhAdapter = null;
	private DemandListMtAdapter mDemandListMtAdapter = null;
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, which is why the
	 * index travels in the arguments and not in a constructor parameter.
	 */
	public DemandListFragment()
	{
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.kkh_demand_list_item_vp, container, false);
		slMain = view.findViewById(R.id.slMain);
		lvDemand = view.findViewById(R.id.lvDemand);
		llNoData = view.findViewById(R.id.llNoData);
		tvLoadState = view.findViewById(R.id.tvLoadState);
		return view;
	}
	
	/**
	 * 新建一个实例
	 *
	 * @param index 获取第几个数据
	 * @return 返回实例
	 */
	public static DemandListFragment newInstance(int index)
	{
		Bundle bundle = new Bundle();
		DemandListFragment fragment = new DemandListFragment();
		// This key must match the one read in initConfig and lazyLoad.
		bundle.putInt("demand_index", index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void initConfig()
	{
		super.initConfig();
		
		Bundle args = getArguments();
		if (args != null)
		{
			// Without arguments the index stays at 0.
			index = args.getInt("demand_index");
		}
		Logger.debug("lhe", "DemandListFragment initConfig index== " +
				index +
				" presenter == " +
				(presenter == null ? " null " : " !null "));
	}
	
	@Override
	public void initData()
	{
	}
	
	@Override
	public void initEvent()
	{
		slMain.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh(RefreshLayout refreshLayout)
			{
				Logger.debug("lhe", "DemandListFragment initEvent onRefresh index== " +
						index +
						" presenter == " +
						(presenter == null ? " null " : " !null "));
				// A null cursor asks for the first page of this tab's list.
				presenter.requestDemandList(index, null);
			}
		});
		slMain.setOnLoadmoreListener(new OnLoadmoreListener()
		{
			@Override
			public void onLoadmore(RefreshLayout refreshLayout)
			{
				Logger.debug("lhe", "DemandListFragment initEvent onLoadmore index== " +
						index +
						" presenter == " +
						(presenter == null ? " null " : " !null "));
				// The next page is keyed by the last item's indexId; with 20 items that is item
				// 19's, and a null or empty list sends null, the same as a refresh.
				List<DemandBean> list = presenter.getDemandList(index);
				//下一页的indexId从对应的list里面取，因为id对应的是list对应的item的id
				presenter.requestDemandList(index, list != null && list.size() > 0 ? list.get(list.size() - 1).getIndexId() : null);
			}
		});
		
		//进入具体的条目
		lvDemand.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (presenter != null)
				{
					// The presenter gets this fragment, the tab index and the clicked row
					// position.
					presenter.jumpDemandDetail(DemandListFragment.this, index, position);
				}
			}
		});
	}
	
	@Override
	public void initStyle()
	{
		Logger.debug("lhe", "DemandListFragment initStyle index== " +
				index +
				" presenter == " +
				(presenter == null ? " null " : " !null "));
		if (presenter != null)
		{
			//首次自动刷新的时候不会加载
			presenter.setEnableLoad(index, 1, true);
			presenter.setEnableLoad(index, 2, false);
		}
	}
	
	/**
	 * 自动加载
	 */
	public void autoRefresh()
	{
		// Starting the refresh in code runs the onRefresh listener set in initEvent, which
		// requests the first page.
		slMain.autoRefresh();
	}
	
	@Override
	public View getScrollableView()
	{
		return lvDemand;
	}
	
	@Override
	protected void lazyLoad()
	{
		// The index is re-read from the arguments here because lazyLoad can run before anything
		// else has set it.
		if (!isViewShown)
		{
			Bundle args = getArguments();
			if (args != null)
			{
				//首先获取到当前的id
				index = args.getInt("demand_index");
				
				// Cached data goes through updateDemandList, which reaches updateAdapter by way of
				// the activity. Otherwise autoRefresh reaches this fragment's autoRefresh on the
				// "main" thread.
				if (presenter.isDataGot(index))
				{
					//如果有缓存直接使用
					presenter.updateDemandList(index);
				}
				else
				{
					//第一次进入没有缓存，自动刷新进行数据加载
					presenter.autoRefresh(index);
				}
			}
		}
		Logger.debug("lhe",
				"DemandListFragment lazyLoad index== " + index + " presenter == " +
						(presenter == null ? " null " : " !null "));
	}
	
	/**
	 * 赋值Presenter对象
	 *
	 * @param presenter Presenter
	 */
	public void setPresenter(DemandListContract.Presenter presenter)
	{
		Logger.debug("lhe", "DemandListFragment setPresenter index== " +
				index +
				" presenter == " +
				(presenter == null ? " null " : " !null "));
		this.presenter = presenter;
	}
	
	/**
	 * 更新控件
	 */
	public void updateAdapter(final int index)
	{
		// The index parameter hides the field, and the activity passes the same number it used to
		// choose this fragment.
		if (presenter != null)
		{
			ThreadScheduler.getInstance().runOnThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Viewed account type 1 uses the Mt adapter and any other type uses the Hh
					// adapter. Each adapter is created once and then fed the presenter's current
					// list.
					if (presenter.getAccountType() == 1)
					{
						if (mDemandListMtAdapter == null)
						{
							mDemandListMtAdapter = new DemandListMtAdapter(getActivity(),
									presenter.getDemandList(index));
							lvDemand.setAdapter(mDemandListMtAdapter);
						}
						else
						{
							mDemandListMtAdapter.notifyDataSetChanged(presenter.getDemandList(index));
						}
					}
					else
					{
						if (mDemandListHhAdapter == null)
						{
							mDemandListHhAdapter = new DemandListHhAdapter(getActivity(),
									presenter.getDemandList(index));
							lvDemand.setAdapter(mDemandListHhAdapter);
						}
						else
						{
							mDemandListHhAdapter.notifyDataSetChanged(presenter.getDemandList(index));
						}
					}
				}
			}, "main");
		}
	}
	
	/**
	 * 设置是否可以下拉
	 *
	 * @param type   2是加载更多，其他是下拉刷新
	 * @param enable 设置是否可加载
	 */
	public void setEnableLoad(final int type, final boolean enable)
	{
		ThreadScheduler.getInstance().runOnThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Type 2 toggles load-more and any other value toggles refresh, so initStyle's
				// type 1 controls pull-to-refresh.
				if (type == 2)
				{
					slMain.setEnableLoadmore(enable);
				}
				else
				{
					slMain.setEnableRefresh(enable);
				}
			}
		}, "main");
	}
	
	/**
	 * 完成加载
	 *
	 * @param type 2是加载更多，其他是下拉刷新
	 */
	public void finishLoad(final int type)
	{
		ThreadScheduler.getInstance().runOnThread(new Runnable()
		{
			@Override
			public void run()
			{
				// This ends whichever animation the type names, following the same type-2 rule as
				// setEnableLoad.
				if (type == 2)
				{
					slMain.finishLoadmore();
				}
				else
				{
					slMain.finishRefresh();
				}
			}
		}, "main");
	}
	
	/**
	 * 有些加载显示另外状态
	 *
	 * @param content 提示信息
	 */
	public void showLoadTips(final String content)
	{
		ThreadScheduler.getInstance().runOnThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Empty or null content hides the no-data block, and any other text shows the
				// block with that message.
				llNoData.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
				tvLoadState.setText(content);
			}
		}, "main");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.debug("lhe", "DemandListFragment onDestroy index== " + index);
		if (presenter != null)
		{
			// Only this fragment's reference is dropped here; the activity's onDestroy calls
			// destroy on the shared presenter.
			presenter = null;
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Logger.debug("lhe", "DemandListFragment onDestroyView index== " + index);
	}
	
}
