/*
 * Gives the role's flags as an ActiveInfoConfig; there is no error callback.
 */
package com.eyougame.gp.listener

import com.eyougame.gp.config.ActiveInfoConfig

interface OnActiveInfoListener {
    fun onSuccess(config: ActiveInfoConfig)
}
