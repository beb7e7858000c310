/*
 * Koin module giving one shared AnalyticsIntegration instance, resolved through the AttributionApi
 * type.
 */
package com.fenrivel.external.attribution.di

import app.analytics.AnalyticsIntegration
import app.attribution.AttributionApi
import org.koin.dsl.bind
import org.koin.dsl.module

val AttributionModule = module {
    single { AnalyticsIntegration() } bind AttributionApi::class
}
