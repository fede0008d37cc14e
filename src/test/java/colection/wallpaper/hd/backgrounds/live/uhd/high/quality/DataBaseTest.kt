/*
 * Tests the favourites store directly on the Robolectric application context, which is rebuilt for
 * each test, so every test starts with an empty table. One test shows that a repeated url is
 * refused and the stored row stays as it was. The other shows that deleting by url keeps the four
 * column lists aligned, and that deleting all empties the table.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.utils.DataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBaseTest {
    private val db = DataBase(RuntimeEnvironment.getApplication())

    /**
     * Every column is derived from the one name, so each expected list can be written from the
     * names alone, e.g. "b" gives "thumb b" and "url b".
     */
    private fun add(name: String) = db.addUrl("thumb $name", "url $name", "author $name", name)

    @Test
    fun aStoredUrlIsNotStoredAgain() {
        assertTrue(add("a"))
        assertFalse(db.addUrl("other thumb", "url a", "other author", "other name"))
        assertEquals(1, db.contactsCount)
        assertEquals(listOf("a"), db.imagesName)
    }

    @Test
    fun deletingOneKeepsTheOthersInStep() {
        listOf("a", "b", "c").forEach { add(it) }
        db.deleteContact("url b")
        assertEquals(listOf("a", "c"), db.imagesName)
        assertEquals(listOf("thumb a", "thumb c"), db.thumburl)
        assertEquals(listOf("url a", "url c"), db.imagesUrls)
        assertEquals(listOf("author a", "author c"), db.imagesAouther)
        db.deleteallContact()
        assertEquals(0, db.contactsCount)
    }
}
