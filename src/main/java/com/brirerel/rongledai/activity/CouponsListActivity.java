/*
 * Shows a paged list of coupons of one kind, chosen by the "couponType" extra, with three tabs
 * that narrow the list by status. onCreate reads the extra before building the title and adapter,
 * since both branch on it, and then loads page 1. Pull-to-refresh and tab changes also go through
 * refresh, while scrolling to the end goes through loadMore. Both requests feed setData, which
 * filters each page by the current tab's status and advances the shared page counter
 * mNextRequestPage. Only for couponType "30" does tapping a row send a request that uses that
 * coupon.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.CouponsListAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.CouponListBean;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class CouponsListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{
    protected TabLayout tab_layout;
    protected RelativeLayout mToolbar;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private String couponType="";

    private CouponsListAdapter mAdapter ;
    /**
     * Page the next loadMore will ask for; refresh resets it to 1 and setData then bumps it, so
     * after a refresh it holds 2.
     */
    private int mNextRequestPage = 1;
    /**
     * Page size sent to the server, and also the threshold setData uses to decide whether more
     * pages exist.
     */
    private int PAGE_SIZE = 20;
    /**
     * Status code a row must carry to stay in the list; it starts at 1, the code for the first
     * tab.
     */
    private int couponStatusChoice=1;//1:可用   -1:过期   3：已用
    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupons_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the views must exist before the adapter is attached, couponType must be
        // read before initTitle and initAdapter test it, and mAdapter must exist before refresh
        // touches it.
        initView();
        getIntentData();
        initTitle();
        initAdapter();
        refresh(couponType);
        //初始化刷新动作
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(couponType);
            }
        });
    }

    private void getIntentData() {
        couponType = getIntent().getStringExtra("couponType");
    }

    private void initTitle() {
        // Only the four codes 10, 20, 30 and 40 set a title here; any other value leaves the
        // toolbar title untouched by this method.
        if (couponType.equals("10")){
            getToolbarTitle().setText("普通红包");
        }else if (couponType.equals("20")){
            getToolbarTitle().setText("加息券  ");
        }else if (couponType.equals("30")){
            getToolbarTitle().setText("现金红包  ");
        }else if (couponType.equals("40")){
            getToolbarTitle().setText("生日红包  ");
        }
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getToolbarRightDeclare().setText("使用规则");
        getToolbarRightDeclare().setVisibility(View.VISIBLE);
        getToolbarRightDeclare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rules page opens in the in-app web screen, with the title passed along as an
                // extra.
                Intent intent = new Intent(CouponsListActivity.this,WebTitleActivity.class);
                intent.putExtra("title","使用规则");
                intent.putExtra("url", "http://api-static.loanapp.example/coupon/index.html");
                startActivity(intent);
            }
        });
    }

    private void initView() {
        tab_layout  = (TabLayout) findViewById(R.id.tab_layout);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        //红包列表切换
        tab_layout.addTab(tab_layout.newTab().setText("可使用"));
        tab_layout.addTab(tab_layout.newTab().setText("已使用"));
        tab_layout.addTab(tab_layout.newTab().setText("已过期"));
        tab_layout.addOnTabSelectedListener(this);
    }

    private void initAdapter() {
        mAdapter = new CouponsListAdapter();
        //空数据布局
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        //LinearLayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //SimpleDividerDecoration
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,true));
        //设置加载更多监听
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(couponType);
            }
        },mRecyclerView);

        mAdapter.openLoadAnimation(4);
        mRecyclerView.setAdapter(mAdapter);

        if (couponType.equals("30")){
            //使用只有现金红包才做的点击事件
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The adapter holds the filtered rows, so the position maps straight to the
                    // coupon whose id is sent.
                    CouponListBean.UserRedPacketVOsBean.ContentBean bean = (CouponListBean.UserRedPacketVOsBean.ContentBean) adapter.getItem(position);
                    RetrofitHelper.getInstance()
                            .getBaseService()
                            .useMoneyRed(UserUtils.getInstance().queryAccessToken(),bean.getId())
                            .compose(RxSchedulerHelper.io_main())
                            .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                @Override
                                public void onNext(SMSBean smsBean) {
                                    // Code 1 means the coupon was used; any other code shows the
                                    // server's own message instead.
                                    if (smsBean.getCode()==1){
                                        Toast.makeText(CouponsListActivity.this, "红包领取成功,请到钱包余额查看!!", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(CouponsListActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                }
            });
        }

    }

    //加载更多
    private void loadMore(String couponType) {
        // The counter only moves in setData, so a page whose request failed is asked for again on
        // the next load-more.
        String accessToken = UserUtils.getInstance().queryAccessToken();
        RetrofitHelper.getInstance()
                .getBaseService()
                .getRedPacketList(accessToken, couponType, "", mNextRequestPage, PAGE_SIZE)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<CouponListBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(CouponListBean couponListBean) {
                        // Any other code (e.g. an expired login) carries no page: it fails as a request does.
                        if (couponListBean.getCode() != 1) {
                            onError(new IllegalStateException(couponListBean.getMsg()));
                            return;
                        }
                        // Appends without resetting the counter; for example, after a refresh page
                        // 2 is fetched here and setData moves the counter to 3.
                        setData(false,couponListBean.getUserRedPacketVOs().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // loadMoreFail leaves the footer in its failed state, so the user can
                        // retry the same page.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    //刷新数据
    private void refresh(String couponType) {
        // Load-more stays off until page 1 answers, so the two requests can't both be working from
        // page 1; paging restarts only when page 1 arrives, so a failed refresh keeps its place.
        mAdapter.setEnableLoadMore(false);
        String accessToken = UserUtils.getInstance().queryAccessToken();
        RetrofitHelper.getInstance()
                .getBaseService()
                .getRedPacketList(accessToken, couponType, "",1, PAGE_SIZE)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<CouponListBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(CouponListBean couponListBean) {
                        if (couponListBean.getCode() != 1) {
                            onError(new IllegalStateException(couponListBean.getMsg()));
                            return;
                        }
                        // Reset to 1 so that setData's increment leaves it at 2, the page loadMore
                        // fetches next.
                        mNextRequestPage = 1;
                        setData(true,couponListBean.getUserRedPacketVOs().getContent());
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // On failure, load-more and the spinner are restored, but the old list and
                        // page counter stay as they were.
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setData(boolean isRefresh,List<CouponListBean.UserRedPacketVOsBean.ContentBean> data) {
        // Incremented before any filtering or size check, so a page counts as consumed even when
        // none of its rows match the tab.
        mNextRequestPage++;

        // The size is taken before choiceData removes rows, so the end-of-list test below counts
        // what the server sent, not what is shown; for example, 20 rows with 5 matching shows 5
        // but still expects another page.
        final int size = data == null ? 0 : data.size();
        if (size>0){//选择
            if (couponStatusChoice==1){
                choiceData(data,1);
            }else if (couponStatusChoice==3){
                choiceData(data,3);
            }else if (couponStatusChoice==-1){
                choiceData(data,-1);
            }
        }

        // A refresh replaces the whole list, even with an empty page, so the empty view appears; a
        // load-more page is added only when the server sent rows.
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }

        // Fewer than PAGE_SIZE rows, for example 12 of 20, marks this as the last page, so
        // load-more stops.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    //根据type分类数据
    private List<CouponListBean.UserRedPacketVOsBean.ContentBean> choiceData(List<CouponListBean.UserRedPacketVOsBean.ContentBean> data,int type){
        // Walks backwards so that removing index i never shifts an element still to be checked;
        // the list is changed in place and the same list is returned.
        for (int i =data.size()-1;i>=0;i--){
            if (data.get(i).getStatus()!=type){
                data.remove(i);
            }
        }
        return data;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        //可用
        if (tab.getText().equals("可使用")) {
            couponStatusChoice = 1;
            refresh(couponType);
            //已使用
        } else if (tab.getText().equals("已使用")) {
            couponStatusChoice = 3;
            refresh(couponType);
            //已过期
        } else if (tab.getText().equals("已过期")) {
            couponStatusChoice = -1;
            refresh(couponType);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
