/*
 * Asserts nothing, so it fails only if Home never loads or the action bar is missing. Its output
 * gives the toolbar title, the bottom navigation titles and the visible texts in drawing order.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import org.junit.Test

/**
 * The README's start command: the host's part only. It launches MainActivity under Robolectric
 * against the wallpaper server stand-in, lets Home load, and prints what the screen shows.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewid).loaded() }
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        println("Toolbar: " + activity.supportActionBar!!.title)
        println("Bottom navigation: " + (0 until menu.size()).map { menu.getItem(it).title })
        println("Screen: " + texts(activity.window.decorView))
    }
}
