/*
 * The states the SDK's worker run can report, from not started to finished.
 */
package com.fenvorio.fraudsdk

enum class WORKER_MANAGER_STATUS { NOT_STARTED, CALLED, RUNNING, PAUSED, SUCCESS, FAILED }
