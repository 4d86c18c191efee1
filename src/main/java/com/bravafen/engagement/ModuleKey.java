/*
 * Fixed set of five module keys, STORAGE_MODULE through IMAGE_MGR_2_MODULE.
 */
package com.bravafen.engagement;

public enum ModuleKey {
	STORAGE_MODULE,
	SERVER_MODULE,
	ASSET_MODULE,
	FILE_MODULE,
	IMAGE_MGR_2_MODULE
}
