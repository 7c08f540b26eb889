/*
 * Paged list of investment records for one product whose id comes from the fragment arguments.
 * refresh resets to page 1 and replaces the list; loadMore requests the next page and appends it.
 * Both ask for pages of 4 and pass the result to setData, which moves the page counter forward and
 * tells the adapter whether more pages remain. Load-more is switched off while a refresh is in
 * flight, so both requests never run at the same time.
 */
package com.brirerel.rongledai.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.ProductRecordAdapter;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.ProductRecordBean;
import com.brirerel.rongledai.utils.RxSchedulerHelper;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 投资记录
 */
public class InvestmentRecordFragment extends BaseFragment {
    protected RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected View rootView;
    private ProductRecordAdapter mAdapter;
    /**
     * One-based number of the next page to request; setData increments it after every successful
     * response.
     */
    private int mNextRequestPage = 1;
    private String mProductId;

    /**
     * The product id travels in the arguments under "productId" and is read back in onViewCreated.
     */
    public static InvestmentRecordFragment newInstance(String productId) {
        Bundle args = new Bundle();
        args.putString("productId", productId);
        InvestmentRecordFragment fragment = new InvestmentRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here, after onCreateView, because initAdapter needs mRecycler, which initView has
        // already set.
        mProductId = getArguments().getString("productId");

        initAdapter();
        refresh(mProductId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_detail_record, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(mProductId);
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ProductRecordAdapter();
        // The empty layout is shown by the adapter whenever its data list is empty.
        mAdapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Passing mRecycler ties the load-more trigger to this list's scrolling near its end.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(mProductId);//加载更多
            }
        }, mRecycler);
        mAdapter.openLoadAnimation(4);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * 上拉加载
     */
    private void loadMore(String productId) {
        // The page size of 4 must match the threshold in setData, which uses it to detect the last
        // page.
        RetrofitHelper.getInstance().getBaseService()
                .getProductRecord(productId, mNextRequestPage, 4)
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(ProductRecordBean bean) {
                            setData(false, bean.getInvestmentPageVO().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // The page counter only advances in setData, so after a failure the next
                        // load-more retries the same page.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * 刷新数据
     */
    private void refresh(String productId) {
        // Paging restarts at page 1, and load-more is disabled until this request succeeds.
        mNextRequestPage = 1;
        mAdapter.setEnableLoadMore(false);
        RetrofitHelper.getInstance().getBaseService()
                .getProductRecord(productId, mNextRequestPage, 4)
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(ProductRecordBean bean) {
                            setData(true, bean.getInvestmentPageVO().getContent());
                            // Load-more is re-enabled only after the new first page is in the
                            // adapter.
                            mAdapter.setEnableLoadMore(true);
                            mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // On failure only the spinner stops; load-more stays disabled until a
                        // later refresh succeeds.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 填充数据
     */
    private void setData(boolean isRefresh, List<ProductRecordBean.InvestmentPageVOBean.ContentBean> beanList) {
        // Increments for both refresh and load-more; after a refresh it becomes 2, so the next
        // loadMore asks for page 2.
        mNextRequestPage++;
        // A null list counts as zero items.
        int size = beanList == null ? 0 : beanList.size();
        if (isRefresh) {
            mAdapter.setNewData(beanList);
        } else {
            if (size > 0) {
                mAdapter.addData(beanList);
            }
        }
        // Fewer than 4 items marks the last page: 3 items ends loading, while exactly 4 completes
        // it and lets another page be requested; isRefresh is passed as the adapter's flag for
        // hiding the end footer.
        if (size < 4) {
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

}
