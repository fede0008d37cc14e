/*
 * Shows the user's saved favourite wallpapers in a grid read from a local DataBase, and lets them
 * clear all favourites from an options menu. onCreate prepares an interstitial ad that reloads
 * after each close, and onCreateView inflates the layout, starts a banner ad and sets up the grid.
 * onResume then reads four lists from the database and builds a new adapter over them each time
 * the fragment comes back into view. The delete menu item opens a confirmation dialog, and
 * confirming wipes the database, empties the four lists handed to the adapter and refreshes the
 * grid. Either dialog button then shows the interstitial if one has loaded.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter.HomeWallpaperFragmentSecAdapter
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.R
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.utils.DataBase

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.victor.loading.rotate.RotateLoading

import java.util.ArrayList

class FavouritFragment : Fragment() {
    internal lateinit var favouritesAdapter: HomeWallpaperFragmentSecAdapter
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Passed to the adapter as its second argument in onResume; the dialog's log calls use the
     * literal "TAG" instead.
     */
    internal var TAG = "FAVOURIT"
    internal lateinit var dataBase: DataBase
    internal var dbArray = ArrayList<String>()
    /**
     * These four lists are replaced by the database's lists on every onResume and are all cleared
     * together when every favourite is deleted.
     */
    internal var imagesAouther = ArrayList<String>()
    internal var imagesUrls = ArrayList<String>()
    internal var imagesName = ArrayList<String>()
    internal var thumburl = ArrayList<String>()
    internal lateinit var recyclerView: RecyclerView
    internal var rotateLoading: RotateLoading? = null
    internal lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never called, so the delete item would not
        // appear.
        setHasOptionsMenu(true)
        MobileAds.initialize(context, resources.getString(R.string.AppId))
        // Created and first loaded once per fragment instance, so an ad may already be loaded by
        // the time the user answers the delete dialog.
        mInterstitialAd = InterstitialAd(activity!!)
        mInterstitialAd!!.adUnitId = getString(R.string.InterstialAd)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        // An interstitial can be shown once per load, so a fresh request is made after each close,
        // ready for the next dialog answer.
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.title = "Fav"
        val view = inflater.inflate(R.layout.fragment_favourit_wallpaper, container, false)
        mAdView = view.findViewById(R.id.adViewfav)
        val request = AdRequest.Builder().build()
        mAdView.loadAd(request)
        recyclerView = view.findViewById(R.id.recyclerViewGridfev)
        recyclerView.setHasFixedSize(false)
        val manager = GridLayoutManager(activity, resources.getInteger(R.integer.grid_view_item_number))
        // Every item spans exactly one column, so the column count from grid_view_item_number
        // decides the layout: with 3 columns, items 0 to 2 fill the first row and item 3 starts
        // the second.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        recyclerView.layoutManager = manager
        return view
    }

    override fun onResume() {
        super.onResume()

        // Rebuilt on every resume so the grid shows the favourites as they are stored now.
        // dataBase is lateinit, so the delete handler depends on onResume having run first.
        dataBase = DataBase(context!!)
        thumburl = dataBase.thumburl
        imagesAouther = dataBase.imagesAouther
        imagesName = dataBase.imagesName
        imagesUrls = dataBase.imagesUrls
        favouritesAdapter = HomeWallpaperFragmentSecAdapter(requireContext(), TAG, thumburl, imagesAouther, imagesUrls, imagesName)
        recyclerView.adapter = favouritesAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_delet, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item!!.itemId) {

            R.id.delete -> {
                // An empty store only shows a toast and no dialog. In both cases the handler
                // returns true, so the event counts as handled.
                if (dataBase.contactsCount <= 0) {
                    Toast.makeText(activity, "Nothing Found", Toast.LENGTH_LONG).show()
                } else {
                    showDeleteDialog()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun showDeleteDialog() {
        val builder = AlertDialog.Builder(activity!!)
        // From API 24 the two-argument fromHtml with legacy mode is used. The colour int is put
        // into the font tag as a decimal number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTitle(Html.fromHtml("<font color=" + resources.getColor(R.color.dialogButtonColor) + ">Delete</font>", Html.FROM_HTML_MODE_LEGACY))
                    .setMessage("Are you sure you want to Delete all?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {

                            // The stored rows are removed first, then the in-memory lists are
                            // cleared and the adapter is told to redraw, which leaves the grid
                            // empty.
                            dataBase.deleteallContact()
                            thumburl.clear()
                            imagesAouther.clear()
                            imagesUrls.clear()
                            imagesName.clear()
                            favouritesAdapter.notifyDataSetChanged()
                            // An ad is only shown when one has finished loading. Otherwise nothing
                            // is retried here; the next load comes from the request made in
                            // onCreate or in onAdClosed.
                            if (mInterstitialAd!!.isLoaded) {
                                mInterstitialAd!!.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                        }
                    })


                    .setNegativeButton("No", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {

                            // Closes the dialog without touching the data; the ad check below runs
                            // on "No" as well.
                            di.cancel();
                            if (mInterstitialAd!!.isLoaded) {
                                mInterstitialAd!!.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                        }
                    })

        } else {
            // Before API 24 the one-argument fromHtml is used; the buttons below behave the same
            // as in the branch above.
            builder.setTitle(Html.fromHtml("<font color=" + resources.getColor(R.color.dialogButtonColor) + ">Delete</font>"))
                    .setMessage("Are you sure you want to Delete all?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {

                            dataBase.deleteallContact()
                            thumburl.clear()
                            imagesAouther.clear()
                            imagesUrls.clear()
                            imagesName.clear()
                            favouritesAdapter.notifyDataSetChanged()
                            if (mInterstitialAd!!.isLoaded) {
                                mInterstitialAd!!.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                        }
                    })

                    .setNegativeButton("No", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {

                            di.cancel();
                            if (mInterstitialAd!!.isLoaded) {
                                mInterstitialAd!!.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                        }
                    })
        }


        val alert = builder.create()
        // getButton returns null until the dialog has been shown, so the button colours are set in
        // the show listener and not right after create.
        alert.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.dialogButtonColor))
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.dialogButtonColor))
            }


        })
        alert.show()
    }

}
