/*
 * Runs the admin client's applet shell, from look-and-feel and language setup through login to a
 * menu bar built from server data. init loads the per-user config table, applies the saved
 * look-and-feel and language, builds the form, fills the UI menu with one radio item per installed
 * look-and-feel and supported language, and wires the fixed buttons. start calls login, which
 * shows the default menus during the login dialog, then merges the server's menu tree into the
 * bar, sets item states from permissions, and re-adds the default items. Clicks on server menu
 * items reach actionPerformed, which logs the module access and opens the window of that name.
 * onExpire logs in again and resends a request whose session had expired.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;
import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.ddtp.ExpireListener;
import com.vellanix.ddtp.Transmitter;
import com.vellanix.dictionary.DefaultDictionary;
import com.vellanix.dictionary.Dictionary;
import com.vellanix.dictionary.ErrorDictionary;
import com.vellanix.swing.JXApplet;
import com.vellanix.swing.LanguageChangeListener;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.Skin;
import com.vellanix.swing.WindowManager;
import com.vellanix.util.FileUtil;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class AppletMain extends JXApplet implements ExpireListener, LanguageChangeListener, ActionListener, PermissionUpdatable {

    /**
     * Joins the user.home property with "/config.txt"; when user.home is unset the result is
     * "/config.txt".
     */
    public static final String FILE_CONFIG = System.getProperty("user.home", "") + "/" + "config" + ".txt";

    /**
     * Filled in the same order as lafInfos, so an item's position here is its look-and-feel index.
     */
    private Vector lafMenuItems = new Vector();
    /**
     * languageMenuItems and languageCodes are filled together, so equal indexes pair a radio item
     * with its language code.
     */
    private Vector languageMenuItems = new Vector();
    private Vector languageCodes = new Vector();
    /**
     * Stays null until initialize runs; changeLAF indexes into it.
     */
    private UIManager.LookAndFeelInfo[] lafInfos = null;
    private JLabel backgroundLabel = new JLabel() {

        public void paint(Graphics g) {

            int x = 20;
            // The first line sits 40 px above the bottom edge and the second at y + 20, 20 px
            // above it.
            int y = getHeight() - 40;
            Graphics2D g2 = (Graphics2D) g;

            Icon icn = this.getIcon();
            if (icn != null && icn instanceof ImageIcon) {

                // Centres the image, e.g. width 800 with a 200 px icon gives x = (800 - 200) / 2 =
                // 300.
                g2.drawImage(((ImageIcon) icn).getImage(), (getWidth() - icn.getIconWidth()) / 2, (getHeight() - icn.getIconHeight()) / 2, this);
            }

            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The gradient runs from x = 20 to x = 420 and is not cyclic, so any text past 420 px
            // is solid orange.
            g2.setPaint(new GradientPaint(x, y, Color.blue, x + 400, y, Color.orange));
            g.setFont(Skin.FONT_TEXTBOX.deriveFont(Font.BOLD, 14.0F));
            g.drawString("Version " + App.APP_VERSION, x, y);
            g.drawString(App.COPY_RIGHT, x, y + 20);
        }
    };

    public JLabel getBackgroundLabel() {
        return backgroundLabel;
    }

    /**
     * Errors from initialize are shown in a dialog, and the applet stays up with whatever was
     * built before the failure.
     */
    public void init() {

        AppClient.reset(this);

        try {

            this.initialize();
        } catch (Exception e) {

            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs the login flow each time the applet is started.
     */
    public void start() {
        login();
    }

    /**
     * The look-and-feel and the dictionary are chosen before buildForm, so the form is created
     * with both already in place.
     */
    private void initialize() throws Exception {

        Hashtable prt = null;
        try {
            // A missing or unreadable config gives an empty table, so every setting below falls
            // back to its default.
            prt = Global.loadHashtable(Global.FILE_CONFIG);
        } catch (Exception e) {
            prt = new Hashtable();
        }

        Skin.safeInstallDefaultLaf();
        lafInfos = UIManager.getInstalledLookAndFeels();

        int iLAFIndex = 0;
        try {

            // The key holds an index into the installed look-and-feels. A missing key gives 0, a
            // non-numeric value is printed and leaves 0, and a value past the end is clamped, e.g.
            // a saved 5 with three installed becomes 2.
            iLAFIndex = Integer.parseInt(StringUtil.nvl(prt.get("LAF"), "0"));
            if (iLAFIndex >= lafInfos.length) {
                iLAFIndex = lafInfos.length - 1;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        UIManager.setLookAndFeel(lafInfos[iLAFIndex].getClassName());
        WindowManager.updateLookAndFeel();

        String strLanguage = StringUtil.nvl(prt.get("Language"), "");
        // An empty or missing saved language falls back to "VN".
        changeDictionary(strLanguage.equals("") ? "VN" : strLanguage);
        // Registers this applet as the skin's listener for language changes.
        Skin.LANGUAGE_CHANGE_LISTENER = this;

        buildForm();

        // Read after changeDictionary so the name comes from the chosen language.
        Global.APP_NAME = getDictionary().getString("AppName");

        // The UI menu receives the look-and-feel items, then a separator, then the language items.
        JMenu mnuUI = (JMenu) formData.getControl("UI");
        ButtonGroup grpLAF = new ButtonGroup();
        ActionListener lsnLAF = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // indexOf maps the clicked item back to its lafInfos index, since both lists share
                // one order.
                int iIndex = lafMenuItems.indexOf(evt.getSource());

                if (iIndex >= 0) {

                    changeLAF(iIndex);
                }
            }
        };
        // All items share one ButtonGroup, so only one look-and-feel shows as selected.
        for (int iIndex = 0; iIndex < lafInfos.length; iIndex++) {

            JMenuItem mnu = new JRadioButtonMenuItem(lafInfos[iIndex].getName());
            mnu.addActionListener(lsnLAF);
            lafMenuItems.addElement(mnu);
            grpLAF.add(mnu);
            mnuUI.add((JMenuItem) lafMenuItems.elementAt(iIndex));
        }
        ((JMenuItem) lafMenuItems.elementAt(iLAFIndex)).setSelected(true);

        ButtonGroup grpLanguage = new ButtonGroup();
        ActionListener lsnLanguage = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                int iIndex = languageMenuItems.indexOf(e.getSource());

                if (iIndex >= 0) {

                    changeDictionary((String) languageCodes.elementAt(iIndex));
                }
            }
        };

        // languageCodes was still empty when changeDictionary ran above, so the selected language
        // item is set here by comparing codes instead.
        String[] supportedLanguages = DefaultDictionary.getSupportedLanguage();
        mnuUI.addSeparator();
        for (int iIndex = 0; iIndex < supportedLanguages.length; iIndex++) {

            JMenuItem mnu = new JRadioButtonMenuItem(DefaultDictionary.getDictionary(supportedLanguages[iIndex]).getLanguage());
            if (supportedLanguages[iIndex].equals(DefaultDictionary.getCurrentLanguage())) {
                mnu.setSelected(true);
            }
            mnu.addActionListener(lsnLanguage);
            languageCodes.addElement(supportedLanguages[iIndex]);
            languageMenuItems.addElement(mnu);
            grpLanguage.add(mnu);
            mnuUI.add((JMenuItem) languageMenuItems.elementAt(iIndex));
        }

        // Applied after every item is added so the new radio items get the skin too.
        Skin.applySkin(mnuUI);
        updateLoginStatusControls();
        updateSwitchLanguageButton();

        // An empty BackgroundFile means no image. A load failure is printed, and the label keeps
        // no icon.
        String strFileName = this.getConfig().getString("BackgroundFile");
        if (!strFileName.equals("")) {

            ImageIcon imgBackGround = null;
            try {
                imgBackGround = new ImageIcon(FileUtil.getResource(strFileName));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (imgBackGround != null) {
                backgroundLabel.setIcon(imgBackGround);
            }
        }

        ((AbstractButton) formData.getControl("SwitchLanguage")).addActionListener(new ActionListener() {

            // Toggles the Vietnamese key input and refreshes the button's look.
            public void actionPerformed(ActionEvent e) {
                switchKeyboard();
            }
        });

        ((AbstractButton) formData.getControl("Login")).addActionListener(new ActionListener() {

            // The same button logs in and out. When logged in, the user must confirm first. Then
            // permissions are cleared and open windows closed before the login flow starts over.
            public void actionPerformed(ActionEvent e) {

                if (AppClient.getLoginStatus()) {

                    if (MessageBox.showConfirmDialog(AppletMain.this, DefaultDictionary.getString("Confirm.Exit"), Global.APP_NAME, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                AppClient.clearPermissionInfo();
                WindowManager.closeAll();
                AppletMain.this.invalidate();
                login();
            }
        });

        ((AbstractButton) formData.getControl("ChangePassword")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {

                    // Errors while creating or showing the dialog are shown against the applet's
                    // frame.
                    DialogChangePassword frm = new DialogChangePassword(AppletMain.this);
                    WindowManager.centeredWindow(frm);
                } catch (Exception ex) {

                    ex.printStackTrace();
                    MessageBox.showMessageDialog(JOptionPane.getFrameForComponent(AppletMain.this), ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        ((AbstractButton) formData.getControl("Exit")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Yes ends the whole JVM through System.exit.
                if (MessageBox.showConfirmDialog(JOptionPane.getFrameForComponent(AppletMain.this), getDictionary().getString("ConfirmExit"), Global.APP_NAME, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * AppName is refreshed before super.updateLanguage so any text built from it uses the new
     * language. The menu bar is then walked item by item, recursing into submenus.
     */
    public void updateLanguage() throws Exception {

        Global.APP_NAME = getDictionary().getString("AppName");
        super.updateLanguage();
        updateSwitchLanguageButton();

        JMenuBar mnuMain = (JMenuBar) formData.getControl("MainMenu");

        if (mnuMain != null) {

            for (int iIndex = 0; iIndex < mnuMain.getComponentCount(); iIndex++) {

                java.awt.Component cmp = mnuMain.getComponent(iIndex);

                // JMenu is a JMenuItem, so whole menus are passed in and translated with their
                // children.
                if (cmp instanceof JMenuItem) {

                    updateLanguage((JMenuItem) cmp, this.getDictionary());
                }
            }
        }
        // After the menu walk, which sets the Login item's text from its name
        updateLoginStatusControls();
    }

    /**
     * Returns early while the Status control does not exist. Logged in, the status shows "
     * <LoggedUser>: <user>", the Login button reads Logout, and ChangePassword is enabled. The
     * mnemonic strings must be non-empty because charAt(0) is taken.
     */
    private void updateLoginStatusControls() throws Exception {

        if (formData.getControl("Status") == null) {
            return;
        }

        Dictionary dic = this.getDictionary();

        if (AppClient.getLoginStatus()) {

            ((JLabel) formData.getControl("Status")).setText("  " + dic.getString("LoggedUser") + ": " + AppClient.getSessionValue("SessionUser"));
            ((AbstractButton) formData.getControl("Login")).setText(dic.getString("Logout"));
            ((AbstractButton) formData.getControl("Login")).setMnemonic(dic.getString("Logout.Mnemonic").charAt(0));
            ((AbstractButton) formData.getControl("ChangePassword")).setEnabled(true);
        } else {

            ((JLabel) formData.getControl("Status")).setText("");
            ((AbstractButton) formData.getControl("Login")).setText(dic.getString("Login"));
            ((AbstractButton) formData.getControl("Login")).setMnemonic(dic.getString("Login.Mnemonic").charAt(0));
            ((AbstractButton) formData.getControl("ChangePassword")).setEnabled(false);
        }
    }

    /**
     * The button shows " V " on yellow when Vietnamese key input is on and " E " on cyan when it
     * is off. The zero margin lets the short text fit.
     */
    private void updateSwitchLanguageButton() {

        if (formData.getControl("SwitchLanguage") == null) {
            return;
        }

        ((AbstractButton) formData.getControl("SwitchLanguage")).setMargin(new Insets(0, 0, 0, 0));

        if (Skin.VIETNAMESE_KEY.isEnabled()) {

            ((AbstractButton) formData.getControl("SwitchLanguage")).setText(" V ");
            ((AbstractButton) formData.getControl("SwitchLanguage")).setBackground(Color.yellow);
        } else {

            ((AbstractButton) formData.getControl("SwitchLanguage")).setText(" E ");
            ((AbstractButton) formData.getControl("SwitchLanguage")).setBackground(Color.cyan);
        }
    }

    /**
     * Indexes past the end are clamped to the last look-and-feel. The radio item is selected here
     * too, so calls from code keep the menu in step.
     */
    public void changeLAF(int iLAFIndex) {

        try {
            if (iLAFIndex >= lafInfos.length) {

                iLAFIndex = lafInfos.length - 1;
            }

            UIManager.setLookAndFeel(lafInfos[iLAFIndex].getClassName());
            ((JMenuItem) lafMenuItems.elementAt(iLAFIndex)).setSelected(true);
            // updateComponentTreeUI restyles the applet's own components, and WindowManager
            // restyles the other windows it tracks.
            SwingUtilities.updateComponentTreeUI(this);
            WindowManager.updateLookAndFeel();

            try {

                // Reloads the current file so other keys such as Language are kept. If loading or
                // storing fails, the new index is not saved and no message is shown.
                Hashtable prt = Global.loadHashtable(Global.FILE_CONFIG);
                prt.put("LAF", String.valueOf(iLAFIndex));
                Global.storeHashtable(prt, Global.FILE_CONFIG);
            } catch (Exception e) {
            }

        } catch (Exception e) {

            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Flips the shared Vietnamese key state, which affects every component that reads
     * Skin.VIETNAMESE_KEY.
     */
    public void switchKeyboard() {

        if (Skin.VIETNAMESE_KEY.isEnabled()) {
            Skin.VIETNAMESE_KEY.setEnabled(false);
        } else {
            Skin.VIETNAMESE_KEY.setEnabled(true);
        }

        updateSwitchLanguageButton();
    }

    /**
     * Sets both the UI and error dictionaries to the code, refreshes the text here and in managed
     * windows, selects the matching radio item, and saves the code. An unknown code leaves the
     * radio selection unchanged.
     */
    public void changeDictionary(String strLanguage) {

        DefaultDictionary.setCurrentLanguage(strLanguage);
        ErrorDictionary.setCurrentLanguage(strLanguage);

        try {
            updateLanguage();
            WindowManager.updateLanguage();
        } catch (Exception e) {

            // Text refresh errors are printed only, so the language is still saved below.
            e.printStackTrace();
        }

        int iIndex = languageCodes.indexOf(strLanguage);
        if (iIndex >= 0) {
            JRadioButtonMenuItem mnu = (JRadioButtonMenuItem) languageMenuItems.elementAt(iIndex);
            mnu.setSelected(true);
        }

        Hashtable prt = null;
        try {
            prt = Global.loadHashtable(Global.FILE_CONFIG);
        } catch (Exception e) {
            // If the file cannot be read, the saved table holds only Language, and other saved
            // keys such as LAF are not written back.
            prt = new Hashtable();
        }

        prt.put("Language", strLanguage);

        try {
            Global.storeHashtable(prt, Global.FILE_CONFIG);
        } catch (Exception e) {
        }
    }

    /**
     * Sets an item's text from the dictionary key equal to its name and its mnemonic from
     * "<name>.Mnemonic". When the dictionary gives an empty string, the name itself is shown, e.g.
     * "Reports". Unnamed items keep their text, but their children are still visited.
     */
    public void updateLanguage(JMenuItem mnu, Dictionary dic) {

        // JMenu.getItem returns null for separators and other non-item children, so the recursion
        // meets nulls.
        if (mnu == null) {
            return;
        }

        String strMenuName = mnu.getName();
        if (strMenuName != null && !strMenuName.equals("")) {

            mnu.setText(dic.getString(strMenuName));
            String str = dic.getString(strMenuName + ".Mnemonic");
            if (str != null && str.length() > 0) {
                mnu.setMnemonic(str.charAt(0));
            }

            if (mnu.getText().equals("")) {
                mnu.setText(strMenuName);
            }
        }

        if (mnu instanceof JMenu) {

            for (int iIndex = 0; iIndex < ((JMenu) mnu).getItemCount(); iIndex++) {
                JMenuItem mnuChild = ((JMenu) mnu).getItem(iIndex);
                updateLanguage(mnuChild, dic);
            }
        }
    }

    /**
     * Handles clicks on items wired by loadMenu, whose component name is the module name. The
     * access log request comes first. If it fails, the error is shown, and only a SESSION_EXPIRED
     * message stops the window from opening.
     */
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() instanceof AbstractButton) {

            String strMenuName = ((AbstractButton) evt.getSource()).getName();
            if (strMenuName != null && !strMenuName.equals("")) {

                try {
                    DDTP request = new DDTP();
                    request.setString("strModule", strMenuName);
                    AppClient.sendRequest("AccessLogViewerBean", "logModuleAccess", request);
                } catch (Exception ex) {

                    MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                    if (ex.getMessage() != null && ex.getMessage().startsWith("SESSION_EXPIRED")) {
                        return;
                    }
                }

                Window wnd = null;
                try {

                    // WindowManager builds the window from the same module name. If creating or
                    // centring fails, a window already created is disposed.
                    wnd = WindowManager.createWindow(strMenuName);
                    WindowManager.centeredWindow(wnd);

                } catch (Exception e) {

                    e.printStackTrace();
                    MessageBox.showMessageDialog(JOptionPane.getFrameForComponent(this), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);

                    if (wnd != null) {
                        wnd.dispose();
                    }
                }
            }
        }
    }

    /**
     * Empties the bar and the System menu, then puts System back as the only top-level menu.
     */
    public void clearMenu() {

        formData.getControl("MainMenu").removeAll();
        formData.getControl("System").removeAll();
        formData.getControl("MainMenu").add(formData.getControl("System"));
    }

    public void addDefaultMenu() {

        JMenuBar mnuMain = (JMenuBar) formData.getControl("MainMenu");
        JMenu mnuSystem = (JMenu) formData.getControl("System");
        // Login and ChangePassword go to the top of System, and Exit goes after a separator at the
        // end. System is shown even when updateMenuState hid it for having no server items.
        mnuSystem.setVisible(true);
        mnuSystem.add(formData.getControl("Login"), 0);
        mnuSystem.add(formData.getControl("ChangePassword"), 1);
        mnuSystem.addSeparator();
        mnuSystem.add(formData.getControl("Exit"));

        // UI, SwitchLanguage and Status are appended after any server menus, so they come last on
        // the bar.
        mnuMain.add(formData.getControl("UI"));
        mnuMain.add(formData.getControl("SwitchLanguage"));
        mnuMain.add(formData.getControl("Status"));
    }

    /**
     * Leaves only the System menu with Login, ChangePassword and Exit, plus the UI menu, language
     * button and status label.
     */
    public void resetMenu() {

        this.clearMenu();
        this.addDefaultMenu();
    }

    /**
     * Login status is reset and the menus reduced to defaults before the dialog, so no server
     * items are usable meanwhile. The status is read again once the dialog call returns.
     */
    public void login() {

        AppClient.setLoginStatus(false);
        resetMenu();

        try {

            DialogLogin dlgLogin = new DialogLogin(this);
            WindowManager.centeredWindow(dlgLogin);

            if (AppClient.getLoginStatus()) {

                // The reply is a Vector of menu rows in the shape loadMenu reads.
                DDTP response = AppClient.sendRequest("PermissionBean", "queryMenuData", new DDTP());
                Vector vt = (Vector) response.getReturn();

                this.clearMenu();
                ((JMenu) formData.getControl("System")).addSeparator();
                loadMenu((JMenuBar) formData.getControl("MainMenu"), vt);

                // Runs before addDefaultMenu, so Login, ChangePassword and Exit are not checked
                // against permissions.
                updateMenuState();
                addDefaultMenu();
            }

            updateLanguage();

            if (AppClient.getLoginStatus()) {
                ((AbstractButton) formData.getControl("Login")).setText(getDictionary().getString("Logout"));
            }
        } catch (Exception e) {

            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Each top-level JMenu is shown only when updateMenuState finds something in it. Each named
     * JButton on the bar is enabled only when its permission string is non-empty.
     */
    public void updateMenuState() {

        JMenuBar mnuMain = (JMenuBar) formData.getControl("MainMenu");
        if (mnuMain != null) {

            int iMenuCount = mnuMain.getComponentCount();

            for (int iMenuIndex = 0; iMenuIndex < iMenuCount; iMenuIndex++) {

                java.awt.Component cmp = mnuMain.getComponent(iMenuIndex);

                if (cmp instanceof JMenu) {

                    cmp.setVisible(updateMenuState((JMenu) cmp));
                } else if (cmp instanceof JButton) {

                    String strMenuName = cmp.getName();
                    if (strMenuName != null && !strMenuName.equals("")) {
                        cmp.setEnabled(!AppClient.getPermission(strMenuName).equals(""));
                    }
                }
            }
        }
    }

    /**
     * The name is the key for the dictionary, findMenu and permission lookups. The visible text is
     * set later by updateLanguage.
     */
    public JMenu createMenu(String strMenuName) {

        JMenu mnu = new JMenu();
        mnu.setName(strMenuName);

        Skin.applySkin(mnu);

        return mnu;
    }

    public JMenuItem createMenuItem(String strMenuName) {

        JMenuItem mnu = new JMenuItem();
        mnu.setName(strMenuName);

        Skin.applySkin(mnu);

        return mnu;
    }

    /**
     * Returns the first child whose name equals strMenuName, or null. A JMenu keeps its items in
     * its popup, so they are read through getMenuComponent, while other containers are scanned
     * directly. strMenuName must not be null.
     */
    public java.awt.Component findMenu(javax.swing.JComponent cmpParent, String strMenuName) {

        if (cmpParent instanceof JMenu) {

            JMenu mnuParent = (JMenu) cmpParent;

            for (int iMenuIndex = 0; iMenuIndex < mnuParent.getMenuComponentCount(); iMenuIndex++) {

                java.awt.Component cmp = mnuParent.getMenuComponent(iMenuIndex);

                if (strMenuName.equals(cmp.getName())) {
                    return cmp;
                }
            }
        } else {

            for (int iMenuIndex = 0; iMenuIndex < cmpParent.getComponentCount(); iMenuIndex++) {

                java.awt.Component cmp = cmpParent.getComponent(iMenuIndex);

                if (strMenuName.equals(cmp.getName())) {
                    return cmp;
                }
            }
        }

        return null;
    }

    /**
     * Each row is a Vector whose element 1 is the name, element 2 the type, and element 3 the
     * child rows for a "G" type. Element 0 is not read. Rows of any other type are skipped.
     */
    public void loadMenu(java.awt.Component cmpParent, Vector vtMenu) {

        for (int iIndex = 0; iIndex < vtMenu.size(); iIndex++) {

            Vector vtInfo = (Vector) vtMenu.elementAt(iIndex);
            String strMenuName = StringUtil.nvl(vtInfo.elementAt(1), "");
            String strMenuType = StringUtil.nvl(vtInfo.elementAt(2), "");
            java.awt.Component cmp = findMenu((javax.swing.JComponent) cmpParent, strMenuName);

            // A group reuses a same-named JMenu already under the parent, such as System, so
            // server items merge into it rather than duplicate it.
            if (strMenuType.equals("G")) {

                if (cmp != null && cmp instanceof JMenu) {

                    loadMenu((JMenu) cmp, (Vector) vtInfo.elementAt(3));
                } else {

                    JMenu mnu = createMenu(strMenuName);
                    ((javax.swing.JComponent) cmpParent).add(mnu);
                    loadMenu(mnu, (Vector) vtInfo.elementAt(3));
                }
            } else if (strMenuType.equals("M")) {

                // Items and separators are added only under a JMenu. At the menu bar level they
                // are skipped.
                if (cmpParent instanceof JMenu) {

                    JMenuItem mnu = null;

                    if (cmp != null && cmp instanceof JMenuItem) {

                        mnu = (JMenuItem) cmp;
                    } else {

                        mnu = createMenuItem(strMenuName);
                        ((javax.swing.JComponent) cmpParent).add(mnu);
                    }

                    // Removing before adding keeps one registration when an existing item is
                    // reused across logins.
                    mnu.removeActionListener(this);
                    mnu.addActionListener(this);
                }
            } else if (strMenuType.equals("S")) {

                if (cmpParent instanceof JMenu) {
                    ((JMenu) cmpParent).addSeparator();
                }
            }
        }
    }

    /**
     * Returns true when a menu holds at least one named leaf, of any state, an enabled unnamed
     * leaf, or an enabled submenu. Submenus are enabled from their own result. Separators come
     * back as null and are skipped.
     */
    public boolean updateMenuState(JMenu mnu) {

        boolean bEnable = false;
        int iMenuCount = mnu.getItemCount();

        for (int iMenuIndex = 0; iMenuIndex < iMenuCount; iMenuIndex++) {

            JMenuItem mnuTemp = mnu.getItem(iMenuIndex);
            if (mnuTemp != null) {

                if (mnuTemp instanceof JMenu) {

                    mnuTemp.setEnabled(updateMenuState((JMenu) mnuTemp));
                    if (mnuTemp.isEnabled()) {
                        bEnable = true;
                    }
                } else {

                    String strMenuName = mnuTemp.getName();

                    if (strMenuName != null && !strMenuName.equals("")) {

                        String strPermission = AppClient.getPermission(strMenuName);
                        // An empty permission enables the item only when the form defines a
                        // control of that name. A permission without "S" disables it, and one with
                        // "S" enables it. For example, "RS" enables and "R" disables.
                        if (strPermission.equals("")) {
                            mnuTemp.setEnabled(hasControl(strMenuName));
                        } else if (strPermission.indexOf("S") < 0) {
                            mnuTemp.setEnabled(false);
                        } else {
                            mnuTemp.setEnabled(true);
                        }
                        bEnable = true;
                    } else if (mnuTemp.isEnabled()) {

                        bEnable = true;
                    }
                }
            }
        }

        return bEnable;
    }

    /**
     * True only for names the built form defines as controls.
     */
    private boolean hasControl(String strMenuName) {

        if (this.formData.getControl(strMenuName) != null) {
            return true;
        }

        return false;
    }

    /**
     * login rebuilds the menus and shows the login dialog. When the source is a Transmitter and
     * login succeeded, the same request is resent through it with its stored class and function
     * names. Otherwise SESSION_EXPIRED is thrown, which actionPerformed checks by prefix.
     */
    public DDTP onExpire(Object objSource, DDTP request) throws Exception {

        try {

            // Log in again, then resend the request that hit the expired session
            login();

            if (objSource instanceof Transmitter) {
                if (AppClient.getLoginStatus()) {
                    return ((Transmitter) objSource).sendRequest(request.getClassName(), request.getFunctionName(), request);
                }
            }

            throw new Exception("SESSION_EXPIRED");

        } catch (Exception e) {
            throw e;
        }
    }
}
