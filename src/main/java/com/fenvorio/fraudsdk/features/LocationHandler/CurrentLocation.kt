/*
 * Reads the device's last known coordinates from the network and GPS location providers and
 * returns them, with an availability flag, as a USER_LOCATION_TYPE. getUserLocation calls
 * startLocationUpdates, which checks which providers are enabled. When the network provider is
 * enabled, it also needs fine or coarse location permission. It then reads the network fix and
 * then the GPS fix into the same latitude and longitude fields. Passing requestUpdates as true
 * also registers this object as a LocationListener, but its callbacks are empty. Every error,
 * including having no enabled provider, is rethrown wrapped in a new Exception.
 */
package com.fenvorio.fraudsdk.features.LocationHandler

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.fenvorio.fraudsdk.USER_LOCATION_TYPE

/**
 * Built directly from a Context. System services and permission checks use appContext rather than
 * the Service's own context.
 */
class CurrentLocation(mContext: Context) : Service(), LocationListener {
    private val appContext: Context = mContext

    // flag for GPS status
    private var isGpsEnabled = false

    // flag for network status
    private var isNetworkEnabled = false
    /**
     * Becomes true when either provider is enabled. It is set back to false when the network
     * provider is enabled but neither location permission is granted.
     */
    private var isLocationAvailable = false
    private var lastLocation: Location? = null

    private var locationManager: LocationManager? = null

    // flag for user permission
    private var hasPermission = true

    /**
     * Both start at 0.0, so a call with no last known fix reports 0.0, 0.0. A fix is only ever
     * written over these fields, so a later call without a fix keeps the earlier values.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0

    // reads the last known latitude and longitude, optionally requesting location updates
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(requestUpdates: Boolean? = false) {
        try {
            // Fetched again on every call. The cast throws if the lookup returns null, and the
            // catch below rethrows that failure.
            locationManager =
                    appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // getting GPS status
            isGpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)


            // getting network status
            isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // get latitude and longitude with either gps or network with user permission
            if (isGpsEnabled || isNetworkEnabled) {
                this.isLocationAvailable = true

                if (isNetworkEnabled) {
                    val uses_fine_location = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    val uses_course_location = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)

                    // Either permission is enough. For example, fine denied with coarse granted
                    // still reads the network provider.
                    if(uses_fine_location == PackageManager.PERMISSION_GRANTED || uses_course_location == PackageManager.PERMISSION_GRANTED ) {
                        // requestUpdates is a Boolean?, so comparing it with true treats null the
                        // same as false.
                        if (requestUpdates == true) {
                            println("FSDK location update started")

                            // Asks for network updates at most every 60,000 ms and 10 metres.
                            // onLocationChanged ignores them, so only the last-known read below
                            // changes the result.
                            locationManager!!.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(), this
                            )
                        }
                        if (locationManager != null) {
                            val local_location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            if (local_location != null) {
                                latitude = local_location.latitude
                                longitude = local_location.longitude
                            }
                        }
                    }else{
                        // Returning here skips the GPS read too; getUserLocation still returns,
                        // with isLocationAvailable false.
                        hasPermission = false
                        this.isLocationAvailable = false
                        return
                    }

                }


                // Runs after the network read, so a non-null GPS fix overwrites the network
                // coordinates.
                if (isGpsEnabled) {
                    if (lastLocation == null) {
                        if (requestUpdates == true) {
                            println("FSDK location update started")
                            locationManager!!.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(),
                                this
                            )
                        }
                        if (locationManager != null) {
                            val gps_location =
                                locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            if (gps_location != null) {
                                latitude = gps_location.latitude
                                longitude = gps_location.longitude
                            }
                        }
                    }

                }

            } else {
                // Caught by the handler below and rethrown inside a new Exception, so callers get
                // this message through the cause.
                throw Exception("No network provider available")
                // no network provider is enabled
            }
        } catch (e: Exception) {
            // Every failure reaches the caller as a new Exception whose cause is the original.
            throw Exception(e)
        }
    }

    fun getUserLocation(): USER_LOCATION_TYPE {

        try {
            // Uses the default requestUpdates of false, so this path only reads last known
            // locations and registers no listener.
            startLocationUpdates()
            return USER_LOCATION_TYPE(this.latitude,this.longitude,this.isLocationAvailable)
        } catch (e: Exception) {
            throw Exception(e)
        }
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    override fun onBind(arg0: Intent): IBinder? {
        return null
    }

    /**
     * Updates delivered after requestLocationUpdates are dropped; coordinates come only from
     * getLastKnownLocation.
     */
    override fun onLocationChanged(location: Location) {}
    override fun onProviderDisabled(provider: String) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

    /**
     * These thresholds are passed to requestLocationUpdates. The time works out as 1000 * 60 * 1 =
     * 60,000 ms, converted to Long, and the distance of 10 is converted to Float at the call.
     */
    companion object {
        // The minimum distance to change Updates in meters
        private const val MIN_DISTANCE_CHANGE_FOR_UPDATES = 10 // 10 meters

        // The minimum time between updates in milliseconds
        private const val MIN_TIME_BW_UPDATES = (1000 * 60 * 1 // 1 minute
                ).toLong()
    }
}
