/*
 * Builds the home screen: a banner carousel, a scrolling strip of system-message titles, a grouped
 * product list and a row of shortcut buttons. onCreateView inflates the layout and calls initView,
 * which finds every view, creates the product adapter and registers click handlers. onViewCreated
 * then resets the message list and starts two independent network requests, getData and
 * requestMessage, which fill the banner, product list and message strip when they finish on the
 * main thread. Every click either opens an activity or opens a web page whose address is passed in
 * the "url" extra.
 */
package com.brirerel.rongledai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.InviteActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.MessageActivity;
import com.brirerel.rongledai.activity.ProductDetailActivity;
import com.brirerel.rongledai.activity.WebNoTitleActivity;
import com.brirerel.rongledai.adapter.HomeBottomAdapter;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.activity.WebTitleActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.HomePageBean;
import com.brirerel.rongledai.bean.MessageBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.itemDecoration.GroupHeaderItemDecoration;
import com.brirerel.rongledai.itemDecoration.OnDrawItemDecorationListener;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;
import com.brirerel.rongledai.utils.Utils;
import com.brirerel.rongledai.widget.GlideImageLoader;
import com.brirerel.rongledai.widget.UPMarqueeView;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Implements View.OnClickListener so that the single onClick method serves all seven shortcut text
 * views registered in initView.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    protected Banner mTopBanner;
    protected TextView mSeeMore;
    protected TextView mNewGuide;
    protected TextView mSign;
    protected TextView mInvite;
    protected TextView mInteral;
    protected RecyclerView mHomeRecycler;
    /**
     * Created in initView before any request starts; getData later replaces its data with the
     * product list.
     */
    private HomeBottomAdapter homeBottomAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager, which
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        // Must run here, before onViewCreated starts the requests, because their callbacks use the
        // banner, adapter, recycler and marquee fields that initView assigns.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for the group-header drawing code, which converts dp values through Utils.dip2px.
        context = getContext();
        // A list that exists and holds items is cleared; a null or empty list is replaced by a new
        // one, so each new view starts with no messages.
        if (content != null && content.size() > 0) {
            content.clear();
        } else {
            content = new ArrayList<MessageBean.MsgPageVOBean.ContentBean>();
        }
        // The two requests run independently and either may finish first; neither depends on the
        // other's result.
        getData();
        requestMessage();
    }

    /**
     * Assigned only inside a marquee item's click handler, just before it builds the detail page
     * address.
     */
    private String msgId;
    /**
     * Accumulates distinct messages across responses; duplicates are detected with contains, so
     * they depend on ContentBean's equals.
     */
    private ArrayList<MessageBean.MsgPageVOBean.ContentBean> content;

    private void requestMessage() {
        // Sends the stored access token with the fixed arguments 1 and 10, switches the result to
        // the main thread and binds the subscription to the fragment lifecycle so that it ends
        // with the fragment.
        RetrofitHelper.getInstance().getBaseService().getSystemMessage("", UserUtils.getInstance().queryAccessToken(), "", "", 1, 10)
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<MessageBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(MessageBean data) {
                        // An empty message page leaves both the list and the marquee unchanged.
                        if (data.getMsgPageVO().getContent().size() <= 0) {
                            return;
                        } else {
                            for (int i = 0; i < data.getMsgPageVO().getContent().size(); i++) {
                                // Messages already in the list are skipped; for example, if 3
                                // messages are held and a response of 10 repeats those 3, the list
                                // grows to 10, not 13.
                                if (!content.contains(data.getMsgPageVO().getContent().get(i))) {
                                    content.add(data.getMsgPageVO().getContent().get(i));
                                }
                            }
                            // setView rebuilds one view per accumulated message, not only for the
                            // new ones, and the whole list is then handed to the marquee.
                            if (content.size() > 0) {
                                setView();
                                mMessage.setViews(views);
                            }
                        }
                    }
                });
    }

    /**
     * Shared between setView, which clears and refills it, and the marquee, which receives it
     * after each refill.
     */
    List<View> views = new ArrayList<>();

    /**
     * Inflates a TextView for each message, in list order, and shows that message's title in it;
     * the cast requires item_view's root to be a TextView.
     */
    private void setView() {
        views.clear();
        for (int i = 0; i < content.size(); i++) {
            // The loop index is copied to a final local so that the anonymous click listener can
            // capture it.
            final int finalI = i;
            final TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_view, null);
            view.setText(content.get(i).getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is looked up in content when the click happens, so the index
                    // must still be valid in the list at that time.
                    msgId = content.get(finalI).getId() + "";
                    Intent intent = new Intent(getContext(), WebTitleActivity.class);
                    // The detail page receives the message id and type=1 as query parameters.
                    intent.putExtra("url", "http://api-static.example/message/message.html?msgId=" + msgId + "&type=1");
                    startActivity(intent);
                }
            });
            views.add(view);
        }
    }

    /**
     * Returns a fragment with an empty arguments bundle; all content is loaded over the network
     * once the view exists.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void getData() {
        RetrofitHelper.getInstance().getBaseService().getHomePageData().
                compose(RxSchedulerHelper.io_main()).compose(bindToLifecycle()).subscribe(new ErrorHandleSubscriber<HomePageBean>(mRxErrorHandler) {
            @Override
            public void onNext(final HomePageBean homePageBean) {
                // Only a response code of 1 is handled; any other code leaves the banner and
                // product list as they are.
                if (homePageBean.getCode() == 1) {
                    // The banner is configured only when at least one banner exists, but products
                    // are still shown when there are none.
                    if (homePageBean.getBannerVOs().size() > 0) {
                        // Image paths are collected in the same order as getBannerVOs, so a banner
                        // click position i maps back to the banner item at index i.
                        ArrayList<String> images = new ArrayList<>();
                        for (int i = 0; i < homePageBean.getBannerVOs().size(); i++) {
                            images.add(homePageBean.getBannerVOs().get(i).getPath());
                        }
                        mTopBanner.setImageLoader(new GlideImageLoader());
                        mTopBanner.setImages(images);
                        mTopBanner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                Intent brintent = new Intent(getContext(), WebTitleActivity.class);
                                brintent.putExtra("url", homePageBean.getBannerVOs().get(position).getRedirectUrl());
                                startActivity(brintent);
                                Logger.d(homePageBean.getBannerVOs().get(position).getRedirectUrl());
                            }
                        });
                        // Called last, after the image loader, images and click listener are set.
                        mTopBanner.start();
                    }
                    homeBottomAdapter.setNewData(homePageBean.getProductVOs());
                    // Adds a group-header decoration tagged with the product list, with a header
                    // height of 45, a white background and a left padding of 16; the listener
                    // below draws each header's content.
                    mHomeRecycler.addItemDecoration(new GroupHeaderItemDecoration(getContext())
                            .setTags(homePageBean.getProductVOs())
                            .setGroupHeaderHeight(45)
                            .setGroupHeaderColor(0xffffffff)
                            .setGroupHeaderLeftPadding(16)
                            .setOnDrawItemDecorationListener(new OnDrawItemDecorationListener() {
                                // Floating (suspended) headers draw nothing, so only the inline
                                // headers are visible.
                                @Override
                                public void onDrawSuspensionGroupHeader(Canvas canvas, Paint paint, TextPaint textPaint, int[] ltrb, int groupPosition) {
                                }

                                @Override
                                public void onDrawGroupHeader(Canvas canvas, Paint paint, TextPaint textPaint, int[] ltrb, int groupPosition) {
                                    // Fills the header area, given as left, top, right and bottom,
                                    // with the supplied paint before the marks and title are drawn
                                    // over it.
                                    canvas.drawRect(ltrb[0], ltrb[1], ltrb[2], ltrb[3], paint);
                                    String groupTitle = "";
                                    // The title depends on the type of the product at
                                    // groupPosition: type 1 gets the first title and any other
                                    // type gets the second.
                                    if (homePageBean.getProductVOs().get(groupPosition).getType() == 1) {
                                        groupTitle = "新手专区";
                                    } else {
                                        groupTitle = "精选投资产品";
                                    }
                                    int baseX = ltrb[0] + Utils.dip2px(context, 20);
                                    // Centres the text baseline vertically in a 45dp band; for
                                    // example, if 45dp is 90px and the title measures 36px, the
                                    // baseline sits (90 + 36) / 2 = 63px below the header top.
                                    final int offsetY = (Utils.dip2px(context, 45) + Utils.getTextHeight(textPaint, groupTitle)) / 2;
                                    //画图片
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.message_mark, null);
                                    // The first mark sits at baseX, 18dp below the header top, and
                                    // the title starts 20dp to its right.
                                    canvas.drawBitmap(bitmap, baseX, ltrb[1] + Utils.dip2px(context, 18), paint);
                                    textPaint.setColor(Color.parseColor("#222222"));
                                    textPaint.setTextSize(Utils.sp2px(getContext(), 18));
                                    int baseY = ltrb[1] + offsetY;
                                    //画分组小标题
                                    canvas.drawText(groupTitle, baseX + Utils.dip2px(context, 20), baseY, textPaint);
                                    // The second mark is placed after the title: the title starts
                                    // at baseX + 20dp, so placing the mark at baseX + 30dp + text
                                    // width leaves a 10dp gap after the text.
                                    canvas.drawBitmap(bitmap, baseX + Utils.dip2px(context, 30) + Utils.getTextWidth(textPaint, groupTitle), ltrb[1] + Utils.dip2px(context, 18), paint);

                                    textPaint.setColor(Color.parseColor("#999999"));
                                    // Draws a grey line across the full recycler width, 45dp below
                                    // the header top, using textPaint after its colour is changed.
                                    canvas.drawLine(0, ltrb[1] + Utils.dip2px(getContext(), 45), mHomeRecycler.getWidth(), ltrb[1] + Utils.dip2px(getContext(), 45), textPaint);
                                }
                            }));
                }
            }
        });
    }

    /**
     * Receives the message title views from requestMessage; it stays empty until a non-empty
     * message page arrives.
     */
    protected UPMarqueeView mMessage;

    private void initView(View view) {
        mHomeRecycler = (RecyclerView) view.findViewById(R.id.home_recycler);
        mHomeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider decoration is added here, once; getData adds the group-header decoration
        // later, so it is drawn in addition to the divider.
        mHomeRecycler.addItemDecoration(new SimpleDividerDecoration(getContext(), true));
        homeBottomAdapter = new HomeBottomAdapter();
        mHomeRecycler.setAdapter(homeBottomAdapter);

        mTopBanner = (Banner) view.findViewById(R.id.top_banner);
        //消息滚动栏
        mMessage = (UPMarqueeView) view.findViewById(R.id.message);

        mSeeMore = (TextView) view.findViewById(R.id.see_more);
        mSeeMore.setOnClickListener(this);

        mNewGuide = (TextView) view.findViewById(R.id.new_guide);
        mNewGuide.setOnClickListener(this);

        mSign = (TextView) view.findViewById(R.id.sign);
        mSign.setOnClickListener(this);

        mInvite = (TextView) view.findViewById(R.id.invite);
        mInvite.setOnClickListener(this);

        mInteral = (TextView) view.findViewById(R.id.interal);
        mInteral.setOnClickListener(this);

        // The clicked product is read back from the adapter by position, and its id is passed to
        // the detail screen as "productId".
        homeBottomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomePageBean.ProductVOsBean productBean = (HomePageBean.ProductVOsBean) adapter.getItem(position);
                Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                intent.putExtra("productId", productBean.getId());
                startActivity(intent);
            }
        });
        // These two views also route through onClick, just like the five shortcut views above.
        msg_show = (TextView) view.findViewById(R.id.msg_show);
        msg_show.setOnClickListener(this);
        risk_educ = (TextView) view.findViewById(R.id.risk_educ);
        risk_educ.setOnClickListener(this);
    }

    private Context context;
    protected TextView msg_show;
    protected TextView risk_educ;
    protected View rootView;

    /**
     * Dispatches on the clicked view's id; an id that matches no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.see_more) {
            //查看更多
            Intent intent = new Intent(getContext(), MessageActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.new_guide) {
            //新手指引
            Intent intent = new Intent(getContext(), WebTitleActivity.class);
            intent.putExtra("url", "http://api-static.example/xinshou/index.html");
            startActivity(intent);
        } else if (v.getId() == R.id.sign) {
            //签到
            if (UserUtils.isLogined()) {
                // Check-in needs a login, because the user's access token is appended to the page
                // address.
                Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
                intent.putExtra("url", "https://client-web.example/#/mySign?&access_token=" + UserUtils.getInstance().queryAccessToken());
                startActivity(intent);
            } else {
                // Without a login, the user sees a notice and the login screen opens; the check-in
                // page is not reopened after logging in.
                Toast.makeText(getActivity(), "您未登录,请先登录", Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(getActivity(), LoginAndRegistActivity.class);
                startActivity(loginIntent);
            }
        } else if (v.getId() == R.id.invite) {
            //邀请
            Intent intent = new Intent(getContext(), InviteActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.interal) {
            //积分
            Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
            intent.putExtra("url", "http://client-web.example/#/safety");
            startActivity(intent);
        } else if (v.getId() == R.id.msg_show) {
            // Opens the page with WebNoTitleActivity instead of WebTitleActivity.
            Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
            intent.putExtra("url", "http://client-web.example/#/index");
            startActivity(intent);
        } else if (v.getId() == R.id.risk_educ) {
            //风险教育
            Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
            intent.putExtra("url", "http://client-web.example/#/risk-education");
            startActivity(intent);
        }
    }
}
