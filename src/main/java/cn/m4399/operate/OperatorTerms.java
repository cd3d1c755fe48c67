/*
 * Holds the names of three mobile operators' authentication terms in simplified Chinese,
 * traditional Chinese and English, plus the shared term word in each of those languages.
 */
package cn.m4399.operate;

public class OperatorTerms {

    /**
     * The three language arrays share the same order, so index i names the same operator's terms
     * in each language.
     */
    public static final String[] TERMS_ZH_CN = new String[]{
            "中国移动认证服务条款",
            "中国电信天翼账号服务条款",
            "中国联通认证服务协议",
    };

    public static final String[] TERMS_ZH_TW = new String[]{
            "中國移動認證服務條款",
            "中國電信天翼賬號服務條款",
            "中國聯通認證服務協議",
    };

    public static final String[] TERMS_EN = new String[]{
            "China Mobile Authentication Service Term",
            "China Telecom Esurfing Account Service Terms",
            "China Unicom Certification Service Agreement",

    };

    /**
     * One entry per language, in the order simplified Chinese, traditional Chinese, English,
     * matching the arrays above.
     */
    public static final String[] TERM_WORDS = new String[]{"服务条款", "服務條款", "Service Term"};

}
