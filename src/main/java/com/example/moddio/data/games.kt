/*
 * Holds the display and lookup fields for one game entry.
 */
package com.example.moddio.data

class games(var gameName:String,var Link:String,var Image:String,var playCount:Int,var gameOwner:String,var livePlayers:Int, var id:String,var isMod: Boolean,var slug:String) {
}
