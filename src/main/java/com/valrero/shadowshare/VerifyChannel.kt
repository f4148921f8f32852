/*
 * Answers Dart calls on the "com.valrero/checkSha1" channel: "checkSha1" gets the native signature
 * check result at once, "testip" gets the string from Libtest.test() via a worker thread, and any
 * other method gets notImplemented.
 */
package com.valrero.shadowshare

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valrero.app.CheckSign
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.concurrent.thread
import libtest.Libtest

class VerifyChannel(messenger: BinaryMessenger,context: Context) : MethodChannel.MethodCallHandler {
    private val channelName = "com.valrero/checkSha1" // 定义了通道名（可以随意设置，两端一致即可）。
    private val channel =
        MethodChannel(messenger, channelName)

    private val mContext = context

    companion object {
        private const val TAG = "checkSha1"
    }

    init {
        channel.setMethodCallHandler(this)
    }

    private fun checkSha1(): Boolean {
        return CheckSign().checkSha1(mContext);
    }

    private fun testip():String {
        return Libtest.test();
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "checkSha1"){
            result.success(checkSha1())
        }else if (call.method == "testip"){
            // The worker thread keeps Libtest.test() off the main thread, and the reply is posted
            // back to the main looper because Flutter expects channel results on the platform
            // thread.
            thread{
                val ip = testip()
                Handler(Looper.getMainLooper()).post { result.success(ip) }
            }
        } else {
            result.notImplemented()
        }
    }
}
