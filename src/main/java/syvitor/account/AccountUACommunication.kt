/*
 * Relays account results to the Unity side: each companion function logs the result string, then
 * passes it unchanged to the Unity object "UACommunication" under a fixed method name. Nothing is
 * stored, so the calls need no set order.
 */
package syvitor.account

import syvitor.utils.LogUtils
import com.unity3d.player.UnityPlayer

class AccountUACommunication {

    companion object{
        /**
         * Prefix put before every log line from this class.
         */
        private val tag="=== AccountUACommunication ==="

        /**
         * 登陆注册成功回调
         */
        fun loginSuccessCallBack(result:String){
            LogUtils.d("${tag} loginSuccessCallBack ===> result:$result")
            // UnitySendMessage finds its target by name, so renaming the "UACommunication" object
            // or its method on the Unity side stops delivery.
            UnityPlayer.UnitySendMessage("UACommunication","LoginSuccessCallBack",result)
        }


        /**
         * 登陆注册失败回调
         */
        fun loginFailCallBack(result:String){
            LogUtils.d("${tag} loginFailCallBack ===> result:$result")
            // The Unity method here is AccountFailCallBack, not LoginFailCallBack, so the Unity
            // handler must use that name.
            UnityPlayer.UnitySendMessage("UACommunication","AccountFailCallBack",result)
        }

        /**
         * 绑定账号成功回调
         */
        fun bindSuccessCallBack(result:String){
            LogUtils.d("${tag} bindSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication","BindSuccessCallBack",result)

        }

        /**
         * 解绑账号成功回调
         */
        fun unBindSuccessCallBack(result:String){
            LogUtils.d("${tag} unBindSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication","UnBindSuccessCallBack",result)
        }

        /**
         * 获取存档成功回调
         * result is archive
         */
        fun archiveSuccessCallBack(result:String){
            LogUtils.d("${tag} archiveSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication","ArchiveSuccessCallBack",result)
        }

        /**
         * 账号登出成功回调
         */
        fun loginOutCallBack(result:String){
            LogUtils.d("${tag} loginOutCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication","LoginOutCallBack",result)
        }
    }

}
