/*
 * Downloads a file over HTTP into a directory, writing first to a ".temp" file and renaming it to
 * its final name only once the stream ends. All three downloadFile overloads follow the same path:
 * send an optional Range request, accept only 200 or 206, take the name from Content-Disposition
 * or the URL, write from the resume offset, then rename. Two overloads report progress through the
 * inherited callback and check isStop on each chunk, while the isReport overload reports only a
 * bad response code. Each call resets the inherited _totalRevSize counter and then adds every byte
 * it receives.
 */
package ph.welnemex.webcom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.tj.modcom.socket.struct.ProcessingFileInfoWithTime;
import kr.tj.modcom.util.TjLog;

public class HttpDownloadUtility extends AbsDownloadUtility {

	/**
	 * Passes a null callback, so every _callBackProc check below skips reporting and stopping.
	 */
	public HttpDownloadUtility() {
		super(null);
	}
	
	public HttpDownloadUtility(IDownloadCallBack callback) {
		super(callback);
	}

	/**
	 * Progress-reporting download; totalCnt and fileIdx only feed the progress object sent to the
	 * callback.
	 */
	@Override
	public boolean downloadFile(int mailType, int totalCnt, int fileIdx, String fileURL, String saveDir, int existingFileSize) throws Exception {

		String saveFilePath = "";
		HttpURLConnection httpConn = null;
		InputStream inputStream = null;
		RandomAccessFile fos = null;

		// Starts the counter at the bytes already on disk, so progress and total sizes include the
		// resumed part.
		_totalRevSize = existingFileSize;

		try {
			URL url = new URL(fileURL);
			httpConn = (HttpURLConnection) url.openConnection();

			/* Timeout period set */
			httpConn.setReadTimeout(10000); // If not received for 10 seconds, an error occurs (SocketTimeoutException)

			// Only a positive size sends a Range header; zero or a negative value requests the
			// whole file.
			if(existingFileSize > 0) {
				/* Resume from the size already downloaded */
				String rangeValue = "bytes=" + existingFileSize + "-";
				httpConn.setRequestProperty("Range", rangeValue);
			}
			// Asks for the body uncompressed, so Range offsets and byte counts match the bytes
			// written to disk.
			httpConn.setRequestProperty("Accept-Encoding", "identity");
			// This call sends the request, so every request header must be set above it;
			// HttpURLConnection rejects header changes once connected.
			int responseCode = httpConn.getResponseCode();

			// always check HTTP response code first
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				// A 200 reply carries the whole file even when Range was sent, so it is written from
				// the start.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					existingFileSize = 0;
					_totalRevSize = 0;
				}

				String fileName = "";
				String disposition = httpConn.getHeaderField("Content-Disposition");
				// getContentLength gives -1 when the length is unknown, and for a 206 it counts
				// only the remaining bytes.
				int contentLength = httpConn.getContentLength();
				
				System.out.println("Content-Length = " + httpConn.getHeaderField("Content-Length"));
				TjLog.d("Content-Length = " + httpConn.getHeaderField("Content-Length"));
				TjLog.d("Content-Length = " + contentLength);

				// A "filename=" at index 0 does not pass the > 0 test, so the URL name is used
				// instead.
				if (disposition != null && disposition.indexOf("filename=") > 0) {
					int index = disposition.indexOf("filename=");
					if (index > 0) {
						// Takes the value after "filename=" up to the next ";", without quotes.
						// For example, attachment; filename="a.mp3" gives a.mp3.
						fileName = disposition.substring(index + 9).split(";")[0].replace("\"", "").trim();
					}
				} else {
					// extracts file name from URL
					fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
				}
				// Drops any directory parts from the header or URL name, so the file is created
				// directly in saveDir.
				fileName = baseFileName(fileName);

				// Message Related
				ProcessingFileInfoWithTime fileInfoWithTime = new ProcessingFileInfoWithTime(totalCnt);
				fileInfoWithTime.set_displayText(getDispText(mailType, fileName));
				fileInfoWithTime.set_myOrder(fileIdx);
				// Total size is the resumed bytes plus the remaining length, e.g. 1000 on disk and
				// a 4000-byte 206 body gives 5000.
				fileInfoWithTime.set_myTotalSize(_totalRevSize + contentLength);
				if (_callBackProc != null) {
					_callBackProc.callBack(0, new CallBackData(mailType, 1, fileInfoWithTime));
				}

				// check Download Dir
				File parentDir = new File(saveDir);
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}

