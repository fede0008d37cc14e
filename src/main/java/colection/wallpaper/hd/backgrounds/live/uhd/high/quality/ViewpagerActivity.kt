/*
 * Shows a swipeable pager of wallpaper images passed in through the launching Intent. The user can
 * save the current image as a favorite, or delete it when the screen was opened from favorites, or
 * hand it to another app through a set-as chooser. The Set As button first shows a loaded
 * interstitial ad; closing that ad, or pressing the button when no ad is ready, runs the same
 * path: check storage permissions on API 23 and above, then start SetWallpaperAsyncTask. That task
 * downloads the image at the pager's current position, writes it as a JPEG to external storage
 * and, back on the main thread, shares it through a FileProvider URI.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter.ViewpagerAdapter
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.utils.DataBase

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.victor.loading.rotate.RotateLoading

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ViewpagerActivity : AppCompatActivity() {

    internal lateinit var wallpaperViewpagerAdapter: ViewpagerAdapter
    /**
     * The four string lists come from the Intent extras and run in parallel: index i in each
     * describes the same wallpaper, and the pager's current item is used as that index, so they
     * must keep the same length and order.
     */
    internal var imagesAouther = arrayListOf<String>()
    internal var imagesUrls = arrayListOf<String>()
    internal var imagesName = arrayListOf<String>()
    internal var thumburl = arrayListOf<String>()
    /**
     * Position captured just before a download starts; SetWallpaperAsyncTask reads this field
     * rather than its execute argument, so it has to be set before execute is called.
     */
    internal var ImageToSetAsPosition = 0
    internal lateinit var viewPager: ViewPager
    /**
     * Starting page taken from the "imagePosition" extra, 0 when absent; it must be a valid index
     * into the lists above.
     */
    internal var imagePosition = 0
    internal lateinit var setAs: Button
    internal lateinit var favourit: Button
    internal lateinit var rotateLoading: RotateLoading
    /**
     * Mode flag from the "TAG" extra; the value "FAVOURIT" turns the second button into a delete
     * action instead of an add.
     */
    internal var TAG: String? = null
    internal lateinit var mAdView: AdView
    /**
     * Nullable, but assigned in onCreate before either listener that uses it can fire, which is
     * why later uses apply !!.
     */
    private var mInterstitialAd: InterstitialAd? = null


    /**
     * Returns true without inflating a menu, so the toolbar offers only the Up arrow that
     * onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView so the layout inflates
        // with it. Stored values "1" to "4" each pick a theme; the default "Pink", or any other
        // value, matches none and leaves the manifest theme in place.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "1"
        ) {
            setTheme(R.style.PinkTheme)
        }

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
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewpager)

        setSupportActionBar(findViewById(R.id.toolbar))
        viewPager = findViewById(R.id.viewPager)
        setAs = findViewById(R.id.setas)
        favourit = findViewById(R.id.favourit)
        // The two buttons get the color that goes with the same preference value; with no match
        // they keep the color from the layout.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "1"
        ) {
            setAs.setBackgroundColor(Color.parseColor("#E91E63"))
            favourit.setBackgroundColor(Color.parseColor("#E91E63"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "2"
        ) {
            setAs.setBackgroundColor(Color.parseColor("#4CAF50"))
            favourit.setBackgroundColor(Color.parseColor("#4CAF50"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "3"
        ) {
            setAs.setBackgroundColor(Color.parseColor("#F44336"))
            favourit.setBackgroundColor(Color.parseColor("#F44336"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "Pink") == "4"
        ) {
            setAs.setBackgroundColor(Color.parseColor("#795548"))
            favourit.setBackgroundColor(Color.parseColor("#795548"))
        }
        // One interstitial is loaded up front so it may be ready by the time Set As is pressed.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.setAdUnitId(getString(R.string.InterstialAd))
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())

        // Closing the ad reloads the next one and then continues into the download, so the ad sits
        // in front of the set-as flow rather than replacing it.
        mInterstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                rotateLoading.visibility = View.VISIBLE
                rotateLoading.start()
                // Below API 23 storage permissions are granted at install time, so the download
                // starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ImageToSetAsPosition = viewPager.currentItem
                    SetWallpaperAsyncTask().execute(ImageToSetAsPosition)
                } else {
                    // On API 23 and above, a missing permission triggers a runtime request and
                    // this attempt ends with the spinner hidden; the user must press Set As again
                    // after granting, because onRequestPermissionsResult does not restart the
                    // download.
                    if (checkAndRequestPermissions()) {
                        ImageToSetAsPosition = viewPager.currentItem
                        SetWallpaperAsyncTask().execute(ImageToSetAsPosition)
                    } else {
                        rotateLoading.stop()
                        rotateLoading.visibility = View.GONE
                    }
                }

            }
        })
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        rotateLoading = findViewById(R.id.rotateloading)
        TAG = intent.getStringExtra("TAG")
        imagesAouther = intent.getStringArrayListExtra("adopterImagesAouther")
        imagesUrls = intent.getStringArrayListExtra("adopterImagesUrls")
        imagesName = intent.getStringArrayListExtra("adopterImagesName")
        imagePosition = intent.getIntExtra("imagePosition", 0)
        thumburl = intent.getStringArrayListExtra("thumbUrl")
        if (TAG == "FAVOURIT")
            favourit.setText("DELETE")
        else
            favourit.setText("FAVORITE")
        // The adapter is given imagesUrls itself, so a later removal from that list is what
        // notifyDataSetChanged reports to the pager.
        wallpaperViewpagerAdapter = ViewpagerAdapter(imagesUrls)
        viewPager.adapter = wallpaperViewpagerAdapter
        viewPager.currentItem = imagePosition
        // Only the scroll-state callback does work: whenever dragging starts, settles or stops,
        // the title is refreshed from imagesName at the current item.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
                supportActionBar?.title = imagesName[viewPager.currentItem]
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
        })

        // Title for the starting page, needed because the listener fires only once the user begins
        // swiping.
        supportActionBar?.title = imagesName[viewPager.currentItem]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // When the ad is loaded, showing it defers the download to onAdClosed; otherwise the same
        // permission check and download run right here.
        setAs.setOnClickListener {
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else {
                rotateLoading.visibility = View.VISIBLE
                rotateLoading.start()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ImageToSetAsPosition = viewPager.currentItem
                    SetWallpaperAsyncTask().execute(ImageToSetAsPosition)
                } else {
                    if (checkAndRequestPermissions()) {
                        ImageToSetAsPosition = viewPager.currentItem
                        SetWallpaperAsyncTask().execute(ImageToSetAsPosition)
                    } else {
                        rotateLoading.stop()
                        rotateLoading.visibility = View.GONE
                    }
                }

                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }

        // In favorites mode the record matching the current URL is deleted and the screen closes;
        // otherwise the four values at the current index are stored, and the boolean from addUrl
        // picks between the "added" and "already exist" messages.
        favourit.setOnClickListener {
            if (TAG == "FAVOURIT") {
                DataBase(it.context).deleteContact(imagesUrls[viewPager.currentItem])
                // Removed from the shared list before finishing, so the adapter no longer holds
                // the deleted page.
                imagesUrls.removeAt(viewPager.currentItem)
                wallpaperViewpagerAdapter.notifyDataSetChanged()
                finish()
            } else {
                val db = DataBase(this)
                if (db.addUrl(
                        thumburl.get(viewPager.currentItem),
                        imagesUrls.get(viewPager.currentItem),
                        imagesAouther.get(viewPager.currentItem),
                        imagesName.get(viewPager.currentItem)
                    )
                ) {
                    Snackbar.make(findViewById(R.id.favourit), "Added Successfully", Snackbar.LENGTH_LONG).show()
                } else {
                    Snackbar.make(findViewById(R.id.favourit), "Already Exist!", Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The toolbar Up arrow simply finishes, returning to the previous screen; any other item goes
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Downloads and saves one wallpaper off the main thread. wallpaperFile starts as a fixed path
     * on external storage, so every run overwrites the same wallpaper.jpg, and it is set to null
     * on any failure; onPostExecute checks that field, not the returned string, to choose between
     * the chooser and the error toast.
     */
    inner class SetWallpaperAsyncTask : AsyncTask<Int, Void, String>() {

        internal var wallpaperFile: File? = File(Environment.getExternalStorageDirectory(), "wallpaper.jpg")
        internal var bitMap: Bitmap? = null

        override fun onPreExecute() {

        }

        /**
         * The URL is taken from ImageToSetAsPosition, not from params, so the image is whichever
         * index was stored just before execute.
         */
        override fun doInBackground(vararg params: Int?): String {
            try {
                val url = URL(imagesUrls[ImageToSetAsPosition])
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // decodeStream returns null when the response cannot be decoded as an image, which
                // takes the error path below.
                bitMap = input.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Not an image")
            } catch (e: IOException) {
                e.printStackTrace()
                // No file to offer: onPostExecute shows "Plz try again!" instead of the chooser.
                wallpaperFile = null
                return "Error"
            }

            try {
                // A failure to open or write the file clears wallpaperFile, so a partly written
                // file is never offered to the chooser.
                val fOut = FileOutputStream(wallpaperFile)
                if (bitMap != null) {
                    // Quality 100 asks for the highest JPEG quality; the stream is flushed and
                    // closed before the path is returned.
                    bitMap!!.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        fOut
                    )
                }
                fOut.flush()
                fOut.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                wallpaperFile = null
                return "Error"
            } catch (e: IOException) {
                e.printStackTrace()
                wallpaperFile = null
                return "Error"
            }

            // The bitmap is freed once written, since only the saved file is needed from here on.
            bitMap?.recycle()

            // Reached only when both steps succeeded, so wallpaperFile is still the non-null path
            // set at construction.
            return wallpaperFile!!.absolutePath
        }

        override fun onProgressUpdate(vararg values: Void?) {}

        /**
         * Runs on the main thread: it stops the spinner for every outcome, then opens the chooser
         * or shows the retry toast.
         */
        override fun onPostExecute(result: String) {
            rotateLoading.stop()
            rotateLoading.visibility = View.GONE
            if (wallpaperFile != null) {
                // The authority string must match the FileProvider declared for this app; the
                // resulting content URI is readable by the receiving app only through the
                // read-grant flag added below.
                val bitmapUri = FileProvider.getUriForFile(
                    this@ViewpagerActivity,
                    "colection.wallpaper.hd.backgrounds.live.uhd.high.quality.provider",
                    wallpaperFile!!
                )

                // ACTION_ATTACH_DATA with an image type lists apps that can take the image for
                // some use, such as a wallpaper; the chooser lets the user pick one.
                val intent = Intent(Intent.ACTION_ATTACH_DATA)
                    .setDataAndType(bitmapUri, "image/*")
                    .putExtra("mimeType", "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // Request code 1 is passed, but onActivityResult ignores the result.
                startActivityForResult(Intent.createChooser(intent, "Set As"), 1)
            } else {
                Toast.makeText(this@ViewpagerActivity, "Plz try again!", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it requests
     * just the missing ones under request code 1 and returns false; for example, with only read
     * granted, the request holds WRITE_EXTERNAL_STORAGE alone.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val WriteStrPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val ReadStrPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        if (WriteStrPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (ReadStrPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                1
            )
            return false
        }
        return true
    }

    /**
     * Handles request code 1 by laying the actual grant results over a map that starts with every
     * listed permission marked granted, so a permission missing from the result keeps that
     * default.
     */
    override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<String>,
                grantResults: IntArray
     ){
        when (requestCode) {
            1 -> {

                    // For example, if only WRITE_EXTERNAL_STORAGE was requested and denied, the
                    // map ends with write denied and read still marked granted, so the check below
                    // fails.
                    val perms = HashMap<String, Int>()
                    // Initialize the map with all permissions
                    perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
                    // These entries are never overwritten by the storage request made in
                    // checkAndRequestPermissions, so they keep their granted default.
                    perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
                    perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                    perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                    // Fill with actual results from user
                    if (grantResults.isNotEmpty()) {
                        for (i in permissions.indices)
                            // Each returned permission string overwrites its entry with the actual
                            // grant value at the same index.
                            perms[permissions[i]] = grantResults[i]
                        // Check for the storage permissions
                        if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {

                        } else {
                            // Permission Denied
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // The settings hint appears only when
                                // shouldShowRequestPermissionRationale is false for all four
                                // permissions checked above; when both storage permissions are
                                // granted nothing is shown, and the user presses Set As again to
                                // start the download.
                                val toast = Toast.makeText(this,
                                    "To use this Feature go to settings and enable permissions.",Toast.LENGTH_LONG)
                                toast.show()
                            }
                        }
                    }

            }
        }
    }

    /**
     * The chooser's result is not used; the activity stays on the same page after the chosen app
     * returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


    }

}
