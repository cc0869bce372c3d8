package com.jaltatia.ade.common.core.ui;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Designed to help handle color preferences
 * <br>
 * Usage:
 * <pre>
 * PreferenceColorGroup group = new PreferenceColorGroup(store);
 * group.add("Some Color","SOME_COLOR");
 * group.add("Some Other Color","SOME_OTHER_COLOR");
 * group.createColorConfigGroup(parent);
 * </pre>
 *
 * Then when performDefaults or performOk is pressed
 * <pre>
 * public void performDefaults()
 * {
 *     super.performDefaults();
 * 
 *     group.performDefaults();
 * }
 *
 * public boolean performOk()
 * {
 *     group.performOk();
 *     
 *     return super.performOk();
 * }
 * </pre>
 *
 */
public class PreferenceColorGroup 
{
    private ColorSelector colorSelector;
    
    private ListViewer colorListViewer;
    
    private ArrayList<ColorPrefData> colorPreferences;
    
    private IPreferenceStore store;
    
    /** 
     * Jaltatia Red Color
     */
    public final static RGB JALTATIA_RED = new RGB(204,12,7);
    
    /**
     * Jaltatia Red Color
     * See also {@link PreferenceColorGroup#JALTATIA_RED}
     */
    public final static String JALTATIA_RED_STRING = "204,12,7";

    /**
     * Creates a Color Group to help with maintaining color preferences
     * @param store - the preference store that colors will come from/go to
     */
    public PreferenceColorGroup(IPreferenceStore store)
    {
        this.store = store;
        colorPreferences = new ArrayList<ColorPrefData>();
    }
    
    /**
     * Creates a ColorPrefData item that will be used to manage color preferences.
     * See {@link ColorPrefData}
     * @param label - the text used to display the color items description
     * @param key - the key used to store the color within a preference store
     */
    public void add(String label, String key)
    {
        ColorPrefData data = new ColorPrefData();
        data.label = label;
        data.prefKey = key;
        // Read from the store once, here. Later changes in the store are not seen by this row.
        data.color = getColorPreference(key);
        colorPreferences.add(data);
    }
    
    /**
     * Creates a Group control that has all of the widgets needed to control and manage
     * color preferences.
     * @param contents - the parent where the group will display
     */
    public void createColorConfigGroup(Composite contents)
    {
        Group group = new Group(contents,SWT.NONE);
        group.setLayout(new GridLayout(2,false));
        group.setText("Colors");
        colorListViewer = new ListViewer(group, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
        // 150 is the width hint in pixels. -1 is SWT.DEFAULT, leaving the height to the list.
        colorListViewer.getList().setLayoutData(new GridData(150,-1));
        
        IBaseLabelProvider labelProvider = new LabelProvider()
        {
            public String getText(Object element) 
            {
                ColorPrefData data = (ColorPrefData)element;
                return data.label;
            }
        };
        
        IContentProvider contentProvider = new ArrayContentProvider();
        
        ISelectionChangedListener selectionListener = new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event) 
            {
                IStructuredSelection selection = (IStructuredSelection)colorListViewer
                        .getSelection();
                if (selection != null && !selection.isEmpty())
                {
                    // The list is single-selection, so the first element is the only one.
                    ColorPrefData data = (ColorPrefData)selection.getFirstElement();
                    colorSelector.setColorValue(data.color);
                    colorSelector.setEnabled(true);
                }
                else
                {
                    colorSelector.setEnabled(false);
                }
            }
        };
        
        colorListViewer.setLabelProvider(labelProvider);
        colorListViewer.setContentProvider(contentProvider);
        colorListViewer.addSelectionChangedListener(selectionListener);
        // The viewer shows the same ColorPrefData objects. Rows added after this call do not
        // appear until the viewer is refreshed.
        colorListViewer.setInput(colorPreferences);
        
