/*
 * Integration checks for BusinessService CRUD and OverviewService.total. The business test finds
 * its row through a name made unique with nanoTime, because queryBusiness returns raw maps and the
 * id is only known after the insert. It then updates, reads back and deletes by that id. The
 * overview test inserts rows directly into the metadata schema and compares totals before and
 * after, so it holds whatever rows already exist.
 */
package com.elrotec.extract.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrotec.extract.domain.Business;
import com.elrotec.extract.domain.Overview;
import com.elrotec.support.IntegrationTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BusinessAndOverviewTest extends IntegrationTest {

    @Autowired
    BusinessService businessService;

    @Autowired
    OverviewService overviewService;

    @Test
    void businessAddQueryUpdateSelectDelete() {
        Business business = new Business();
        business.setName("finance " + System.nanoTime());
        assertTrue(businessService.addBusiness(business));

        Business example = new Business();
        example.setName(business.getName());
        List<Map> found = businessService.queryBusiness(example);
        assertEquals(1, found.size());
        // The id in the returned map may be any numeric type, so it is read through Number.
        Integer id = ((Number) found.get(0).get("id")).intValue();

        business.setId(id);
        business.setRemark("money");
        assertTrue(businessService.updateBusiness(business));
        assertEquals("money", businessService.selectBusinessById(id).get(0).getRemark());

        assertTrue(businessService.delBusiness(id));
        // A second delete of the same id returns false, and the lookup then gives an empty list
        // instead of null.
        assertFalse(businessService.delBusiness(id));
        assertTrue(businessService.selectBusinessById(id).isEmpty());
    }

    @Test
    void eachTotalCountsItsOwnTable() throws Exception {
        Overview before = overviewService.total();
        // One device row and two manual data rows are added. The other totals must stay the same,
        // which shows each counter reads only its own table.
        sql("odin_it_meta", "INSERT INTO dc3device (name) VALUES ('d')", "INSERT INTO manualdatainfo (name) VALUES ('m')",
                "INSERT INTO manualdatainfo (name) VALUES ('n')");
        Overview after = overviewService.total();
        assertEquals(before.getTotalDC3Device() + 1, after.getTotalDC3Device());
        assertEquals(before.getTotalManualData() + 2, after.getTotalManualData());
        assertEquals(before.getTotalDC3Driver(), after.getTotalDC3Driver());
        assertEquals(before.getTotalManualTable(), after.getTotalManualTable());
        assertEquals(before.getTotalDs(), after.getTotalDs());
    }
}
