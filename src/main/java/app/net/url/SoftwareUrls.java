package app.net.url;

import java.util.Locale;

public class SoftwareUrls {

    public static String getSoftwareInfoUrl(String key,int softwareVersion,int patchVersion){
        // The key is inserted as given; both versions are formatted with %d under the root
        // locale.
        return String.format(Locale.ROOT,"%s/api/conf/software/info?key=%s&software_version=%d&patch_version=%d",NetConfig.userApiUrl,key,softwareVersion,patchVersion);
    }
}
