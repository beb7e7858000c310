/*
 * Wraps the Play Billing client for a Cordova bridge through one shared instance, which initialize
 * must set up before anything else. Each public entry point launches a coroutine that first awaits
 * connect, then queries product details, active subscriptions or owned purchases, or starts a
 * purchase. Product details from the store are cached in two lists, and purchase lookups read
 * these before asking the store again. Purchase results come back through onPurchasesUpdated,
 * which sends unacknowledged purchases to validation and reports failures to the CallbackContext
 * of the latest purchase request. Owned purchases found by finishedTransactions are offered in a
 * dialog that either validates them or, after a second warning, consumes them and logs them as
 * ignored.
 */
package com.fenrivel.base.store

import android.app.Activity
import android.content.Context
import app.attribution.AttributionApi
import co.tamatem.vipbaloot.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.store.extensions.buildPurchaseParams
import com.fenrivel.base.store.extensions.consumePurchase
import com.fenrivel.base.store.extensions.fetchActiveSubscriptions
import com.fenrivel.base.store.extensions.initiatePurchase
import com.fenrivel.base.store.extensions.querySkuDetails
import com.fenrivel.base.store.extensions.reportError
import com.fenrivel.base.store.extensions.sendProductDetails
import com.fenrivel.base.store.extensions.sendPurchaseLog
import com.fenrivel.base.store.extensions.sendStoredProducts
import com.fenrivel.base.store.extensions.trackPurchaseEvents
import com.fenrivel.base.store.extensions.validatePurchase
import com.fenrivel.utils.helpers.AlertHelper
import com.fenrivel.utils.helpers.AppSettings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import logging.log
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Registers itself as the purchases listener of its own billing client in initialize, so every
 * purchase flow result arrives at onPurchasesUpdated here.
 */
class Store : PurchasesUpdatedListener {

    /**
     * Built in initialize; until then every use of these lateinit fields throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var activity: Activity
    private lateinit var context: Context
    /**
     * Assigned only in buyInAppProduct, so onPurchasesUpdated always reports to the callback of
     * the most recent purchase request.
     */
    private lateinit var callbackContext: CallbackContext
    /**
     * The in-app product last chosen in buyInAppProduct, used for purchase event tracking in
     * onPurchasesUpdated; subscription purchases leave it unchanged.
     */
    private var selectedProduct: ProductDetails? = null

    // Serialises connection attempts so only one connection is started at a time
    private val mutex = Mutex()
    /**
     * Resolved from Koin only when analytics.value is first read in onPurchasesUpdated.
     */
    private val analytics: Lazy<AttributionApi> = KoinJavaComponent.inject(AttributionApi::class.java)

    /**
     * storeProducts replaces these lists with new instances, so a reference taken earlier does not
     * see later additions.
     */
    var inAppProducts: MutableList<ProductDetails> = ArrayList()
        private set
    var subscriptionProducts: MutableList<ProductDetails> = ArrayList()
        private set

    /**
     * Built once and returned by connect whenever the client is already ready, so no new setup
     * round trip is made.
     */
    private val alreadyConnectedResult = BillingResult.newBuilder()
        .setResponseCode(BillingClient.BillingResponseCode.OK)
        .setDebugMessage("Billing client is already connected")
        .build()


    /**
     * True only when connect yields an OK response code.
     */
    private suspend fun ensureConnected(): Boolean = connect(billingClient).responseCode == BillingClient.BillingResponseCode.OK


    /**
     * Linear search by exact product id; the first match goes to onFound, otherwise onNotFound
     * runs once.
     */
    private fun findInAppProduct(
        productId: String,
        onFound: (ProductDetails) -> Unit,
        onNotFound: () -> Unit
    ) {
        val product = inAppProducts.firstOrNull { it.productId == productId }
        if (product != null) {
            onFound(product)
        } else {
            onNotFound()
        }
    }

