/*
 * Tests the favourites flow end to end: adding from the pager, listing in the Favorites tab,
 * deleting one from the pager or by long press, deleting all from the menu, and Set As with its
 * storage permission. The pager and favourites helpers bring the app to the needed screen. Rows
 * are seeded through a DataBase on the same application context, so the app and the test share one
 * table. Started intents are read through the launched MainActivity's shadow, so launch must run
 * before chooser or main is used.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Environment
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.utils.DataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class FavouritesTest : AppTest() {
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * A getter, so each use opens a new helper over the same file and sees whatever the app has
     * written since.
     */
    private val db get() = DataBase(RuntimeEnvironment.getApplication())

    /** Opens the pager from the first thumbnail of Home's first strip. */
    private fun pager(): ViewpagerActivity {
        val activity = launch()
        val home = activity.findViewById<RecyclerView>(R.id.recyclerViewid)
        // Waits for both Home's grid and its first strip, because the strip's tiles arrive after
        // the grid's rows.
        waitUntil { home.loaded() && home.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView).loaded() }
        home.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        return next(activity, ViewpagerActivity::class.java)
    }

    /** Stores the named wallpapers, then opens the Favorites tab. */
    private fun favourites(vararg names: String): RecyclerView {
        // Rows are stored before launch so the Favorites tab reads them on its first load.
        names.forEach { db.addUrl("http://w.example/thumbs/$it.png", "http://w.example/images/$it.png", "Author $it", it) }
        val activity = launch()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_favorites
        // ?. is needed because the tab's grid is not inflated yet right after the switch.
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewGridfev)?.adapter != null }
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewGridfev)
        // One child per name means every tile is laid out before the caller indexes into them.
        waitUntil { grid.childCount == names.size }
        return grid
    }

    /** The "Set As" chooser, if the app started one. */
    private fun chooser(): Intent? =
        generateSequence { shadowOf(main.get()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }

    private fun dialog(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun favoriteStoresTheWallpaperOnce() {
        val pager = pager()
        val favourite = pager.findViewById<View>(R.id.favourit)
        favourite.performClick()
        // The first tap adds the wallpaper. The second finds its url already stored, so exactly
        // one row must remain.
        waitUntil { "Added Successfully" in texts(pager.window.decorView) }
        favourite.performClick()
        waitUntil { "Already Exist!" in texts(pager.window.decorView) }
        assertEquals(listOf("White Moon"), db.imagesName)
        assertEquals(listOf("Lena Wirth"), db.imagesAouther)
        // Only the path ends are checked, since the host part is not fixed here.
        assertTrue(db.thumburl[0].endsWith("/thumbs/white-moon.png") && db.imagesUrls[0].endsWith("/images/white-moon.png"))
    }

    @Test
    fun favouritesTabOpensThePagerWhoseDeleteRemovesIt() {
        val grid = favourites("One", "Two")
        assertEquals(listOf("One", "Two"), names(grid))
        // Tapping the second tile opens the pager on "Two". Opened from Favorites, the favourite
        // button reads DELETE.
        grid.getChildAt(1).performClick()
        val pager = next(main.get(), ViewpagerActivity::class.java)
        assertEquals("Two", pager.supportActionBar!!.title)
        val delete = pager.findViewById<TextView>(R.id.favourit)
        assertEquals("DELETE", delete.text)
        delete.performClick()
        // Deleting finishes the pager and removes only that one row.
        assertTrue(pager.isFinishing)
        assertEquals(listOf("One"), db.imagesName)
        // MainActivity is paused and resumed before the test expects the grid to drop to one tile.
        main.pause().resume()
        waitUntil { grid.childCount == 1 }
        assertEquals(listOf("One"), names(grid))
    }

    @Test
    fun longPressAsksThenDeletesOnlyOnYesAndTheRestStillOpenTheirOwn() {
        val grid = favourites("One", "Two", "Three")
        grid.getChildAt(0).performLongClick()
        assertTrue("Are you sure you want to Delete." in texts(dialog().window!!.decorView))
        // Negative must leave all three rows in place.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // idle runs the dialog's click handling, which was posted to the main looper.
        idle()
        assertEquals(3, db.contactsCount)
        grid.getChildAt(0).performLongClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Two", "Three"), db.imagesName)
        // Waiting for the removal animation to end keeps child order equal to adapter order.
        waitUntil { grid.childCount == 2 && !grid.isAnimating }
        assertEquals(listOf("Two", "Three"), names(grid))
        // Each remaining tile must open the pager on its own wallpaper. Both the title and the url
        // at currentItem are checked, which shows the lists stayed in step after the delete.
        for (i in 0..1) {
            val tile = grid.getChildAt(i)
            assertTrue(tile.findViewById<ImageView>(R.id.my_image_view).drawable != null)
            tile.performClick()
            val pager = next(main.get(), ViewpagerActivity::class.java)
            assertEquals(names(grid)[i], pager.supportActionBar!!.title)
            assertEquals("http://w.example/images/${names(grid)[i]}.png", pager.imagesUrls[pager.viewPager.currentItem])
        }
    }

    @Test
    fun deleteAllSaysNothingFoundWhenEmptyElseAsksFirst() {
        // With an empty table the delete menu item shows a toast instead of a dialog.
        favourites()
        shadowOf(main.get()).clickMenuItem(R.id.delete)
        assertEquals("Nothing Found", ShadowToast.getTextOfLatestToast())
        db.addUrl("t1", "u1", "a1", "n1")
        db.addUrl("t2", "u2", "a2", "n2")
        // After the rows are added directly, pause and resume let the tab show them.
        main.pause().resume()
        val grid = main.get().findViewById<RecyclerView>(R.id.recyclerViewGridfev)
        waitUntil { grid.childCount == 2 }
        shadowOf(main.get()).clickMenuItem(R.id.delete)
        assertTrue("Are you sure you want to Delete all?" in texts(dialog().window!!.decorView))
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(2, db.contactsCount)
        shadowOf(main.get()).clickMenuItem(R.id.delete)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, db.contactsCount)
        waitUntil { grid.childCount == 0 }
        assertEquals(0, grid.adapter!!.itemCount)
    }

    @Test
    fun setAsAsksForStorageThenDownloadsAndOpensTheChooser() {
        // The file that Set As is expected to write in external storage.
        val file = File(Environment.getExternalStorageDirectory(), "wallpaper.jpg")
        val pager = pager()
        val setAs = pager.findViewById<View>(R.id.setas)
        setAs.performClick()
        // Without the storage permission the click only requests it. After idle, no file and no
        // chooser may exist.
        assertTrue(storage in shadowOf(pager).lastRequestedPermission.requestedPermissions)
        idle()
        assertFalse(file.exists())
        assertNull(chooser())

        // With both storage permissions granted, the next click downloads the image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage, Manifest.permission.READ_EXTERNAL_STORAGE)
        setAs.performClick()
        val spinner = pager.rotateLoading
        // The spinner shows during the download and must be hidden once the chooser has started.
        assertEquals(View.VISIBLE, spinner.visibility)
        var chooser: Intent? = null
        waitUntil { chooser = chooser(); chooser != null }
        assertEquals(View.GONE, spinner.visibility)
        assertEquals("Set As", chooser!!.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps an ATTACH_DATA intent whose content uri is under the app's provider
        // authority, with read permission granted so the receiving app can open the file.
        val attach = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        assertEquals("content://colection.wallpaper.hd.backgrounds.live.uhd.high.quality.provider/external/wallpaper.jpg", attach.data.toString())
        assertTrue(attach.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val image = BitmapFactory.decodeFile(file.path)
        // The saved file must decode to the served image's size, 360 by 640.
        assertEquals(listOf(360, 640), listOf(image.width, image.height))
    }

    @Test
    fun setAsEndsInTryAgainWhenTheDownloadFailsOrIsNoImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage, Manifest.permission.READ_EXTERNAL_STORAGE)
        // As on a device, bytes that are no image decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Two rounds. null serves a catalogue whose image file is absent, and "no picture" serves
        // a file that is not an image.
        for ((i, text) in listOf(null, "no picture").withIndex()) {
            serveBrokenImage(text)
            pager().findViewById<View>(R.id.setas).performClick()
            // shownToastCount counts every toast shown in the test, so round i expects i + 1.
            waitUntil { ShadowToast.shownToastCount() == i + 1 }
            assertEquals("Plz try again!", ShadowToast.getTextOfLatestToast())
            assertNull(chooser())
        }
    }

    @Test
    fun permissionsDeniedForGoodShowTheToasts() {
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        // Request code 1 with a denial. MainActivity is told about location and the pager about
        // storage, and each must show its own toast.
        launch().onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), denied)
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast())
        pager().onRequestPermissionsResult(1, arrayOf(storage), denied)
        assertEquals("To use this Feature go to settings and enable permissions.", ShadowToast.getTextOfLatestToast())
    }
}
