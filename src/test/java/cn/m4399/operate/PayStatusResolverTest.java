/*
 * Checks that PayStatusResolver picks its status rules by pay code and maps a server status JSON
 * to a result code. The assertions expect 0 for a paid order, 2 for one still waiting and 3 for a
 * failure.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class PayStatusResolverTest {

    @Before
    public void setUp() {
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()));
    }

    /**
     * Resolves the rules for payCode and returns only the code of the parsed result.
     */
    private static int code(String payCode, String json) throws Exception {
        return PayStatusResolver.forCode(payCode).parseStatus(new JSONObject(json)).code();
    }

    @Test
    public void eachPayCodeReadsTheStatusByItsOwnRules() throws Exception {
        String paid = "{\"stat\":\"success\",\"upstat\":1,\"order_stat\":\"1\"}";
        String unsettled = "{\"stat\":\"success\",\"upstat\":0,\"order_stat\":\"1\"}";
        // Strict (Alipay 77, and any code without rules): the upstat flag is needed.
        assertEquals(0, code("77", paid));
        assertEquals(2, code("77", unsettled));
        // An unknown code such as 999 falls back to the strict rules, and any stat other than
        // success is still waiting, 2.
        assertEquals(2, code("999", "{\"stat\":\"waiting\"}"));
        // Card 222 ignores upstat; Youbi (0) takes a missing stat as a failure, with the server's text.
        assertEquals(0, code("222", unsettled));
        AlResult<Void> youbi = PayStatusResolver.forCode("0")
                .parseStatus(new JSONObject("{\"msg\":\"余额不足\"}"));
        assertEquals(3, youbi.code());
        assertEquals("余额不足", youbi.message());
        // A settled order that is not paid is a failure for the strict rules.
        assertEquals(3, code("126", "{\"stat\":\"success\",\"upstat\":1,\"order_stat\":\"0\"}"));
    }
}
