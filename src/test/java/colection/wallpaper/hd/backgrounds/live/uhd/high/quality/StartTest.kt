/*
 * Tests start-up in two network states, set through Robolectric's ConnectivityManager shadow.
 * Online, MainActivity must show its toolbar, bottom navigation, drawer, a notification channel
 * and Home in the frame, and must request permissions. Offline it shows only a refresh button.
 * Each refresh shows the spinner and falls back to the offline screen, until a connected network
 * is set.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.Manifest
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.design.widget.BottomNavigationView
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.Button
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class StartTest : AppTest() {
    @Test
    fun startsOnlineWithToolbarNavigationDrawerChannelAndHome() {
        val activity = launch()
        assertEquals("Home", activity.supportActionBar!!.title)
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        assertEquals(listOf("Home", "Fresh", "Favorites"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
        // getNotificationChannel returns null for an unknown id, so a missing channel fails on
        // .name.
        val channel = activity.getSystemService(NotificationManager::class.java).getNotificationChannel("wallpapers")
        assertEquals("Wallpapers", channel.name)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame_layout) is HomeFragment)
        // containsAll lets the request include further permissions beyond these two.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.containsAll(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
    }

    @Test
    fun startsOfflineAndRefreshShowsTheMainScreenOnceOnline() {
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // No active network is what the app treats as offline.
        connectivity.setActiveNetworkInfo(null)
        val activity = launch()
        assertNull(activity.findViewById<View>(R.id.navigation))
        val refresh = activity.findViewById<Button>(R.id.refresh)
        refresh.performClick()
        // Right after the click the spinner replaces the button.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rotateloading).visibility)
        assertEquals(View.GONE, refresh.visibility)
        // While still offline the check fails again, bringing back the button and the no-internet
        // text.
        waitUntil { refresh.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nointernettext).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rotateloading).visibility)
        assertNull(activity.findViewById<View>(R.id.navigation))

        // A connected Wi-Fi state, so the next refresh must build the main screen.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        refresh.performClick()
        waitUntil { activity.findViewById<View>(R.id.navigation) != null }
        assertEquals("Home", activity.supportActionBar!!.title)
    }
}
