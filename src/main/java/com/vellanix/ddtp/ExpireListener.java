package com.vellanix.ddtp;

/**
 * Duoc goi khi phien lam viec tren server da het han; tra ve ket qua cua yeu cau gui lai
 */
public interface ExpireListener {
	public DDTP onExpire(Object objSource, DDTP request) throws Exception;
}
