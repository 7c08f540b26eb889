/*
 * Shows fund records in two tabs, transaction details and withdrawal records, as a paged list of
 * 20 rows per page. The tabs differ only in the dealType filter sent with each request. refresh
 * loads page 1 and replaces the list; loadMore fetches the next page and appends it. Both send the
 * access token and first phone from UserUtils. mNextRequestPage is shared state: refresh resets it
 * and setData advances it for every page received.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.TransactionRecordAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.TranceDetailRecordBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class TranceRecordActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private TransactionRecordAdapter mAdapter;
    /**
     * Next page for load-more. After a refresh it holds 2, and each page received adds one.
     */
    private int mNextRequestPage = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Filter sent with each request: empty for the first tab, -2 for the second. Requests capture
     * it, so each response is checked against the current value.
     */
    private String dealType = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trance_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initAdapter, which needs mRecyclerView. initAdapter must come
        // before refresh, which calls mAdapter.
        initView();
        initTtile();
        initAdapter();
        // The first tab is selected as it is added, before the listener is attached. onTabSelected
        // does not fire for it, so this call loads the first list.
        refresh(dealType);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(dealType);
            }
        });

    }

    protected TabLayout tab_layout;
    protected RelativeLayout mToolbar;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;

    private void initAdapter() {
        mAdapter = new TransactionRecordAdapter();
        // The empty layout is shown whenever the adapter holds no rows.
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, true));
        // Fires as the list scrolls to its end, while load-more is enabled, and asks for the next
        // page with the current filter.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                loadMore(dealType);
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(4);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadMore(String dealType) {
        String accessToken = UserUtils.getInstance().queryAccessToken();
        String firstPhone = UserUtils.getInstance().queryFirstPhone();
        // Requests the page held in mNextRequestPage. A failed page leaves the counter unchanged,
        // so the next load-more asks for the same page again.
        RetrofitHelper.getInstance().getBaseService()
                .getTranceDetail(accessToken, firstPhone, dealType, mNextRequestPage, PAGE_SIZE)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<TranceDetailRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(TranceDetailRecordBean tranceDetailRecordBean) {
                        // A late page of the tab left meanwhile is dropped.
                        if (!dealType.equals(TranceRecordActivity.this.dealType)) return;
                        // Any other code (e.g. an expired login) carries no page: it fails as a request does.
                        if (tranceDetailRecordBean.getCode() != 1) {
                            onError(new IllegalStateException(tranceDetailRecordBean.getMsg()));
                            return;
                        }
                        setData(false, tranceDetailRecordBean.getUserAssetsRecordVOPage().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mAdapter.loadMoreFail();
                    }
                });
    }

    private void refresh(String dealType) {
        // Load-more is off while page 1 is in flight, so a scroll cannot request a page meanwhile.
        // The counter restarts only when page 1 arrives, so a failed refresh keeps its place.
        mAdapter.setEnableLoadMore(false);
        String accessToken = UserUtils.getInstance().queryAccessToken();
        String firstPhone = UserUtils.getInstance().queryFirstPhone();
        RetrofitHelper.getInstance().getBaseService()
                .getTranceDetail(accessToken, firstPhone, dealType, 1, PAGE_SIZE)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<TranceDetailRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(TranceDetailRecordBean tranceDetailRecordBean) {
                        if (!dealType.equals(TranceRecordActivity.this.dealType)) return;
                        if (tranceDetailRecordBean.getCode() != 1) {
                            onError(new IllegalStateException(tranceDetailRecordBean.getMsg()));
                            return;
                        }
                        // Set to 1 just before setData, which adds one, so after a refresh the
                        // next load-more asks for page 2.
                        mNextRequestPage = 1;
                        setData(true, tranceDetailRecordBean.getUserAssetsRecordVOPage().getContent());
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setData(boolean isRefresh, List<TranceDetailRecordBean.UserAssetsRecordVOPageBean.ContentBean> data) {
        // Counted even for an empty page, so a second page of 0 rows moves the counter from 2 to 3
        // while ending load-more.
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // A full page of 20 keeps load-more open and fewer rows end it. If the last page holds
        // exactly 20 rows, one more request returns an empty page and ends load-more then.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    private void initTtile() {
        getToolbarTitle().setText("资金记录  ");
        getToolbarRightDeclare().setVisibility(View.GONE);

        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        tab_layout.addTab(tab_layout.newTab().setText("交易明细"));
        tab_layout.addTab(tab_layout.newTab().setText("提现记录"));
        tab_layout.addOnTabSelectedListener(this);

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab is matched by its label, so any tab other than the first one selects -2.
        // Reselecting a tab does not reload.
        if (tab.getText().equals("交易明细")) {
            dealType = "";
            refresh(dealType);
        } else {
            dealType = "-2";
            refresh(dealType);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
