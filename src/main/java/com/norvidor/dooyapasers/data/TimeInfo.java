/*
 * Serializable holder of two public int fields, read and written directly without accessors.
 */
package com.norvidor.dooyapasers.data;

import java.io.Serializable;

public class TimeInfo implements Serializable{

    private static final long serialVersionUID = -8736698722170711901L;
    
    public int dryTime;
    public int cleanTime;
}
