/*
 * Shows an account header above a four-tab pager of demand lists, where the header scrolls away
 * with a parallax offset while the title bar fades in. initConfig builds the presenter with an
 * anonymous View, and the presenter field is filled only when that View's setPresenter runs. The
 * presenter then drives the screen through the View callbacks. Most of them post their work to the
 * "main" thread through ThreadScheduler, and the per-tab ones forward to the DemandListFragment at
 * the given index. initData uses the presenter and fills fragmentList, and initEvent reads
 * fragmentList.get(0), so both depend on the earlier steps having run.
 */
package com.ixnevik.view.demand;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.adapter.ViewPagerAdapter;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.base.BaseFragment;
import com.ixnevik.contract.demand.DemandListContract;
import com.ixnevik.presenter.demand.DemandListPresenter;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.viewcustom.TitleCommon;
import com.ixnevik.viewcustom.ToastCommon;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * DemandListActivity
 * <p>
 * 我和我相关的需求的列表界面
 */
public class DemandListActivity extends BaseActivity
{
	
	//标题栏
	private TitleCommon mTitleCommon = null;
	
	//view分页helper
	private HeaderViewPager hvHeader = null;
	//view header区域布局
	private FrameLayout flHeaderMain = null;
	//需求列表的分类
	private SmartTabLayout slTab = null;
	//需求列表
	private ViewPager vpDemand = null;
	//账号信息
	private LinearLayout llAccountInfo = null;
	//头像
	private ImageView ivAvatar = null;
	//id信息
	private TextView tvId = null;
	//名字
	private TextView tvName = null;
	//注册时间
	private TextView tvRegisterTime = null;
	//登录时间
	private TextView tvLoginTime = null;
	//用户描述
	private TextView tvIntroduction = null;
	//用户地址 + 服务类型
	private TextView tvServerType = null;
	private TextView tvAddress = null;
	//需求列表显示的加载状态
	private LinearLayout llNoData = null;
	private TextView tvLoadState = null;
	private TextView tvReload = null;
	
	//需求列表分类的fragment列表
	private List<BaseFragment> fragmentList = null;
	//需求列表分类的tab名称列表
	private List<String> titleList = null;
	//vp的适配器
	private ViewPagerAdapter mViewPagerAdapter = null;
	
	//presenter
	private DemandListContract.Presenter presenter = null;
	
	@Override
	protected void initConfig()
	{
		super.initConfig();
		// Every later use of presenter in this class relies on the setPresenter callback of this
		// View having stored it.
		new DemandListPresenter(this, new DemandListContract.View()
		{
			@Override
			public void setPresenter(DemandListContract.Presenter presenter)
			{
				assignPresenter(presenter);
			}
			
			public void assignPresenter(DemandListContract.Presenter p)
			{
				presenter = p;
			}
			
			@Override
			public void showToast(String content, ToastCommon.ToastType toastType, int time)
			{
				DemandListActivity.this.showToast(content, toastType, time);
			}
			
			@Override
			public void updateViewPager()
			{
				// If the views are not yet bound by initView, the call does nothing.
				if (vpDemand != null && slTab != null)
				{
					ThreadScheduler.getInstance().runOnThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The adapter is created on the first call and reused afterwards, so
							// later calls only swap in the current lists.
							if (mViewPagerAdapter == null)
							{
								//分类viewPager
								mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
								vpDemand.setAdapter(mViewPagerAdapter);
							}
							
							mViewPagerAdapter.setItems(fragmentList, titleList);
							// Binding the tab strip after setItems lets it build its tabs from the
							// titles the adapter now holds.
							slTab.setViewPager(vpDemand);
						}
					}, "main");
				}
			}
			
			@Override
			public void onBackPressed()
			{
				// The activity's own onBackPressed is posted to the "main" thread rather than run
				// on the caller's thread.
				ThreadScheduler.getInstance().runOnThread(new Runnable()
				{
					@Override
					public void run()
					{
						DemandListActivity.this.onBackPressed();
					}
				}, "main");
			}
			
			@Override
			public void showLoadingDialog(String msg)
			{
				DemandListActivity.this.showLoadingDialog(msg);
			}
			
			@Override
			public void hideLoadingDialog()
			{
				DemandListActivity.this.hideLoadingDialog();
			}
			
			@Override
			public void updateDemandList(int index)
			{
				// Indexes past the end are ignored; with the four tabs built in initData, index 4
				// does nothing. The cast holds because initData only adds DemandListFragment
				// instances.
				if (fragmentList != null && index < fragmentList.size())
				{
					((DemandListFragment) fragmentList.get(index)).updateAdapter(index);
				}
			}
			
			@Override
			public void setEnableLoad(int index, int type, boolean enable)
			{
				if (fragmentList != null && index < fragmentList.size())
				{
					((DemandListFragment) fragmentList.get(index)).setEnableLoad(type, enable);
				}
			}
			
			@Override
			public void finishLoad(int index, int type)
			{
				if (fragmentList != null && index < fragmentList.size())
				{
					((DemandListFragment) fragmentList.get(index)).finishLoad(type);
				}
			}
			
