/*
 * Classifies the SIM's operator into one of four carrier constants and maps provider
 * implementation names to login objects. current reads the SIM operator code through
 * TelephonyManager and switches on known codes, with null or unknown codes giving Other. Each
 * constant supplies its logo, display name and privacy protocol resource ids; Other returns 0 for
 * these and null from loginImpl. MajorTypes links a carrier key to the provider list key that
 * ClientConfig reads, and loginImpl turns the implementation name chosen there into a LoginImpl.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.CmUnionLogin;
import cn.m4399.operate.CtUnionLogin;
import cn.m4399.operate.account.onekey.wo.WoOneKeyLogin;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

public enum MNC {
    Mobile {
        @Override
        public int defaultAppLogo() {
            return ResUtils.drawableId("m4399_mobile_account_default_app_logo");
        }

        @Override
        public int displayName() {
            return ResUtils.stringId("m4399_login_sp_mobile");
        }

        @Override
        public int privacyProtocol() {
            return ResUtils.stringId("m4399_login_privacy_protocol_mobile");
        }
    },
    Unicom {
        @Override
        public int defaultAppLogo() {
            return ResUtils.drawableId("unicom_account_default_app_logo");
        }

        @Override
        public int displayName() {
            return ResUtils.stringId("m4399_login_sp_unicom");
        }

        @Override
        public int privacyProtocol() {
            return ResUtils.stringId("m4399_login_privacy_protocol_unicom");
        }
    },
    Telecom {
        @Override
        public int defaultAppLogo() {
            return ResUtils.drawableId("ct_account_default_app_logo");
        }

        @Override
        public int displayName() {
            return ResUtils.stringId("m4399_login_sp_telecom");
        }

        @Override
        public int privacyProtocol() {
            return ResUtils.stringId("m4399_login_privacy_protocol_telecom");
        }
    },
    Other {
        @Override
        public int defaultAppLogo() {
            return 0;
        }

        @Override
        public int displayName() {
            return 0;
        }

        @Override
        public LoginImpl loginImpl(String p3rd) {
            return null;
        }

        @Override
        public int privacyProtocol() {
            return 0;
        }
    };


    /**
     * Keys are the lower-cased constant names, so mnType can look up
     * current().name().toLowerCase(); a key with no entry, such as "other", gives "unknown".
     */
    public static final ChainedMap<String, String> MajorTypes = new ChainedMap<String, String>()
            .chain("mobile", "")
            .chain("unicom", "")
            .chain("telecom", "tianyi");

    public static MNC current() {
        String operator = value();
        Logger.trace("", operator);
        // The null check and the default case together map both a null and an unrecognised
        // operator code to Other.
        if (operator == null) {
            return Other;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                return Mobile;
            case "46001":
            case "46006":
            case "46009":
                return Unicom;
            case "46003":
            case "46005":
            case "46011":
                return Telecom;
            default:
                return Other;
        }
    }

    public static String mnType() {
        return MajorTypes.opt(current().name().toLowerCase(), "unknown");
    }

    /**
     * Resolves the string resource id to text, then delegates to the String overload.
     */
    public static void showP3rdAndMNC(Activity context, int string) {
        showP3rdAndMNC(context, ResUtils.getString(string));
    }

    /**
     * Formats the carrier display name and provider text with a format string resource and only
     * logs the result as a warning.
     */
    public static void showP3rdAndMNC(Activity context, String p3rd) {
        String mobileNetwork = ResUtils.getString(MNC.current().displayName());
        String p3rdAndMNC = ResUtils.formatString(ResUtils.stringId("m4399_login_3rd_info"),
                mobileNetwork, p3rd);
        Logger.warn(p3rdAndMNC);
    }

    public static String value() {
        TelephonyManager manager = (TelephonyManager) AppContextHolder.getContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when no TelephonyManager is available, which current treats as unrecognised.
        return manager != null ? manager.getSimOperator() : "";
    }

    public abstract int defaultAppLogo();

    public abstract int displayName();

    public LoginImpl loginImpl(String mnc) {
        // mnc must not be null, since switching on a null String throws NullPointerException; each
        // call returns a new instance, the Ct and Cm classes receive the name so one class serves
        // several carriers, and unknown names give null.
        switch (mnc) {
            case "CtMobile":
            case "CtTelecom":
                return new CtUnionLogin(mnc);
            case "WoUnicom":
                return new WoOneKeyLogin();
            case "CmMobile":
            case "CmUnicom":
            case "CmTelecom":
                return new CmUnionLogin(mnc);
            default:
                return null;
        }
    }

    public abstract int privacyProtocol();

    /**
     * Variant taking an operator code directly instead of reading TelephonyManager; null or
     * unrecognised codes give "unknown" and the telecom codes give "tianyi".
     */
    public static String mnType(String MNC) {
        if (MNC == null) {
            return "unknown";
        }
        switch (MNC) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                return "";
            case "46001":
            case "46006":
            case "46009":
                return "";
            case "46003":
            case "46005":
            case "46011":
                return "tianyi";
            default:
                return "unknown";
        }
    }
}
