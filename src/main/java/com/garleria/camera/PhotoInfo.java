/*
 * Serializable record of a photo's file path, rotation degree and id, so it can be passed in
 * Intent extras.
 */
package com.garleria.camera;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    public String fileName;
    public int degree;
    public long id;

    public PhotoInfo() {}

    public PhotoInfo(String file, int ort) {
        fileName = file;
        degree = ort;
    }
}
