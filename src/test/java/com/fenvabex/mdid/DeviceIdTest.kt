/*
 * Robolectric tests for the two ways the app gets a device id. The OAID tests give the app a
 * certificate service URL under the oaid_cert_url key, run MdidAdapter.init and record every
 * callback in order, so each test checks the whole list of errors and OAIDs. The open id tests
 * fake another installed app whose bound service answers transaction 100. They check that
 * OpenIdManager reports a stored id, an id taken from an app of the same signature, or else a
 * generated UUID that OpenIdService keeps.
 */
package com.fenvabex.mdid

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Binder
import android.os.Parcel
import com.fenvabex.T
import com.fenvabex.auid.openid.OpenIdManager
import com.fenvabex.auid.openid.OpenIdService
import com.fenvabex.network.http.HttpUtils
import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.CertServiceStub
import stubserver.StubHttpServer
import java.io.File
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** What MdidAdapter reported: error codes (Int) and OAIDs (String). */
    private val got = mutableListOf<Any>()
    /**
     * Appends in arrival order, so the whole-list asserts also fail on a second or unexpected
     * callback.
     */
    private val cb = object : MdidAdapter.Callback {
        override fun onError(errorCode: Int) { got += errorCode }
        override fun onSupport(oaid: String) { got += oaid }
    }

    @Before
    fun setUp() {
        T.reset()
        HttpUtils.getInstance().cancel("") // drops the answer to the app start's own request
        // isInitialized and isCertInit are static and outlive a test in the same JVM; clearing
        // them through reflection lets each test's init start from unset flags.
        fun field(name: String) = MdidAdapter::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("isInitialized").get(null) as AtomicBoolean).set(false)
        field("isCertInit").setBoolean(null, false)
    }

    /** Points the app at a stand-in certificate service on a free port serving dir (null: none listens there). */
    private fun withCerts(dir: File?, body: () -> Unit) {
        val server = dir?.let { CertServiceStub(0, it).apply { start() } }
        // With no dir, the port comes from a ServerSocket that is closed at once, so nothing
        // listens there and the request fails to connect.
        T.meta("oaid_cert_url", "http://127.0.0.1:${server?.port ?: ServerSocket(0).use { it.localPort }}/cert-api/oaid-cert")
        try { body() } finally { server?.stop() }
    }

    /**
     * Returns once at least one callback has arrived; callers then compare the whole list.
     */
    private fun initAndAwait() {
        MdidAdapter.init(T.app, cb)
        T.await { got.isNotEmpty() }
        T.idle()
    }

    @Test
    fun initGetsTheCertificateAndEndsWithTheOaid() = withCerts(CertServiceStub.DEFAULT_CERTS) {
        initAndAwait()
        assertTrue(MdidAdapter.oaid.isNotEmpty())
        assertEquals(listOf(MdidAdapter.oaid), got)
    }

    @Test
    fun anUnknownPackageEndsInAnError() = withCerts(tmp.newFolder()) {
        initAndAwait()
        assertEquals(listOf(-3), got)
    }

    @Test
    fun anAnswerWithoutACertificateEndsInAnError() {
        val server = object : StubHttpServer(0) {
            // Answers every request with {"code":1} and no certificate field.
            override fun handle(exchange: HttpExchange, path: String, body: String) = JSONObject().put("code", 1)
        }.apply { start() }
        T.meta("oaid_cert_url", "http://127.0.0.1:${server.port}/cert-api/oaid-cert")
        try { initAndAwait() } finally { server.stop() }
        assertEquals(listOf(-3), got)
    }

    @Test
    fun aFailedRequestEndsInAnErrorAndIsNotRetried() = withCerts(null) {
        initAndAwait()
        assertEquals(listOf(-3), got)
        MdidAdapter.init(T.app, cb)
        repeat(50) { Thread.sleep(10); T.idle() }
        assertEquals(listOf(-3), got)
    }

    @Test
    fun theCertificateOfAnotherPackageIsRefused() {
        // The PEM issued to com.example.othergame goes straight to initCert. The stub OAID SDK
        // accepts only a certificate whose subject CN is this app's package, and 1008616 is its
        // RESULT_CERT_ERROR, which InitSdk returns without an accepted certificate.
        MdidAdapter.initCert(T.app, cb, File(CertServiceStub.DEFAULT_CERTS, "com.example.othergame.pem").readText())
        T.idle()
        assertTrue(got.toString(), got.isNotEmpty() && got.all { it == 1008616 })
    }

    @Test
    fun theNativeLibraryLoads() = MdidAdapter.initLib()

    /**
     * Expects exactly one onInitFinish per init.
     */
    private fun openId(): String? {
        val ids = mutableListOf<String?>()
        OpenIdManager.init(T.app, object : OpenIdManager.OpenIdCallback {
            override fun onInitFinish(openId: String?) { ids += openId }
        })
        T.idle()
        assertEquals(1, ids.size)
        return ids[0]
    }

    /** Installs another app, signed with sig, whose open id service answers answer. */
    private fun otherApp(sig: String, answer: String?) {
        // Registers com.example.othergame signed with sig, a service with the
        // fenvabex.android.OPEN_ID filter, and a binder for binds to it that writes answer for
        // transaction 100 and returns false for any other code.
        val cn = ComponentName("com.example.othergame", "com.example.othergame.IdService")
        val pm = shadowOf(T.app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = cn.packageName; signatures = arrayOf(Signature(sig)) })
        pm.addServiceIfNotPresent(cn)
        pm.addIntentFilterForService(cn, IntentFilter("fenvabex.android.OPEN_ID"))
        shadowOf(T.app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(cn), cn, object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                if (code == 100) reply?.writeString(answer)
                return code == 100
            }
        })
    }

    private fun signOwn(sig: String) {
        // Changes the signature Robolectric holds for this app, so a fake app signed with the same
        // string matches it.
        shadowOf(T.app.packageManager).getInternalMutablePackageInfo(T.app.packageName).signatures = arrayOf(Signature(sig))
    }

    private fun assertGenerated(id: String?) {
        // Throws on null or a non-UUID string; the id must also be the one OpenIdService now
        // keeps.
        UUID.fromString(id)
        assertEquals(id, OpenIdService.getOpenId(T.app))
    }

    @Test
    fun aStoredIdIsTheOpenId() {
        OpenIdService.storeId(T.app, "x")
        assertEquals("x", openId())
    }

    @Test
    fun anIdFromASameSignatureAppIsTakenAndStored() {
        signOwn("aa")
        otherApp("aa", "shared")
        assertEquals("shared", openId())
        assertEquals("shared", OpenIdService.getOpenId(T.app))
    }

    @Test
    fun noIdFromTheServicesGivesAGeneratedId() {
        signOwn("aa")
        otherApp("aa", null)
        assertGenerated(openId())
    }

    @Test
    fun aServiceThatCannotBeBoundGivesAGeneratedId() {
        signOwn("aa")
        otherApp("aa", "shared")
        // Binding to the otherwise valid service now fails, so its "shared" answer is never read.
        shadowOf(T.app).declareComponentUnbindable(ComponentName("com.example.othergame", "com.example.othergame.IdService"))
        assertGenerated(openId())
    }

    @Test
    fun noServiceOfTheSameSignatureGivesAGeneratedId() {
        // This app's signature is not set to "bb", so the fake app does not match and "foreign"
        // must be ignored.
        otherApp("bb", "foreign")
        val id = openId()
        assertNotEquals("foreign", id)
        assertGenerated(id)
    }

    @Test
    fun ourServiceAnswersItsStoredId() {
        OpenIdService.storeId(T.app, "mine")
        val reply = Parcel.obtain()
        // Calls onBind's binder directly with transaction 100, the code the fake services answer
        // too.
        Robolectric.setupService(OpenIdService::class.java).onBind(Intent()).transact(100, Parcel.obtain(), reply, 0)
        assertEquals("mine", reply.readString())
    }
}
