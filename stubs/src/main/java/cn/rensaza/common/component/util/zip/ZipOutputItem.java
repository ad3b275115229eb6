/* Stand-in for the rensaza framework's ZipOutputItem: one path to put into a zip file. */
package cn.rensaza.common.component.util.zip;

public class ZipOutputItem {
	final String path;
	final String fileType;
	final boolean recursive;
	final String zipPath;

	/**
	 * @param path a file or folder ($HOME allowed)
	 * @param fileType the extension of the files taken from a folder, null for all
	 * @param recursive whether sub-folders are taken too
	 * @param zipPath the folder in the zip
	 */
	public ZipOutputItem(String path, String fileType, boolean recursive, String zipPath) {
		this.path = path;
		this.fileType = fileType;
		this.recursive = recursive;
		this.zipPath = zipPath;
	}
}
