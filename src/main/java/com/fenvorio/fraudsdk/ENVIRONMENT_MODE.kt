/*
 * The environment: development, production, or not known.
 */
package com.fenvorio.fraudsdk

enum class ENVIRONMENT_MODE { dev, prod, UNKNOWN }
