/*
 * Holds a single picture path string in the public field showpic.
 */
package com.util;

public class ShowFile {

    /**
     * 图片路径
     */
    public String showpic;
}
