package com.jaltatia.ade.common.core.webserverlite;

/**
 * Common type of the mini HTTP server classes (WebServerLite, HttpReply).
 */
public interface IHttpConstants {
}
