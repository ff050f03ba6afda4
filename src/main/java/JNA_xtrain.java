/*
 * Builds one workbook through a native spreadsheet library loaded with JNA. It opens a book
 * handle, creates a sheet, sets the output path and column widths, writes five cells in each of
 * 1000 rows, shades even rows, borders the whole block and saves. Every later native call takes
 * the handle string returned by open_book, so that handle is the state shared across the run.
 * After open_book, each nonzero return code leads to reading error_mesg, then scrap_book, then
 * exit with -1, so the message is read before the book is discarded.
 */
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class JNA_xtrain {
    public static final String BOOK_PATH = "C:\\TEMP\\Java_SAMPLE.xlsx";
    // dll インターフェース


    public interface JxlsLib extends Library {
        /**
         * Native.loadLibrary binds these interface methods by name to exports of the native
         * library axls_api when the interface is initialized, and JNA passes the String arguments
         * and returns as C strings.
         */
        JxlsLib INSTANCE = Native.loadLibrary("axls_api", JxlsLib.class);

        // 戻り値:ハンドル  引数:なし
        public String open_book();

        //引数：１：ハンドル ２：オプション（SHEET_NAME,MODE）
        public int open_sheet(String handle, String options);

        //引数：１：ハンドル ２：設定予定のセル  ３：データ
        public int put_cell(String handle, String cell_name, String data);

        //引数：１：ハンドル ２：設定クエリ
        public int put_values(String handle, String query);

        // 戻り値:セル名　引数：１：ハンドル ２：行 ３：列
        public String cell_name(String handle, int row, int col);

        // 戻り値:セル範囲　引数：１：ハンドル ２：開始行 ３：開始列 ４：終了行 ５：終了列
        public String cell_range(String handle, int st_row, int st_col, int end_row, int end_col);

        // ブック保存　引数：ハンドル
        public int save_book(String handle);

        // ブック破棄　引数：ハンドル
        public int scrap_book(String handle);


        // 戻り値:エラーコード　引数：ハンドル
        public int error_code(String handle);

        // 戻り値:エラーメッセージ　引数：ハンドル
        public String error_mesg(String handle);


    }

    public static void main(String[] args) {

        JxlsLib lib = JxlsLib.INSTANCE;
        Calendar fdatetime = Calendar.getInstance();
        SimpleDateFormat fdatetimeSdf = new SimpleDateFormat("yyyy年MM月dd日 E曜日");
        // 開始日付表示
        fdatetimeSdf.applyPattern("yyyy/MM/dd HH:mm:ss SSS");

        System.out.printf("処理開始  %s\n", fdatetimeSdf.format(fdatetime.getTime()));
        // ブックのオープン
        String book = lib.open_book();
        // A null or empty handle leaves nothing to ask for a message or to scrap, so the run only
        // prints and exits.
        if (book == null || book.length() == 0) {
            System.out.printf("ERROR:JXLS.open_book()");
            System.exit(-1);
        }
        // Options go in one space-separated KEY=VALUE string.
        if (lib.open_sheet(book, "SHEET_NAME=Javaサンプル MODE=CREATE") != 0) {
            String msg = lib.error_mesg(book);
            lib.scrap_book(book);
            System.out.println(msg);
            System.exit(-1);
        }


        // The closing message reports this same BOOK_PATH as the written file.
        int rc = lib.put_values(book, "BOOK=" + BOOK_PATH);
        if (rc != 0) {
            String msg = lib.error_mesg(book);
            lib.scrap_book(book);
            System.out.printf("ERROR:JXLS.put_values() rc=%d %s\n", rc, msg);
            System.exit(-1);
        }
        rc = lib.put_values(book, "B.幅=20 C.幅=20 D.幅=20 E.幅=20");
        if (rc != 0) {
            String msg = lib.error_mesg(book);
            lib.scrap_book(book);
            System.out.printf("ERROR:JXLS.put_values() rc=%d %s\n", rc, msg);
            System.exit(-1);
        }
        fdatetimeSdf.applyPattern("yyyy/MM/dd");
        // This reuses the Calendar taken at the start, so every row gets the start date in
        // yyyy/MM/dd form.
        String strSysDate = fdatetimeSdf.format(fdatetime.getTime());
        int rows = 1000;
        //1000行繰り返す

        for (int k = 1; k <= rows; k++) {
            // Row k and columns 1 to 5 give the five cell names for this row.
            String a1 = lib.cell_name(book, k, 1);
            String a2 = lib.cell_name(book, k, 2);
            String a3 = lib.cell_name(book, k, 3);
            String a4 = lib.cell_name(book, k, 4);
            String a5 = lib.cell_name(book, k, 5);
            // One query per row joins each cell's value and its property settings with spaces; for
            // k=3 it starts with a1 followed by =3. Quoting "Arial Black" keeps its inner space
            // from splitting the query.
            rc = lib.put_values(book, a1 + "=" + k + " " +
                    a2 + "=日本語文字列" + k + " " + a2 + ".フォント.色=赤" + " " +
                    a3 + "=" + strSysDate + " " + a3 + ".書式=和暦" + " " +
                    a4 + "=ABCDEFG " + a4 + ".フォント.名=\"Arial Black\"" + " " +
                    a5 + "=12345 " + a5 + ".書式=漢数字");

            if (rc != 0) {
                String msg = lib.error_mesg(book);
                lib.scrap_book(book);
                System.out.printf("ERROR:JXLS.put_values() rc=%d %s\n", rc, msg);
                System.exit(-1);
            }
            // 偶数行を塗りつぶす
            if (k % 2 == 0) {
                // For even k, such as 2, the range spans row 2 from column 1 to 5 and gets a gray
                // fill.
                String range = lib.cell_range(book, k, 1, k, 5);
                rc = lib.put_values(book, range + ".塗りつぶし.色=#CCCCCC");
                if (rc != 0) {
                    String msg = lib.error_mesg(book);
                    lib.scrap_book(book);
                    System.out.printf("ERROR:JXLS.put_values() rc=%d %s\n", rc, msg);
                    System.exit(-1);
                }
            }
        }
        // After the loop one range from (1,1) to (rows,5) covers all 5000 written cells, so a
        // single call borders the whole block.
        String range = lib.cell_range(book, 1, 1, rows, 5);
        rc = lib.put_values(book, range + ".罫線=実線");
        if (rc != 0) {
            String msg = lib.error_mesg(book);
            lib.scrap_book(book);
            System.out.printf("ERROR:JXLS.put_values() rc=%d %s\n", rc, msg);
            System.exit(-1);
        }

        // Saving comes only after every query has returned 0.
        rc = lib.save_book(book);
        if (rc != 0) {
            String msg = lib.error_mesg(book);
            lib.scrap_book(book);
            System.out.printf("ERROR:JXLS.save_book() rc=%d %s\n", rc, msg);
            System.exit(-1);
        }
        // This second timestamp is taken after the save, so the gap from the start time covers the
        // whole run.
        Calendar tdatetime = Calendar.getInstance();
        SimpleDateFormat tdatetimeSdf = new SimpleDateFormat("yyyy年MM月dd日 E曜日");
        // 終了日付表示

        tdatetimeSdf.applyPattern("yyyy/MM/dd HH:mm:ss SSS");

        System.out.printf("処理終了  %s\n", tdatetimeSdf.format(tdatetime.getTime()));

        System.out.printf("Excelブック%sを出力しました。\n", BOOK_PATH);
    }
}
