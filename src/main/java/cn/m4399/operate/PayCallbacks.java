package cn.m4399.operate;

/** The answers of a request chain: a server response, or a status when none came. */
public interface PayCallbacks {
    void setOrderCallback(HttpResponse response);

    void setStatusCallback(PayStatusCallback status);
}
