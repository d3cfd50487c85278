package com.eyougame.gp.bean

/** The Graph's ids_for_business answer: the user's id in each app of the business. */
data class FBIdForBusinessResultData(
    val data: List<Item> = emptyList(),
) {
    data class Item(
        val id: String? = null,
        val app: App = App(),
    )

    data class App(
        val id: String? = null,
    )
}
