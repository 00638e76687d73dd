/*
 * Gathers network identifiers from the device: one public-looking IPv4 and one IPv6 address, and
 * the wlan0 hardware address as JSON. getMacAddress uses hasNetworkInfoPermission only to pick an
 * error message for interfaces it skips. Both lookups walk the NetworkInterface enumeration on
 * their own and share no state. Both rethrow failures wrapped in a plain Exception.
 */
package app.fraud

import android.content.Context
import android.net.ConnectivityManager
import com.fenvorio.fraudsdk.FD_SUB_DATA_DETAIL_TYPE
import com.fenvorio.fraudsdk.features.IP_ADDRESS_TYPE
import com.google.gson.GsonBuilder
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetPermission
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class NetworkInspector(private val context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Three-state result: null when no SecurityManager is installed, true when the
     * getNetworkInformation check passes, false when it throws SecurityException.
     */
    fun hasNetworkInfoPermission(): Boolean? {
        val sm = System.getSecurityManager()

        if (sm != null) {
            return try {
                sm.checkPermission(NetPermission("getNetworkInformation"))
                return true
            } catch (e: SecurityException) {
                return false
            }
        }
        return null
    }

    fun getIpAddresses(): IP_ADDRESS_TYPE? {
        return try {
            val ipv4Addresses = mutableListOf<String>()
            val ipv6Addresses = mutableListOf<String>()
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()

            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                val inetAddresses = networkInterface.inetAddresses

                while (inetAddresses.hasMoreElements()) {
                    val inetAddress: InetAddress = inetAddresses.nextElement()
                    var addressString = inetAddress.hostAddress
                    if (!inetAddress.isLoopbackAddress) {
                        if (inetAddress is Inet4Address) {
                            // Drops 10.x and 192.168.x addresses by prefix; 172.x addresses go to
                            // the octet check below, and any other IPv4 is kept.
                            if (!addressString.startsWith("192.168") && !addressString.startsWith("10.")) {
                                // Skip 172.16.0.0 to 172.31.255.255
                                if (addressString.startsWith("172.")) {
                                    val secondOctet = addressString.split(".")[1].toInt()
                                    if (secondOctet < 16 || secondOctet > 31) {
                                        ipv4Addresses.add(addressString) // Public IPv4 in 172.x.x.x range
                                    }
                                } else {
                                    ipv4Addresses.add(addressString) // Public IPv4
                                }
                            }
                            // Private IPv4 addresses are ignored
                        } else if (inetAddress is Inet6Address) {
                            // Strip the scope suffix
                            val scopeId = addressString.indexOf('%')
                            // For example, fe80::1%wlan0 becomes fe80::1; with no '%' the address
                            // is kept as is, and link-local addresses are not filtered.
                            if (scopeId > 0) {
                                addressString = addressString.substring(0, scopeId)
                            }
                            ipv6Addresses.add(addressString)
                        }
                    }
                }
            }

            // Null only when nothing survived filtering; otherwise the first kept address of each
            // family is reported, and the other may be null.
            if (ipv4Addresses.isEmpty() && ipv6Addresses.isEmpty()) {
                return null
            }

            val selectedIPv4 = if (ipv4Addresses.isNotEmpty()) ipv4Addresses.first() else null
            val selectedIPv6 = if (ipv6Addresses.isNotEmpty()) ipv6Addresses.first() else null

            IP_ADDRESS_TYPE(selectedIPv4, selectedIPv6)
        } catch (ex: Exception) {
            // A SocketException from enumeration or a parse failure is wrapped rather than
            // swallowed, so callers must catch it.
            throw Exception(ex)
        }
    }


    fun getMacAddress(): String {
        try {
            val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            val data: FD_SUB_DATA_DETAIL_TYPE<String> = FD_SUB_DATA_DETAIL_TYPE()

            // Starts empty so the JSON carries an empty result rather than null when no usable
            // wlan0 is found.
            data.result = ""

            var hasNetworkInformationPermission: Boolean? = hasNetworkInfoPermission()


            for (intf: NetworkInterface in interfaces) {
                // Each skipped interface may overwrite error, so the last skipped one decides the
                // message, and it stays set even when a later wlan0 yields a MAC.
                if (!intf.getName().equals("wlan0", ignoreCase = true) || intf.getHardwareAddress() == null) {
                    if (intf.getHardwareAddress() == null) {
                        data.error = "Does not have rights to access hardware"
                    } else if (hasNetworkInformationPermission == false) {
                        data.error = "Does not have sufficient permissions"
                    } else if (hasNetworkInformationPermission == null) {
                        data.error = "Does not set security manager"
                    }
                    continue
                }

                val mac: ByteArray = intf.getHardwareAddress()

                val buf: StringBuilder = StringBuilder()
                for (aMac: Byte in mac) {
                    // Masks the signed byte to 0-255 and pads it to two digits, e.g. 0x0A gives
                    // "0A" and -1 gives "FF", each followed by a colon.
                    var tmp = Integer.toHexString(0xFF and aMac.toInt())
                    if (tmp.length == 1) {
                        tmp = "0$tmp"
                    }
                    buf.append(tmp.uppercase(Locale.getDefault())).append(":")
                }

                data.result = "${data.result}${buf.toString()}"
                break
            }

            // serializeNulls keeps a null error in the JSON as an explicit null.
            return GsonBuilder().serializeNulls().create().toJson(data)
        } catch (ex: Exception) {
            throw Exception(ex)
        }

    }
}