    // Subscriptions are looked up by group (their product id) and matched by offer tag
    private fun findSubscriptionOffer(
        productId: String,
        group: String,
        onFound: (ProductDetails) -> Unit,
        onNotFound: () -> Unit
    ) {
        // Products whose subscriptionOfferDetails is null are skipped. Example: productId
        // "gold_monthly" with group "gold" matches a cached product with id "gold" that has an
        // offer tagged "gold_monthly".
        subscriptionProducts.forEach { product ->
            if (product.productId == group) {
                product.subscriptionOfferDetails?.forEach { offer ->
                    if (offer.offerTags.any { it == productId }) {
                        onFound(product)
                        // Returns from findSubscriptionOffer itself, not just the lambda, so
                        // onNotFound below is skipped once a match is found.
                        return
                    }
                }
            }
        }
        onNotFound()
    }

    /**
     * Reads purchaseDataList, signatureList and ownedSkus at the same index i, so all three must
     * have been filled in the same order.
     */
    private fun finishPurchases(
        ownedSkus: ArrayList<String>,
        purchaseDataList: ArrayList<String>,
        signatureList: ArrayList<String>,
        callbackContext: CallbackContext
    ) {
        // Each purchase has its own try, so one unparsable entry reports FailedToInitiatePurchase
        // and the loop goes on to the next.
        for (i in purchaseDataList.indices) {
            try {
                val purchaseData = purchaseDataList[i]
                val purchaseJson = JSONObject(purchaseData)
                val token = purchaseJson.getString("purchaseToken")
                val signature = signatureList[i]

                // The transaction id comes from the first source present: the account id field of
                // the purchase JSON, then developerPayload, then the transactionId stored in
                // AppSettings.initiatedPurchase.
                if (purchaseJson.has("obfuscatedAccountId")) {
                    val transactionId = purchaseJson.getString("obfuscatedAccountId")
                    billingClient.validatePurchase(purchaseData, ownedSkus[i], signature, token, transactionId, activity, context, callbackContext)
                } else if (purchaseJson.has("developerPayload")) {
                    val transactionId = purchaseJson.getString("developerPayload")
                    billingClient.validatePurchase(purchaseData, ownedSkus[i], signature, token, transactionId, activity, context, callbackContext)
                } else {
                    try {
                        val initiatedPurchase = JSONObject(AppSettings.initiatedPurchase)
                        val transactionId = initiatedPurchase.getString("transactionId")
                        billingClient.validatePurchase(purchaseData, ownedSkus[i], signature, token, transactionId, activity, context, callbackContext)
                    } catch (e: Exception) {
                        // When no stored transaction id can be parsed, the purchase is consumed
                        // with the flag false instead of being validated.
                        billingClient.consumePurchase(token, ownedSkus[i], purchaseData, false, activity, context, callbackContext)
                    }
                }
            } catch (e: Exception) {
                context.reportError(Error.FailedToInitiatePurchase, callbackContext)
            }
        }
    }


    /**
     * In-app items are queried by product id, subscriptions by group, and the subscription product
     * ids are kept separately for the response.
     */
    private fun getProductsSkus(
        list: List<InAppProduct>,
        callbackContext: CallbackContext
    ) {
        val inAppProductList = list
            .filter { it.type == BillingClient.ProductType.INAPP }
            .map { it.product.id }

        // mapNotNull drops subscription entries without a group, and distinct stops the same group
        // from being queried twice.
        val subsInAppProductGroups = list
            .filter { it.type == BillingClient.ProductType.SUBS }
            .mapNotNull { it.group }
            .distinct()

        val subsInAppProductIds = list
            .filter { it.type == BillingClient.ProductType.SUBS }
            .map { it.product.id }
            .distinct()

        // The subscription query runs inside the in-app callback, so the single response goes out
        // only after both results are cached.
        billingClient.querySkuDetails(
            type = BillingClient.ProductType.INAPP,
            skuIdsList = inAppProductList
        ) { consumableProducts ->
            storeProducts(consumableProducts, BillingClient.ProductType.INAPP)
            // With no subscription groups, only the in-app cache is sent, without subscription
            // ids.
            if (subsInAppProductGroups.isEmpty()) {
                callbackContext.sendProductDetails(
                    productList = inAppProducts,
                    context = context
                )
            } else {
                billingClient.querySkuDetails(
                    type = BillingClient.ProductType.SUBS,
                    skuIdsList = subsInAppProductGroups
                ) { subscriptions ->
                    storeProducts(subscriptions, BillingClient.ProductType.SUBS)
                    // Built from the caches rather than this call's results, so products stored by
                    // earlier calls are included as well.
                    val allProducts = ArrayList<ProductDetails>().apply {
                        addAll(inAppProducts)
                        addAll(subscriptionProducts)
                    }
                    callbackContext.sendProductDetails(
                        productList = allProducts,
                        context = context,
                        subscriptionProductIds = subsInAppProductIds
                    )
                }
            }
        }
    }

