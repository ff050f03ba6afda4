/* Stand-in for the axls_api Excel library (a Windows DLL): only the calls that
   JNA_xtrain makes. It holds one book in memory; save_book writes it with
   libxlsxwriter. Strings are UTF-8. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <xlsxwriter.h>

enum { VALUE, FONT, FORMAT, BORDER, COLOR, FILL };
typedef struct { int r, c; char *p[6]; } cell; /* p: the properties above */

static cell *cells;
static int ncells;
static double width[LXW_COL_MAX];
static char *sheet, *path, mesg[512], buf[64];

static cell *at(int r, int c) { /* adds the cell when new */
    for (int i = ncells; i--;)
        if (cells[i].r == r && cells[i].c == c) return &cells[i];
    cells = realloc(cells, ++ncells * sizeof *cells);
    cells[ncells - 1] = (cell){r, c};
    return &cells[ncells - 1];
}

static int fail(const char *what, const char *item) {
    snprintf(mesg, sizeof mesg, "%s: %s", what, item);
    return 1;
}

/* Next item, quotes removed; NULL at the end */
static char *next(char **p) {
    char *s = *p, *w, q = 0;
    while (*s == ' ') s++;
    if (!*s) return NULL;
    for (w = *p = s; **p && (q || **p != ' '); (*p)++)
        if (**p == '"') q = !q; else *w++ = **p;
    if (**p) (*p)++;
    *w = 0;
    return s;
}

static int each(const char *text, int (*take)(char *)) {
    char *t = strdup(text), *p = t, *it;
    int rc = 0;
    while (!rc && (it = next(&p))) rc = take(it);
    free(t);
    return rc;
}

/* "B12" to 1-based row and column (row 0 for a column); chars read, or 0 */
static int ref(const char *s, int *r, int *c) {
    const char *t = s;
    for (*c = 0; *t >= 'A' && *t <= 'Z' && *c <= LXW_COL_MAX; t++) *c = *c * 26 + *t - 'A' + 1;
    for (*r = 0; *t >= '0' && *t <= '9' && *r <= LXW_ROW_MAX; t++) *r = *r * 10 + *t - '0';
    return *c && *c <= LXW_COL_MAX && *r <= LXW_ROW_MAX ? t - s : 0;
}

static int color(const char *v) { /* -1 if unknown */
    if (!strcmp(v, "赤")) return 0xFF0000;
    if (*v != '#' || strspn(v + 1, "0123456789abcdefABCDEF") != 6 || v[7]) return -1;
    return strtol(v + 1, NULL, 16);
}

static int option(char *it) {
    if (!strncmp(it, "SHEET_NAME=", 11)) { free(sheet); sheet = strdup(it + 11); return 0; }
    return strcmp(it, "MODE=CREATE") ? fail("cannot take option", it) : 0;
}

static int item(char *it) {
    char *v = strchr(it, '='), *s, *e;
    const char *val;
    int r1, c1, r2, c2, n, k;
    if (!v) return fail("cannot take item", it);
    *v++ = 0;
    if (!strcmp(it, "BOOK")) { free(path); path = strdup(v); return 0; }
    n = ref(it, &r1, &c1);
    s = it + n, r2 = r1, c2 = c1, val = v;
    if (n && *s == ':' && (n = ref(++s, &r2, &c2))) s += n;
    if (!n || (*s && *s++ != '.') || r2 < r1 || c2 < c1) k = -1;
    else if (!r1) { /* columns */
        double w = strtod(v, &e);
        if (strcmp(s, "幅") || w <= 0 || *e) k = -1;
        else { for (; c1 <= c2; c1++) width[c1 - 1] = w; return 0; }
    }
    else if (!*s) k = VALUE;
    else if (!strcmp(s, "フォント.名")) k = FONT;
    else if (!strcmp(s, "書式")) k = (val = !strcmp(v, "和暦") ? "[$-411]ggge\"年\"m\"月\"d\"日\""
                                    : !strcmp(v, "漢数字") ? "[DBNum1][$-411]General" : NULL) ? FORMAT : -1;
    else if (!strcmp(s, "罫線")) k = strcmp(v, "実線") ? -1 : BORDER;
    else if (color(v) < 0) k = -1;
    else k = !strcmp(s, "フォント.色") ? COLOR : !strcmp(s, "塗りつぶし.色") ? FILL : -1;
    if (k < 0) return v[-1] = '=', fail("cannot take item", it);
    for (int r = r1; r <= r2; r++)
        for (int c = c1; c <= c2; c++) {
            cell *x = at(r - 1, c - 1);
            free(x->p[k]);
            x->p[k] = strdup(val);
        }
    return 0;
}

int scrap_book(const char *book) {
    for (int i = 0; i < ncells * 6; i++) free(cells[i / 6].p[i % 6]);
    free(cells), free(sheet), free(path);
    cells = NULL, sheet = path = NULL, ncells = 0;
    memset(width, 0, sizeof width);
    return 0;
}

const char *open_book(void) { scrap_book("1"); return "1"; }

const char *error_mesg(const char *book) { return mesg; }

int open_sheet(const char *book, const char *options) { return each(options, option); }

int put_values(const char *book, const char *query) { return each(query, item); }

static char *col(char *b, int c) { /* column letters into b; returns their end */
    if (c > 26) b = col(b, (c - 1) / 26);
    *b = 'A' + (c - 1) % 26;
    return b + 1;
}

const char *cell_name(const char *book, int row, int c) { sprintf(col(buf, c), "%d", row); return buf; }

const char *cell_range(const char *book, int r1, int c1, int r2, int c2) {
    char *e = col(buf, c1);
    sprintf(col(e + sprintf(e, "%d:", r1), c2), "%d", r2);
    return buf;
}

int save_book(const char *book) {
    if (!path) return fail("BOOK is not set", "save_book");
    lxw_workbook *wb = workbook_new(path);
    lxw_worksheet *ws = workbook_add_worksheet(wb, sheet);
    for (int c = 0; c < LXW_COL_MAX; c++)
        if (width[c]) worksheet_set_column(ws, c, c, width[c], NULL);
    for (cell *x = cells; x < cells + ncells; x++) {
        char **p = x->p, *v = p[VALUE], *e = "", *fmt = p[FORMAT];
        lxw_format *f = NULL;
        lxw_datetime d = {0};
        double num = v ? strtod(v, &e) : 0;
        int n = 0, date = v && sscanf(v, "%4d/%2d/%2d%n", &d.year, &d.month, &d.day, &n) == 3 && n == 10 && !v[n];
        if (date && !fmt) fmt = "yyyy/mm/dd";
        if (fmt || p[FONT] || p[BORDER] || p[COLOR] || p[FILL]) {
            f = workbook_add_format(wb);
            if (fmt) format_set_num_format(f, fmt);
            if (p[FONT]) format_set_font_name(f, p[FONT]);
            if (p[BORDER]) format_set_border(f, LXW_BORDER_THIN);
            if (p[COLOR]) format_set_font_color(f, color(p[COLOR]));
            if (p[FILL]) format_set_bg_color(f, color(p[FILL]));
        }
        if (!v) worksheet_write_blank(ws, x->r, x->c, f);
        else if (date) worksheet_write_datetime(ws, x->r, x->c, &d, f);
        else if (*v && !*e) worksheet_write_number(ws, x->r, x->c, num, f);
        else worksheet_write_string(ws, x->r, x->c, v, f);
    }
    lxw_error err = workbook_close(wb);
    return err ? fail(lxw_strerror(err), path) : 0;
}
