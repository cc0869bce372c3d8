/*
 * Single callback run once by LicenseTimer after its delay.
 */
package com.jaltatia.sce.runtimecommon;

interface TimerAction {
	public void execute();
}
