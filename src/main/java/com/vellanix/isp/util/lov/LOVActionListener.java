/*
 * Callback interface that receives LOVActionEvent objects; implementations may throw AppException.
 */
package com.vellanix.isp.util.lov;

import com.vellanix.util.AppException;

import java.util.EventListener;

public interface LOVActionListener extends EventListener {
      public void LOVAction(LOVActionEvent event) throws AppException;
}
