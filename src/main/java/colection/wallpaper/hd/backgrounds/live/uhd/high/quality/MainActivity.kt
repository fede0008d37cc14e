/*
 * Hosts the app's main screen: it applies the colour theme saved under ThemePrefrences, asks for
 * location and storage permissions on Android 6 and later, and then either builds the main layout
 * or shows an offline screen with a retry button. Once a network is present, intializApp sets up
 * the layout, ads, notification channel, toolbar, drawer toggle and a frame whose content the
 * bottom navigation swaps among three fragments through the shared fragment field. THEMECHECK
 * records the theme applied in onCreate, so onResume can restart the task when settings change it.
 * A list adapter and row holder for drawer items are nested here as well.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments.FavouritFragment
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments.HomeFragment
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Fragments.NewWallpaperFragment

import com.google.android.gms.ads.MobileAds
import com.victor.loading.rotate.RotateLoading

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Looked up only when the retry button on the offline layout is pressed, because the spinner
     * view exists only in that layout.
     */
    private lateinit var rotateLoading:RotateLoading
    private lateinit var fragmentManager: FragmentManager
    /**
     * The fragment currently shown in frame_layout; intializApp sets it to the home screen and the
     * bottom navigation listener reassigns it before each replace.
     */
    private  lateinit var fragment: Fragment
    override fun onNavigationItemSelected(p0: MenuItem): Boolean {
        TODO("not implemented")
    }

    /**
     * Holds 0 to 4 to match the ThemePrefrences value applied in onCreate, and stays 0 when the
     * default theme is used.
     */
    var THEMECHECK = 0
    override fun onResume() {
        super.onResume()
        val theme = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0")
        // Compares the stored string with the applied number; for example, picking "2" in settings
        // while THEMECHECK is 0 gives "2" != "0", so the activity restarts under the new theme.
        if (theme != THEMECHECK.toString()) {
            val i = Intent(this, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            // NEW_TASK plus CLEAR_TASK starts a fresh task holding only MainActivity, and exit(0)
            // then ends the current process so onCreate runs again and reads the new preference.
            Runtime.getRuntime().exit(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

//*************************** APPLY THE CHOSEN THEME ***********************************************
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "1"
        ) {
            // Each value from "1" to "4" selects one style, and any other value keeps the manifest
            // theme. setTheme has to run here, before either setContentView call below, because
            // views inflated earlier would keep the old theme.
            THEMECHECK = 1
            setTheme(R.style.PinkTheme)
        }
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "2"
        ) {
            THEMECHECK = 2
            setTheme(R.style.GreenTheme)
        }
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "3"
        ) {
            THEMECHECK = 3
            setTheme(R.style.RedTheme)
        }

        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "4"
        ) {
            THEMECHECK = 4
            setTheme(R.style.BrownTheme)
        }

        // Runtime permission prompts exist only from Android 6; on older versions these
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions()
        }


        // With a network, the full UI is built at once; without one, only the offline layout is
        // shown until the retry button finds a connection.
        if(isInternetOn()){
            intializApp()
        }
        else{
            setContentView(R.layout.nointernet_fragment)
            val nointernet=findViewById<ImageView>(R.id.imagenointernet)
            val tverrormessage=findViewById<TextView>(R.id.nointernettext)
            val butonrefresh=findViewById<Button>(R.id.refresh)
            butonrefresh.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {

                    nointernet.visibility = View.GONE
                    butonrefresh.visibility=View.GONE
                    tverrormessage.visibility=View.GONE
                    rotateLoading=findViewById<RotateLoading>(R.id.rotateloading)
                    rotateLoading.visibility=View.VISIBLE
                    rotateLoading.start()

                    // The worker thread only posts a block back to the UI thread, so stopping the
                    // spinner and repeating the connectivity check both happen on the main thread.
                    val t = object : Thread() {
                        override fun run() {
                            try {
                                synchronized(this) {
                                    runOnUiThread {
                                        rotateLoading.stop()
                                        rotateLoading.visibility=View.GONE
                                        // On success intializApp replaces the content view with
                                        // activity_main, so the visibility changes below act on
                                        // views that have already been detached.
                                        if(isInternetOn())
                                        {intializApp()}
                                        nointernet.visibility = View.VISIBLE
                                        butonrefresh.visibility=View.VISIBLE
                                        tverrormessage.visibility=View.VISIBLE
                                    }
                                }
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }

                        }
                    }
                    t.start()
                }

            })
        }

    }




    /**
     * Assigned only inside intializApp, which is why onBackPressed checks isInitialized before
     * using it.
     */
    lateinit var mDrawerLayout: DrawerLayout

    /**
     * Builds the online UI. It is called either from onCreate or from the retry handler, and it
     * must follow setTheme so the inflated layout picks up the chosen style.
     */
    fun intializApp(){
        val mobileAdsappId=resources.getString(R.string.AppId)
        MobileAds.initialize(this, mobileAdsappId )
        setContentView(R.layout.activity_main)



        // The drawer header colour is not taken from the theme, so each theme value from "1" to
        // "4" sets its own fixed colour here; "0" keeps the layout's colour.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "1"
        ) {
            findViewById<LinearLayout>(R.id.sidebarTop).setBackgroundColor(Color.parseColor("#E91E63"))
        }
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "2"
        ){
            findViewById<LinearLayout>(R.id.sidebarTop).setBackgroundColor(Color.parseColor("#4CAF50"))
        }

        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ThemePrefrences", "0") == "3"
        ){
            findViewById<LinearLayout>(R.id.sidebarTop).setBackgroundColor(Color.parseColor("#F44336"))

        }


        if (PreferenceManager.getDefaultSharedPreferences(this)
                                .getString("ThemePrefrences", "0") == "4"
                        ){
            findViewById<LinearLayout>(R.id.sidebarTop).setBackgroundColor(Color.parseColor("#795548"))

        }


        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Create the default notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName =getString(R.string.default_notification_channel_name)
            val notificationmanager =
                getSystemService(NotificationManager::class.java)
            // The safe call skips channel creation if the service lookup returns null.
            notificationmanager?.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }



            fragmentManager =supportFragmentManager
            fragment = HomeFragment()
            // add rather than replace is used because the frame is empty on first build; later
            // switches use replace so only one fragment stays attached.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slid_in_up,R.anim.slid_out_up).add(R.id.frame_layout, fragment).commit()

            val bottomnavigation = findViewById<BottomNavigationView>(R.id.navigation)
            bottomnavigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(menuItem: MenuItem):Boolean {
                    // An id outside these three leaves fragment unchanged, so the replace below
                    // reattaches the fragment that is already shown.
                    when (menuItem.itemId) {
                        R.id.action_home ->{
                            fragment =HomeFragment()
                        }

                        R.id.action_new ->{
                            fragment = NewWallpaperFragment()
                        }

                        R.id.action_favorites ->{
                            fragment = FavouritFragment()
                        }


                    }

                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slid_in_up,R.anim.slid_out_up).replace(R.id.frame_layout,fragment).commit()
                    // Returning true tells BottomNavigationView to mark the tapped item as
                    // selected.
                    return true
                }
            })



        mDrawerLayout = findViewById(R.id.drawer_layout)

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon

        val mDrawerToggle = ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        )        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle)
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        mDrawerToggle.syncState()







    }







    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Only the settings item is handled here; returning false for any other item lets other
     * handlers process it.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item!!.itemId){
            R.id.action_setting ->{
                val intentsetting = Intent(this, SettingsActivity::class.java)
                startActivity(intentsetting)
                true
            }
            else -> false
        }

    }


    override fun onBackPressed() {
        // The drawer only exists once the main layout has been shown
        if (::mDrawerLayout.isInitialized && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }






    /**
     * Supplies one item_drawer row per string in sList, with the row text set from the string at
     * the same position.
     */
    class ListExampleAdapter( context:Context,imagesCategory:ArrayList<String>):BaseAdapter() {
        /**
         * The same list object the caller passed in, not a copy, so changes the caller makes show
         * up after notifyDataSetChanged.
         */
        internal var sList:ArrayList<String>

        private  val mInflator:LayoutInflater
        init {
            sList=imagesCategory
            mInflator=LayoutInflater.from(context)
        }
        override fun getCount(): Int {
            return sList.count()
        }

        override fun getItem(position: Int): Any {
            return sList.get(position)
        }

        /**
         * A row's id is its position, so ids are not stable when the list is reordered.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Uses the view-holder pattern: a new row is inflated only when there is no recycled view,
         * its holder is kept in the view's tag, and later calls cast the tag back to avoid
         * repeating findViewById.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {




            var vgview: View?
            if (convertView==null){
                vgview=mInflator.inflate(R.layout.item_drawer,parent,false)
                val holder:ListRowHolder = ListRowHolder(vgview)
                vgview.tag=holder
                holder.label .setText( sList.get(position));


            }else{
                vgview=convertView
                var holder=vgview.tag as ListRowHolder
                holder.label .setText( sList.get(position));
            }

            return  vgview

        }

    }



    /**
     * Caches the row's label view; it expects a non-null row that contains itemNameTxt.
     */
    private  class ListRowHolder(row:View?) {

        val label : TextView = row?.findViewById(R.id.itemNameTxt) as TextView
    }

    /**
     * Collects those of the four location and storage permissions that are not yet granted and
     * requests them in a single dialog with request code 1. It returns false when a request was
     * made and true when all four were already granted.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val permissionCoarseLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        val permissionFineLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionWriteStorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionReadStorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()

        if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), 1)
            return false
        }

        return true
    }

    /**
     * Request code 1 matches the request made in checkAndRequestPermissions; results for any other
     * code are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1) {
            // Map stores pairs of < Permission string, permission results>
            // permissions that were not requested are already granted
            val perms = HashMap<String, Int>()

            // The map is filled with GRANTED first because only missing permissions were
            // requested, so absent entries stand for permissions already held.
            perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            // If grantResults is not empty
            if (grantResults.isNotEmpty()) {
                // Fill with actual results from user
                for (i in permissions.indices)
                    // An empty grantResults means the dialog was interrupted, so no results are
                    // merged and nothing is shown.
                    perms[permissions[i]] = grantResults[i]
                // Check that all four permissions are granted
                if (perms[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    // If any permission still has a rationale to show, the user can be asked
                    // again, so nothing is shown. If every rationale is false after a denial,
                    // further prompts are blocked and only the settings screen can grant them.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                .show()
                    }


                }

            }

        }
    }
    /**
     * Counts the device as online whenever ConnectivityManager reports an active network; it does
     * not test whether that network can reach the internet.
     */
    fun isInternetOn(): Boolean {

        // get Connectivity Manager object to check connection
        val connectivityManager =

            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Check for network connections
        if (connectivityManager.activeNetworkInfo != null ) {


        return true

        } else {

            return false

        }

    }
}
