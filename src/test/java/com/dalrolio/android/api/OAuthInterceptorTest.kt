/*
 * Checks how API calls behave when the stored access token has expired. A successful refresh leads
 * to exactly one retry, a refresh lost to the network passes the IO error up and keeps the auth,
 * and a refused refresh clears the auth and restarts at the intro screen. Each test signs in,
 * changes the backend's token state, then calls getUser through WpApiRepository and judges the
 * result by request counts, the Datastore's auth and the next started activity.
 */
package com.dalrolio.android.api

import android.content.Intent
import com.dalrolio.android.AppTest
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.intro.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.io.IOException

class OAuthInterceptorTest : AppTest() {

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        signIn()
        val before = get<Datastore>().authInfo!!
        Backend.expireAccessTokens()
        // Counts are reset after sign-in, so its own requests don't count toward the totals
        // asserted below.
        Backend.resetRequestCounts()

        val user = get<WpApiRepository>().getUser().blockingGet()

        assertEquals(7, user.id)
        assertEquals(1, Backend.requestCount("/oauth/token"))
        // Two user requests: the first one answered with a 401, then the retry after the refresh.
        assertEquals(2, Backend.requestCount("/wp-json/wp/v2/users/me"))
        val after = get<Datastore>().authInfo!!
        assertNotEquals(before.accessToken, after.accessToken)
        assertNotEquals(before.refreshToken, after.refreshToken)
        assertEquals(after.accessToken, get<Datastore>().accessToken)
    }

    @Test
    fun refreshLostToTheNetworkFailsTheCallAndKeepsTheAuth() {
        signIn()
        val before = get<Datastore>().authInfo!!
        Backend.expireAccessTokens()
        Backend.dropTokenRequests = true

        val error = runCatching { get<WpApiRepository>().getUser().blockingGet() }.exceptionOrNull()

        // The IO failure arrives as the cause of the thrown error, not as the error itself.
        assertTrue(error?.cause is IOException)
        assertEquals(before.refreshToken, get<Datastore>().authInfo!!.refreshToken)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun refusedRefreshClearsTheAuthAndReturnsToIntro() {
        signIn()
        // The refresh token is revoked before the access token expires, so the refresh itself is
        // refused and the 401 reaches the caller.
        Backend.revokeRefreshTokens()
        Backend.expireAccessTokens()

        val error = runCatching { get<WpApiRepository>().getUser().blockingGet() }.exceptionOrNull()

        assertEquals(401, (error as HttpException).code())
        assertNull(get<Datastore>().authInfo)
        assertNull(get<Datastore>().accessToken)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, started.component!!.className)
        // Masking the flags checks that both are set while ignoring any other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            started.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
