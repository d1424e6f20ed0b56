package ph.welnemex.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
    @Test
    public void addMonthNeverThrows() {
        assertEquals("04/2016", Utilities.convertStringToDateToStringAddMonth("201603", "yyyyMM"));
        assertEquals("01/2017", Utilities.convertStringToDateToStringAddMonth("12/2016", "MM/yyyy"));
        assertEquals("2016ab", Utilities.convertStringToDateToStringAddMonth("2016ab", "yyyyMM"));
        assertEquals("", Utilities.convertStringToDateToStringAddMonth(null, "yyyyMM"));
        assertEquals("", Utilities.convertStringToDateToStringAddMonth("", "MM/yyyy"));
    }
}
