package com.vellanix.ddtp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Ngu canh cua mot yeu cau tren server: phien HTTP, yeu cau HTTP va nguoi dung cua phien
 */
public class ServerContext {
	public HttpSession session;
	public HttpServletRequest httpRequest;
	public String sessionUserID;
	public String sessionUserName;
}
