/*
 * Gathers launch attribution values into the shared LaunchParameters object from four sources, in
 * order: the intent's data URI, the intent's string extras, the AFFILIATE_ID resource, and a
 * deferred Facebook app link. Each source writes only the fields it has, so a later write replaces
 * an earlier one. The Facebook lookup is started before the URI is read, but its callback is
 * asynchronous. Its medium and campaign writes can therefore land after execute has returned,
 * replacing values set by the other sources.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import android.net.Uri
import app.attribution.AttributionApi
import co.tamatem.vipbaloot.R
import com.fenrivel.utils.environment.LaunchParameters
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import command.Command
import logging.AppLogger
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class DeepLinkCommand(
    private val activity: Activity
) : Command {

    /**
     * Resolved by Koin only on the first .value access. That access happens only when the intent
     * carries a data URI.
     */
    private val deepLinkHandler: Lazy<AttributionApi> = KoinJavaComponent.inject(AttributionApi::class.java)

    private fun fetchFacebookDeepLink() =
        AppLinkData.fetchDeferredAppLinkData(activity) { data ->

            handleFacebookLink(data)
        }

    /**
     * A null data value means there is no deferred link, and nothing is changed.
     */
    private fun handleFacebookLink(data: AppLinkData?) {

        // Process App Links data
        data?.let { appLink ->

            AppLogger.logMessage(activity, "Received DeepLink from Facebook: uri ${appLink.targetUri}")

            // get the query parameters
            val route = appLink.targetUri!!.getQueryParameter("route")
            val affiliateId = appLink.targetUri!!.getQueryParameter("affiliateId")

            // In this path, route maps to medium and affiliateId maps to campaign, the same
            // mapping the URI and extras paths use.
            route?.let {
                LaunchParameters.medium = it
            }

            affiliateId?.let {
                LaunchParameters.campaign = it
            }
        }
    }

    private fun handleIntentData() {

        // check deeplink
        val linkUri: Uri? = activity.intent.data

        // The deferred Facebook link is fetched with or without a URI: a first launch from a
        // campaign carries none.
        fetchFacebookDeepLink()

        // Everything below runs only when the activity was opened with a data URI.
        linkUri?.let {

            // pass the link to the attribution handler
            deepLinkHandler.value.processDeeplink(activity, it)

            // get the query parameters
            var forwardTo = it.getQueryParameter("forwardTo")
            // Uri query lookups are case-sensitive, so the camelCase and lowercase spellings are
            // read as separate keys.
            val affiliateId = it.getQueryParameter("affiliateId")
            val legacyForwardTo = it.getQueryParameter("forwardto")
            val legacyAffiliateId = it.getQueryParameter("affiliateid")
            val referralId = it.getQueryParameter("referralId")
            var data = it.getQueryParameter("data")
            val route = it.getQueryParameter("route")
            // A promoCode replaces both data and forwardTo. For example,
            // ?promoCode=ABC&forwardTo=shop ends with the action "redeemPromoCode" and the data
            // {"promoCode":"ABC"}.
            val promoCode = it.getQueryParameter("promoCode")

            // handle custom action
            promoCode?.let { promoCode ->

                JSONObject().apply {
                    put("promoCode", promoCode)
                }.also {

                    // override data
                    data = it.toString()

                    // override forwardTo action
                    forwardTo = "redeemPromoCode"
                }
            }

            // The lowercase key is applied first, so when both spellings are present the camelCase
            // value wins. The campaign pair below follows the same order.
            legacyForwardTo?.let {
                LaunchParameters.action = it
            }

            forwardTo?.let {
                LaunchParameters.action = it
            }

            legacyAffiliateId?.let {
                LaunchParameters.campaign = it
            }

            affiliateId?.let {
                LaunchParameters.campaign = it
            }

            // referralId is the only key that feeds source.
            referralId?.let {
                LaunchParameters.source = it
            }

            data?.let {
                LaunchParameters.data = it
            }

            route?.let {
                LaunchParameters.medium = it
            }
        }
    }

    /**
     * Runs after handleIntentData, so any extra present here replaces the same field taken from
     * the URI. Again the lowercase spelling is applied before the camelCase one.
     */
    private fun handleIntentExtras() {

        // _ddCampaign is the only input that sets content.
        activity.intent.getStringExtra("_ddCampaign")?.let {
            LaunchParameters.content = it
        }

        activity.intent.getStringExtra("forwardto")?.let {
            LaunchParameters.action = it
        }

        activity.intent.getStringExtra("forwardTo")?.let {
            LaunchParameters.action = it
        }

        activity.intent.getStringExtra("affiliateid")?.let {
            LaunchParameters.campaign = it
        }

        activity.intent.getStringExtra("affiliateId")?.let {
            LaunchParameters.campaign = it
        }

        activity.intent.getStringExtra("data")?.let {
            LaunchParameters.data = it
        }

        activity.intent.getStringExtra("route")?.let {
            LaunchParameters.medium = it
        }

        // extra must be a JSON object string. Its forwardTo overrides every action set earlier.
        // Malformed or empty JSON is ignored.
        activity.intent.getStringExtra("extra")?.let {

            // deserialize
            val gson = Gson()
            val json = try { gson.fromJson(it, JsonObject::class.java) } catch (exception: JsonParseException) { null }

            if (json?.has("forwardTo") == true)
                LaunchParameters.action = json.get("forwardTo").asString
        }
    }

    /**
     * The call order sets precedence: URI values first, then extras, then the template resource.
     */
    override fun execute() {
        handleIntentData()
        handleIntentExtras()

        // A non-empty AFFILIATE_ID replaces any campaign taken from the URI or the extras. The
        // Facebook callback can still replace it afterwards.
        activity.resources.getString(R.string.AFFILIATE_ID).also {

            // override campaign from template
            if (it.isNotEmpty()) {

                LaunchParameters.campaign = it
            }
        }
    }
}
