/*
 * AccountHistory is expected to keep a comma-joined list of at most five names, newest first.
 * After a through f, "a" falls off, leaving f,e,d,c,b. Saving "c" again moves it to the front
 * without a duplicate: c,f,e,d,b.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;

import cn.m4399.operate.support.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountHistoryTest {

    @Test
    public void historyKeepsFiveNamesNewestFirst() {
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication())
                .gameKey("game-key"));
        AccountHistory.saveAccount("a");
        assertEquals("a", AccountHistory.getAccounts());
        for (String name : new String[]{"b", "c", "d", "e", "f", "c"}) {
            AccountHistory.saveAccount(name);
        }
        assertEquals("c,f,e,d,b", AccountHistory.getAccounts());
    }
}
