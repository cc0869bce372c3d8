/*
 * Works out which license a session runs under and caches it for the whole runtime. Each call to
 * getInstance first checks keystore certificates once per day, then either loads a license class
 * by reflection or builds one through the platform Toolkit. Two static flags hold the shared
 * state: certCheckPending and refreshPending. One-shot LicenseTimer threads set them again later,
 * and all access goes through the class lock. A bad license gets a 30-day grace period, counted
 * from a start time kept in the application configuration or in a local properties file. During
 * the grace period every feature is enabled; after it, every feature is disabled.
 */
package com.jaltatia.sce.runtimecommon;

import com.jaltatia.ade.common.utils.security.BreezeUtil;
import com.jaltatia.ade.common.utils.security.CertificateUtil;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.jaltatia.sce.runtimecommon.config.impl.LicenseImpl;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class License
{
	/**
	 * Shared result of getInstance. It holds the reflectively loaded license, a Toolkit-built
	 * license, or one of the fixed allEnabled/allDisabled objects defined below.
	 */
	private static ILicense license     = null;
	/**
	 * Set by the hourly timer thread; the next getInstance call then rebuilds the license through
	 * the Toolkit.
	 */
	private static boolean  refreshPending  = false;
	/**
	 * Starts true so the very first getInstance call checks certificates.
	 */
	private static boolean certCheckPending = true;

	public static synchronized ILicense getCachedLicense()
	{
		return license;
	}

	public static synchronized ILicense getInstance(SCESession mySession)
	{
		if (certCheckPending)
		{
			checkCerts( mySession );

			// Cleared here and set again by the one-day timer started next, so certificates are
			// checked at most about once per day.
			certCheckPending = false;

			// Re-check certificates every 24 hours
			@SuppressWarnings("unused")
			LicenseTimer refreshTimer = new LicenseTimer(LicenseTimer.ONE_DAY, new TimerAction(){ public void execute(){License.setCertCheckPending();}}, "certCheck");
		}

		if (license == null)
		{
			try
			{
				// Any failure here, such as a missing class or a failed cast, is swallowed and
				// falls through to the Toolkit path below.
				Class<?> c = Class.forName("com.jaltatia.runtimecommon.PrivateLicense");	
				ILicense l = (ILicense) c.newInstance();
				license = l;
				
				if (mySession.isDDTraceEnabled())
				{
					mySession.getTraceOutput().writeln(2, "Acquiring initial License");				
					mySession.getTraceOutput().writeln(2, "Acquiring Private License : " + license.toString());					
					mySession.getTraceOutput().writeln(2, "Runtime :" +  license.isRuntimeEnabled()); 
					
					mySession.getTraceOutput().writeln(2, "IC :" + license.isICEnabled());
					mySession.getTraceOutput().writeln(2, "CTI :" + license.isCTIEnabled());
					
				}
				
				// Returning early means no refresh timer starts for this license, and since
				// license is no longer null it is kept for every later call.
				return license; 
			}
			catch (Exception e) 
			{ 
				//continue 
			}
		}

		// Comparing against allDisabled rebuilds the license on every call once the grace period
		// has run out. An allEnabled license is rebuilt only after the hourly refresh.
		if( (license == null) || (refreshPending == true) || (license == allDisabled) )
		{
			if (refreshPending)
			{
				refreshPending = false;

				if (mySession.isDDTraceEnabled())
				{
					mySession.getTraceOutput().writeln(1, "Refreshing License");
				}
			}
			else
			{
				if (mySession.isDDTraceEnabled())
				{
					mySession.getTraceOutput().writeln(1, "Acquiring initial License");
				}
			}

			license = Toolkit.getToolkit( mySession.getPlatformSettings() ).createLicense(mySession);

			if( license.isBad() )
			{
				// checkInvalidTimer returns true only when the stored grace start time is more
				// than 30 days old.
				if ( checkInvalidTimer( mySession ) )
				{
					license = allDisabled;
					if (mySession.isDDTraceEnabled())
					{
						mySession.getTraceOutput().writeln(1, "License is bad, grace period expired");
					}
				}
				else
				{
					license = allEnabled;
					if (mySession.isDDTraceEnabled())
					{
						mySession.getTraceOutput().writeln(1, "License is bad, allowing grace period");
					}
				}
			}
			else
			{
				// A good license erases the grace start time, so a later bad license gets a fresh
				// 30 days.
				clearInvalidTimer();
				if (mySession.isDDTraceEnabled())
				{
					mySession.getTraceOutput().writeln(1, "Grace Period timer cleared");
				}
			}

			// Refresh license roughly every hour
			@SuppressWarnings("unused")
			LicenseTimer refreshTimer = new LicenseTimer(LicenseTimer.ONE_HOUR, new TimerAction(){ public void execute(){License.setRefreshPending();}}, "Refresh");
			// The timer created just above sets refreshPending after one hour, which makes a later
			// call run this block again.
			if (mySession.isDDTraceEnabled())
			{
				mySession.getTraceOutput().writeln(1, "License refresh timer started");
			}
		}

        return license;
	}

	/**
	 * Raises one alarm per X509 certificate in the configured keystore that is invalid now or will
	 * be invalid at the end of the warning window. Any exception, including from opening the
	 * keystore, is swallowed and stops the check without an alarm.
	 */
	private static void checkCerts(SCESession mySession)
	{
		//Raise an alarm for certs that expire within the configured warning period (default 60 days)
		try
		{
		    CertificateUtil certUtil = new CertificateUtil(Toolkit.getConfig().getCertificateConfig().getKeystoreLocation(), Toolkit.getConfig().getCertificateConfig().getKeystorePassword());
		    List<String> names = certUtil.getCertificateNames();
		    
		    int warningDays = Toolkit.getConfig().getCertificateConfig().getCertificateWarning();
		    // Zero is treated as unset and replaced by 60 days.
		    if (warningDays == 0)
		    {
		    	warningDays = 60;
		    }
		    
			for (String certName : names)
			{
			    Certificate tmp = certUtil.getCertificate(certName);

			    if (! (tmp instanceof X509Certificate) )
			    {
			        //not a cert for log warnings
			        continue;
			    }
			    X509Certificate cert = (X509Certificate) tmp;
			    
				// With 60 days this is now plus 60 × 86,400,000 = 5,184,000,000 ms. The int is
				// widened to long by the multiplication, so it does not overflow.
				Date date = new Date(System.currentTimeMillis() + (warningDays * LicenseTimer.ONE_DAY));
				
				int doWarning = 0;
				
				try
				{
					cert.checkValidity(date);
				}
				catch (Exception e)
				{
					// 1 means the certificate fails at the window's end but may still pass today;
					// 2 means it already fails today.
					doWarning = 1;
					
					Date date2 = new Date(System.currentTimeMillis());
					
					//check validity for today's date
					try
					{
						cert.checkValidity(date2);
					}
					catch (Exception e2)
					{
						doWarning = 2;
					}
				}

				if (doWarning != 0)
				{
					StringBuffer sb = new StringBuffer();

					sb.append("Warning Certificate ");
					sb.append(certName);
					sb.append(" [");

					sb.append(cert.getSubjectX500Principal().getName());
					
					if (doWarning == 1)
					{
						sb.append("] expires on ");
					}
					else
					{
						sb.append("] has expired on ");
					}

					sb.append(cert.getNotAfter().toString());

					mySession.getReportOutput().reportAlarm("Error", sb.toString(), null, null, true);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Erases the grace start time from whichever store getTimerValue uses, which depends on
	 * BreezeUtil.isBreezeHosted.
	 */
	private static void clearInvalidTimer()
	{
		if( !BreezeUtil.isBreezeHosted() )
		{
			ApplicationConfigurationImpl config = (ApplicationConfigurationImpl)Toolkit.getConfig();
			LicenseImpl licenseConf = (LicenseImpl)config.getLicenseConfig();

			licenseConf.setInvalidTimer("");
			config.save();
		}
		else
		{
			File f = new File( "/tmp/license.properties" );
			f.delete();
		}
	}

	/**
	 * Returns the stored grace start time in epoch ms. In configuration mode the first call
	 * records the current time and returns -1. In hosted mode a missing file is written first and
	 * then read back, so it returns that fresh time. Any read or parse failure there returns -1.
	 */
	private static long getTimerValue(SCESession mySession)
	{
		if( !BreezeUtil.isBreezeHosted() )
		{
			ApplicationConfigurationImpl config = (ApplicationConfigurationImpl)Toolkit.getConfig();
			LicenseImpl licenseConf = (LicenseImpl)config.getLicenseConfig();

			String licenseTimer = licenseConf.getInvalidTimer();
			if( licenseTimer.equals( "" ) )
			{
				licenseConf.setInvalidTimer(Long.toString(System.currentTimeMillis()));
				config.save();
				return -1;
			}
			else
			{
				return Long.parseLong(licenseTimer);
			}
		}
		else
		{
			File f = new File( "/tmp/license.properties" );
			Properties props = new Properties();
			if( !f.exists() )
			{
				FileWriter w = null;
				try
				{
					w = new FileWriter( f );
					props.setProperty("licenseTimer", Long.toString(System.currentTimeMillis()));
					props.store( w, "" );
				}
				catch (Exception e)
				{
				}
				finally
				{
					if( w != null )
					{
						try{ w.close(); }catch( Exception e ){}
					}
				}
			}

			FileReader r = null;
			try
			{
				r = new FileReader( f );
				props.load(r);
				return Long.parseLong( props.getProperty("licenseTimer") );
			}
			catch (Exception e)
			{
			}
			finally
			{
				if( r != null )
				{
					try{ r.close(); }catch( Exception e ){}
				}
			}
			return -1;
		}
	}

	/**
	 * For example, a start time 31 days ago gives a difference of about 2,678,400,000 ms, which
	 * exceeds 2,592,000,000 and returns true. A result of -1 always counts as still within the
	 * grace period.
	 */
	private static boolean checkInvalidTimer(SCESession mySession)
	{
		long timerValue = getTimerValue(mySession);
		if( timerValue == -1 )
		{
			return false;
		}

		long diff = System.currentTimeMillis() - timerValue;
		long thirtyDay = 30 * LicenseTimer.ONE_DAY;
		if( diff > thirtyDay )
		{
			return true;
		}

		if (mySession.isDDTraceEnabled())
		{
			mySession.getTraceOutput().writeln(1, "Remaining grace period " + Long.toString(thirtyDay-diff));
		}

		return false;
	}

	/**
	 * Reports every feature enabled; getInstance uses it while a bad license is still in its grace
	 * period.
	 */
	static private final ILicense allEnabled = new ILicense()
	{
		public boolean isRuntimeEnabled()
		{
			return true;
		}

		public boolean isCTIEnabled()
		{
			return true;
		}

		public boolean isICEnabled()
		{
            return true;
		}

		public boolean isBad()
		{
			return true;
		}

		public String getLicServerURL()
		{
			return "";
		}
	};

	/**
	 * Reports every feature disabled; getInstance uses it once the grace period has passed.
	 */
	static private final ILicense allDisabled = new ILicense()
	{
		public boolean isRuntimeEnabled()
		{
			return false;
		}

		public boolean isCTIEnabled()
		{
			return false;
		}

		public boolean isICEnabled()
		{
            return false;
		}

		public boolean isBad()
		{
			return false;
		}

		public String getLicServerURL()
		{
			return "";
		}
	};

	private License() {}

	/**
	 * Called from timer threads; being synchronized on the class lock, it cannot interleave with
	 * getInstance.
	 */
	static synchronized void setRefreshPending()  { refreshPending = true; }

	 static synchronized void setCertCheckPending()  { certCheckPending = true; }

}
