/*
 * Function object that wraps a raw response string in an AdConfig.
 */
package com.eltetor.mobileadssdk.internal

import vast.AdConfig

/**
 * Builds an AdConfig from the raw string, unchanged.
 */
internal object AdConfigParser : (String) -> AdConfig {
  override fun invoke(body: String) = AdConfig(body)
}
