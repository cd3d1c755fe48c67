/*
 * Holds the carrier one-tap login configuration returned by the server and tracks which provider
 * to try next. parse decrypts the "config" string with DES in CBC mode, reads app ids, secrets and
 * API endpoints per carrier, and keeps the "provider" object. getServiceType maps a carrier key
 * through MNC.MajorTypes to a provider list, picks the entry at index and translates it through
 * MinorTypes into the implementation name MNC.loginImpl switches on. nextP3rd and hasNextP3rd step
 * through that list, recycle resets index to 0, and valid reports whether a provider object was
 * parsed.
 */
package cn.m4399.operate.account.onekey.main;

import android.util.Base64;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig implements ResponseParser, Serializable {
    private static final long serialVersionUID = 5248967882356067238L;
    private static final String SECRET_CONFIG_DECRYPT = "";
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
    private static final String CHARSETS = "utf-8";
    private static final byte[] IV = new byte[]{};
    private static final int BASE64_MODE = Base64.NO_WRAP;

    private String cmId;
    private String cmKey;
    private String ctKey;
    private String ctSecret;
    private String woKey;
    private String woSecret;
    private String ctApi;
    private String woApi;
    private String cmApi;
    private int index;
    private String major;
    private JSONObject providers;

    /**
     * Second-level table keyed by carrier key; each value maps a provider name from the server's
     * list to an implementation name.
     */
    private static final ChainedMap<String, MinorTypes> MinorTypes = new ChainedMap<String, MinorTypes>()
            .chain("mobile",
                    new MinorTypes()
                            .chain("", "CmMobile")
                            .chain("tianyi", "CtMobile"))
            .chain("unicom",
                    new MinorTypes()
                            .chain("", "CmUnicom")
                            .chain("", "WoUnicom"))
            .chain("telecom",
                    new MinorTypes()
                            .chain("", "CmTelecom")
                            .chain("tianyi", "CtTelecom"));

    // Decrypts the DES encrypted, Base64 encoded config payload; yields "{}" on failure
    private String decrypt(String content) {
        try {
            // Strips backslashes before Base64 decoding, so an escaped "\/" in the transported
            // string becomes "/".
            String json = content.replaceAll("\\\\", "");
            DESKeySpec desKeySpec = new DESKeySpec(
                    SECRET_CONFIG_DECRYPT.getBytes(CHARSETS));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            AlgorithmParameterSpec iv = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            // Uses the fixed key and IV constants; any failure, such as bad Base64 or bad padding,
            // returns "{}", which parse reads as an empty object leaving providers null and
            // valid() false.
            byte[] bytes = cipher.doFinal(
                    Base64.decode(json.getBytes(CHARSETS), BASE64_MODE));
            return new String(bytes, CHARSETS);
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public String cmApi() {
        return cmApi;
    }

    public String cmId() {
        return cmId;
    }

    public String cmKey() {
        return cmKey;
    }

    public String ctApi() {
        return ctApi;
    }

    public String ctKey() {
        return ctKey;
    }

    public String ctSecret() {
        return ctSecret;
    }

    /**
     * Returns "" at every missing step: no providers, an unknown carrier key, no provider list for
     * that carrier, or no minor table. An index past the end of the list yields the fallback
     * passed to optString.
     */
    public String getServiceType(String networkCode) {
        if (providers == null) {
            return "";
        }

        String major = MNC.MajorTypes.get(networkCode);
        if (major == null) {
            return "";
        }

        if (this.providers == null) {
            return "";
        }
        // Stored so hasNextP3rd consults the list of the carrier last resolved here; hasNextP3rd
        // therefore depends on getServiceType having been called first.
        this.major = major;

        ChainedMap<String, String> minor = MinorTypes.get(networkCode);
        JSONArray providers = this.providers.optJSONArray(major);
        if (minor == null || providers == null || providers.length() <= 0) {
            return "";
        }

        String value = providers.optString(index, "");
        return minor.opt(value, "");
    }

    public boolean hasNextP3rd() {
        if (providers == null) {
            return false;
        }

        JSONArray providers = this.providers.optJSONArray(major);
        if (providers == null) {
            return false;
        }

        // With a list of 3 entries and index 1, next is 2 > 1 so another provider remains; at
        // index 2 it returns false.
        int next = providers.length() - 1;
        return next > index;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject responseJson) {
        // Accepts only responses whose "code" is 100 and that contain "result".
        return new JsonChecker()
                .expect(100, "code")
                .require("result")
                .check(responseJson);
    }

    public void nextP3rd() {
        index++;
    }

    @Override
    public void parse(JSONObject obj) {
        try {
            // A decryption failure already yields "{}", so the JSONException catch covers a
            // decrypted payload that is not a JSON object.
            String config = decrypt(obj.optString("config"));
            JSONObject root = new JSONObject(config);
            JSONObject apps = root.optJSONObject("app");
            JSONObject api = root.optJSONObject("api");
            if (apps != null) {
                JSONObject tianyi = apps.optJSONObject("tianyi");
                // Each section is optional: an absent one leaves the earlier field values
                // unchanged, and optString gives "" for an absent key.
                if (tianyi != null) {
                    this.ctKey = tianyi.optString("appId");
                    this.ctSecret = tianyi.optString("secret");
                }

                JSONObject unicom = apps.optJSONObject("");
                if (unicom != null) {
                    this.woKey = unicom.optString("appId");
                    this.woSecret = unicom.optString("secret");
                }

                JSONObject mobile = apps.optJSONObject("");
                if (mobile != null) {
                    this.cmId = mobile.optString("appId");
                    this.cmKey = mobile.optString("secret");
                }
            }

            if (api != null) {
                this.ctApi = api.optString("tianyi");
                this.woApi = api.optString("");
                this.cmApi = api.optString("");
            }

            // valid() depends only on this, so a payload without a "provider" object is rejected
            // by the loader even if keys were read.
            this.providers = root.optJSONObject("provider");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recycle() {
        index = 0;
    }

    @Override
    public String toString() {
        // Secrets are masked as *** so the config can be written to logs.
        return "ClientConfig{" +
                "ctKey='" + ctKey + '\'' +
                ", ctSecret='***'" +
                ", ctApi='" + ctApi + '\'' +
                ", woKey='" + woKey + '\'' +
                ", woSecret='***'" +
                ", woApi='" + woApi + "" + cmId + '\'' +
                ", cmKey='***'" +
                ", cmApi='" + cmApi + '\'' +
                ", providers=" + providers +
                '}';
    }

    boolean valid() {
        return providers != null;
    }

    public String woApi() {
        return woApi;
    }

    public String woKey() {
        return woKey;
    }

    public String woSecret() {
        return woSecret;
    }

    /**
     * Overrides chain to return MinorTypes so the fluent chain in the static table keeps the
     * subtype.
     */
    private final static class MinorTypes
            extends ChainedMap<String, String> {
        @Override
        public MinorTypes chain(String type, String impl) {
            super.chain(type, impl);
            return this;
        }
    }
}
