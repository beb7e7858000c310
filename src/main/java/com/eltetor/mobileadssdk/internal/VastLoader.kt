/*
 * Resolves a VAST ad tag into an AdState. It fetches the XML with a five-second timeout and parses
 * it. It then either builds the state from the first eligible InLine ad or follows a Wrapper's ad
 * tag URI recursively, up to ten levels deep. As each wrapper level returns, its impressions,
 * tracking events, icon, verifications and companion data are merged into the state that the
 * deeper level produced. Error trackers from every wrapper and InLine are kept in one list passed
 * down the chain, so a failure at any depth fires the trackers of all levels above it. Failures
 * reach the caller as strings through a callback, and most messages carry the current redirect
 * depth and ad index.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import com.eltetor.mobileadssdk.internal.VastResource.ResourceType
import com.eltetor.mobileadssdk.internal.VastResource.StaticResourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.SdkLogger
import org.xml.sax.InputSource
import vast.AdState
import vast.VastAdContent
import vast.CompanionAd
import vast.CompanionResource
import vast.LinearAd
import vast.MediaFile
import vast.Outcome
import vast.ScoreUtils
import vast.ScreenSize
import vast.StaticResource
import vast.TrackingEvent
import vast.IconCreative
import vast.CompanionCreative
import vast.VastDocument
import vast.VastIcon
import vast.IconResource
import vast.VastVerification
import vast.VideoPreloader
import vast.VpaidData
import java.io.StringReader
import java.net.HttpURLConnection
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Both fields are shared by all recursive loadVast calls of one load, so two loads running at once
 * on one instance would share them.
 */
internal class VastLoader {

    /**
     * Current wrapper depth. It is raised before each nested loadVast and lowered after that call
     * returns. A depth of 10 stops further redirects, and a nonzero depth changes the final no-ad
     * error code.
     */
    private var redirectCount = 0
    /**
     * Index of the ad being processed in the most recently parsed document. It is only read by
     * decorateErrorMessage.
     */
    private var adTagIndex = 0

