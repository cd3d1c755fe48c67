/*
 * Supplies the User-Agent that Method.openConnection sets on every NetworkClient2 connection.
 */
package cn.m4399.operate.support.network;

/**
 * Network helpers shared by the SDK's request classes.
 */
public class NetworkUtils {

    /** The system's HTTP user agent, sent with every request. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // Falls back to Android when the http.agent property is unset or empty.
        return agent == null || agent.isEmpty() ? "Android" : agent;
    }
}
