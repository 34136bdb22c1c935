/*
 * Shows a modal list-of-values picker: a table of rows, each row a Vector whose first two entries
 * are a code and a name, above two search boxes and OK/Cancel buttons. Callers build it with
 * column names and optionally data, may set data, a code prefix filter and validation listeners,
 * then call showLOV, which filters from the search text and returns the chosen row. Each keystroke
 * in a search box reruns filterRows over the full data in mvtLOVData, puts the matching subset
 * into the table and selects its first row. OK, Enter or a double-click confirms the selected row
 * only when every registered ValidationListener accepts it, while Cancel leaves the result null.
 */
package com.vellanix.isp.util.lov;

import com.vellanix.dictionary.Dictionary;
import com.vellanix.swing.JTableContainer;
import com.vellanix.swing.JXDialog;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.Skin;
import com.vellanix.swing.VectorTable;
import com.vellanix.swing.WindowManager;
import com.vellanix.util.AppException;
import com.vellanix.util.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Acts as its own listener for button actions, for keys in both search boxes and the table, and
 * for mouse clicks on the table.
 */
public class DialogLOV extends JXDialog
	implements ActionListener, KeyListener, MouseListener {
	/**
	 * Holds the rows currently shown; filterRows replaces its data, while mvtLOVData keeps the
	 * full set.
	 */
	VectorTable mtblLOVData;
	JLabel lblSearch = new JLabel();
	JTextField txtSearch = new JTextField();
	JLabel lblSearchName = new JLabel();
	JTextField txtSearchName = new JTextField();
	JButton btnOK = new JButton();
	JButton btnCancel = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	BorderLayout borderLayout1 = new BorderLayout();
	private Dictionary dictionary = null;
	String mstrQuery;
	Vector mvtColName;
	/**
	 * Full unfiltered rows; filtering works on a copy and never removes from this Vector.
	 */
	Vector mvtLOVData; // This is Vector of Vectors
	Vector vtFlag;
	/**
	 * Result of the dialog: the confirmed row after OK, or null after Cancel and at the start of
	 * each showLOV.
	 */
	Vector mvtSelectedItem;
	/**
	 * Prefix put in front of the code search text before matching; it is empty by default, so the
	 * typed text is used as is.
	 */
	String mstrFilter = "";
	Border border1 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(178, 178, 178));

  	/**
  	 * Validation listeners in registration order; fireValidationEvent asks each of them before OK
  	 * closes the dialog.
  	 */
  	Vector mvtValidationListener = new Vector();

  /**
   * Builds a table with one column per name and no rows; rows come later through setLOVData. Any
   * setup exception is printed and shown in a message box, and the dialog is still constructed.
   */
  public DialogLOV(JFrame pfrmParent, Vector pvtColName, String pstrQuery) {
    super(pfrmParent, true);
    try {
      mstrQuery=pstrQuery;
      mvtColName= pvtColName;
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Builds the table and fills it with pvtData at once; setup errors are reported the same way as
   * in the other constructor.
   */
  public DialogLOV(JFrame pfrmParent, Vector pvtColName, Vector pvtData) {
    super(pfrmParent, true);
    try {
      mvtColName= pvtColName;
      mvtLOVData = pvtData;
      initComponentsWithData();
    } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  private void initComponents() throws Exception{
	    setSize(new Dimension(464, 418));
	    getContentPane().setLayout(borderLayout1);
	    
	    // The column count comes from the name list, so pvtColName must not be null here.
	    mtblLOVData= new VectorTable(mvtColName.size());
		JTableContainer vtblContainer= new JTableContainer(mtblLOVData, "", true);
	    
	
	    for (int i=0; i<mvtColName.size(); i++) {
	    	mtblLOVData.addColumn((String)mvtColName.elementAt(i), i, false);
	    }
	    
	    JPanel vpnlButton= new JPanel();
	    vpnlButton.setLayout(gridBagLayout1);
	    vpnlButton.setMinimumSize(new Dimension(150, 28));
	    vpnlButton.setPreferredSize(new Dimension(150, 28));
	    vpnlButton.add(btnOK, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    vpnlButton.add(btnCancel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	
	    JPanel vpnlSearch= new JPanel();
	    vpnlSearch.setLayout(gridBagLayout2);
	    vpnlSearch.add(lblSearch, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    vpnlSearch.add(txtSearch, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    vpnlSearch.add(lblSearchName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    vpnlSearch.add(txtSearchName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    vpnlSearch.add(vpnlButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	
	    txtSearch.setBounds(new Rectangle(15, 57, 209, 24));
	    txtSearch.setDocument(new JUpperCaseDocument());
	    btnOK.setBounds(new Rectangle(270, 59, 90, 20));
	    btnCancel.setBounds(new Rectangle(384, 58, 59, 20));
	
	    getContentPane().add(vtblContainer, java.awt.BorderLayout.CENTER);
	    getContentPane().add(vpnlSearch, java.awt.BorderLayout.NORTH);
	
	    // Makes OK the default button; keyPressed also clicks OK on Enter and consumes the event.
	    getRootPane().setDefaultButton(btnOK);
	
	    // Hook to events
	    btnOK.addActionListener(this);
	    btnCancel.addActionListener(this);
	    txtSearch.addKeyListener(this);
	    txtSearchName.addKeyListener(this);
	    mtblLOVData.addKeyListener(this);
	    mtblLOVData.addMouseListener(this);

	    
	    setModal(true);
	    	
	    Skin.applySkin(this);
	    // updateLanguage sets the dictionary field that actionPerformed uses for its no-selection
	    // message, so it must run before OK can be pressed.
	    updateLanguage();
	    
	    Skin.applySkin(this);

  }

  private void initComponentsWithData() throws Exception {
	  setSize(new Dimension(464, 418));
	  getContentPane().setLayout(borderLayout1);
	  
	  mtblLOVData= new VectorTable(mvtLOVData.size());
	  JTableContainer vtblContainer= new JTableContainer(mtblLOVData, "", true);
	  
	  
	  for (int i=0; i<mvtColName.size(); i++) {
		  mtblLOVData.addColumn((String)mvtColName.elementAt(i), i, false);
	  }
	  
	  JPanel vpnlButton= new JPanel();
	  vpnlButton.setLayout(gridBagLayout1);
	  vpnlButton.setMinimumSize(new Dimension(150, 28));
	  vpnlButton.setPreferredSize(new Dimension(150, 28));
	  vpnlButton.add(btnOK, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	  vpnlButton.add(btnCancel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	  
	  JPanel vpnlSearch= new JPanel();
	  vpnlSearch.setLayout(gridBagLayout2);
	  vpnlSearch.add(lblSearch, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	  vpnlSearch.add(txtSearch, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	  vpnlSearch.add(lblSearchName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	  vpnlSearch.add(txtSearchName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	  // Here the button panel spans both search rows and stretches in both directions.
	  vpnlSearch.add(vpnlButton, new GridBagConstraints(2, 0, 1, 2, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	  
	  txtSearch.setBounds(new Rectangle(15, 57, 209, 24));
	  txtSearch.setDocument(new JUpperCaseDocument());
	  // updateLanguage, called below, sets this label again from the dictionary.
	  lblSearchName.setText("Name");
	  // Makes focus move from the code box to the name box.
	  txtSearch.setNextFocusableComponent(txtSearchName);
	  
	  btnOK.setBounds(new Rectangle(270, 59, 90, 20));
	  btnCancel.setBounds(new Rectangle(384, 58, 59, 20));
	  
	  getContentPane().add(vtblContainer, java.awt.BorderLayout.CENTER);
	  getContentPane().add(vpnlSearch, java.awt.BorderLayout.NORTH);
	  
	  getRootPane().setDefaultButton(btnOK);
	  
	  // Hook to events
	  btnOK.addActionListener(this);
	  btnCancel.addActionListener(this);
	  txtSearch.addKeyListener(this);
	  txtSearchName.addKeyListener(this);
	  mtblLOVData.addKeyListener(this);
	  mtblLOVData.addMouseListener(this);
	  
	  
	  setModal(true);
	  
	  Skin.applySkin(this);
	  updateLanguage();
	  
	  Skin.applySkin(this);
	  // Data is set last, after the columns exist and the skin has been applied.
	  mtblLOVData.setData(mvtLOVData);
  }

/**
 * @param ae ActionEvent
 */
public void actionPerformed(ActionEvent ae) {
  Object obj= ae.getSource();
  try {
    if (obj == btnOK) { // "OK" button pressed
    		// getSelectedRow gives -1 when no row is selected; that case is reported as an
    		// AppException message and the dialog stays open.
    		int vintSelectedRow= mtblLOVData.getSelectedRow();
    		
    		if (vintSelectedRow < 0) {
    			throw new AppException(dictionary.getString("Label"));
    		}
    		else {
    			mvtSelectedItem= mtblLOVData.getRow(vintSelectedRow);
    			// Closes only if every validation listener accepts the row; otherwise the dialog
    			// stays open with mvtSelectedItem already set.
    			if( fireValidationEvent(new ValidationEvent(obj, mvtSelectedItem)) ){
    				dispose();
    			}
    		}
    } else if (obj == btnCancel) { // "Cancel" button pressed
      // Clearing the result makes showLOV return null after Cancel.
      mvtSelectedItem= null;
      dispose();
    }
  } catch (AppException e) {
    // Errors are shown in a message box rather than passed to the caller, so the dialog stays
    // open.
    MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
  } catch (Exception e) {
    MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
  }
}

/*********************************************************
*         Core public methods
**********************************************************/

public void setLOVData(Vector pvtData) {
	// Replaces both the rows shown and the full set that later searches filter; the current search
	// text is applied again only when refreshSearch next runs.
	mtblLOVData.setData(pvtData);
	mvtLOVData= pvtData;
}

/**
 * Resets the result, fills both search boxes and filters before deciding whether to show the
 * dialog. When exactly one row matches and pblnEnfDisplay is false, that row is returned at once
 * and the dialog is never centered; for example, if the search "A1" matches only ("A1","Box"),
 * that row comes back directly.
 */
public Vector showLOV(String pstrSearch, String pstrSearchName, boolean pblnEnfDisplay){
	mvtSelectedItem= null;
	txtSearch.setText(pstrSearch);
	txtSearchName.setText(pstrSearchName);
	txtSearch.requestFocus();
	refreshSearch();
	if((mtblLOVData.getData().size()==1)&&(!pblnEnfDisplay))
		return mtblLOVData.getRow(0);
	
	// Centers the dialog through WindowManager; the value returned below is whatever
	// actionPerformed stored, which is the confirmed row or null after Cancel.
	WindowManager.centeredWindow(this);
	
	return mvtSelectedItem;
}

/*********************************************************
*         Event handler
**********************************************************/

public void keyTyped(KeyEvent e) {
}

public void keyPressed(KeyEvent e) {
	// Enter key pressed
	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		// doClick runs actionPerformed as if OK were pressed, so Enter in either search box or in
		// the table confirms the selected row.
		btnOK.doClick();
		// Keep the default button (or the table's Enter key) from handling it a second time
		e.consume();
	}
	// Down arrow key pressed from the txtSearch
	if (e.getKeyCode() == KeyEvent.VK_DOWN) {
		// Down arrow in a search box moves focus into the table so the rows can be browsed; in the
		// table itself it does nothing here.
		if ((e.getSource()!=mtblLOVData) && (mtblLOVData != null)) mtblLOVData.requestFocus();
	}
}

public void keyReleased(KeyEvent e) {
	// Make sure it is a alphanumeric
  if (!e.isActionKey()) {
	  if(e.getSource() != mtblLOVData)
		  refreshSearch();
	}
}

private void refreshSearch() {
	// Skips filtering until the table exists and has data, so key events that arrive early do no
	// harm.
	if( (mtblLOVData != null) && (mtblLOVData.getData() != null) ) {
		filterRows(txtSearch.getText(), txtSearchName.getText());
		// Selecting the first match gives OK or Enter a row to confirm right after typing.
		if(mtblLOVData.getData().size()>0)
			mtblLOVData.setRowSelectionInterval(0,0);
	}
}

public void mouseClicked(MouseEvent e) {
	// A double-click confirms through the same path as OK, including validation.
	if (e.getClickCount()==2) btnOK.doClick();
}

public void mouseEntered(MouseEvent e) {
}

public void mouseExited(MouseEvent e) {
}

public void mousePressed(MouseEvent e) {
}

public void mouseReleased(MouseEvent e) {
}

/*********************************************************
 *         Business Logic
 ************************************************** */
private void filterRows(String pstrFrom, String pstrName) {
	// Keeps rows whose code (element 0) contains the prefixed code text, matching case, and whose
	// name (element 1) contains the name text, ignoring case; an exact match on both is shown as
	// the only row. Example: filter "A", typed "1", name "bo" keeps ("A10","Bolt") and
	// ("A1","Box"); with the name "box", ("A1","Box") matches exactly and is the only row shown.
	// Each row needs two String elements, and nothing happens before data is set.
	if (mvtLOVData == null) return;

	pstrFrom = mstrFilter + pstrFrom;
	Vector vvtTempData = null;
	Vector vvtEqual = null;
	// When both texts are empty, the full data is shown unfiltered.
	if ((!pstrFrom.equals("")) || (!pstrName.equals(""))){
		// Vector.clone is shallow, so rows are shared, but removing rows from the copy leaves
		// mvtLOVData whole.
		vvtTempData = (Vector) mvtLOVData.clone();
		for(int i=0; i < vvtTempData.size();) {
			// i advances when a row is fetched, so on a mismatch it is stepped back below to
			// remove the current row; the next row then shifts into index i and is read next.
			Vector vvtSelectedRow = (Vector) vvtTempData.elementAt(i++);
			String vstrCode = (String)vvtSelectedRow.elementAt(0);
			String vstrName = (String) vvtSelectedRow.elementAt(1);
			if (pstrName.equals("") && pstrFrom.equals("")) continue;
			// An exact code match with a name that matches ignoring case ends the scan and wins
			// over all partial matches.
			if (vstrCode.equals(pstrFrom) && vstrName.toUpperCase().equals(pstrName.toUpperCase())) {
				vvtEqual = vvtSelectedRow;
				break;
			}
			// An empty name text matches any name because indexOf("") is 0, and the same holds for
			// an empty code text.
			if (( vstrCode.indexOf(pstrFrom) >= 0) && (vstrName.toUpperCase().indexOf(pstrName.toUpperCase()) >= 0))
				continue;
			i -= 1;
			vvtTempData.remove(i);
		}
		if (vvtEqual != null) {
			vvtTempData = new Vector();
			vvtTempData.add(vvtEqual);
		}
		mtblLOVData.setData(vvtTempData);
	}
	else mtblLOVData.setData(mvtLOVData);
}

/**
 * Returns the full unfiltered data, not the rows currently shown.
 */
public Vector getLOVData() {
	return mvtLOVData;
}

/**
 * This will return the Vector of Column Name.
 * @return Vector
 */
public Vector getLOVColumnName() {
	return mvtColName;
}

/**
 * Set the filter
 * @param pstrFilter
 */
public void setFilter(String pstrFilter) {
	// The new filter takes effect on the next filter run, such as a keystroke or showLOV.
	mstrFilter= pstrFilter;
}

/**
 * Set the Query (Page) that fetch the data
 * @param pstrQuery
 */
public void setQuery(String pstrQuery) throws AppException{
		mstrQuery = pstrQuery;
	
}

/*********************************************************
          Mutli Language supports
**********************************************************/

	public void updateLanguage() throws AppException {
		// Stores the dictionary for actionPerformed's error text before setting the labels.
		// Mnemonics use the first character of their entries, so an empty entry would throw.
		dictionary= getDictionary();
		setTitle(getDictionary().getString("Title"));
		lblSearch.setText(getDictionary().getString("lblSearch"));
		lblSearchName.setText(getDictionary().getString("lblSearchName"));
		btnOK.setLabel(getDictionary().getString("btnOK"));	
		btnOK.setMnemonic(getDictionary().getString("btnOK.Mnemonic").charAt(0));
		btnCancel.setLabel(getDictionary().getString("btnCancel"));
		btnCancel.setMnemonic(getDictionary().getString("btnCancel.Mnemonic").charAt(0));
	}

	
	/**
	 * Renames table columns by position: the i-th name goes to column i.
	 */
	public void languageColumn(Vector vtColName){
		for(int i=0; i<vtColName.size(); i++)
			mtblLOVData.setColumnNameEx(vtColName.elementAt(i).toString(), i);
	}
	
	/*********************************************************
    ValidationListener Implementation
**********************************************************/
	
	public synchronized void addValidationListener(ValidationListener lsn){
		// Null listeners are ignored; a listener added twice is asked twice.
		if (lsn != null) {
			mvtValidationListener.addElement(lsn);
		}
	}

	public synchronized void removeValidationListener(ValidationListener lsn){
		if (lsn != null) {
			// removeElement drops only the first occurrence.
			mvtValidationListener.removeElement(lsn);
		}
	}

	public synchronized ValidationListener[] getValidationListeners(){
		// Returns a new array, so callers cannot change the registered list through it.
		return (ValidationListener[]) mvtValidationListener.toArray(new ValidationListener[0]);
	}

	/**
	 * Asks the listeners in registration order and stops at the first false; with no listeners,
	 * every row is accepted.
	 */
	protected boolean fireValidationEvent(ValidationEvent e){
		for(int i=0; i < mvtValidationListener.size(); i++) {
			ValidationListener vlsn= (ValidationListener) mvtValidationListener.elementAt(i);
			boolean vblnRtn= vlsn.validate(e);
			if (!vblnRtn) return false;
		}
		return true;
	}
}
