package app.pay.callback

/**
 * 类型:
 * 支付状态回调
 */
interface PayStatusListener {
    /**
     * 支付成功
     * @param orderId 订单号
     * @param receipt 支付渠道回执
     */
    fun reportSuccess(orderId: String, receipt: String)

    /**
     * 支付失败
     * @param orderId 订单号
     * @param receipt 支付渠道回执
     */
    fun reportFailure(orderId: String, receipt: String)
}
