/*
 * One start-to-end interval of a bridge, listed in Bridge.divorces.
 */
package ru.cynetro.bridge.io.model;

import java.util.Date;

public class Divorce {

    public int id;
    public Date start;
    public Date end;

}
