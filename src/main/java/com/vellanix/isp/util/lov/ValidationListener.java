package com.vellanix.isp.util.lov;

/**
 * Declare method to listen event
 */
public interface ValidationListener {
    /**
     * Validate
     * @param vevt
     * @return boolean
     */
    boolean validate(ValidationEvent vevt);
}
