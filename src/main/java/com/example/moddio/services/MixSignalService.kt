package com.example.moddio.services

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject

class MixSignalService(intent: Context){
    private val mMixpanel: MixpanelAPI = MixpanelAPI.getInstance(intent, "YOUR_MIXPANEL_TOKEN",true)
    fun sendData(Game:String){
        val props = JSONObject()
        with(props){
            put("source", "android app")
            put("game",Game)
        }
        // Each call records one "Game play" event tagged with the game and a fixed source.
        mMixpanel.track("Game play", props)
    }
}
