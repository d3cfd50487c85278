package app.pay.callback

/**
 * 类型:
 * 下单回调
 */
interface OrderCallback {
    /**
     * 请求订单成功
     * @param status     状态码
     * @param orderId    订单号
     */
    fun onOrderResult(status: String, orderId: String, token: String, jStr: String, type: String)

    /**
     * 请求订单出错
     *
     * @param errMsg error message
     */
    fun onError(errMsg: String)
}
