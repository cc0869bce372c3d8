/*
 * Base for the profile tabs that EditProfileDialog loads from extensions; the dialog calls
 * setProfile and then createExtensionTabContents with its tab folder and the contribution's title.
 */
package com.jaltatia.ade.common.core.ui.preferences;

import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;

import org.eclipse.swt.widgets.TabFolder;

public abstract class SimulationProfileEditTab
{
    protected SimulationProfile profile;
    
    public abstract void createExtensionTabContents(final TabFolder tabFolder, final String title);

    /**
     * Sets simulation profile to edit.
     * @param profile Profile to edit.
     */
    protected void setProfile(SimulationProfile profile)
    {
        this.profile = profile;
    }
 
    protected abstract void setProfileDefaults(SimulationProfile profile);
    
}
