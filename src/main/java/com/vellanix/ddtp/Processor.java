package com.vellanix.ddtp;

import com.vellanix.util.DBTableAuthenticator;
import com.vellanix.util.DBTableLogUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * Lop xu ly yeu cau tren server. Moi yeu cau dung mot doi tuong moi; ham duoc goi la ham public
 * khong tham so cung ten.
 */
public abstract class Processor {
	private static Class defaultBeanClass;

	protected DDTP request;
	protected DDTP response;
	protected ServerContext server;
	protected DBTableAuthenticator authenticator;
	protected DBTableLogUtil log;

	/**
	 * Lop xu ly dung khi khong tim thay lop duoc yeu cau; lop nay co constructor (String)
	 */
	public static void setDefaultBeanClass(Class cls) {
		defaultBeanClass = cls;
	}

	/**
	 * Tao doi tuong xu ly cho ten lop day du
	 */
	public static Processor createProcessor(String strClassName) throws Exception {
		Object obj;
		try {
			obj = Class.forName(strClassName).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException ex) {
			obj = defaultBeanClass.getConstructor(new Class[] {String.class}).newInstance(new Object[] {strClassName});
		}
		if (!(obj instanceof Processor))
			throw new ClassCastException(strClassName + " is not a Processor");
		return (Processor) obj;
	}

	/**
	 * Xu ly mot yeu cau va tra ve ket qua
	 */
	public DDTP process(DDTP ddtpRequest, ServerContext ctx) throws Exception {
		request = ddtpRequest;
		server = ctx;
		if (response == null)
			response = new DDTP();
		execute(request.getFunctionName());
		return response;
	}

	/**
	 * Goi ham public khong tham so co ten strFunction; gia tri tra ve dat vao response
	 */
	protected void execute(String strFunction) throws Exception {
		try {
			Object objReturn = getClass().getMethod(strFunction).invoke(this);
			if (objReturn != null)
				response.setReturn(objReturn);
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			throw ex;
		}
	}
}
