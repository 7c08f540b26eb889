// Stand-in for the customer-service chat SDK's KFCallBack: only the members this app calls (not the SDK's code).
package com.appkefu.lib.interfaces;

public interface KFCallBack {
    void OnChatActivityTopRightButtonClicked();

    void OnECGoodsImageViewClicked(String ecGoodsInfo);

    void OnECGoodsTitleDetailClicked(String ecGoodsInfo);

    void OnECGoodsPriceClicked(String ecGoodsInfo);

    Boolean userSelfFaqAction();

    Boolean useTopRightBtnDefaultAction();

    void OnFaqButtonClicked();

    void OnEcGoodsInfoClicked(String ecGoodsInfo);
}
