/*
 * Builds Retrofit instances for ad-server XML replies. Each client adds the given User-Agent to
 * every request and can bridge cookies through the process-wide CookieHandler. Callbacks are
 * posted to the main looper. Only Lpdid return types get a converter, which reads the trimmed text
 * of the root element; an interface method with any other type fails when Retrofit finds no
 * converter.
 */
package ru.welsavia.admodule.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.StringReader
import java.lang.reflect.Type
import java.net.CookieHandler
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.xml.sax.InputSource
import retrofit2.Converter
import retrofit2.Retrofit
import ru.welsavia.admodule.parse.Lpdid

/**
 * Retrofit for the XML answers of the ad server: sends the player's user agent and, when asked,
 * the cookies of the process cookie handler; callbacks run on the main thread. An [Lpdid] is the text of the answer's root element.
 */
object RetrofitXmlClient {
    private const val STUB_URL = "https://example.com/"

    @JvmStatic
    fun getClient(context: Context, sendCookies: Boolean, userAgent: String): Retrofit {
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
            }
        // Without this jar OkHttp stores and sends no cookies.
        if (sendCookies) builder.cookieJar(HandlerCookieJar)
        // The callback executor posts every Retrofit callback to the main looper, so enqueue
        // callbacks may update the UI.
        return Retrofit.Builder()
            .baseUrl(STUB_URL)
            .client(builder.build())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(XmlConverterFactory)
            .build()
    }

    private object XmlConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? = if (type == Lpdid::class.java) {
            // body.string() reads the whole reply into memory, and parse errors surface as
            // exceptions from the call. Entity references are not expanded and external entities
            // resolve to empty text.
            Converter<ResponseBody, Lpdid> { body ->
                val root = DocumentBuilderFactory.newInstance().apply { isExpandEntityReferences = false }
                    .newDocumentBuilder().apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
                    .parse(InputSource(StringReader(body.string()))).documentElement
                // textContent joins all text under the root, so <r><a>12</a><b>34</b></r> gives
                // "1234" and an empty root gives "".
                Lpdid(root?.textContent?.trim())
            }
        } else null
    }

    /**
     * If no default CookieHandler is installed, nothing is stored and no cookies are sent.
     */
    private object HandlerCookieJar : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            CookieHandler.getDefault()?.put(url.uri(), mapOf("Set-Cookie" to cookies.map { it.toString() }))
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // The handler answers with a map from header name to values. Each Cookie value such as
            // "a=1; b=2" is split at ';' and each pair is parsed against this URL; pieces that
            // fail to parse are dropped.
            val headers = CookieHandler.getDefault()?.get(url.uri(), emptyMap()) ?: return emptyList()
            return headers["Cookie"].orEmpty().flatMap { it.split(";") }
                .mapNotNull { Cookie.parse(url, it.trim()) }
        }
    }
}
