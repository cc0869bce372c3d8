package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.RuntimePlatform;
import com.jaltatia.sce.core.ui.ResourceDialog;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Common code between the Project General Properties and the Web Server 
 * General Properties pages.
 *
 */
public abstract class BaseGeneralPropertyPage 
extends PropertyPage
{
	protected Text projectName;
	protected Text version;
	protected Text vendor;
	protected Text category;
	protected Label smallIcon;
	protected Label largeIcon;
	protected Text description;

	protected Combo runtimePlatform;
	
	/**
	 * Every Image built by getImage is added here and disposed in dispose(); SWT images hold
	 * native resources that are not released by garbage collection.
	 */
	private List<Image> imageDisposalList = new ArrayList<Image>();
	
	/**
	 * Default constructor.  Pre-configures the dialog so there is no
	 * apply or defaults buttons.
	 */
	public BaseGeneralPropertyPage()
	{
		noDefaultAndApplyButton();
	
	}
	
	/**
	 * Returns the project that this property page represents.
	 * 
	 * @return The {@link IProject} this property page represents.
	 */
	protected IProject getProject()
	{
		// The page element must adapt to IProject; the other lookups in this class also go through
		// getElement().getAdapter, so each adapter has to be available.
		return getElement().getAdapter(IProject.class);
	}
	
	/**
	 * Retrieves the specified {@link Image} object given its project
	 * relative path. Images obtained from this method are disposed when
	 * the property dialog is disposed.
	 * 
	 * @param relPath The project relative path to the image to be obtained.
	 * @return An {@link Image} instance associated with the specified path.
	 */
	protected Image getImage( final String relPath )
	{
		// Each call creates a new Image, even for a path already loaded, so repeated calls grow
		// the disposal list until the page closes.
		final Device device = Display.getDefault();
		final IFile imgFile = getProject().getFile(relPath);
		// getLocation() gives the file-system path of the project file, which is the form the
		// Image constructor reads from.
		final Image image = new Image( device, imgFile.getLocation().toString() );
		
		//keep track of the images this instance creates.  This list of images must
		//be disposed of when the dialog is disposed.
		imageDisposalList.add(image);
		return image;
	}
	
	@Override
	protected Control createContents( Composite parent )
	{
		//create main area.
		final Composite pageContents = new Composite( parent, SWT.NONE );
		pageContents.setLayout( new GridLayout() );

		//create areas
		final Group projectGroup = new Group( pageContents, SWT.NONE );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		projectGroup.setLayoutData( gd );
		projectGroup.setText( "Project" );	

		// The icon area sits in an expandable section; the Group is made its client so it shows
		// and hides as the section toggles.
		final ExpandableComposite ec = new ExpandableComposite( pageContents, SWT.NONE );
		ec.setLayoutData( new GridData(SWT.FILL, SWT.DEFAULT, true, false ) );
		final Composite iconGroup = new Group( ec, SWT.NONE );
		ec.setClient( iconGroup );
		ec.setText( "Icons" );
		ec.addExpansionListener ( new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e)
			{
				// Expanding or collapsing changes the section's height, so the whole page is laid
				// out again, children included, or the groups below would keep their old
				// positions.
				pageContents.layout( true, true );
			}
		} );

		final Group metaInfoGroup = new Group( pageContents, SWT.NONE );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		metaInfoGroup.setLayoutData( gd );
		metaInfoGroup.setText( "Meta Information" );	

		final Group descriptionGroup = new Group( pageContents, SWT.NONE );
		gd = new GridData( GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		
		descriptionGroup.setText( "Description" );	
		descriptionGroup.setLayoutData( gd );	

		// The groups are created first and filled afterwards; subclasses fill the project group,
		// and the base class relies on them creating projectName, version and runtimePlatform.
		createProjectGroupContents( projectGroup );
		createIconGroupContents( iconGroup );
		createMetaInfoGroupContents( metaInfoGroup );
		createDescriptionGroupContents( descriptionGroup );

		// This runs after every group is filled, because it writes to all the field widgets,
		// including those the subclass creates.
		initControlContents();
	
		return pageContents;
	}

	/**
	 * Populates the project group UI contents.  Does nothing by default;
	 * subclasses override this method.
	 * 
	 * @param projectGroup The project {@link Group} UI component to populate.
	 */
	protected void createProjectGroupContents( final Group projectGroup )
	{
	}

	/**
	 * Creates the contents for the description group.
	 * @param descriptionGroup
	 */
	private void createDescriptionGroupContents(Group descriptionGroup)
	{
	
		descriptionGroup.setLayout( new GridLayout() );
		
		GridData gd = new GridData( GridData.FILL_BOTH );
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		description = new Text(descriptionGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		
		ContextHelpSystem.setHelp(description,
				"com.jaltatia.sce.help.GeneralTab");
		
		description.setLayoutData( gd );
		
	}

	/**
	 * Creates the meta information UI components.
	 * 
	 * @param providerGroup
	 *            The {@link Group} to contain the the user interface
	 *            components.
	 */
	private void createMetaInfoGroupContents(final Group providerGroup)
	{
		providerGroup.setLayout(new GridLayout(2,false));

		Label label = new Label(providerGroup, SWT.NONE);
		label.setText("Vendor:");
		GridData gd = new GridData();
		gd.widthHint = 100;
		label.setLayoutData(gd);

		vendor = new Text(providerGroup, SWT.BORDER | SWT.SINGLE);

		ContextHelpSystem.setHelp(vendor,
				"com.jaltatia.sce.help.GeneralTab");

		vendor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(providerGroup, SWT.NONE);
		label.setText("Category:");

		category = new Text(providerGroup, SWT.BORDER | SWT.SINGLE);

		ContextHelpSystem.setHelp(category,
				"com.jaltatia.sce.help.GeneralTab");

		category.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Creates the Icons group content area.
	 * 
	 * @param iconGroup
	 *            The {@link Group} instance to contain the icons.
	 */
	private void createIconGroupContents(final Composite iconGroup)
	{
		// Seven columns hold one row: small label, small image, Browse, a 50-pixel spacer, large
		// label, large image and Browse.
		iconGroup.setLayout(new GridLayout(7,false));
		Label label = new Label(iconGroup, SWT.NONE);
		label.setText("Small:");
		smallIcon = new Label(iconGroup, SWT.BORDER );

		
		Button iconSelect = new Button(iconGroup, SWT.NONE );
		ContextHelpSystem.setHelp(iconSelect,
				"com.jaltatia.sce.help.GeneralTab");
		GridData gd = new GridData();
		gd.widthHint = 75;
		iconSelect.setText("Browse");
		iconSelect.setLayoutData( gd );
		iconSelect.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				openIconResourceDialog( smallIcon );
			}
		});
		
		// Empty label that serves as a spacer between the small and large icon entries.
		label = new Label(iconGroup, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 50;
		label.setLayoutData( gd );
		

		label = new Label(iconGroup, SWT.NONE);
		label.setText("Large:");
		largeIcon = new Label(iconGroup, SWT.BORDER );

		iconSelect = new Button(iconGroup, SWT.NONE );
		ContextHelpSystem.setHelp(iconSelect,
				"com.jaltatia.sce.help.GeneralTab");
		gd = new GridData();
		gd.widthHint = 75;
		iconSelect.setText("Browse");
		iconSelect.setLayoutData( gd );
		iconSelect.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				openIconResourceDialog( largeIcon );
			}
		});
	}
	
	/**
	 * Opens a {@link ResourceDialog} allowing the selection of the small or large icon
	 * for the application. The provided {@link Label} is populated with a new {@link Image}
	 * if the selected image matches the required dimensions.
	 *  
	 * @param control The label that should be assigned the selected icon.
	 */
	private void openIconResourceDialog( final Label control )
	{
		// The icon kind is worked out from which label was passed in; any label other than
		// smallIcon is checked against the large size.
		final boolean isSmallIcon = ( control == smallIcon );
		final ResourceDialog dlg = new ResourceDialog( getShell(), this.getProject().getFolder( "icons" ) );
		dlg.setFileExtensions( new String[]{ "gif", "jpg"} );
		dlg.setTitle( "Contents of \"icons\"" );
		
		
		if ( dlg.open() == Window.OK )
		{
			final IResource selectedImage = dlg.getSelectedResource();
			
			if ( selectedImage != null )
			{
				final String imagePath = selectedImage.getProjectRelativePath().toString();
				// This image is loaded only to read its size; it is still registered for disposal,
				// so it is freed when the page closes.
				final Image image = getImage( imagePath );
				final Rectangle rect = image.getBounds();
				
				// A small icon must be exactly 16x16 and a large one exactly 32x32; for example a
				// 16x32 image is rejected for either slot.
				if ( ( rect.height == ( isSmallIcon ? 16 : 32) ) && ( rect.width == ( isSmallIcon ? 16 : 32 ) ) )
				{
					// The label's data keeps the project-relative path; performOk saves this
					// string, not the image.
					control.setData( imagePath );
					// A second Image is loaded for display; both copies stay in the disposal list.
					control.setImage( getImage( imagePath ));	
				}
				else
				{
					final String dimensions = (isSmallIcon ? "16x16" : "32x32");
					MessageDialog.openInformation( getShell(), 
							"Invalid icon",
							"The image you selected does not have the proper dimensions" +
							" for a project icon.\n" +
							"The image must have a size of " + dimensions);
				}
			}
		}
	}

	/**
	 * Initializes the widget values with the information from the project.
	 */
	protected void initControlContents()
	{
		// The property store must be available as an adapter of the element; getProperty results
		// are used without a null check, including the length() calls below.
		final IProject project = getProject();
		final IPropertyStore propStore = getElement().getAdapter( IPropertyStore.class );
		projectName.setText( project.getName() );
		version.setText( propStore.getProperty( "sage.general.project.version" ) );
		
		// The combo shows the display string of the platform read from web.xml; getWebXmlValue
		// returns null when the parameter is missing, and that null goes to fromWebXmlString.
		runtimePlatform.setText( RuntimePlatform.fromWebXmlString( getWebXmlValue( "runtime-Platform" ) ).getDisplayString() );
		
		vendor.setText( propStore.getProperty( "sage.general.project.vendor" ) );
		category.setText( propStore.getProperty( "sage.general.project.category" ) );
		
		String imgSmall = propStore.getProperty( "sage.general.project.iconsm" );
		String imgLarge = propStore.getProperty( "sage.general.project.iconlg" );
		
		// An empty stored path falls back to the default icon shipped in the project's icons
		// folder.
		if ( imgSmall.length() == 0 )
		{
			imgSmall = "icons/defaultapplicationsm.gif";
		}
		
		if ( imgLarge.length() == 0 )
		{
			imgLarge = "icons/defaultapplicationlg.gif";
		}
		
		smallIcon.setImage( getImage( imgSmall ) );
		// The path is kept with the label so performOk can save whatever is shown now, whether
		// chosen or default.
		smallIcon.setData( imgSmall );
		largeIcon.setImage( getImage( imgLarge ) );
		largeIcon.setData( imgLarge ); 
		 
		
		description.setText( propStore.getProperty( "sage.general.project.description" ) );
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk()
	{
		IPropertyStore propStore = getElement().getAdapter( IPropertyStore.class );

		// The version is saved before web.xml is written, so if that write fails the version
		// change is kept even though the method returns false.
		propStore.setProperty( "sage.general.project.version", version.getText() );
		
		
		WebApp webApp = getElement().getAdapter( WebApp.class );
		
		//Attempt to update web.xml; error if it is unsuccessful.
		try
		{
			// The combo index maps straight to RuntimePlatform.values(), so the combo items have
			// to list the platforms in the same order as the enum.
			webApp.updateParam( "runtime-Platform", RuntimePlatform.values()[runtimePlatform.getSelectionIndex()].getWebXmlValue(), null );
		}
		catch ( Exception e )
		{
			MessageDialog.openError( getShell(), "Error", "An error occurred updating the project web.xml file."
					+ "  Check the error log for more details." );
			Log.logException( e, CorePlugin.getPluginId() );
			// Returning false keeps the dialog open; the vendor, category, icon and description
			// changes below are not saved.
			return false;
		}
		
		propStore.setProperty( "sage.general.project.vendor", vendor.getText() );
		propStore.setProperty( "sage.general.project.category", category.getText() );
		
		// The icon data was set in initControlContents or by a valid selection, so it holds a path
		// string.
		propStore.setProperty( "sage.general.project.iconsm", (String)smallIcon.getData() );
		propStore.setProperty( "sage.general.project.iconlg", (String)largeIcon.getData() );
		
		propStore.setProperty( "sage.general.project.description", description.getText() );

		return true;		
	}

	/**
	 * Returns the property value for the specified context parameter name.
	 * 
	 * @param paramName the web.xml context parameter name to return the value for.
	 *  
	 * @return the web.xml parameter value of <code>paramName</code>,
	 * <code>null</code> if it cannot be retrieved.
	 */
	protected String getWebXmlValue( final String paramName )
	{
		// A WebApp adapter for the element is required; a parameter that is missing or has no
		// value is logged as a warning and gives null.
		WebApp web = getElement().getAdapter( WebApp.class );

		final ContextParam param = web.getContextParam( paramName );
		
		if ( param != null )
		{			
			final ParamValue value = param.getParamValue();
			
			if ( value != null )
			{
					return value.getValue();	
			}
		}
		
		Log.log( IStatus.WARNING, 
				"Unable to get parameter \"" +  paramName + "\" for project \"" + getProject().getName() + "\".  " +
				"Check the web.xml file.", null, CorePlugin.getPluginId() );
		
		return null;	
	}
	
	/**
	 * Performs cleanup operations including disposal of images placed
	 * into the UI.
	 */
	@Override
	public void dispose()
	{				
		// Every image this page created is freed before the parent class disposes itself.
		for ( final Iterator<Image> it  = imageDisposalList.iterator(); it.hasNext(); )
		{
			it.next().dispose();
		}
		
		super.dispose();
	}
	
}
