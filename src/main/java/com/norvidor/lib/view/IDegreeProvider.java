/*
 * Declares one method that maps an int size and a float anchor angle to a float array of degrees.
 */
package com.norvidor.lib.view;

/**
 * 角度提供接口，可自定义角度计算
 */
public interface IDegreeProvider {

  float[] getDegrees(int size, float angleAnchor);
}
