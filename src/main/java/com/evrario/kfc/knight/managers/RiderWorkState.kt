package com.evrario.kfc.knight.managers

/**
 * The rider's duty state. The order matches the work_status codes (1 WORKING, 2 OFFLINE,
 * 3 LITTER_REST): RiderManager compares the codes with ordinal + 1.
 */
enum class RiderWorkState {
    /**
     * WORKING has ordinal 0, so it matches code 1. Moving an entry breaks the mapping.
     */
    WORKING,            //上班
    OFFLINE,            //下班
    LITTER_REST         //小休
}
