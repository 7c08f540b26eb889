/*
 * Shows one investment product's terms and lets the user start a purchase. initData takes the
 * product id from the starting intent, fetches the product and fills in the rate, limits, dates,
 * progress and the purchase button's label and state. initUserData fetches the user's verification
 * flag into isAtten, which the purchase button checks before it opens the amount input screen.
 * Below the summary, a ViewPager holds three fragments for the same product.
 * DragScrollDetailsLayout switches between an upper and a lower page, and pull-to-refresh is
 * enabled only on the upper one. Both requests are bound to the activity lifecycle.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allen.library.SuperTextView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.CouponsUseAdapter;
import com.brirerel.rongledai.adapter.ViewPagerProductDetailAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.ProductDetailBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.fragment.InvestmentRecordFragment;
import com.brirerel.rongledai.fragment.ProjectDetailFragment;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.widget.DragScrollDetailsLayout;

import java.util.ArrayList;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class ProductDetailActivity extends BaseActivity {

    protected ImageView mBack;
    protected TextView mTitle;
    protected TextView mProduct_mark;
    protected TextView mRightDeclare;
    protected RelativeLayout mToolbar;
    protected TextView mProductRate;
    protected TextView mProductRateName;
    protected ProgressBar mProductProgress;
    protected TextView mProductDay;
    protected TextView mMinMoney;
    protected TextView mRemindMoney;
    protected SuperTextView mBackTime;
    protected SuperTextView mBackWay;
    protected SuperTextView mEndTime;
    protected SuperTextView mProductTotalMoney;
    protected TextView mPurchase;
    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;
    private String mProductId;
    private CouponsUseAdapter mAdapter;
    private int mNextRequestPage = 1;
    private int PAGE_SIZE = 20;
    /**
     * Attestation flag taken from the user detail response. It stays 0 until that response
     * arrives, so a tap on purchase before then is handled as unverified and shows the
     * verification dialog.
     */
    private int isAtten;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DragScrollDetailsLayout mDragScrollDetailsLayout;
    /**
     * The pager adapter and its fragment list are built once, in initTablayout.
     */
    private ViewPagerProductDetailAdapter adapter;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here directly, before initView looks up the views.
        super.setContentView(R.layout.activity_product_detail_layout);
        initView();
        // judgeLogin can run before initData because the only request it may start, initUserData,
        // does not need the product id.
        judgeLogin();
        // initData must run before initTablayout: it reads mProductId from the intent
        // synchronously, before its request returns, and the fragments are created with that id.
        initData();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTablayout();
    }

    private void initTablayout() {
        fragments = new ArrayList<>();
        // The two detail fragments are given modes 1 and 2, and the investment record list sits
        // between them as the middle tab.
        fragments.add(ProjectDetailFragment.newInstance(mProductId, 1));
        fragments.add(InvestmentRecordFragment.newInstance(mProductId));
        fragments.add(ProjectDetailFragment.newInstance(mProductId,2));
        adapter = new ViewPagerProductDetailAdapter(getSupportFragmentManager());
        adapter.setHeaderViewPagerFragments(fragments);
        mViewPager.setAdapter(adapter);
        // The tabs take their titles from the adapter's page titles and follow the pager's
        // selection.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initData() {
        mProductId = getIntent().getStringExtra("productId");
        RetrofitHelper.getInstance().getBaseService().getProductDetailData(mProductId)
                .compose(RxSchedulerHelper.<ProductDetailBean>io_main())
                .compose(this.<ProductDetailBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductDetailBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(final ProductDetailBean productDetailBean) {
                        final ProductDetailBean.ProductVOBean productVO = productDetailBean.getProductVO();
                        // A response without a product object leaves every view as it was.
                        if (productVO != null) {
                            // Status 1 means open: the button turns red and clickable. 0 and -1
                            // grey it out and disable clicks, and any other value keeps the
                            // previous text and state. These calls run after initView set the
                            // click listener, so setClickable(false) here stays in effect.
                            if (productVO.getProductEasyStatus().getValue() == 1) {
                                mPurchase.setText("立即购买");
                                mPurchase.setClickable(true);
                                mPurchase.setTextColor(Color.parseColor("#ffffff"));
                                mPurchase.setBackgroundColor(Color.parseColor("#FA2B20"));
                            } else if (productVO.getProductEasyStatus().getValue() == 0) {
                                mPurchase.setText("收益中");
                                mPurchase.setClickable(false);
                                mPurchase.setTextColor(Color.parseColor("#ffffff"));
                                mPurchase.setBackgroundColor(Color.parseColor("#cccccc"));
                            } else if (productVO.getProductEasyStatus().getValue() == -1) {
                                mPurchase.setText("已回款");
                                mPurchase.setClickable(false);
                                mPurchase.setTextColor(Color.parseColor("#ffffff"));
                                mPurchase.setBackgroundColor(Color.parseColor("#cccccc"));
                            }
                            String rate = String.valueOf(BigDecimalutils.CalculateRate(productVO.getRate()));
                            double platformAddRate = productVO.getPlatformAddRate();
                            String addRate = "" + BigDecimalutils.CalculateRate(platformAddRate);
                            // With no platform bonus only the base rate is shown; otherwise the
                            // bonus follows after a space and a plus sign.
                            if (platformAddRate == 0) {
                                String contentRate = rate + "%";
                                SpannableString spanRate = new SpannableString(contentRate);
                                // The span covers the rate digits plus the percent sign and draws
                                // them at 23, with the true flag making the size
                                // density-independent.
                                spanRate.setSpan(new AbsoluteSizeSpan(23, true), 0, rate.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mProductRate.setText(spanRate);
                            } else {
                                String contentRate = rate + "%" + " +" + addRate + "%";
                                SpannableString spanRate = new SpannableString(contentRate);
                                spanRate.setSpan(new AbsoluteSizeSpan(23, true), 0, rate.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Worked example: rate "8.5" and addRate "1.0" give "8.5% +1.0%".
                                // The first span covers indexes 0 to 3 ("8.5%"). This span runs
                                // from 5 up to 10, exclusive, covering "+1.0%" at 14, while the
                                // space at index 4 keeps the default size.
                                spanRate.setSpan(new AbsoluteSizeSpan(14, true), rate.length() + 2, rate.length() + 4 + addRate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mProductRate.setText(spanRate);
                            }
                            mTitle.setText(productVO.getName());
                            mBackTime.setRightString("(成交日)+1");
                            // Each date string must be at least ten characters long or substring
                            // throws; only its first ten characters are shown.
                            mEndTime.setRightString(productVO.getShelveDate().substring(0, 10) + "至" + productVO.getEndDate().substring(0, 10));
                            mMinMoney.setText("起投金额：" + BigDecimalutils.CalculateMoney(productVO.getMinQuota()) + "元");
                            mProductDay.setText("投资期限：" + productVO.getDeadline() + "天");
                            mRemindMoney.setText("剩余可投：" + BigDecimalutils.CalculateMoney(productVO.getRemainAmount()) + "元");
                            // Percent funded: the collected amount divided by the target with
                            // scale 4, times 100. The int cast drops the fraction, so 3333
                            // collected of 10000 gives 33.33 and a progress of 33.
                            double proGress = BigDecimalutils.mul(BigDecimalutils.div(productVO.getCollectedAmount(), productVO.getTargetAmount(), 4), 100);
                            mProductProgress.setProgress((int) proGress);
                            mBackWay.setRightString("一次性还本付息");
                            mProductTotalMoney.setRightString(BigDecimalutils.CalculateMoney(productVO.getTargetAmount()) + "元");
                            // Types 1 and 2 each have a tagline; any other type leaves the mark
                            // text unchanged.
                            if (productVO.getType() == 1) {
                                mProduct_mark.setText("新手专享，超高年化");
                            } else if (productVO.getType() == 2) {
                                mProduct_mark.setText("多种选择，投资灵活");
                            }
                        }
                    }
                });
    }

    /**
     * Runs from onCreate. After logging in from this screen, onResume fetches isAtten.
     */
    private void judgeLogin() {
        // When logged out, the user is asked first: confirming opens the login screen, and
        // cancelling only closes the dialog. When logged in, the verification flag is fetched at
        // once.
        if (!UserUtils.isLogined()) {
            new MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("你未登录,是否登录")
                    .neutralText("取消")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(ProductDetailActivity.this, LoginAndRegistActivity.class));
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        } else {
            initUserData();
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mProduct_mark = (TextView) findViewById(R.id.product_mark);
        mRightDeclare = (TextView) findViewById(R.id.right_declare);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mProductRate = (TextView) findViewById(R.id.product_rate);
        mProductRateName = (TextView) findViewById(R.id.product_rate_name);
        mProductProgress = (ProgressBar) findViewById(R.id.product_progress);
        mProductDay = (TextView) findViewById(R.id.product_day);
        mMinMoney = (TextView) findViewById(R.id.min_money);
        mRemindMoney = (TextView) findViewById(R.id.remind_money);
        mBackTime = (SuperTextView) findViewById(R.id.back_time);
        mBackWay = (SuperTextView) findViewById(R.id.back_way);
        mEndTime = (SuperTextView) findViewById(R.id.end_time);
        mProductTotalMoney = (SuperTextView) findViewById(R.id.product_total_money);
        mPurchase = (TextView) findViewById(R.id.purchase);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mDragScrollDetailsLayout = (DragScrollDetailsLayout) findViewById(R.id.drag);
        DragScrollDetailsLayout.OnSlideFinishListener slideListener = new DragScrollDetailsLayout.OnSlideFinishListener() {

            @Override
            public void onStatueChanged(DragScrollDetailsLayout.CurrentTargetIndex index) {
                // Pull-to-refresh works only while the upper page is shown.
                if (index == DragScrollDetailsLayout.CurrentTargetIndex.UPSTAIRS) {
                    mSwipeRefreshLayout.setEnabled(true);
                    // The listener is set again on every switch to the upper page, and each call
                    // replaces the previous one. A pull reloads only the product detail, not the
                    // user flag, and the spinner is cleared as soon as the request starts.
                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            initData();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    // Any running spinner is stopped before the gesture is turned off, so it is
                    // not left showing while disabled.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        };
        mDragScrollDetailsLayout.setOnSlideDetailsListener(slideListener);
        // The screen opens on the upper page, so pulling there reloads before any switch.
        slideListener.onStatueChanged(DragScrollDetailsLayout.CurrentTargetIndex.UPSTAIRS);
        mPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before isAtten. Logged-out users go straight to login without a
                // dialog, unverified users get the verification dialog, and verified users go to
                // the amount input screen with this product id.
                if (UserUtils.isLogined()) {
                    if (isAtten == 0) {
                        new MaterialDialog.Builder(ProductDetailActivity.this)
                                .title("你未实名认证")
                                .content("是否前去实名认证？？")
                                .positiveText("确定")
                                .neutralText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(ProductDetailActivity.this, AuthBankActivity.class));
                                        dialog.dismiss();
                                    }
                                })
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).build().show();
                    } else {
                        Intent intent = new Intent(ProductDetailActivity.this, MoneyInputActivity.class);
                        intent.putExtra("productId", mProductId);
                        startActivity(intent);
                    }

                } else {
                    startActivity(new Intent(ProductDetailActivity.this, LoginAndRegistActivity.class));
                }
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first display the detail is requested twice. It is
        // fetched again each time the screen returns, for example from login or purchase, and so
        // is the logged-in user's verification flag.
        initData();
        if (UserUtils.isLogined()) {
            initUserData();
        }
    }

    private void initUserData() {
        RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken())
                .compose(RxSchedulerHelper.<UserDetail>io_main())
                .compose(this.<UserDetail>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserDetail userDetail) {
                        // isAtten is overwritten each time this runs, so coming back from
                        // verification and resuming picks up the new value.
                        isAtten = userDetail.getUserVO().getAttestation();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail_layout;
    }

}
