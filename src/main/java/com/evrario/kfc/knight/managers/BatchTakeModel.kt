/*
 * Immutable pair of counts, with value equality from the data class.
 */
package com.evrario.kfc.knight.managers

data class BatchTakeModel(val inCabinNum: Int, val notInCabinNum: Int)
