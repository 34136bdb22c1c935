package com.vellanix.ddtp;

import com.vellanix.util.AppException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet nhan DDTP tu client, goi lop xu ly va tra DDTP ket qua. Tham so khoi tao "StartupClass"
 * la lop duoc nap khi servlet khoi dong. Nguoi dung chua dang nhap chi duoc goi ham login; yeu cau
 * khac nhan dau hieu het phien.
 */
public class DDTPServlet extends HttpServlet {
	public void init() throws ServletException {
		String strStartupClass = getInitParameter("StartupClass");
		try {
			if (strStartupClass != null)
				Class.forName(strStartupClass);
		} catch (ClassNotFoundException ex) {
			throw new ServletException(ex);
		}
	}

	protected void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws ServletException, IOException {
		DDTP response = new DDTP();
		try {
			DDTP request = (DDTP) new ObjectInputStream(httpRequest.getInputStream()).readObject();
			HttpSession session = httpRequest.getSession(true);
			ServerContext ctx = new ServerContext();
			ctx.session = session;
			ctx.httpRequest = httpRequest;
			ctx.sessionUserID = (String) session.getAttribute("sessionUserID");
			ctx.sessionUserName = (String) session.getAttribute("sessionUserName");
			if (ctx.sessionUserID == null && !"login".equals(request.getFunctionName()))
				response.setExpired(true);
			else
				response = Processor.createProcessor(request.getClassName()).process(request, ctx);
		} catch (Exception ex) {
			ex.printStackTrace();
			response = new DDTP();
			response.setError(ex instanceof AppException ? (AppException) ex : new AppException(ex.toString()));
		}
		httpResponse.setContentType("application/octet-stream");
		ObjectOutputStream oos = new ObjectOutputStream(httpResponse.getOutputStream());
		oos.writeObject(response);
		oos.close();
	}
}
