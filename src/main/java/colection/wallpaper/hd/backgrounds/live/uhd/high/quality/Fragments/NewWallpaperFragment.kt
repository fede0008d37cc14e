/*
 * Fetches a JSON list of wallpapers with Volley when the view is created and shows them in a grid.
 * While the request is pending, a rotating spinner is shown, tinted by the stored theme
 * preference. The response fills four parallel lists that are handed together to
 * HomeWallpaperFragmentSecAdapter. The request is tagged so that onDestroyView can cancel it and
 * stop the queue created for that view.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter.HomeWallpaperFragmentSecAdapter
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.R

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.victor.loading.rotate.RotateLoading

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class NewWallpaperFragment : Fragment() {



    internal lateinit var recyclerView: RecyclerView
    internal lateinit var rotateLoading: RotateLoading

    internal var mRequestQueue: RequestQueue? = null
    internal var url = "http://wallpapers.example/wallpapers_ios_newest.php"
    internal var TAG = "NEWALL"
    /**
     * These four lists are parallel: index i in each one describes the same wallpaper, so they
     * must always grow together and stay equal in length.
     */
    internal var imagesAouther = ArrayList<String>()
    internal var imagesUrls = ArrayList<String>()
    internal var imagesName = ArrayList<String>()
    internal var thuburl = ArrayList<String>()




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        (activity as AppCompatActivity).supportActionBar?.setTitle("Fresh");
        var view = inflater.inflate(R.layout.fragment_new_wallpaper, container, false)

        //for loading
        rotateLoading = view.findViewById<RotateLoading>(R.id.rotateloading)


        // The theme preference is stored as a string. Values "1" to "4" each pick a spinner color,
        // while the default "0" or any other value keeps the library's own color.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences","0") == "1"){
            rotateLoading.setLoadingColor(Color.parseColor("#E91E63"))
        }

        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences","0") == "2"){
            rotateLoading.setLoadingColor(Color.parseColor("#4CAF50"))
        }

        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences","0") == "3"){
            rotateLoading.setLoadingColor(Color.parseColor("#F44336"))
        }

        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("ThemePrefrences","0") == "4"){
            rotateLoading.setLoadingColor(Color.parseColor("#795548"))
        }


        rotateLoading.setVisibility(View.VISIBLE)
        rotateLoading.start()

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewnewid)
        recyclerView.setHasFixedSize(false)
        var  manager = GridLayoutManager(activity, resources.getInteger(R.integer.grid_view_item_number))
        // Every item takes exactly one span, so each row holds the column count read from
        // R.integer.grid_view_item_number.
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return 1;
            }
        })
        recyclerView.layoutManager = manager

        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    // The spinner is hidden before parsing starts, so a malformed response still
                    // clears it.
                    rotateLoading.setVisibility(View.GONE)
                    rotateLoading.stop()
                    val obj = JSONObject(response)
                    val array = obj.getJSONArray("wallpapers")
                    for (i in 0 until array.length()) {
                        val objt = array.getJSONObject(i)

                        // Inserting at index 0 reverses the server's order: entries a, b, c end up
                        // as c, b, a, so the last JSON entry appears first in the grid.
                        imagesAouther.add(0, objt.getString("author"))
                        imagesUrls.add(0, objt.getString("url"))
                        imagesName.add(0, objt.getString("name"))
                        thuburl.add(0, objt.getString("thumb_url"))
                    }

                    // The adapter is set only after the whole array has been read. If a
                    // JSONException is thrown first, this step is skipped and the grid stays
                    // empty.
                    recyclerView.adapter =
                        HomeWallpaperFragmentSecAdapter(
                            activity!!, "FAVOURITE",
                            thuburl,
                            imagesAouther,
                            imagesUrls,
                            imagesName
                        )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                println("Something went wrong!")
                rotateLoading.setVisibility(View.GONE)
                rotateLoading.stop()
                error.printStackTrace()
            })
        stringRequest.setTag(TAG)
        // A new queue is created each time the view is built, and onDestroyView stops it.
        mRequestQueue = Volley.newRequestQueue(context!!)
        mRequestQueue!!.add(stringRequest)


        return view
    }

    override fun onDestroyView() {
        // A cancelled request's answer is never delivered, so it can't reach a detached fragment.
        mRequestQueue?.cancelAll(TAG)
        // Stopping the queue ends its cache and network dispatcher threads, so this view's queue
        // handles no further requests.
        mRequestQueue?.stop()
        super.onDestroyView()
    }

}
