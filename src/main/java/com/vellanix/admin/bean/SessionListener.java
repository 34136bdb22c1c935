/*
 * Tracks live HTTP sessions: the container's create and destroy callbacks add and remove each
 * session in one static Vector shared across the process.
 */
package com.vellanix.admin.bean;

import java.util.Vector;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Session listener. Keeps track of the active HTTP sessions.
 */
public class SessionListener implements HttpSessionListener {
  public static Vector mvtActiveSession = new Vector();

  public SessionListener() {}

  public void sessionCreated(HttpSessionEvent se) {
    mvtActiveSession.addElement(se.getSession());
  }

  public void sessionDestroyed(HttpSessionEvent se) {
    mvtActiveSession.removeElement(se.getSession());
  }
}