    /**
     * The launch response code only tells whether the billing UI started; the outcome of the
     * purchase itself arrives later in onPurchasesUpdated.
     */
    private fun openBuyPopUp(
        product: ProductDetails,
        transactionId: String,
        productId: String,
        previousGroup: String?,
        strategy: String?,
        callbackContext: CallbackContext
    ) {
        // Exceptions from building the params or launching the flow are reported as
        // FailedToMakePurchase rather than thrown.
        try {
            billingClient.buildPurchaseParams(
                context = context,
                callbackContext = callbackContext,
                product = product,
                transactionId = transactionId,
                basePlan = productId,
                activeSubscriptionId = previousGroup,
                strategy = strategy
            ) { flowParams ->
                val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
                context.log("launchBillingFlow responseCode $responseCode")
                // Any non-OK launch code ends this request with FailedToMakePurchase.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    context.reportError(Error.FailedToMakePurchase, callbackContext)
                }
            }
        } catch (e: Exception) {
            context.reportError(Error.FailedToMakePurchase, callbackContext)
        }
    }

    /**
     * Posts the second, ignore-warning dialog to the UI thread of the stored activity.
     */
    private fun showIgnoreWarning(
        purchaseDataList: ArrayList<String>,
        ownedSkus: ArrayList<String>,
        callbackContext: CallbackContext
    ) {
        activity.runOnUiThread {
            showIgnoreWarningDialog(purchaseDataList, ownedSkus, callbackContext)
        }
    }

    /**
     * Only the Ignore button has an action; Cancel gets a null runnable, so cancelling consumes
     * nothing and leaves the purchases owned.
     */
    private fun showIgnoreWarningDialog(
        purchaseDataList: ArrayList<String>,
        ownedSkus: ArrayList<String>,
        callbackContext: CallbackContext
    ) {
        val alertTitle = context.resources.getString(R.string.alert_title_Warning)
        val alertMessage = context.resources.getString(R.string.alert_message_IgnoreWarning)
        val alertBtnIgnore = context.resources.getString(R.string.alert_button_Ignore)
        val runnableIgnore = Runnable { onIgnoreConfirmed(purchaseDataList, ownedSkus, callbackContext) }
        val alertBtnCancel = context.resources.getString(R.string.alert_button_Cancel)
        AlertHelper.showAlert(alertTitle, alertMessage, alertBtnIgnore, runnableIgnore, alertBtnCancel, null, activity, activity.isFinishing)
    }

    private fun onIgnoreConfirmed(purchaseDataList: ArrayList<String>, ownedSkus: ArrayList<String>, callbackContext: CallbackContext) {
        ignorePurchases(purchaseDataList, ownedSkus, callbackContext)
        context.log("Purchase ignored!")
    }

    /**
     * A second caller waits on the mutex until the first attempt completes, then sees isReady and
     * gets alreadyConnectedResult instead of starting another connection. The unlock sits in
     * finally, so the lock is released even if startConnection throws or the coroutine is
     * cancelled.
     */
    suspend fun connect(billingClient: BillingClient): BillingResult {
        mutex.lock()
        try {
            if (billingClient.isReady) {
                return alreadyConnectedResult
            } else {
                return startConnection(billingClient)
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Turns the listener callback into a suspend call that resumes once, with the setup result
     * from onBillingSetupFinished.
     */
    private suspend fun startConnection(billingClient: BillingClient): BillingResult {
        return suspendCoroutine { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    context.log("billing connection result = $billingResult")
                    continuation.resume(billingResult)
                }

                // Does not resume the coroutine; a new connection is started the next time connect
                // finds isReady false.
                override fun onBillingServiceDisconnected() {
                    context.log("billing disconnected")
                }
            })
        }
    }

    /**
     * The lists start empty here and are filled inside the query callback, in onUnfinishedQueried.
     */
    private fun queryUnfinishedTransactions(callbackContext: CallbackContext) {
        context.log("Checking for unfinished transactions")
        try {
            val purchaseDataList = ArrayList<String>()
            val signatureList = ArrayList<String>()
            val ownedSkus = ArrayList<String>()

            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            ) { result, list ->
                onUnfinishedQueried(purchaseDataList, callbackContext, ownedSkus, signatureList, result, list)
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the query are caught here; a failed query
            // result is handled in onUnfinishedQueried.
            context.reportError(Error.FailedToInitialiseStore, callbackContext)
            e.printStackTrace()
        }
    }

    private fun onUnfinishedQueried(
        purchaseDataList: ArrayList<String>,
        callbackContext: CallbackContext,
        ownedSkus: ArrayList<String>,
        signatureList: ArrayList<String>,
        result: BillingResult,
        list: MutableList<Purchase>
    ) {
        val responseCode = result.responseCode
        // A non-OK query reports FailedToInitialiseStore. With OK and no purchases, success is
        // sent at once; otherwise the callback waits for the dialog choice.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            list.forEach { purchase ->
                ownedSkus.addAll(purchase.products)
                signatureList.add(purchase.signature)
                purchaseDataList.add(purchase.originalJson)
            }
            if (purchaseDataList.isNotEmpty()) {
                context.log("There are unfinished transactions")
                // The dialog is posted to the activity's UI thread.
                activity.runOnUiThread {
                    showUnfinishedDialog(ownedSkus, purchaseDataList, signatureList, callbackContext)
                }
            } else {
                callbackContext.success()
                context.log("There are no unfinished transactions")
            }
        } else {
            context.reportError(Error.FailedToInitialiseStore, callbackContext)
        }
    }

    /**
     * Complete hands every listed purchase to finishPurchases; Ignore opens the warning dialog
     * first, so nothing is consumed on a single tap.
     */
    private fun showUnfinishedDialog(
        ownedSkus: ArrayList<String>,
        purchaseDataList: ArrayList<String>,
        signatureList: ArrayList<String>,
        callbackContext: CallbackContext
    ) {
        val alertTitle = context.resources.getString(R.string.alert_title_UnfinishedTransaction)
        val alertMessage = context.resources.getString(R.string.alert_message_UnfinishedTransaction)
        val alertBtnComplete = context.resources.getString(R.string.alert_message_Complete)
        val runnableComplete = Runnable { onUnfinishedConfirmed(ownedSkus, purchaseDataList, signatureList, callbackContext) }
        val alertBtnIgnore = context.resources.getString(R.string.alert_button_Ignore)
        val runnableIgnore = Runnable { onUnfinishedIgnored(purchaseDataList, ownedSkus, callbackContext) }
        AlertHelper.showAlert(alertTitle, alertMessage, alertBtnComplete, runnableComplete, alertBtnIgnore, runnableIgnore, activity, activity.isFinishing)
    }

    private fun onUnfinishedConfirmed(ownedSkus: ArrayList<String>, purchaseDataList: ArrayList<String>, signatureList: ArrayList<String>, callbackContext: CallbackContext) {
        finishPurchases(ownedSkus, purchaseDataList, signatureList, callbackContext)
    }

    private fun onUnfinishedIgnored(purchaseDataList: ArrayList<String>, ownedSkus: ArrayList<String>, callbackContext: CallbackContext) {
        showIgnoreWarning(purchaseDataList, ownedSkus, callbackContext)
    }

    /**
     * Consumes each purchase with the flag true and logs it to the server as ignored.
     */
    private fun ignorePurchases(
        purchaseDataList: ArrayList<String>,
        ownedSkus: ArrayList<String>,
        callbackContext: CallbackContext
    ) {
        for (i in purchaseDataList.indices) {
            try {
                // A purchase whose JSON lacks purchaseToken throws here, so it is neither consumed
                // nor logged, and only a stack trace is printed.
                val token = JSONObject(purchaseDataList[i]).getString("purchaseToken")
                billingClient.consumePurchase(
                    token,
                    ownedSkus[i],
                    purchaseDataList[i],
                    true,
                    activity,
                    context,
                    callbackContext
                )
                // Logged right after the consumePurchase call returns, with no error code and the
                // raw purchase JSON.
                sendPurchaseLog(context, ServerLogMessage.STORE_PURCHASE_IGNORED, null, purchaseDataList[i])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Adds the products to the cached list, keeping the first entry per product id
    private fun storeProducts(list: List<ProductDetails>, type: String) {
        if (type == BillingClient.ProductType.INAPP) {
            this.inAppProducts.addAll(list)
            // distinctBy keeps the first occurrence, so an entry already cached wins over a newer
            // one with the same id: cache [a1] plus [a2, b] becomes [a1, b].
            this.inAppProducts = this.inAppProducts.distinctBy { it.productId }.toMutableList()
        } else {
            this.subscriptionProducts.addAll(list)
            this.subscriptionProducts = this.subscriptionProducts.distinctBy { it.productId }.toMutableList()
        }
    }

    private fun buyInAppProduct(
        storeId: String,
        type: String,
        itemId: String,
        productId: String,
        receiverId: String,
        exchangeData: com.google.gson.JsonObject?,
        group: String?,
        previousGroup: String?,
        strategy: String?,
        callbackContext: CallbackContext
    ) {
        // Set before any lookup so that onPurchasesUpdated and the error paths report to this
        // request.
        this.callbackContext = callbackContext

        // Product not cached yet: query it, cache it and retry the purchase
        val onNotFound = {
            billingClient.querySkuDetails(
                type = type,
                skuIdsList = listOf(productId)
            ) { products ->
                if (products.isEmpty()) {
                    // An empty query result ends the request here; the retry below runs only after
                    // the returned products are cached.
                    context.reportError(Error.FailedToMakePurchase, callbackContext)
                } else {
                    storeProducts(products, type)
                    buyInAppProduct(
                        storeId = storeId,
                        type = type,
                        itemId = itemId,
                        productId = productId,
                        receiverId = receiverId,
                        exchangeData = exchangeData,
                        group = group,
                        previousGroup = previousGroup,
                        strategy = strategy,
                        callbackContext = callbackContext
                    )
                }
            }
        }

        // Subscriptions go straight to the billing flow with an empty transaction id; in-app
        // products first get one from initiatePurchase.
        if (type == BillingClient.ProductType.SUBS) {
            // For subscriptions productId is passed as basePlan and previousGroup as
            // activeSubscriptionId; selectedProduct is left unchanged.
            findSubscriptionOffer(
                productId = productId,
                group = group ?: "",
                onFound = { product ->
                    openBuyPopUp(
                        product = product,
                        transactionId = "",
                        productId = productId,
                        previousGroup = previousGroup,
                        strategy = strategy,
                        callbackContext = callbackContext
                    )
                },
                onNotFound = onNotFound
            )
        } else {
            // selectedProduct is set before initiatePurchase so onPurchasesUpdated can track this
            // product, and the billing UI opens only once onSuccess supplies a transaction id.
            findInAppProduct(
                productId = productId,
                onFound = { product ->
                    selectedProduct = product
                    initiatePurchase(
                        context = context,
                        callbackContext = callbackContext,
                        product = product,
                        storeId = storeId,
                        itemId = itemId,
                        receiverId = receiverId,
                        exchangeData = exchangeData,
                        onSuccess = { transactionId ->
                            openBuyPopUp(
                                product = product,
                                transactionId = transactionId,
                                productId = "",
                                previousGroup = "",
                                strategy = "",
                                callbackContext = callbackContext
                            )
                        },
                        onFail = {}
                    )
                },
                onNotFound = onNotFound
            )
        }
    }

    /**
     * Runs on GlobalScope so the bridge call returns at once; the outcome reaches callbackContext
     * later, from the purchase query callback or the dialog.
     */
    fun finishedTransactions(callbackContext: CallbackContext) {
        GlobalScope.launch {
            // The connection attempt finishes before the purchase query starts, since
            // ensureConnected suspends until setup completes.
            ensureConnected()
            queryUnfinishedTransactions(callbackContext)
        }
    }

    /**
     * Each call appends to the cached lists through storeProducts instead of replacing them.
     */
    fun get(
        inAppProducts: List<InAppProduct>,
        callbackContext: CallbackContext
    ) {
        GlobalScope.launch {
            ensureConnected()
            getProductsSkus(inAppProducts, callbackContext)
        }
    }

    /**
     * Connects first, then leaves the subscription lookup and its reply to the
     * fetchActiveSubscriptions extension.
     */
    fun getActiveSubscriptions(callbackContext: CallbackContext) {
        GlobalScope.launch {
            ensureConnected()
            billingClient.fetchActiveSubscriptions(
                context = context,
                callbackContext = callbackContext
            )
        }
    }

    /**
     * Must run before every other method, since it sets the lateinit fields. setListener(this)
     * routes purchase flow results to onPurchasesUpdated.
     */
    fun initialize(activity: Activity, context: Context) {
        this.activity = activity
        this.context = context
        this.billingClient = BillingClient
            .newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    /**
     * Public purchase entry point: connects on a background coroutine, then hands over to
     * buyInAppProduct with the same arguments.
     */
    fun processBuyInAppProduct(
        storeId: String,
        type: String,
        itemId: String,
        productId: String,
        receiverId: String,
        exchangeData: com.google.gson.JsonObject?,
        group: String?,
        previousGroup: String?,
        strategy: String?,
        callbackContext: CallbackContext
    ) {
        GlobalScope.launch {
            ensureConnected()
            buyInAppProduct(
                storeId = storeId,
                type = type,
                itemId = itemId,
                productId = productId,
                receiverId = receiverId,
                exchangeData = exchangeData,
                group = group,
                previousGroup = previousGroup,
                strategy = strategy,
                callbackContext = callbackContext
            )
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Cleared first, before any branch or exception, so the in-progress flag is reset whatever
        // the outcome.
        UIActivity.purchaseInProgress = false
        try {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Handled per purchase: an acknowledged one only triggers sendStoredProducts,
                    // an unacknowledged one is tracked and then validated.
                    purchases?.forEach { purchase ->
                        if (purchase.isAcknowledged) {
                            callbackContext.sendStoredProducts()
                        } else {
                            // Uses the account id from the purchase's account identifiers when
                            // present, otherwise developerPayload.
                            val transactionId = purchase.accountIdentifiers?.obfuscatedAccountId ?: purchase.developerPayload
                            val signature = purchase.signature
                            val orderId = purchase.orderId
                            // Only the first product id of the purchase is passed on as the sku.
                            val sku = purchase.products[0]
                            val purchaseToken = purchase.purchaseToken
                            val purchaseData = purchase.originalJson

                            // Tracking runs only when an in-app product was selected through
                            // buyInAppProduct; a null orderId is sent as an empty string.
                            selectedProduct?.let { product ->
                                product.trackPurchaseEvents(
                                    context = context,
                                    attributionManager = analytics.value,
                                    purchaseOrderId = orderId ?: "",
                                    purchaseData = purchaseData,
                                    dataSignature = signature,
                                    transactionId = transactionId
                                )
                            }
                            context.log("User charged but item not consumed yet: $sku")
                            billingClient.validatePurchase(
                                purchaseData = purchaseData,
                                purchaseProductId = sku,
                                signature = signature,
                                purchaseToken = purchaseToken,
                                transactionId = transactionId,
                                activity = activity,
                                context = context,
                                callbackContext = callbackContext
                            )
                        }
                    }
                }

                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    // Cancellation is logged and reported with its own error, separate from every
                    // other non-OK code, which falls through to the branch below.
                    sendPurchaseLog(context, ServerLogMessage.STORE_PURCHASE_CANCELLED, Error.PurchaseCancelled, "")
                    context.reportError(Error.PurchaseCancelled, callbackContext)
                }

                else -> {
                    sendPurchaseLog(context, ServerLogMessage.STORE_PURCHASE_FAILED, Error.FailedToMakePurchase, "")
                    context.reportError(Error.FailedToMakePurchase, callbackContext)
                }
            }
        } catch (e: Exception) {
            // Any exception while handling the result is logged and reported like a failed
            // purchase.
            e.printStackTrace()
            sendPurchaseLog(context, ServerLogMessage.STORE_PURCHASE_FAILED, Error.FailedToMakePurchase, "")
            context.reportError(Error.FailedToMakePurchase, callbackContext)
        }
    }

    companion object {
        /**
         * One shared instance; the private setter stops other code from replacing it.
         */
        var instance = Store()
            private set
    }
}
