package com.dalrolio.android

import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalrolio.android.api.AuthApiRepository
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.models.database.MblDatabase
import com.dalrolio.android.models.wp.MblProduct
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.koin.standalone.StandAloneContext

/**
 * Base of the tests: each runs in a new DalroLioApp from the manifest, against the backend
 * stand-in on localhost, with what the process keeps between tests reset.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: DalroLioApp get() = RuntimeEnvironment.getApplication() as DalroLioApp

    @Before
    fun startBackend() {
        Backend.start()
        Backend.reset()
    }

    @After
    fun resetProcessState() {
        idle()
        val instance = MblDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as MblDatabase?)?.close()
        instance.set(null, null)
        DalroLioApp.videoPlaybackLocationMap.clear()
        Glide.tearDown()
    }

    /** What the app's Koin context holds for [T]. */
    inline fun <reified T : Any> get(): T = StandAloneContext.koinContext.get()

    /** Stores a session of a stand-in user, as signing in leaves it. */
    fun signIn(email: String = "demo@dalrolio.test", password: String = "demo1234") {
        val datastore = get<Datastore>()
        datastore.authInfo = get<AuthApiRepository>().loginUsernamePassword(email, password).blockingGet()
        datastore.user = get<WpApiRepository>().getUser().blockingGet()
    }

    /** Runs what the main looper has queued. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, while the io threads answer. */
    fun waitFor(what: String, seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Lays [list] out tall enough for all its rows and names each bound row in adapter order:
     * "# title" for a header, the title of a course, edit or video, "(empty)" for the placeholder.
     */
    fun rowTexts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
                .sortedBy { list.getChildAdapterPosition(it) }
                .map { row ->
                    row.findViewById<TextView>(R.id.header_title)?.let { "# ${it.text}" }
                            ?: row.findViewById<TextView>(R.id.item_title)?.text?.toString()
                            ?: row.findViewById<TextView>(R.id.video_title)?.text?.toString()
                            ?: if (row.findViewById<View>(R.id.empty_icon) != null) "(empty)" else "?"
                }
    }

    /** Product 101 (3 videos) as the detail screen has it: from Room after the first app-data. */
    fun storedProduct(): MblProduct {
        signIn()
        get<WpApiRepository>().forceGetAppData().blockingAwait()
        return get<WpApiRepository>().getProductById(101).blockingFirst()
    }

    /** Pulls [swipe] down to its refresh: the spinner shows and its listener runs. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
