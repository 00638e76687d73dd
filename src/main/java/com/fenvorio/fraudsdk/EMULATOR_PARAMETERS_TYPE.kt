/*
 * Holds seven nullable build properties; with no defaults, every one must be passed at
 * construction.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class EMULATOR_PARAMETERS_TYPE (
    var fingerprint: String?,
    var manufacturer: String?,
    var product: String?,
    var brand: String?,
    var model: String?,
    var host: String?,
    var device: String?
)
