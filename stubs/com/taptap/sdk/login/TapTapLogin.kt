// Stand-in for TapTap sign-in, which can't be had here: a sign-in makes an account (openId and
// an access token with kid and macKey) and hands it back; it fails while the SDK is not started.
// The account stays current until logout.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import java.util.UUID

class AccessToken(val kid: String, val macKey: String)

class TapTapAccount(val openId: String, val accessToken: AccessToken)

object TapTapLogin {
    private var currentAccount: TapTapAccount? = null

    fun getCurrentTapAccount(): TapTapAccount? = currentAccount

    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        if (TapTapSdk.options == null) {
            callback.onFail(TapTapException("TapTapSdk is not initialized"))
            return
        }
        val account = TapTapAccount(UUID.randomUUID().toString(), AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()))
        currentAccount = account
        callback.onSuccess(account)
    }

    fun logout() {
        currentAccount = null
    }
}
