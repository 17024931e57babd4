/*
 * Hosts the home screen with a bottom navigation bar. onCreate inflates the layout, lets content
 * draw under a transparent status bar, and links the navigation view to the nav controller so that
 * picking a tab switches destinations. Each time the screen becomes visible, onStart copies saved
 * user details from the "user_data" preferences into UserData and then sets up push notifications
 * if a user id is known. Back presses go to the launcher and never return to an earlier activity.
 */
package com.example.moddio

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.example.moddio.databinding.ActivityHomeScreenBinding
import com.example.moddio.services.OneSignalService
import com.example.moddio.singletons.UserData
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject

class HomeScreen : AppCompatActivity() {
    private lateinit var binding: ActivityHomeScreenBinding
    /**
     * Nothing in this class assigns it, so reading it before some other code does throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameList: JSONObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityHomeScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val w: Window = window
        // Clearing the translucent flag and adding DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed
        // for the transparent statusBarColor below to take effect; LAYOUT_FULLSCREEN lets the
        // content extend under the status bar.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        w.statusBarColor = Color.TRANSPARENT

        val navView: BottomNavigationView = binding.navView

        // The lookup needs the inflated layout, so it must come after setContentView.
        val navController = findNavController(R.id.nav_host_fragment_activity_home_screen)

        navView.setupWithNavController(navController)
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, using that view's window
     * token; the flag value 0 asks for no special behaviour.
     */
    fun HideKeyboard(view: View) {
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onStart() {
        super.onStart()
        val pref = getSharedPreferences("user_data", Context.MODE_PRIVATE)
        // The "no_data" default tells a missing key apart from a stored id. Only when an id is
        // saved are the three fields overwritten; otherwise UserData keeps whatever values it
        // already holds.
        if (pref.getString("user_id", "no_data") != "no_data") {
            UserData.id = pref.getString("user_id", "")!!
            UserData.connectsid = pref.getString("connectsid", "")!!
            UserData.user = JSONObject(pref.getString("user", ""))
        }
        // This runs on every onStart, so the setup repeats each time the screen comes back to the
        // foreground with a known id.
        if (UserData.id != "")
            OneSignalService().setupOneSignal()

    }


    // Sends the user to the launcher instead of leaving the home screen
    override fun onBackPressed() {
        // super is not called, so this activity stays alive under the launcher instead of
        // finishing.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
