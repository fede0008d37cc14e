/*
 * Tests browsing: Home's per-category strips, the drawer, the category grid, the pager, the Fresh
 * tab, and how the app copes with failing, late or incomplete server answers. Each test launches
 * MainActivity and pumps the looper until grids have laid-out children. It then clicks and follows
 * each started activity with next. Two tests swap the catalogue server for answer, a bare
 * HttpServer that returns one fixed JSON document for every path, so the test controls both the
 * content and the timing.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class BrowseTest : AppTest() {
    private fun home(activity: MainActivity): RecyclerView {
        val home = activity.findViewById<RecyclerView>(R.id.recyclerViewid)
        waitUntil { home.loaded() }
        return home
    }

    private fun tiles(grid: RecyclerView) = (0 until grid.childCount).map { grid.getChildAt(it) }

    /** Each tile's image is in and its own spinner stopped. */
    private fun shown(tile: View) = tile.findViewById<ImageView>(R.id.my_image_view).drawable != null &&
            tile.findViewById<View>(R.id.rotateloading).visibility == View.GONE

    @Test
    fun homeShowsOneStripPerCategoryInReverseOrder() {
        val home = home(launch())
        // Children 0 and 1 are the first laid-out strips. They match adapter positions 0 and 1
        // only while the grid is unscrolled.
        assertEquals(4, home.adapter!!.itemCount)
        assertEquals("Space", home.getChildAt(0).findViewById<TextView>(R.id.snapTextView).text)
        assertEquals("City", home.getChildAt(1).findViewById<TextView>(R.id.snapTextView).text)
        val strip = home.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        // A tile counts as loaded only when it has a drawable and its spinner is gone. Waiting for
        // all three means every image load has finished before names and authors are read.
        waitUntil { strip.childCount == 3 && tiles(strip).all { shown(it) } }
        assertEquals(listOf("White Moon", "Pink Nebula", "Cyan Comet"), names(strip))
        assertEquals("Lena Wirth", strip.getChildAt(0).findViewById<TextView>(R.id.authorTextView).text)
    }

    @Test
    fun drawerListsTheCategoriesAndOpensOne() {
        val activity = launch()
        home(activity)
        val drawer = activity.findViewById<ListView>(R.id.mDriverList)
        // The drawer's first two names match Home's first two strips.
        assertEquals(listOf("Space", "City", "Nature", "Abstract"), (0 until drawer.count).map { drawer.adapter.getItem(it) })
        // Position 2 and id 2 select the third category, so the grid it opens must be titled
        // Nature.
        drawer.performItemClick(null, 2, 2)
        val grid = next(activity, GridViewActivity::class.java)
        assertEquals("Nature", grid.supportActionBar!!.title)
    }

    @Test
    fun moreOpensTheCategoryGridAndUpClosesIt() {
        val activity = launch()
        // Row 1 is the City strip, and its More button opens GridViewActivity for that category.
        home(activity).getChildAt(1).findViewById<View>(R.id.btn_more).performClick()
        val grid = next(activity, GridViewActivity::class.java)
        assertEquals("City", grid.supportActionBar!!.title)
        val list = grid.findViewById<RecyclerView>(R.id.recyclerViewGrid)
        // The grid has three columns, so the three City wallpapers fill exactly one row.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        waitUntil { list.childCount == 3 && tiles(list).all { shown(it) } }
        assertEquals(listOf("Grey Tower", "Red Bridge", "Night Window"), names(list))
        // android.R.id.home is the action bar's up arrow. Handling it must finish the grid.
        shadowOf(grid).clickMenuItem(android.R.id.home)
        assertTrue(grid.isFinishing)
    }

    @Test
    fun thumbnailOpensThePagerAtItsWallpaper() {
        val activity = launch()
        val strip = home(activity).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { strip.childCount == 3 }
        // Tapping the second tile must open the pager at index 1, titled with that wallpaper's
        // name.
        strip.getChildAt(1).performClick()
        val pager = next(activity, ViewpagerActivity::class.java)
        assertEquals("Pink Nebula", pager.supportActionBar!!.title)
        val viewPager = pager.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, viewPager.currentItem)
        val pages = { (0 until viewPager.childCount).map { viewPager.getChildAt(it) } }
        // ViewPager keeps one page on each side of the current one, so at index 1 all three pages
        // exist, and each must finish loading.
        waitUntil { pages().size == 3 && pages().all {
            it.findViewById<ImageView>(R.id.Wallpaperviewpageritem_imageview).drawable != null &&
                    it.findViewById<View>(R.id.rotateloading).visibility == View.GONE } }
        // Scrolling to page 2 must retitle the action bar to the third wallpaper's name.
        viewPager.setCurrentItem(2, true)
        waitUntil { pager.supportActionBar!!.title == "Cyan Comet" }
        shadowOf(pager).clickMenuItem(android.R.id.home)
        assertTrue(pager.isFinishing)
    }

    @Test
    fun aWallpaperWhoseImageFailsShowsNoImage() {
        serveBrokenImage()
        val activity = launch()
        val strip = home(activity).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        // shown accepts any drawable, so the tile counts as done even if its thumbnail request
        // failed.
        waitUntil { strip.childCount == 1 && shown(strip.getChildAt(0)) }
        strip.getChildAt(0).performClick()
        val image = next(activity, ViewpagerActivity::class.java).findViewById<ImageView>(R.id.Wallpaperviewpageritem_imageview)
        waitUntil { image.drawable != null }
        // createdFromResId shows which resource the failed load set, which here must be no_image.
        assertEquals(R.drawable.no_image, shadowOf(image.drawable).createdFromResId)
    }

    @Test
    fun freshShowsTheNewestFirst() {
        val activity = launch()
        // Setting selectedItemId runs the navigation listener just as a tap would.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_new
        // The Fresh grid is inflated only after the switch, so findViewById can return null at
        // first, which ?. covers.
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewnewid)?.loaded() == true }
        assertEquals("Fresh", activity.supportActionBar!!.title)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewnewid)
        // Fresh lists all nine wallpapers across categories, not one category's worth.
        assertEquals(9, grid.adapter!!.itemCount)
        waitUntil { tiles(grid).all { shown(it) } }
        assertEquals(listOf("Cyan Comet", "Pink Nebula", "Night Window"), names(grid).take(3))
    }

    /** Answers every request with the document, each once the hold is released. */
    private fun answer(document: String, hold: CountDownLatch = CountDownLatch(0), served: AtomicInteger = AtomicInteger()) {
        server.stop(0)
        // A loopback socket on a free port with a cached thread pool, so one request blocked on
        // hold does not stop others from being accepted.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") {
            // Each handler thread blocks until the latch reaches zero. The default latch of 0
            // never blocks.
            hold.await()
            val body = document.toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
            // Incremented only after the body is written, so the test knows when each answer has
            // gone out.
            served.incrementAndGet()
        }
        server.start()
        // Only the port changes here, because serve already set http.proxyHost during setup.
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    @Test
    fun aDocumentThatArrivesAfterHomeOrFreshIsLeftIsDropped() {
        val hold = CountDownLatch(1)
        val served = AtomicInteger()
        answer("{\"wallpapers\":[]}", hold, served)
        val activity = launch()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // For each tab switch, keep the fragment that was showing and wait until it is detached.
        // Home is left for Fresh, then Fresh for Favorites.
        val left = listOf(R.id.action_new, R.id.action_favorites).map {
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.frame_layout)!!
            tabs.selectedItemId = it
            waitUntil { fragment.activity == null }
            fragment
        }
        assertEquals(listOf("HomeFragment", "NewWallpaperFragment"), left.map { it.javaClass.simpleName })
        // Releasing the hold lets the pending requests answer only after their fragments are gone.
        hold.countDown()
        // served reaching 2 means both held answers have been sent.
        waitUntil { served.get() == 2 }
        // A further second of looper time gives any late callback the chance to run. The Favorites
        // title must survive it, and nothing may throw.
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals("Fav", activity.supportActionBar!!.title)
    }

    @Test
    fun aDocumentWithAMissingKeySetsNoAdapter() {
        // A wallpaper entry carrying only a category, without the other fields a wallpaper has.
        answer("{\"wallpapers\":[{\"category\":\"Lost\"}]}")
        val activity = launch()
        val spinner = activity.findViewById<View>(R.id.rotateloading)
        // The spinner hiding shows that parsing ended even though no adapter was set.
        waitUntil { spinner.visibility == View.GONE }
        assertNull(activity.findViewById<RecyclerView>(R.id.recyclerViewid).adapter)
        assertNull(activity.findViewById<ListView>(R.id.mDriverList).adapter)
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_new
        // Fresh gets the same document, so once its spinner stops its grid must also be left
        // without an adapter.
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewnewid) != null }
        waitUntil { activity.findViewById<View>(R.id.rotateloading).visibility == View.GONE }
        assertNull(activity.findViewById<RecyclerView>(R.id.recyclerViewnewid).adapter)
    }
}
