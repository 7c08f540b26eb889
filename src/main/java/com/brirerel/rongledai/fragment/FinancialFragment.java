/*
 * Shows a paged, pull-to-refresh list of investment products that the user can narrow with three
 * popup menus: product status, term in days, and annual rate. Each menu choice is stored in shared
 * string fields, and `refresh` and `loadMore` both read those fields, so every request carries the
 * current filters. `refresh` restarts at page 1 and replaces the list. `loadMore` appends the next
 * page, and `setData` advances the page counter and decides whether more pages can load. The views
 * must be bound and the adapter built before the first request, and tapping a row opens the
 * product's detail screen.
 */
package com.brirerel.rongledai.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.ProductDetailActivity;
import com.brirerel.rongledai.adapter.FinacialListAdapter;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.ProductListBean;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.ScreenUtils;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;
import com.orhanobut.logger.Logger;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 理财界面
 */
public class FinancialFragment extends BaseFragment implements View.OnClickListener {
    protected ImageView mBack;
    protected TextView mTitle;
    protected TextView mRightDeclare;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number sent with the next request. `refresh` resets it to 1 and `setData` increments it
     * after every successful response, so after the first page arrives it is 2.
     */
    private int mNextRequestPage = 1;
    private FinacialListAdapter mAdapter;
    /**
     * Any response with fewer items than this is treated as the last page, and the adapter stops
     * offering load-more.
     */
    private static final int PAGE_SIZE = 20;
    protected RelativeLayout mToolbar;
    protected TextView mTvSelectState;
    protected LinearLayout mRlProductState;
    protected TextView mTvSelectLimit;
    protected LinearLayout mRlProductLimit;
    protected TextView mTvSelectRate;
    protected LinearLayout mRlProductRate;
    /**
     * Holds whichever popup was created most recently. Each show method replaces it, so the
     * dismiss calls in the listeners always act on the latest popup.
     */
    private PopupWindow mPopWindow;
    protected RadioButton mRbStateA;
    protected RadioButton mRbStateB;
    protected RadioButton mRbStateC;
    protected RadioButton mRbStateD;
    protected RadioGroup mRgState;
    protected RadioButton mRbLimitA;
    protected RadioButton mRbLimitB;
    protected RadioButton mRbLimitC;
    protected RadioButton mRbLimitD;
    protected RadioGroup mRgLimit;
    protected RadioButton mRbRateA;
    protected RadioButton mRbRateB;
    protected RadioButton mRbRateC;
    protected RadioButton mRbRateD;
    protected RadioGroup mRgRate;
    /**
     * No method in this class assigns these two, so every request sends them as empty strings.
     */
    private String orderbyData = "";
    private String orderbyRate = "";
    /**
     * These three flags record the option chosen last in each popup (1 to 4) so the radio group
     * can be re-checked when the popup is rebuilt. The value 0 means nothing has been chosen yet,
     * so no button is pre-checked.
     */
    private int mStatusFlage = 0;
    private int mLimitFlag = 0;
    private int mErenFlag = 0;
    /**
     * These are the filter values passed to the product list request. The "全部" option of each
     * popup stores empty strings here, which is also the initial state.
     */
    private String status = "";
    private String maxDays = "";
    private String minDays = "";
    private String maxRates = "";
    private String minRates = "";

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static FinancialFragment newInstance() {
        Bundle bundle = new Bundle();
        FinancialFragment fragment = new FinancialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fiancial_layout, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `initAdapter` must run before `refresh`, because `refresh` calls `mAdapter` immediately.
        // The spinner is turned on by hand here because this first load is not started by a swipe.
        initTitle();
        initAdapter();
        initRefreshLayout();
        mSwipeRefreshLayout.setRefreshing(true);
        refresh(status, minDays, maxDays, minRates, maxRates);
    }

