/*
 * Lists the people the user has invited, one page of 10 at a time. onCreate loads page 1, which
 * replaces the adapter's data; each tap on the next view asks for the page held in
 * mNextRequestPage and appends it. setData advances that counter on every reply and tells the
 * adapter whether more data may follow. Without a token, both entry points send the user to login
 * instead of loading.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.InviteRecordeAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.InviteRecordBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class InviteRecordActivity extends BaseActivity {
    protected RecyclerView mRecyclerView;
    protected TextView mNext;
    /**
     * Next page to request; starts at 1 and is advanced only inside setData, that is, when a reply
     * arrives.
     */
    private int mNextRequestPage=1;
    private static final int PAGE_SIZE = 10;
    private InviteRecordeAdapter mAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_record;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and initAdapter must run before getData, since setData writes into mAdapter.
        initView();
        initAdapter();
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getToolbarTitle().setText("邀请记录");
        getToolbarRightDeclare().setVisibility(View.GONE);
        if(!TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())){
            getData(mNextRequestPage);
        }else {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this,LoginAndRegistActivity.class));
        }
    }

    private void getData(int pageNumber){
        RetrofitHelper.getInstance().getBaseService().getInviteRecordeBean(UserUtils.getInstance().queryAccessToken(),
                UserUtils.getInstance().queryFirstPhone(),pageNumber,PAGE_SIZE)
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<InviteRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(InviteRecordBean inviteRecordBean) {
                        setData(true,inviteRecordBean.getBeInvitedUserPage().getContent());
                        // Load-more is switched on only after the first page has been shown.
                        mAdapter.setEnableLoadMore(true);
                    }
                });

    }

    private void setData(boolean isRefresh, List<InviteRecordBean.BeInvitedUserPageBean.ContentBean> data) {
        // Advanced before the size check, so even an empty reply moves on: after page 1, the next
        // tap requests page 2.
        mNextRequestPage++;
        // A null list counts as zero items.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // A short page ends paging. Example: page 1 returns 7 rows, 7 < 10, so loadMoreEnd(true)
        // runs; a later page with 10 rows calls loadMoreComplete and paging stays open.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }

    }

    private void initAdapter() {
        mAdapter = new InviteRecordeAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        //没有数据
        View view = LayoutInflater.from(this).inflate(R.layout.empty_layout,null);
        // The adapter shows this view while it has no rows.
        mAdapter.setEmptyView(view);

        mAdapter.openLoadAnimation(4);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initView() {
        mRecyclerView=findViewById(R.id.recyclerView);
        mNext=findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())){
                    // Each tap asks for mNextRequestPage; since the counter moves only when a
                    // reply arrives, a second tap before then asks for the same page.
                    RetrofitHelper.getInstance().getBaseService().getInviteRecordeBean(UserUtils.getInstance().queryAccessToken(),
                            UserUtils.getInstance().queryFirstPhone(),mNextRequestPage,PAGE_SIZE)
                            .compose(RxSchedulerHelper.io_main())
                            .compose(InviteRecordActivity.this.<InviteRecordBean>bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new ErrorHandleSubscriber<InviteRecordBean>(mRxErrorHandler) {
                                @Override
                                public void onNext(InviteRecordBean inviteRecordBean) {
                                    // false means append: a non-empty page is added after the rows
                                    // already shown.
                                    setData(false,inviteRecordBean.getBeInvitedUserPage().getContent());
                                }
                            });
                }else {
                    Toast.makeText(InviteRecordActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(InviteRecordActivity.this,LoginAndRegistActivity.class));
                }
            }
        });
    }
}
