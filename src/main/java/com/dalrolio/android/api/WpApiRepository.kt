/*
 * Connects a remote API client to local DAO tables and a datastore, and serves app data mostly by
 * observing the database. The list getters first start a throttled fetch of app data, which writes
 * categories, edits and products into the DAOs and the user into the datastore. The Flowables they
 * return watch those tables, so fetched data reaches subscribers through database emissions rather
 * than from the fetch itself. lastAppDataLoadTimestamp is the shared state that throttles fetches,
 * and logout clears it so the next list request fetches again.
 */
package com.dalrolio.android.api

import android.content.Context

import com.dalrolio.android.analytics.AnalyticsManager
import com.dalrolio.android.analytics.AppLoginTracker
import com.dalrolio.android.analytics.VideoDownloadTracker
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.database.CategoryDao
import com.dalrolio.android.models.database.DownloadedItemDao
import com.dalrolio.android.models.database.EditDao
import com.dalrolio.android.models.database.ProductDao
import com.dalrolio.android.models.wp.MblAppData
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.WpUser
import com.dalrolio.android.services.VideoDeleteService

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy

import java.util.Date
import java.util.concurrent.TimeUnit

class WpApiRepository(
    private val analyticsManager: AnalyticsManager,
    internal val categoryDao: CategoryDao,
    private val datastore: Datastore,
    private val downloadedItemDao: DownloadedItemDao,
    internal val editDao: EditDao,
    internal val productDao: ProductDao,
    private val wpClient: WpApi
) {

    /**
     * Null until the first successful fetch. A null value counts as 0 in getAppData, so the
     * elapsed time is huge and the first call always fetches.
     */
    private var lastAppDataLoadTimestamp: Long? = null
    /**
     * Five minutes converted to 300000 ms.
     */
    private val APP_DATA_RELOAD_PERIOD_MS: Long = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES)

    /*
     * In-database methods
     * These provide database access for client-requested types of objects.
     */
    fun createDownloadedItem(downloadedItem: DownloadedItem) {
        downloadedItemDao.insertDownloadedItem(downloadedItem)
    }

    fun deleteDownloadedItemByVideoId(videoId: String) {
        downloadedItemDao.deleteDownloadedItemByVideoId(videoId)
    }

    /**
     * The delete runs only when the Completable is subscribed, and any exception goes to onError
     * instead of being thrown.
     */
    fun deleteDownloadItemsAll(): Completable = Completable.create {
        try {
            downloadedItemDao.deleteAll()
            it.onComplete()
        } catch (t: Exception) {
            it.onError(t)
        }
    }

    fun forceGetAppData(): Completable {
        // Completes once the fetch is stored, or fails with its error. With no user, nothing is
        // fetched.
        return datastore.user?.let { getAppData(it.id, forceRefresh = true) } ?: Completable.complete()
    }

    fun getDownloadedItems() = downloadedItemDao.getAllDownloadedItems()

    fun getDownloadedItemByDownloadId(downloadId: Long) = downloadedItemDao.getDownloadedItemByDownloadId(downloadId)

    fun getDownloadedItemsByEditId(editId: Long) = downloadedItemDao.getDownloadedItemsByEditId(editId)

    fun getDownloadedItemsByProductId(productId: Long) = downloadedItemDao.getDownloadedItemsByProductId(productId)

    fun getEditById(editId: Long): Flowable<MblEdit> = editDao.getEditById(editId)

    fun getEditList(): Flowable<List<MblEdit>> {
        val user = datastore.user ?: return returnEmptyFlowable(listOf())
        // The fetch is started and not awaited, and its errors are only logged. Edits it stores
        // arrive through the getAllEdits emission below.
        getAppData(user.id).subscribeBy(onError = { t -> DalroLioApp.logThrowable(t) })

        // Skips only the first emission, and only when it is empty. On a fresh install the empty
        // table is not shown before the fetch fills it; every later emission passes, empty or not.
        var sendEmptyNext = false
        return Flowable.create(
            { flowableEmitter ->
                // Set on the emitter, so disposing the returned Flowable ends the observation.
                flowableEmitter.setDisposable(editDao.getAllEdits().subscribeBy(
                    onError = { t -> flowableEmitter.onError(t) },
                    onComplete = { flowableEmitter.onComplete() },
                    onNext = { editArray ->
                        if (editArray.isNotEmpty() || sendEmptyNext) {
                            // Copies the emitted array into a List.
                            flowableEmitter.onNext(editArray.toList())
                        }
                        sendEmptyNext = true
                    }
                ))
            },
            BackpressureStrategy.BUFFER
        )
    }

    fun getProductById(productId: Long): Flowable<MblProduct> = productDao.getProductById(productId)

    fun getProductList(): Flowable<List<MblProduct>> {
        // With no user, the caller gets one empty list and then completion, and no fetch starts.
        val user = datastore.user ?: return returnEmptyFlowable(listOf())
        getAppData(user.id).subscribeBy(onError = { t -> DalroLioApp.logThrowable(t) })

        var sendEmptyNext = false
        // combineLatest pairs each emission of either table with the latest of the other. Products
        // whose categoryId matches no category keep their existing categorySortOrder and
        // categoryTitle.
        return Flowable.create(
            { flowableEmitter ->
                flowableEmitter.setDisposable(Flowable.combineLatest(categoryDao.getAllCategories(),
                    productDao.getAllProducts(),
                    BiFunction { categories, products ->
                        products.forEach { product ->
                            categories
                                .firstOrNull { category ->
                                    category.categoryId == product.categoryId
                                }
                                ?.also { category ->
                                    product.categorySortOrder = category.sortOrder
                                    // This mutates the product objects the DAO emitted, in place.
                                    product.categoryTitle = category.categoryTitle
                                }
                        }
                        // Sorts by category order first and then by product order. For example,
                        // (cat 1, sort 2), (cat 1, sort 1) and (cat 0, sort 5) end up as (0,5),
                        // (1,1), (1,2).
                        return@BiFunction products.sortedWith(
                            compareBy(
                                { it.categorySortOrder },
                                { it.sortOrder })
                        )
                    }
                ).subscribeBy(
                    onError = { t -> flowableEmitter.onError(t) },
                    onComplete = { flowableEmitter.onComplete() },
                    onNext = { productList ->
                        if (productList.isNotEmpty() || sendEmptyNext) {
                            flowableEmitter.onNext(productList)
                        }
                        sendEmptyNext = true
                    }
                ))
            },
            BackpressureStrategy.BUFFER
        )
    }

    /*
     * Pure API convenience methods
     */
    fun getUser(): Single<WpUser> = wpClient.getUser()

    /**
     * Steps run in order. If one throws, the later ones are skipped and the error goes to the
     * subscriber.
     */
    fun logout(context: Context): Completable = Completable.create {
        try {
            VideoDeleteService.startAllRemove(context)

            categoryDao.deleteAll()
            productDao.deleteAll()
            editDao.deleteAll()
            downloadedItemDao.deleteAll()

            datastore.logout()
            // Cleared so that the next user's first list request fetches at once instead of
            // waiting out the throttle window.
            lastAppDataLoadTimestamp = null

            it.onComplete()
        } catch (t: Exception) {
            it.onError(t)
        }
    }

    /*
     * Model object updaters
     */
    fun updateDownloadedItem(downloadedItem: DownloadedItem) {
        downloadedItemDao.updateDownloadedItem(downloadedItem)

        // Only updates with the completed status log an analytics event, and each such update logs
        // again.
        if (downloadedItem.downloadStatus == DownloadedItem.DOWNLOAD_STATUS_COMPLETED) {
            analyticsManager.logEvent(VideoDownloadTracker(downloadedItem))
        }
    }

    /*
     * Private methods
     */
    /**
     * Fetches and stores the app data; the Completable fails with the fetch's error. Callers
     * subscribe to it.
     */
    private fun getAppData(userId: Int, forceRefresh: Boolean = false): Completable {
        val now = Date()
        if (!forceRefresh) {
            // For example, a load 3 minutes ago gives a delta of 180000, which is at most 300000,
            // so no fetch happens. forceRefresh bypasses this check.
            val delta = now.time - (lastAppDataLoadTimestamp ?: 0L)
            if (delta <= APP_DATA_RELOAD_PERIOD_MS) {
                return Completable.complete()
            }
        }

        // The timestamp is set only after persisting succeeds, so a failed fetch does not start
        // the throttle window. Persisting runs on whichever thread the Single emits on.
        return wpClient.getAppData(userId).doOnSuccess { response ->
                persistAppDataLocally(response)
                lastAppDataLoadTimestamp = Date().time
            }.ignoreElement()
    }

    private fun persistAppDataLocally(response: MblAppData) {
        // A null list from the response is passed to the DAO as an empty list.
        val categories = response.categories ?: listOf()
        val edits = response.edits ?: listOf()
        val user = response.user
        val products = response.products ?: listOf()

        categoryDao.updateAllCategories(categories.toMutableList())
        editDao.updateAllEdits(edits.toMutableList())
        productDao.updateAllProducts(products.toMutableList())

        // The return inside apply exits persistAppDataLocally. An existing user is replaced
        // without a login event, and only when no user was stored is the login logged.
        datastore.mblUser?.apply {
            // current user is present
            datastore.mblUser = user
            return
        }

        // this is our initial login
        datastore.mblUser = user
        analyticsManager.logEvent(AppLoginTracker(user))
    }

    /**
     * Emits the item if it is non-null, then completes. With null it only completes.
     */
    private fun <T> returnEmptyFlowable(onNextItem: T? = null): Flowable<T> {
        return Flowable.create(
            { flowableEmitter ->
                onNextItem?.apply {
                    flowableEmitter.onNext(this)
                }
                flowableEmitter.onComplete()
            },
            BackpressureStrategy.BUFFER
        )
    }
}
