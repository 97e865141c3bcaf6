package com.evrario.kfc.knight.home.view.mainpage

/**
 * State of the home page list: what HomePageEmptyView shows when no order card is listed.
 */
enum class HomePageEmptyState {
    /**
     * Declaration order sets ordinals, so reordering changes any use of ordinal.
     */
    ERROR,
    NON_EMPTY,
    RETURNING,
    EMPTY,
    EMPTY_SUGGEST,
    FORCE_EMPTY
}
