/*
 * Tests themes. The settings screen stores the chosen ListPreference value under ThemePrefrences
 * and recreates itself, and each screen reads that value to colour its theme and some views.
 * Colours are read as colorPrimary from an activity's theme, or as a view's ColorDrawable
 * background. With no stored value, the pager buttons and the sidebar keep their layout colours.
 * The last test checks that Back closes an open drawer before it finishes the activity.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.preference.ListPreference
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ThemeTest : AppTest() {
    private fun primary(activity: Activity): Int {
        val value = TypedValue()
        // resolveRefs set to true follows references, so data ends up holding the final colour
        // integer.
        activity.theme.resolveAttribute(R.attr.colorPrimary, value, true)
        return value.data
    }

    /**
     * The cast throws if a background is not a plain colour drawable.
     */
    private fun background(view: View) = (view.background as ColorDrawable).color

    @Test
    fun settingsStoresTheChosenThemeAndRecreatesTheScreenInIt() {
        val main = launch()
        shadowOf(main).clickMenuItem(R.id.action_setting)
        // Built from the intent that the settings menu item started.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val settings = controller.get()
        assertEquals("Settings", settings.supportActionBar!!.title)
        assertTrue(settings.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat
        val themes = fragment.findPreference("ThemePrefrences") as ListPreference
        assertEquals(listOf("Pink", "Green", "Red", "Brown"), themes.entries.map { it.toString() })
        themes.performClick()
        // idle lets the preference's choice dialog appear.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Runs the click, which stores the value and recreates the activity.
        idle()
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // Picking the first entry stores the value "1".
        assertEquals("1", prefs.getString("ThemePrefrences", null))
        // Recreating replaces the controller's activity, so a different instance shows the screen
        // was rebuilt.
        assertNotSame(settings, controller.get())
        // The new instance's theme must carry the first theme's primary colour.
        assertEquals(Color.parseColor("#E91E63"), primary(controller.get()))
        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun everyScreenUsesTheStoredThemeElseTheLayoutColours() {
        // The colour the layouts set when no theme is stored.
        val layout = Color.parseColor("#3F51B5")
        // No preference is stored yet, so the pager's two buttons and the sidebar must keep the
        // layout colour.
        var pager = Robolectric.buildActivity(ViewpagerActivity::class.java, wallpaper()).setup().get()
        assertEquals(listOf(layout, layout), listOf(background(pager.setAs), background(pager.favourit)))
        assertEquals(layout, background(launch().findViewById(R.id.sidebarTop)))

        val green = Color.parseColor("#4CAF50")
        // commit writes synchronously, so the value is in place before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ThemePrefrences", "2").commit()
        val main = launch()
        assertEquals(green, primary(main))
        assertEquals(green, background(main.findViewById(R.id.sidebarTop)))
        val home = main.findViewById<RecyclerView>(R.id.recyclerViewid)
        waitUntil { home.loaded() }
        // The More button's text colour follows the stored theme as well.
        assertEquals(green, home.getChildAt(0).findViewById<Button>(R.id.btn_more).currentTextColor)
        home.getChildAt(0).findViewById<View>(R.id.btn_more).performClick()
        // GridViewActivity and the pager read the same stored preference.
        assertEquals(green, primary(next(main, GridViewActivity::class.java)))
        pager = Robolectric.buildActivity(ViewpagerActivity::class.java, wallpaper()).setup().get()
        assertEquals(green, primary(pager))
        assertEquals(listOf(green, green), listOf(background(pager.setAs), background(pager.favourit)))
    }

    /**
     * Four parallel single-item lists, index 0 in each naming the same wallpaper, as the pager
     * expects when it is opened from a grid.
     */
    private fun wallpaper() = android.content.Intent(RuntimeEnvironment.getApplication(), ViewpagerActivity::class.java)
            .putStringArrayListExtra("thumbUrl", arrayListOf("http://w.example/thumbs/a.png"))
            .putStringArrayListExtra("adopterImagesAouther", arrayListOf("A"))
            .putStringArrayListExtra("adopterImagesUrls", arrayListOf("http://w.example/images/a.png"))
            .putStringArrayListExtra("adopterImagesName", arrayListOf("A"))

    @Test
    fun backClosesTheOpenDrawerFirst() {
        val main = launch()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so the drawer is already open after idle.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        // With the drawer open, Back must close it rather than finish.
        main.onBackPressed()
        // The host draws no frames here: each computeScroll stands for one, moving the drawer on.
        waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        assertFalse(main.isFinishing)
        // With the drawer closed, a second Back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
