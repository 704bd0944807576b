/*
 * Stand-in for the Umeng update SDK's answer (see UmengUpdateAgent): the new version's download
 * address, version name and size in bytes.
 */
package com.umeng.update;

public class UpdateResponse {

	public String path;
	public String version;
	public String target_size;
}
