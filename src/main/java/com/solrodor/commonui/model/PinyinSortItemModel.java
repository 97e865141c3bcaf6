/*
 * Plain holder for one list entry: an id, a name, sort letters and a map of extra string values,
 * with no logic beyond getters and setters.
 */
package com.solrodor.commonui.model;

import java.util.HashMap;

public class PinyinSortItemModel{
    private HashMap<String, String> customValues;
    private String id;
    private String name;
    private String sortLetters;
    
    public HashMap<String, String> getCustomValues(){
        return this.customValues;
    }
    
    public String getId(){
        return this.id;
    }
    
    public String getName(){
        return this.name;
    }
    
    public String getSortLetters(){
        return this.sortLetters;
    }
    
    /**
     * Keeps the caller's map itself, not a copy, so later changes to it show through
     * getCustomValues.
     */
    public void setCustomValues(HashMap<String, String> paramHashMap){
        this.customValues = paramHashMap;
    }
    
    public void setId(String paramString){
        this.id = paramString;
    }
    
    public void setName(String paramString){
        this.name = paramString;
    }
    
    public void setSortLetters(String paramString){
        this.sortLetters = paramString;
    }
}
