package com.vellanix.ddtp;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gui DDTP den servlet qua HTTP POST; phien lam viec giu bang cookie JSESSIONID
 */
public class ServletTransmitter extends Transmitter {
	private String mstrPackage = "";
	private String mstrServletHost = "";
	private String mstrServerClass = "";
	private String mstrSessionKey = "";
	private ExpireListener mExpireListener;

	public void setPackage(String strPackage) {
		mstrPackage = strPackage;
	}

	public void setServletHost(String strServletHost) {
		mstrServletHost = strServletHost;
	}

	public void setServerClass(String strServerClass) {
		mstrServerClass = strServerClass;
	}

	public void setExpireListener(ExpireListener listener) {
		mExpireListener = listener;
	}

	public String getSessionKey() {
		return mstrSessionKey;
	}

	public void setSessionKey(String strSessionKey) {
		mstrSessionKey = strSessionKey;
	}

	/**
	 * Gui yeu cau. Ten lop ghi tren request la ten ngan; ten goi chi them vao ban gui di, va chi cho
	 * ten khong co dau cham (ten co dau cham nhu "test.SimpleList" la ten day du).
	 * Loi cua server duoc nem lai; phien het han thi goi ExpireListener.
	 */
	public DDTP sendRequest(String strClass, String strFunction, DDTP request) throws Exception {
		request.setFunctionName(strFunction);
		request.setClassName(strClass.indexOf('.') < 0 ? mstrPackage + strClass : strClass);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(request);
			oos.close();
		} finally {
			request.setClassName(strClass);
		}

		HttpURLConnection cn = (HttpURLConnection) new URL(mstrServletHost + mstrServerClass).openConnection();
		cn.setDoOutput(true);
		cn.setRequestMethod("POST");
		cn.setRequestProperty("Content-Type", "application/octet-stream");
		if (mstrSessionKey != null && !mstrSessionKey.equals(""))
			cn.setRequestProperty("Cookie", "JSESSIONID=" + mstrSessionKey);
		OutputStream os = cn.getOutputStream();
		bos.writeTo(os);
		os.close();

		String strCookie = cn.getHeaderField("Set-Cookie");
		if (strCookie != null && strCookie.startsWith("JSESSIONID="))
			mstrSessionKey = strCookie.substring(11).split(";")[0];
		DDTP response;
		ObjectInputStream ois = new ObjectInputStream(cn.getInputStream());
		try {
			response = (DDTP) ois.readObject();
		} finally {
			ois.close();
		}

		if (response.isExpired()) {
			if (mExpireListener != null)
				return mExpireListener.onExpire(this, request);
			throw new Exception("SESSION_EXPIRED");
		}
		if (response.getError() != null)
			throw response.getError();
		return response;
	}
}