    private void initTitle() {
        mTitle.setText("理财");
        mRightDeclare.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe re-runs the query with whatever filter values are current at that
                // moment.
                refresh(status, minDays, maxDays, minRates, maxRates);
            }
        });
    }

    /**
     * The service parameters take each maximum before its minimum, so the call passes `maxDays`
     * before `minDays` and `maxRates` before `minRates`. For example, choosing "15-45天" sends "45"
     * and then "15". The subscription is bound to the fragment lifecycle, so a response that
     * arrives after the view is gone is not delivered.
     */
    private void refresh(String status, String minDays, String maxDays, String minRates, String maxRates) {
        mNextRequestPage = 1;
        mAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        RetrofitHelper.getInstance().getBaseService().getProductList("", status, maxDays, minDays, maxRates, minRates, orderbyData, orderbyRate, mNextRequestPage)
                .compose(RxSchedulerHelper.<ProductListBean>io_main())
                .compose(this.<ProductListBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductListBean>(mRxErrorHandler) {

                    @Override
                    public void onNext(ProductListBean bean) {
                        // The new page replaces the whole list. Load-more is switched back on only
                        // after the data is in place, and then the spinner is stopped.
                        setData(true, bean.getInvestmentPageVO().getContent());
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The shared error handler reports the failure and the spinner stops.
                        // Load-more stays disabled after a failed refresh until a later refresh
                        // succeeds.
                        super.onError(t);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    private void initAdapter() {
        mAdapter = new FinacialListAdapter();
        // The empty layout is shown whenever the adapter holds no items, including after a refresh
        // that returns nothing.
        mAdapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getContext(), true));
        // The listener is tied to `mRecyclerView`. It fires near the end of the list and fetches
        // the next page with the current filters.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(status, minDays, maxDays, minRates, maxRates);
            }
        }, mRecyclerView);

        mAdapter.openLoadAnimation(4);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast assumes every adapter item is a product content bean. The product id is
                // passed to the detail screen under the "productId" extra.
                ProductListBean.InvestmentPageVOBean.ContentBean item = (ProductListBean.InvestmentPageVOBean.ContentBean) adapter.getItem(position);
                Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                intent.putExtra("productId", item.getId());
                startActivity(intent);
                Logger.d(item);
            }
        });
    }

    /**
     * Unlike `refresh`, this does not touch the page counter or the spinner. It relies on
     * `setData` having already advanced `mNextRequestPage` past the last page loaded.
     */
    private void loadMore(String status, String minDays, String maxDays, String minRates, String maxRates) {
        RetrofitHelper.getInstance().getBaseService().getProductList("", status, maxDays, minDays, maxRates, minRates, orderbyData, orderbyRate, mNextRequestPage)
                .compose(RxSchedulerHelper.<ProductListBean>io_main())
                .compose(this.<ProductListBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<ProductListBean>(mRxErrorHandler) {

                    @Override
                    public void onNext(ProductListBean bean) {
                        // `false` makes `setData` append these items instead of replacing the
                        // list.
                        setData(false, bean.getInvestmentPageVO().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // This tells the adapter the page failed, so the load-more footer leaves
                        // its loading state.
                        mAdapter.loadMoreFail();
                    }
                });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The page counter advances even when the response is empty, and a null list counts as 0
     * items. For example, a refresh returning 20 items sets the page to 2 and calls
     * `loadMoreComplete`, so another page can load. A refresh returning 7 items calls
     * `loadMoreEnd(true)`. A load-more returning 0 items adds nothing and calls
     * `loadMoreEnd(false)`.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        final int listSize = data == null ? 0 : data.size();

        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            // Empty pages are skipped here, so `addData` only runs when there is something to add.
            if (listSize > 0) {
                mAdapter.addData(data);
            }
        }

        if (listSize < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    /**
     * This binds the title bar, the list and the three filter headers. Each header routes its
     * clicks to `onClick`, which opens the matching popup.
     */
    private void initView(View rootView) {
        mBack = (ImageView) rootView.findViewById(R.id.back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mRightDeclare = (TextView) rootView.findViewById(R.id.right_declare);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mToolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        mTvSelectState = (TextView) rootView.findViewById(R.id.tv_select_state);
        mRlProductState = (LinearLayout) rootView.findViewById(R.id.rl_product_state);
        mRlProductState.setOnClickListener(this);
        mTvSelectLimit = (TextView) rootView.findViewById(R.id.tv_select_limit);
        mRlProductLimit = (LinearLayout) rootView.findViewById(R.id.rl_product_limit);
        mRlProductLimit.setOnClickListener(this);
        mTvSelectRate = (TextView) rootView.findViewById(R.id.tv_select_rate);
        mRlProductRate = (LinearLayout) rootView.findViewById(R.id.rl_product_rate);
        mRlProductRate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id decides which of the three popups opens.
        if (v.getId() == R.id.rl_product_state) {
            showStatePop();
        } else if (v.getId() == R.id.rl_product_limit) {
            showLimitPop();
        } else if (v.getId() == R.id.rl_product_rate) {
            showRatePop();
        }

    }

    /**
     * 产品状态选择弹出框
     */
    private void showStatePop() {

        //加载弹出框的布局
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.popupwindow_product_state, null, false);
        // The cast requires `ll_root`'s parent in the popup layout to be a `RelativeLayout`. The
        // root column is narrowed to a third of the screen width, for example 360 px on a 1080 px
        // screen, while the popup itself spans the full width.
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) ll_root.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(this.getContext());
        para.width = width / 3;

        // 点击弹出框内容区域时关闭
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        // A new focusable popup is built on every open, and it replaces the reference used by the
        // dismiss listeners.
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRbStateA = (RadioButton) contentView.findViewById(R.id.rb_state_a);
        mRbStateB = (RadioButton) contentView.findViewById(R.id.rb_state_b);
        mRbStateC = (RadioButton) contentView.findViewById(R.id.rb_state_c);
        mRbStateD = (RadioButton) contentView.findViewById(R.id.rb_state_d);
        mRgState = (RadioGroup) contentView.findViewById(R.id.rg_state);
        // The previous choice is restored before the change listener is attached. This keeps the
        // programmatic `check` from triggering a refresh.
        switch (mStatusFlage) {
            case 1:
                mRgState.check(R.id.rb_state_a);
                break;
            case 2:
                mRgState.check(R.id.rb_state_b);
                break;
            case 3:
                mRgState.check(R.id.rb_state_c);
                break;
            case 4:
                mRgState.check(R.id.rb_state_d);
                break;
        }

        mRgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button stores a status value, a flag for restoring the selection, and the
                // label shown in the header. Choosing the same button that is already checked does
                // not fire this listener, so no request is made.
                switch (checkedId) {
                    case R.id.rb_state_a:
                        status = "";
                        mStatusFlage = 1;
                        mTvSelectState.setText("全部");
                        break;
                    case R.id.rb_state_b:
                        status = "1";
                        mStatusFlage = 2;
                        mTvSelectState.setText("可投资");
                        break;
                    case R.id.rb_state_c:
                        status = "0";
                        mStatusFlage = 3;
                        mTvSelectState.setText("收益中");
                        break;
                    case R.id.rb_state_d:
                        status = "-1";
                        mStatusFlage = 4;
                        mTvSelectState.setText("已还款");
                        break;
                }
                // Any new status choice reloads from page 1 with all current filters, and then the
                // popup closes.
                refresh(status, minDays, maxDays, minRates, maxRates);
                mPopWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        mPopWindow.setContentView(contentView);
        // A background is set so that, together with `setOutsideTouchable`, a touch outside the
        // popup closes it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        // The popup opens directly below the status header.
        mPopWindow.showAsDropDown(mRlProductState);

    }

    /**
     * 投资期限选择弹出框
     */
    private void showLimitPop() {
        // 加载弹出框的布局
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.popupwindow_product_limit, null);
        // As in the status popup, the parent must be a `RelativeLayout`, and the content is one
        // third of the screen width.
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_root.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(this.getContext());
        lp.width = width / 3;

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRbLimitA = (RadioButton) contentView.findViewById(R.id.rb_limit_a);
        mRbLimitB = (RadioButton) contentView.findViewById(R.id.rb_limit_b);
        mRbLimitC = (RadioButton) contentView.findViewById(R.id.rb_limit_c);
        mRbLimitD = (RadioButton) contentView.findViewById(R.id.rb_limit_d);
        mRgLimit = (RadioGroup) contentView.findViewById(R.id.rg_limit);
        // The saved term choice is re-checked before the listener is set, so reopening the popup
        // does not reload the list.
        switch (mLimitFlag) {
            case 1:
                mRgLimit.check(R.id.rb_limit_a);
                break;
            case 2:
                mRgLimit.check(R.id.rb_limit_b);
                break;
            case 3:
                mRgLimit.check(R.id.rb_limit_c);
                break;
            case 4:
                mRgLimit.check(R.id.rb_limit_d);
                break;
        }
        mRgLimit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Terms are stored as day bounds. Adjacent options share their edges (45 and 90),
                // and "90天以上" leaves `maxDays` empty so the range has no upper bound.
                switch (checkedId) {
                    case R.id.rb_limit_a:
                        minDays = "";
                        maxDays = "";
                        mLimitFlag = 1;
                        mTvSelectLimit.setText("全部");
                        break;
                    case R.id.rb_limit_b:
                        minDays = "15";
                        maxDays = "45";
                        mLimitFlag = 2;
                        mTvSelectLimit.setText("15-45天");
                        break;
                    case R.id.rb_limit_c:
                        minDays = "45";
                        maxDays = "90";
                        mLimitFlag = 3;
                        mTvSelectLimit.setText("45-90天");
                        break;
                    case R.id.rb_limit_d:
                        minDays = "90";
                        maxDays = "";
                        mLimitFlag = 4;
                        mTvSelectLimit.setText("90天以上");
                        break;
                }
                // A term change reloads from page 1 and keeps the status and rate filters as they
                // are.
                refresh(status, minDays, maxDays, minRates, maxRates);
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setContentView(contentView);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        // The popup opens directly below the term header.
        mPopWindow.showAsDropDown(mRlProductLimit);

    }

    /**
     * 年利率选择弹出框
     */
    private void showRatePop() {
        // 加载弹出框的布局
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.popupwindow_product_rate, null);
        // The content is narrowed to one third of the screen width, the same as the other two
        // popups.
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_root.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(this.getContext());
        lp.width = width / 3;
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRbRateA = (RadioButton) contentView.findViewById(R.id.rb_rate_a);
        mRbRateB = (RadioButton) contentView.findViewById(R.id.rb_rate_b);
        mRbRateC = (RadioButton) contentView.findViewById(R.id.rb_rate_c);
        mRbRateD = (RadioButton) contentView.findViewById(R.id.rb_rate_d);
        mRgRate = (RadioGroup) contentView.findViewById(R.id.rg_rate);
        // The saved rate choice is re-checked before the listener is attached, so the check does
        // not start a request.
        switch (mErenFlag) {
            case 1:
                mRgRate.check(R.id.rb_rate_a);
                break;
            case 2:
                mRgRate.check(R.id.rb_rate_b);
                break;
            case 3:
                mRgRate.check(R.id.rb_rate_c);
                break;
            case 4:
                mRgRate.check(R.id.rb_rate_d);
                break;
        }

        mRgRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Rates are stored as fractions, not percents: "10%以下" becomes 0.00 to 0.10, and
                // "15%以上" sets a minimum of "0.15" with no maximum.
                switch (checkedId) {
                    case R.id.rb_rate_a:
                        minRates = "";
                        maxRates = "";
                        mErenFlag = 1;
                        mTvSelectRate.setText("全部");
                        break;
                    case R.id.rb_rate_b:
                        minRates = "0.00";
                        maxRates = "0.10";
                        mErenFlag = 2;
                        mTvSelectRate.setText("10%以下");
                        break;
                    case R.id.rb_rate_c:
                        minRates = "0.10";
                        maxRates = "0.15";
                        mErenFlag = 3;
                        mTvSelectRate.setText("10%-15%");
                        break;
                    case R.id.rb_rate_d:
                        minRates = "0.15";
                        maxRates = "";
                        mErenFlag = 4;
                        mTvSelectRate.setText("15%以上");
                        break;
                }
                // A rate change reloads from page 1 with the status and term filters unchanged.
                refresh(status, minDays, maxDays, minRates, maxRates);
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setContentView(contentView);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);

        // The popup opens directly below the rate header.
        mPopWindow.showAsDropDown(mRlProductRate);
    }

}
