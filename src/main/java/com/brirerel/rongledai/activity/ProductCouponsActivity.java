/*
 * Shows the coupons the logged-in user can apply to one product and hands the chosen one back to
 * the caller. The product id comes from the starting intent, and refresh sends it with the stored
 * access token. The response list replaces the adapter's data, and pull-to-refresh repeats the
 * same request. Tapping a row copies that coupon's name, type, rate, id and amount into a result
 * intent with code 6666 and closes the screen.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.CouponsUseAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.ProductCanUseCouponBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 说明:优惠券可用列表
 */

public class ProductCouponsActivity extends BaseActivity implements View.OnClickListener {


    protected ImageView mBack;
    protected TextView mTitle;
    protected TextView mRightDeclare;
    protected RelativeLayout mToolbar;
    protected RecyclerView mRecycler;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private String mProductId;
    private CouponsUseAdapter mAdapter;
    /**
     * Page counter: refresh resets it to 1 and each setData call raises it by one, so after a
     * refresh it reads 2.
     */
    private int mNextRequestPage = 1;
    /**
     * setData treats any response list shorter than this as the last page.
     */
    private int PAGE_SIZE = 20;
    private ProductCanUseCouponBean.UserRedPacketVOsBean mRedPacketVO;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_coupons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the product id must be read before refresh sends it, the views must be
        // found before the adapter is attached to mRecycler, and the adapter must exist before
        // initListener registers its click handler.
        initIntentData();
        initView();
        initAdapter();
        refresh(mProductId);
        initListener();
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(mProductId);
                // The request is asynchronous, so the spinner is cleared at once here and cleared
                // again in onNext when the data arrives.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped coupon is kept in mRedPacketVO; its nested red packet object supplies
                // every extra except redId, which comes from the outer coupon entry.
                mRedPacketVO = (ProductCanUseCouponBean.UserRedPacketVOsBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("redName",mRedPacketVO.getRedPacketVO().getName());
                intent.putExtra("redType",mRedPacketVO.getRedPacketVO().getType());
                intent.putExtra("redRate",mRedPacketVO.getRedPacketVO().getRate());
                intent.putExtra("redId",mRedPacketVO.getId());
                intent.putExtra("redAmount",mRedPacketVO.getRedPacketVO().getAmount());
                // The caller recognises this result by code 6666 and reads the five extras by the
                // keys used above.
                setResult(6666,intent);
                finish();
            }
        });
    }

    private void initIntentData() {
        mProductId = getIntent().getStringExtra("productId");
    }

    private void initAdapter() {
        mAdapter = new CouponsUseAdapter();
        // The adapter shows this view when the list holds no rows, for example when the product
        // has no usable coupons.
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.addItemDecoration(new SimpleDividerDecoration(this, false));
        mAdapter.openLoadAnimation(4);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, in initView.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private void refresh(String productId) {
        mNextRequestPage = 1;
        RetrofitHelper.getInstance().getBaseService().getproductCanUseCoupon(UserUtils.getInstance().queryAccessToken(),productId)
                .compose(RxSchedulerHelper.<ProductCanUseCouponBean>io_main())
                .compose(this.<ProductCanUseCouponBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductCanUseCouponBean>(mRxErrorHandler) {

                    @Override
                    public void onNext(ProductCanUseCouponBean canUseCouponBean) {
                        // Passing true marks this as a refresh, so the list replaces what is shown
                        // instead of being appended.
                        setData(true, canUseCouponBean.getUserRedPacketVOs());
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setData(boolean isRefresh, List<ProductCanUseCouponBean.UserRedPacketVOsBean> data) {
        mNextRequestPage++;
        // A null list counts as zero items.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // Example: a refresh returning 7 coupons calls loadMoreEnd(true), while exactly 20 calls
        // loadMoreComplete and leaves load-more open.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }


    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mRightDeclare = (TextView) findViewById(R.id.right_declare);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mTitle.setText("选择优惠券");
    }

}
