/*
 * Maps preference keys to shared SWT Colors, one manager for the whole program. Colors are built
 * from "r,g,b" strings or RGB values. initialize disposes a replaced color at once. update, called
 * from PreferenceColorGroup.performOk, keeps the replaced color in oldColors until cleanup.
 * cleanup disposes both kept and current colors and empties both collections.
 */
package com.jaltatia.ade.common.core.ui;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorManager
{
    private static ColorManager manager;

    private HashMap<String, Color> colors = new HashMap<String, Color>();

    private ArrayList<Color> oldColors = new ArrayList<Color>();

    public static ColorManager getInstance()
    {
        if (manager == null)
        {
            manager = new ColorManager();
        }
        return manager;
    }

    private ColorManager()
    {

    }

    /**
     * Returns null for a key never initialized or updated, and for every key after cleanup.
     */
    public Color getColor(String key)
    {
        return colors.get(key);
    }

    public void initialize(String key, String rgbString)
    {
        RGB rgb = PreferenceColorGroup.stringToRGB(rgbString);
        Color temp = colors.get(key);
        // A new Color is made only for a new key or a changed RGB; for example, "204,12,7" twice
        // keeps the first Color.
        if (temp == null)
        {
            colors.put(key, new Color(null, rgb));
        }
        else if (!(temp.getBlue() == rgb.blue && temp.getRed() == rgb.red && temp
                .getGreen() == rgb.green))
        {
            colors.put(key, new Color(null, rgb));
            temp.dispose();
        }
    }

    void update(String key, RGB rgb)
    {
        Color temp = colors.get(key);
        if (temp == null)
        {
            colors.put(key, new Color(null, rgb));
        }
        else if (!(temp.getBlue() == rgb.blue && temp.getRed() == rgb.red && temp
                .getGreen() == rgb.green))
        {
            colors.put(key, new Color(null, rgb));
            oldColors.add(temp);
            // The replaced color is not disposed here; it is kept until cleanup().
        }
    }

    public void cleanup()
    {
        for (Color color : oldColors)
        {
            color.dispose();
        }
        oldColors.clear();

        // After this, any Color handed out by getColor is disposed.
        for (String key : colors.keySet())
        {
            Color temp = colors.get(key);
            temp.dispose();
        }
        colors.clear();
    }

    @Override
    protected void finalize() throws Throwable
    {
        cleanup();
        super.finalize();
    }

}
