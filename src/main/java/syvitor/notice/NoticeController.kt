/*
 * Fetches notice content over HTTP and passes the outcome to a Unity object as JSON through
 * UnitySendMessage. A single lazily created instance offers one method that sends a GET with a
 * fixed channel parameter. The success callback parses the response body and chooses a success or
 * failure message from its code. The error callback always sends a failure message.
 */
package syvitor.notice

import androidx.appcompat.app.AppCompatActivity
import syvitor.notice.data.NoticeData
import syvitor.notice.data.RequestNotice
import syvitor.utils.ConstantUtils
import syvitor.utils.HttpRequestUtils
import syvitor.utils.LogUtils
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.json.Json

class NoticeController {
    private val tag = "=== NoticeController ==="

    companion object{
        /**
         * Built on first access, with synchronized initialization, so concurrent first calls still
         * get one instance.
         */
        val instance: NoticeController by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NoticeController()
        }
    }

    /**
     * 获取公告并通知
     */
    fun getNoticeContent(activity: AppCompatActivity){
        val successCallBack:(String)->Unit={ it->
            LogUtils.d("$tag getNoticeContent ===> it:$it")
            val result= Json.decodeFromString(RequestNotice.Result.serializer(), it)
            if (result.code==200){
                // Only a body code of 200 reaches here, and any other code, for example 404, takes
                // the failure branch with the server's code and msg.
                UnityPlayer.UnitySendMessage("UACommunication","NoticeSucceedCallBack",
                    Json.encodeToJsonElement(NoticeData.Success.serializer(),
                        NoticeData.Success(Items = result.data.Items)).toString()
                )
            }else{
                UnityPlayer.UnitySendMessage("UACommunication","NoticeFailCallBack",
                    Json.encodeToJsonElement(NoticeData.Failed.serializer(),
                        NoticeData.Failed(code = result.code, msg = result.msg)).toString())
            }
        }
        // Request errors use the same NoticeFailCallBack, so Unity can only tell them apart from a
        // non-200 body by the code value.
        val errorCallBack:(Int,String)->Unit={code,mMsg->
            LogUtils.d("$tag getNoticeContent ===> code:$code,msg:$mMsg")
            UnityPlayer.UnitySendMessage("UACommunication","NoticeFailCallBack",
                Json.encodeToJsonElement(NoticeData.Failed.serializer(), NoticeData.Failed(code = code, msg = mMsg)).toString())
        }
        HttpRequestUtils.getHttp(activity, ConstantUtils.NOTICE,
            params = "channel=10004",header = "",successCallBack,errorCallBack)
    }

}
