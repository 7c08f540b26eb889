/*
 * Shows the signed-in user's lending orders in a paged list split over two tabs, each tab mapped
 * to a status list that is sent with the request. onCreate wires the views and the adapter and
 * makes the first refresh. Swipe-to-refresh and tab changes call refresh for page 1, and reaching
 * the end of the list calls loadMore for the page held in mNextRequestPage. Both paths hand
 * successful pages to setData, which advances the page counter and tells the adapter whether more
 * data may follow. The status field is shared state: a response is applied only if it still
 * matches the selected tab.
 */
package com.brirerel.rongledai.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.UserInvestRecordAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.UserInvestRecordBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;
import com.orhanobut.logger.Logger;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class UserInvestRecordActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    protected TabLayout tab_layout;
    protected RelativeLayout mToolbar;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Used both as the request page size and as the threshold in setData, where a page shorter
     * than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Page that loadMore asks for next. refresh sets it to 1 and setData then raises it, so after
     * a refresh it is 2.
     */
    private int mNextRequestPage = 1;

    private UserInvestRecordAdapter mAdapter;
    /**
     * Status list of the selected tab, sent with every request and compared by each response
     * handler. It starts as the first tab's list, which is also the only list that updates the
     * total amount text.
     */
    private String status = "4,6,7";
    protected TextView online_money;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView finds mRecyclerView and the swipe layout, initAdapter needs the
        // recycler view, and refresh needs mAdapter.
        initView();
        initTitle();
        initAdapter();
        refresh(status);
        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(status);
            }
        });
    }

    private void refresh(final String status) {
        // Paging restarts only when page 1 arrives, so a failed refresh keeps its place.
        mAdapter.setEnableLoadMore(false);
        String accessToken = UserUtils.getInstance().queryAccessToken();
        Logger.d(accessToken);
        RetrofitHelper.getInstance().getBaseService().getUserInvestRecordData(accessToken, status, 1, PAGE_SIZE)
                .compose(RxSchedulerHelper.<UserInvestRecordBean>io_main())
                .compose(this.<UserInvestRecordBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserInvestRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserInvestRecordBean userInvestRecordBean) {
                        // A late answer for the tab left meanwhile is dropped.
                        if (!status.equals(UserInvestRecordActivity.this.status)) return;
                        // Any other code (e.g. an expired login) carries no page: it fails as a request does.
                        if (userInvestRecordBean.getCode() != 1) {
                            onError(new IllegalStateException(userInvestRecordBean.getMsg()));
                            return;
                        }
                        // Worked order: the counter goes to 1 here and setData raises it to 2, so
                        // the next loadMore fetches page 2, right after these 20 rows.
                        mNextRequestPage = 1;
                        setData(true, userInvestRecordBean.getOrderFormVOs().getContent());
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // 显示收益和计算收益
                        if (status.equals("4,6,7")) {
                            String totalAmount = userInvestRecordBean.getTotalAmount();
                            online_money.setText(BigDecimalutils.CalculateMoney(totalAmount) + "元");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // The failure path must undo what refresh began, or the list would stay
                        // with load-more off and the spinner running.
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void initAdapter() {
        mAdapter = new UserInvestRecordAdapter();
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(status);
            }
        }, mRecyclerView);
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, true));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Takes the page from mNextRequestPage at call time. The counter only moves in setData, so a
     * failed page is requested again on retry.
     */
    private void loadMore(String status) {
        RetrofitHelper.getInstance().getBaseService().getUserInvestRecordData(UserUtils.getInstance().queryAccessToken(),
                status, mNextRequestPage, PAGE_SIZE)
                .compose(RxSchedulerHelper.<UserInvestRecordBean>io_main())
                .compose(this.<UserInvestRecordBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserInvestRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserInvestRecordBean userInvestRecordBean) {
                        // Same tab guard as in refresh, so a page fetched before a tab switch is
                        // never appended to the other tab's list.
                        if (!status.equals(UserInvestRecordActivity.this.status)) return;
                        if (userInvestRecordBean.getCode() != 1) {
                            onError(new IllegalStateException(userInvestRecordBean.getMsg()));
                            return;
                        }
                        int itemCount = userInvestRecordBean.getOrderFormVOs().getContent().size();
                        setData(false, userInvestRecordBean.getOrderFormVOs().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Lets the adapter show its retry state. mNextRequestPage is unchanged, so
                        // the retry asks for the same page.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    private void initTitle() {
        getToolbarTitle().setText("出借记录  ");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getToolbarRightDeclare().setVisibility(View.GONE);
    }


    private void initView() {
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        tab_layout.addTab(tab_layout.newTab().setText("收益中"));
        tab_layout.addTab(tab_layout.newTab().setText("已完成"));
        // Tabs are added before this listener is registered, so selecting the first tab on add
        // starts no request; onCreate issues the first one itself.
        tab_layout.addOnTabSelectedListener(this);
        online_money = (TextView) findViewById(R.id.online_money);
    }


    /**
     * Worked example with PAGE_SIZE 20: a refresh of 20 rows replaces the list and calls
     * loadMoreComplete. A later page of 7 rows is appended and loadMoreEnd(false) shows the end
     * view. A refresh of only 7 rows calls loadMoreEnd(true), which hides that view. Null data
     * counts as size 0.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The mapping goes by the tab's label, so it must match the text set in initView. Any
        // other label selects the second status list.
        if (tab.getText().equals("收益中")) {
            status = "4,6,7";
            //然后刷新
            refresh(status);
        } else {
            status = "8,9";
            // 然后刷新
            refresh(status);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
