/*
 * Koin module giving one shared MaxAdsModule instance, resolvable as AdsManager.
 */
package com.fenrivel.external.ads.di

import advertising.AdsManager
import com.fenrivel.external.ads.MaxAdsModule
import org.koin.dsl.bind
import org.koin.dsl.module

val AdsModule = module {
    single { MaxAdsModule() } bind AdsManager::class
}
