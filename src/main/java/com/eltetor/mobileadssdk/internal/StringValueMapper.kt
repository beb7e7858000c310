package com.eltetor.mobileadssdk.internal

import vast.AdConfig

/**
 * Builds an AdConfig from the raw string, unchanged.
 */
internal object StringValueMapper : (String) -> AdConfig {
  override fun invoke(p1: String) = AdConfig(p1)
}
