/*
 * A Swing form that lists parameters in a table and lets the user query, insert, update and delete
 * them by sending requests to "ParameterBean" through AppClient. The inherited formData holds four
 * text fields and the ParameterList table, and selecting a row copies its first four columns into
 * the fields. The fifth column holds the primary key returned by the server, which modify and
 * remove use to address rows. The constructor runs jbInit and then search, so at startup the list
 * is filled by a query built from the just-cleared fields. validateInput and onChangeAction gate
 * and apply each action change.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.AppClient;
import com.vellanix.ddtp.DDTP;
import com.vellanix.swing.ControlButtonListener;
import com.vellanix.swing.JXFrame;
import com.vellanix.swing.JXText;
import com.vellanix.swing.MessageBox;
import com.vellanix.swing.PanelControlButton;
import com.vellanix.swing.VectorTable;
import com.vellanix.util.Global;
import com.vellanix.util.StringUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FormParameter extends JXFrame implements ControlButtonListener
{

	public FormParameter() throws Exception
	{
		// jbInit has to run first because search reads the text fields and the table that
		// buildForm creates.
		jbInit();
		search();
	}
	
	public void jbInit() throws Exception
	{
		this.buildForm();
		
		// put the control buttons in their normal state
        ((PanelControlButton)formData.getLayout("ControlButton")).setNormalState();		
		
        // start in standby mode
        this.onChangeAction(0, 0);
        
        // double click on the parameter list starts modifying
        ((VectorTable)formData.getField("ParameterList")).addMouseListener(new MouseAdapter()
        {
        	public void mouseClicked(MouseEvent e)
        	{
        		// The enabled check ignores double clicks while the list is disabled, which
        		// onChangeAction does during actions 1, 9, 2 and 4.
        		if (e.getClickCount() > 1 && 
                    ((VectorTable)formData.getField("ParameterList")).isEnabled())
        		{
        			((PanelControlButton)formData.getLayout("ControlButton")).btnModify.doClick();
        		}
        	}
        });
        
        // register a process when the selected row changes
        ((VectorTable)formData.getField("ParameterList")).getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
               public void valueChanged(javax.swing.event.ListSelectionEvent e)
               {
               	// Intermediate events during a drag are skipped, so the fields are filled once for
               	// the final selection.
               	if (e.getValueIsAdjusting()) return;
               	                	
               	fillFieldsFromSelection();
               }
            }                
        );     
	}
	
	private void fillFieldsFromSelection()
	{
		// Only columns 0 to 3 are copied to the fields; column 4, the primary key, stays in the
		// row. With no selection (index -1) the fields are cleared instead. Errors are shown in a
		// dialog and not rethrown.
		int iSelected = ((VectorTable)formData.getField("ParameterList")).getSelectedRow();
		
		if (iSelected < 0)
		{
			clearFields();
			return;
		}
		
		Vector vtRowData = ((VectorTable)formData.getField("ParameterList")).getRow(iSelected);
		                                		    
		try
		{
		   formData.setFieldValue("ParameterName", vtRowData.elementAt(0).toString());
		   formData.setFieldValue("ParameterType", vtRowData.elementAt(1).toString());
		   formData.setFieldValue("Value", vtRowData.elementAt(2).toString());
		   formData.setFieldValue("Description", vtRowData.elementAt(3).toString());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	private void clearFields()
	{
		try
		{
		   formData.setFieldValue("ParameterName", "");
		   formData.setFieldValue("ParameterType", "");
		   formData.setFieldValue("Value", "");
		   formData.setFieldValue("Description", "");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void clearFieldsForInsert()
	{
		// Resets the same four fields as clearFields; onChangeAction calls it for action 1.
		try
		{
		   formData.setFieldValue("ParameterName", "");
		   formData.setFieldValue("ParameterType", "");
		   formData.setFieldValue("Value", "");
		   formData.setFieldValue("Description", "");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * This method validate the action before actually take place
	 */
	public boolean validateInput(int iOldAction, int iNewAction)
	{
		// Leaving action 0 for 9, 2 or 3 needs a selected row, which is what later lets modify
		// read a row by the selected index. Switching from 1, 9 or 2 to 6 returns the no-argument
		// validateInput result. Every other pair is allowed.
		if (iOldAction == 0 && 
			(iNewAction == 9 ||
			 iNewAction == 2 ||
			 iNewAction == 3))
		 {
		 	// disallow the action when no record is selected
		 	if (((VectorTable)formData.getControl("ParameterList")).getSelectedRow() < 0)
		 	{
		 		return false;
		 	}
		 }
		 else if ((iOldAction == 1 ||
		 	       iOldAction == 9 ||
		 	       iOldAction == 2) &&
		 	       iNewAction == 6)
		 {
		 	/* do further checking if necessary */
		 	return validateInput();
		 }
		 
		 // allow everything else
		 return true;
	}
	
	/**
	 * This method will be called when the action changes. Intitialize variable or change control
	 * state on this method. 
	 */
	public void onChangeAction(int iOldAction, int iNewAction)
	{
		// Action 0 reloads the fields from the current selection, which drops any unedited changes
		// left in them. Actions 9 and 2 keep the loaded values so the selected row can be edited.
		// Action 1 and action 4 start from empty fields. Other actions, such as 3 or 6, leave the
		// controls unchanged.
		if (iNewAction == 0)
		{
			// disable the fields and enable the list
			formData.setFieldEnabled(false);
			((VectorTable)formData.getControl("ParameterList")).setEnabled(true);
			((VectorTable)formData.getControl("ParameterList")).requestFocus();
			fillFieldsFromSelection();
			return;
		}
		else if (iNewAction == 1 ||
			iNewAction == 9 ||
			iNewAction == 2 ||
			iNewAction == 4)
		{
			// enable the fields and focus on the parameter name
			formData.setFieldEnabled(true);
			((VectorTable)formData.getControl("ParameterList")).setEnabled(false);
			((JXText)formData.getField("ParameterName")).requestFocus();
			if (iNewAction == 1)
			{
			   clearFieldsForInsert();
			}
			else if (iNewAction == 4)
			{
			   clearFields();	
			}
			return;
		}
	}	
	
	/**
	 * Inserts a new parameter and adds it to the list
	 */
	public boolean add()
	{
		try
		{
			DDTP request = new DDTP();
			request.setString("mstrName", ((JXText)formData.getField("ParameterName")).getText());
			request.setString("mstrType", ((JXText)formData.getField("ParameterType")).getText());
			request.setString("mstrValue", ((JXText)formData.getField("Value")).getText());
			request.setString("mstrDescription", ((JXText)formData.getField("Description")).getText());

			DDTP response = AppClient.sendRequest("ParameterBean", "insert", request);
			
			Vector vtRowData = new Vector();
			// The row is built from the response, not the typed text, so the list shows what the
			// server stored. The key is added as the fifth element to match the layout that modify
			// and remove read.
			vtRowData.addElement(response.getString("mstrName"));
			vtRowData.addElement(response.getString("mstrType"));
			vtRowData.addElement(response.getString("mstrValue"));
			vtRowData.addElement(response.getString("mstrDescription"));
			vtRowData.addElement(response.getString("mstrPrimaryKey")); // primary key, to be used for further modification of the data
			((VectorTable)formData.getField("ParameterList")).addRow(vtRowData);
			
			// After addRow this count is at least 1, so the last row is always selected. The
			// selection listener then refills the fields from that row.
			if (((VectorTable)formData.getField("ParameterList")).getRowCount() > 0)
			{
				int iSelected = ((VectorTable)formData.getField("ParameterList")).getRowCount() - 1;
				((VectorTable)formData.getField("ParameterList")).changeSelectedRow(iSelected);
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText)formData.getField("ParameterName")).requestFocus();
		}		
		
		return false;  		
	}
	
	/**
	 * Updates the selected parameter and refreshes its row in the list
	 */
	public boolean modify()
	{
		try
		{
			int iSelected = ((VectorTable)formData.getField("ParameterList")).getSelectedRow();						
			Vector vtRowData = ((VectorTable)formData.getField("ParameterList")).getRow(iSelected);
			
			DDTP request = new DDTP();
			request.setString("mstrName", ((JXText)formData.getField("ParameterName")).getText());
			request.setString("mstrType", ((JXText)formData.getField("ParameterType")).getText());
			request.setString("mstrValue", ((JXText)formData.getField("Value")).getText());
			request.setString("mstrDescription", ((JXText)formData.getField("Description")).getText());
			// nvl turns a missing key in column 4 into an empty string before it is sent.
			request.setString("mstrPrimaryKey", StringUtil.nvl(vtRowData.elementAt(4), ""));
			
			DDTP response = AppClient.sendRequest("ParameterBean", "update", request);
			
			// set the return value to the grid
		    vtRowData.setElementAt(response.getString("mstrName"), 0);
		    // The row vector is overwritten in place with the server's values and then written
		    // back with setRow.
		    vtRowData.setElementAt(response.getString("mstrType"), 1);
		    vtRowData.setElementAt(response.getString("mstrValue"), 2);
		    vtRowData.setElementAt(response.getString("mstrDescription"), 3);
		    vtRowData.setElementAt(response.getString("mstrPrimaryKey"), 4);
			
			((VectorTable)formData.getField("ParameterList")).setRow(iSelected, vtRowData);
			
			if (((VectorTable)formData.getField("ParameterList")).getRowCount() > 0)
			{
				// Selects the same row again, or falls back to row 0 if the index is outside the
				// list.
				if (iSelected < 0 || 
					iSelected >= ((VectorTable)formData.getControl("ParameterList")).getRowCount())
				{
					iSelected = 0;
				}
				((VectorTable)formData.getField("ParameterList")).changeSelectedRow(iSelected);
			}
			
			return true;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			((JXText)formData.getField("ParameterType")).requestFocus();
		}		
		
		return false;  		
		
	}
	
	/**
	 * Deletes the selected parameters and removes them from the list
	 */
	public boolean remove()
	{
		try
		{   
			int[] iSelected = ((VectorTable)formData.getField("ParameterList")).getSelectedRows();
			
			if (iSelected.length > 0)
			{
				// All keys are collected before any row is deleted, because deleting shifts
				// indices. For example, with rows 1 and 3 selected, deleting row 1 moves the old
				// row 3 to index 2, so reading by the original index would pick the wrong row.
				String[] strPrimaryKey = new String[iSelected.length];
				
				// get the primary key for the selected data in the grid
				for (int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++)
				{
					Vector vtRowData = ((VectorTable)formData.getField("ParameterList")).getRow(iSelected[iSelectedIndex]);
				    strPrimaryKey[iSelectedIndex] = (String)vtRowData.elementAt(4);
				}
				
				// delete the data in the database one by one
				for (int iSelectedIndex = 0; iSelectedIndex < iSelected.length; iSelectedIndex++)
				{				
					DDTP request = new DDTP();
					request.setString("mstrPrimaryKey", strPrimaryKey[iSelectedIndex]);
					// Each key is deleted with its own request. If one request throws, the loop
					// stops and the method returns false. Keys already handled stay deleted on the
					// server and in the grid, and the remaining ones are kept.
					AppClient.sendRequest("ParameterBean", "delete", request);
					
					// delete the data from the grid
					for (int iIndex = 0; iIndex < ((VectorTable)formData.getControl("ParameterList")).getRowCount(); iIndex++)
					{
						// Rows are matched by primary key rather than by position, since earlier
						// deletions have already shifted the positions.
						if (((VectorTable)formData.getField("ParameterList")).getRow(iIndex).elementAt(4).equals(strPrimaryKey[iSelectedIndex]))
						{
						   ((VectorTable)formData.getField("ParameterList")).deleteRow(iIndex);
						}
					}
				}
				
				// select the row at the first removed position, or the last row
				if (((VectorTable)formData.getControl("ParameterList")).getRowCount() > 0)
				{
					// With rows 0 to 4 and rows 3 and 4 deleted, 3 rows remain. iSelected[0] is 3,
					// which is not less than 3, so row 2, the new last row, is selected.
					if (iSelected[0] < 0 || 
						iSelected[0] >= ((VectorTable)formData.getControl("ParameterList")).getRowCount())
					{
						iSelected[0] = ((VectorTable)formData.getControl("ParameterList")).getRowCount() - 1;
					}
					((VectorTable)formData.getField("ParameterList")).changeSelectedRow(iSelected[0]);	
				}
			}				
			
			// Also returns true when nothing was selected and no request was sent.
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}		
		
		return false;  				
	}
	
	/**
	 * Queries the parameters matching the field values and fills the list
	 */
	public boolean search()
	{
		try
		{
			DDTP request = new DDTP();
			request.setString("mstrName", ((JXText)formData.getField("ParameterName")).getText());
			request.setString("mstrType", ((JXText)formData.getField("ParameterType")).getText());
			request.setString("mstrValue", ((JXText)formData.getField("Value")).getText());
			request.setString("mstrDescription", ((JXText)formData.getField("Description")).getText());

			DDTP response = AppClient.sendRequest("ParameterBean", "query", request);
						
			// The response's return value is used as the full row data of the table, replacing all
			// previous rows.
			Vector vtResult = (Vector)response.getReturn();

			// The selection is read before setData so the same position can be selected again. If
			// the old index is too large, row 0 is used; for example, index 7 with a 5-row result
			// selects row 0.
			int iSelected = ((VectorTable)formData.getField("ParameterList")).getSelectedRow(); 
			((VectorTable)formData.getField("ParameterList")).setData(vtResult);
			if (((VectorTable)formData.getField("ParameterList")).getRowCount() > 0)
			{
				if (iSelected < 0 || 
					iSelected >= ((VectorTable)formData.getField("ParameterList")).getRowCount())
				{
					iSelected = 0;
				}
				((VectorTable)formData.getField("ParameterList")).changeSelectedRow(iSelected);
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}		
		
		return false;  		
	}
	
	/**
	 * This method is used to allow the form to check if there's any data modified before it closes
	 */
	public void onClosing()
	{
		 // The frame closes only when the control panel's exit() returns true.
		 if (((PanelControlButton)formData.getLayout("ControlButton")).exit()) exit();
	}
	
	public String getPermission()
	{
		// The permission is looked up by this form's fully qualified class name, given as a
		// literal string.
		return AppClient.getPermission("com.vellanix.admin.form.FormParameter");
	}

}
