/*
 * Sends GET and POST requests with HttpURLConnection on behalf of an activity and reports each
 * outcome through a success callback with the response text or a failure callback with a code and
 * message. Each call first checks for an active network and configures the connection on the
 * caller's thread. It then launches a coroutine in the activity's lifecycleScope that does the
 * blocking exchange on the IO dispatcher. Both methods ask for JSON, add a Bearer token when one
 * is given, and pass on only the first line of the response body.
 */
package syvitor.utils

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpRequestUtils {
    companion object {
        private fun log(msg: String) {
            Log.d("Android ===> SDK", "=== HttpRequestUtils === $msg")
        }

        /**
         * get请求
         */
        fun getHttp(
            activity: AppCompatActivity,
            url: String,
            params: String,
            header: String,
            suc: (result: String) -> Unit,
            fail: (code: Int, error: String) -> Unit,
            timeOut: Int = 3000
        ) {
            log("getHttp ===> mUrl:$url,params:$params")
            // With no active network the request is never built, and fail gets 400 at once on the
            // caller's thread.
            if (!isNetworkConnected(activity)) {
                fail(400, "网络连接错误")
            } else {
                try {
                    // params is appended unchanged after a question mark, so it must already be an
                    // encoded query string: base a with params id=5 gives a?id=5, and empty params
                    // leave a trailing question mark.
                    val mUrl = URL("$url?$params")
                    log("getHttp ===> mUrl:$mUrl")
                    val conn = mUrl.openConnection() as HttpURLConnection
                    conn.requestMethod = "GET"
                    // The timeout, in milliseconds, bounds the connect and each read separately,
                    // so a request can take longer than the timeout in total.
                    conn.connectTimeout = timeOut
                    conn.readTimeout = timeOut
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.setRequestProperty("Accept", "application/json")
                    // An empty header sends no Authorization; a header of abc sends "Bearer abc".
                    if (header.isNotEmpty() || !TextUtils.isEmpty(header))
                        conn.setRequestProperty("Authorization", "Bearer $header")
                    // launch returns at once, so getHttp returns before any callback runs, and a
                    // coroutine cancelled with the activity's lifecycle may call neither callback.
                    activity.lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) {
                                // Reading responseCode sends the request and blocks, so it runs on the
                                // IO dispatcher. suc and fail are therefore invoked off the main
                                // thread, except the fail for an IOException caught below.
                                val code = conn.responseCode
                                val sb = StringBuffer()
                                // Only status 200 counts as success; any other code, including
                                // other 2xx codes, goes to fail with that status.
                                if (code == 200) {
                                    val inputStream = conn.inputStream
                                    val reader = InputStreamReader(inputStream, "utf-8")
                                    // readLine is called once, so a body of several lines is cut
                                    // to its first line, and an empty body yields an empty string.
                                    BufferedReader(reader).use {
                                        val line = it.readLine()
                                        if (line != null) {
                                            sb.append(line)
                                        }
                                    }
                                    suc(sb.toString())
                                } else {
                                    conn.disconnect()
                                    fail(code, "请求服务器失败")
                                }
                            }
                        } catch (e: IOException) {
                            // An unreachable server, a reset or a timeout
                            fail(400, e.toString())
                        }
                    }
                } catch (e: Exception) {
                    // Only failures raised before launch reach this handler, such as a malformed
                    // url; launch does not rethrow exceptions from the coroutine to its caller.
                    fail(400, e.toString())
                }
            }
        }

        /**
         * post请求
         */
        fun postHttp(
            activity: AppCompatActivity,
            url: String,
            params: String,
            header: String,
            suc: (result: String) -> Unit,
            fail: (code: Int, error: String) -> Unit,
            timeOut: Int = 3000
        ) {
            log("postHttp ===> url:$url,params:$params")
            if (!isNetworkConnected(activity)) {
                fail(400, "网络连接错误")
            } else {
                // Declared outside the coroutine so that the finally block can close whatever was
                // opened, whichever step failed.
                var connection: HttpURLConnection? = null
                var outputStream: OutputStream? = null
                var inputStream: InputStream? = null
                var inputStreamReader: InputStreamReader? = null
                var bufferedReader: BufferedReader? = null
                try {
                    val mUrl = URL(url)
                    connection = mUrl.openConnection() as HttpURLConnection
                    connection.doOutput = true
                    connection.doInput = true
                    connection.useCaches = false
                    connection.requestMethod = "POST"
                    connection.connectTimeout = timeOut
                    connection.readTimeout = timeOut
                    connection.setRequestProperty("Connection", "Keep-Alive")
                    connection.setRequestProperty("Accept-Charset", "UTF-8")
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept", "application/json")
                    if (header.isNotEmpty() || !TextUtils.isEmpty(header))
                        connection.setRequestProperty("Authorization", "Bearer $header")
                    activity.lifecycleScope.launch {
                        var isErrorReply = false
                        val result = try {
                            withContext(Dispatchers.IO) {
                                connection.connect()
                                outputStream = connection.outputStream
                                // Unlike getHttp, params travels as the UTF-8 body rather than in
                                // the URL.
                                outputStream!!.write(params.toByteArray(Charset.forName("utf-8")))
                                if (connection.responseCode == 200) {
                                    isErrorReply = false
                                    inputStream = connection.inputStream
                                } else {
                                    isErrorReply = true
                                    // errorStream can be null when the server sends no error body;
                                    // the !! below then throws, and the catch reports fail(400,
                                    // ...).
                                    inputStream = connection.errorStream
                                }
                                inputStreamReader = InputStreamReader(inputStream!!, "utf-8")
                                bufferedReader = BufferedReader(inputStreamReader)
                                // A null from an empty body becomes "URL Error" through the elvis
                                // that follows the finally block.
                                bufferedReader!!.readLine()
                            }
                        } catch (e: Exception) {
                            // return@launch skips the callbacks below, so fail is the only
                            // callback for this request.
                            fail(400, e.toString())
                            return@launch
                        } finally {
                            // Released once the request is done: the launch above returns before it runs.
                            inputStream?.close()
                            inputStreamReader?.close()
                            bufferedReader?.close()
                            outputStream?.close()
                            connection?.disconnect()
                        } ?: "URL Error"
                        // The callbacks run back on the lifecycleScope dispatcher, not on IO. A
                        // non-200 reply always reports code 400 with the body's first line, so a
                        // 404 with body {"msg":"x"} gives fail(400, "{\"msg\":\"x\"}").
                        if (!isErrorReply) {
                            suc(result)
                        } else {
                            fail(400, result)
                        }
                    }
                } catch (e: SocketTimeoutException) {
                    fail(400, e.toString())
                } catch (e: IOException) {
                    fail(400, e.toString())
                } catch (e: Exception) {
                    fail(400, e.toString())
                }
            }
        }

        /**
         * 检测网络
         */
        private fun isNetworkConnected(context: AppCompatActivity): Boolean {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Any active network counts as connected; whether it actually reaches the server is
            // not checked.
            return cm.activeNetwork != null
        }
    }
}
