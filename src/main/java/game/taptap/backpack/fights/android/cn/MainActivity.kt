/*
 * Adds the game's service managers to the base start-up. initialize creates each singleton on this
 * activity, and initSDK, which runs only after consent, starts the account, ad, purchase and
 * analytics managers in that order once the splash has been handed the container.
 */
package game.taptap.backpack.fights.android.cn

import syvitor.account.AccountManager
import syvitor.ad.AdManager
import syvitor.analytics.AnalyticsManager
import syvitor.common.CommonManager
import syvitor.iap.IAPManager

class MainActivity : BaseActivity() {

    override fun initialize() {
        super.initialize()
        CommonManager.instance = CommonManager(this)
        AdManager.instance = AdManager(this)
        AnalyticsManager.instance = AnalyticsManager(this)
        IAPManager.instance = IAPManager(this)
        AccountManager.instance = AccountManager(this)
    }

    override fun initSDK() {
        super.initSDK()
        AccountManager.instance!!.initAccount()
        AdManager.instance!!.initAd()
        IAPManager.instance!!.initIap()
        AnalyticsManager.instance!!.initAnalytics()
    }
}
