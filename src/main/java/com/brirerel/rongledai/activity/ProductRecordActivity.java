/*
 * Shows one product's investment records in a paged list that supports pull-to-refresh and loads
 * more as the user scrolls. onCreate binds the views, builds the adapter, reads the product id
 * from the intent and then calls refresh, so the id and the adapter both exist before the first
 * request. refresh always asks for page 1 and replaces the list, while loadMore asks for
 * mNextRequestPage and appends to it. Both pass the page's content to setData, which advances the
 * page counter and tells the adapter whether more can be loaded. mNextRequestPage is the only
 * paging state the two request paths share.
 */
package com.brirerel.rongledai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.ProductRecordAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.ProductRecordBean;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 投资记录界面
 */
public class ProductRecordActivity extends BaseActivity {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private String mProductId;
    /**
     * Items asked for per page; a reply with fewer items than this is treated as the last page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Page number the next loadMore asks for. refresh resets it to 1 and setData moves it past
     * each page received, so it is 2 right after a refresh.
     */
    private int mNextRequestPage = 1;
    private ProductRecordAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAdapter();
        initTitle();
        refresh(mProductId);
        // Pull-to-refresh reloads from page 1, using the id read in initTitle.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(mProductId);
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ProductRecordAdapter();
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,true));
        // Passing mRecyclerView lets the adapter fire loadMore when the list is scrolled to its
        // end.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(mProductId);
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(4);

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Asks for the page in mNextRequestPage and appends it; the parameter shadows the field of the
     * same name and carries the same product id.
     */
    private void loadMore(String mProductId) {
        RetrofitHelper.getInstance()
                .getBaseService()
                .getProductRecord(mProductId, mNextRequestPage, PAGE_SIZE)
                .compose(RxSchedulerHelper.<ProductRecordBean>io_main())
                .compose(this.<ProductRecordBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(ProductRecordBean productRecordBean) {
                        setData(false, productRecordBean.getInvestmentPageVO().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Marks the load as failed so the adapter can offer a retry;
                        // mNextRequestPage is not advanced, so a retry asks for the same page.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    private void refresh(String mProductId) {
        // Paging restarts only when page 1 arrives, so a failed refresh keeps its place.
        mAdapter.setEnableLoadMore(false);
        RetrofitHelper.getInstance()
                .getBaseService()
                .getProductRecord(mProductId, 1, PAGE_SIZE)
                .compose(RxSchedulerHelper.<ProductRecordBean>io_main())
                .compose(this.<ProductRecordBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(ProductRecordBean productRecordBean) {
                        // Reset before setData, which increments it, so after a refresh the next
                        // loadMore asks for page 2.
                        mNextRequestPage = 1;
                        setData(true, productRecordBean.getInvestmentPageVO().getContent());
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // On failure only the loading controls are restored; the list and the page
                        // counter keep their previous state.
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Shared by both request paths: it advances the page counter, replaces or appends the items
     * and settles the load-more state. Example with PAGE_SIZE 20: a refresh returning 20 items
     * calls loadMoreComplete and leaves the page at 2; a later loadMore returning 7 items appends
     * them, sets the page to 3 and calls loadMoreEnd(false).
     */
    private void setData(boolean isRefresh, List<ProductRecordBean.InvestmentPageVOBean.ContentBean> mContent) {
        mNextRequestPage++;
        // A null list counts as zero items, so it ends paging just like any short page.
        final int size = mContent == null ? 0 : mContent.size();
        if (isRefresh) {
            mAdapter.setNewData(mContent);
        } else {
            // An empty appended page leaves the list unchanged but still reaches loadMoreEnd
            // below.
            if (size > 0) {
                mAdapter.addData(mContent);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    private void initTitle() {
        // Must run before refresh in onCreate, since every request sends this id.
        mProductId = getIntent().getStringExtra("productId");
        getToolbarTitle().setText("投资记录");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }
}
