/* Stand-in for the rensaza framework's VoCtrl: the next page and the downloads of an answer. */
package cn.rensaza.common.context.vo;

import java.util.ArrayList;
import java.util.List;

public class VoCtrl {
	private String nextPage;
	private final List<String[]> downloads = new ArrayList<>();

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	/** source is a file name, or "@node:field" for the text of a field */
	public void addDownloadFile(String name, String source, String type) {
		downloads.add(new String[] { name, source, type });
	}

	public void addDownloadFile(String name, String source) {
		addDownloadFile(name, source, null);
	}

	/** Each download as {name, source, type} */
	public List<String[]> getDownloadFiles() {
		return downloads;
	}
}