				// saves file
				saveFilePath = saveDir + File.separator + fileName + ".temp";
				File file = new File(saveFilePath);
				if(!file.exists())	file.createNewFile();

				inputStream = httpConn.getInputStream();
				/* Open the temp file and continue writing after the existing part */
				fos = new RandomAccessFile(file, "rw");
				// After a 200 the offset was reset to 0, so writing restarts at the beginning of
				// the temp file.
				fos.seek(existingFileSize);

				byte[] buffer = new byte[4096];
				int bytesRead = -1;
				long currentTime = System.currentTimeMillis();
				// -1 never equals a bucket number, which is 0 or more, so the first chunk always
				// takes the full-report branch.
				int showHistory = -1;
				int showHistoryThreshold = 128 * 1024;

				while ((bytesRead = inputStream.read(buffer)) != -1) {
					long breakTime = System.currentTimeMillis();
					// Time since the previous chunk or the last report, added to the progress
					// object as passed time.
					long passedTime = breakTime - currentTime;

					// The stop check comes before the write, so this chunk is dropped; the temp
					// file keeps earlier bytes and finally closes everything.
					if(_callBackProc != null && _callBackProc.isStop()) {
						_callBackProc.callBack(1, new CallBackData(mailType, 2));
						return false;
					}

					fos.write(buffer, 0, bytesRead);
					_totalRevSize += bytesRead;

					// Message Related
					fileInfoWithTime.set_myProcessSize(_totalRevSize);
					fileInfoWithTime.addRealDownLoadedFileSize(bytesRead);
					fileInfoWithTime.addPassedTime(passedTime);

					// a full progress report only every 128 KB or after 5 seconds
					int newHistory = _totalRevSize / showHistoryThreshold;
					if(showHistory == newHistory && fileInfoWithTime.getElapsedTimeAfterStateDispTime() < 5) {
						if (_callBackProc != null) {
							_callBackProc.callBack(0, new CallBackData(mailType, 2, fileInfoWithTime));
						}
						currentTime = breakTime;
					} else {
						showHistory = newHistory;
						if (_callBackProc != null) {
							// Type 6 carries a clone rather than the live object, and initNowData
							// is then called on the live object.
							_callBackProc.callBack(0, new CallBackData(mailType, 6, fileInfoWithTime.clone()));
						}
						fileInfoWithTime.initNowData();
						currentTime = breakTime;
					}
				}
				// A failed rename throws, so the caller sees an error and the completed .temp file
				// stays in place.
				if (!file.renameTo(new File(saveDir + File.separator + fileName))) {
					throw new IOException("Rename failed: " + saveFilePath);
				}
				if(_callBackProc != null) {
					// Type 3 is sent only after the rename succeeds.
					_callBackProc.callBack(0, new CallBackData(mailType, 3));
				}

			} else {
				 // Any other code, such as 416 when the Range starts at or past the end of the
				 // file, ends the call with false and no file written.
				 TjLog.d("No file to download. Server replied HTTP code: " + responseCode);
				 if(_callBackProc != null) {
					 _callBackProc.callBack(1, new CallBackData(mailType, 1, responseCode));
				 }
				 return false;
			}
		} catch(Exception e) {
			// Logs and rethrows, so the caller still receives the original exception after finally
			// runs.
			TjLog.d("downloadFile", e.getMessage());
			throw e;
		} finally {
			// Each resource is closed only if it was opened, since a failure can happen before any
			// of them is created.
			if(fos != null)			fos.close();
			if(inputStream != null)	inputStream.close();
			if(httpConn != null)	httpConn.disconnect();
		}
		return true;
	}

	/**
	 * 파일타입에 따라 디스플레이할 이름을 돌려준다.
	 */
	private String getDispText(int fileType, String inText) {
		// For type 0, a name with at least four "_" parts shows only the third and fourth, e.g.
		// a_b_c_d.mp3 gives c_d.mp3; any other name is shown unchanged.
		String retText = inText;

		if(fileType == 0) {
			String[] sep = inText.split("_");

			if (sep.length >= 4) {
				retText = sep[2] + "_" + sep[3];
			}
		}
		return retText;
	}

	/**
	 * Returns only the last path component of the given name.
	 */
	private static String baseFileName(String name) throws IOException {
		// getName keeps the last path component, e.g. ../x/song.mp3 gives song.mp3; "." and ".."
		// are rejected because they would name a directory.
		String base = new File(name).getName();
		if (base.equals(".") || base.equals("..")) {
			throw new IOException("Invalid file name: " + name);
		}
		return base;
	}

	/**
	 * Quiet variant with no read timeout, no progress reports and no stop check; isReport only
	 * decides whether a bad response code is reported.
	 */
	@Override
	public boolean downloadFile(int mailType, String fileURL, String saveDir, int existingFileSize, boolean isReport) throws IOException {

		String fileName = "";
		String saveFilePath = "";
		HttpURLConnection httpConn = null;
		RandomAccessFile fos = null;
		InputStream inputStream = null;

		// This counter is still updated here even though no progress is sent from this method.
		_totalRevSize = existingFileSize;

		try {
			URL url = new URL(fileURL);
			httpConn = (HttpURLConnection) url.openConnection();

			if(existingFileSize > 0) {
				/* Resume from the size already downloaded */
				String rangeValue = "bytes=" + existingFileSize + "-";
				httpConn.setRequestProperty("Range", rangeValue);
			}
			httpConn.setRequestProperty("Accept-Encoding", "identity");
			int responseCode = httpConn.getResponseCode();

			// always check HTTP response code first
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				// A 200 reply carries the whole file, so it is written from the start.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					existingFileSize = 0;
					_totalRevSize = 0;
				}

				fileName = "";
				String disposition = httpConn.getHeaderField("Content-Disposition");
				int contentLength = httpConn.getContentLength();


				if (disposition != null && disposition.indexOf("filename=") > 0) {
					// extracts file name from header field
					int index = disposition.indexOf("filename=");
					if (index > 0) {
						fileName = disposition.substring(index + 9).split(";")[0].replace("\"", "").trim();
					}
				} else {
					// extracts file name from URL
					fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
				}
				fileName = baseFileName(fileName);

				// check Download Dir
				File parentDir = new File(saveDir);
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}

				// saves file
				saveFilePath = saveDir + File.separator + fileName + ".temp";
				File file = new File(saveFilePath);
				if(!file.exists())	file.createNewFile();

				inputStream = httpConn.getInputStream();

				/* Open the temp file and continue writing after the existing part */
				fos = new RandomAccessFile(file, "rw");
				fos.seek(existingFileSize);

				byte[] buffer = new byte[4096];
				int bytesRead = -1;
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, bytesRead);
					_totalRevSize += bytesRead;
				}
				if (!file.renameTo(new File(saveDir + File.separator + fileName))) {
					throw new IOException("Rename failed: " + saveFilePath);
				}

			} else {
				// Without isReport a rejected response only returns false, with no callback and no
				// log.
				if (_callBackProc != null && isReport) {
					_callBackProc.callBack(1, new CallBackData(mailType, 1, responseCode));
				}
				return false;
			}
		} catch(Exception e) {
			TjLog.d("downloadFile", e.getMessage());
			throw e;
		}  finally {
			if(fos != null)			fos.close();
			if(inputStream != null)	inputStream.close();
			if(httpConn != null)	httpConn.disconnect();
		}
		return true;
	}

	/**
	 * Same flow as the first progress overload, except the temp file name is prefixed with
	 * tempSavePrePost.
	 */
	@Override
	public boolean downloadFile(int mailType, int totalCnt, int fileIdx, String fileURL, String saveDir, int existingFileSize, String tempSavePrePost) throws Exception {
   		String saveFilePath = "";
   		HttpURLConnection httpConn = null;
   		InputStream inputStream = null;
       	RandomAccessFile fos = null;

       	_totalRevSize = existingFileSize ;

   		try {
   			URL url = new URL(fileURL);
   			httpConn = (HttpURLConnection) url.openConnection();

   			/* Timeout period set */
   			httpConn.setReadTimeout(10000); // If not received for 10 seconds, an error occurs (SocketTimeoutException)
   		
   			if(existingFileSize > 0) {
   				/* Resume from the size already downloaded */
   				String rangeValue = "bytes=" + existingFileSize + "-";
   				httpConn.setRequestProperty("Range", rangeValue);
   			}
   			httpConn.setRequestProperty("Accept-Encoding", "identity");
   			int responseCode = httpConn.getResponseCode();

   			// always check HTTP response code first
   			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
   				// A 200 reply carries the whole file, so it is written from the start.
   				if (responseCode == HttpURLConnection.HTTP_OK) {
   					existingFileSize = 0;
   					_totalRevSize = 0;
   				}

   				String fileName = "";
   				String disposition = httpConn.getHeaderField("Content-Disposition");
   				int contentLength = httpConn.getContentLength();

   				if (disposition != null && disposition.indexOf("filename=") > 0) {
   					int index = disposition.indexOf("filename=");
   					if (index > 0) {
   						fileName = disposition.substring(index + 9).split(";")[0].replace("\"", "").trim();
   					}
   				} else {
   					fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
   				}
   				fileName = baseFileName(fileName);

   				// Message Related
   				ProcessingFileInfoWithTime fileInfoWithTime = new ProcessingFileInfoWithTime(totalCnt);
   				fileInfoWithTime.set_displayText(getDispText(mailType, fileName));
				fileInfoWithTime.set_myOrder(fileIdx);
				fileInfoWithTime.set_myTotalSize(_totalRevSize + contentLength);
				if(_callBackProc != null) {
					_callBackProc.callBack(0, new CallBackData(mailType, 1, fileInfoWithTime));
				}

   				// check Download Dir
   				File parentDir = new File(saveDir);
   				if(!parentDir.exists()) {
   					parentDir.mkdirs();
   				}

   				// saves file
   				saveFilePath = saveDir + File.separator + tempSavePrePost + "_" + fileName + ".temp";
   				File file = new File(saveFilePath);
   				if(!file.exists())	file.createNewFile();

   				inputStream = httpConn.getInputStream();
   				/* Open the temp file and continue writing after the existing part */
   				fos = new RandomAccessFile(file, "rw");
   				// A resume offset applies to the prefixed temp file, so it only continues a file
   				// saved under the same prefix.
   				fos.seek(existingFileSize);

   				byte[] buffer = new byte[4096];
   				int bytesRead = -1;
   				long currentTime = System.currentTimeMillis();
   				int showHistory = -1;
   				int showHistoryThreshold = 128 * 1024;

   				while ((bytesRead = inputStream.read(buffer)) != -1) {
   					long breakTime = System.currentTimeMillis();
   					long passedTime = breakTime - currentTime;
   					
   					if(_callBackProc != null && _callBackProc.isStop()) {
   						_callBackProc.callBack(1, new CallBackData(mailType, 2));
   						return false;
   					}
   					
   					fos.write(buffer, 0, bytesRead);
   					_totalRevSize += bytesRead;

   					// Message Related
   					fileInfoWithTime.set_myProcessSize(_totalRevSize);
					fileInfoWithTime.addRealDownLoadedFileSize(bytesRead);
					fileInfoWithTime.addPassedTime(passedTime);

					// a full progress report only every 128 KB or after 5 seconds
					int newHistory = _totalRevSize / showHistoryThreshold;
   					if(showHistory == newHistory && fileInfoWithTime.getElapsedTimeAfterStateDispTime() < 5) {
						if (_callBackProc != null) {
							_callBackProc.callBack(0, new CallBackData(mailType, 2, fileInfoWithTime));
						}
						currentTime = breakTime;
					} else {
						showHistory = newHistory;
						if (_callBackProc != null) {
							_callBackProc.callBack(0, new CallBackData(mailType, 6, fileInfoWithTime.clone()));
						}
						fileInfoWithTime.initNowData();
						currentTime = breakTime;
					}
   				}
   				// The final name has no prefix, so two downloads with the same fileName end at the
   				// same path.
   				if (!file.renameTo(new File(saveDir + File.separator + fileName))) {
   					throw new IOException("Rename failed: " + saveFilePath);
   				}
				if(_callBackProc != null) {
					_callBackProc.callBack(0, new CallBackData(mailType, 3));
				}

   			} else {
   				 TjLog.d("No file to download. Server replied HTTP code: " + responseCode);
   				 if(_callBackProc != null) {
   					 _callBackProc.callBack(1, new CallBackData(mailType, 1, responseCode));
   				 }
   				 return false;
   			}
   		} catch(Exception e) {
   			TjLog.d("downloadFile", e.getMessage());
   			throw e;
   		} finally {
   			if(fos != null)			fos.close();
   			if(inputStream != null)	inputStream.close();
   			if(httpConn != null)	httpConn.disconnect();
   		}
   		return true;
	}


	@Override
	public boolean connection() {
		// No lasting connection is kept; each downloadFile opens and closes its own
		// HttpURLConnection.
		return true;
	}

	/**
	 * Nothing to release, because connections are closed inside each download.
	 */
	@Override
	public void disconnect() {
	}
}
