/*
 * A concrete VastResource that passes all five arguments to its parent and adds nothing.
 */
package vast

import com.eltetor.mobileadssdk.internal.VastResource

internal class StaticResource(
    resource: String,
    type: VastResource.ResourceType,
    staticResourceType: VastResource.StaticResourceType,
    width: Int,
    height: Int
) : VastResource(resource, type, staticResourceType, width, height)
