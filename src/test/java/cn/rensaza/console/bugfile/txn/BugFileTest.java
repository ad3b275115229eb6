/*
 * Exercises BugFile. Error sorts are added, edited and deleted, and are also seen through
 * ParamErrorSort's code list. Error reports get date-based ids and are listed newest first with
 * paging. Checking a report moves it to the checked list, and backError moves it back; all reports
 * stay in report.xml.
 */
package cn.rensaza.console.bugfile.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.bugfile.param.ParamErrorSort;

class BugFileTest {
	private static final Class<?> B = BugFile.class;

	@Test
	void sortsEditedAndListed() throws Exception {
		root();
		txn(B, "addSortName", "primary-key:sort-name=ui", "input-data:sort-name=ui");
		txn(B, "addSortName", "primary-key:sort-name=db", "input-data:sort-name=db");
		// Adding a sort name that already exists fails with XML03.
		fails("XML03", () -> txn(B, "addSortName", "primary-key:sort-name=db", "input-data:sort-name=db"));
		txn(B, "updateSortName", "primary-key:sort-name=db", "input-data:description=Database");
		assertEquals("Database", txn(B, "selectSortName", "input-data:sort-name=db").getValue("output-data:description"));
		txn(B, "deleteSortName", "input-data:sort-name=ui");
		assertEquals(List.of("db"), list(txn(B, "listSortName").getRecordset("output-data"), "sort-name"));
		assertEquals(List.of("db"), list((Recordset) answer(ParamErrorSort.class, "getSortNameList"), "codevalue"));
	}

	@Test
	void errorsWithSerialIdsPagedCheckedAndSentBack() throws Exception {
		String root = root();
		// An id is today's date in yyyyMMdd form, a dash and an eight-digit serial: this prefix
		// plus i, so the first report ends in 00000001.
		String id = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-0000000";
		for (int i = 1; i <= 3; i++)
			assertEquals(id + i, txn(B, "addError", "input-data:title=t" + i, "input-data:content=a\nb").getValue("input-data:id"));
		// newest first: rows 3.. of pages of two hold the oldest
		TxnContext page = txn(B, "listErrors", "output-data@page-row=2", "output-data@start-row=3");
		assertEquals(List.of(id + "1"), list(page.getRecordset("output-data"), "id"));
		// record-number gives the total of three, not the single row on this page.
		assertEquals("3", page.getAttribute("output-data", "record-number"));
		// page-row -1: every row on one page, also from a start-row past the end
		List<String> all = List.of(id + "3", id + "2", id + "1");
		assertEquals(all, list(txn(B, "listErrors", "output-data@page-row=-1").getRecordset("output-data"), "id"));
		assertEquals(all, list(txn(B, "listErrors", "output-data@page-row=-1", "output-data@start-row=9").getRecordset("output-data"), "id"));

		txn(B, "updateError", "primary-key:id=" + id + "2", "input-data:check=yes", "input-data:answer=fixed");
		// Checking report 2 with an answer moves it to the checked list and out of listErrors.
		assertEquals(List.of(id + "2"), list(txn(B, "listCheckErrors").getRecordset("output-data"), "id"));
		assertEquals(List.of(id + "3", id + "1"), list(txn(B, "listErrors").getRecordset("output-data"), "id"));
		txn(B, "backError", "primary-key:id=" + id + "2", "input-data:id=" + id + "2");
		// After backError the checked list has no rows, and no output-data recordset is returned
		// at all.
		assertNull(txn(B, "listCheckErrors").getProperty("output-data"));
		TxnContext sel = txn(B, "selectError", "input-data:id=" + id + "2");
		assertEquals("fixed", sel.getValue("output-data:answer"));
		// The newline in the content survives the save and reload.
		assertEquals("a\nb", sel.getValue("output-data:content"));
		// Checked or not, all three reports stay in the one file.
		assertEquals(3, file(root, "WEB-INF/resource/error-report/report.xml").getRecordset("error").size());
	}
}
