package cn.m4399.operate.provider;

/**
 * The pay server's addresses: the Youbi balance, the order API (captcha, order creation) and the
 * order display (status re-check and inquiry page).
 */
public class RequestSigner {
    public static final String AMOUNT_URL = "https://m.payapi.example/openapiv2/pay-amount.html";
    public static final String API_URL = "https://m.payapi.example/openapiv2/pay-api.html";
    public static final String ORDER_URL = "https://m.payapi.example/openapiv2/pay-order.html";
}
