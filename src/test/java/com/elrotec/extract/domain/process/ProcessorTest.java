/*
 * Tests Processor.ProcessEnum.match: the lowercase id "decimal" finds DECIMALPROC, the capitalised
 * "Decimal" gets the given default, and a null id gets the null default.
 */
package com.elrotec.extract.domain.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elrotec.extract.domain.process.proc.DecimalProc;

import org.junit.jupiter.api.Test;

class ProcessorTest {

    @Test
    void matchFindsByIdElseGivesTheDefault() {
        Processor.ProcessEnum decimal = Processor.ProcessEnum.match("decimal", null);
        assertEquals(Processor.ProcessEnum.DECIMALPROC, decimal);
        // getParamClass returns an instance rather than a Class, so its runtime class is compared
        // with DecimalProc.
        assertEquals(DecimalProc.class, decimal.getParamClass().getClass());
        assertEquals(Processor.ProcessEnum.TRIMPROC, Processor.ProcessEnum.match("Decimal", Processor.ProcessEnum.TRIMPROC));
        assertNull(Processor.ProcessEnum.match(null, null));
    }
}
