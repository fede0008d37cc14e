/*
 * Shared Robolectric base for the app tests. Before each test it starts a local HTTP server over a
 * catalogue directory, points the JVM's HTTP proxy settings at that server and clears Picasso's
 * singleton. After each test it stops the server. Subclasses call launch to build MainActivity,
 * next to build whatever activity it started, and the companion's helpers to pump the main looper
 * and read what views show. The main controller is set only by launch, so a test must launch
 * before it uses main.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** Runs each test against the wallpaper server stand-in, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: HttpServer
    lateinit var main: ActivityController<MainActivity>

    @Before
    fun startServer() {
        server = serve(Paths.get("stubs/wallpaper-server"))
        // Each test starts the app afresh: Picasso's singleton, with requests that an earlier test
        // left in flight, does not carry over.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    fun launch(): MainActivity {
        // setup drives the activity through create, start, resume and visible, so the returned
        // activity is already on screen.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        return main.get()
    }

    /** Serves a catalogue of one wallpaper whose image file is missing, or holds the given text. */
    fun serveBrokenImage(text: String? = null) {
        // The old server is stopped first. The new one gets a fresh port, and serve moves the
        // proxy settings to it.
        server.stop(0)
        val dir = Files.createTempDirectory("catalogue")
        // A single tab-separated catalogue line whose last field names the image file. Without
        // text no images directory exists, so fetching the image fails. With text the file exists
        // but holds only that text.
        Files.writeString(dir.resolve("catalogue.tsv"), "Lost\tMissing Picture\tNobody\t2026-01-01\tmissing.png\n")
        if (text != null) Files.writeString(Files.createDirectory(dir.resolve("images")).resolve("missing.png"), text)
        server = serve(dir)
    }

    /** The activity that the app started last, created and shown. */
    fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each call yields the next activity
        // started after the one before.
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    companion object {
        fun serve(catalogue: Path): HttpServer {
            // Port 0 lets the system choose a free port, which is read back through
            // server.address.
            val server = WallpaperServer.start(0, catalogue)
            // Setting the proxy here means every server restart through serve redirects the app's
            // http requests to the new port.
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.address.port.toString())
            return server
        }

        /** Lets the main looper and the app's background threads run until the condition holds. */
        fun waitUntil(condition: () -> Boolean) {
            // Fifteen seconds in all. Each pass advances the main looper by 16 ms, then sleeps 5
            // ms of real time so background threads can post their results.
            val end = System.currentTimeMillis() + 15000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                Thread.sleep(5)
            }
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** The texts that a person sees in a view tree, in drawing order. */
        fun texts(view: View): List<String> = when {
            // A hidden view hides its whole subtree, so only on-screen text is collected.
            !view.isShown -> emptyList()
            // Empty labels are dropped, so a blank TextView adds nothing to the list.
            view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * Becomes true once an adapter is set and at least one row has been laid out. This is the
         * signal most tests wait on.
         */
        fun RecyclerView.loaded() = adapter != null && childCount > 0

        /** The wallpaper names that a grid or strip shows, tile by tile. */
        fun names(grid: RecyclerView) =
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }
    }
}
