/*
 * Extends the title adapter with a per-position icon resource id for the tab strip's icon
 * interface. Each value is read from the PagerItemModel at that position in the inherited list.
 */
package com.solrodor.commonui.viewpager;

public class IconPagerAdapter extends TitlePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
   
   /**
    * Each lookup in this class returns 0 for a position past the end or a null entry; an entry
    * whose count was never set gives -1.
    */
   public int getPageCount(int paramInt){
      if (paramInt < mPageItems.size()){
          PagerItemModel localPagerItemModel = mPageItems.get(paramInt);
          if (localPagerItemModel != null) return localPagerItemModel.getCount();
      }
      return 0;
  }
   
  public int getPageIconResIdN(int paramInt){
     if (paramInt < mPageItems.size()){
         PagerItemModel localPagerItemModel = mPageItems.get(paramInt);
         if (localPagerItemModel != null) return localPagerItemModel.getIconResidN();
     }
     return 0;
 }
  
 public int getPageIconResIdS(int paramInt){
    if (paramInt < mPageItems.size()){
        PagerItemModel localPagerItemModel = mPageItems.get(paramInt);
        if (localPagerItemModel != null) return localPagerItemModel.getIconResidS();
    }
    return 0;
}
 
   /**
    * An entry with no title yields null rather than the empty default.
    */
   public CharSequence getPageTitle(int paramInt){
      String str = "";
      
      if (paramInt < mPageItems.size()){
          PagerItemModel localPagerItemModel = mPageItems.get(paramInt);
          if (localPagerItemModel != null) str = localPagerItemModel.getTitle();
      }
      return str;
  }
}
