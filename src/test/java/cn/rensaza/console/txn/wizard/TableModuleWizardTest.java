package cn.rensaza.console.txn.wizard;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** The text format of the files the wizard writes */
class TableModuleWizardTest {
	private static TableModuleWizard wizard;

	/** The wizard's class reads txn-map.xml of the root once, when first loaded */
	@BeforeAll
	static void start() throws Exception {
		// The host must be started before the wizard class is first loaded.
		Host.start(TestRoot.copy());
		wizard = new TableModuleWizard();
	}

	/** Trailing blanks cut, blank lines joined into one, lines ending with '\' joined to the next */
	@Test
	void formatsATextFile() throws Exception {
		String n = System.getProperty("line.separator");
		// "a  " becomes "a"; the lines "", " " and "" join into one blank line; "b \", "  c\" and
		// " d" join into "b c d"; the last line gets a separator.
		assertEquals("a" + n + n + "b c d" + n + "e" + n, wizard.formatTextFile("a  \n\n \n\nb \\\n  c\\\n d\ne"));
	}
}
