/*
 * Shows a short-lived loading screen and then closes itself. The screen is the loading layout with
 * its image hidden and a text saying the NFC module is initializing. onCreate queues message 3000
 * with a one-second delay, and the handler finishes the activity when that message arrives. Every
 * other lifecycle callback only logs its name under the "--act" tag.
 */
package com.alvenex.zhangjinggao.view

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity

import app.binding.LoadingDialogBinding

class DialogLifeCycleActivity : FragmentActivity() {
    private lateinit var binding: LoadingDialogBinding;
    /**
     * The handler is built during construction, so it binds to the looper of the thread that
     * creates the activity. Returning false lets Handler's own handleMessage run afterwards, and
     * that method adds nothing here.
     */
    private val handler : Handler = Handler(Handler.Callback {
        when(it.what){
            3000 -> {
                finish();
            }
            else -> {

            }
        }
        return@Callback false
    });
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("--act", "onCreate");
        binding = LoadingDialogBinding.inflate(layoutInflater);
        setContentView(binding.root);
        binding.imageview.visibility = View.GONE;
        binding.textview.text = "NFC模块初始化中...";
        // Here 3000 is the message code matched in the handler and 1000 is the delay in
        // milliseconds.
        handler.sendEmptyMessageDelayed(3000,1000);
    }

    override fun onStart() {
        super.onStart()
        Log.i("--act", "onStart");
    }

    override fun onRestart() {
        super.onRestart()
        Log.i("--act", "onRestart -->");
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.i("--act", "onRestoreInstanceState -->");

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i("--act", "onSaveInstanceState -->");

    }

    override fun onPause() {
        super.onPause()
        Log.i("--act", "onPause -->");
    }

    override fun onStop() {
        super.onStop()
        Log.i("--act", "onStop -->");
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("--act", "onDestroy -->");

    }

}
