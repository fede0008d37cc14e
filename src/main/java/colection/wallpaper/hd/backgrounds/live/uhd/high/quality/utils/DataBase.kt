/*
 * Keeps favourite wallpapers in one SQLite table, which SQLiteOpenHelper creates on first open.
 * addUrl inserts a row and turns a duplicate url into false. The delete methods remove rows by url
 * or remove all of them. Each list getter runs its own query over one column, sorted by id. The
 * four lists therefore stay in step only when no write happens between reading one and reading the
 * next.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.utils

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The favourites store: one row per wallpaper, keyed by its url. The lists read the rows in the
 * order they were added, so index i names the same wallpaper in each.
 */
class DataBase(context: Context) : SQLiteOpenHelper(context, "favourites.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE constraint on url is what makes a second insert of the same url fail.
        // AUTOINCREMENT ids only grow, so sorting by id keeps the order of adding even after
        // deletes.
        db.execSQL("CREATE TABLE favourites (id INTEGER PRIMARY KEY AUTOINCREMENT, thumb TEXT, url TEXT UNIQUE, author TEXT, name TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** Returns false, storing nothing, when the url is stored already. */
    fun addUrl(thumb: String, url: String, author: String, name: String): Boolean {
        val values = ContentValues()
        values.put("thumb", thumb)
        values.put("url", url)
        values.put("author", author)
        values.put("name", name)
        // insert reports a constraint conflict as -1 instead of throwing, which is how a duplicate
        // url becomes false.
        return writableDatabase.insert("favourites", null, values) != -1L
    }

    fun deleteContact(url: String) {
        writableDatabase.delete("favourites", "url = ?", arrayOf(url))
    }

    fun deleteallContact() {
        writableDatabase.delete("favourites", null, null)
    }

    val contactsCount: Int
        get() = DatabaseUtils.queryNumEntries(readableDatabase, "favourites").toInt()

    val thumburl: ArrayList<String>
        get() = column("thumb")
    val imagesUrls: ArrayList<String>
        get() = column("url")
    val imagesAouther: ArrayList<String>
        get() = column("author")
    val imagesName: ArrayList<String>
        get() = column("name")

    private fun column(name: String): ArrayList<String> {
        val list = ArrayList<String>()
        // The cursor holds the single requested column at index 0. use closes the cursor even if
        // reading throws.
        readableDatabase.query("favourites", arrayOf(name), null, null, null, null, "id").use {
            while (it.moveToNext()) list.add(it.getString(0))
        }
        return list
    }
}
