/*
 * Robolectric tests call HttpEngine against the local test server and check what its observers
 * receive and what the app stores. Reply records one call's result for the callback-style
 * observers, and login runs LoginUtils.quickLogin and waits for its result flag. setUp clears the
 * static login and config holders, and tearDown unregisters from EventBus and clears the login
 * callback, so no state passes between tests. The tests cover app config storage, login with trial
 * grant and privilege sync, answers, constellation data, wishes and emotion paging, the
 * expired-token and login-required paths, and the membership rules in ResponseUtils.
 */
package com.drasavel.lib_http

import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.awaitMain
import com.drasavel.answer.latestToast
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.AnswerBean
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.ConstellationBean
import com.drasavel.lib_http.bean.ConstellationMateBean
import com.drasavel.lib_http.bean.EmotionBean
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.bean.Privilege
import com.drasavel.lib_http.bean.WishesBean
import com.drasavel.lib_http.body.AnswerBody
import com.drasavel.lib_http.body.ConstellationMateBody
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import config.AppConfigHolder
import net.melsatia.AppConfigObserver
import net.melsatia.RefreshCallbackObserver
import net.melsatia.SyncDataObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.login.LoginOutTrigger
import util.ResponseUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HttpEngineTest {

    /** Collects the reply of one call, as the app's observers receive it on the main thread. */
    private class Reply : SimpleObservable() {
        var response: ResponseObject<*>? = null
        var error: Throwable? = null
        /**
         * The cast lets null through; onNext(null) leaves response null, so await keeps waiting.
         */
        override fun onNext(o: Any?) { response = o as ResponseObject<*>? }
        override fun onError(e: Throwable?) { error = e }
        /**
         * Returns once either callback has fired; an error fails the test through assertNull, so
         * the !! is reached only with a response.
         */
        fun await(): ResponseObject<*> {
            awaitMain { response != null || error != null }
            assertNull(error)
            return response!!
        }
    }

    /**
     * Set by onLoginOut when EventBus delivers a LoginOutTrigger; only a test that registers this
     * instance receives it.
     */
    private var loggedOut = false

    @Subscribe
    fun onLoginOut(event: LoginOutTrigger) {
        loggedOut = true
    }

    @Before
    fun setUp() {
        TestServer.start()
        ResponseUtils.loginInfo = null
        AppConfigHolder.appConfig = null
    }

    @After
    fun tearDown() {
        // Only one test registers, so the check skips unregistering in the others.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        LoginUtils.callback = null
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Logs in by the app's quick-login (a new WeChat account each time); returns the stored user. */
    private fun login(): LoginInfoBean {
        // 0 means no callback has arrived yet; the test then expects flag 1 for success.
        var result = 0
        LoginUtils.callback = object : LoginUtils.LoginCallback {
            override fun onResult(flag: Int) { result = flag }
        }
        LoginUtils.quickLogin(1, "Tester", "", "union-" + System.nanoTime())
        awaitMain { result != 0 }
        assertEquals(1, result)
        // With nothing stored the empty LoginInfoBean comes back, so a missing save shows up as
        // failing field checks, not as a null.
        return MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean())
    }

    @Test
    fun appConfigIsKeptInHolderAndStore() {
        var done = false
        // The observer only marks completion; the config is then read from AppConfigHolder and
        // from the stored "app_config" copy.
        HttpEngine.getAppConfig(AppConfigObserver { done = true })
        awaitMain { done }
        val config = AppConfigHolder.appConfig!!
        assertEquals("3", config.experienceDay)
        assertEquals(4, config.featrueList.size)
        assertEquals(1000, config.journal.contentLength)
        val stored = MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
        assertEquals(config.loginText, stored.loginText)
        assertEquals(config.coupon.activityFlag, stored.coupon.activityFlag)
        assertEquals(1000, stored.journal.contentLength)
    }

    @Test
    fun loginThenTrialAndPrivilegeRefreshSavesTheList() {
        val user = login()
        assertEquals(user.authToken, MMkvSPUtils.decodeString("user_token", ""))
        assertEquals("Tester", ResponseUtils.loginInfo!!.nickname)
        // A new account has no privileges; after the trial grant and the privilege sync there is
        // exactly one entry, of type 1, saved together with the same token.
        assertTrue(user.privilegeCollection.isEmpty())

        var granted = false
        HttpEngine.getConstellationExperience(RefreshCallbackObserver { granted = true })
        awaitMain { granted }
        var synced: Boolean? = null
        HttpEngine.getPrivilegeList(SyncDataObserver { synced = it })
        awaitMain { synced != null }

        assertEquals(true, synced)
        assertEquals(1, ResponseUtils.loginInfo!!.privilegeCollection.single().type)
        val stored = MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean())
        assertEquals(user.authToken, stored.authToken)
        assertEquals(1, stored.privilegeCollection.size)
        assertTrue(MMkvSPUtils.getPrivilegeRefreshTime() > 0)
        // One type 1 entry with a valid trial makes isTrialActive true while isVip stays false.
        assertTrue(ResponseUtils.isTrialActive())
        assertFalse(ResponseUtils.isVip())
    }

    @Test
    fun answerForEachType() {
        for (type in 101..104) {
            // A fresh Reply for each type, since an old one would already hold a response and
            // await would return it at once.
            val reply = Reply()
            HttpEngine.getAnswerResult(AnswerBody(1, type), reply)
            val answer = reply.await().data as AnswerBean
            assertTrue(answer.context.isNotEmpty())
            assertTrue(answer.answerId.isNotEmpty())
            assertTrue(answer.pageSize > 0)
        }
    }

    @Test
    fun constellationListAndPair() {
        val list = Reply()
        HttpEngine.getConstellation(list)
        @Suppress("UNCHECKED_CAST")
        val signs = list.await().data as List<ConstellationBean>
        // The twelve signs come back in index order 0 to 11.
        assertEquals((0..11).toList(), signs.map { it.constellationIndex })
        assertTrue(signs.all { it.summary.isNotEmpty() })

        login()
        val pair = Reply()
        // The pair call for signs 0 and 4 runs after login; its pairIndex, converted with toInt,
        // must lie between 0 and 100.
        HttpEngine.getConstellationMate(ConstellationMateBody(0, 4), pair)
        val mate = pair.await().data as ConstellationMateBean
        assertTrue(mate.pairIndex.toInt() in 0..100)
        assertTrue(mate.describe.isNotEmpty() && mate.suggest.isNotEmpty() && mate.notice.isNotEmpty())
    }

    @Test
    fun dailyWishAndEmotionPages() {
        val wish = Reply()
        HttpEngine.getWishes(wish)
        val wishes = wish.await().data as WishesBean
        assertEquals("success", wishes.status)
        assertTrue(wishes.context.isNotEmpty() && wishes.url.isNotEmpty())

        login()
        val first = Reply()
        HttpEngine.getEmotion("1", first)
        val page = first.await().data as EmotionBean
        assertEquals(1, page.currentPage)
        assertEquals(10, page.emotionInfoList!!.size)
        assertTrue(page.emotionInfoList!!.all { it.image.isNotEmpty() && it.shareUrl.isNotEmpty() && it.thumb.isNotEmpty() })
        val past = Reply()
        // A page past totalPage still succeeds but has an empty list.
        HttpEngine.getEmotion((page.totalPage + 1).toString(), past)
        assertTrue((past.await().data as EmotionBean).emotionInfoList!!.isEmpty())
    }

    @Test
    fun expiredLoginReachesTheAppsErrorHandling() {
        EventBus.getDefault().register(this)
        // An unknown token makes the privilege sync fail in the app's error handling: it posts
        // LoginOutTrigger and shows the login_expire toast, never calls the sync observer, and
        // leaves the refresh time at 0.
        MMkvSPUtils.encodeString("user_token", "a-token-the-server-does-not-know")
        var synced: Boolean? = null
        HttpEngine.getPrivilegeList(SyncDataObserver { synced = it })
        awaitMain { loggedOut }

        assertEquals(string(R.string.login_expire), latestToast())
        assertNull(synced)
        assertEquals(0L, MMkvSPUtils.getPrivilegeRefreshTime())
    }

    @Test
    fun loginRequiredStatusIsHandledWithoutToast() {
        val reply = Reply()
        HttpEngine.getEmotion("1", reply)
        // Without login, the emotion call answers with status 87, which handleStatus accepts as
        // handled and shows no toast for.
        val status = reply.await().status
        assertEquals(87, status)
        assertTrue(ResponseUtils.handleStatus(status))
        assertNull(latestToast())
    }

    @Test
    fun membershipRule() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // One day is 86_400_000 ms, so these are the current time plus and minus a day, in the
        // pattern of validTime.
        val tomorrow = format.format(Date(System.currentTimeMillis() + 86_400_000L))
        val yesterday = format.format(Date(System.currentTimeMillis() - 86_400_000L))
        fun userWith(vararg privileges: Privilege) {
            ResponseUtils.loginInfo = LoginInfoBean().apply { privilegeCollection = privileges.toList() }
        }
        fun privilege(type: Int, kind: Int, validTime: String?) =
            Privilege().apply { this.type = type; privilege = kind; this.validTime = validTime }

        // A stored token is needed; the last case removes it, and isVip becomes false even with a
        // privilege that has no end date.
        MMkvSPUtils.encodeString("user_token", "token")
        // Type 0 of kind 1 with a null validTime counts as VIP.
        userWith(privilege(0, 1, null))
        assertTrue(ResponseUtils.isVip())
        // Kind 2 valid until tomorrow makes the user both VIP and member.
        userWith(privilege(0, 2, tomorrow))
        assertTrue(ResponseUtils.isVip() && ResponseUtils.isMember())
        // A type 0 entry makes isVipUser true, but it expired yesterday, so isVipValid and isVip
        // are false; the type 1 entry valid until tomorrow keeps the trial active.
        userWith(privilege(1, 0, tomorrow), privilege(0, 0, yesterday))
        assertTrue(ResponseUtils.isVipUser)
        assertFalse(ResponseUtils.isVipValid)
        assertFalse(ResponseUtils.isVip())
        assertTrue(ResponseUtils.isTrialActive())
        // With only a type 1 entry, isVipUser is false.
        userWith(privilege(1, 0, tomorrow))
        assertFalse(ResponseUtils.isVipUser)
        assertFalse(ResponseUtils.isVip())

        userWith(privilege(0, 1, null))
        MMkvSPUtils.remove("user_token")
        assertFalse(ResponseUtils.isVip())
    }
}
