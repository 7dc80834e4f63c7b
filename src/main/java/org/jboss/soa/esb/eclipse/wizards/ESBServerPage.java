/*
 * Wizard page that asks for an ESB install location and, when needed, an application server
 * location, with a Browse button beside each text field. Each edit of either field runs that
 * field's validator, which records a validity flag, sets the error message and updates page
 * completion. The AS widgets are cleared and disabled while the ESB location is a full server
 * layout. Initial values must be given through the setters before createControl, which fills the
 * fields and so validates them. The two getters return a field's text only while its last
 * validation succeeded, otherwise null.
 */
package org.jboss.soa.esb.eclipse.wizards;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jboss.soa.esb.eclipse.util.ESBUtils;

public class ESBServerPage extends WizardPage {
	private static final int TEXT_WIDTH = 250;
	private static final String BROWSE_TEXT = "Browse";

	private String initialESBLocation;
	private String initialASLocation;
	
	private Label esbLocationLabel;
	private Label asLocationLabel;

	Text esbLocationField;
	Text asLocationField;

	private Button esbLocationButton;
	private Button asLocationButton;
	
	/**
	 * Results of each field's latest validation; the page's completion and the getters depend on
	 * them.
	 */
	private boolean esbLocationValid;
	private boolean asLocationValid;
	/**
	 * Starts true to match the freshly created, enabled AS widgets, so validateESBLocation touches
	 * them only when the state really changes.
	 */
	private boolean asEnabled = true;
	
