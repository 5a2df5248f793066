/*
 * Fetches an AdFox lpdid once over HTTP and keeps it in private SharedPreferences, where getLpdid
 * reads it. updateLpdid returns early when a value is already stored or no URL is given. Otherwise
 * it fills the rand placeholder in the URL, requests the value through a Retrofit client from
 * RetrofitXmlClient, and stores the value on success. Every path ends in exactly one onUpdated
 * call, so callers can go on whether or not the fetch worked.
 */
package ru.welsavia.channelone.tv1player.providers

import android.content.Context
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.admodule.api.RetrofitXmlClient
import ru.welsavia.admodule.parse.Lpdid
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

object AdFoxProvider {
    private const val PREFS_NAME = "adfox_prefs"
    private const val PREFS_KEY_LPDID = "lpdid"

    fun updateLpdid(
        context: Context,
        adfoxGetIdUrl: String?,
        mAdSendCookies: Boolean,
        userAgent: String,
        onUpdated: () -> Unit,
    ) {
        // A stored value is never refreshed here: once one exists, no request is made.
        var mLpdid: String? = getLpdidFromStorage(context)
        if (mLpdid != null) {
            onUpdated.invoke()
            return
        }
        if (adfoxGetIdUrl == null || adfoxGetIdUrl.isEmpty()) {
            onUpdated.invoke()
            return
        }

        val requestUrl = buildLpdidRequestUrl(adfoxGetIdUrl)
        val apiService: AdApi =
            RetrofitXmlClient.getClient(context, mAdSendCookies, userAgent)
                .create(AdApi::class.java)
        val mLpdidRequest = apiService.getLpdid(requestUrl)

        // If the service returns no Call, the elvis branch calls onUpdated so the caller is not
        // left waiting.
        mLpdidRequest?.enqueue(object : Callback<Lpdid?> {
            override fun onResponse(call: Call<Lpdid?>, response: Response<Lpdid?>) {
                // Only a successful response with a non-null body value is stored; an HTTP error
                // or an empty value leaves storage as it was.
                if (response.isSuccessful && response.body() != null && response.body()?.value != null) {
                    mLpdid = response.body()?.value
                    putLpdidToStorage(context, mLpdid)
                    onUpdated.invoke()
                } else {
                    onUpdated.invoke()
                }
            }

            override fun onFailure(call: Call<Lpdid?>, t: Throwable) {
                Loggi.e("ADFOX_PROVIDER", t)
                onUpdated.invoke()
            }
        }) ?: onUpdated.invoke()
    }

    fun getLpdid(context: Context): String? {
        return getLpdidFromStorage(context)
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background;
     * passing null removes the key.
     */
    internal fun putLpdidToStorage(context: Context, lpdid: String?) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(PREFS_KEY_LPDID, lpdid)
            .apply()
    }

    private fun getLpdidFromStorage(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(PREFS_KEY_LPDID, null)
    }

    private fun buildLpdidRequestUrl(adfoxGetIdUrl: String): String {
        // The match ignores case, so a URL ending in r={{RAND}} also becomes r= followed by
        // Mustache.randomU32Int as a decimal string.
        return adfoxGetIdUrl.replace(RAND_PLACEHOLDER, Mustache.randomU32Int.toString(), true)
    }

    private interface AdApi {
        @GET
        fun getLpdid(@Url url: String?): retrofit2.Call<Lpdid>?
    }

    private const val RAND_PLACEHOLDER = "{{rand}}"
}
