/*
 * Fetches activity template information and downloads and unpacks template zip files into
 * per-template directories. getPreload retries a GET against a host that setmActionHostUrl can
 * override for the whole process. downloadZipFile prepares the target directory and opens the URL
 * through getInputStreamFromURL, which has its own retries. It then passes the stream to
 * write2FileFromZipInput, and on failure empties the template directory through deleteDirFiles.
 * write2FileFromInput copies a plain stream to one file without unzipping.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PreloadService {
	private static final String TAG = "PreloadService";
	private static PreloadService instance = null;
	/**
	 * Static, so a value set by setmActionHostUrl applies to every caller until
	 * clearmActionHostUrl resets it; null or empty selects the default activity host.
	 */
	private static String mActionHostUrl = null;

	private PreloadService() {

	}

	public synchronized static PreloadService getService() {
		if (null == instance) {
			instance = new PreloadService();
		}
		return instance;
	}

	/**
	 * 获取当前的Action能够使用的最新的模板信息
	 * @param ctx
	 * @param id
	 * @return
	 */
	public String getPreload(Context ctx, String id) {
		
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("getActivityZip");
		params.add(pCmd);

		// The id parameter is sent only when it is non-empty; otherwise the request carries just
		// Action and cmd.
		if (null != id && id.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("id");
			pId.setValue(id);
			params.add(pId);
		}

		String paramsString = URLHelper.getParamsString(ctx,params, true);
		String ret = null;
		boolean result = false;
		HttpClient client = new HttpClient();
		
		// Up to three attempts: the loop stops at the first non-null response, exceptions count as
		// failed attempts, and null is returned when all three fail.
		for (int n = 3; n > 0; --n) {
			try {
				ret = client.httpGet(getActionHostUrl(),paramsString);
				Console.e(TAG, "ret="+ret);
				result = (null != ret);
			} catch (Exception e) {
				result = false;
			}
			if (result) {
				break;
			}
		}

		return ret;
	}

	/**
	 * 执行下载操作
	 * @param fileDir :	文件目录
	 * @param filename:	文件名
	 * @param fileurl:	文件下载Url
	 * @return
	 */
	public boolean downloadZipFile(String fileDir,String templetId, String filename, String fileurl) {
		// 下载zip文件
		// 解压到指定的文件为止
		// 如果失败,则删除该文件所在的目录
		boolean ret = true;

		File fDir = new File(fileDir + "/" + templetId);
		File fFile = new File(fileDir + "/" + templetId + "/" + filename);

		// An existing path at fileDir/templetId/filename is treated as already downloaded, so
		// nothing is fetched and true is returned.
		if (!fFile.exists()) {
			// 目录不存在，则创建目录
			if (!fDir.exists()) {
				fDir.mkdirs();
				fFile.mkdir();
			} else {
				// 目录存在，但是文件不存在
				deleteDirFiles(fDir);
				fFile.mkdirs();
			}

			// 开始下载
			InputStream inputStream = null;
			try {
				do {
					inputStream = getInputStreamFromURL(fileurl);
					if (null == inputStream) {
						ret = false;
						break;
					} else {
						// Extraction errors arrive wrapped in a RuntimeException and reach the
						// catch below, which returns false and empties the template directory.
						write2FileFromZipInput(fFile,filename, inputStream);
					}
				} while (false);
			} catch (Exception e) {
				ret = false;
				deleteDirFiles(fDir);
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (IOException e) {
						deleteDirFiles(fDir);
						ret = false;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 递归删除文件
	 * @param dir
	 * @return
	 */
	public boolean deleteDirFiles(File dir) {
		boolean ret = false;
		try {
			// Deletes depth-first, emptying each subdirectory before deleting it, and keeps dir
			// itself. The result is false only when an exception is thrown, not when a single
			// delete fails.
			File[] fList = dir.listFiles();

			if (null != fList) {
				for (int i = 0; i < fList.length; ++i) {
					if (fList[i].isDirectory()) {
						deleteDirFiles(fList[i]);
					}
					fList[i].delete();
				}
			}
			ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	public InputStream getInputStreamFromURL(String uri) {

		InputStream inputStream = null;
		boolean result = false;
		// Up to ten attempts. A malformed URL also uses all ten, and null is returned after the
		// last failure.
		for (int n = 10; n > 0; --n) {
			try {
				URL url = new URL(uri);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				inputStream = urlConn.getInputStream();
				result = (null != inputStream);
			} catch (MalformedURLException e) {
				inputStream = null;
				result = false;
			} catch (IOException e) {
				inputStream = null;
				result = false;
			}
			if (result) {
				break;
			}
		}
		return inputStream;
	}

	/**
	 * 用于判断指定文件是否存在
	 * @param filename
	 * @return
	 */
	public boolean isFileExist(String filename) {
		File fFile = new File(filename);
		return fFile.exists();
	}

	/**
	 * Chunk size in bytes for reading entries, also used as the buffer size of the output stream.
	 */
	private final int BUFFER = 2048;
	/**
	 * 解压文件
	 * @param dir
	 * @param filename
	 * @param inputStream
	 */
	public void write2FileFromZipInput(File dir , String filename, InputStream inputStream) {
		try {
			ZipInputStream zis = new ZipInputStream(inputStream);
			while (true) {
				ZipEntry entry = null;
				entry = zis.getNextEntry();
				if (null == entry)
					break;
				// Entry names are resolved against dir. With dir a/b, an entry named ../x resolves
				// to a/x, which fails the prefix test below.
				File file = new File(dir + "/" + entry.getName());
				// 跳过会解压到目标目录之外的条目
				if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				// Entries whose path already exists are left untouched, so existing files are not
				// overwritten.
				if (!file.exists()) {
					if (entry.isDirectory()) {
						if (!file.exists()) {
							file.mkdirs();
						}
					} else {
						int count;
						byte data[] = new byte[BUFFER];
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER);
						try {
							while ((count = zis.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
						} finally {
							dest.close();
						}
					}
				}
			}
			zis.close();
		} catch (Exception e) {
			// 无须记录日志
			throw new RuntimeException(e);
		}
	}

	private int FILESIZE = 1024 * 4;

	/**
	 * 将文件数据输入到文件中去
	 * @param dir
	 * @param filename
	 * @param inputStream
	 * @return
	 */
	public File write2FileFromInput(File dir,String filename, InputStream inputStream) {
		File realFile = new File(dir + "/" + filename);
		OutputStream output = null;
		try {
			output = new FileOutputStream(realFile);
			byte buffer[] = new byte[FILESIZE];
			int count;
			// Any exception ends the copy silently, so the returned File may be partial or absent
			// and the caller gets no failure signal.
			while ((count = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (Exception e) {
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					output = null;
				}
			}
		}
		return realFile;
	}

	private String getActionHostUrl() {

		if (mActionHostUrl==null || mActionHostUrl.length() == 0)
			return URLHelper.HOST_ACTIVITY;
		
		// Example: a stored host abc/ yields abc/tv_api/api/activity/, and abc yields the same
		// result by adding the slash.
		char lastChar = mActionHostUrl.charAt(mActionHostUrl.length()-1);
		
		if (lastChar == '/')
			return mActionHostUrl + "tv_api/api/activity/";
		else
			return mActionHostUrl + "/tv_api/api/activity/";
		
	}

	public static void setmActionHostUrl(String mActionHostUrl) {
		PreloadService.mActionHostUrl = mActionHostUrl;
	}

	public static void clearmActionHostUrl() {
		PreloadService.mActionHostUrl = null;
	}
}
