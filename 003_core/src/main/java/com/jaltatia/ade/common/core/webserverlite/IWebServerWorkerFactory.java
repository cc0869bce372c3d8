/*
 * Supplies WebServerWorker instances; WebServerLite passes it to every Worker.
 */
package com.jaltatia.ade.common.core.webserverlite;

public interface IWebServerWorkerFactory {

	/**
	 * Create worker
	 */
	public WebServerWorker getWorker();
	
    
}
