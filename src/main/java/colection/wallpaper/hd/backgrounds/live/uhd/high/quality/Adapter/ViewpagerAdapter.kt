/*
 * Supplies ViewPager pages, one per URL in imagesUrls, and loads each page's image with Picasso
 * while a RotateLoading spinner turns. instantiateItem inflates and attaches each page and returns
 * its root view as the page key; isViewFromObject matches views against that key by identity, and
 * destroyItem removes it. The imageView and rotateLoading fields are overwritten by every page
 * built, so they refer to the most recently built page.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter

import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v7.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.victor.loading.rotate.RotateLoading

/**
 * getCount reads imagesUrls.size on each call, so after the list changes the pager must be told
 * through notifyDataSetChanged.
 */
internal class ViewpagerAdapter(internal var imagesUrls: ArrayList<String>) : PagerAdapter() {
    internal lateinit var imageView: ImageView
    private var rotateLoading: RotateLoading? = null


    internal fun setRotateLoading(rotateLoading: RotateLoading?) {
        this.rotateLoading = rotateLoading
    }

    override fun getCount(): Int {
        return imagesUrls.size
    }

    /**
     * The cast expects the key to be a RelativeLayout, the root of item_viewpager, and throws for
     * any other object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object` as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = LayoutInflater.from(container.context).inflate(R.layout.item_viewpager, container, false)
        rotateLoading = v.findViewById(R.id.rotateloading)
        // Tint the loading indicator to match the selected theme
        if (PreferenceManager.getDefaultSharedPreferences(v.context).getString("ThemePrefrences", "0").equals("1")) {
            rotateLoading!!.setLoadingColor(Color.parseColor("#E91E63"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(v.context).getString("ThemePrefrences", "0").equals("2")) {
            rotateLoading!!.setLoadingColor(Color.parseColor("#4CAF50"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(v.context).getString("ThemePrefrences", "0").equals("3")) {
            rotateLoading!!.setLoadingColor(Color.parseColor("#F44336"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(v.context).getString("ThemePrefrences", "0").equals("4")) {
            rotateLoading!!.setLoadingColor(Color.parseColor("#795548"))
        }
        // The spinner starts before the load is queued, and either Picasso callback stops it and
        // hides it.
        rotateLoading!!.setVisibility(View.VISIBLE)
        rotateLoading!!.start()
        imageView = v.findViewById(R.id.Wallpaperviewpageritem_imageview)
        // On a failed load, Picasso shows no_image and still calls onError.
        val builder = Picasso.with(v.context)
                .load(imagesUrls[position])
                .error(R.drawable.no_image)
        // The callbacks keep this page's own indicator, since the field moves on to the page built
        // next.
        val pageRotateLoading = rotateLoading
        builder.into(imageView, object : Callback {
            override fun onSuccess() {
                if (pageRotateLoading != null) {
                    pageRotateLoading.setVisibility(View.GONE)
                    pageRotateLoading.stop()
                }
            }

            override fun onError() {

                if (pageRotateLoading != null) {
                    pageRotateLoading.setVisibility(View.GONE)
                    pageRotateLoading.stop()
                }


            }
        })
        // PagerAdapter expects instantiateItem itself to add the page to the container.
        container.addView(v)
        imageView.setOnClickListener (View.OnClickListener {  })
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }
}
