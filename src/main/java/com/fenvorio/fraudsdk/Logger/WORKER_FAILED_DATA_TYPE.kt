/*
 * Mutable holder, kept from code shrinking, recording a failed worker's last data, error, request
 * id and timestamp.
 */
package com.fenvorio.fraudsdk.Logger

import androidx.annotation.Keep

@Keep
data class WORKER_FAILED_DATA_TYPE(var lastCalculatedData:String?=null,var error:String?=null, var requestId:String?=null,var timestamp:String?=null){
}
