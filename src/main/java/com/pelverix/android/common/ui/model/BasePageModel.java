/*
 * Interface for a model holding a generic item list and a total count.
 */
package com.pelverix.android.common.ui.model;

import java.util.List;

public interface BasePageModel<PageItemModel>{
    void addItems(List<PageItemModel> paramList);
    
    List<PageItemModel> getList();
    
    int getTotal();
    
    void setList(List<PageItemModel> paramList);
}
