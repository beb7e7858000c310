package com.eltetor.mobileadssdk.internal

import vast.AdResponse

/**
 * Builds an AdResponse from the raw string, unchanged.
 */
internal object StringModelMapper : (String) -> AdResponse {
  override fun invoke(p1: String) = AdResponse(p1)
}
