package com.share.weixin;

/**
 * @Title: PaidCallBack
 * <p>
 * 微信支付回调
 */
public interface PaidCallBack {

    /**
     * Called with the order string when payment succeeds.
     */
    public void paidSuccess(String orderStr);
    /**
     * Called when payment fails. No detail about the failure is passed.
     */
    public void paidFailed();
    
}
