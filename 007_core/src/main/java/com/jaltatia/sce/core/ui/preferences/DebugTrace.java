/*
 * Shows a checkbox that turns log4j trace output on or off, stores the choice as the string "true"
 * or "false" in the plugin preference store, and reconfigures log4j when that stored value
 * changes. init must run before createContents so that the page reads and writes the plugin's
 * store. createContents shows the stored state, and performOk pushes the checkbox state through
 * applySettings. Enabling writes the default properties from getPropertyFileContent to a file if
 * none exists and then loads that file. Disabling renames the file aside and falls back to a
 * console setup at ERROR level.
 */
package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that enables or disables trace output for DialogDesigner.
 */
public class DebugTrace extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Created in createContents; performDefaults and applySettings dereference it, so they rely on
     * the page contents having been built first.
     */
    Button ddTrace;
    
    public void init(IWorkbench workbench) {
        setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
    }
    
    protected Control createContents(Composite parent) {
        // The check is an exact, case-sensitive match, so any stored value other than "true" (for
        // example "TRUE") leaves the box unchecked.
        String ddTraceStr = getPreferenceStore().getString( "com.jaltatia.sce.general.ddtrace");
        boolean traceEnabled = ddTraceStr.equals("true");
        
        Composite container = new Composite( parent, SWT.NULL);
        GridData data =  new GridData( GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        container.setLayoutData( data);
        container.setLayout( new org.eclipse.swt.layout.GridLayout());
        
        ddTrace = new Button( container, SWT.CHECK);
        ContextHelpSystem.setHelp(ddTrace, "com.jaltatia.sce.help.ADD_Prefs");
        ddTrace.setText("Enable Trace Output for DialogDesigner");
        data =  new GridData( GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.grabExcessHorizontalSpace = true;
        ddTrace.setLayoutData( data);
        ddTrace.setSelection( traceEnabled);
        
        Label label = new Label( container, SWT.NONE);
        label.setText("This will enable tracing output for the development environment. Tracing \n" +
                "output will be to the file <eclipse_home>/DialogDesigner/dialogdesigner.log.\n" +
                "The file <eclipse_home>/DialogDesigner/dialogdesigner.properties is a log4j\n" +
                "properties file that controls the tracing output");
        data =  new GridData( GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.grabExcessHorizontalSpace = true;
        label.setLayoutData( data);
        
        return container;
    }
    
    @Override
    protected void performDefaults() {
        // Re-reads the currently stored value rather than a default, so the box goes back to the
        // last saved state.
        String ddTraceStr = getPreferenceStore().getString( "com.jaltatia.sce.general.ddtrace");
        boolean traceEnabled = ddTraceStr.equals("true");
        ddTrace.setSelection( traceEnabled);
        super.performDefaults();
    }
    
    private void applySettings() {
        // traceEnabled below always matches the checkbox; the string form is what gets compared
        // and stored.
        String ddTraceStr = ddTrace.getSelection() ? "true" : "false";
        boolean traceEnabled = ddTraceStr.equals("true");
        boolean doUpdate = false;
        
        // Only a changed value triggers file and log4j work; for example, a stored "false" with
        // the box checked writes "true" and sets doUpdate.
        if ( !getPreferenceStore().getString( "com.jaltatia.sce.general.ddtrace").equals( ddTraceStr)) {
            getPreferenceStore().setValue( "com.jaltatia.sce.general.ddtrace", ddTraceStr);
            doUpdate = true;
        }
       
        // An update is only necessary if one of the properties was changed.
        if ( doUpdate) {
            FileOutputStream output = null;
            FileInputStream input = null;
            
            try {
                if ( traceEnabled) {
                    // If the properties file does not exist, then we are creating it for the first time.
                    // In order to allow for customization, do not overwrite a properties file that has been
                    // copied into place.
                    File file = getPropFile();
                    // An existing file is left untouched so that hand edits survive; only a
                    // missing file gets the default content.
                    if ( !file.exists()) {
                        output = new FileOutputStream( file);
                        output.write( getPropertyFileContent().getBytes( "UTF-8"));
                    }
                    
                    // Configure log4j to output to the file.
                    Properties props = new Properties();
                    // Reads the file back whether it was just written or already present, so log4j
                    // always gets what is on disk. If writing or reading throws, for example
                    // because the DialogDesigner directory is absent, the catch below swallows the
                    // error; the preference is already saved but log4j stays unchanged.
                    input = new FileInputStream( getPropFile());
                    props.load( input);
                    PropertyConfigurator.configure( props);
                }
                else {
                    // Something changed, rename the file for user backup
                    File file = getPropFile();
                    if ( file.exists()) {
                        // The suffix is a number from 0 to 9999; for example, 0.4271 gives
                        // "dialogdesigner.properties-save-4271". Moving the file away means the
                        // next enable writes a fresh default.
                        File dest = new File( file.getAbsolutePath() + "-save-" + (int)(Math.random()*10000));
                        file.renameTo( dest);    
                    }
                    // BasicConfigurator attaches a console appender to the root logger, and level
                    // ERROR then hides the info-level tracing.
                    BasicConfigurator.configure();
                    Logger.getRootLogger().setLevel(Level.ERROR);
                }
            }
            catch (Exception e) {
                // Ignore these exceptions.
            }
            finally {
                // Each close sits in its own try so that a failure closing the output stream does
                // not skip closing the input.
                try {
                    if ( output != null) output.close();
                }
                catch ( Exception e) {}
                try {
                    if ( input != null) input.close();
                }
                catch ( Exception e) {}
            }
        }
    }
    
    @Override
    public boolean performOk() {
        // Settings are applied before the superclass records the OK.
        applySettings();
        return super.performOk();
    }

    /**
     * In JFace, PreferencePage.performApply calls performOk, so Apply also reaches applySettings.
     */
    @Override
    protected void performApply() {
        super.performApply();
    }
    
    /**
     * Resolved against the process working directory, which the label text calls eclipse_home;
     * this is the same directory the generated R.File setting uses through ${user.dir}.
     */
    private File getPropFile() {
        return new File( System.getProperty("user.dir") + File.separator +
                "DialogDesigner" + "/dialogdesigner.properties");
    }
    
    public static String getPropertyFileContent() {
        StringBuffer buf = new StringBuffer();
        
        // The root logger writes info and above to both the console appender (stdout) and the file
        // appender (R); the named loggers below override that level, to error or info.
        buf.append( "log4j.rootLogger=info, stdout, R\n");
        buf.append( "log4j.logger.com.jaltatia.sce.core.internal.WorkspaceController=error\n");
        buf.append( "log4j.logger.com.jaltatia.ade.common.core.internal.BaseWorkspaceController=error\n");
        buf.append( "log4j.logger.com.jaltatia.ade.common.core.ui.images.Images=error\n");
        buf.append( "log4j.logger.com.jaltatia.sce.core.ui.gef.OrthogonalConnectionRouter=error\n");
        buf.append( "log4j.logger.wdi.ccxml.DIAGNOSTIC=info\n");
        buf.append( "log4j.logger.wdi.ccxml.interpreter.Interpreter=info\n");
        buf.append( "log4j.logger.wdi.ccxml.interpreter.Scripter=info\n");
        buf.append( "log4j.logger.wdi.ccxml.interpreter.EventQueue=info\n");
        buf.append( "log4j.logger.wdi.ccxml.interpreter.DocumentParser=info\n");
        buf.append( "log4j.logger.wdi.ccxml.interpreter.Fetcher=info\n");
        buf.append( "log4j.logger.wdi.ccxml.interpreter.Inet=info\n");
        buf.append( "log4j.logger.com.jaltatia.sceavb.view.ProcessAvbMessage=info\n");
        buf.append( "log4j.logger.com.jaltatia.sceavb.view.AvbView=info\n");
        buf.append( "log4j.logger.com.jaltatia.sceavb.view.CallTab=info\n");
        buf.append( "log4j.logger.com.jaltatia.sceavb.view.AVBCommand=info\n");
        buf.append( "\n");
        buf.append( "#Console Appender\n");
        buf.append( "log4j.appender.stdout=org.apache.log4j.ConsoleAppender\n");
        buf.append( "log4j.appender.stdout.layout=org.apache.log4j.PatternLayout\n");
        buf.append( "# Pattern to output the caller's file name and line number.\n");
        buf.append( "log4j.appender.stdout.layout.ConversionPattern=%d{dd/MM/yyyy HH:mm:ss} %5p - %m%n\n");
        buf.append( "\n");
        buf.append( "#File appender\n");
        // Rolls the log file over on each DatePattern boundary; the pattern below renames old
        // files with a '.'yyyy-MM-dd suffix.
        buf.append( "log4j.appender.R=org.apache.log4j.DailyRollingFileAppender\n");
        // log4j substitutes ${user.dir} from system properties, so the log lands beside the
        // properties file.
        buf.append( "log4j.appender.R.File=${user.dir}/DialogDesigner/dialogdesigner.log\n");
        buf.append( "log4j.appender.R.DatePattern='.'yyyy-MM-dd\n");
        // Lines starting with # are comments to Properties, so size limits and backup counts stay
        // disabled.
        buf.append( "#log4j.appender.R.MaxFileSize=100KB\n");
        buf.append( "# Keep one backup file\n");
        buf.append( "#log4j.appender.R.MaxBackupIndex=1\n");
        buf.append( "log4j.appender.R.layout=org.apache.log4j.PatternLayout\n");
        buf.append( "# Pattern to output the caller's file name and line number.\n");
        buf.append( "log4j.appender.R.layout.ConversionPattern=%d{dd/MM/yyyy HH:mm:ss:SSS} %5p - %m%n\n");
        
        return buf.toString();
    }
}
