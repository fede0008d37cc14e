/*
 * Builds the home screen's vertical list of wallpaper categories, where each row shows a category
 * title, a "More" button and a horizontal nested list fed by HomeWallpaperFragmentSecAdapter. The
 * five constructor lists are parallel: index i of the category list lines up with index i of each
 * outer list of thumbnails, authors, URLs and names, and a row's position selects that slice.
 * Tapping "More" packs the slice into an Intent for GridViewActivity. That Intent is held in a
 * shared field so the interstitial's close callback can launch it later. A new interstitial is
 * created and starts loading whenever a view holder is created.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.GridViewActivity
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.R

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import java.util.ArrayList

class HomeWallpaperFragmentAdapter(internal var context: Context, imagesCategory: ArrayList<String>, thumburl: ArrayList<ArrayList<String>>, imagesAouther: ArrayList<ArrayList<String>>, imagesUrls: ArrayList<ArrayList<String>>, imagesName: ArrayList<ArrayList<String>>) : RecyclerView.Adapter<HomeWallpaperFragmentAdapter.DataviewHolder>(), GravitySnapHelper.SnapListener {


    internal var adopterImagesCategory: ArrayList<String> = ArrayList();
    internal var adopterImagesAouther: ArrayList<ArrayList<String>> = ArrayList();
    internal var adopterImagesUrls: ArrayList<ArrayList<String>> = ArrayList();
    internal var adopterImagesName: ArrayList<ArrayList<String>> = ArrayList();
    internal var adopterThumburl: ArrayList<ArrayList<String>> = ArrayList();
    internal var TAG: String = "HomeFragement";
    private var mInterstitialAd: InterstitialAd? = null;
    /**
     * Holds the last Intent built by a row click; onAdClosed launches it, so it must be set before
     * the ad is shown, which the click handler does before calling show.
     */
    private lateinit var intent: Intent;

    init {
        // The lists are kept by reference, not copied, so changes the caller makes to them show up
        // on the next bind.
        this.adopterImagesCategory = imagesCategory;
        this.adopterThumburl = thumburl;
        this.adopterImagesAouther = imagesAouther;
        this.adopterImagesUrls = imagesUrls;
        this.adopterImagesName = imagesName;
    }

    /**
     * The row count follows the category list alone, so each of the other outer lists needs at
     * least as many entries, or binding that row throws IndexOutOfBoundsException.
     */
    override fun getItemCount(): Int {
        return adopterImagesCategory.size

    }

    /**
     * Only one row type exists, so every holder is a DataOne and the cast in onBindViewHolder
     * holds.
     */
    override fun getItemViewType(position: Int): Int {

        return 0
    }

    fun startActivity(position: Int) {
        intent = Intent(context, GridViewActivity::class.java)
        intent.putExtra("category", adopterImagesCategory[position])
        intent.putStringArrayListExtra("thuburl", adopterThumburl[position])
        intent.putStringArrayListExtra("adopterImagesAouther", adopterImagesAouther[position])
        intent.putStringArrayListExtra("adopterImagesUrls", adopterImagesUrls[position])
        intent.putStringArrayListExtra("adopterImagesName", adopterImagesName[position])
        context.startActivity(intent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataviewHolder {

        // Each new holder replaces this field with a fresh ad and starts its load, so clicks on
        // any row use the most recently created ad.
        mInterstitialAd = InterstitialAd(context);
        mInterstitialAd!!.adUnitId = context.getString(R.string.InterstialAd);
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())

        mInterstitialAd!!.adListener = object : AdListener() {
            // A failed load is retried at once with a new request.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                mInterstitialAd!!.loadAd(AdRequest.Builder().build());
                println("Add Failed to load")
            }

            // Once the ad is dismissed, the next one is preloaded and the grid Intent built by the
            // click is opened.
            override fun onAdClosed() {
                mInterstitialAd!!.loadAd(AdRequest.Builder().build());
                context.startActivity(intent)
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fragement_main, parent, false)
        return DataOne(view);


    }


    override fun onBindViewHolder(holder: DataviewHolder, position: Int) {
        println("Category names!" + adopterImagesCategory.toString())

        holder as DataOne
        holder.txtImageCategory.text = adopterImagesCategory[position]

        // Theme values "1" to "4" each pick a button text color; the default "0" or any other
        // value keeps the color set in the layout.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "1")
            holder.btnMore.setTextColor(Color.parseColor("#E91E63"))

        if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "2")
            holder.btnMore.setTextColor(Color.parseColor("#4CAF50"))

        if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "3")
            holder.btnMore.setTextColor(Color.parseColor("#F44336"))

        if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "4")
            holder.btnMore.setTextColor(Color.parseColor("#795548"))
        holder.btnMore.text = "More"
        holder.btnMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The position is captured when the row is bound, and the Intent carries that
                // row's category name and its four parallel lists under fixed extra keys.
                intent = Intent(context, GridViewActivity::class.java)
                intent.putExtra("category", adopterImagesCategory[position])
                intent.putStringArrayListExtra("thuburl", adopterThumburl[position])
                intent.putStringArrayListExtra("adopterImagesAouther", adopterImagesAouther[position])
                intent.putStringArrayListExtra("adopterImagesUrls", adopterImagesUrls[position])
                intent.putStringArrayListExtra("adopterImagesName", adopterImagesName[position])
                // Show the interstitial first if ready; onAdClosed then opens the grid
                if (mInterstitialAd!!.isLoaded) {
                    mInterstitialAd!!.show()
                } else {
                    context.startActivity(intent)
                }
            }
        })


        var recyclerView: RecyclerView = holder.recyclerView
        // A new horizontal layout manager and child adapter are set on every bind, so a recycled
        // row shows only the thumbnails of its new position.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = HomeWallpaperFragmentSecAdapter(context, TAG, adopterThumburl[position], adopterImagesAouther[position], adopterImagesUrls[position], adopterImagesName[position])
    }




    open class DataviewHolder(v: View) : RecyclerView.ViewHolder(v) {


    }

    /**
     * The three child views are looked up once when the holder is created, so binding only sets
     * their contents.
     */
    inner class DataOne(v: View) : DataviewHolder(v) {
        var recyclerView: RecyclerView
        var txtImageCategory: TextView
        var btnMore: Button

        init {
            recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView);
            txtImageCategory = v.findViewById<TextView>(R.id.snapTextView);
            btnMore = itemView.findViewById<Button>(R.id.btn_more);
        }
    }

    override fun onSnap(position: Int) {


    }

}
