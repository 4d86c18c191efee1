package com.bravafen.engagement.module;

/**
 * Module
 *
 * Marker interface.
 */
public interface Module { }
