/*
 * Shows the app's settings screen, applying the theme chosen in the "ThemePrefrences" preference
 * and adding a toolbar with an up arrow. It hosts a preference fragment built from pref_general.
 * When a clicked preference then changes its value, the fragment recreates the activity, so
 * onCreate runs again and applies the new theme.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem

class SettingsActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate and setContentView to affect the inflated
        // views. The default "Pink" matches none of "1" to "4", so an unset preference keeps the
        // activity's default theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("ThemePrefrences", "Pink") == "1")
            setTheme(R.style.PinkTheme)
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("ThemePrefrences", "Pink") == "2")
            setTheme(R.style.GreenTheme)
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("ThemePrefrences", "Pink") == "3")
            setTheme(R.style.RedTheme)
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("ThemePrefrences", "Pink") == "4")
            setTheme(R.style.BrownTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.title = "Settings"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportFragmentManager.beginTransaction().replace(R.id.content, GeneralPreferenceFragment()).commit()
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The toolbar's up arrow reports android.R.id.home, and finishing returns to the previous
        // screen instead of starting a new one.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class GeneralPreferenceFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

            setHasOptionsMenu(true)
            setPreferencesFromResource(R.xml.pref_general, rootKey)


        }

        /**
         * The change listener is attached only when a preference is clicked, so a value changed
         * without a prior click does not recreate the activity.
         */
        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            // Recreate the activity so that a changed theme is applied
            preference!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                // Returning true accepts the new value so it is stored.
                override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
                    activity!!.recreate()
                    return true
                }
            }
            return super.onPreferenceTreeClick(preference)
        }


    }

}
