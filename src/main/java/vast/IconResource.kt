package vast

import com.eltetor.mobileadssdk.internal.VastResource

/** An icon's resource: a VastResource with the icon's xPosition and yPosition. */
internal class IconResource(
    resource: String,
    type: ResourceType,
    staticResourceType: StaticResourceType,
    width: Int,
    height: Int,
    val xPosition: String?,
    val yPosition: String?
) : VastResource(resource, type, staticResourceType, width, height)
