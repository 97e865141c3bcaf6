/*
 * Holds the display state for an enterprise order card: button text, batch-take status, navigation
 * address, group labels, section visibility flags and a list of nested thumbnail sub-cards. Every
 * property is mutable and has a default, so a card can be built empty and filled in later.
 */
package com.evrario.kfc.knight.managers

/**
 * Only showList defaults to true and all other flags default to false; the subCards default
 * creates a new list for each instance.
 */
data class OrderEnterpriseThumbnailCardModel(var takeButtonText: String = "",
                                             var batchTakeStatus: BatchTakeModel? = null,
                                             var navigationAddress: String = "",
                                             var enterpriseGroup: String = "",
                                             var enterpriseSubGroup: String = "",

                                             var showHeader: Boolean = false,
                                             var showDestination: Boolean = false,
                                             var showLeftTime: Boolean = false,
                                             var showNavigation: Boolean = false,
                                             var showButtons: Boolean = false,
                                             var showList: Boolean = true,

                                             var subCards: List<OrderThumbnailCardModel> = ArrayList()): BasicOrderCardModel()
