/*
 * Editable copy of a health record handed to the report screen; nat and natDate hold latest_check
 * and latest_check_date.
 */
package com.evrario.kfc.knight.global.epdprv

import java.io.Serializable

class EpidemicPreventionInfoViewModel(var vaccination: Int,
                                      var nat: Int,
                                      var natDate: Long,
                                      var healthCode: Int,
                                      var temperature: Float): Serializable
