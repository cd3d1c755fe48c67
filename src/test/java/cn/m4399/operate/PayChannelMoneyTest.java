/*
 * Checks how CardInfo resolves a requested amount against a channel's allowed amounts, given
 * either as a comma list of fixed amounts or as a min-max range, and how it parses the handy
 * amounts.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PayChannelMoneyTest {

    /**
     * Builds a channel from the two amount strings. The first test expects stat 0 to make the
     * channel available.
     */
    private static CardInfo channel(String id, String allow, String handy) throws Exception {
        return new CardInfo(id, new JSONObject().put("sdk_allow_money", allow).put("sdk_hand_money", handy).put("stat", 0));
    }

    @Test
    public void moneyIsResolvedAgainstTheChannelsAllowedAmounts() throws Exception {
        // Fixed amounts: an exact match passes; favorable pays the next allowed amount up and fills
        // the next one down.
        CardInfo card = channel("77", "10,50,100", "10,50");
        assertTrue(card.isAvailable());
        assertEquals(Arrays.asList(10, 50), card.getHandyMoney());
        assertEquals(50, card.resolveMoney(50, false, false));
        assertEquals(-1, card.resolveMoney(30, false, false));
        // For 30 with favorable on, there is no exact match: resolveMoney pays 50, the next
        // allowed amount up, and resolveMoneyAmount gives 10, the next one down. For 5 there is
        // nothing below, so the result is -1.
        assertEquals(50, card.resolveMoney(30, true, false));
        assertEquals(10, card.resolveMoneyAmount(30, true));
        assertEquals(-1, card.resolveMoneyAmount(5, true));
        assertTrue(card.isPayable(30, true, false));
        assertFalse(card.isPayable(200, true, false));

        // A range: amounts inside it pass; favorable raises a small amount to the minimum.
        CardInfo range = channel("55", "10-500", "10,50,100");
        assertTrue(range.isMoneyAllowed(120));
        assertFalse(range.isMoneyAllowed(501));
        // With the range 10-500, favorable lifts 1 to 10. 600 is above the maximum, so it stays -1
        // and is not payable.
        assertEquals(10, range.resolveMoney(1, true, false));
        assertEquals(-1, range.resolveMoney(600, true, false));
        assertFalse(range.isPayable(600, true, false));
    }
}
