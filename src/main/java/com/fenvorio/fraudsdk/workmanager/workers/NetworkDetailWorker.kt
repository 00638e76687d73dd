/*
 * Assembles network details for a WorkManager job and returns the record as JSON under
 * "networkDetails". NetworkInspector supplies the MAC address and public IP addresses, and the
 * other fields are fixed. Any Throwable still ends as success, with its text under
 * "networkDetailsError".
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.fenvorio.fraudsdk.BOOL_STATUS
import com.fenvorio.fraudsdk.NETWORK_DETAILS_TYPE
import com.fenvorio.fraudsdk.features.IP_ADDRESS_TYPE
import com.google.gson.GsonBuilder

import app.fraud.NetworkInspector

class NetworkDetailWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val context = appContext

    override fun doWork(): Result {
        try {

            val networkInspector = NetworkInspector(context)
            // cellInfo is always UNKNOWN and imeiNumber always null here.
            val cellInfo = BOOL_STATUS.UNKNOWN
             val macAddress:String? = networkInspector.getMacAddress()
            val imeiNumber:String? = null
            val ipAddresses:IP_ADDRESS_TYPE? =   networkInspector.getIpAddresses()
            // If getIpAddresses returns null, both IP fields become null, and serializeNulls keeps
            // them in the JSON.
            val network_details = NETWORK_DETAILS_TYPE(cellInfo,imeiNumber,macAddress,ipAddresses?.publicIPV4,ipAddresses?.publicIPV6)
            val output = workDataOf("networkDetails" to GsonBuilder().serializeNulls().create().toJson(network_details))
            return Result.success(output)
        } catch (ex: Throwable) {
            val output = workDataOf("networkDetailsError" to ex.toString())
            return Result.success(output)
        }

    }

}
