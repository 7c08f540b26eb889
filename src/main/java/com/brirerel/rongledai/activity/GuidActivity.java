/*
 * Shows a first-run guide of four swipeable images and records which app version has seen it.
 * checkNeedShowNewGuide compares the version code cached under TAG_Guide with the installed one,
 * then either starts this activity or calls the listener. Tapping the last image writes the
 * current version code, so the guide returns only after an upgrade.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.GuidAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.utils.ApkInfoUtil;
import com.brirerel.rongledai.utils.CacheUtil;
import com.brirerel.rongledai.utils.LinePagerIndicatorOverDecoration;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class GuidActivity extends BaseActivity {

    /**
     * Cache key for the decimal version code that last finished the guide.
     */
    public static final String TAG_Guide = "tag_guide";
    protected RecyclerView mRecycler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //动态申请权限
        RxPermissions rxPermission = new RxPermissions(this);
        // Asks for the phone-state permission as the guide opens; nothing here waits on the answer
        // before building the pages.
        rxPermission.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                    }
                });
        initView();
    }

    /**
     * Returns true when it started the guide and false when it called the listener instead; for
     * example, a cached "5" with installed version 6 starts the guide, while "6" calls
     * jumpToMainActivity.
     */
    public static boolean checkNeedShowNewGuide(Context context, isNeedShowGuideListener listener) {
        String tag = CacheUtil.getInstance(context).getAsString(TAG_Guide);
        if (tag == null || tag.equals("")) {
            context.startActivity(new Intent(context, GuidActivity.class));
            return true;
        } else {
            int versionCode = ApkInfoUtil.getAppVersionCode(context);
            // parseInt expects the decimal version code that the click handler below stores.
            if (Integer.parseInt(tag) < versionCode) {
                context.startActivity(new Intent(context, GuidActivity.class));
                return true;
            } else {
                listener.jumpToMainActivity();
                return false;
            }
        }
    }

    private void initView() {
        mRecycler = (RecyclerView) findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.addItemDecoration(new LinePagerIndicatorOverDecoration());
        // Snaps each fling to one full page, so the horizontal list behaves like a pager.
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecycler);

        final GuidAdapter guidAdapter = new GuidAdapter(this);
        final ArrayList<Integer> integers = new ArrayList<>();
        integers.add(R.drawable.guid1);
        integers.add(R.drawable.guid2);
        integers.add(R.drawable.guid3);
        integers.add(R.drawable.guid4);
        guidAdapter.setItemClickListener(new GuidAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only a tap on the last of the four images (position 3) finishes the guide; taps
                // on earlier pages do nothing.
                if (position == integers.size() - 1) {
                    String versionCode = ApkInfoUtil.getAppVersionCode(GuidActivity.this) + "";
                    CacheUtil.getInstance(GuidActivity.this).put(TAG_Guide, versionCode);
                    startActivity(new Intent(GuidActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
        guidAdapter.setIntegers(integers);
        mRecycler.setAdapter(guidAdapter);
        guidAdapter.notifyDataSetChanged();
    }


    //无需展示引导页时的回调
    interface isNeedShowGuideListener{
        /**
         * Called by checkNeedShowNewGuide only when the cached version is not older than the
         * installed one.
         */
        void jumpToMainActivity();
    }
}
