package com.vellanix.isp.util.lov;

import java.util.Vector;

/**
 * Declare methods and members to store data that is fired
 */
public class ValidationEvent {
    /**
     * Declare variable to store data
     */
    Vector vtData;
    /**
     * Declare variable to store source object that is fired
     */
    Object objSource;
    /**
     * Constructor class
     */
    public ValidationEvent() {
    }
    /**
     * Constructor class
     * @param objSource
     * @param vtDataRecord
     */
    public ValidationEvent(Object objSource,Vector vtDataRecord) {
        // Stores the given row by reference, so getData returns the same Vector the caller passed.
        // The no-argument constructor leaves both fields null.
        this.objSource=objSource;
        this.vtData=vtDataRecord;
    }
    /**
     * Return data
     * @return Vector
     */
    public Vector getData(){
        return vtData;
    }
    /**
     * Return source object is fired
     * @return Object
     */
    public Object getSource(){
        return objSource;
    }
}
