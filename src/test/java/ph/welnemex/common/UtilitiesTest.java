/*
 * Plain JUnit checks of static helpers, without Robolectric: adding a month to date strings,
 * case-insensitive file lookup among subfolders, and the day string's format.
 */
package ph.welnemex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilitiesTest {
    @Test
    public void addMonthNeverThrows() {
        // The result is always MM/yyyy whatever the input pattern: 201603 becomes 04/2016, and
        // 12/2016 rolls the year over to 01/2017.
        assertEquals("04/2016", Utilities.convertStringToDateToStringAddMonth("201603", "yyyyMM"));
        assertEquals("01/2017", Utilities.convertStringToDateToStringAddMonth("12/2016", "MM/yyyy"));
        // Unparsable input comes back unchanged, and null or empty gives an empty string, never an
        // exception.
        assertEquals("2016ab", Utilities.convertStringToDateToStringAddMonth("2016ab", "yyyyMM"));
        assertEquals("", Utilities.convertStringToDateToStringAddMonth(null, "yyyyMM"));
        assertEquals("", Utilities.convertStringToDateToStringAddMonth("", "MM/yyyy"));
    }

    @Test
    public void getFileLooksPastEmptySubfolders() throws Exception {
        File root = Files.createTempDirectory("getfile").toFile();
        for (char c = 'a'; c <= 'h'; c++) new File(root, "" + c).mkdir();
        assertTrue(new File(root, "x.txt").createNewFile());
        // Eight empty subfolders sit beside the file, and the name differs only in case: X.TXT
        // must still find x.txt.
        assertEquals("x.txt", FileManagerExt.getFile(root.getPath(), "X.TXT").getName());
        FileManagerExt.folderDelete(root.getPath());
    }

    @Test
    public void getDayHasTwoDigits() {
        assertTrue(RegexManager.getDay().matches("\\d\\d"));
    }
}
