/*
 * The outcome of a single worker: pending, succeeded or failed.
 */
package com.fenvorio.fraudsdk

enum class WORKER_STATUS { PENDING, SUCCEEDED, FAILED }
