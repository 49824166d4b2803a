/*
 * JSON key names that ExtractionLib reads from request objects and site configs. Both
 * SUPPORTED_SITES constants hold the same key.
 */
package velrilix.norderia.com;

public interface Tags {

    interface ExtractorData {
        String SUPPORTED_SITES = "supportedSites";
        String URL = "url";
    }

    interface SiteConfig {
        String ID = "id";
        String HOST_PATTERN = "hostPattern";
        String MEDIA_PATTERNS = "mediaPatterns";
        String ORDER_OF_EXECUTION = "orderOfExecution";
    }

    interface LoginInfoExtractorData {
        String SUPPORTED_SITES = "supportedSites";
        String MEDIA_URL = "mediaUrl";
        String MEDIA_ID = "mediaId";
    }

}
