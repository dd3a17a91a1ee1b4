/*
 * Checks the withdraw page's two marquees and its randomCommon helper, which picks distinct
 * integers from a half-open range.
 */
package com.cloud.constellation.business.reward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cloud.constellation.R;
import com.gongwen.marqueen.SimpleMarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Test
    public void marqueesHoldTwentyFiveDistinctNamesEach() {
        ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class).setup();
        // Right after setup, each marquee must hold 25 entries, all different, and be flipping.
        for (int id : new int[]{R.id.marqueeView1, R.id.marqueeView2}) {
            SimpleMarqueeView<?> marquee = controller.get().findViewById(id);
            Set<String> names = new HashSet<>();
            for (int i = 0; i < marquee.getChildCount(); i++) {
                names.add(((TextView) marquee.getChildAt(i)).getText().toString());
            }
            assertEquals(25, marquee.getChildCount());
            assertEquals(25, names.size());
            assertTrue(marquee.isFlipping());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void randomCommonGivesDistinctNumbersInRange() {
        // randomCommon(min, max, n) gives n distinct values from min inclusive to max exclusive;
        // here 25 of the 50 values 10 to 59.
        int[] numbers = WithdrawActivity.randomCommon(10, 60, 25);
        Set<Integer> distinct = new HashSet<>();
        for (int number : numbers) {
            assertTrue(number >= 10 && number < 60);
            distinct.add(number);
        }
        assertEquals(25, distinct.size());
        // Asking for every number of the range gives each once, the lowest too.
        int[] all = WithdrawActivity.randomCommon(0, 5, 5);
        Arrays.sort(all);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, all);
        // Six values cannot be drawn from the five values 0 to 4, and min above max leaves nothing
        // to draw, so both calls return null.
        assertNull(WithdrawActivity.randomCommon(0, 5, 6));
        assertNull(WithdrawActivity.randomCommon(5, 0, 1));
    }
}
