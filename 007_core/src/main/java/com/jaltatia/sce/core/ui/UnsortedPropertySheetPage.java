package com.jaltatia.sce.core.ui;

import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;

/**
 * Property sheet page that does not perform automatic sorting of properties and
 * categories.
 * 
 */
public class UnsortedPropertySheetPage extends PropertySheetPage
{
   /**
    * One shared sorter without state serves every page.
    */
   private static final PropertySheetSorter SORTER = new NonSortingPropertySheetSorter();

   /**
    * Creates a new UnsortedPropertySheetPage instance.
    */
   public UnsortedPropertySheetPage()
   {
      setSorter(SORTER);
   }

   /**
    * Property sheet sorter that leaves entries and categories in their given order.
    */
   private static class NonSortingPropertySheetSorter extends
         PropertySheetSorter
   {
      /**
       * Does nothing.
       * 
       * @param entries
       */
      public void sort(IPropertySheetEntry[] entries)
      {
      }

      /**
       * Always returns -1 (assumes that items will be pre-sorted).
       * 
       * @param categoryA
       * @param categoryB
       */
      public int compareCategories(String categoryA, String categoryB)
      {
         // A constant -1 is not a consistent order; categories keep their order only while the
         // sort method does nothing and never compares them.
         return -1;
      }
   }
}
