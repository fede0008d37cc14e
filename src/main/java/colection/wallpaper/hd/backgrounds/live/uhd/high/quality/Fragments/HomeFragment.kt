/*
 * Shows a home screen that downloads a JSON wallpaper catalogue over HTTP and lists it by
 * category, with a native banner ad above the list. onCreate starts a Volley request. onCreateView
 * builds the view, colours and starts the loading spinner, sets up the recycler and begins loading
 * the ad. The response handler uses rotateLoading and recyclerView, so it relies on onCreateView
 * having run first. It parses the reply into five index-aligned lists that feed both the recycler
 * adapter and the host activity's drawer list. The ad listener calls inflateAd once the ad loads,
 * and onDestroy and onDestroyView tear down the request queue and the ad.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter.HomeWallpaperFragmentAdapter
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.MainActivity
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.R

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.victor.loading.rotate.RotateLoading

import org.json.JSONException
import org.json.JSONObject

class HomeFragment : android.support.v4.app.Fragment() {

    internal lateinit var recyclerView: RecyclerView
    internal lateinit var rotateLoading: RotateLoading
    /**
     * Endpoint fetched with a GET by getDataFromServer; the reply must be a JSON object with a
     * "wallpapers" array.
     */
    internal var url = "http://www.wallpaper-source.example/wallpapers_ios.php"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataFromServer()
    }

    override fun onDestroy() {
        // A cancelled request's answer is never delivered, so it can't reach a detached fragment.
        mRequestQueue?.cancelAll(TAG)
        // Stopping after cancelling halts the queue's dispatch threads, so nothing runs for this
        // fragment after it is destroyed.
        mRequestQueue?.stop()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The ad is created anew in every onCreateView, so it is destroyed along with each view
        // rather than with the fragment.
        nativeBannerAd.destroy()
        super.onDestroyView()
    }
    internal var mRequestQueue: RequestQueue? = null
    /**
     * Serves both as the log tag and as the request tag that cancelAll in onDestroy matches.
     */
    internal var TAG = "HOMEALL"
    /**
     * One entry per category, in the order shown on screen.
     */
    internal var imagesCategory = ArrayList<String>()
    /**
     * The outer index of this list and the three below lines up with imagesCategory, and within
     * one category the inner lists share one index per wallpaper.
     */
    internal var imagesAouther = ArrayList<ArrayList<String>>()
    internal var imagesUrls = ArrayList<ArrayList<String>>()
    internal var imagesName = ArrayList<ArrayList<String>>()
    internal var thumburl = ArrayList<ArrayList<String>>()
    private lateinit var nativeBannerAd: NativeBannerAd
    private lateinit var nativeAdLayout: com.facebook.ads.NativeAdLayout
    private lateinit var adView: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View? {
        val activity = activity as AppCompatActivity?
        val actionBar = activity!!.supportActionBar
        actionBar?.title = "Home"
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_main, parent, false)
        // The placement id comes from a string resource, and the listener is attached before
        // loadAd so no callback is missed.
        nativeBannerAd = NativeBannerAd(view.context, getString(R.string.FBInterstialBanner))
        nativeBannerAd.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.")
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.errorMessage)
            }

            // Ignores the callback unless it belongs to the ad this fragment is currently holding
            // and the fragment still has its view.
            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad || view == null) {
                    return
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd)
                Log.d(TAG, "Native ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
                Log.d(TAG, "Native ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
                Log.d(TAG, "Native ad impression logged!")
            }
        })

        // Request an ad
        nativeBannerAd.loadAd()
        rotateLoading = view.findViewById<RotateLoading>(R.id.rotateloading)
        // The stored value defaults to "0", which matches none of these checks and leaves the
        // spinner's own colour; values "1" to "4" each pick one colour.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences", "0")
                .equals("1")
        ) {
            rotateLoading.setLoadingColor(Color.parseColor("#E91E63"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences", "0")
                .equals("2")
        ) {
            rotateLoading.setLoadingColor(Color.parseColor("#4CAF50"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences", "0")
                .equals("3")
        ) {
            rotateLoading.setLoadingColor(Color.parseColor("#F44336"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences", "0")
                .equals("4")
        ) {
            rotateLoading.setLoadingColor(Color.parseColor("#795548"))
        }
        rotateLoading.visibility = RotateLoading.VISIBLE
        rotateLoading.start()
        // Vertical, non-reversed list; the category order comes only from the reversal in the
        // response handler.
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewid)
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = mLayoutManager
        return view
    }

    /**
     * Sends one tagged GET request, and on success builds the lists and installs the adapters. It
     * needs an attached fragment because it dereferences context with !!.
     */
    protected fun getDataFromServer() {
        val stringRequest = StringRequest(Request.Method.GET, url,
            { response ->
                try {
                    // The spinner is stopped before parsing, so it disappears even if the JSON
                    // turns out to be malformed.
                    rotateLoading.visibility = RotateLoading.GONE
                    rotateLoading.stop()
                    // Example: {"wallpapers":[{"category":"A","catg_wallpapers":[w1,w2]}]} yields
                    // imagesCategory [A] and imagesUrls [[w1.url, w2.url]]; each wallpaper needs
                    // author, url, name and thumb_url, or getString throws.
                    val obj = JSONObject(response)
                    val jsonArray = obj.getJSONArray("wallpapers")
                    val size = jsonArray.length()
                    var j = 0
                    while (j < size) {
                        val autherArrayList = ArrayList<String>()
                        val imagesUrlArrayList = ArrayList<String>()
                        val imagesNameArrayList = ArrayList<String>()
                        val thumb_url_ArrayList = ArrayList<String>()
                        val c = jsonArray.getJSONObject(j)
                        imagesCategory.add(c.getString("category"))
                        val wallpapersArray = c.getJSONArray("catg_wallpapers")
                        var s = 0
                        while (s < wallpapersArray.length()) {
                            val wallpaper = wallpapersArray.getJSONObject(s)
                            autherArrayList.add(wallpaper.getString("author"))
                            imagesUrlArrayList.add(wallpaper.getString("url"))
                            imagesNameArrayList.add(wallpaper.getString("name"))
                            thumb_url_ArrayList.add(wallpaper.getString("thumb_url"))
                            s++
                        }
                        imagesAouther.add(autherArrayList)
                        imagesUrls.add(imagesUrlArrayList)
                        imagesName.add(imagesNameArrayList)
                        thumburl.add(thumb_url_ArrayList)
                        j++
                    }
                    // All five lists are reversed together so they stay aligned; server order [A,
                    // B, C] becomes [C, B, A], and index 0 in every list then refers to C.
                    java.util.Collections.reverse(imagesCategory)
                    java.util.Collections.reverse(imagesAouther)
                    java.util.Collections.reverse(imagesUrls)
                    java.util.Collections.reverse(imagesName)
                    java.util.Collections.reverse(thumburl)
                    println("Something  $imagesCategory")
                    (activity as MainActivity).findViewById<ListView>(R.id.mDriverList).adapter =
                        MainActivity.ListExampleAdapter(context!!, imagesCategory)
                    // The drawer adapter and this adapter share the same imagesCategory instance,
                    // so a drawer position equals a recycler position.
                    val adapter =
                        HomeWallpaperFragmentAdapter(
                            context!!,
                            imagesCategory,
                            thumburl,
                            imagesAouther,
                            imagesUrls,
                            imagesName
                        )
                    recyclerView.adapter = adapter
                    (activity as MainActivity).findViewById<ListView>(R.id.mDriverList).onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, position, _ -> adapter.startActivity(position) }
                } catch (e: JSONException) {
                    // On a parse error no adapter is installed, though the lists may already hold
                    // the categories read before the failure.
                    e.printStackTrace()
                }
            }, { error ->
                rotateLoading.visibility = RotateLoading.GONE
                // On a network error only the spinner is hidden, and the lists stay empty.
                rotateLoading.stop()
                println("Something went wrong!")
                error.printStackTrace()
            })
        stringRequest.tag = TAG
        // Each call creates a fresh queue and keeps only the latest in mRequestQueue, which is the
        // one onDestroy cancels and stops.
        mRequestQueue = Volley.newRequestQueue(context!!)
        mRequestQueue!!.add(stringRequest)
    }

    /**
     * Builds the banner from native_banner_ads_unit inside the fragment's container and binds the
     * ad's text and click targets. It needs the fragment's view, which onAdLoaded checks before
     * calling this.
     */
    fun inflateAd(nativeBannerAd: NativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        nativeAdLayout = view!!.findViewById(R.id.native_banner_ad_container)
        // Inflated with attachToRoot false and then added explicitly, so the layout params come
        // from the container.
        val inflater = LayoutInflater.from(context)
        // Inflate the Ad view.
        adView =
            inflater.inflate(R.layout.native_banner_ads_unit, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView =
            AdOptionsView(context, nativeBannerAd, nativeAdLayout)
        // Clearing first leaves exactly one options view in the choices container.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle =
            adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel =
            adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView =
            adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction =
            adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when there is no call to action.
        if (nativeBannerAd.hasCallToAction()) {
            nativeAdCallToAction.visibility = View.VISIBLE
        } else {
            nativeAdCallToAction.visibility = View.INVISIBLE
        }
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews =
            ArrayList<View>()
        // Only the title and the call-to-action button are registered as clickable; the social
        // context and sponsored label are not.
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews)
    }

}
