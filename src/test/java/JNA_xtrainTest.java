/*
 * Runs JNA_xtrain as a separate JVM inside a fresh temporary directory, then checks both its
 * console output and its exit status. One test opens the workbook it writes with Apache POI and
 * checks the values, fonts, date and number formats, fill, border and column width. The other
 * blocks the save by placing a directory at the workbook path, then expects the error message and
 * a non-zero status.
 */
import static org.junit.Assert.*;

import java.nio.file.*;
import java.time.LocalDate;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.xssf.usermodel.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class JNA_xtrainTest {
    /**
     * JUnit gives each test its own empty folder and deletes it afterwards, so no workbook from
     * one test is seen by the other.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // Starts the program as the README does, in dir: its output, then its exit status.
    static String run(Path dir) throws Exception {
        // Uses the running JVM's own java binary and classpath; UTF-8 for JNA and file encoding
        // lets the Japanese text in the output decode as UTF-8 below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djna.encoding=UTF-8",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "JNA_xtrain")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the child, and stderr is
        // already merged into it.
        return new String(p.getInputStream().readAllBytes(), "UTF-8") + "exit=" + p.waitFor();
    }

    @Test
    public void writesFormattedBook() throws Exception {
        Path dir = tmp.getRoot().toPath();
        String out = run(dir);
        assertTrue(out, out.contains("Excelブック") && out.endsWith("exit=0"));
        try (XSSFWorkbook book = new XSSFWorkbook(dir.resolve(JNA_xtrain.BOOK_PATH).toFile())) {
            XSSFSheet sheet = book.getSheet("Javaサンプル");
            // Zero-based index 999 is the thousandth row, whose first cell should hold 1000.
            XSSFRow row = sheet.getRow(999);
            XSSFCell b = row.getCell(1), c = row.getCell(2), d = row.getCell(3), e = row.getCell(4);
            assertEquals(1000, row.getCell(0).getNumericCellValue(), 0);
            assertEquals("日本語文字列1000", b.getStringCellValue());
            assertEquals("FFFF0000", b.getCellStyle().getFont().getXSSFColor().getARGBHex());
            assertEquals(LocalDate.now(), c.getLocalDateTimeCellValue().toLocalDate());
            assertTrue(c.getCellStyle().getDataFormatString().contains("ggge"));
            assertEquals("ABCDEFG", d.getStringCellValue());
            assertEquals("Arial Black", d.getCellStyle().getFont().getFontName());
            assertEquals(12345, e.getNumericCellValue(), 0);
            assertTrue(e.getCellStyle().getDataFormatString().contains("DBNum1"));
            assertEquals("FFCCCCCC", sheet.getRow(1).getCell(0).getCellStyle().getFillForegroundXSSFColor().getARGBHex());
            assertEquals(BorderStyle.THIN, e.getCellStyle().getBorderBottom());
            // POI measures column width in 1/256ths of a character, so dividing gives whole
            // characters.
            assertEquals(20, sheet.getColumnWidth(1) / 256);
        }
    }

    @Test
    public void reportsSaveFailure() throws Exception {
        // A directory at the book's path stops the program from creating the file there.
        Files.createDirectory(tmp.getRoot().toPath().resolve(JNA_xtrain.BOOK_PATH));
        String out = run(tmp.getRoot().toPath());
        assertTrue(out, out.contains("ERROR:JXLS.save_book() rc=1 Error creating output xlsx file") && out.endsWith("exit=255"));
    }
}
