/*
 * Wraps one shared commons-net FTPClient for logging in, listing, uploading and downloading files.
 * Callers take the singleton, call init to create the client, then Connect or ConnectWav, then
 * SettingFtp to pick the remote directory and binary passive transfers, before any transfer.
 * Uploads and downloads keep their local streams in fields, which closedSocket also closes before
 * logging out and disconnecting.
 */
package com.mimebex.drivingtest2.ftp;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MyFTPClient {

	private static MyFTPClient ftp_instance = null;
	private FTPClient ftp;

	private FileInputStream fis = null;
	private FileOutputStream fos = null;

	public static MyFTPClient getInstance() {
		if (ftp_instance == null) {
			ftp_instance = new MyFTPClient();
		}
		return ftp_instance;
	}

	/**
	 * Creates a fresh client, dropping any earlier one without disconnecting it. Every other
	 * method dereferences this field, so it must be called first.
	 */
	public void init() {
		ftp = new FTPClient();
	}

	public boolean Connect(String IP, int Port) {
		boolean bResult = false;
		// These 2000 ms limits apply to opening the socket, connecting and data transfers. They
		// must be set before connect to affect it.
		ftp.setDefaultTimeout(2000);
		ftp.setConnectTimeout(2000);
		ftp.setDataTimeout(2000);

		try {
			// ftp 서버접속
			ftp.connect(IP, Port);
			// ftp 유저정보
			bResult = ftp.login("FTP_USER", "FTP_PASSWORD");

		} catch (SocketException e) {

		} catch (IOException e) {

		}
		// False means the connection failed or the server rejected the login.
		return bResult;
	}

	public boolean ConnectWav(String IP, int Port) {
		boolean bResult = false;
		ftp.setDefaultTimeout(2000);
		ftp.setConnectTimeout(2000);
		ftp.setDataTimeout(2000);

		try {
			// ftp 서버접속
			ftp.connect(IP, Port);
			// ftp 유저정보
			bResult = ftp.login("WAV_FTP_USER", "WAV_FTP_PASSWORD");
		} catch (SocketException e) {

		} catch (IOException e) {

		}
		return bResult;
	}

	public void SettingFtp(String dir) {
		try {
			// 명령 데이터 소켓 타임아웃 설정
			ftp.setSoTimeout(3000);
			// 인코딩 형식 설정
			ftp.setControlEncoding("UTF-8");
			// 바꿀 경로
			ftp.changeWorkingDirectory(dir);
			// 파일타입설정
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// 파일 버퍼 설정
			ftp.setBufferSize(1 * 1024 * 1024);
			// 로컬 수동 모드 설정
			ftp.enterLocalPassiveMode();

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public FTPFile[] GetFiles() {
		FTPFile[] ftpfiles = null;
		try {
			ftpfiles = ftp.listFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when the listing throws, so callers must check before iterating.
		return ftpfiles;
	}

	/**
	 * Stores under the bare local file name in the current remote directory. Open and transfer
	 * errors propagate; the local file is closed after each transfer.
	 */
	public boolean FileUploadFtp(String uploadFileUri) throws IOException {
		File uploadFile = new File(uploadFileUri);
		fis = new FileInputStream(uploadFile);
		boolean isSuccess;
		try {
			isSuccess = ftp.storeFile(uploadFile.getName(), fis);
		} finally {
			fis.close();
		}

		return isSuccess;
	}

	public boolean FileDownloadFtp(String downloadFileUri, String _path) {
		boolean isSuccess = false;
		File downloadFile = new File(downloadFileUri);
		// The remote path is mirrored under the local base by plain string joining. For example,
		// "/sd/dl/" plus "a/b.wav" gives "/sd/dl/a/b.wav".
		File targetFile = new File(_path + downloadFile);

		// Rejects names such as "../x" whose canonical target leaves the base directory.
		if (!isInsideBase(_path, targetFile)) {
			Log.d("jwm", "" + downloadFileUri);
			return false;
		}

		try {
			fos = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e) {
			Log.d("jwm", "" + e);
			return false;
		}
		try {
			isSuccess = ftp.retrieveFile(downloadFileUri, fos);
		} catch (IOException e) {
			Log.d("jwm", "" + e);
		}
		try {
			fos.close();
		} catch (IOException e) {
			Log.d("jwm", "" + e);
			// A failed close means the local file may be incomplete, so the download counts as
			// failed.
			isSuccess = false;
		}

		return isSuccess;
	}

	private static boolean isInsideBase(String base, File target) {
		String b = String.valueOf(base);
		try {
			// An empty base means the current directory, and a null base becomes the text "null".
			String basePath = new File(b.isEmpty() ? "." : b).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			if (b.isEmpty() || b.endsWith("/") || b.endsWith(File.separator)) {
				// Canonical paths drop a trailing slash, so it is restored. With base "/sd/dl/",
				// the target "/sd/dl/a.wav" passes and "/sd/dl2/a" fails.
				String prefix = basePath.endsWith(File.separator) ? basePath
						: basePath + File.separator;
				return targetPath.startsWith(prefix);
			}
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void closedSocket() throws IOException {
		if (fis != null) {
			fis.close();
		}
		// Logout sends QUIT over the control connection, so it must come before disconnect.
		ftp.logout();

		if (ftp != null && ftp.isConnected()) {
			ftp.disconnect();
		}
	}

}
