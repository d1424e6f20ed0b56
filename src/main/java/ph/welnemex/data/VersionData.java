/*
 * Immutable pair of two version strings, read back through getAdVer and getModelVer.
 */
package ph.welnemex.data;

public class VersionData {

    private String _adVersion;
    private String _modelVersion;

    public VersionData(String adVersion, String modelVersion)
    {
        _adVersion = adVersion;
        _modelVersion = modelVersion;
    }

    public String getAdVer(){return _adVersion;}

    public String getModelVer(){return _modelVersion;}
}
