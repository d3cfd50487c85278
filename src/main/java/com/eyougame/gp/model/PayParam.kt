package com.eyougame.gp.model

import com.eyougame.gp.utils.StringUtils

/**
 * One payment's parameters, filled field by field by the engine bridge.
 */
class PayParam {
    @JvmField var serverId: String = ""
    @JvmField var roleid: String = ""
    @JvmField var sdkuid: String = ""
    @JvmField var cpOrderId: String = ""
    @JvmField var product: String = ""
    @JvmField var amount: String = ""
    @JvmField var googleSku: String = ""
    @JvmField var ctext: String? = null
    @JvmField var cpNotifyUrl: String = ""

    /**
     * False when a field every payment needs is empty. The SKU is left to Google billing, which
     * checks it itself; the web top-up does not use it.
     */
    fun checkParam(): Boolean =
        listOf(serverId, roleid, sdkuid, cpOrderId, product, amount).none { StringUtils.isNullOrEmpty(it) }
}