        Composite colorParent = new Composite(group,SWT.NONE);
        colorParent.setLayout(new GridLayout(2,false));
        Label label = new Label(colorParent,SWT.NONE);
        label.setText("Color:");
        colorSelector = new ColorSelector(colorParent);
        // Stays disabled until a row is selected, so the property listener below can assume a
        // selection exists.
        colorSelector.setEnabled(false);
        
        colorSelector.addListener(new IPropertyChangeListener()
        {                     
            public void propertyChange(PropertyChangeEvent event) 
            {
                // This is the property ColorSelector fires when the user picks a new color.
                if (event.getProperty().equals("colorValue"))
                {
                    IStructuredSelection selection = (IStructuredSelection)colorListViewer
                            .getSelection();
                    ColorPrefData data = (ColorPrefData)selection.getFirstElement();
                    // Only the in-memory value changes. The store is written in performOk.
                    data.color = (RGB)event.getNewValue();
                }
            }
        });
    }
    
    /**
     * Sets all of the colors to their default values.
     */
    public void performDefaults()
    {
        // Resets only the in-memory values. The store and ColorManager keep the old colors until
        // performOk. The selector shows the old color until the selection changes.
        for (ColorPrefData data : colorPreferences)
        {
            data.color = stringToRGB(store.getDefaultString(data.prefKey));
        }
    }
    
    /**
     * Stores the colors in the preference store.
     */
    public void performOk()
    {
        // Each color is written to the store, then to ColorManager. Replaced Colors are held for
        // cleanup rather than disposed.
        ColorManager manager = ColorManager.getInstance();
        for (ColorPrefData data : colorPreferences)
        {
            setColorPreference(store,data.prefKey,data.color);
            manager.update(data.prefKey, data.color);
        }
    }
    
    /**
     * Takes a String that is formated with red, green, blue colors and generates a corresponding
     * RGB color object.
     * <br>
     * Ex:
     *   255,255,255 - Will generate a white color
     *   0,0,0 - Will generate a black color
     * @param rgbStr - the String that represents the color to be generated
     * @return the corresponding RGB color when displayed on the screen
     */
    public static RGB stringToRGB(String rgbStr)
    {
        // Null or empty gives black, and a non-numeric token gives white. For example, "204,12,7"
        // gives RGB(204,12,7), while " 12" with a space fails to parse. Fewer than three tokens
        // throws NoSuchElementException, which is not caught. Extra tokens are ignored.
        if (rgbStr != null && rgbStr.length() != 0)
        {
            try 
            {
                StringTokenizer st = new StringTokenizer(rgbStr,",");
                int r = Integer.parseInt(st.nextToken());
                int g = Integer.parseInt(st.nextToken());
                int b = Integer.parseInt(st.nextToken());
                return new RGB(r,g,b);
            } 
            catch (NumberFormatException e) 
            {
                return new RGB(255,255,255);
            }
        } 
        else
        {
            return new RGB(0,0,0);
        }
    }
    
    /**
     * Generates a String that represents red, green, blue colors that correspond to the RGB
     * color passed in.
     * <br>
     * Ex:
     *   255,255,255 - The color white
     *   0,0,0 - The color black
     * @param rgb - the RGB color used to generate the String
     * @return the String representation of the RGB color that was passed in
     */
    public static String rgbToString(RGB rgb) 
    {
        // Inverse of stringToRGB: RGB(204,12,7) becomes "204,12,7", the same as JALTATIA_RED_STRING.
        return String.format("%d,%d,%d", rgb.red, rgb.green, rgb.blue);
    }

    /**
     * Gets the color from the preference store with a specified key. 
     * @param prefKey - the key that coorelates to the color
     * @return the RGB color object
     */
    private RGB getColorPreference(String prefKey)
    {
        return stringToRGB(store.getString(prefKey));
    }
    
    /**
     * Stores a RGB color in a preference store.
     * @param store - the preference store that the RGB color will be stored in
     * @param prefKey - the key that will be associated with the color
     * @param rgb - the RGB color that will be stored
     */
    private void setColorPreference(IPreferenceStore store, String prefKey, RGB rgb)
    {
        store.setValue(prefKey, rgbToString(rgb));
    }
}
