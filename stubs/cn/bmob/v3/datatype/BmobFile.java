// Stands in for Bmob's BmobFile: a file column's value ({"filename": ..., "url": ...}).
package cn.bmob.v3.datatype;

/**
 * Unlike Bmob's BmobFile, it has no getFileUrl, getFilename or upload.
 */
public class BmobFile {
	private String filename;
	private String url;

	@Override
	public String toString() {
		return "BmobFile{filename='" + filename + "', url='" + url + "'}";
	}
}
