package appletviewer;

import com.vellanix.admin.form.AppletMain;
import com.vellanix.util.Global;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stands in for the browser's applet plug-in / appletviewer, which cannot be had here: it gives
 * com.vellanix.admin.form.AppletMain an AppletStub with the applet parameters Server.Host,
 * Server.Class and Encrypt.Algorithm, puts the applet in a frame and calls init() and start().
 * Each parameter comes from an argument "name=value", else from the system property of that
 * name, else from its default.
 */
public class AppletHost implements AppletStub {
	private Properties mprtParameter = new Properties();

	public AppletHost(String[] args) {
		mprtParameter.setProperty("Server.Host", System.getProperty("Server.Host", "http://localhost:8080"));
		mprtParameter.setProperty("Server.Class", System.getProperty("Server.Class", "/servlet/DDTPServlet"));
		mprtParameter.setProperty("Encrypt.Algorithm", System.getProperty("Encrypt.Algorithm", "MD5"));
		for (int i = 0; i < args.length; i++) {
			int iPos = args[i].indexOf('=');
			if (iPos > 0)
				mprtParameter.setProperty(args[i].substring(0, iPos), args[i].substring(iPos + 1));
		}
	}

	public String getParameter(String strName) {
		return mprtParameter.getProperty(strName);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (Exception e) {
			return null;
		}
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int iWidth, int iHeight) {
	}

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				AppletMain applet = new AppletMain();
				applet.setStub(new AppletHost(args));
				JFrame frm = new JFrame();
				frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frm.getContentPane().add(applet);
				frm.setSize(800, 600);
				frm.setLocationRelativeTo(null);
				frm.setVisible(true);
				applet.init();
				frm.setTitle(Global.APP_NAME);
				frm.validate();
				applet.start();
			}
		});
	}
}
