/*
 * Shows a paged list of messages under two tabs, system and personal, with pull-to-refresh and
 * load-more. The field user holds the selected type and is sent with every request. refresh
 * fetches page 1 and replaces the list; loadMore fetches mNextRequestPage and appends to it. Both
 * go through setData, which moves the page counter forward and updates the adapter's load-more
 * footer. Tapping an item opens WebTitleActivity with a message page address built from the item's
 * id.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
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
import com.brirerel.rongledai.adapter.MessageAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.MessageBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.brirerel.rongledai.utils.SimpleDividerDecoration;
import com.orhanobut.logger.Logger;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class MessageActivity extends BaseActivity implements TabLayout.OnTabSelectedListener
{
    /**
     * Used both as the request page size and as the threshold for a full page; a page shorter than
     * 20 items ends load-more.
     */
    private static final int PAGE_SIZE = 20;
    protected TabLayout tab_layout;
    protected RelativeLayout mToolbar;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private MessageAdapter mAdapter;
    /**
     * "" selects system messages and "user" selects personal ones; onTabSelected sets it and it is
     * passed to every request.
     */
    String user="";
    /**
     * Page number that loadMore will request next; refresh resets it to 1 and setData increments
     * it.
     */
    private int mNextRequestPage = 1;
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_trance_record;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        initTitle();
        getBackbtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MessageActivity.this.finish();
            }
        });
        initAdapter();
        // The first tab's initial selection happens before the tab listener is attached, so the
        // system list is loaded here directly.
        refresh(user);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh(user);
            }
        });
    }

    private void initTitle()
    {
        getToolbarTitle().setText("帮助中心  ");
        getBackbtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MessageActivity.this.finish();
            }
        });

        getToolbarRightDeclare().setVisibility(View.GONE);
    }

    /**
     * Reloads page 1. Load-more stays disabled until the response arrives, so it cannot request a
     * page meanwhile; paging restarts only when page 1 arrives, so a failed refresh keeps its place.
     */
    private void refresh(String user)
    {
        mAdapter.setEnableLoadMore(false);
        // Page 1 is requested with the chosen type and the stored access token.
        RetrofitHelper.getInstance().getBaseService().getSystemMessage(user,UserUtils.getInstance().queryAccessToken(),"","",1,PAGE_SIZE).compose(RxSchedulerHelper.<MessageBean>io_main()).compose(this.<MessageBean>bindToLifecycle()).subscribe(new ErrorHandleSubscriber<MessageBean>(mRxErrorHandler)
        {
            @Override
            public void onNext(MessageBean bean)
            {
                // A late answer for the tab left meanwhile is dropped.
                if (!user.equals(MessageActivity.this.user)) return;
                // Any other code (e.g. an expired login) carries no page: it fails as a request does.
                if (bean.getCode() != 1)
                {
                    onError(new IllegalStateException(bean.getMsg()));
                    return;
                }
                // After the reset, setData moves the counter to 2, so the next load-more asks for
                // page 2.
                mNextRequestPage = 1;
                setData(true,bean.getMsgPageVO().getContent());
                mAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable t)
            {
                super.onError(t);
                mAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Puts one response page into the adapter and moves the page counter forward. Example: a
     * refresh returning 20 items sets the counter to 2 and keeps load-more on; a later page of 7
     * items is appended, the counter becomes 3, and loadMoreEnd(false) shows the no-more footer.
     */
    private void setData(boolean isRefresh, List< MessageBean.MsgPageVOBean.ContentBean > data)
    {
        mNextRequestPage++;
        // A null page counts as 0 items, so it ends load-more.
        final int size = data == null ? 0 : data.size();
        if (isRefresh)
        {
            // On refresh the list is replaced even when the page is empty or null, which brings up
            // the empty view set in initAdapter.
            mAdapter.setNewData(data);
        }
        else
        {
            // An empty later page adds nothing, but the counter was still advanced above.
            if (size > 0)
            {
                mAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE)
        {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        }
        else
        {
            mAdapter.loadMoreComplete();
        }
    }

    /**
     * Sets up the list: an empty-state view, a vertical layout with dividers, load-more tied to
     * mRecyclerView scrolling to its end, and item clicks that open the message page.
     */
    private void initAdapter()
    {
        mAdapter = new MessageAdapter();
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_layout, null));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,true));
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                loadMore(user);
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(4);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                Intent intent=new Intent(MessageActivity.this,WebTitleActivity.class);
                MessageBean.MsgPageVOBean.ContentBean item = (MessageBean.MsgPageVOBean.ContentBean) adapter.getItem(position);
                // The item's id goes into the msgId query parameter of the page that
                // WebTitleActivity loads.
                intent.putExtra("url","http://api-static.loanapp.example/message/message.html?msgId="+item.getId()+"&type=1");
                Logger.d(item.toString()+"\n"+item.getTitle()+"\n"+item.getContent()+"\nhttp://api-static.loanapp.example/message/message.html?msgId="+item.getId()+"&type=1");
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches the next page for the given type and appends it. On failure the counter is
     * unchanged, so a retry asks for the same page again.
     */
    private void loadMore(String user)
    {
        RetrofitHelper.getInstance().getBaseService().getSystemMessage(user,UserUtils.getInstance().queryAccessToken(),"","",mNextRequestPage,PAGE_SIZE).compose(RxSchedulerHelper.<MessageBean>io_main()).compose(this.<MessageBean>bindToLifecycle()).subscribe(new ErrorHandleSubscriber<MessageBean>(mRxErrorHandler)
        {
            @Override
            public void onNext(MessageBean bean)
            {
                // As in refresh, a response for a tab the user has already left is ignored.
                if (!user.equals(MessageActivity.this.user)) return;
                if (bean.getCode() != 1)
                {
                    onError(new IllegalStateException(bean.getMsg()));
                    return;
                }
                setData(false,bean.getMsgPageVO().getContent());
            }

            @Override
            public void onError(Throwable t)
            {
                super.onError(t);
                // Marks the load-more footer as failed so the user can tap it to retry.
                mAdapter.loadMoreFail();
            }
        });
    }

    private void initView()
    {

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        // onTabSelected maps a tab by its text, so these labels must match the string it compares
        // against.
        tab_layout.addTab(tab_layout.newTab().setText("系统消息"));
        tab_layout.addTab(tab_layout.newTab().setText("个人消息"));
        // The listener is added after both tabs exist, so adding them does not trigger a request.
        tab_layout.addOnTabSelectedListener(this);

    }

    /**
     * Any tab whose text is not "系统消息" selects personal messages; each switch reloads page 1 for
     * the new type.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // remember the selected tab so pull-to-refresh and load-more use the same message type
        if (tab.getText().equals("系统消息")){
            user = "";
            refresh(user);
        }else {
            user = "user";
            refresh(user);

        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }

    /**
     * Tapping the tab that is already selected does not reload; pull-to-refresh does.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }
}
