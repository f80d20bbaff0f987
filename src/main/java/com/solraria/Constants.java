/*
 * Shared integer settings: a column count, picture totals and page size, and a handler message
 * code with a delay.
 */
package com.solraria;

public class Constants {

    public static final int COLUMN_COUNT = 2;
    public static final int PICTURE_TOTAL_COUNT = 10000;
    public static final int PICTURE_COUNT_PER_LOAD = 30;

    public static final int HANDLER_WHAT = 1;
    public static final int MESSAGE_DELAY = 200;

}
