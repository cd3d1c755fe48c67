/*
 * Each entry only forwards to a NetworkClient2 factory: json to create and image to get.
 */
package cn.m4399.operate.support.network;

/**
 * The older entry to {@link NetworkClient2}: json() for requests answered with JSON, image() for
 * image beacons fetched by GET.
 */
public class HttpRequest {

    public static NetworkClient2 json() {
        return NetworkClient2.create();
    }

    public static NetworkClient2 image() {
        return NetworkClient2.get();
    }
}
