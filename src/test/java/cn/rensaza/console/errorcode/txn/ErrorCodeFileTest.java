/*
 * Drives the error-code transactions of ErrorCodeFile through the host call helpers on a fresh
 * root, then checks the text of error.properties, the listing by system name and the menu built
 * from the codes. The add, update, select and delete calls run in sequence, so each later
 * assertion depends on the steps before it.
 */
package cn.rensaza.console.errorcode.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.web.menu.ExtendMenuItemArray;
import cn.rensaza.console.errorcode.menu.ErrorCodeMenu;

class ErrorCodeFileTest {
	private static final Class<?> E = ErrorCodeFile.class;

	@Test
	void codesKeptSortedInThePropertiesFileAndMenuBySystem() throws Exception {
		String root = root();
		// Added before app yet written after it in the file, which shows that entries are kept
		// sorted by key.
		txn(E, "addErrorCode", "input-data:sys-name=bug", "input-data:err-name=no-sort", "input-data:err-code=BUG01", "input-data:err-desc=no sort");
		txn(E, "addErrorCode", "input-data:sys-name=app", "input-data:err-name=dup", "input-data:err-code=APP01", "input-data:err-desc=twice");
		txn(E, "updateErrorCode", "input-data:sys-name=app", "input-data:err-name=dup", "input-data:err-code=APP02", "input-data:err-desc=again");
		assertEquals("APP02", txn(E, "selectErrorCode", "input-data:sys-name=app", "input-data:err-name=dup").getValue("error:err-code"));
		// Removes an entry that the copied root ships with, which leaves console.file-missing as
		// the only console entry in the expected text.
		txn(E, "deleteErrorCode", "input-data:sys-name=console", "input-data:err-name=xml-format");
		assertEquals("app.dup=APP02:again\nbug.no-sort=BUG01:no sort\nconsole.file-missing=FILE01:file not found\n",
			Files.readString(Path.of(root, "WEB-INF/classes/config/error.properties")));
		// The partial system name bu still finds the entry under bug.
		assertEquals(List.of("no-sort"), list(txn(E, "listErrorCode", "input-data:sys-name=bu").getRecordset("error"), "err-name"));

		ExtendMenuItemArray menu = (ExtendMenuItemArray) answer(ErrorCodeMenu.class, "prepareExtendMenu");
		// Three systems remain, app, bug and console, one menu item each, with bug second.
		assertEquals(3, menu.size());
		assertEquals("bug", menu.get(1).getName());
		assertEquals("/txn902701.do?input-data:sys-name=bug", menu.get(1).getHref());
		// A request without err-name, err-code or err-desc is refused with DATA01.
		fails("DATA01", () -> txn(E, "addErrorCode", "input-data:sys-name=app"));
	}
}
