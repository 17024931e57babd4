/*
 * Pairs a display title with a slug for one entry.
 */
package com.example.moddio.data

class modd(var moddTitle:String,var slug:String) {
}
