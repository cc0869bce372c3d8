package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * Receive a call completed by a transfer agent, which the handler can then
 * add into a call. The functions are useful when linking their call with an inbound
 * agent for a conference.
 * 
 */
public interface IConference {

}
