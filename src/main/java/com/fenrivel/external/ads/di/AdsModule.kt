/*
 * Registers one shared AdsManager in Koin that can also be injected as AdsService.
 */
package com.fenrivel.external.ads.di

import com.fenrivel.external.ads.core.AdsService
import org.koin.dsl.bind
import org.koin.dsl.module
import sdk.ads.manager.impl.AdsManager

/**
 * Koin module of Ads:
 */
private val adsModule = module {
    // Ads Manager
    single { AdsManager() } bind AdsService::class
}

/**
 * Returns the private module so it can be loaded into Koin.
 */
fun getAdsModule() = adsModule
