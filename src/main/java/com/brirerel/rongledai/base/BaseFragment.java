package com.brirerel.rongledai.base;

import android.content.Context;

import com.trello.rxlifecycle2.components.support.RxFragment;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * mRxErrorHandler is ready from onAttach, before the subclasses subscribe in onViewCreated.
 */
public class BaseFragment extends RxFragment {

    protected RxErrorHandler mRxErrorHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mRxErrorHandler = new RxErrorHandler(context);
    }
}
