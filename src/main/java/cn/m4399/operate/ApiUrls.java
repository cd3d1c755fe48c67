/*
 * Holds endpoint addresses as string constants. Four of the check and activation addresses are
 * built by appending a page name to one shared base address; the rest are written out in full.
 */
package cn.m4399.operate;

public class ApiUrls {
    /**
     * Private, so callers see only the composed addresses and not the base itself.
     */
    private final static String API_V2_BASE_URL = "https://api.example/openapiv2/";

    public final static String CDKEY_CHECK_URL = "https://api.example/openapi/cdkey-check.html";
    public final static String DUJIA_CHECK_URL = API_V2_BASE_URL + "dujia-check.html";
    public final static String DUJIA_ACTIVITY_CODE_CHECK_URL = API_V2_BASE_URL + "dujiaActivityCode-check.html";
    public final static String DUJIA_GIFT_CODE_CHECK_URL = API_V2_BASE_URL + "dujiaGiftCode-check.html";
    public final static String DUJIA_ACTIVATED_URL = API_V2_BASE_URL + "dujia-activated.html";


    public final static String COLLECT_IMAGE_URL = "https://stats.example/c.jpg";
    public final static String PLAYTIME_COLLECT_URL = "https://stats.example/playtime/collect_dujia.html";
}