    companion object {
        @Volatile
        var instance: VastLoader? = null

        /**
         * Builds an icon creative by trying each ResourceType in declaration order and overwriting
         * the result each time, so the last type that yields a URL wins. With
         * useDefaultWidthHeight the size is forced to 20x20; otherwise a missing width or height
         * falls back to 20. A missing offset or duration becomes -1. Returns null when no type has
         * a URL.
         */
        private fun createCreative(vastIcon: VastIcon, state: AdState, useDefaultWidthHeight: Boolean): IconCreative? {
            var creative: IconCreative? = null

            ResourceType.values().forEach { resourceType ->
                val resource = vastIcon.resource
                val (resourceUrl, staticResourceType) = when (resourceType) {
                    ResourceType.IFRAME_RESOURCE -> {
                        resource.iFrameResource to StaticResourceType.NONE
                    }
                    ResourceType.HTML_RESOURCE -> {
                        resource.htmlResource to StaticResourceType.NONE
                    }
                    // A static resource counts only when its MIME type is in the image or
                    // JavaScript list; any other type gives a null URL and therefore no resource.
                    // The type is IMAGE for image MIME types and JAVASCRIPT otherwise, which, with
                    // a non-null URL, means a JavaScript type.
                    ResourceType.STATIC_RESOURCE -> {
                        val staticMimeType = resource.mimeType
                        val url = when (staticMimeType) {
                            in VastResource.imageMimeTypes, in VastResource.javascriptMimeTypes -> {
                                resource.staticResource
                            }
                            else -> null
                        }
                        val type = when (staticMimeType) {
                            in VastResource.imageMimeTypes -> StaticResourceType.IMAGE
                            else -> StaticResourceType.JAVASCRIPT
                        }
                        url to type
                    }
                }

                val vastResource = resourceUrl?.let { url ->
                    IconResource(
                        url,
                        resourceType,
                        staticResourceType,
                        if (useDefaultWidthHeight) 20 else vastIcon.width ?: 20,
                        if (useDefaultWidthHeight) 20 else vastIcon.height ?: 20,
                        vastIcon.xPosition,
                        vastIcon.yPosition
                    )
                }

                vastResource?.let {
                    creative = IconCreative(
                        vastIcon.offset ?: -1,
                        vastIcon.duration ?: -1,
                        it,
                        vastIcon.clickTrackings,
                        vastIcon.clickThrough,
                        vastIcon.viewTrackings,
                        state
                    )
                }
            }

            return creative
        }

        /**
         * Appends verifications to state.verifications, first from the ad's extensions and then
         * from its AdVerifications element. Nothing is removed or deduplicated, so each wrapper
         * level adds its own to those already added by deeper levels.
         */
        private fun addAdVerifications(ad: VastAdContent, state: AdState) {
            ad.extensions?.let { innerExtensions ->
                innerExtensions.extensions.forEach { extension ->
                    extension.adVerifications?.verifications?.forEach { verification ->
                        state.verifications.add(
                            VastVerification(
                                verification.vendor,
                                verification.javaScriptResource,
                                verification.trackingEvents?.notExecutedTrackers,
                                verification.verificationParameters
                            )
                        )
                    }
                }
            }

            ad.adVerifications?.let {
                it.verifications.forEach { verification ->
                    state.verifications.add(
                        VastVerification(
                            verification.vendor,
                            verification.javaScriptResource,
                            verification.trackingEvents?.notExecutedTrackers,
                            verification.verificationParameters
                        )
                    )
                }
            }
        }

        /**
         * Appends one linear ad's click and event trackers to the state, and sets the icon only if
         * none is set yet. The InLine calls this first and each wrapper calls it afterwards, so
         * the icon comes from the deepest level that has one.
         */
        private fun addInLineData(linearAd: LinearAd, state: AdState) {
            state.clickTrackers.addAll(linearAd.clickTrackers)

            linearAd.trackingEvents?.let { trackingEvents ->
                state.percentTrackers.addAll(trackingEvents.percentTrackers)
                state.timeTrackers.addAll(trackingEvents.timeTrackers)
                state.muteTrackers.addAll(trackingEvents.muteTrackings)
                state.unmuteTrackers.addAll(trackingEvents.unmuteTrackings)
                state.pauseTrackers.addAll(trackingEvents.pauseTrackings)
                state.resumeTrackers.addAll(trackingEvents.resumeTrackings)
                state.closeTrackers.addAll(trackingEvents.closeTrackers)
                state.completeTrackers.addAll(trackingEvents.completeTrackers)
                state.loadedTrackers.addAll(trackingEvents.loadedTrackers)
            }

            if (state.icon == null) {
                // Prefer icons of at most 25x25; otherwise take any icon with the default size.
                var creative: IconCreative? = null
                // Icons are visited once for each resource type they carry, and every match
                // overwrites creative, so the last qualifying icon in the last matching pass is
                // kept. For example, a 24x24 icon is taken in this first pass, while a 40x40 icon
                // is only taken in the second pass.
                ResourceType.values().forEach { resourceType ->
                    linearAd.icons.filter { resourceOf(it.resource, resourceType) != null }.forEach { vastIcon ->
                        if (vastIcon.width != null && vastIcon.width!! > 0 && vastIcon.width!! <= 25
                            && vastIcon.height != null && vastIcon.height!! > 0 && vastIcon.height!! <= 25
                        ) {
                            creative = createCreative(vastIcon, state, false)
                        }
                    }
                }

                // Second pass, reached when no icon has both sides in 1..25. It builds the icon at
                // a forced 20x20.
                if (creative == null) {
                    ResourceType.values().forEach { resourceType ->
                        linearAd.icons.filter { resourceOf(it.resource, resourceType) != null }.forEach { vastIcon ->
                            creative = createCreative(vastIcon, state, true)
                        }
                    }
                }

                // Stays null when the linear ad has no icon with any resource.
                state.icon = creative
            }
        }

        /**
         * Returns the string of the chosen resource kind. It is used only to test whether an icon
         * carries that kind.
         */
        private fun resourceOf(resource: CompanionResource, type: ResourceType): String? = when (type) {
            ResourceType.IFRAME_RESOURCE -> resource.iFrameResource
            ResourceType.HTML_RESOURCE -> resource.htmlResource
            ResourceType.STATIC_RESOURCE -> resource.staticResource
        }
    }

