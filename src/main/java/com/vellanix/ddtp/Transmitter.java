package com.vellanix.ddtp;

/**
 * Gui yeu cau den server va nhan ket qua
 */
public abstract class Transmitter {
	public abstract DDTP sendRequest(String strClass, String strFunction, DDTP request) throws Exception;
}
