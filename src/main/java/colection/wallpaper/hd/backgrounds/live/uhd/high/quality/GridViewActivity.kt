/*
 * Shows one category of wallpapers as a grid, with a banner ad and a toolbar that has a back
 * arrow. onCreate first picks a colour theme from the saved preference, then builds the screen. It
 * reads four string lists from the launching Intent and hands them, with the "GRIDVIEW" tag, to
 * HomeWallpaperFragmentSecAdapter. Tapping the back arrow closes the activity.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter.HomeWallpaperFragmentSecAdapter

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.util.ArrayList

class GridViewActivity : AppCompatActivity() {
    internal lateinit var mAdView : AdView
    internal lateinit var recyclerView: RecyclerView
    internal var TAG = "GRIDVIEW"
    /**
     * These start empty, and onCreate replaces them with the Intent's lists before the adapter is
     * built.
     */
    internal var imagesAouther: ArrayList<String> = ArrayList()
    internal var imagesUrls: ArrayList<String> = ArrayList()
    internal var imagesName: ArrayList<String> = ArrayList()
    internal var thuburl: ArrayList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        // A stored "1" to "4" picks Pink, Green, Red or Brown; for example "3" gives RedTheme. The
        // default "Pink" matches none of these, so the activity keeps its default theme.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "1"
        )
            setTheme(R.style.PinkTheme)
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "2"
        )
            setTheme(R.style.GreenTheme)
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "3"
        )
            setTheme(R.style.RedTheme)
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "4"
        )
            setTheme(R.style.BrownTheme)
        // setTheme has to run before super.onCreate and setContentView, or the views are built
        // with the old theme.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gridview)
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = intent.getStringExtra("category")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The Intent must carry each of these four extras. A missing extra gives null, and
        // assigning it to these non-null properties throws.
        thuburl = intent.getStringArrayListExtra("thuburl")
        imagesAouther = intent.getStringArrayListExtra("adopterImagesAouther")
        imagesUrls = intent.getStringArrayListExtra("adopterImagesUrls")
        imagesName = intent.getStringArrayListExtra("adopterImagesName")

        recyclerView = findViewById(R.id.recyclerViewGrid)
        recyclerView .setHasFixedSize(false)
        // The column count comes from a resource, so it can change with the device configuration.
        // Each item takes one span, so three columns give three items per row.
        val gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_view_item_number))
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        recyclerView .layoutManager = gridLayoutManager
        recyclerView .adapter = HomeWallpaperFragmentSecAdapter(this, TAG, thuburl, imagesAouther, imagesUrls, imagesName)


    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // android.R.id.home is the toolbar's up arrow, and finishing returns to the previous
        // screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning true without inflating a menu adds no items here.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

}