    /**
     * Starts a fresh error-tracker list for the whole wrapper chain. Any exception escaping
     * loadVast becomes a callback message made of the exception's class name and its message, and
     * the result is null.
     */
    suspend fun load(url: String, callback: (String) -> Unit): AdState? {
        return try {
            val trackers = mutableListOf<TrackingEvent>()
            loadVast(url, trackers, callback)
        } catch (e: Exception) {
            callback.invoke(e::class.java.canonicalName + ": " + e.message)
            null
        }
    }

    /**
     * Fetches and resolves one VAST document. Returns the finished state, or null after firing the
     * collected error trackers and calling onError. Calls itself for wrapper ad tags and passes
     * the same trackers list down, so error URLs from all levels accumulate.
     */
    private suspend fun loadVast(
        tagUrl: String,
        trackers: MutableList<TrackingEvent>,
        onError: (String) -> Unit
    ): AdState? {
        // Fetch VAST XML.
        lateinit var outcome: Outcome<String?>
        // The timeout catch must come first, because TimeoutCancellationException is itself an
        // Exception and would otherwise be reported as an undefined error. Both catches return, so
        // outcome is always assigned after this block.
        try {
            outcome = withTimeout(5000L) {
                HttpClient.makeRequest(tagUrl, 1, null)
            }
        } catch (e: TimeoutCancellationException) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                trackers, err = VastErrorCode.WRAPPER_TIMEOUT
            )
            onError(ErrorMessage.VAST_LOADING_TIMED_OUT.format(5000L))
            return null
        } catch (e: Exception) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                trackers, err = VastErrorCode.UNDEFINED_ERROR
            )
            onError(decorateErrorMessage(ErrorMessage.FAILED_TO_REQUEST.format(tagUrl, e.message)))
            return null
        }

        // Integer division keeps only the hundreds digit, so any status outside 200..299 fails
        // here; for example, 404 / 100 is 4.
        if (outcome.code / 100 != 2) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                trackers, err = VastErrorCode.NO_ADS_VAST_RESPONSE
            )
            onError(
                decorateErrorMessage(
                    ErrorMessage.FAILED_TO_LOAD_VAST.format(
                        outcome.code, outcome.message,
                        outcome.payload ?: outcome.detail
                    )
                )
            )
            return null
        }
        // 204 passes the 2xx check above, so it needs its own no-fill case.
        if (outcome.code == HttpURLConnection.HTTP_NO_CONTENT) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(trackers, err = VastErrorCode.NO_ADS_VAST_RESPONSE)
            onError(decorateErrorMessage(ErrorMessage.VAST_NO_FILL.message))
            return null
        }
        // A 2xx response with a null or empty body still counts as no ad.
        if (outcome.payload.isNullOrEmpty()) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                trackers,
                err = VastErrorCode.NO_ADS_VAST_RESPONSE
            )
            onError(
                decorateErrorMessage(
                    ErrorMessage.EMPTY_VAST_RESPONSE_BODY.format(
                        outcome.code, outcome.message,
                        outcome.payload ?: outcome.detail
                    )
                )
            )
            return null
        }

        // Parse XML.
        val vastDoc = try {
            // Strips <?...?> spans, such as the XML declaration, before parsing. The match is
            // greedy within a single line.
            val vastContent = outcome.payload!!.replace("<\\?.*\\?>".toRegex(), "")
            // Coalescing merges CDATA sections into the surrounding text, so resources wrapped in
            // CDATA read as plain text. Entity references are left unexpanded.
            val factory = DocumentBuilderFactory.newInstance().apply {
                isCoalescing = true
                isExpandEntityReferences = false
            }
            val docBuilder = factory.newDocumentBuilder()
            val reader = StringReader(vastContent)
            VastDocument(docBuilder.parse(InputSource(reader)))

        } catch (e: Exception) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                trackers,
                err = VastErrorCode.XML_PARSING_ERROR
            )
            onError(decorateErrorMessage(ErrorMessage.XML_PARSING_ERROR.format(e.message)))
            return null
        }

        // Process ads.
        val total = vastDoc.ads.size
        // The loop ends at the first ad that produces a result. An InLine always returns from
        // loadVast, while a wrapper returns only when its nested load succeeds; otherwise the next
        // ad is tried.
        vastDoc.ads.forEachIndexed { index, ad ->
            adTagIndex = index
            // Ads with a sequence above 1 are skipped. Ads with no sequence or with sequence 1 are
            // processed.
            if (ad.sequence != null && ad.sequence!! > 1) {
                return@forEachIndexed
            }

            // This return leaves loadVast, not just the lambda, so the first InLine decides the
            // result even when processInLine returns null.
            ad.inLine?.let { inLine ->
                return processInLine(inLine, trackers, onError)
            }

            // This check runs before each wrapper is followed, so at most ten nested redirects are
            // made. A depth of 10 ends the whole chain with a wrapper-limit error.
            if (redirectCount >= 10) {
                TrackingEvent.TrackingEventDispatcher.fireEvents(
                    trackers,
                    err = VastErrorCode.WRAPPER_LIMIT
                )
                onError("Wrapper limit reached of 10 redirects. Too many Wrapper responses have been received with no InLine response")
                return null
            }

            val vastWrapper = ad.wrapper
            if (vastWrapper != null) {
                // The wrapper's error URLs join the shared list before recursing, so a failure
                // deeper in the chain fires them too.
                trackers.addAll(vastWrapper.errors)
                val vastTag = vastWrapper.adTagUri
                if (!vastTag.isNullOrEmpty()) {
                    redirectCount += 1
                    // The nested onError passes a message to the caller only when this wrapper is
                    // the last ad in the document; for earlier ads it is only logged, since a
                    // later ad may still succeed. The also block lowers redirectCount after the
                    // call returns, whatever its result.
                    loadVast(vastTag, trackers) { errorMessage ->
                        if (total == index + 1) {
                            onError(errorMessage)
                        } else {
                            SdkLogger.log("BMAS", errorMessage)
                        }
                    }.also { redirectCount -= 1 }?.let { resultState ->
                        resultState.impressionTrackers.addAll(vastWrapper.impressions)

                        vastWrapper.linearAds.forEach { linearAd ->
                            addInLineData(linearAd, resultState)
                        }

                        addAdVerifications(vastWrapper, resultState)

                        // If the deeper levels produced no companions, this wrapper's sized
                        // companions are used. Otherwise, wrapper companions without a resource
                        // add their click and creative-view trackers to every existing creative,
                        // and those with a resource are ignored.
                        if (resultState.creatives.isEmpty()) {
                            val creatives = vastWrapper.companionAds.let { companionAds ->
                                createCompanionAds(companionAds, trackers, resultState)
                            }

                            resultState.creatives.addAll(creatives)
                        } else {
                            resultState.creatives.forEach { creative ->
                                vastWrapper.companionAds.forEach { companionAd ->
                                    if (!companionAd.hasResource) {
                                        creative.clickTrackers.addAll(companionAd.clickTrackers)
                                        creative.creativeViewTrackers.addAll(companionAd.trackingEvents?.creativeViewTrackers ?: listOf())
                                    }
                                }
                            }
                        }

                        return resultState
                    }
                } else {
                    // A wrapper without an ad tag URI fires a wrapper error, and the loop moves on
                    // to the next ad.
                    TrackingEvent.TrackingEventDispatcher.fireEvents(
                        trackers,
                        err = VastErrorCode.GENERAL_WRAPPER_ERROR
                    )
                    val errorMessage = decorateErrorMessage(ErrorMessage.VAST_AD_TAG_URI_IS_EMPTY.message)
                    if (index == total - 1) {
                        onError(errorMessage)
                    } else {
                        SdkLogger.log("BMAS", errorMessage)
                    }
                }
            }
        }

        // Reached when no ad produced a state. At top level this is a validation error; inside a
        // wrapper chain, where redirectCount is above 0, it is reported as no ads in the response.
        var vastError = VastErrorCode.VAST_VALIDATION_ERROR
        var errorMessage = decorateErrorMessage(ErrorMessage.NO_AD_TAGS_PRESENT.message)
        if (redirectCount > 0) {
            vastError = VastErrorCode.NO_ADS_VAST_RESPONSE
            errorMessage = decorateErrorMessage(ErrorMessage.NO_VAST_RESPONSE.message)
        }

        // The document-level error URL fires once unless it is marked repeatable. It runs in its
        // own IO coroutine, so this call does not wait for the request.
        vastDoc.error?.also {
            if (!it.fired || it.repeatable) {
                it.fired = true

                CoroutineScope(Dispatchers.IO).launch {
                    triggerVastTracker(it, null, null, null, null, null, null, null, null, null, 0, vastError, null)
                }
            }
        }

        // Fires all collected error trackers, including those from enclosing wrappers.
        TrackingEvent.TrackingEventDispatcher.fireEvents(
            trackers,
            err = vastError
        )
        onError(errorMessage)

        return null
    }

    private suspend fun processInLine(
        inLine: VastAdContent,
        trackers: MutableList<TrackingEvent>,
        onError: (String) -> Unit
    ): AdState? {
        // The InLine's error URLs join the shared list, so any later failure here fires them
        // together with the wrappers' URLs.
        val state = AdState().apply {
            adSystem = inLine.adSystem
            impressionTrackers.addAll(inLine.impressions)
        }
        trackers.addAll(inLine.errors)

        // Only the first linear ad is handled, because every path through this body returns.
        inLine.linearAds.forEach { linearAd ->
            state.universalAdId = linearAd.universalAdId
            // An empty list means the ad had no media files at all; files with null URLs are
            // filtered out just below.
            if (linearAd.mediaFiles.isEmpty()) {
                TrackingEvent.TrackingEventDispatcher.fireEvents(
                    trackers, err = VastErrorCode.FILE_NOT_FOUND
                )
                onError(
                    decorateErrorMessage(ErrorMessage.MEDIA_FILES_NOT_FOUND.message)
                )
                return null
            }

            val mediaFiles = ArrayList(linearAd.mediaFiles.filter { it.url != null })

            // Tries to preload a video on the preloader's own dispatcher, then stops its thread
            // with quitSafely once the attempt finishes.
            val preloader = VideoPreloader(mediaFiles)

            val videoUri: Uri? = preloader.currentVideo?.let { video ->
                withContext(preloader.preloadDispatcher) { preloader.requestVideo(video) }
            }
            preloader.preloadThread.quitSafely()

            // A preloaded video URI wins; VPAID is only considered when no video was obtained.
            if (videoUri != null) {
                state.mediaUrl = videoUri.toString()
            } else {
                val maxHeight = ScreenSize.getCurrentHeight()
                val maxWidth = ScreenSize.getCurrentWidth()

                // Among VPAID JavaScript media files, the fold keeps the one with the lowest
                // ScoreUtils.score against the current screen size. On a tie the earlier file
                // stays. The first candidate seeds the fold because bestVpaid starts as null.
                val vpaid = mediaFiles.asSequence().filter {
                    it.apiFramework == "VPAID" && it.url != null && it.mimeType in VastResource.javascriptMimeTypes
                }.fold<MediaFile, MediaFile?>(null) { bestVpaid, curr ->
                    bestVpaid?.let {
                        return@fold if (ScoreUtils.score(curr.width, curr.height, maxHeight, maxWidth) < ScoreUtils.score(
                                bestVpaid.width,
                                bestVpaid.height,
                                maxHeight,
                                maxWidth
                            )
                        ) curr
                        else it
                    }
                    curr
                }
                val vpaidData = vpaid?.let { VpaidData(it.url!!) }
                vpaidData?.let {
                    it.adParameters = linearAd.adParameters
                    state.mediaUrl = it.url
                    state.vpaid = it
                }
            }

            // Reached when every media file had a null URL.
            if (mediaFiles.isEmpty()) {
                TrackingEvent.TrackingEventDispatcher.fireEvents(
                    trackers, linearAd.universalAdId,
                    inLine.adSystem, err = VastErrorCode.FILE_NOT_FOUND
                )

                onError(
                    decorateErrorMessage(ErrorMessage.MEDIA_FILE_URI_EMPTY.message)
                )

                return null
            }

            // Neither a preloaded video nor a VPAID file was found. The message lists the MIME
            // types of all media files, for example video/webm, video/ogg.
            if (state.mediaUrl == null) {
                TrackingEvent.TrackingEventDispatcher.fireEvents(
                    trackers, linearAd.universalAdId,
                    inLine.adSystem, err = VastErrorCode.WRONG_AD_TYPE_ERROR
                )

                onError(
                    decorateErrorMessage(
                        ErrorMessage.UNSUPPORTED_MEDIA_FILES.format(
                            linearAd.mediaFiles.map { it.mimeType }
                                .joinToString(separator = ", ")
                        )
                    )
                )
                return null
            }

            state.clickThroughUrl = linearAd.clickThroughUrl
            addInLineData(linearAd, state)

            createCompanionAds(inLine.companionAds, trackers, state).let { creatives ->
                state.creatives.addAll(creatives)
            }

            // Copies the whole shared list, so the state holds the error URLs of this InLine and
            // of every wrapper above it.
            state.errorTrackers.addAll(trackers)

            addAdVerifications(inLine, state)

            return state
        }

        // Only reached with no linear ads, since the loop above always returns on its first
        // element.
        if (inLine.linearAds.isEmpty()) {
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                trackers,
                null, inLine.adSystem,
                err = VastErrorCode.FILE_NOT_FOUND
            )
            onError(decorateErrorMessage(ErrorMessage.LINEAR_AD_NOT_FOUND.message))
        }

        return null
    }

    /**
     * Appends the current depth and ad index, for example "msg [Wrapper redirects count: 1; Ad tag
     * index: 0]".
     */
    private fun decorateErrorMessage(original: String) = "$original [Wrapper redirects count: $redirectCount; Ad tag index: " +
            "$adTagIndex]"

    /**
     * Keeps only companions of at least 300x250; each smaller or unsized one fires an
     * unable-to-display error and is logged. The rest become creatives grouped by resource type in
     * declaration order, so a companion carrying several resource kinds yields one creative per
     * kind.
     */
    private fun createCompanionAds(
        companionAds: List<CompanionAd>,
        trackers: MutableList<TrackingEvent>,
        adState: AdState
    ): ArrayList<CompanionCreative> {
        val resultCreatives = ArrayList<CompanionCreative>()
        val desiredCompanions = ArrayList<CompanionAd>()

        companionAds.forEach { companion ->
            val cWidth = companion.width
            val cHeight = companion.height

            if (cWidth != null && cHeight != null && cWidth >= 300 && cHeight >= 250) {
                desiredCompanions.add(companion)
            } else {
                TrackingEvent.TrackingEventDispatcher.fireEvents(
                    trackers,
                    err = VastErrorCode.UNABLE_TO_DISPLAY_COMPANION
                )
                SdkLogger.log(
                    "BMAS",
                    decorateErrorMessage(
                        ErrorMessage.WRONG_COMPANION_AD_SIZE.format(
                            300, 250,
                            companion.width, companion.height
                        )
                    )
                )
            }
        }

        ResourceType.values().forEach { resourceType ->
            desiredCompanions.forEach { companion ->
                val cWidth = companion.width!!
                val cHeight = companion.height!!
                val creativeResource = companion.creativeResource
                val (companionResource, companionResourceType) = when (resourceType) {
                    ResourceType.IFRAME_RESOURCE -> {
                        creativeResource.iFrameResource to StaticResourceType.NONE
                    }
                    ResourceType.HTML_RESOURCE -> {
                        creativeResource.htmlResource to StaticResourceType.NONE
                    }
                    // Same MIME rule as for icons: only image or JavaScript types give a URL, and
                    // any other type gives no creative.
                    ResourceType.STATIC_RESOURCE -> {
                        val staticMimeType = creativeResource.mimeType
                        val url = when (staticMimeType) {
                            in VastResource.imageMimeTypes, in VastResource.javascriptMimeTypes -> {
                                creativeResource.staticResource
                            }
                            else -> null
                        }
                        val type = when (staticMimeType) {
                            in VastResource.imageMimeTypes -> StaticResourceType.IMAGE
                            else -> StaticResourceType.JAVASCRIPT
                        }
                        url to type
                    }
                }

                val vastResource = companionResource?.let {
                    StaticResource(
                        it,
                        resourceType,
                        companionResourceType,
                        cWidth,
                        cHeight
                    )
                }

                // A companion with no resource of this type yields nothing in this pass.
                if (vastResource != null) {
                    CompanionCreative(
                        companion.width!!,
                        companion.height!!,
                        vastResource,
                        companion.clickThroughUrl,
                        companion.clickTrackers,
                        companion.trackingEvents?.creativeViewTrackers?.toList() ?: listOf(), adState
                    ).also { resultCreatives.add(it) }
                }
            }
        }

        return resultCreatives
    }
}
