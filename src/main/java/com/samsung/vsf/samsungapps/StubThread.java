/*
 * Runs the download-and-install cycle for one package against a store server, writing the APK into
 * the file that _HFileUtil manages and reporting progress through stubUpdateListener.
 * checkDownload reads the server's XML reply. When it reaches the closing downloadURI tag, it
 * calls getAppSize and then either downloadApk or downloadApkNoProxy. On success it posts
 * installApk to _Handler, and installApk compares the APK's certificate signature with the one the
 * XML supplied before handing the file to ApplicationManager. Cancellation and progress state
 * (mFlagCancel, isDownloading, prevDownloadRatio) are shared between the download loops, cancel()
 * and sendMessage. The remaining helpers collect device values and resolve alternative server URLs
 * for subclasses or callers.
 */
package com.samsung.vsf.samsungapps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.vsf.languagedownload.ApplicationManager;
import com.samsung.vsf.languagedownload.HFileUtil;
import com.samsung.vsf.languagedownload.OnInstalledPackaged;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StubThread extends Thread {

	protected final static String TAG = StubThread.class.getName();

	/**
	 * getPD reports "1" whenever a file exists at this path.
	 */
	private static final String PD_TEST_PATH = "/sdcard/go_to_andromeda.test";
	/**
	 * Millisecond timeouts for checkDownload and downloadApk; getAppSize uses the shorter Update
	 * pair below.
	 */
	private static final int DownloadSocketTimeOut = 30000;
	private static final int DownloadConnectTimeOut = 10000;

	private static final String CSC_PATH = "/system/csc/sales_code.dat";

	protected static final int UpdateSocketTimeOut = 15000;
	protected static final int UpdateConnectTimeOut = 5000;

	/**
	 * Setting the vsf.store system property replaces the host of all three URLs with the same
	 * base, while each keeps its own path. Without the property, each URL uses its own default
	 * base.
	 */
	protected static final String SERVER_URL_DOWNLOAD = System.getProperty("vsf.store", "https://vas.store.example") + "/stub/stubDownload.as";
	protected static final String SERVER_URL_CHECK = System.getProperty("vsf.store", "http://vas.store.example") + "/stub/stubUpdateCheck.as";
	protected static final String SERVER_URL_CTC = System.getProperty("vsf.store", "http://cn.store.example") + "/getCNVasURL.as";
	/**
	 * These stay empty until getUrlForCTC sees a closing serverURL tag, which fills both.
	 */
	protected String mUpdateUriCTC = "";
	protected String mDownloadUriCTC = "";

	/**
	 * Holds the APK being downloaded; its length drives resumed downloads, and it is deleted and
	 * released after a failed download, a rejected signature or a finished install.
	 */
	protected HFileUtil _HFileUtil;
	protected Handler mHandler;
	protected Context mContext;

	/**
	 * Volatile so that a cancel() made from another thread is seen by the download loops, which
	 * test it before writing each chunk.
	 */
	private volatile boolean mFlagCancel = false;
	/**
	 * Created in the field initialiser, so it posts to the looper of the thread that constructs
	 * this object; installApk runs there rather than on this thread.
	 */
	private Handler _Handler = new Handler();

	private String mPackage;
	/**
	 * Last percentage sent to the listener; starts at 0, so an initial 0% report is suppressed as
	 * a duplicate.
	 */
	private int prevDownloadRatio;
	/**
	 * Guards downloadApk against a second concurrent start; cleared by cancel() and by any
	 * UPDATE_DOWNLOAD_EXCEPTION message.
	 */
	private boolean isDownloading = false;
	private UpdateCheckThread.OnStubUpdateListener stubUpdateListener;
	/**
	 * Filled from the XML signature tag and compared in validateSignature with the string built
	 * from the downloaded APK's certificate.
	 */
	private String mSignatureFromServer;

	/**
	 * Uses a fixed file name and leaves stubUpdateListener null, so any path that reports to the
	 * listener needs the other constructor.
	 */
	StubThread(Context context, String paramString) {
		mContext = context;
		mPackage = paramString;
		_HFileUtil = new HFileUtil(context, ".trancsli");
		_HFileUtil.prepare();
	}

	/**
	 * The file name is the package name plus ".trancsli", so each package downloads into its own
	 * file; prepare() runs before any download reads the file length.
	 */
	StubThread(Context context, String paramString,
			UpdateCheckThread.OnStubUpdateListener stubUpdateListener) {
		mContext = context;
		mPackage = paramString;
		this.stubUpdateListener = stubUpdateListener;
		_HFileUtil = new HFileUtil(context, mPackage + ".trancsli");
		_HFileUtil.prepare();
	}

	/**
	 * Only raises flags; the running download loop notices mFlagCancel between chunks and returns
	 * false after closing its output.
	 */
	public void cancel() {
		mFlagCancel = true;
		isDownloading = false;
		sendMessage("DOWNLOAD_RATIO", 0);
	}

	/**
	 * Streams the XML reply from paramString and acts on tags as they arrive, so values read
	 * earlier in the document (appId, resultCode, signature) are what the download triggered at
	 * the closing downloadURI tag sees. Every failure is logged and reported once through
	 * sendMessageExceptionDownload.
	 */
	protected void checkDownload(String paramString) {
		boolean bReg = false;

		HttpClient httpclient = null;
		InputStream InStream = null;
		BufferedWriter bw = null;

		String updateAppId = "";
		String updateResultCode = "";
		String updatedowloadURI = "";

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			URI Uri = new URI(paramString);
			httpclient = new DefaultHttpClient();

			HttpParams httpParams = httpclient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					DownloadConnectTimeOut);
			HttpConnectionParams.setSoTimeout(httpParams,
					DownloadSocketTimeOut);

			HttpGet getRequest = new HttpGet(Uri);
			getRequest.setURI(Uri);

			HttpResponse response = httpclient.execute(getRequest);

			InStream = response.getEntity().getContent();

			// A null encoding lets the pull parser detect the encoding from the stream.
			parser.setInput(InStream, null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// parser.next() moves onto the element's text; an empty element yields no TEXT
					// event and the earlier value is kept.
					if (tag.equals("appId")) {
						int type = parser.next();
						if (type == XmlPullParser.TEXT) {
							updateAppId = parser.getText();
							Log.i(TAG, "appId : " + updateAppId);
						}
					}

					if (tag.equals("resultCode")) {
						int type = parser.next();
						if (type == XmlPullParser.TEXT) {
							updateResultCode = parser.getText();
							// Only "1" counts as success; any other code is passed straight to the
							// listener. Non-numeric text throws NumberFormatException, which ends
							// up in the generic catch.
							bReg = (1 == Integer.parseInt(updateResultCode)) ? true
									: false;
							if (!bReg) {
								stubUpdateListener.sendDownloadStatus(mPackage,
										Integer.parseInt(updateResultCode));
							}
							Log.i(TAG, "StubDownload result : "
									+ updateResultCode);
						}
					}

					if (tag.equals("downloadURI")) {
						int type = parser.next();
						if (type == XmlPullParser.TEXT) {
							updatedowloadURI = trimCDATA(parser.getText());
							Log.i(TAG, "downloadURI : " + updatedowloadURI);

						}
					}

					if (tag.equals("versionName")) {
						int type = parser.next();
						if (type == XmlPullParser.TEXT) {
							updateResultCode = parser.getText();
						}

						// The marker file is written only when the APK file already exists and no
						// marker exists yet, so an earlier marker is never overwritten here.
						HFileUtil _HFileUtilcheckVersion = new HFileUtil(
								mContext, ".checkfileV");

						if (updateResultCode != null && _HFileUtil.exists()
								&& !_HFileUtilcheckVersion.exists()) {

							_HFileUtilcheckVersion.prepare();
							bw = new BufferedWriter(new FileWriter(
									_HFileUtilcheckVersion.getFile()));
							bw.write(updateResultCode);
							bw.flush();

							bw.close();
						}
					}
					// Stored in a field rather than a local because installApk reads it later on
					// the handler thread.
					if (tag.equals("signature")) {
						int type = parser.next();
						if (type == XmlPullParser.TEXT) {
							mSignatureFromServer = trimCDATA(parser.getText());
						}
					}
				}
				// The download starts on the closing downloadURI tag, once its text has been read
				// and trimmed at the opening tag.
				if (parserEvent == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if (tag.equals("downloadURI")) {
						Log.d(TAG, "start Apk download : " + paramString);
						getAppSize(updateAppId, updatedowloadURI);
						// When the operator property equals 46003 the no-proxy variant is used;
						// any other value, including the empty default, uses downloadApk.
						if ("46003".equals(SemSystemProperties.get(
								"gsm.operator.numeric", ""))) {
							bReg = downloadApkNoProxy(updateAppId,
									updateResultCode, updatedowloadURI);
						} else {
							bReg = downloadApk(updateAppId, updateResultCode,
									updatedowloadURI);
						}
						if (bReg) {

							// Install is posted to _Handler instead of running here; the marker
							// file from the versionName branch is removed first so it does not
							// outlive a successful download.
							_Handler.post(new Runnable() {

								public void run() {
									HFileUtil _HFileUtilcheckVersion = new HFileUtil(
											mContext, ".checkfileV");
									_HFileUtilcheckVersion.prepare();

									if (_HFileUtilcheckVersion.exists())
										_HFileUtilcheckVersion.delete();

									installApk();
								}

							});

						} else {
							// A failed or cancelled download drops the partial file, so the next
							// attempt starts from zero.
							_HFileUtil.delete();
							_HFileUtil.release();
						}

						// Cleared so a later downloadURI element cannot reuse this element's id or
						// result code.
						updateAppId = "";
						updateResultCode = "";
					}

				}

				parserEvent = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.w(TAG, "StubThread::checkDownload : " + paramString);
			Log.e(TAG, "CheckDownload_XmlPullParserException - "
					+ e.getMessage());
			Log.d(TAG, "XmlPullParserException " + e.toString());
			sendMessageExceptionDownload();
		} catch (SocketException e) {
			Log.w(TAG, "StubThread::checkDownload : " + paramString);
			Log.e(TAG, "CheckDownload_SocketException - " + e.getMessage());
			Log.d(TAG, "SocketException " + e.toString());
			sendMessageExceptionDownload();
		} catch (UnknownHostException e) {
			Log.w(TAG, "StubThread::checkDownload : " + paramString);
			Log.e(TAG, "CheckDownload_UnknownHostException - " + e.getMessage());
			Log.d(TAG, "UnknownHostException " + e.toString());
			sendMessageExceptionDownload();
		} catch (IOException e) {
			Log.w(TAG, "StubThread::checkDownload : " + paramString);
			Log.e(TAG, "CheckDownload_IOException - " + e.getMessage());
			Log.d(TAG, "IOException " + e.toString());
			sendMessageExceptionDownload();
		} catch (URISyntaxException e) {
			Log.w(TAG, "StubThread::checkDownload : " + paramString);
			Log.e(TAG, "CheckDownload_URISyntaxException - " + e.getMessage());
			Log.d(TAG, "URISyntaxException " + e.toString());
			sendMessageExceptionDownload();
		} catch (Exception e) {
			Log.w(TAG, "StubThread::checkDownload : " + paramString);
			Log.e(TAG, "CheckDownload_Exception - " + e.getMessage());
			Log.d(TAG, "Exception " + e.toString());
			sendMessageExceptionDownload();
		} finally {
			if (InStream != null) {
				try {
					InStream.close();
				} catch (IOException e) {
					Log.d(TAG, "IOException " + e.toString());
				}
			}

			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}

			if (httpclient != null) {
				try {
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.d(TAG, "Exception " + e.toString());
				}
			}

		}
	}

	/**
	 * Strips CDATA markers and surrounding spaces, e.g. "<![CDATA[ abc ]]>" becomes "abc"; a null
	 * input throws.
	 */
	protected String trimCDATA(String szSrc) {
		return szSrc.replace("<![CDATA[", "").replace("]]>", "").trim();
	}

	/**
	 * Reports the full APK size before the download begins. When a partial file exists it sends a
	 * Range request from its length and adds that length to the entity length; the method returns
	 * true even after a failure.
	 */
	protected boolean getAppSize(String paramString1, String paramString2) {
		long sizeDownload = 0L;
		long sizeTotal = 0L;

		HttpClient httpclient = new DefaultHttpClient();

		HttpParams httpParams = httpclient.getParams();

		HttpConnectionParams.setConnectionTimeout(httpParams,
				UpdateConnectTimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, UpdateSocketTimeOut);

		HttpGet getRequest = new HttpGet();
		File file = _HFileUtil.getFile();

		// With 4000 bytes on disk the header is "bytes=4000-".
		if (file.exists()) {
			sizeDownload = file.length();
			getRequest.setHeader("Range", "bytes=" + sizeDownload + "-");
		}

		try {
			sizeDownload = file.length();
			getRequest.setURI(new URI(paramString2));
			HttpResponse response = httpclient.execute(getRequest);
			// Continuing the example, a remaining content length of 6000 gives 10000; an unknown
			// length (-1) gives 3999.
			sizeTotal = response.getEntity().getContentLength() + sizeDownload;
			sendMessage("SEND_APP_SIZE", sizeTotal);
		} catch (SocketException e) {
			Log.e(TAG, "getAppSize_SocketException - " + e.getMessage());
			Log.d(TAG, "SocketException " + e.toString());
			sendMessageExceptionUpdate();
		} catch (UnknownHostException e) {
			Log.e(TAG, "getAppSize_UnknownHostException - " + e.getMessage());
			Log.d(TAG, "UnknownHostException " + e.toString());
			sendMessageExceptionUpdate();
		} catch (IOException e) {
			Log.e(TAG, "getAppSize_IOException - " + e.getMessage());
			Log.d(TAG, "IOException " + e.toString());
			sendMessageExceptionUpdate();
		} catch (URISyntaxException e) {
			Log.e(TAG, "getAppSize_URISyntaxException - " + e.getMessage());
			Log.d(TAG, "URISyntaxException " + e.toString());
			sendMessageExceptionUpdate();
		} catch (Exception e) {
			Log.e(TAG, "getAppSize_Exception - " + e.getMessage());
			Log.d(TAG, "Exception " + e.toString());
			sendMessageExceptionUpdate();
		} finally {
			if (httpclient != null) {
				try {
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.d(TAG, "Exception " + e.toString());
				}
			}
		}

		return true;
	}

	/**
	 * Downloads over HttpURLConnection with Proxy.NO_PROXY, always starting from an empty file and
	 * with two-minute timeouts. It returns true only when the stream has been copied to the end.
	 */
	private boolean downloadApkNoProxy(String paramString1,
			String paramString2, String paramString3) {
		Log.d(TAG, "downloadApkNoProxy");

		double sizeTotal = 0;
		long sizeDownload = 0;
		InputStream InStream = null;
		FileOutputStream Fout = null;

		boolean bReturn = false;
		int respond = 0;

		// Nothing is fetched unless the result code is exactly "1" and the URL is non-empty;
		// otherwise false is returned with no message.
		if (paramString2.equals("1") && !paramString3.isEmpty()) {

			HttpClient httpclient = new DefaultHttpClient();

			HttpParams httpParams = httpclient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			HttpURLConnection conn = null;

			File file = _HFileUtil.getFile();

			// Deleting first makes file.length() below return 0, so this path never resumes and
			// MODE_APPEND writes into a fresh file.
			if (file.exists()) {
				file.delete();
				Log.d(TAG, "file exists. so delete.");
			}

			try {
				sizeDownload = file.length();

				URL url = new URL(paramString3.toString());
				// Proxy.NO_PROXY makes the connection go direct, ignoring any configured proxy.
				conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				Log.d(TAG, "HttpURLConnection() : no proxy set");
				if (conn == null) {
					Log.e(TAG, "conn is null!");
					sendMessageExceptionDownload();
				} else {
					Log.d(TAG, "conn is connected!");
					conn.setReadTimeout(120000);
					conn.setConnectTimeout(120000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					respond = conn.getResponseCode();
					Log.e(TAG, "response : " + respond);
					int len1 = 0;
					byte[] buffer = new byte[1024];
					InStream = conn.getInputStream();
					// sizeTotal is a double here, so the ratio below uses floating-point division
					// before the cast to int.
					sizeTotal = conn.getContentLength() + sizeDownload;
					Fout = mContext.openFileOutput(_HFileUtil.getFileName(),
							Context.MODE_APPEND);
					sendMessage("DOWNLOAD_STATUS", 1);
					// read() returning 0 or -1 ends the loop; cancellation is tested before each
					// write, so at most one buffered chunk is read after cancel().
					while ((len1 = InStream.read(buffer)) > 0) {
						if (mFlagCancel) {
							Log.e(TAG, "mFlagCancel = true, Cancel Download");
							Fout.close();
							InStream.close();
							return false;
						}
						Fout.write(buffer, 0, len1);
						sizeDownload += len1;
						sendMessage("DOWNLOAD_RATIO",
								(int) (sizeDownload * 100 / sizeTotal));
					}
					Fout.close();
					if (conn != null) {
						conn.disconnect();
					}
					Log.d(TAG, "downloadApkNoProxy Download complete.");
					sendMessage("DOWNLOAD_STATUS", 2);
					bReturn = true;
				}
			} catch (IOException e) {
				Log.e(TAG, "downloadApkNoProxy IOException - " + e.getMessage());
				sendMessageExceptionDownload();
			} catch (Exception e) {
				Log.e(TAG, "downloadApkNoProxy Download fail - "
						+ e.getMessage());
				sendMessage("DOWNLOAD_STATUS", 10);
				sendMessageExceptionDownload();
			} finally {

				if (Fout != null) {
					try {
						Fout.close();
					} catch (IOException e) {
						Log.d(TAG, "IOException " + e.toString());
					}
				}

				if (InStream != null) {
					try {
						InStream.close();
					} catch (IOException e) {
						Log.d(TAG, "IOException " + e.toString());
					}
				}

				if (httpclient != null) {
					try {
						httpclient.getConnectionManager().shutdown();
					} catch (Exception e) {
						Log.d(TAG, "Exception " + e.toString());
					}
				}
			}
		}

		return bReturn;
	}

	/**
	 * Downloads with Apache HttpClient, resuming a partial file through a Range request when the
	 * server answers 206. Only one call at a time proceeds, guarded by isDownloading, and the
	 * method returns true only after the whole body is written.
	 */
	private boolean downloadApk(String paramString1, String paramString2,
			String paramString3) {
		Log.d(TAG, "downloadApk : " + paramString1 + ";" + paramString2 + ";"
				+ paramString3);
		long sizeTotal = 0L;
		long sizeDownload = 0L;
		InputStream InStream = null;
		FileOutputStream Fout = null;
		boolean bReturn = false;

		// Same preconditions as downloadApkNoProxy, plus isDownloading must be false; a call that
		// fails the guard returns false silently.
		if (paramString2.equals("1") && !paramString3.isEmpty()
				&& !isDownloading) {
			isDownloading = true;
			HttpClient httpclient = new DefaultHttpClient();

			HttpParams httpParams = httpclient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					DownloadConnectTimeOut);
			HttpConnectionParams.setSoTimeout(httpParams,
					DownloadSocketTimeOut);

			HttpGet getRequest = new HttpGet();
			File file = _HFileUtil.getFile();

			// The Range header is only added when a partial file exists; otherwise the full body
			// is requested.
			if (file.exists()) {
				sizeDownload = file.length();
				getRequest.setHeader("Range", "bytes=" + sizeDownload + "-");
			}

			try {
				sizeDownload = file.length();
				getRequest.setURI(new URI(paramString3));

				HttpResponse response = httpclient.execute(getRequest);

				int status = response.getStatusLine().getStatusCode();
				// Any status other than 200 or 206 becomes an IOException and is reported as a
				// download exception.
				if (status != HttpStatus.SC_OK
						&& status != HttpStatus.SC_PARTIAL_CONTENT) {
					throw new IOException("HTTP status " + status);
				}
				// A 200 means the server sent the whole file despite the Range header, so the
				// count restarts at 0 and the stream below truncates instead of appending.
				if (status == HttpStatus.SC_OK) {
					sizeDownload = 0L;
				}

				InStream = response.getEntity().getContent();

				int len1 = 0;

				byte[] buffer = new byte[1024];

				// For a 206 the entity length covers only the missing bytes, so the bytes already
				// on disk are added back to get the full size.
				sizeTotal = response.getEntity().getContentLength()
						+ sizeDownload;

				// Appends to a partial file so a ranged request can resume it
				Fout = mContext.openFileOutput(_HFileUtil.getFileName(),
						sizeDownload > 0 ? Context.MODE_APPEND
								: Context.MODE_PRIVATE);

				sendMessage("DOWNLOAD_STATUS", 1);

				// With 4000 bytes resumed and 6000 to go (total 10000), the first 1024-byte chunk
				// makes sizeDownload 5024 and sends 5024*100/10000 = 50 through long division.
				while ((len1 = InStream.read(buffer)) > 0) {
					if (mFlagCancel) {
						Log.e(TAG, "Cancel Download");
						Fout.close();
						sendMessage("DOWNLOAD_STATUS", 7);
						return false;
					}
					Fout.write(buffer, 0, len1);
					sizeDownload += len1;
					sendMessage("DOWNLOAD_RATIO",
							(int) (sizeDownload * 100 / sizeTotal));
				}
				Fout.close();
				Log.e(TAG, "downloadApk Download complete.");
				sendMessage("DOWNLOAD_STATUS", 2);
				bReturn = true;
			} catch (IOException e) {
				Log.d(TAG, "IOException " + e.toString());
				Log.e(TAG, "downloadApk IOException - " + e.getMessage());
				sendMessageExceptionDownload();
			} catch (Exception e) {
				Log.d(TAG, "Exception " + e.toString());
				Log.e(TAG, "downloadApk Download fail - " + e.getMessage());
				sendMessage("DOWNLOAD_STATUS", 10);
				sendMessageExceptionDownload();
			} finally {
				if (Fout != null) {
					try {
						Fout.close();
					} catch (IOException e) {
						Log.d(TAG, "IOException " + e.toString());
					}
				}

				if (InStream != null) {
					try {
						InStream.close();
					} catch (IOException e) {
						Log.d(TAG, "IOException " + e.toString());
					}
				}

				if (httpclient != null) {
					try {
						httpclient.getConnectionManager().shutdown();
					} catch (Exception e) {
						Log.d(TAG, "Exception " + e.toString());
					}
				}
			}
		}

		return bReturn;
	}

	/**
	 * Runs on the _Handler thread after a successful download. It checks the file and its
	 * signature and then starts ApplicationManager's install; the result arrives later through the
	 * registered callback, so a true return only means the install was requested.
	 */
	private boolean installApk() {
		boolean bReturn = false;

		File file = new File(_HFileUtil.getAbsolutePath());

		Log.e(TAG, "installApk " + _HFileUtil.getAbsolutePath());
		// A missing file reports status 9 without touching _HFileUtil.
		if (!file.exists()) {
			stubUpdateListener.sendDownloadStatus(mPackage, 9);
		} else {
			try {
				ApplicationManager mgr = new ApplicationManager(mContext);
				// The callback deletes and releases the file only for return codes 1 and -2; any
				// other code is just logged and leaves the file in place.
				mgr.setOnInstalledPackaged(new OnInstalledPackaged() {
					@Override
					public void packageInstalled(int returncode) {
						if (returncode == 1) {
							stubUpdateListener.sendDownloadStatus(mPackage, 4);
							_HFileUtil.delete();
							_HFileUtil.release();
						} else if (returncode == -2) {
							stubUpdateListener.sendDownloadStatus(mPackage, 9);
							_HFileUtil.delete();
							_HFileUtil.release();
						}
						Log.d(TAG, "returnCode = " + Integer.toString(returncode));
					}

				});

				// The signature is checked before any install status is sent, and a mismatch
				// reports 9 while keeping the file on disk.
				boolean isValid = validateSignature(_HFileUtil.getAbsolutePath(),
						mSignatureFromServer);

				Log.i(TAG, "validateSignature >> " + isValid);

				if (isValid) {
					sendMessage("DOWNLOAD_STATUS", 3);
					mgr.installPackage(_HFileUtil.getAbsolutePath());
					bReturn = true;
				} else
					stubUpdateListener.sendDownloadStatus(mPackage, 9);

			} catch (SecurityException e) {
				Log.d(TAG, "SecurityException " + e.toString());
				stubUpdateListener.sendDownloadStatus(mPackage, 9);
				_HFileUtil.delete();
				_HFileUtil.release();
			} catch (NoSuchMethodException e) {
				Log.d(TAG, "NoSuchMethodException " + e.toString());
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IllegalArgumentException " + e.toString());
				stubUpdateListener.sendDownloadStatus(mPackage, 9);
				_HFileUtil.delete();
				_HFileUtil.release();
			} catch (IllegalAccessException e) {
				Log.d(TAG, "IllegalAccessException " + e.toString());
			} catch (InvocationTargetException e) {
				Log.d(TAG, "InvocationTargetException " + e.toString());
			} catch (Exception e) {
				Log.d(TAG, "Exception " + e.toString());
				stubUpdateListener.sendDownloadStatus(mPackage, 9);
				_HFileUtil.delete();
				_HFileUtil.release();
			}
		}

		return bReturn;
	}

	/**
	 * Builds a string from the first signer certificate of the archive and compares it exactly
	 * with the server's value. Any exception, including a null server signature, is caught and
	 * reported through sendMessageExceptionUpdate, and the method returns false.
	 */
	private boolean validateSignature(String apkFilePath,
			String signatureFromServer) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath,
					PackageManager.GET_SIGNATURES);
			if (pi != null) {
				CertificateFactory certFactory = CertificateFactory
						.getInstance("X.509");
				// Only the first entry of signatures is compared; an archive that cannot be parsed
				// gives a null PackageInfo and the method returns false.
				byte[] certBytes = pi.signatures[0].toByteArray();
				InputStream input = new ByteArrayInputStream(certBytes);
				java.security.cert.X509Certificate signInfo = (X509Certificate) certFactory
						.generateCertificate(input);
				if (signInfo != null) {
					StringBuffer sigBuff = new StringBuffer();
					// Each signature byte is appended as a signed decimal with no separator, e.g.
					// bytes -1 and 16 give "-116", so the server must send the value in that same
					// form.
					for (byte b : signInfo.getSignature()) {
						sigBuff.append(b);
					}
					String cert = sigBuff.toString();

					if (signatureFromServer.equals(cert)) {
						return true;
					} 
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			sendMessageExceptionUpdate();
		}
		return false;
	}

	/**
	 * Routes integer messages by action name; unknown action names are ignored.
	 */
	protected void sendMessage(String action, int msg) {
		if (action.equals("DOWNLOAD_STATUS")) {
			stubUpdateListener.sendDownloadStatus(mPackage, msg);
		} else if (action.equals("DOWNLOAD_RATIO")) {
			// Ratios are dropped while cancelled and when equal to the last one sent, so a loop
			// that reads many chunks per percent still sends each percentage once.
			if (!mFlagCancel) {
				if (msg != prevDownloadRatio) {
					prevDownloadRatio = msg;
					stubUpdateListener.sendDownloadRatio(mPackage, msg);
				}
			}
		} else if (action.equals("UPDATE_DOWNLOAD_EXCEPTION")) {
			// Any exception report re-enables downloadApk by clearing isDownloading before passing
			// the code on.
			isDownloading = false;
			stubUpdateListener.sendDownloadStatus(mPackage, msg);
		}
	}

	/**
	 * The long overload handles only SEND_APP_SIZE, which keeps sizes above the int range intact.
	 */
	protected void sendMessage(String action, long msg) {
		if (action.equals("SEND_APP_SIZE")) {
			stubUpdateListener.sendAppSize(mPackage, msg);
		}
	}

	/**
	 * Code 11 is sent for failures in getAppSize and validateSignature; code 12 below for the
	 * check and download paths.
	 */
	protected void sendMessageExceptionUpdate() {
		sendMessage("UPDATE_DOWNLOAD_EXCEPTION", 11);
	}

	protected void sendMessageExceptionDownload() {
		sendMessage("UPDATE_DOWNLOAD_EXCEPTION", 12);
	}

	/**
	 * Takes the first three characters of the SIM operator string, e.g. "12345" gives "123"; a
	 * shorter or null string, or no telephony service, gives "".
	 */
	protected String getMCC() {
		String MCC = "";

		TelephonyManager tMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tMgr != null) {
			String strSim = tMgr.getSimOperator();

			if (strSim != null && strSim.length() >= 3) {
				MCC = strSim.substring(0, 3);
			}
		}

		return MCC;
	}

	/**
	 * Takes everything after the third character, e.g. "12345" gives "45"; a string of three
	 * characters or fewer keeps the "00" default.
	 */
	protected String getMNC() {
		String MNC = "00";

		TelephonyManager tMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tMgr != null) {
			String strSim = tMgr.getSimOperator();

			if (strSim != null && strSim.length() > 3) {
				MNC = strSim.substring(3);
			}
		}

		return MNC;
	}

	/**
	 * Without the sales-code file it reads ro.csc.sales_code by reflection and falls back to
	 * SemSystemProperties when that yields an empty value. With the file present it uses the first
	 * three characters read from it, or "" when the read gave null or "FAIL".
	 */
	protected String getCSC() {
		String CSC = "";

		if (!isCSCExistFile()) {
			CSC = SystemProperties_get("ro.csc.sales_code");

			Log.d(TAG, "SDP : " + CSC);
			if (TextUtils.isEmpty(CSC)) {
				try {
					CSC = SemSystemProperties.get("ro.csc.sales_code");
					Log.d(TAG, "SEP : " + CSC);
				} catch (Exception e) {
					Log.d(TAG, "Exception " + e);
				}
			}
		} else {
			String mCscVersion = getCSCVersion();

			if (mCscVersion == null) {
				Log.e(TAG, "getCSC::getCSCVersion::value is null");
			} else if (mCscVersion.equalsIgnoreCase("FAIL")) {
				Log.e(TAG, "getCSC::getCSCVersion::Fail to read CSC Version");
			} else {
				CSC = mCscVersion.substring(0, 3);
			}

			Log.e(TAG, "getCSC:: " + CSC);
		}

		return CSC;
	}

	/**
	 * Returns null when the path is not a regular file or reading throws; otherwise a string built
	 * from the whole 20-byte buffer.
	 */
	private String getCSCVersion() {

		String sCSCVersion = null;

		FileInputStream fis = null;

		File mFile = new File(CSC_PATH);

		if (mFile.isFile()) {
			byte[] sProductCode = new byte[20];

			try {
				fis = new FileInputStream(mFile);

				if (fis.read(sProductCode) != 0) {
					sCSCVersion = new String(sProductCode);
				} else {
					sCSCVersion = new String("FAIL");
				}

				fis.close();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				Log.d(TAG, "IOException " + e.toString());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return sCSCVersion;
	}

	/**
	 * Calls the static get(String) of android.os.SystemProperties by reflection; the receiver
	 * passed to invoke is ignored for a static method, and any failure yields "".
	 */
	private String SystemProperties_get(String key) {
		String value = "";

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			value = (String) (get.invoke(c, key));
		} catch (Exception e) {
			Log.d(TAG, "Exception " + e);
		}

		return value;
	}

	/**
	 * Checks existence only, whereas getCSCVersion also requires a regular file, so a directory at
	 * this path passes here but makes getCSCVersion return null.
	 */
	private boolean isCSCExistFile() {
		boolean result = false;
		File file = new File(CSC_PATH);

		try {
			result = file.exists();

			if (!result) {
				Log.e(TAG, "CSC is not exist");
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception " + e.toString());
		}

		return result;
	}

	/**
	 * Writes each byte of the fixed 12-byte array as two lowercase hex digits (1 becomes "01"),
	 * then Base64-encodes the result and trims the trailing newline that Base64.DEFAULT adds. The
	 * telephony service only decides whether the hex string is built at all.
	 */
	protected String getIMEI() {
		String IMEI = "";

		TelephonyManager tMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tMgr != null) {
			try {
				byte[] md5 = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2 };
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < md5.length; i++) {
					hexString.append(Integer
							.toString((md5[i] & 0xf0) >> 4, 16));
					hexString.append(Integer.toString((md5[i] & 0x0f) >> 0, 16));
				}
				IMEI = hexString.toString();
			} catch (Exception e) {
			}
		}

		return Base64.encodeToString(IMEI.getBytes(), Base64.DEFAULT).trim();
	}

	/**
	 * Returns "1" when the test file exists and "0" otherwise, including when the check throws.
	 */
	protected String getPD() {
		File F_Call = null;
		String rtn_str = "0";

		F_Call = new File(PD_TEST_PATH);
		try {
			if (F_Call.exists()) {
				rtn_str = "1";
			}
		} catch (Exception e) {
		}
		return rtn_str;
	}

	protected boolean getUrlForCTC(String paramString) {
		Log.d(TAG, "getUrlForCTC");

		String updateuri = "";

		HttpClient httpclient = new DefaultHttpClient();

		HttpParams httpParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
		HttpConnectionParams.setSoTimeout(httpParams, 120000);

		HttpGet httpget = new HttpGet(paramString);
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			try {
				HttpResponse response = httpclient.execute(httpget);
				Log.d(TAG, "getUrlForCTC() response : "
						+ response.getStatusLine().toString());

				HttpEntity entity = response.getEntity();
				InputStream instream = null;

				if (entity != null) {
					try {
						instream = entity.getContent();
						parser.setInput(instream, null);
					} catch (IllegalStateException e) {
						Log.d(TAG, "IllegalStateException " + e.toString());
					} catch (IOException e) {
						Log.d(TAG, "IOException " + e.toString());
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "Exception " + e.toString());
			}

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("serverURL")) {
						int type = parser.next();
						if (type == XmlPullParser.TEXT) {
							updateuri = parser.getText();
						}
					}
				}
				if (parserEvent == XmlPullParser.END_TAG) {
					String tag = parser.getName();

					// Uses the text of the most recent serverURL element, so when several appear
					// the fields end up with the last one.
					if (tag.equals("serverURL")) {
						mUpdateUriCTC = "http://" + updateuri
								+ "/stub/stubUpdateCheck.as";
						mDownloadUriCTC = "https://" + updateuri
								+ "/stub/stubDownload.as";
					}
				}

				parserEvent = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "xml parsing error");
			Log.d(TAG, "XmlPullParserException " + e.toString());
			return false;
		} catch (SocketException e) {
			Log.d(TAG, "SocketException " + e.toString());
			Log.e(TAG, "network is unavailable");
			return false;
		} catch (UnknownHostException e) {
			Log.d(TAG, "UnknownHostException " + e.toString());
			Log.e(TAG, "server is not response");
			return false;
		} catch (IOException e) {
			Log.d(TAG, "IOException " + e.toString());
			Log.e(TAG, "network error");
			return false;
		} catch (Exception e) {
			Log.d(TAG, "Exception " + e.toString());
			Log.e(TAG, "Exception error");
			return false;
		} finally {
			if (httpclient != null && httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
				Log.e(TAG, "shutdown");
			}
		}

		// Each exception path returns false before this line, and the finally block shuts down the
		// client on every path.
		return true;
	}

	/**
	 * Returns -1 when the package is not installed or the lookup throws.
	 */
	protected int getVersionCode() {
		PackageInfo pi = null;
		int versionCode = -1;

		try {
			pi = mContext.getPackageManager().getPackageInfo(mPackage, 0);
		} catch (Exception e) {
			Log.d(TAG, "Exception " + e.toString());
		}

		if (pi != null) {
			versionCode = pi.versionCode;
		}

		return versionCode;
	}

}
