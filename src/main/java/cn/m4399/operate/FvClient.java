/*
 * Plain holder for a client's id, group and platform, with a secret attached afterwards; the two
 * setters return the same instance so calls can be chained.
 */
package cn.m4399.operate;

/**
 * 渠道标识。
 */
public class FvClient {
	public static final String PLATFORM_ANDROID = "1";
	public static final String GROUP_DEFAULT = "1";
	public static final String GROUP_OTHER = "2";

	/**
	 * Starts as the Android constant and can be replaced through setPlatform, unlike group and id,
	 * which are final.
	 */
	public String platform = PLATFORM_ANDROID;
	public final String group;
	public final String id;
	public String secret;

	public FvClient(String id, String group) {
		this.group = group;
		this.id = id;
	}

	public String getPlatform() {
		return platform;
	}

	public FvClient setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public FvClient setSecret(String secret) {
		this.secret = secret;
		return this;
	}

	@Override
	public String toString() {
		return "FvClient{" +
				"platform=" + platform +
				", group=" + group +
				", id='" + id + '\'' +
				", secret='" + secret + '\'' +
				'}';
	}
}
