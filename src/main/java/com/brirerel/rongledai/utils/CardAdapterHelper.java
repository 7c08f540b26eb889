package com.brirerel.rongledai.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes each card of a horizontal carousel to a share of the list width, so the neighbouring
 * cards show at the sides of the centred one.
 */
public class CardAdapterHelper {

    private static final float CARD_SHARE = 0.8f;

    public CardAdapterHelper() {
    }

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = (int) (parent.getWidth() * CARD_SHARE);
        itemView.setLayoutParams(lp);
    }
}
