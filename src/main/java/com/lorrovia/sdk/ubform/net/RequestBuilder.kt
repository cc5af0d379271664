package com.lorrovia.sdk.ubform.net

import android.net.Uri
import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.Lorrovia
import com.lorrovia.sdk.ubform.RequestBuilderCallback
import com.lorrovia.sdk.ubform.net.http.UbRequest

internal class RequestBuilder(private val callback: RequestBuilderCallback, private val appInfo: AppInfo) : RequestBuilderInterface {

    /** The feature settings of this app, by its app id. */
    override fun settingsRequest() = UbRequest("${Lorrovia.serverUrl}/settings/${Uri.encode(appInfo.appId)}")
}
