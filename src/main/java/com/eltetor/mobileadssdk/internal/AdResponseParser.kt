/*
 * Function object that wraps a raw response string in an AdResponse.
 */
package com.eltetor.mobileadssdk.internal

import vast.AdResponse

/**
 * Builds an AdResponse from the raw string, unchanged.
 */
internal object AdResponseParser : (String) -> AdResponse {
  override fun invoke(body: String) = AdResponse(body)
}
