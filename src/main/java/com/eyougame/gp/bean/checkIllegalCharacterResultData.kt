/*
 * Answer of ViRepository.checkIllegalCharacter; a missing data object decodes to an empty Data, so
 * data itself is never null.
 */
package com.eyougame.gp.bean

/** isContainIllegalCharacter "0": the text is clean. */
data class checkIllegalCharacterResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val data: Data = Data(),
) {
    data class Data(
        val isContainIllegalCharacter: String? = null,
    )
}
