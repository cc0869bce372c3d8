/*
 * Builds a tab with three labelled single-line text fields for calling number, called number and
 * converse-on data. Each field is tied to the inherited profile under the CALL_KEY element. Fields
 * start from the profile's stored value attributes, and from then on every edit writes the current
 * text back with setValue. As a result the profile holds the latest edits without a separate apply
 * step.
 */
package com.jaltatia.ade.common.core.ui.simulationprofile;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.preferences.SimulationProfileEditTab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Simulation profile tab for call data.
 *
 */
public class CallProfileTab extends SimulationProfileEditTab
{
    /**
     * CALL_KEY names the grouping element in the profile document; the other three are the child
     * tags whose value attribute holds each field's text.
     */
    public static final String CALL_KEY = "com.jaltatia.ade.commmon.call";
    public static final String CALLEDNUM = "callednumber";
    public static final String CALLINGNUM = "callingnumber";
    public static final String CONVERSONDATA = "converseondata";

    private TabItem     tabItem;
    private Text	 calledNumber;
    private Text	 callingNumber;
    private Text	 converseData;

    /**
     * Makes a label that fills horizontally across cols columns of the parent's GridLayout.
     */
    public Label label(Composite parent, int cols, String info, int style)
    {
    	Label l = new Label(parent, style);
    	GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    	data.horizontalSpan = cols;
		l.setLayoutData(data);
		l.setText(info);
		return l;
    }

    /**
     * Makes a bordered single-line field, spanning cols columns, pre-filled with info.
     */
    public Text text(Composite parent, int cols, String info)
    {
    	Text t  = new Text(parent, SWT.BORDER | SWT.SINGLE);
    	GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    	data.horizontalSpan = cols;
		t.setLayoutData(data);
		t.setText(info);
		return t;
    }
    
    public void createExtensionTabContents(TabFolder parent, String name)
    {
		// create layout tab
		tabItem = new TabItem(parent, SWT.NONE);
		tabItem.setText(name);

		// create new composite container
		final Composite con = new Composite(parent, SWT.NONE);
		tabItem.setControl(con);

		// Four equal columns: a 1-column label plus a 3-column field fill exactly one row, so each
		// of the three entries sits on its own row.
		con.setLayout(new GridLayout(4, true));

		label(con, 1,"Calling Number:", SWT.LEFT);
		// getStringValue returns "" when the tag is missing, so a new profile shows an empty
		// field; getAnchor also creates the CALL_KEY element if it is absent.
		callingNumber = text(con, 3, profile.getStringValue(CALL_KEY, CALLINGNUM));
		// All three fields share one help context id.
		ContextHelpSystem.setHelp(callingNumber, "com.jaltatia.sce.help.AVB_view");
		
		label(con, 1,"Called Number:", SWT.LEFT);
		calledNumber = text(con, 3, profile.getStringValue(CALL_KEY,CALLEDNUM));
		ContextHelpSystem.setHelp(calledNumber, "com.jaltatia.sce.help.AVB_view");
		
		label(con, 1,"Converse On Data:", SWT.LEFT);
		converseData = text(con, 3, profile.getStringValue(CALL_KEY,CONVERSONDATA));
		ContextHelpSystem.setHelp(converseData, "com.jaltatia.sce.help.AVB_view");

		// These set calls come before any listener is attached, so filling the fields does not
		// write back into the profile.
		callingNumber.setText(profile.getStringValue(CALL_KEY, CALLINGNUM));
		calledNumber.setText(profile.getStringValue(CALL_KEY, CALLEDNUM));
		converseData.setText(profile.getStringValue(CALL_KEY, CONVERSONDATA));

		// listeners
		callingNumber.addModifyListener(new ModifyListener ()
        {
            public void modifyText (ModifyEvent e)
            {
            	// setValue creates the tag under CALL_KEY on the first edit if it does not exist,
            	// then stores the text in its value attribute.
            	profile.setValue(CALL_KEY, CALLINGNUM, callingNumber.getText());
            }
        });

		calledNumber.addModifyListener(new ModifyListener ()
		{
		    public void modifyText (ModifyEvent e)
		    {
		    	profile.setValue(CALL_KEY, CALLEDNUM, calledNumber.getText());
		    }
		});

		converseData.addModifyListener(new ModifyListener ()
		{
		    public void modifyText (ModifyEvent e)
		    {
		    	profile.setValue(CALL_KEY, CONVERSONDATA, converseData.getText());
		    }
		});
    } // createExtensionTabContents


	/**
	 * Stores nothing, so a profile without call tags shows three empty fields.
	 */
	public void setProfileDefaults(SimulationProfile profile) 
	{
	}

} // CallProfileTab
