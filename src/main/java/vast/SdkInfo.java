/*
 * Holds a fixed SDK name and version string, set by the no-argument constructor.
 */
package vast;

public final class SdkInfo
{
    public final String sdkName;
    public final String sdkVersion;

    public SdkInfo()
    {
        sdkName = "Eltetor";
        sdkVersion = "2.0.0";
    }
}
