// Stand-in for CleverTap's instance config (the SDK is not served here): names one CleverTap account.
package com.clevertap.android.sdk

class CleverTapInstanceConfig(val accountId: String)
