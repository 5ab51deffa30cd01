/*
 * Plain holder of one quick mode's code, name and type.
 */
package model;

public class QuickModeInfo {
    public String code;
    public String name;
    public String type;
}
