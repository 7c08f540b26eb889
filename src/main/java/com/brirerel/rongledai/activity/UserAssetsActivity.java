/*
 * Shows the user's asset figures from two requests, user detail and wallet detail, each amount
 * formatted by BigDecimalutils.CalculateMoney with 元 appended. getUserData starts both requests
 * together, on create and on each pull to refresh. Each request, on success, failure or a non-1
 * code, stops the refresh spinner, so the spinner may stop while the other request is still
 * loading.
 */
package com.brirerel.rongledai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.bean.WalletDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class UserAssetsActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView total_money;
    private TextView usable_money;
    private TextView frozen_money;
    private TextView wallet_total_incom;
    private TextView today_totla_incom;
    private TextView add_wallet_incom;
    private TextView wallet_rate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_assets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTtile();
        // The fetch starts before the refresh listener is set. setRefreshing(true) shows the
        // spinner for this first load, because the listener fires only when the user pulls.
        getUserData();
        initRefreshLayout();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserData();
            }
        });
    }

    private void initTtile() {
        getToolbarTitle().setText("我的资产");
        getToolbarRightDeclare().setVisibility(View.GONE);

        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        total_money = (TextView) findViewById(R.id.total_money);
        usable_money = (TextView) findViewById(R.id.usable_money);
        // These fields are bound to view ids with different names, for example frozen_money to
        // in_withdraw_money and add_wallet_incom to wallet_total_incom. The ids, not the field
        // names, decide where each value appears.
        frozen_money = (TextView) findViewById(R.id.in_withdraw_money);
        wallet_total_incom = (TextView) findViewById(R.id.wait_prin_money);
        today_totla_incom = (TextView) findViewById(R.id.wait_profit_money);
        add_wallet_incom = (TextView) findViewById(R.id.wallet_total_incom);
        wallet_rate = (TextView) findViewById(R.id.wallet_rate);
    }

    private void getUserData() {
        RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken()).compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserDetail userDetail) {
                        // A code other than 1 leaves the figures as they were, but the spinner is
                        // still stopped below.
                        if (userDetail.getCode() == 1) {
                            total_money.setText(BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getTotalAmount()) + "元");
                            usable_money.setText(BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getPoolAmount()) + "元");
                            frozen_money.setText(BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getPoolFreeze()) + "元");
                            wallet_total_incom.setText(BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getPoolProfit()) + "元");
                            today_totla_incom.setText(BigDecimalutils.CalculateMoney(userDetail.getTodayIncome()) + "元");
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

        //获取钱包部分
        RetrofitHelper.getInstance().getBaseService().getWalletDatail(UserUtils.getInstance().queryAccessToken()).compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<WalletDetail>(mRxErrorHandler) {
                    @Override
                    public void onNext(WalletDetail walletDetail) {
                        if (walletDetail.getCode() == 1) {
                            add_wallet_incom.setText(BigDecimalutils.CalculateMoney(walletDetail.getTotalIncome()) + "元");
                            // Shown as a percentage by multiplying by 100, so a rate of 0.5 shows
                            // as 50.0%.
                            wallet_rate.setText(walletDetail.getRate() * 100.0F + "%");
                        }

                        // Stops the spinner even if the user-detail request is still loading.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

}
