package com.example.moddio.data

/**
 * One server of a game: its id, and the "name (players / max)" text the dropdown shows.
 */
class serverlist(var id:String,var name:String) {
}
