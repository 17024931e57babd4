/*
 * Holds one titled row of games for display.
 */
package com.example.moddio.data

import java.util.ArrayList

class category(var title:String,var gameList: ArrayList<games>) {
}
