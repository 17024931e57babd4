/*
 * Sends a "Game play" analytics event to Mixpanel for the named game, tagged with the android app
 * as its source.
 */
package com.example.moddio.services

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject

class MixpanelService(context: Context){
    private val mMixpanel: MixpanelAPI = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN",true)
    /**
     * Each call sends one separate event.
     */
    fun sendData(game:String){
        val props = JSONObject()
        with(props){
            put("source", "android app")
            put("game",game)
        }
        mMixpanel.track("Game play", props)
    }
}