			@Override
			public void showLoadTips(int index, String content)
			{
				if (fragmentList != null && index < fragmentList.size())
				{
					((DemandListFragment) fragmentList.get(index)).showLoadTips(content);
				}
			}
			
			@Override
			public int getIndex()
			{
				// Tab index and list index are the same number, so the presenter can use this
				// value directly as a list index.
				return vpDemand.getCurrentItem();
			}
			
			@Override
			public void setCurrent(final int position)
			{
				// A negative target, such as -1 from getTargetTab, leaves the pager on its current
				// page.
				if (position >= 0)
				{
					ThreadScheduler.getInstance().runOnThread(new Runnable()
					{
						@Override
						public void run()
						{
							vpDemand.setCurrentItem(position, true);
						}
					}, "main");
				}
			}
			
			@Override
			public void autoRefresh(final int index)
			{
				ThreadScheduler.getInstance().runOnThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (fragmentList != null && index < fragmentList.size())
						{
							((DemandListFragment) fragmentList.get(index)).autoRefresh();
						}
					}
				}, "main");
			}
			
			@Override
			public void updateAccountInfo(final int resultCode, final String content)
			{
				ThreadScheduler.getInstance().runOnThread(new Runnable()
				{
					@Override
					public void run()
					{
						// NO_ID means no login, so only the text is shown. STATUS_FAILURE means
						// loading failed, so the reload button is also shown. In both cases the
						// account block stays hidden and the no-data layout keeps its state.
						if (resultCode == ApiConstants.NO_ID)
						{
							//未登录
							//显示文字
							tvLoadState.setText(content);
							//隐藏按钮
							tvReload.setVisibility(View.GONE);
						}
						else if (resultCode == ApiConstants.STATUS_FAILURE)
						{
							//加载异常
							//显示文字
							tvLoadState.setText(content);
							//显示重新加载
							tvReload.setVisibility(View.VISIBLE);
						}
						else
						{
							//登录了，加载完成
							llNoData.setVisibility(View.GONE);
							// Any result code other than NO_ID and STATUS_FAILURE counts as
							// success, and every field below is read from
							// presenter.getAccountBean().
							llAccountInfo.setVisibility(View.VISIBLE);
							// The avatar is drawn as a circle with a white border, and the same
							// default icon is used while loading and on error.
							GlideUtil.display(DemandListActivity.this, ivAvatar)
								.circle()
								.border(mContext.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),
									mContext.getResources().getColor(R.color.white))
								.placeholder(R.drawable.kkh_default_avatar_circle_icon)
								.error(R.drawable.kkh_default_avatar_circle_icon)
								.load(new String[]{presenter.getAccountBean().getAvatarUrl()});
							// Sex 2 selects the female icon, any other nonzero value the male
							// icon, and 0 shows none.
							if (presenter.getAccountBean().getSex() != 0)
							{
								//性别图标
								Drawable sexIcon = CommonUtil.getScaledDrawable(
										DemandListActivity.this,
										presenter.getAccountBean().getSex() == 2 ?
												R.drawable.kkh_sex_female : R.drawable.kkh_sex_male);
								tvName.setCompoundDrawables(sexIcon, null, null, null);
							}
							else
							{
								// Clearing the drawables removes an icon left over from an earlier
								// load of this view.
								tvName.setCompoundDrawables(null, null, null, null);
							}
							//id
							tvId.setText(mContext.getResources().getString(R.string.account_id) + "：" + presenter.getAccountBean().getId());
							//名字
							tvName.setText(presenter.getAccountBean().getName());
							//注册时间
							tvRegisterTime.setText(getResources().getString(R.string.register_time) + "：" + presenter.getAccountBean().getRegisterTime());
							//登录时间
							tvLoginTime.setText(getResources().getString(R.string.login_time) + "：" + presenter.getAccountBean().getLoginTime());
							//用户描述
							tvIntroduction.setText(getResources().getString(R.string.introduction) + "：" + (TextUtils.isEmpty(presenter.getAccountBean().getIntroduction()) ?
									getResources().getString(R.string.introduction_none) :
									presenter.getAccountBean().getIntroduction()));
							//服务类型
							if (presenter.getAccountType() == 1)
							{
								// The server type row appears only when the viewed account has
								// type 1, and its names are resolved against the shared server
								// type config.
								tvServerType.setVisibility(View.VISIBLE);
								tvServerType.setText(getResources().getString(R.string.server_type) + "：" +
										CommonUtil.getServerTypeNames(
												DemandListActivity.this,
												ServerTypeSelectPresenter.getInstance().getServerTypeConfig(),
												presenter.getAccountBean().getServerTypeStr()));
							}
							else
							{
								tvServerType.setVisibility(View.GONE);
							}
							//用户地址
							tvAddress.setText(getResources().getString(R.string.address) + "：" +
									CommonUtil.getAccountAddress(
											DemandListActivity.this,
											presenter.getAccountBean()));
							//当前账号类型为0且查看的账号类型为1时，显示聊天按钮
							if (GlobalState.account.getAccountType() == 0 && presenter.getAccountType() == 1)
							{
								// The right icon shows the viewed account's avatar, and tapping it
								// opens chat through the listener set in initEvent.
								mTitleCommon.setIconRight(DemandListActivity.this,
										presenter.getAccountBean().getAvatarUrl());
							}
						}
					}
				}, "main");
			}
		});
	}
	
	@Override
	public void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.kkh_demand_list_main);
		
		mTitleCommon = findViewById(R.id.tcTitle);
		hvHeader = findViewById(R.id.hvHeader);
		flHeaderMain = findViewById(R.id.flHeaderMain);
		slTab = findViewById(R.id.slTab);
		vpDemand = findViewById(R.id.vpDemand);
		llAccountInfo = findViewById(R.id.llAccountInfo);
		ivAvatar = findViewById(R.id.ivAvatar);
		tvId = findViewById(R.id.tvId);
		tvName = findViewById(R.id.tvName);
		tvRegisterTime = findViewById(R.id.tvRegisterTime);
		tvLoginTime = findViewById(R.id.tvLoginTime);
		tvIntroduction = findViewById(R.id.tvIntroduction);
		tvServerType = findViewById(R.id.tvServerType);
		tvAddress = findViewById(R.id.tvAddress);
		llNoData = findViewById(R.id.llNoData);
		tvLoadState = findViewById(R.id.tvLoadState);
		tvReload = findViewById(R.id.tvReload);
	}
	
	@Override
	public void initStyle()
	{
		mTitleCommon.setTextContent(mContext.getResources().getString(R.string.demand_list));
		// The title background starts fully transparent, and the scroll listener in initEvent
		// raises its alpha as the header moves.
		mTitleCommon.setIconLeft(R.drawable.kkh_back_icon);
		//设置透明
		mTitleCommon.getvTitleBg().setAlpha(0f);
	}
	
	@Override
	public void initData()
	{
		// The account request starts first, and its result comes back through updateAccountInfo.
		presenter.requestAccountInfo();
		
		//初始化分类标题
		if (titleList == null)
		{
			titleList = new ArrayList<>();
		}
		// Clearing before adding keeps a repeated call at four titles instead of appending
		// duplicates.
		titleList.clear();
		titleList.add(mContext.getResources().getString(R.string.demand_to_butt));
		titleList.add(mContext.getResources().getString(R.string.demand_butted));
		titleList.add(mContext.getResources().getString(R.string.demand_to_finish));
		titleList.add(mContext.getResources().getString(R.string.demand_finished));
		
		//需求列表分类的fragment列表
		if (fragmentList == null)
		{
			fragmentList = new ArrayList<>();
		}
		fragmentList.clear();
		
		for (int i = 0; i < titleList.size(); i++)
		{
			// Each fragment stores its position in its arguments and shares this activity's
			// presenter, so fragment i shows list i.
			DemandListFragment fragment = DemandListFragment.newInstance(i);
			fragment.setPresenter(presenter);
			fragmentList.add(fragment);
		}
		
		//更新viewPager
		presenter.updateViewPager();
		
		//setCurrent
		presenter.setCurrent(presenter.getTargetTab());
	}
	
	@Override
	public void initEvent()
	{
		mTitleCommon.setOnClickIconLeftListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (presenter != null)
				{
					presenter.onBackPressed();
				}
			}
		});
		
		// The header first tracks tab 0's list, and onPageSelected moves tracking to the visible
		// tab so the header scrolls with the list on screen.
		hvHeader.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) fragmentList.get(0));
		vpDemand.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				hvHeader.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) fragmentList.get(position));
			}
		});
		hvHeader.setOnScrollListener(new HeaderViewPager.OnScrollListener()
		{
			@Override
			public void onScroll(int currentY, int maxY)
			{
				// The header moves at half the scroll distance; currentY 200 gives 100, and
				// because of integer division 201 also gives 100.
				flHeaderMain.setTranslationY(currentY / 2);
				//根据currentY的距离顶部改变color
				mTitleCommon.getvTitleBg().setAlpha(1f * currentY / maxY);
			}
		});
		
		tvReload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The reload button is made visible only in the STATUS_FAILURE branch, and tapping
				// it repeats the account request.
				presenter.requestAccountInfo();
			}
		});
		mTitleCommon.setOnClickIconRightListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Chat is opened with the viewed account's type and id.
				presenter.jumpToChat(presenter.getAccountType(), presenter.getAccountBean().getId());
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		//由于这里存在一个全屏切换的过程，在oncreate的时候无法获取到actionbar.getheight，所以这里
		//必须改在onWindowFocusChanged里面初始化距离底部的值
		hvHeader.setTopOffset(mTitleCommon.getHeight());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (presenter != null)
		{
			// After destruction the field is null, so the back-icon and onActivityResult guards
			// skip the presenter.
			presenter.destroy();
			presenter = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.debug("lhe", "DemandListActivity onActivityResult");
		if (presenter != null)
		{
			// Results are handed to the presenter only while it exists.
			presenter.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
