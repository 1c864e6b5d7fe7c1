package com.pritavel.mpt5lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritavel.mpt5lib.Lists.DiscountsOrSupplementsUserList_t;
import com.pritavel.mpt5lib.Lists.ErrorIDs_t;
import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.stubs.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private static String discounts(DiscountsOrSupplementsUserList_t id) throws Exception {
        Lists.DiscountsOrSupplementsUserListResult r = FP5Device.GetDiscountsOrSupplementsList(id);
        assertEquals(ErrorIDs_t.OK, r.ErrorID);
        StringBuilder sb = new StringBuilder();
        for (Lists.DiscountOrSupplementItem i : r.Items)
            sb.append(i.ID).append(' ').append(i.Name).append(' ').append(i.Value).append('|');
        return sb.toString();
    }

    @Test
    public void listCallsGiveTheTaximeterRowsInOrderAndErrorsForMissingOrEmptyLists() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        assertEquals("1 Student 10.0|2 Pensionar 25.0|3 Stamkund 50.0|", discounts(DiscountsOrSupplementsUserList_t.ABSOLUTE_DISCOUNTS));

        Lists.SmartTariffListResult st = FP5Device.GetSmartTariffList();
        assertEquals(ErrorIDs_t.OK, st.ErrorID);
        StringBuilder sb = new StringBuilder();
        for (GeneralTypes.SmartTariffListItem i : st.List.Items)
            sb.append(i.Name).append(' ').append(i.GroupID).append(' ').append(i.PhysicTariffID).append(' ')
                    .append(i.NextSmartTariffID).append(' ').append(i.LimitForTariffChange).append(' ').append(i.ConditionID).append('|');
        assertEquals("Dag 1 1 2 10000 1|Kvall 1 2 1 20000 2|Flyg fast 2 3 0 0 0|", sb.toString());

        Lists.SmartTariffGroupListResult groups = FP5Device.GetSmartTariffGroupList();
        assertEquals(ErrorIDs_t.OK, groups.ErrorID);
        assertEquals(2, groups.List.ItemCount);
        assertEquals("Stad Flyg", groups.List.Items[0].Name + " " + groups.List.Items[1].Name);

        synchronized (host.taximeter) {
            host.taximeter.lists.remove(4);
            host.taximeter.lists.get(5).clear();
        }
        assertEquals(ErrorIDs_t.UNKNOWN_LIST, FP5Device.GetSmartTariffList().ErrorID);
        assertEquals(ErrorIDs_t.LIST_IS_EMPTY, FP5Device.GetSmartTariffGroupList().ErrorID);
    }
}
