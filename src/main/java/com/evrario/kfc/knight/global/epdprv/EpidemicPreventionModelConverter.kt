/*
 * Converts between the server record and the form view model, remapping vaccination in both
 * directions and copying the other four fields.
 */
package com.evrario.kfc.knight.global.epdprv

class EpidemicPreventionModelConverter {
    companion object {
        fun toViewModel(info: EpidemicPreventionInfo) : EpidemicPreventionInfoViewModel {
            // 0 或超出 0..4 范围的值一律按 4 处理
            val vaccinationCorrect = if (info.vaccination != 0
                && info.vaccination <= 4
                && info.vaccination >= 0) {
                info.vaccination
            } else {
                4
            }

            // Example: vaccination 0, -1 or 7 becomes 4, while 2 stays 2.
            return EpidemicPreventionInfoViewModel(
                vaccinationCorrect,
                info.latest_check,
                info.latest_check_date,
                info.health_code,
                info.temperature
            )
        }

        fun toReportInfo(model: EpidemicPreventionInfoViewModel): EpidemicPreventionInfo {
            // 4 及以上上报为 0
            val vaccination = if (model.vaccination < 4) model.vaccination else 0

            // Example: 4 or 9 reports as 0 and 3 stays 3; date and is_legal take their defaults of
            // 0.
            return EpidemicPreventionInfo(
                vaccination,
                model.nat,
                model.natDate,
                model.healthCode,
                model.temperature
            )
        }
    }
}
