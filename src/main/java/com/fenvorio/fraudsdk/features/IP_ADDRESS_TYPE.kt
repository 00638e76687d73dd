/*
 * Holds a device's public IPv4 and IPv6 addresses; either may be null.
 */
package com.fenvorio.fraudsdk.features

import androidx.annotation.Keep

@Keep
data class IP_ADDRESS_TYPE(
        var publicIPV4: String?=null,
        var publicIPV6: String?=null
)
