/*
 * Home screen that loads one home-page response and spreads it over a banner, a featured product
 * card, a horizontally paging centre list and a vertical bottom list. onCreateView runs initView
 * to find views, set layout managers and create both adapters; onViewCreated then calls getData,
 * whose onNext writes into those views. Products are split by type: the first type-1 product fills
 * the card, all type-1 products go to the centre list and type-2 products to the bottom list.
 * Pull-to-refresh calls getData again, but only while the drag layout shows its upper section.
 * Shortcut labels open web pages, two of them only after login.
 */
package com.brirerel.rongledai.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.ProductDetailActivity;
import com.brirerel.rongledai.activity.WebNoTitleActivity;
import com.brirerel.rongledai.adapter.HomeBottomAdapter;
import com.brirerel.rongledai.adapter.IndexCenterAdapter;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.activity.WebTitleActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.HomePageBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.LinePagerIndicatorDecoration;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;
import com.brirerel.rongledai.widget.DragScrollDetailsLayout;
import com.brirerel.rongledai.widget.GlideImageLoader;
import com.brirerel.rongledai.widget.WaveView;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 首页Fragment
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener {
    protected WaveView mWaveView;
    protected RecyclerView mRecyclerCenter;
    protected TextView mUpText;
    protected TextView mNewGuide;
    protected TextView mSign;
    protected TextView mInteral;
    protected TextView mIndexCenterName;
    protected TextView mIndexCenterRate;
    protected TextView mIndexCenterQuota;
    protected TextView mIndexCenterDay;
    protected TextView mIndexCenterBuy;
    protected RecyclerView mRecyclerBottom;
    protected DragScrollDetailsLayout mDragScrollDetailsLayout;
    /**
     * Created anew in initView for each view and refilled by every getData call; it is set on the
     * centre RecyclerView on each successful response.
     */
    private IndexCenterAdapter adapter;
    private HomeBottomAdapter homeBottomAdapter;
    /**
     * Both lists are replaced by new empty lists at the start of each getData, so products from an
     * earlier response never carry over into a refresh.
     */
    private ArrayList<HomePageBean.ProductVOsBean> mProductVOsBeansCenter;//中部
    private ArrayList<HomePageBean.ProductVOsBean> mProductVOsBeansBottom;//底部
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected Banner mTopBanner;
    protected View rootView;
    /**
     * Stays 0 until the pager indicator decoration is on the centre list, then becomes 1; initView
     * resets it because a newly inflated RecyclerView starts with no decorations.
     */
    private int flag=0;

    /**
     * Takes no parameters and stores an empty arguments Bundle; the fragment reads nothing from
     * its arguments.
     */
    public static IndexFragment newInstance() {
        Bundle args = new Bundle();
        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view and adapter that onNext touches has already been
        // set by initView.
        getData();
    }

    /**
     * 请求数据
     */
    private void getData() {
        // Both branches allocate a fresh list, so the result is the same whether or not a list
        // already exists.
        if (mProductVOsBeansCenter==null){
            mProductVOsBeansCenter = new ArrayList<>();
        }else {
            mProductVOsBeansCenter = new ArrayList<>();
        }

        if (mProductVOsBeansBottom==null){
            mProductVOsBeansBottom = new ArrayList<>();
        }else {
            mProductVOsBeansBottom = new ArrayList<>();
        }

        // The request goes through the shared Retrofit service; only onNext is overridden, so a
        // failed request is left to the error handler and the screen keeps its current content.
        RetrofitHelper.getInstance().getBaseService()
                .getHomePageData()
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<HomePageBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(final HomePageBean homePageBean) {
                        // Only code 1 is treated as success; any other code leaves every view
                        // unchanged.
                        if (homePageBean.getCode()==1){
                            // With no banners the banner is not configured or started.
                            if (homePageBean.getBannerVOs().size()>0){
                                ArrayList<String> list = new ArrayList<>();
                                // Paths are added in response order, so banner position i maps
                                // back to getBannerVOs().get(i) in the click handler.
                                for (int i = 0; i <homePageBean.getBannerVOs().size() ; i++) {
                                    list.add(homePageBean.getBannerVOs().get(i).getPath());
                                }
                                mTopBanner.setImageLoader(new GlideImageLoader());
                                mTopBanner.setImages(list);
                                mTopBanner.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        Intent intent=new Intent(getContext(),WebTitleActivity.class);
                                        intent.putExtra("url",homePageBean.getBannerVOs().get(position).getRedirectUrl());
                                        startActivity(intent);
                                        Logger.d(homePageBean.getBannerVOs().get(position).getRedirectUrl());
                                    }
                                });
                                // Called once the loader, images and listener are set, so the
                                // first rendered page already uses them.
                                mTopBanner.start();
                            }

                            if (homePageBean.getProductVOs().size()>0){
                                // Only the first type-1 product fills the featured card, because
                                // of the break below; if no product has type 1, the card keeps its
                                // earlier text and listener.
                                for (HomePageBean.ProductVOsBean bean : homePageBean.getProductVOs()) {
                                    if (bean.getType()==1){
                                        // A final local is needed so the anonymous click listener
                                        // can capture this product.
                                        final HomePageBean.ProductVOsBean productBean = bean;
                                        mIndexCenterDay.setText("投资期限"+bean.getDeadline()+"天");
                                        mIndexCenterName.setText(bean.getName());
                                        // Minimum amount and rate are formatted by BigDecimalutils
                                        // before the unit text is appended.
                                        mIndexCenterQuota.setText(BigDecimalutils.CalculateMoney(bean.getMinQuota())+"元起投");
                                        mIndexCenterRate.setText(BigDecimalutils.CalculateRate(bean.getRate())+"%");
                                        mIndexCenterBuy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent=new Intent(getContext(),ProductDetailActivity.class);
                                                intent.putExtra("productId",productBean.getProductShowVO().getProductId());
                                                startActivity(intent);
                                            }
                                        });
                                        break;
                                    }
                                }

                                // Second pass over the same products: type 1 goes to the centre
                                // list, so the featured product also appears there, type 2 to the
                                // bottom list, and any other type is dropped.
                                for (HomePageBean.ProductVOsBean bean : homePageBean.getProductVOs()) {
                                    if (bean.getType()==1){
                                        mProductVOsBeansCenter.add(bean);
                                    }
                                    if (bean.getType()==2){
                                        mProductVOsBeansBottom.add(bean);
                                    }
                                }

                                //过滤后的中部数据填充
                                adapter.setNewData(mProductVOsBeansCenter);
                                // Item decorations stack on each addItemDecoration call; the flag
                                // keeps repeated refreshes from adding a second indicator to the
                                // same list.
                                if (flag==0){
                                    mRecyclerCenter.addItemDecoration(new LinePagerIndicatorDecoration());
                                    flag=1;
                                }
                                mRecyclerCenter.setAdapter(adapter);
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        // The item is read back from the adapter by position, and
                                        // the cast is needed because the listener receives a raw
                                        // BaseQuickAdapter.
                                        HomePageBean.ProductVOsBean beanA = (HomePageBean.ProductVOsBean) adapter.getItem(position);
                                        Intent intent=new Intent(getContext(),ProductDetailActivity.class);
                                        intent.putExtra("productId",beanA.getProductShowVO().getProductId());
                                        startActivity(intent);
                                    }
                                });

                                //过滤后的底部数据填充
                                homeBottomAdapter.setNewData(mProductVOsBeansBottom);
                                // The bottom list gets its data and click handling the same way as
                                // the centre list; its divider was already added once in initView.
                                mRecyclerBottom.setAdapter(homeBottomAdapter);
                                homeBottomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        HomePageBean.ProductVOsBean beanB = (HomePageBean.ProductVOsBean) adapter.getItem(position);
                                        Intent intent=new Intent(getContext(),ProductDetailActivity.class);
                                        intent.putExtra("productId",beanB.getProductShowVO().getProductId());
                                        startActivity(intent);
                                    }
                                });
                            }

                        }
                    }
                });
    }

    /**
     * The M requirement matches initView, which this method calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching to the container; the fragment manager attaches
        // the returned view.
        View view = inflater.inflate(R.layout.index_fragment_layout, container, false);
        initView(view);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView(View view) {
        mTopBanner = (Banner) view.findViewById(R.id.top_banner);
        mUpText = (TextView) view.findViewById(R.id.up_text);
        mRecyclerCenter = (RecyclerView) view.findViewById(R.id.recycler_center);
        mRecyclerBottom = (RecyclerView) view.findViewById(R.id.recycler_bottom);

        //中部recyclerview分页效果
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // The snap helper makes the horizontal centre list settle on one item per swipe, giving it
        // a pager feel.
        snapHelper.attachToRecyclerView(mRecyclerCenter);
        mRecyclerCenter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The bottom list scrolls vertically with the default LinearLayoutManager orientation.
        mRecyclerBottom.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new IndexCenterAdapter();
        // New centre RecyclerView has no indicator yet, so getData must add it again.
        flag=0;
        homeBottomAdapter = new HomeBottomAdapter();
        // Divider is added here once per view, unlike the centre indicator, which waits for data
        // in getData.
        mRecyclerBottom.addItemDecoration(new SimpleDividerDecoration(getContext()));


        mNewGuide = (TextView) view.findViewById(R.id.new_guide);
        mNewGuide.setOnClickListener(this);
        mSign = (TextView) view.findViewById(R.id.sign);
        mSign.setOnClickListener(this);
        mInteral = (TextView) view.findViewById(R.id.interal);
        mInteral.setOnClickListener(this);
        mIndexCenterName = (TextView) view.findViewById(R.id.index_center_name);
        mIndexCenterRate = (TextView) view.findViewById(R.id.index_center_rate);
        mIndexCenterQuota = (TextView) view.findViewById(R.id.index_center_quota);
        mIndexCenterDay = (TextView) view.findViewById(R.id.index_center_day);
        mIndexCenterBuy = (TextView) view.findViewById(R.id.index_center_buy);

        mWaveView = (WaveView) view.findViewById(R.id.progress);
        // Wave progress is fixed at 40 out of 100 and is not driven by any response data.
        mWaveView.setMaxProgress(100);
        mWaveView.setCurrentProgress(40);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mDragScrollDetailsLayout = (DragScrollDetailsLayout) view.findViewById(R.id.drag);
        // Swipe-to-refresh is tied to the drag layout's section: enabled with a refresh listener
        // for UPSTAIRS, and for any other state disabled with its spinner stopped.
        mDragScrollDetailsLayout.setOnSlideDetailsListener(new DragScrollDetailsLayout.OnSlideFinishListener() {
            @Override
            public void onStatueChanged(DragScrollDetailsLayout.CurrentTargetIndex status) {
                if (status == DragScrollDetailsLayout.CurrentTargetIndex.UPSTAIRS) {
                    mSwipeRefreshLayout.setEnabled(true);
                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            getData();//重新获取数据
                            // getData only starts an asynchronous request, so the spinner is
                            // hidden at once rather than when the data arrives.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three shortcut views registered in initView are told apart by id; any other id does
        // nothing.
        if (v.getId()==R.id.new_guide){
            // New-user guide opens without a login check.
            Intent intent = new Intent(getContext(), WebTitleActivity.class);
            intent.putExtra("url", "http://api-static.p2p-app" +
                    ".example/xinshou/index.html");
            startActivity(intent);

        }else if (v.getId()==R.id.sign){
            if (UserUtils.isLogined()){
                //签到
                Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
                // Sign-in page needs login: the stored access token is appended to the page URL as
                // a query parameter; otherwise a toast is shown and the login screen opens.
                intent.putExtra("url", "https://client-web-jfsc.p2p-app" +
                        ".example/#/mySign?&access_token="+UserUtils.getInstance().
                        queryAccessToken());
                startActivity(intent);
            }else {
                Toast.makeText(getActivity(),"您未登录,请先登录",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), LoginAndRegistActivity.class));
            }

        }else if(v.getId()==R.id.interal){
            //积分商城
            if (UserUtils.isLogined()){
                // Points mall follows the same login check and token handling as sign-in, with a
                // different page path.
                Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
                intent.putExtra("url", "https://client-web-jfsc.p2p-app" +
                        ".example/#/index?&access_token="+UserUtils.getInstance().
                        queryAccessToken());
                startActivity(intent);
            }else {
                Toast.makeText(getActivity(),"您未登录,请先登录",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), LoginAndRegistActivity.class));
            }

        }
    }
    @Override
    public void onStart() {
        // Autoplay starts with onStart and stops with onStop, so the banner only cycles while the
        // fragment is visible; mTopBanner has been set in onCreateView by then.
        super.onStart();
        //开始轮播
        mTopBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        mTopBanner.stopAutoPlay();
    }

}
