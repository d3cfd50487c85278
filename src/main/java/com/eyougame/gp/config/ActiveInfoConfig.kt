package com.eyougame.gp.config

/**
 * The role's feature flags from the server. The seven named features are passed but not offered
 * by this SDK.
 */
class ActiveInfoConfig(
    /** Facebook entry shown (fb flag). */
    val isFbShow: Boolean,
    /** Other top-up ways shown (payment flag). */
    val isMorePayShow: Boolean,
    /** Facebook gift effect shown (share, invite or like on). */
    val isFbEffectShow: Boolean,
    /** Rating shown (rate flag). */
    val isEvalShow: Boolean,
    info_bind_gift_bag: Boolean,
    guest_regist: Boolean,
    switch_acount: Boolean,
    exit_reback: Boolean,
    reward_reback: Boolean,
    deleteRole: Boolean,
    reservation: Boolean,
    /** Real-name registration asked (info flag). */
    val isRegPlayerInfo: Boolean,
)
