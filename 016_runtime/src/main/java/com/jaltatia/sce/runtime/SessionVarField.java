package com.jaltatia.sce.runtime;

/**
 * A session variable field the platform supplies on the first call: the name it is posted under
 * and, for each platform, the VoiceXML expression that reads it.
 */
public class SessionVarField
{
	private String ddVar;
	private String description;
	private String desktopExpr;
	private String vpExpr;
	private String irExpr;
	private String mpsExpr;
	private String otherExpr;

	/**
	 * The five expressions read the same value on the desktop, VP, IR, MPS and other platforms
	 * respectively.
	 */
	public SessionVarField(String ddVar, String description, String desktopExpr, String vpExpr, String irExpr,
			String mpsExpr, String otherExpr)
	{
		this.ddVar = ddVar;
		this.description = description;
		this.desktopExpr = desktopExpr;
		this.vpExpr = vpExpr;
		this.irExpr = irExpr;
		this.mpsExpr = mpsExpr;
		this.otherExpr = otherExpr;
	}

	/**
	 * @return the posted name, for example session___ani for the field ani of the session variable
	 */
	public String getDDVar()
	{
		return ddVar;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDesktopExpr()
	{
		return desktopExpr;
	}

	public String getVPExpr()
	{
		return vpExpr;
	}

	public String getIRExpr()
	{
		return irExpr;
	}

	public String getMPSExpr()
	{
		return mpsExpr;
	}

	public String getOtherExpr()
	{
		return otherExpr;
	}
}
