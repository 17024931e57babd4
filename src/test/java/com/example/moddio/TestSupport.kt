package com.example.moddio

import android.content.Context
import android.os.Looper
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.SearchResult
import com.example.moddio.singletons.UserData
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformstub.PlatformStub

/** The stand-in of the web API, its record cleared, and the app's singletons and prefs as on a fresh start. */
fun freshStart(): PlatformStub {
    // As a device does at the app's start: its content providers are created (WorkManager's initializer
    // among them), in the app's default process.
    org.robolectric.shadows.ShadowApplication.setProcessName(app().applicationInfo.processName)
    app().packageManager.getPackageInfo(app().packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers
        .forEach { app().contentResolver.acquireContentProviderClient(it.authority)!!.close() }
    val stub = PlatformStub.shared()
    stub.requests.clear()
    stub.failNext = 0
    stub.gate.countDown()
    ApiData.reset()
    ApiData.isLoading = true
    ApiData.selectedId = ""
    UserData.logout()
    UserData.connectsid = ""
    UserData.recentPlayedGames.clear()
    UserData.userGames.clear()
    SearchResult.result = ArrayList()
    SearchResult.noresults = false
    for (name in listOf("user_data", "game_data")) prefs(name).edit().clear().commit()
    return stub
}

fun prefs(name: String) = app().getSharedPreferences(name, Context.MODE_PRIVATE)

fun app(): Context = RuntimeEnvironment.getApplication()

/** Runs the main looper, its clock keeping pace, until the condition holds, as the device would while network answers arrive. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Lets this much time pass on the main looper's clock, handling what falls due. */
fun runFor(millis: Long) = repeat((millis / 200).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
    Thread.sleep(20)
}

/** Taps a tab and lets the navigation take place at once, before any network answer is handled. */
fun goTo(activity: HomeScreen, tab: Int) {
    activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view).selectedItemId = tab
    activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.executePendingTransactions()
}

/** A user as the stand-in answers it, for a signed-in start. */
fun signInAs(id: String, name: String) {
    val user = JSONObject().put("_id", id).put("coins", 7).put("local", JSONObject().put("username", name))
    prefs("user_data").edit().putString("user_id", id).putString("user", user.toString())
        .putString("connectsid", "connect.sid=abc;").commit()
}

/** The texts that the view and its children show. */
fun texts(view: android.view.View): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The TextView that shows exactly this text, if any. */
fun viewWithText(view: android.view.View, text: String): android.view.View? = when {
    view is android.widget.TextView && view.text.toString() == text -> view
    view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(view.getChildAt(it), text) }
    else -> null
}

/** Starts the app from its launcher activity and taps the Home card of the game with this title. */
fun openFromHome(title: String): Pair<HomeScreen, com.google.android.material.bottomsheet.BottomSheetDialog> {
    val activity = org.robolectric.Robolectric.buildActivity(HomeScreen::class.java).setup().get()
    val list = activity.findViewById<android.view.View>(R.id.home_game_list_view)
    waitFor("the card of $title") { viewWithText(list, title) != null }
    var card = viewWithText(list, title)!!
    while (card !is com.google.android.material.card.MaterialCardView) card = card.parent as android.view.View
    card.performClick()
    waitFor("the game's sheet") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
    return activity to org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.google.android.material.bottomsheet.BottomSheetDialog
}

/** Taps a tab of the bottom navigation and returns the view of the fragment it shows. */
fun showTab(activity: HomeScreen, tab: Int): android.view.View {
    activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view).selectedItemId = tab
    shadowOf(Looper.getMainLooper()).idle()
    return shownTab(activity).requireView()
}

/** The fragment of the tab shown. */
fun shownTab(activity: HomeScreen) =
    activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!

/** Leaves the tab shown for Home while the answer to its request is held, which then comes after the tab is gone. */
fun leaveBeforeTheAnswer(activity: HomeScreen, stub: PlatformStub) {
    val tab = shownTab(activity)
    goTo(activity, R.id.navigation_home)
    waitFor("the tab gone") { tab.view == null }
    stub.gate.countDown()
}
