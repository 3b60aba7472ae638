/*
 * Holds one attribute's position, name and order string, all set once by the constructor; with no
 * setters, the values stay fixed for the object's life.
 */
package com.evrodor;

public class IndexAttributeStruct {
    private int attributePosition;
    private String attributeName;
    private String attributeOrder;
    
    public IndexAttributeStruct( int attPos, String attName, String attOrder ) {
        attributePosition = attPos;
        attributeName = attName;
        attributeOrder = attOrder;
    }
    
    public int GetAttributePosition() { return attributePosition; }
    public String GetAttributeName() { return attributeName; }
    public String GetAttributeOrder() { return attributeOrder; }
}
