package com.rampo.updatechecker;

/**
 * Stand-in for the UpdateChecker library, which no registry serves: what a check tells its caller.
 */
public interface UpdateCheckerResult {
	void foundUpdateAndShowIt(String versionDownloadable);

	void foundUpdateAndDontShowIt(String versionDownloadable);

	void upToDate(String versionDownloadable);
}
