/*
 * Builds one shared Volley queue the first time enqueue is called, and adds that request and every
 * later one to it.
 */
package cn.m4399.operate.support.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.welsatec.util.Hosts;

/**
 * The Volley queue for requests written as Volley requests. Its stack sends each URL through the
 * host setting.
 */
public class NetworkClient {
    private static RequestQueue sQueue;

    public static synchronized <T> Request<T> enqueue(Request<T> request) {
        // The class lock makes the null check and the creation one step, so concurrent first calls
        // still start only one queue. NoCache means answers are never served from a response
        // cache.
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return Hosts.rewrite(originalUrl);
                }
            })));
            sQueue.start();
        }
        return sQueue.add(request);
    }
}
