/*
 * A three-valued flag: yes, no, or not known.
 */
package com.fenvorio.fraudsdk

enum class BOOL_STATUS { YES, NO, UNKNOWN }