	public ESBServerPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setFont(parent.getFont());
		initializeDialogUnits(parent);
		pageComposite.setLayout(new GridLayout());
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite dataComposite = new Composite(pageComposite, SWT.NONE);
		dataComposite.setLayout(new GridLayout(3, false));
		dataComposite.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		esbLocationLabel = new Label(dataComposite, SWT.NONE);
		esbLocationLabel.setFont(parent.getFont());
		esbLocationLabel.setText("ESB Install Location:");
		esbLocationField = new Text(dataComposite, SWT.BORDER);
		esbLocationField.setLayoutData(new GridData(TEXT_WIDTH, SWT.DEFAULT));
		esbLocationField.setFont(parent.getFont());
		esbLocationField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				validateESBLocation();
			}
		});
		esbLocationButton = new Button(dataComposite, SWT.PUSH);
		esbLocationButton.setText(BROWSE_TEXT);
		esbLocationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleBrowse(esbLocationField, "ESB Install Location");
			}
        });
		
		asLocationLabel = new Label(dataComposite, SWT.NONE);
		asLocationLabel.setFont(parent.getFont());
		asLocationLabel.setText("Application Server Location:");
		asLocationField = new Text(dataComposite, SWT.BORDER);
		asLocationField.setLayoutData(new GridData(TEXT_WIDTH, SWT.DEFAULT));
		asLocationField.setFont(parent.getFont());
		asLocationField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				validateASLocation();
			}
		});
		asLocationButton = new Button(dataComposite, SWT.PUSH);
		asLocationButton.setText(BROWSE_TEXT);
		asLocationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleBrowse(asLocationField, "Application Server Location");
			}
        });
		
		setErrorMessage(null);
		setMessage(null);
		
		// Setting the text fires the modify listeners, so the initial values are validated; without
		// an initial ESB location the empty fields are validated directly. The ESB field goes first
		// so that its validation can disable the AS field before it is filled.
		if (initialESBLocation != null)
		{
		   esbLocationField.setText(initialESBLocation);
		}
		else
		{
		   validateESBLocation();
		}
		if (asEnabled && initialASLocation != null)
		{
		   asLocationField.setText(initialASLocation);
		}
		setControl(pageComposite);
	}
	
	public void setInitialESBLocation(String initialESBLocation)
	{
	   this.initialESBLocation = initialESBLocation;
	}
	
	public void setInitialASLocation(String initialASLocation)
	{
	   this.initialASLocation = initialASLocation;
	}
	
	/**
	 * The AS error replaces a cleared ESB message only once the ESB location is valid, so an
	 * invalid ESB location is always the message shown.
	 */
	private void validateESBLocation()
	{
	   String esbLocation = esbLocationField.getText();
      esbLocationValid = ESBUtils.isESBServerOrESBLocation(esbLocation);
      if (esbLocationValid == false)
      {
         setErrorMessage("Invalid ESB Install Location");
      }
      else
      {
         setErrorMessage(null);
      }
	   
      // False only for a valid full server layout; a valid standalone layout under lib keeps the
      // AS field enabled.
      boolean enabled = !esbLocationValid || !ESBUtils.isESBServerLocation(esbLocation);
      if (enabled != asEnabled)
      {
         // asEnabled is assigned before setText so the listener fired by setText sees the new
         // state: when disabling it returns at once, and when re-enabling the empty text validates
         // as an invalid AS location.
         asEnabled = enabled;
         asLocationField.setText("");
         
         asLocationLabel.setEnabled(enabled);
         asLocationField.setEnabled(enabled);
         asLocationButton.setEnabled(enabled);
      }

      if (esbLocationValid && asEnabled && !asLocationValid)
      {
         setErrorMessage("Invalid Application Server Install Location");
      }
            
      // For example, a valid standalone ESB location with an invalid AS location gives false,
      // while a valid server layout gives true whatever the AS field holds.
      setPageComplete(esbLocationValid && (!asEnabled || asLocationValid));
	}
	
	/**
	 * Does nothing while the AS field is disabled. Completion and message change only when the ESB
	 * location is valid, so an ESB error stays visible; asLocationValid is still recorded for
	 * validateESBLocation's completion check.
	 */
	private void validateASLocation()
	{
	   if (asEnabled)
	   {
         String asLocation = asLocationField.getText();
         asLocationValid = ESBUtils.isASLocation(asLocation);
         if (esbLocationValid)
         {
            setPageComplete(asLocationValid);
            
            if (asLocationValid == false)
            {
               setErrorMessage("Invalid Application Server Install Location");
         }
         else
         {
            setErrorMessage(null);
         }
         }
      }
   }
		
	/**
	 * The dialog starts at the field's current path when that path exists. A cancelled dialog
	 * returns null and leaves the field unchanged; a chosen directory is set as text, which fires
	 * the field's validator.
	 */
	final void handleBrowse(Text locationField, String message)
   {
      String path = getPath(locationField);

      DirectoryDialog directoryDialog = new DirectoryDialog(locationField.getShell());
      directoryDialog.setMessage(message);
      directoryDialog.setFilterPath(path);
      
      String directory = directoryDialog.open();
      if (directory != null)
      {
         locationField.setText(directory);
      }
   }
	
   /**
    * Returns the untrimmed text only when it names an existing file or directory, otherwise an
    * empty string.
    */
   private String getPath(Text locationField)
   {
      String pathValue = locationField.getText();
      if (pathValue.length() > 0)
      {
         IPath path = Path.fromOSString(pathValue);
         IFileStore pathFileStore = EFS.getLocalFileSystem().getStore(path);
         IFileInfo pathFileInfo = pathFileStore.fetchInfo();
         
         if (pathFileInfo.exists()) 
         {
            return pathValue;
         }
      }
      return "";
   }
   
   /**
    * Null before createControl has built the field, or while the ESB location is invalid; the text
    * is returned untrimmed.
    */
   public String getESBLocation()
   {
      if (esbLocationField != null && esbLocationValid)
      {
         return esbLocationField.getText();
      }
      return null;
   }
   
   /**
    * Null before the field exists or while the AS location last failed validation; the flag is not
    * reset when the field is disabled.
    */
   public String getASLocation()
   {
      if (asLocationField != null && asLocationValid)
      {
         return asLocationField.getText();
      }
      return null;
   }
}
